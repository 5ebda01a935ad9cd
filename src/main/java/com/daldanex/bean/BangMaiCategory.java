/*
 * Holds a title, icon and names parsed from JSON, ignoring unknown properties, and passes them
 * between components as a Parcelable.
 */
package com.daldanex.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BangMaiCategory implements Parcelable {

	public String title, icon,names;

	public BangMaiCategory() {
	}

	public String toString() {
		return "【BuyGoodsCategory】id=" + title + "cate_img=" + icon
				+ "cate_name=" + names;
	}

	/**
	 * Reads the three strings in the order writeToParcel writes them; changing one side alone
	 * shifts every later field.
	 */
	public BangMaiCategory(Parcel source) {
		this.title = source.readString();
		this.icon = source.readString();
		this.names = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(icon);
		dest.writeString(names);
	}

	/**
	 * Android uses this to rebuild categories and arrays from a parcel.
	 */
	public static final Creator<BangMaiCategory> CREATOR = new Creator<BangMaiCategory>() {
		@Override
		public BangMaiCategory[] newArray(int size) {
			return new BangMaiCategory[size];
		}

		@Override
		public BangMaiCategory createFromParcel(Parcel source) {
			return new BangMaiCategory(source);
		}
	};

}
