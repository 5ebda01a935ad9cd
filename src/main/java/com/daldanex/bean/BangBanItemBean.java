/*
 * Holds an id, icon and title parsed from JSON, ignoring unknown properties, and passes them
 * between components as a Parcelable.
 */
package com.daldanex.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BangBanItemBean implements Parcelable {

	public String id, icon, title;

	public BangBanItemBean() {
	}

	public String toString() {
		return "【BangBanItemBean】id=" + id + "icon=" + icon + "title=" + title;
	}

	/**
	 * Reads id, icon and title in the order writeToParcel writes them; both must change together.
	 */
	public BangBanItemBean(Parcel source) {
		this.id = source.readString();
		this.icon = source.readString();
		this.title = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(icon);
		dest.writeString(title);
	}

	/**
	 * Lets Android rebuild items and arrays from a parcel.
	 */
	public static final Creator<BangBanItemBean> CREATOR = new Creator<BangBanItemBean>() {
		@Override
		public BangBanItemBean[] newArray(int size) {
			return new BangBanItemBean[size];
		}

		@Override
		public BangBanItemBean createFromParcel(Parcel source) {
			return new BangBanItemBean(source);
		}
	};

}
