/*
 * Fee estimate for a delivery order, filled from JSON by Jackson with unknown keys skipped and
 * carried between components as a Parcelable. The parcel holds twelve values, read back in the
 * order writeToParcel writes them. That order puts discount before the_original_price, unlike the
 * field list, so a new field must go in at the same position in both methods.
 */
package com.daldanex.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderFeeEstimate implements Parcelable {
    public int distance;//距离
    public int amount;//估算的运费
    public int the_original_price;
    public int discount;
    public int basics_fee;//起步价

    public int insure_fee;//保险费
    public String rule_id;


    /**
     * Filled by Jackson directly or through setAdditionalList. Each element must be a type
     * Parcel.writeList can write, since the whole list goes into the parcel.
     */
    public ArrayList<AdditionalFeeBean> additionalList;//附加费

    /**
     * Stored separately from additionalList; this class does not compute it from the list.
     */
    public int additionalTotal;//附加费

    public int mileage_fee;//里程费


    public int sendway_id;
    public int estimate_minute;

    public void setAdditionalList(ArrayList<AdditionalFeeBean> additionalList) {
        this.additionalList = additionalList;
    }

    public ArrayList<AdditionalFeeBean> getAdditionalList() {
        return additionalList;
    }
    public OrderFeeEstimate() {

    }

    public OrderFeeEstimate(Parcel in) {
        distance = in.readInt();
        amount = in.readInt();
        discount = in.readInt();
        the_original_price = in.readInt();
        basics_fee = in.readInt();
        insure_fee = in.readInt();
        rule_id = in.readString();

        // The class loader of AdditionalFeeBean lets readArrayList rebuild the list elements. A
        // list written as null reads back as null.
        additionalList = in.readArrayList(AdditionalFeeBean.class.getClassLoader());

        additionalTotal = in.readInt();

        mileage_fee = in.readInt();

        sendway_id = in.readInt();
        estimate_minute = in.readInt();
    }

    /**
     * Covers every scalar field; the fee list appears only through additionalTotal.
     */
    @Override
    public String toString() {
        return "OrderFeeEstimate [distance=" + distance + ", amount=" + amount
                + "discount" + discount
                + "the_original_price" + the_original_price
                + "basics_fee" + basics_fee
                + "insure_fee" + insure_fee
                + "rule_id" + rule_id
                + "additionalTotal=" + additionalTotal
                + "mileage_fee" + mileage_fee
                + "sendway_id" + sendway_id
                + "estimate_minute" + estimate_minute
                + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(distance);
        dest.writeInt(amount);
        dest.writeInt(discount);
        dest.writeInt(the_original_price);
        dest.writeInt(basics_fee);
        dest.writeInt(insure_fee);
        dest.writeString(rule_id);

        dest.writeList(additionalList);

        dest.writeInt(additionalTotal);

        dest.writeInt(mileage_fee);
        dest.writeInt(sendway_id);
        dest.writeInt(estimate_minute);


    }

    public static final Creator<OrderFeeEstimate> CREATOR = new Creator<OrderFeeEstimate>() {
        public OrderFeeEstimate[] newArray(int size) {
            return new OrderFeeEstimate[size];
        }

        public OrderFeeEstimate createFromParcel(Parcel source) {
            return new OrderFeeEstimate(source);
        }
    };
}
