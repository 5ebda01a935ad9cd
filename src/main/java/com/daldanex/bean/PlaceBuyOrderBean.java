/*
 * Request data for a buy order, mapped with Jackson with unknown keys skipped and carried between
 * components as a Parcelable. The Parcel constructor reads 17 values in the order writeToParcel
 * writes them, which here also matches the field declaration order.
 */
package com.daldanex.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PlaceBuyOrderBean implements Parcelable {
    public String uid;
    /**
     * Coordinates are parcelled as four doubles in the order sender lng, sender lat, receiver lng,
     * receiver lat; each pair lists longitude first.
     */
    public double sender_lng;
    public double sender_lat;
    public double receiver_lng;
    public double receiver_lat;
    public String sender_address;
    public String receiver_realname;
    public String receiver_telephone;
    public String receiver_address;

    //附加费用信息
    public String  item_name = "";    //快件名称
    public int     item_weight;//快件重量  0为小件 非零为大件
    public int     insure_value;     //保价费(测试必填) 保价费  (单位:分)

    public int     tip_fee;     //快递员小费 (单位:分)

    //取件时间
    public String booking_time;  //取件时间
    public String content ;      //送件时一大波备注...


    public String voice ;
    public int voice_duration ;

    public PlaceBuyOrderBean() {
    }

    /**
     * The "" default of item_name does not survive this constructor: readString overwrites it with
     * whatever was written, which can be null.
     */
    public PlaceBuyOrderBean(Parcel in) {
        uid = in.readString();
        sender_lng = in.readDouble();
        sender_lat = in.readDouble();
        receiver_lng = in.readDouble();
        receiver_lat = in.readDouble();
        sender_address = in.readString();
        receiver_realname = in.readString();
        receiver_telephone = in.readString();
        receiver_address = in.readString();
        item_name = in.readString();
        item_weight = in.readInt();
        insure_value = in.readInt();
        tip_fee = in.readInt();
        booking_time = in.readString();
        content = in.readString();
        // voice and voice_duration are the last two values, a string and then an int.
        voice    = in.readString();
        voice_duration = in.readInt();
    }

    public static final Creator<PlaceBuyOrderBean> CREATOR = new Creator<PlaceBuyOrderBean>() {
        @Override
        public PlaceBuyOrderBean createFromParcel(Parcel in) {
            return new PlaceBuyOrderBean(in);
        }

        @Override
        public PlaceBuyOrderBean[] newArray(int size) {
            return new PlaceBuyOrderBean[size];
        }
    };

    /**
     * Logs only the item, insurance, note and tip fields; addresses, names and coordinates are
     * left out.
     */
    @Override
    public String toString() {
        return "PlaceBuyOrderBean=item_name=" + item_name + "item_weight=" + item_weight + "insure_value=" + insure_value+ "content=" + content + "tip_fee=" + tip_fee;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any added field must be written here and read in the Parcel constructor at the same
     * position, because the parcel keeps only order and type, not names.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeDouble(sender_lng);
        dest.writeDouble(sender_lat);
        dest.writeDouble(receiver_lng);
        dest.writeDouble(receiver_lat);
        dest.writeString(sender_address);
        dest.writeString(receiver_realname);
        dest.writeString(receiver_telephone);
        dest.writeString(receiver_address);
        dest.writeString(item_name);
        dest.writeInt(item_weight);
        dest.writeInt(insure_value);
        dest.writeInt(tip_fee);
        dest.writeString(booking_time);
        dest.writeString(content);
        dest.writeString(voice);
        dest.writeInt(voice_duration);
    }
}
