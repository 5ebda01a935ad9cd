/*
 * Holds one additional fee entry parsed from JSON by Jackson, which skips unknown properties, and
 * carries it between Android components as a Parcelable. The parcel constructor reads title, fee,
 * ba_id and the two validity times in the order writeToParcel writes them, so a new field must be
 * added at the same position in both.
 */
package com.daldanex.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AdditionalFeeBean implements Parcelable {
    public String title; // 附加费名称
    public int fee; // 金额
    public int ba_id;
    public String start_validity_time; // 附加费有效开始时间
    public String end_validity_time; // 附加费有效结束时间

    /**
     * Jackson needs this no-argument constructor to create the object before filling its fields.
     */
    public AdditionalFeeBean() {
    }

    protected AdditionalFeeBean(Parcel in) {
        title = in.readString();
        fee = in.readInt();
        ba_id = in.readInt();
        start_validity_time = in.readString();
        end_validity_time = in.readString();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFee(int fee) {
        this.fee = fee;
    }

    public void setBa_id(int ba_id) {
        this.ba_id = ba_id;
    }


    public String getTitle() {
        return title;
    }

    public int getFee() {
        return fee;
    }

    public int getBa_id() {
        return ba_id;
    }


    /**
     * Sets start_validity_time despite the shorter parameter name.
     */
    public void setStart_validity_time(String star_time) {
        this.start_validity_time = star_time;
    }

    public String getStart_validity_time() {
        return start_validity_time;
    }

    public void setEnd_validity_time(String end_time) {
        this.end_validity_time = end_time;
    }

    public String getEnd_validity_time() {
        return end_validity_time;
    }


    /**
     * Android uses this CREATOR to rebuild instances and arrays from a parcel.
     */
    public static final Creator<AdditionalFeeBean> CREATOR = new Creator<AdditionalFeeBean>() {
        @Override
        public AdditionalFeeBean createFromParcel(Parcel in) {
            return new AdditionalFeeBean(in);
        }

        @Override
        public AdditionalFeeBean[] newArray(int size) {
            return new AdditionalFeeBean[size];
        }
    };

    /**
     * 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(fee);
        dest.writeInt(ba_id);
        dest.writeString(start_validity_time);
        dest.writeString(end_validity_time);
    }
}
