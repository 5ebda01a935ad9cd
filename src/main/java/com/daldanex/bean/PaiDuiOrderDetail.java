/*
 * Detail of a queueing order, filled from JSON by Jackson with unknown keys skipped and carried
 * between components as a Parcelable. The protected Parcel constructor and writeToParcel share a
 * fixed sequence of strings, ints and doubles. CREATOR is how the parcel machinery reaches that
 * constructor.
 */
package com.daldanex.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PaiDuiOrderDetail implements Parcelable {

    public String id;// id
    public String status;
    public String service_type;//服务项目名称
    public String queue_start_time;// 排队开始时间
    public String queue_end_time;// 排队结束时间
    public String queue_address;// 排队地址
    /**
     * Latitude of the queue location, paired with queue_lng. Both are doubles and are parcelled
     * right after queue_address.
     */
    public double queue_lat;
    public double queue_lng;
    public String customer_name;//顾客姓名
    public String customer_telephone;//顾客电话
    public String content;// 须知
    public int amount;// 费用
    public int ship_fee;//路费金额
    public int payment;//是否已支付
    public String payment_desc;//支付描述
    public int distance;//距离
    public int queue_duration;//排队时长
    public String complete_time;//完成时间
    public int rank;//评分

    public String shipping_uid;//蹬手uid
    public String ship_mobile;//蹬手手机

    public String creator_uid;//客户uid
    public String cancel_time;// 取消时间
    public int leave_cancel_time;// 距离取消时间剩余时间


    /**
     * Protected, so other code gets instances through CREATOR or the no-argument constructor. It
     * reads 24 values in the order writeToParcel writes them.
     */
    protected PaiDuiOrderDetail(Parcel in) {
        id = in.readString();
        status = in.readString();
        service_type = in.readString();
        queue_start_time = in.readString();
        queue_end_time = in.readString();
        queue_address = in.readString();
        // Each double must be read with readDouble to match writeDouble. Reading it as another
        // type would misalign every later value, from customer_name down to leave_cancel_time.
        queue_lat = in.readDouble();
        queue_lng = in.readDouble();
        customer_name = in.readString();
        customer_telephone = in.readString();
        content = in.readString();
        // amount, ship_fee and payment are three consecutive ints in the parcel, followed by the
        // string payment_desc.
        amount = in.readInt();
        ship_fee = in.readInt();
        payment = in.readInt();
        payment_desc = in.readString();
        distance = in.readInt();
        queue_duration = in.readInt();
        complete_time = in.readString();
        rank = in.readInt();
        shipping_uid = in.readString();
        ship_mobile = in.readString();
        // creator_uid and cancel_time follow ship_mobile, as in writeToParcel.
        creator_uid = in.readString();
        cancel_time = in.readString();
        // Last value read, so reading stops exactly where writeToParcel stopped writing, and any
        // following read on the same parcel starts after it.
        leave_cancel_time = in.readInt();
    }

    public static final Creator<PaiDuiOrderDetail> CREATOR = new Creator<PaiDuiOrderDetail>() {
        @Override
        public PaiDuiOrderDetail createFromParcel(Parcel in) {
            return new PaiDuiOrderDetail(in);
        }

        @Override
        public PaiDuiOrderDetail[] newArray(int size) {
            return new PaiDuiOrderDetail[size];
        }
    };

    /**
     * Lets Jackson and other code create an instance and set fields directly; every field starts
     * null or 0 until then.
     */
    public PaiDuiOrderDetail() {
    }

    /**
     * Writes 24 values. Any added field must be written here and read in the constructor at the
     * same position, because Parcel stores values by order and not by name.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(status);
        dest.writeString(service_type);
        dest.writeString(queue_start_time);
        dest.writeString(queue_end_time);
        dest.writeString(queue_address);
        dest.writeDouble(queue_lat);
        dest.writeDouble(queue_lng);
        dest.writeString(customer_name);
        dest.writeString(customer_telephone);
        dest.writeString(content);
        dest.writeInt(amount);
        dest.writeInt(ship_fee);
        dest.writeInt(payment);
        dest.writeString(payment_desc);
        dest.writeInt(distance);
        dest.writeInt(queue_duration);
        dest.writeString(complete_time);
        dest.writeInt(rank);
        dest.writeString(shipping_uid);
        dest.writeString(ship_mobile);
        dest.writeString(creator_uid);
        dest.writeString(cancel_time);
        dest.writeInt(leave_cancel_time);
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
