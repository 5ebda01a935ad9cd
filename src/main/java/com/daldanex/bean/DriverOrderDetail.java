/*
 * Holds a driver-side order as parsed from JSON, where Jackson fills the public fields by name and
 * skips unknown keys, and moves it between components as a Parcelable. writeToParcel and the
 * protected Parcel constructor walk one fixed sequence of strings, doubles and ints that does not
 * follow the declaration order, so the two must be edited together. Only the fields named in that
 * sequence come through the trip; the rest come back at their default values.
 */
package com.daldanex.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DriverOrderDetail implements Parcelable {
    public String id;
    public String status;

    /**
     * 下单人的uid
     */
    public String creator_uid;
    /**
     * 取货时间
     */
    public String booking_time;

    /**
     * 物品名称
     */
    public String item_name;

    /**
     * 收货地址
     */
    public String receiver_address;
    public double receiver_lat;
    public double receiver_lng;
    /**
     * 完成时间
     */
    public String complete_time;

    /**
     * 收货人电话
     */
    public String receiver_telephone;
    /**
     * 收货人
     */
    public String receiver_realname;
    /**
     * 取消时间
     */
    public String cancel_time;
    public String voice;
    public int voice_duration;

    public int rank;

    public int distance;
    public int leave_cancel_time;

    public String shipping_uid;
    public String ship_mobile;

    public DriverOrderDetail() {

    }

    /**
     * The sequence is id, status, creator_uid, booking_time, the receiver address and its two
     * coordinates, distance, complete_time, rank, shipping_uid, and then ship_mobile, cancel_time,
     * item_name, voice, voice_duration and leave_cancel_time.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(status);
        dest.writeString(creator_uid);
        dest.writeString(booking_time);
        dest.writeString(receiver_address);
        dest.writeDouble(receiver_lat);
        dest.writeDouble(receiver_lng);
        dest.writeInt(distance);
        dest.writeString(complete_time);
        dest.writeInt(rank);
        dest.writeString(shipping_uid);

        dest.writeString(ship_mobile);
        dest.writeString(cancel_time);
        dest.writeString(item_name);
        dest.writeString(voice);
        dest.writeInt(voice_duration);
        dest.writeInt(leave_cancel_time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DriverOrderDetail> CREATOR = new Creator<DriverOrderDetail>() {
        @Override
        public DriverOrderDetail createFromParcel(Parcel in) {
            return new DriverOrderDetail(in);
        }

        @Override
        public DriverOrderDetail[] newArray(int size) {
            return new DriverOrderDetail[size];
        }
    };

    /**
     * Each read must have the same type as the write at that position. Reading an int where a
     * string was written shifts every later field out of step.
     */
    protected DriverOrderDetail(Parcel in) {
        id = in.readString();
        status = in.readString();
        creator_uid = in.readString();
        booking_time = in.readString();
        receiver_address = in.readString();
        receiver_lat = in.readDouble();
        receiver_lng = in.readDouble();
        distance = in.readInt();
        complete_time = in.readString();
        rank = in.readInt();
        shipping_uid = in.readString();

        ship_mobile = in.readString();
        cancel_time = in.readString();
        item_name = in.readString();
        voice = in.readString();
        voice_duration = in.readInt();
        leave_cancel_time = in.readInt();
    }
}
