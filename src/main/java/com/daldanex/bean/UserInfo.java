/*
 * Holds a user account's profile (contact and payment details, role, working state, account
 * restrictions, level and order statistics). Jackson fills it from JSON, and it is passed between
 * components as a Parcelable. The Parcel constructor and writeToParcel must list the same fields
 * in the same order, with the nested Level written last through its own Creator.
 */
package com.daldanex.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserInfo implements Parcelable {

    public String time;//	该条数据添加时间，格式为：yyyy-MM-ddHH:mm:ss
    public String phone;//	手机号码，取值为:1xx****xxxx
    public String avator;//	头像地址，字符串、可能为空
    public String name;//	真实姓名
    public String nick;//	昵称
    public int sex;//	性别，取值：0（女），1（男），-1（未知）
    public String signature;//	个性签名
    public String alipay;//	绑定的支付宝账号
    public String user_type;//	用户类型，取值：shopkeeper（店主），shipper（快递员）
    public String sub_user_type;//	子用户类型，取值：student（学生），freelancer（自由职业）
    public int shipping_status;// 	状态，取值：
//    1:空闲中,
//    2:待配送,
//    3:配送中(配送中指已就近点取餐的订单,待配送指已承接的有冲突订单但未就近点取餐),
//    4:未震动
    public int forbidden_status;//帐号状态，取值：0（正常），1（禁用）
    public String forbidden_tips;//帐号状态提示，取值如下：禁止接单说明、冻结说明、取消帐号处理信息
    public String user_default_industry_title;//			默认经营行业标题
    /**
     * Filled from JSON only; neither the Parcel constructor nor writeToParcel handles it, so an
     * instance rebuilt from a Parcel has it null.
     */
    public List<IndustriesBean> user_industries;//      用户从事的行业列表
    /**
     * Written and read last, after evaluate_date; a null level goes through the parcel and comes
     * back null.
     */
    public Level level;//等级

    public int completed_num;//							订单累计完成数量
    public int complete_target_num;//					订单累计完成数量限制
    public int duty_cancel_time;//						职责内取消接单次数
    public int limit_cancel_time;//						限制内取消接单次数
    public int leave_cancel_time;//						超时未接单次数
    public int pick_on_time;//							准时点取次数
    public int pick_on_time_target;//					准时点取次数限制
    public int send_on_time;//							准时送达次数	int
    public int send_on_time_target;//					准时送达次数限制
    public String evaluate_date;//						待评价订单最大时间

	public UserInfo() {
	}

	/**
	 * Mirrors writeToParcel field by field. Ints such as sex, shipping_status and forbidden_status
	 * sit between strings, so a field added on only one side makes every later read take the wrong
	 * type or value.
	 */
	public UserInfo(Parcel source) {
		time = source.readString();
		phone = source.readString();
		avator = source.readString();
		name = source.readString();
		nick = source.readString();
		sex = source.readInt();
		signature = source.readString();
		alipay = source.readString();
		user_type = source.readString();
		sub_user_type = source.readString();
		shipping_status = source.readInt();
		forbidden_status = source.readInt();
		forbidden_tips = source.readString();
		user_default_industry_title = source.readString();
		completed_num = source.readInt();
		complete_target_num = source.readInt();
		duty_cancel_time = source.readInt();
		limit_cancel_time = source.readInt();
		leave_cancel_time = source.readInt();
		pick_on_time = source.readInt();
		pick_on_time_target = source.readInt();
		send_on_time = source.readInt();
		send_on_time_target = source.readInt();
		evaluate_date = source.readString();
		// Level's class loader lets the Parcel find Level.CREATOR when it rebuilds the nested
		// object.
		level = source.readParcelable(Level.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(time);
		dest.writeString(phone);
		dest.writeString(avator);
		dest.writeString(name);
		dest.writeString(nick);
		dest.writeInt(sex);
		dest.writeString(signature);
		dest.writeString(alipay);
		dest.writeString(user_type);
		dest.writeString(sub_user_type);
		dest.writeInt(shipping_status);
		dest.writeInt(forbidden_status);
		dest.writeString(forbidden_tips);
		dest.writeString(user_default_industry_title);
		dest.writeInt(completed_num);
		dest.writeInt(complete_target_num);
		dest.writeInt(duty_cancel_time);
		dest.writeInt(limit_cancel_time);
		dest.writeInt(leave_cancel_time);
		dest.writeInt(pick_on_time);
		dest.writeInt(pick_on_time_target);
		dest.writeInt(send_on_time);
		dest.writeInt(send_on_time_target);
		dest.writeString(evaluate_date);
		// Must stay the last write, because the constructor reads level after every other field.
		dest.writeParcelable(level, flags);
	}

	public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
		@Override
		public UserInfo createFromParcel(Parcel in) {
			return new UserInfo(in);
		}

		@Override
		public UserInfo[] newArray(int size) {
			return new UserInfo[size];
		}
	};

	/**
	 * A user's level as icon address, title and id. Both its Parcel constructor and writeToParcel
	 * handle them in that order, and it is kept as its own Parcelable so UserInfo can nest it.
	 */
	public static class Level implements Parcelable{
    	public String icon;//	等级icon地址
    	public String title;//	等级标题
    	public int id;// 等级id

		/**
		 * Used by CREATOR; its read order must match writeToParcel below.
		 */
		protected Level(Parcel in) {
			icon = in.readString();
			title = in.readString();
			id = in.readInt();
		}

		public Level(){}
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(icon);
			dest.writeString(title);
			dest.writeInt(id);
		}

		public static final Creator<Level> CREATOR = new Creator<Level>() {
			@Override
			public Level createFromParcel(Parcel in) {
				return new Level(in);
			}

			@Override
			public Level[] newArray(int size) {
				return new Level[size];
			}
		};
	}
}
