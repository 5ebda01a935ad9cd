/*
 * Goods line of an order detail, filled from JSON by Jackson with unknown keys skipped and passed
 * between Android components as a Parcelable. The Parcel constructor reads seven values in exactly
 * the order writeToParcel writes them, ending with the nested standard array, so both methods must
 * change together.
 */
package com.daldanex.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderDetailGoodsInfo implements Parcelable {


    public String id;
    public int number;
    public String sku_text;


    public String goods_image;
    public int price;
    public String name;
    public ShopCartGoodsAttributesBean[] standard;

    public OrderDetailGoodsInfo() {

    }

    @Override
    public String toString() {
        return "【OrderDetailGoodsInfo】" + "id=" + id + "name=" + name + "number=" + number + "sku_text=" + sku_text + "goods_image" + goods_image;
    }

    /**
     * Reads goods_image and price before name and sku_text, following the write order rather than
     * the field declaration order.
     */
    public OrderDetailGoodsInfo(Parcel in) {
        id = in.readString();
        number = in.readInt();
        goods_image = in.readString();
        price = in.readInt();
        name = in.readString();
        sku_text = in.readString();
        // readParcelableArray returns a plain Parcelable[]. Arrays.copyOf copies it into a
        // ShopCartGoodsAttributesBean[] because a direct cast of that array would fail. If a null
        // array was written, temp is null and standard stays null.
        Parcelable[] temp = in.readParcelableArray(ShopCartGoodsAttributesBean[].class.getClassLoader());
        if (null != temp) {
            standard = Arrays.copyOf(temp, temp.length, ShopCartGoodsAttributesBean[].class);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(number);
        dest.writeString(goods_image);
        dest.writeInt(price);
        dest.writeString(name);
        dest.writeString(sku_text);
        dest.writeParcelableArray(standard, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OrderDetailGoodsInfo> CREATOR = new Creator<OrderDetailGoodsInfo>() {
        public OrderDetailGoodsInfo[] newArray(int size) {
            return new OrderDetailGoodsInfo[size];
        }

        public OrderDetailGoodsInfo createFromParcel(Parcel source) {
            return new OrderDetailGoodsInfo(source);
        }
    };
}
