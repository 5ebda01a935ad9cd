/*
 * A latitude and longitude pair carried in Intents as a Parcelable. writeToParcel writes lat then
 * lng, and the Parcel constructor reads them back in that same order, so the two must stay
 * matched. There are no setters, so the values are fixed once it is built. CREATOR is the static
 * field Android uses to rebuild it.
 */
package com.daldanex.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A map point (latitude, longitude) passed between the order and map screens.
 */
public class LatLngBean implements Parcelable {
    private double lat;
    private double lng;

    public LatLngBean(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    protected LatLngBean(Parcel in) {
        lat = in.readDouble();
        lng = in.readDouble();
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(lat);
        dest.writeDouble(lng);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LatLngBean> CREATOR = new Creator<LatLngBean>() {
        public LatLngBean createFromParcel(Parcel source) {
            return new LatLngBean(source);
        }

        public LatLngBean[] newArray(int size) {
            return new LatLngBean[size];
        }
    };
}
