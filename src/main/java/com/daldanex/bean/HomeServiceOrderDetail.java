/*
 * Holds one home-service order as bound from the server's JSON, with unknown keys ignored, and
 * lets it travel between Android components as a Parcel. Jackson fills the public fields after
 * calling the no-argument constructor. writeToParcel flattens the object, and CREATOR rebuilds it
 * through the protected Parcel constructor. Those two methods share one fixed sequence of reads
 * and writes, so they must always change together.
 */
package com.daldanex.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HomeServiceOrderDetail implements Parcelable {

    /**
     * {"id":"1308000405000642","status":"v", "creator_uid":"386924",
     * "booking_time":
     * "2013-08-30 15:28:13","receiver_address":"xxxx",
     * "receiver_lat":"22.839570", "receiver_lng":"108.359450","distance":56,"complete_time"
     * :"2013-08-30 15:28:13","rank":0,"shipping_uid":"386924","ship_mobile":"",
     * "cancel_time": "2013-08-30 15:30:13",
     * "item_name":"杀虫","voice":"2013102006635207.amr","voice_duration":34,"leave_cancel_time"
     * :12312312
     * ,'kind':0,'receiver_telephone','receiver_realname','type':'sender'
     * },
     */
    public String id;
    public String status;
    public String creator_uid;
    public String booking_time;
    public String receiver_address;
    public double receiver_lat;
    public double receiver_lng;
    public int distance;
    public String complete_time;
    public int rank;
    public String shipping_uid;
    public String ship_mobile;
    public String cancel_time;
    public String item_name;

    public String receiver_telephone;
    public String receiver_realname;
    public String type;
    public String voice;
    public int voice_duration;
    public int leave_cancel_time;
    public int kind;

    /**
     * Reads values in exactly the order writeToParcel wrote them, because a Parcel carries no
     * field names. One missing or extra read shifts every later value. For example, if the
     * voice_duration read were dropped, leave_cancel_time would receive voice_duration's int and
     * kind would receive leave_cancel_time's.
     */
    protected HomeServiceOrderDetail(Parcel in) {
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
        kind = in.readInt();
        type = in.readString();
    }

    /**
     * Android calls this when unparceling, for example from Intent extras; newArray only allocates
     * a typed array of nulls of the given size.
     */
    public static final Creator<HomeServiceOrderDetail> CREATOR = new Creator<HomeServiceOrderDetail>() {
        @Override
        public HomeServiceOrderDetail createFromParcel(Parcel in) {
            return new HomeServiceOrderDetail(in);
        }

        @Override
        public HomeServiceOrderDetail[] newArray(int size) {
            return new HomeServiceOrderDetail[size];
        }
    };

    public HomeServiceOrderDetail() {

    }

    @Override
    public int describeContents() {
        // Zero declares that the flattened form holds no file descriptors.
        return 0;
    }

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
        dest.writeInt(kind);
        dest.writeString(type);
    }
}
