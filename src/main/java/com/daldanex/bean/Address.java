/*
 * Holds one address parsed from JSON, unknown properties ignored, and passes it between components
 * as a Parcelable. writeToParcel and the parcel constructor handle the sixteen fields in the same
 * order, so any change has to be made in both.
 */
package com.daldanex.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Address implements Parcelable {

	/**
	 * region starts as "0" only for objects built by the no-argument constructor; the parcel
	 * constructor overwrites it with whatever was written.
	 */
	public String id, time, name, phone, region = "0", addr, zipcode, area,
			default_send, default_recv, num ,open_city_name;
	public double lng, lat;
	public boolean select, visiable;

	public Address() {
	}

	public Address(Parcel source) {
		this.id = source.readString();
		this.time = source.readString();
		this.name = source.readString();
		this.phone = source.readString();
		this.region = source.readString();
		this.addr = source.readString();
		this.zipcode = source.readString();
		this.lng = source.readDouble();
		this.lat = source.readDouble();
		// writeValue stored the booleans boxed, so readValue returns an Object that is cast to
		// Boolean and unboxed into the primitive field.
		this.select = (Boolean) source.readValue(Boolean.class.getClassLoader());
		this.visiable = (Boolean) source.readValue(Boolean.class
				.getClassLoader());
		this.area = source.readString();
		this.default_send = source.readString();
		this.default_recv = source.readString();
		this.num = source.readString();
		this.open_city_name = source.readString();
	}

	public String toString() {
		return "【Address】id=" + id + "region=" + region
				+ "open_city_name=" + open_city_name
				+ "zipcode=" + zipcode + "lng=" + lng
				+ "lat=" + lat + "area=" + area + "addr=" + addr + "num="
				+ num + "name=" + name + "phone=" + phone;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(time);
		dest.writeString(name);
		dest.writeString(phone);
		dest.writeString(region);
		dest.writeString(addr);
		dest.writeString(zipcode);
		dest.writeDouble(lng);
		dest.writeDouble(lat);
		dest.writeValue(this.select);
		dest.writeValue(this.visiable);
		dest.writeString(area);
		dest.writeString(default_send);
		dest.writeString(default_recv);
		dest.writeString(num);
		dest.writeString(open_city_name);
	}

	/**
	 * Lets Android rebuild Address objects and arrays from a parcel.
	 */
	public static final Creator<Address> CREATOR = new Creator<Address>() {
		@Override
		public Address[] newArray(int size) {
			return new Address[size];
		}

		@Override
		public Address createFromParcel(Parcel source) {
			return new Address(source);
		}
	};

}
