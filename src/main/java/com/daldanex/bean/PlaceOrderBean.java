/*
 * Order placement data, mapped from JSON by Jackson with unknown keys skipped and passed between
 * components as a Parcelable. The Parcel constructor reads 31 values in the exact order
 * writeToParcel writes them: uid, four coordinates, five sender strings, five receiver strings,
 * then the item, fee, payment and timing values. The two methods must change together, since a
 * shift by one value would feed later data into the wrong fields.
 */
package com.daldanex.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PlaceOrderBean implements Parcelable {
    public String uid;
    /**
     * Longitude comes before latitude for both sender and receiver, in the fields and in the
     * parcel.
     */
    public double sender_lng;
    public double sender_lat;
    public double receiver_lng;
    public double receiver_lat;
    public String sender_realname;
    public String sender_telephone;
    public String sender_region_id;
    public String sender_address;
    public String sender_open_city_name;

    public String receiver_realname;
    public String receiver_telephone;
    public String receiver_region_id;
    public String receiver_address;
    public String receiver_open_city_name;

    /**
     * Deprecated but still parcelled between receiver_open_city_name and item_name. Dropping it
     * from only one of the two parcel methods would misalign every value after it.
     */
    @Deprecated
    public int distance;

    public String item_name;    //货物名称
    public int industry_id;     //行业ID 测试必填
    public int item_weight;     //0 小件 1 大件 测试必填

    public int sendway_id;      // 是否需要上楼  sendway_id:1 上楼 2 不用上楼
    public int insure_value;     //保价费(测试必填) 保价费  (单位:分)
    public int insure_fee;     //保险费

    /**
     * amount, fare_fee and tip_fee are parcelled as consecutive ints after insure_fee, followed by
     * channel and payment.
     */
    public int amount;           //公式计算的价格amount (单位:分)
    public int fare_fee;
    public int tip_fee;         //跑腿费 (单位:分)
    public int channel;//支付渠道
    public int payment;//支付宝、微信
    public String booking_time;  //取件时间
    public String create_time;
    public String content;
    public int shipping_type;

    public PlaceOrderBean() {
    }

    /**
     * Every field, including the deprecated distance, is read here, so an instance rebuilt from a
     * parcel carries the same field values as the one that was written.
     */
    public PlaceOrderBean(Parcel in) {
        uid = in.readString();
        sender_lng = in.readDouble();
        sender_lat = in.readDouble();
        receiver_lng = in.readDouble();
        receiver_lat = in.readDouble();
        sender_realname = in.readString();
        sender_telephone = in.readString();
        sender_region_id = in.readString();
        sender_address = in.readString();
        sender_open_city_name = in.readString();

        receiver_realname = in.readString();
        receiver_telephone = in.readString();
        receiver_region_id = in.readString();
        receiver_address = in.readString();
        receiver_open_city_name = in.readString();

        distance = in.readInt();
        item_name = in.readString();
        industry_id = in.readInt();
        item_weight = in.readInt();
        sendway_id = in.readInt();
        insure_value = in.readInt();
        insure_fee = in.readInt();
        amount = in.readInt();
        fare_fee = in.readInt();
        tip_fee = in.readInt();
        channel = in.readInt();
        payment = in.readInt();


        // The three trailing strings come before shipping_type, the final int.
        booking_time = in.readString();
        create_time = in.readString();
        content = in.readString();
        shipping_type = in.readInt();
    }

    public static final Creator<PlaceOrderBean> CREATOR = new Creator<PlaceOrderBean>() {
        @Override
        public PlaceOrderBean createFromParcel(Parcel in) {
            return new PlaceOrderBean(in);
        }

        @Override
        public PlaceOrderBean[] newArray(int size) {
            return new PlaceOrderBean[size];
        }
    };

    @Override
    public String toString() {
        // Logs the sender name and phone with the item fields; receiver data, coordinates and fees
        // are left out.
        return "PlaceOrderBean=sender_realname=" + sender_realname + "sender_telephone=" + sender_telephone + "item_name=" + item_name + "item_weight=" + item_weight + "insure_value=" + insure_value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes sender data before receiver data and the deprecated distance before item_name. Each
     * write has a matching read at the same position in the constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeDouble(sender_lng);
        dest.writeDouble(sender_lat);
        dest.writeDouble(receiver_lng);
        dest.writeDouble(receiver_lat);
        dest.writeString(sender_realname);
        dest.writeString(sender_telephone);
        dest.writeString(sender_region_id);
        dest.writeString(sender_address);
        dest.writeString(sender_open_city_name);

        dest.writeString(receiver_realname);
        dest.writeString(receiver_telephone);
        dest.writeString(receiver_region_id);
        dest.writeString(receiver_address);
        dest.writeString(receiver_open_city_name);

        dest.writeInt(distance);
        dest.writeString(item_name);
        dest.writeInt(industry_id);
        dest.writeInt(item_weight);
        dest.writeInt(sendway_id);
        dest.writeInt(insure_value);
        dest.writeInt(insure_fee);
        dest.writeInt(amount);
        dest.writeInt(fare_fee);
        dest.writeInt(tip_fee);
        dest.writeInt(channel);
        dest.writeInt(payment);
        dest.writeString(booking_time);
        dest.writeString(create_time);
        dest.writeString(content);
        dest.writeInt(shipping_type);
    }
}
