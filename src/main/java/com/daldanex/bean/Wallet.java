/*
 * Jackson creates it with the no-argument constructor and fills the public fields, skipping
 * unknown keys, and it also travels between screens as a Parcelable. writeToParcel and the Parcel
 * constructor handle the fields in the same order: balance, frozen, withdrawal_limit, credit,
 * usable. A new field must go into both at the same place, or every later value is read into the
 * wrong field.
 */
package com.daldanex.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Wallet amounts, all in fen.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Wallet implements Parcelable {
    /**
     * Fen, so 12345 is 123.45 yuan; an int holds at most 2147483647 fen.
     */
    public int balance;
    public int frozen;
    public int withdrawal_limit;
    public int credit;
    public int usable;

    public Wallet() {
    }

    protected Wallet(Parcel in) {
        balance = in.readInt();
        frozen = in.readInt();
        withdrawal_limit = in.readInt();
        credit = in.readInt();
        usable = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(balance);
        dest.writeInt(frozen);
        dest.writeInt(withdrawal_limit);
        dest.writeInt(credit);
        dest.writeInt(usable);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "Wallet [balance=" + balance + ", frozen=" + frozen + ", withdrawal_limit=" + withdrawal_limit
                + ", credit=" + credit + ", usable=" + usable + "]";
    }

    public static final Creator<Wallet> CREATOR = new Creator<Wallet>() {
        public Wallet createFromParcel(Parcel source) {
            return new Wallet(source);
        }

        public Wallet[] newArray(int size) {
            return new Wallet[size];
        }
    };
}
