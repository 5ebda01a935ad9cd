/*
 * Holds a category id, image and name parsed from JSON, ignoring unknown properties, and passes
 * them between components as a Parcelable.
 */
package com.daldanex.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BuyGoodsCategory implements Parcelable {

	public String cate_id, cate_img, cate_name;

	public BuyGoodsCategory() {
	}

	public String toString() {
		return "【BuyGoodsCategory】id=" + cate_id + "cate_img=" + cate_img
				+ "cate_name=" + cate_name;
	}

	/**
	 * Reads cate_id, cate_img and cate_name in the order writeToParcel writes them, so both must
	 * change together.
	 */
	public BuyGoodsCategory(Parcel source) {
		this.cate_id = source.readString();
		this.cate_img = source.readString();
		this.cate_name = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(cate_id);
		dest.writeString(cate_img);
		dest.writeString(cate_name);
	}

	/**
	 * Android uses this to rebuild categories and arrays from a parcel.
	 */
	public static final Creator<BuyGoodsCategory> CREATOR = new Creator<BuyGoodsCategory>() {
		@Override
		public BuyGoodsCategory[] newArray(int size) {
			return new BuyGoodsCategory[size];
		}

		@Override
		public BuyGoodsCategory createFromParcel(Parcel source) {
			return new BuyGoodsCategory(source);
		}
	};

}
