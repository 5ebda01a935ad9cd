/*
 * Holds one goods item parsed from JSON, with unknown properties ignored, including its array of
 * GoodsAttributesBean entries, and passes it between components as a Parcelable. writeToParcel and
 * the parcel constructor handle the scalar fields in one fixed order and the standard array last,
 * so fields must be added at matching positions on both sides.
 */
package com.daldanex.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BuyGoodsInfo implements Parcelable {

	public String goods_id, goods_name, goods_thumb, shop_id, shop_name,
			address, describe, goods_img, goods_desc;
	public int price, purchase_price, sales_num, stock_num, buy_num = 0;
	public double lng, lat;
	public GoodsAttributesBean[] standard;

	public BuyGoodsInfo() {
	}

	public BuyGoodsInfo(Parcel source) {
		this.goods_id = source.readString();
		this.goods_name = source.readString();
		this.goods_thumb = source.readString();
		this.price = source.readInt();
		this.purchase_price = source.readInt();
		this.sales_num = source.readInt();
		this.stock_num = source.readInt();
		this.shop_id = source.readString();
		this.shop_name = source.readString();
		this.address = source.readString();
		this.lng = source.readDouble();
		this.lat = source.readDouble();
		this.describe = source.readString();
		this.goods_img = source.readString();
		this.goods_desc = source.readString();
		this.buy_num = source.readInt();

		// readParcelableArray returns Parcelable[], so Arrays.copyOf copies it into a
		// GoodsAttributesBean[]; a null array written by writeToParcel comes back null and
		// standard stays null.
		Parcelable[] parcelables = source
				.readParcelableArray(GoodsAttributesBean.class.getClassLoader());
		if (parcelables != null) {
			standard = Arrays.copyOf(parcelables, parcelables.length,
					GoodsAttributesBean[].class);
		}
	}

	/**
	 * Arrays.toString prints null for a missing standard array, so toString works before standard
	 * is set.
	 */
	public String toString() {
		return "【BuyGoodsInfo】goods_id=" + goods_id + "goods_name="
				+ goods_name + "goods_thumb=" + goods_thumb + "price" + price
				+ "purchase_price=" + purchase_price + "sales_num="
				+ sales_num + "stock_num" + stock_num + "shop_id=" + shop_id
				+ "standard=" + Arrays.toString(standard);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(goods_id);
		dest.writeString(goods_name);
		dest.writeString(goods_thumb);
		dest.writeInt(price);
		dest.writeInt(purchase_price);
		dest.writeInt(sales_num);
		dest.writeInt(stock_num);
		dest.writeString(shop_id);
		dest.writeString(shop_name);
		dest.writeString(address);
		dest.writeDouble(lng);
		dest.writeDouble(lat);
		dest.writeString(describe);
		dest.writeString(goods_img);
		dest.writeString(goods_desc);
		dest.writeInt(buy_num);
		// Written last to match the read order; each element is written with the same flags.
		dest.writeParcelableArray(standard, flags);
	}

	public static final Creator<BuyGoodsInfo> CREATOR = new Creator<BuyGoodsInfo>() {
		@Override
		public BuyGoodsInfo[] newArray(int size) {
			return new BuyGoodsInfo[size];
		}

		@Override
		public BuyGoodsInfo createFromParcel(Parcel source) {
			return new BuyGoodsInfo(source);
		}
	};

}
