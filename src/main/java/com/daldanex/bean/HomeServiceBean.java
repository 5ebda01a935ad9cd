/*
 * Holds a home service entry, an int id and a title, parsed from JSON and parceled as an int
 * followed by a string.
 */
package com.daldanex.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class HomeServiceBean implements Parcelable {

    /**
     * No-argument constructor for Jackson, which fills h_id and title afterwards.
     */
    public HomeServiceBean() {
    }

    public int h_id;
    public String title;

    @Override
    public String toString() {
        return "【BangBanItemBean】" + "h_id=" + h_id + "title=" + title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(h_id);
        dest.writeString(title);
    }


    public static final Creator<HomeServiceBean> CREATOR = new Creator<HomeServiceBean>() {
        @Override
        public HomeServiceBean[] newArray(int size) {
            return new HomeServiceBean[size];
        }

        @Override
        public HomeServiceBean createFromParcel(Parcel source) {

            return new HomeServiceBean(source);
        }
    };

    /**
     * Reads the int before the string, matching writeToParcel; reversing the order on one side
     * alone would misplace both values.
     */
    public HomeServiceBean(Parcel source) {

        h_id = source.readInt();
        title = source.readString();

    }

}
