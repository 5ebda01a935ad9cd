/*
 * Represents one open city for a selectable list, with a name, an id, an is_default flag and
 * sortLetters. Jackson or the three-argument constructor fill the server fields, while sortLetters
 * is set only through its setter. The object is Parcelable: writeToParcel and the Parcel
 * constructor share the order name, id, is_default, sortLetters, so both must change together.
 */
package com.daldanex.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OpenCityModel implements Parcelable {
	private String name;
	private String id;

	private int is_default;
	/**
	 * Per the Chinese note, holds the first pinyin letter of the name for display grouping.
	 * Neither public constructor sets it, so it stays null until setSortLetters runs.
	 */
	private String sortLetters; // 显示数据拼音的首字母

	public OpenCityModel() {

	}

	public OpenCityModel(String id, String name, int is_default) {
		this.name = name;
		this.id = id;
		this.is_default = is_default;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public String getSortLetters() {
		return this.sortLetters;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIs_default(int is_default) {
		this.is_default = is_default;
	}

	public int getIs_default() {
		return this.is_default;
	}

	@Override
	public String toString() {
		return "CityModel [name=" + name + ", districtList=" + id
				+ ",is_default" + is_default + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(id);
		dest.writeInt(is_default);
		dest.writeString(sortLetters);
	}

	public static final Parcelable.Creator<OpenCityModel> CREATOR = new Parcelable.Creator<OpenCityModel>() {
		public OpenCityModel createFromParcel(Parcel in) {
			return new OpenCityModel(in);
		}

		public OpenCityModel[] newArray(int size) {
			return new OpenCityModel[size];
		}
	};

	protected OpenCityModel(Parcel in) {
		name = in.readString();
		id = in.readString();
		is_default = in.readInt();
		sortLetters = in.readString();
	}
}
