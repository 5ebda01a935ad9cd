/*
 * Holds an express company's id and title, parsed from JSON and parceled as two strings, with the
 * id first.
 */
package com.daldanex.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ExpressCompanyBean implements Parcelable {

    /**
     * Jackson needs this no-argument constructor to create the bean before it fills the fields.
     */
    public ExpressCompanyBean() {
    }

    public String ec_id;
    public String ec_title;

    @Override
    public String toString() {
        return "【BangBanItemBean】" + "ec_id=" + ec_id + "ec_title=" + ec_title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes ec_id and then ec_title. The Parcel constructor reads them in that order, so changing
     * the order on one side alone would swap the two values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ec_id);
        dest.writeString(ec_title);
    }


    public static final Creator<ExpressCompanyBean> CREATOR = new Creator<ExpressCompanyBean>() {
        @Override
        public ExpressCompanyBean[] newArray(int size) {
            return new ExpressCompanyBean[size];
        }

        @Override
        public ExpressCompanyBean createFromParcel(Parcel source) {

            return new ExpressCompanyBean(source);
        }
    };

    public ExpressCompanyBean(Parcel source) {

        ec_id = source.readString();
        ec_title = source.readString();

    }

}
