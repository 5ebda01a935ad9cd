/*
 * Holds one shop's summary as parsed from JSON by Jackson, which binds the public fields by name
 * and skips unknown keys, and carries it between Android components as a Parcelable. writeToParcel
 * and the Parcel constructor move the nine fields in one fixed order, and CREATOR rebuilds an
 * object from the parcel through that constructor. A new field must be written and read at the
 * same position on both sides, or every later value shifts.
 */
package com.daldanex.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class BuyGoodsShopInfo implements Parcelable {
    public String shop_id;
    public String shop_name;
    public String address;
    public String logo;
    public int estimate_minute;
    public int distance;
    public double lat;
    public double lng;
    /**
     * Defaults to 0 when the JSON has no such key or the no-argument constructor is used, and
     * travels last in the parcel, after lng.
     */
    public int numInShopCarts = 0;

    public BuyGoodsShopInfo() {
    }

    @Override
    public String toString() {
        return "【BuyGoodsShopInfo】" + "id=" + shop_id + "shopt_name=" + shop_name + "address="
                + address + "logo" + logo + "estimate_minute=" + estimate_minute
                + "distance=" + distance + "lat=" + lat + "lng=" + lng + "numInShopCarts=" + numInShopCarts;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(shop_id);
        dest.writeString(shop_name);
        dest.writeString(address);
        dest.writeString(logo);
        dest.writeInt(estimate_minute);
        dest.writeInt(distance);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeInt(numInShopCarts);
    }

    public static final Creator<BuyGoodsShopInfo> CREATOR = new Creator<BuyGoodsShopInfo>() {
        @Override
        public BuyGoodsShopInfo[] newArray(int size) {
            return new BuyGoodsShopInfo[size];
        }

        @Override
        public BuyGoodsShopInfo createFromParcel(Parcel source) {
            return new BuyGoodsShopInfo(source);
        }
    };

    /**
     * Reads in exactly the write order: four strings, two ints, two doubles, then the cart count.
     */
    public BuyGoodsShopInfo(Parcel source) {
        shop_id = source.readString();
        shop_name = source.readString();
        address = source.readString();
        logo = source.readString();
        estimate_minute = source.readInt();
        distance = source.readInt();
        lat = source.readDouble();
        lng = source.readDouble();
        numInShopCarts = source.readInt();
    }

}
