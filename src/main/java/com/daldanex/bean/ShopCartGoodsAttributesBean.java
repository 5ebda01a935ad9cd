/*
 * Holds one spec choice of a cart item as three strings and carries it through Parcels, sorted
 * order and hash-based collections. The comparator, equals and hashCode all work on the same three
 * fields (gs_id, gsd_id and gsd_name), so beans with matching fields sort together, compare as 0
 * and share a hash.
 */
package com.daldanex.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

//保存购物车商品的规格属性
@JsonIgnoreProperties(ignoreUnknown = true)
public class ShopCartGoodsAttributesBean implements Parcelable{
	public String gs_id;
	public String gsd_id;
	public String gsd_name;
	
	/**
	 * A raw Comparator ordering by gs_id, then gsd_id, then gsd_name in String order, so "10"
	 * sorts before "9". Every element must be a ShopCartGoodsAttributesBean with non-null fields,
	 * or the cast or compareTo throws.
	 */
	public static class ComparatorAttributes implements Comparator{

		@Override
		public int compare(Object lhs, Object rhs) {
			ShopCartGoodsAttributesBean scgab1 = (ShopCartGoodsAttributesBean) lhs;
			ShopCartGoodsAttributesBean scgab2 = (ShopCartGoodsAttributesBean) rhs;
			int flag = scgab1.gs_id.compareTo(scgab2.gs_id);
            if (flag==0) {
            	// Reached only on a gs_id tie: ("1","2","a") against ("1","3","a") returns the
            	// negative result of comparing "2" with "3".
            	int idFlag = scgab1.gsd_id.compareTo(scgab2.gsd_id);
            	if (idFlag == 0) {
					return scgab1.gsd_name.compareTo(scgab2.gsd_name);
				}
            	return idFlag;
			}else {
				return flag;
			}
		}
		
	}
   public ShopCartGoodsAttributesBean() {
}
	@Override
	public String toString() {
		return "【ShopCartGoodsAttributes】gs_id="+gs_id+"gsd_id="+gsd_id+"gsd_name="+gsd_name;
	}

	/**
	 * Reads the three strings in the same order writeToParcel writes them, so both sides must
	 * change together.
	 */
	public ShopCartGoodsAttributesBean(Parcel source){
		gs_id=source.readString();
		gsd_id=source.readString();
		gsd_name=source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(gs_id);
		dest.writeString(gsd_id);
		dest.writeString(gsd_name);
	}
	
	public static final Parcelable.Creator<ShopCartGoodsAttributesBean> CREATOR = new Parcelable.Creator<ShopCartGoodsAttributesBean>(){

		@Override
		public ShopCartGoodsAttributesBean[] newArray(int size) {
			return new ShopCartGoodsAttributesBean[size];
		}

		@Override
		public ShopCartGoodsAttributesBean createFromParcel(Parcel source) {
			return new ShopCartGoodsAttributesBean(source);
		}
		
	};
	
	@Override
	public boolean equals(Object o) {
		// Returns true when all three fields match by equals; otherwise the result of
		// Object.equals decides, which is true only for the same instance.
		ShopCartGoodsAttributesBean shopCartGoodsAttributesBean = (ShopCartGoodsAttributesBean)o;
		if(gs_id.equals(shopCartGoodsAttributesBean.gs_id)
				&&gsd_id.equals(shopCartGoodsAttributesBean.gsd_id)
				&&gsd_name.equals(shopCartGoodsAttributesBean.gsd_name)){
			return true;
		}
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		// Combines the three fields with the usual multiplier 31, counting null as 0, so beans
		// with equal field values get the same hash.
		int result = gs_id == null ? 0 : gs_id.hashCode();
		result = 31 * result + (gsd_id == null ? 0 : gsd_id.hashCode());
		result = 31 * result + (gsd_name == null ? 0 : gsd_name.hashCode());
		return result;
	}

}
