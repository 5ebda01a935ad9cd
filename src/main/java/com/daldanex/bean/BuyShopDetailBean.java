/*
 * Bundles a shop's summary with its goods array for JSON binding and Parcel transfer.
 * writeToParcel writes the shop first and then the array, and the Parcel constructor reads them
 * back in that order.
 */
package com.daldanex.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BuyShopDetailBean implements Parcelable {
    public BuyGoodsShopInfo shop_info;

    public BuyGoodsInfo[] goods_list;

    public BuyShopDetailBean() {
    }

    @Override
    public String toString() {
        return "【BuyShopDetailBean】" + "shop_info=" + shop_info.toString() + "goods_list=" + goods_list.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(shop_info, flags);
        dest.writeParcelableArray(goods_list, flags);
    }

    public static final Creator<BuyShopDetailBean> CREATOR = new Creator<BuyShopDetailBean>() {
        @Override
        public BuyShopDetailBean[] newArray(int size) {
            return new BuyShopDetailBean[size];
        }

        @Override
        public BuyShopDetailBean createFromParcel(Parcel source) {
            return new BuyShopDetailBean(source);
        }
    };

    public BuyShopDetailBean(Parcel source) {
        shop_info = source.readParcelable(BuyGoodsShopInfo.class.getClassLoader());
        // readParcelableArray returns a plain Parcelable[], which cannot be cast to
        // BuyGoodsInfo[]. Arrays.copyOf with the array class builds a typed copy instead, and an
        // element of any other type throws ArrayStoreException. A null array leaves goods_list
        // null.
        Parcelable[] data =source.readParcelableArray(BuyGoodsInfo[].class.getClassLoader());
        if(data!=null){
            goods_list = Arrays.copyOf(data,data.length,BuyGoodsInfo[].class);
        }
    }

}
