/*
 * Holds one shopping-cart item (shop, id, name, price, chosen quantity, stock and selected spec
 * array) and passes it between components as a Parcelable. Jackson fills it from JSON and skips
 * unknown keys, and covertToJson turns the same fields back into a JSON string with Gson.
 */
package com.daldanex.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.Arrays;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

//存储购物车商品数据
@JsonIgnoreProperties(ignoreUnknown = true)
public class ShopCartGoodsInfo implements Parcelable {
	public String shop_id;
	public String id;
	public String goods_name;
	public int goods_price;
	public int num;
	public int stock_num;
	public ShopCartGoodsAttributesBean[] standard;
	
	public ShopCartGoodsInfo() {
	}
	
	@Override
	public String toString() {
		return 	"【ShopCartGoodsInfo】shop_id="+shop_id+"id="+id+"goods_name="+goods_name+"num="+num+"goods_price="+goods_price+"stock_num"+stock_num;
	}
	
   /**
    * Reads in writeToParcel's order, three strings, three ints, then the spec array; a field added
    * on only one side shifts every later read.
    */
   public ShopCartGoodsInfo(Parcel source) {
		shop_id=source.readString();
		id = source.readString();
		goods_name = source.readString();
		goods_price = source.readInt();
		num = source.readInt();
		stock_num=source.readInt();
		Parcelable[] parcelables = source.readParcelableArray(ShopCartGoodsAttributesBean[].class.getClassLoader());
		if (parcelables!=null) {
			// Copies the untyped Parcelable[] into a typed array; a null spec array stays null.
			this.standard = Arrays.copyOf(parcelables, parcelables.length, ShopCartGoodsAttributesBean[].class);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(shop_id);
		dest.writeString(id);
		dest.writeString(goods_name);
		dest.writeInt(goods_price);
		dest.writeInt(num);
		dest.writeInt(stock_num);
		dest.writeParcelableArray(standard,flags);		
	}

	public static final Parcelable.Creator<ShopCartGoodsInfo> CREATOR = new Parcelable.Creator<ShopCartGoodsInfo>(){

		@Override
		public ShopCartGoodsInfo[] newArray(int size) {
			return new ShopCartGoodsInfo[size];
		}

		@Override
		public ShopCartGoodsInfo createFromParcel(Parcel source) {
			return new ShopCartGoodsInfo(source);
		}
		
	};
	/**
	 * Builds a new Gson on each call and writes the instance fields, nested standard array
	 * included; Gson leaves out the static CREATOR.
	 */
	public String covertToJson(){
		Gson gson = new Gson();
		String json = gson.toJson(this);
		return json;
	}

}
