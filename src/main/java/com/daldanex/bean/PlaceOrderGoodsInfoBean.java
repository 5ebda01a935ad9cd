/*
 * Holds one goods line of an order being placed (an id, a quantity and an array of chosen
 * attribute beans) and passes it between Android components as a Parcelable, while Jackson can
 * also fill it from JSON and skips unknown keys.
 */
package com.daldanex.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

//下单商品信息
@JsonIgnoreProperties(ignoreUnknown = true)
public class PlaceOrderGoodsInfoBean implements Parcelable{
    public int id;
    public int number;
    public PlaceOrderGoodsAttributesBean[] standard;

    public PlaceOrderGoodsInfoBean() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: id, number, then the attribute array;
     * changing one side without the other shifts every later value.
     */
    protected PlaceOrderGoodsInfoBean(Parcel in) {
        id = in.readInt();
        number = in.readInt();
        Parcelable[] parcelables = in.readParcelableArray(PlaceOrderGoodsAttributesBean[].class.getClassLoader());
        if (parcelables!=null) {
            // readParcelableArray gives an untyped Parcelable[], so Arrays.copyOf copies it into a
            // typed array; a standard written as null comes back null and stays null here.
            this.standard = Arrays.copyOf(parcelables, parcelables.length, PlaceOrderGoodsAttributesBean[].class);
        }
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(number);
        dest.writeParcelableArray(standard,flags);
    }
    public static final Parcelable.Creator<PlaceOrderGoodsInfoBean> CREATOR = new Parcelable.Creator<PlaceOrderGoodsInfoBean>() {
        @Override
        public PlaceOrderGoodsInfoBean createFromParcel(Parcel in) {
            return new PlaceOrderGoodsInfoBean(in);
        }

        @Override
        public PlaceOrderGoodsInfoBean[] newArray(int size) {
            return new PlaceOrderGoodsInfoBean[size];
        }
    };
}
