/*
 * Represents a coupon parsed from JSON and passed between components as a Parcelable. The select
 * flag goes into the parcel as one byte right after id, and the Parcel constructor reads every
 * field in that same sequence, which differs from the declaration order.
 */
package com.daldanex.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 优惠券的实体类
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Coupon implements Parcelable {
    public String id;
    public String code;      //码
    public String stat;     //优惠券的状态
    public int value;       //面值
    public String time;     //获取时间
    public String used;     //使用时间
    public String expire;   //失效时间
    public boolean select;  //优惠券选中
    public int type;   //券的类型

    @Override
    public int describeContents() {
        return 0;
    }

    public Coupon() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        // Packs the boolean as 1 for true or 0 for false; the reader treats any nonzero byte as
        // true.
        dest.writeByte((byte) (select ? 1 : 0));
        dest.writeString(code);
        dest.writeString(stat);
        dest.writeInt(value);
        dest.writeString(time);
        dest.writeString(used);
        dest.writeString(expire);
        dest.writeInt(type);
    }

    /**
     * Protected, so outside the package and subclasses only CREATOR builds instances from a
     * parcel.
     */
    protected Coupon(Parcel in) {
        id = in.readString();
        select = in.readByte() != 0;
        code = in.readString();
        stat = in.readString();
        value = in.readInt();
        time = in.readString();
        used = in.readString();
        expire = in.readString();
        type = in.readInt();
    }

    public static final Creator<Coupon> CREATOR = new Creator<Coupon>() {
        @Override
        public Coupon createFromParcel(Parcel in) {
            return new Coupon(in);
        }

        @Override
        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }
    };

}
