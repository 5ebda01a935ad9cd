/*
 * Holds an express delivery order parsed from JSON, with Jackson filling the public fields by name
 * and skipping unknown keys, and parcels it for passing between components. Besides the
 * driver-order fields, it carries the express company and a full sender block with address,
 * coordinates, name and phone. writeToParcel and the protected Parcel constructor share one fixed
 * sequence that differs from the declaration order, so they must change together. Fields outside
 * that sequence come back at their defaults.
 */
package com.daldanex.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ExpressOrderDetail implements Parcelable {
    public String id;
    public String status;

    /**
     * 下单人的uid
     */
    public String creator_uid;

    public String express_company;

    public String sender_address;
    public double sender_lat;
    public double sender_lng;
    public String sender_realname;
    public String sender_telephone;

    /**
     * 收货地址
     */
    public String receiver_address;
    public double receiver_lat;
    public double receiver_lng;

    /**
     * 收货人电话
     */
    public String receiver_telephone;
    /**
     * 收货人
     */
    public String receiver_realname;

    /**
     * 取货时间
     */
    public String booking_time;

    /**
     * 完成时间
     */
    public String complete_time;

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


    public String item_name;

    public ExpressOrderDetail() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sequence begins id, status, creator_uid, express_company, booking_time, so
        // booking_time travels ahead of the sender block even though it is declared later.
        dest.writeString(id);
        dest.writeString(status);
        dest.writeString(creator_uid);
        dest.writeString(express_company);
        dest.writeString(booking_time);

        // The sender block goes out as address, latitude, longitude, name, phone; the receiver
        // block that follows has only the address and its coordinates.
        dest.writeString(sender_address);
        dest.writeDouble(sender_lat);
        dest.writeDouble(sender_lng);
        dest.writeString(sender_realname);
        dest.writeString(sender_telephone);

        dest.writeString(receiver_address);
        dest.writeDouble(receiver_lat);
        dest.writeDouble(receiver_lng);

        // The tail matches the driver order's tail: distance, complete_time, rank, shipping_uid,
        // ship_mobile, cancel_time, item_name, voice, voice_duration, leave_cancel_time.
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

    public static final Creator<ExpressOrderDetail> CREATOR = new Creator<ExpressOrderDetail>() {
        @Override
        public ExpressOrderDetail createFromParcel(Parcel in) {
            return new ExpressOrderDetail(in);
        }

        @Override
        public ExpressOrderDetail[] newArray(int size) {
            return new ExpressOrderDetail[size];
        }
    };

    /**
     * Reads back the same types in the same positions; a single read out of step shifts every
     * later value.
     */
    protected ExpressOrderDetail(Parcel in) {
        id = in.readString();
        status = in.readString();
        creator_uid = in.readString();
        express_company = in.readString();
        booking_time = in.readString();

        sender_address = in.readString();
        sender_lat = in.readDouble();
        sender_lng = in.readDouble();
        sender_realname = in.readString();
        sender_telephone = in.readString();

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
