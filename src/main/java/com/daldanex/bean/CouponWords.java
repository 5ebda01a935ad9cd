/*
 * Carries a coupon's id, title, usage text and description, parsed from JSON and parceled as one
 * int followed by three strings.
 */
package com.daldanex.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 描述有关优惠券的简单介绍
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class CouponWords implements Parcelable {
    public int id;
    public String title;
    public String use;
    public String description;

    public CouponWords() {
    }

    /**
     * No file descriptors are parceled, so the content flags are 0.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * The order id, title, use, description must match the protected Parcel constructor below,
     * which CREATOR calls.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.use);
        dest.writeString(this.description);
    }

    protected CouponWords(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.use = in.readString();
        this.description = in.readString();
    }

    public static final Creator<CouponWords> CREATOR = new Creator<CouponWords>() {
        @Override
        public CouponWords createFromParcel(Parcel source) {
            return new CouponWords(source);
        }

        @Override
        public CouponWords[] newArray(int size) {
            return new CouponWords[size];
        }
    };
}
