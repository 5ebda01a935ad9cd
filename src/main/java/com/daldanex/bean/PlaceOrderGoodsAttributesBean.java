/*
 * Pair of goods attribute ids, mapped from JSON by Jackson and passed as a Parcelable holding
 * gs_id then gsd_id.
 */
package com.daldanex.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PlaceOrderGoodsAttributesBean implements Parcelable {
    public int gs_id;
    public int gsd_id;

    /**
     * Protected, so other code rebuilds instances through CREATOR. It reads gs_id before gsd_id,
     * as writeToParcel writes them.
     */
    protected PlaceOrderGoodsAttributesBean(Parcel in) {
        gs_id = in.readInt();
        gsd_id = in.readInt();
    }

    public static final Creator<PlaceOrderGoodsAttributesBean> CREATOR = new Creator<PlaceOrderGoodsAttributesBean>() {
        @Override
        public PlaceOrderGoodsAttributesBean createFromParcel(Parcel in) {
            return new PlaceOrderGoodsAttributesBean(in);
        }

        @Override
        public PlaceOrderGoodsAttributesBean[] newArray(int size) {
            return new PlaceOrderGoodsAttributesBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Public no-argument constructor that lets Jackson and other code create an instance whose ids
     * are set directly.
     */
    public PlaceOrderGoodsAttributesBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(gs_id);
        dest.writeInt(gsd_id);
    }
}
