/*
 * Queue-service fee estimate, mapped from JSON by Jackson with unknown keys ignored and passed as
 * a Parcelable of four ints followed by two strings.
 */
package com.daldanex.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PaiDuiOrderFeeEstimate implements Parcelable {
    public int common_duration;//普通预计排队时长
    public int neight_duration;//全城预计排队时长
    public int common_fee;//普通排队金额
    public int neight_fee;// 全城协助金额
    public String all_duration;//全城协助客户需要等待的时间例如60-70
    public String region_id;//地址id区域


    public PaiDuiOrderFeeEstimate() {

    }

    /**
     * Reads the two durations, then the two fees, then all_duration and region_id, the same order
     * writeToParcel uses. The parcel holds no names, so a reordered read would put a fee into a
     * duration field without any error.
     */
    public PaiDuiOrderFeeEstimate(Parcel in) {
        common_duration = in.readInt();
        neight_duration = in.readInt();
        common_fee = in.readInt();
        neight_fee = in.readInt();
        all_duration = in.readString();
        region_id = in.readString();

    }

    /**
     * Lists all six fields.
     */
    @Override
    public String toString() {
        return "OrderFeeEstimate [common_duration=" + common_duration
                + ", neight_duration=" + neight_duration
                + "common_fee" + common_fee
                + "neight_fee" + neight_fee
                + "all_duration" + all_duration
                + "region_id" + region_id
                + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes region_id last, so the constructor must also read it last.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(common_duration);
        dest.writeInt(neight_duration);
        dest.writeInt(common_fee);
        dest.writeInt(neight_fee);
        dest.writeString(all_duration);
        dest.writeString(region_id);

    }

    /**
     * Parcel uses this to rebuild instances through the Parcel constructor.
     */
    public static final Creator<PaiDuiOrderFeeEstimate> CREATOR = new Creator<PaiDuiOrderFeeEstimate>() {
        public PaiDuiOrderFeeEstimate[] newArray(int size) {
            return new PaiDuiOrderFeeEstimate[size];
        }

        public PaiDuiOrderFeeEstimate createFromParcel(Parcel source) {
            return new PaiDuiOrderFeeEstimate(source);
        }
    };
}
