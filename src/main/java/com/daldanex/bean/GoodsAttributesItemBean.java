/*
 * Holds one attribute option, with its id, name and image URL string, parsed from JSON and
 * parceled as three strings in declaration order; GoodsAttributesBean parcels arrays of it.
 */
package com.daldanex.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GoodsAttributesItemBean implements Parcelable {

    public String gsd_id;
    public String gsd_name;
    public String imgurl;


    public GoodsAttributesItemBean() {
    }

    @Override
    public String toString() {
        return "【GoodsAttributes】" + "gsd_id=" + gsd_id + "gsd_name=" + gsd_name
                + "imgurl=" + imgurl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(gsd_id);
        dest.writeString(gsd_name);
        dest.writeString(imgurl);
    }


    public static final Creator<GoodsAttributesItemBean> CREATOR = new Creator<GoodsAttributesItemBean>() {
        @Override
        public GoodsAttributesItemBean[] newArray(int size) {
            return new GoodsAttributesItemBean[size];
        }

        @Override
        public GoodsAttributesItemBean createFromParcel(Parcel source) {

            return new GoodsAttributesItemBean(source);
        }
    };

    /**
     * Reads gsd_id, gsd_name and imgurl in the order writeToParcel wrote them. CREATOR calls this
     * for a single item and for each element of an array read through readParcelableArray.
     */
    public GoodsAttributesItemBean(Parcel source) {

        gsd_id = source.readString();
        gsd_name = source.readString();
        imgurl = source.readString();

    }

}
