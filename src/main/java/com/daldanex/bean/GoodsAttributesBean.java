/*
 * Describes one goods attribute group, an id and name plus its item array, for JSON binding and
 * Parcel transfer. writeToParcel sends the two strings and then the array, and the Parcel
 * constructor reads them back in that order.
 */
package com.daldanex.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GoodsAttributesBean implements Parcelable {

    public String gs_id;
    public String gs_name;
    public GoodsAttributesItemBean[] attribute;


    public GoodsAttributesBean() {
    }

    @Override
    public String toString() {
        return "【GoodsAttributesItem】" + "gs_id=" + gs_id + "gs_name=" + gs_name
                + "GoodsItemBean=" + attribute.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(gs_id);
        dest.writeString(gs_name);
        dest.writeParcelableArray(attribute, flags);
    }


    public static final Creator<GoodsAttributesBean> CREATOR = new Creator<GoodsAttributesBean>() {
        @Override
        public GoodsAttributesBean[] newArray(int size) {
            return new GoodsAttributesBean[size];
        }

        @Override
        public GoodsAttributesBean createFromParcel(Parcel source) {

            return new GoodsAttributesBean(source);
        }
    };

    public GoodsAttributesBean(Parcel source) {

        gs_id = source.readString();
        gs_name = source.readString();
        // readParcelableArray yields Parcelable[], so Arrays.copyOf re-creates it as
        // GoodsAttributesItemBean[]. Each element must be of that type, or ArrayStoreException is
        // thrown. A null array leaves attribute null.
        Parcelable[] data = source.readParcelableArray(GoodsAttributesItemBean.class.getClassLoader());
        if (data != null) {
            attribute = Arrays.copyOf(data, data.length, GoodsAttributesItemBean[].class);
        }

    }

}
