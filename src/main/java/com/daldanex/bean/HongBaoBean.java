/*
 * Describes one red-packet reward record from the server, with unknown JSON keys ignored, and
 * carries it between Android components as a Parcel. Jackson binds it through the no-argument
 * constructor and the setters. writeToParcel and the Parcel constructor move the fields in their
 * own order, which differs from the declaration order. STATUS names the integer codes found in
 * status.
 */
package com.daldanex.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HongBaoBean implements Parcelable {

	/**
	 * {"time":"2013-08-30 15:28:13","status":1, "reward_fee": "10",
	 * "last_time": "2013-08-30 15:28:13","phone":"xxxx","avator":"xxxx"
	 * ,"nick":"xxxx","name": "xxxx","rel_uid":"386924"}
	 */

	private String time;
	private int status;
	private int reward_fee;
	private String last_time;
	private String phone;
	private String avator;
	private String nick;
	private String name;
	private String rel_uid;

	public void setTime(String time) {
		this.time = time;
	}

	public String getTime() {
		return this.time;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return this.status;
	}

	public void setReward_fee(int reward_fee) {
		this.reward_fee = reward_fee;
	}

	public int getReward_fee() {
		return this.reward_fee;
	}

	public void setLast_time(String last_time) {
		this.last_time = last_time;
	}

	public String getLast_time() {
		return this.last_time;
	}

	public void setRel_uid(String rel_uid) {
		this.rel_uid = rel_uid;
	}

	public String getRel_uid() {
		return this.rel_uid;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhone() {
		return this.phone;
	}

	public void setAvator(String avator) {
		this.avator = avator;
	}

	public String getAvator() {
		return this.avator;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getNick() {
		return this.nick;
	}

	public HongBaoBean() {

	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Mirrors writeToParcel's order (time, name, phone, nick, status, reward_fee, avator, rel_uid,
	 * last_time), not the field declaration order. A new field needs the same slot in both
	 * methods.
	 */
	public HongBaoBean(Parcel source) {
		time = source.readString();
		name = source.readString();
		phone = source.readString();
		nick = source.readString();
		status = source.readInt();
		reward_fee = source.readInt();
		avator = source.readString();
		rel_uid = source.readString();
		last_time = source.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(time);
		dest.writeString(name);
		dest.writeString(phone);
		dest.writeString(nick);
		dest.writeInt(status);
		dest.writeInt(reward_fee);
		dest.writeString(avator);
		dest.writeString(rel_uid);
		dest.writeString(last_time);
	}

	/**
	 * Declared as a raw Creator, so the compiler does not check that it produces HongBaoBean; the
	 * annotation silences that warning.
	 */
	@SuppressWarnings("rawtypes")
	public static final Parcelable.Creator CREATOR = new Creator() {

		@Override
		public HongBaoBean[] newArray(int size) {
			return new HongBaoBean[size];
		}

		@Override
		public HongBaoBean createFromParcel(Parcel source) {
			return new HongBaoBean(source);
		}
	};
	
	/**
	 * Per the Chinese note, the codes mean 0 not activated, 1 not yet claimed, 2 expired, 3
	 * claimed and 4 does not exist. SCUCESS shares 1 with NOT_TAKE, and FAILED shares 4 with
	 * NOT_EXIST, so each pair compares equal.
	 */
	public static class STATUS{
//		0 没激活1 未领取2 已过期3 已领取4 不存在
		//sucess 没有激活表示为invalid
		public static final int SCUCESS = 1;
		public static final int NOT_TAKE = 1;
		public static final int EXPIRED = 2;
		public static final int TAKEN = 3;
		public static final int NOT_EXIST = 4;
		public static final int FAILED = 4;
	}
}
