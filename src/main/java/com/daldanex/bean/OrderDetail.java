/*
 * Carries one order's full detail as parsed from the server's JSON, and also serves as a display
 * row. The showTitle, title, showContent and isPhone fields are filled by the small constructors
 * for list items, while the other fields come from Jackson binding with unknown keys ignored. The
 * my_distance value passes through a private setter that strips units before storing a float. The
 * object crosses Android component boundaries as a Parcel: writeToParcel and the Parcel
 * constructor walk one fixed field sequence, and child orders and goods entries nest inside it as
 * Parcelable arrays.
 */
package com.daldanex.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderDetail implements Parcelable {
	/**
	 * These four display fields are set by the row constructors below, not by the server.
	 */
	public boolean showTitle = false;
	public boolean isPhone = false;
	public String title;
	public String showContent;

	/**
	 * {"time":"2013-08-28 16:50:49","id":"1308001320100023",tip_notice_content "main":
	 * {"sender_realname":"xxxx","sender_telephone":"xxxx",
	 * "tip_notice":4,"dest":"xxxx",
	 * "sender_region_id":"xxxx","sender_address":"xxxx",
	 * "receiver_realname":"xxxx","receiver_telephone":"xxxx",
	 * "receiver_region_id":"xxxx","receiver_address":"xxxx",
	 * "item_name":"小礼品","estimate_time":"4分钟","distance":"7.88km",
	 * "item_weight":1,"insure_value":100,"insure_fee":0,"amount":10,"fare_fee":100,
	 * "tip_fee":0,"channel":31,"channel_name":"银联在线","payment":1,
	 * "payment_desc":"在线支付","booking_time":"2013-08-28 16:50:49",
	 * "create_time":"2013-08-28 16:50:49","sendway":"取件","pick_time":"立即送达",
	 * "reach_time":"未填写","complete_time":"尽快完成",
	 * "shipping_timeout":"2013-08-28 18:48:26",
	 * "pick_timeout":"2013-08-28 18:38:26",
	 * "send_timeout":"2013-08-28 18:48:26", "content":"快递文件",
	 * "img_url":"http://www.baidu.com", "sender_region_area":"xxxx",
	 * "receiver_region_area":"xxxx", "sender_lat":0.0,
	 * "sender_lng":0.0,"receiver_lat":0.0,
	 * "receiver_lng":0.0
	 * ,"status":"verify","sender_uid":"xxxx","creator_uid":"xxxx",
	 * "receiver_uid": "xxxx","shipping_uid":"xxxx", "stat":"pay",
	 * "update_time":"2013-08-28 16:50:49","shipping_realname":"闪货1号",
	 * "shipping_mobile": "xxxx","shipping_lng":0.0,
	 * "shipping_lat":0.0,"ship_fee":"200","rank":4,"kind":1,"sendway_id":3},
	 * "orders": [], "service": [
	 * {"id":"10","addons_id":"10","name":"代排队"},{"id"
	 * :"2","addons_id":"2","name":"要开发票"}],"child":[],
	 * "the_original_price":10,"child_nums":2,"parent":"xx","my_distance":"7.88km",; time 操作时间
	 * shipping_wait_time 等待时间
	 */
	public String id;
	public String sender_realname;
	public String sender_telephone;
	public String sender_region_id;

	public String sender_address;
	public String sender_uid;
	public double sender_lat;
	public double sender_lng;

	public String receiver_realname;
	public String receiver_telephone;
	public String receiver_region_id;

	public String receiver_address;
	public String receiver_uid;
	public double receiver_lat;
	public double receiver_lng;

	/**
	 * Kept as the server's text, for example "7.88km", while my_distance holds only the number.
	 */
	public String distance;
	public String item_name;
	public int item_weight;
	public int insure_value;
	public int insure_fee;
	public int amount;
	public int fare_fee;
	// 小费
	public int tip_fee;

	/**
	 * Still parceled in its slot between tip_fee and channel_name, so removing it means editing
	 * both parcel methods.
	 */
	@Deprecated
	public int channel;
	public String channel_name;

	public int payment;
	public String payment_desc;
	public String booking_time;
	public String create_time;
	// 下单类型 "取件","送达","代买","捎带"
	public String sendway;
	public String pick_time;
	public String reach_time;
	public String complete_time;
	// 送达超时时间
	public String shipping_timeout;
	public String pick_timeout;
	// 应答超时
	public String send_timeout;
	public String content;
	public String img_url;

	public String sender_region_area;
	public String receiver_region_area;
	public String estimate_time;
	// 接单人 姓名电话
	public String shipping_realname;
	public String shipping_mobile;
	public String shipping_uid;
	public double shipping_lat;
	public double shipping_lng;
	// 等待时间
	public int shipping_wait_time;
	public int ship_fee;
	// 状态 当前是哪一环节
	public int rank;
	// 订单种类
	public int kind;
	public int stat;
	public int the_original_price;

	public int child_nums;
	/**
	 * Nested orders of this same type. A missing key leaves null, [] gives an empty array, and
	 * parceling recurses into each element.
	 */
	public OrderDetail[] child;

	public String parent;
	/**
	 * Filled from JSON only through setMyDistanceFromJson, which turns text such as "7.88km" into
	 * 7.88.
	 */
	public float my_distance;
	//地址图标 数量
	public int tip_notice;

	public String creator_uid;
	public String creator_realname;
	public String creator_mobile;

	public String time;

	public int send_time_seconds;
	// 小费详细信息
	public String tip_notice_content;

	public int estimate_time_seconds;
	public int shipping_timeout_seconds;
	// 派活超时时间
	public int pick_timeout_seconds;
	public int send_timeout_seconds;

//	shop name 超市名称
	public String shop_name;
	/**
	 * Parceled as an array right after shop_name; the Parcel constructor converts it back to the
	 * OrderDetailGoodsInfo[] type.
	 */
	public OrderDetailGoodsInfo[] goods_info;

	public String update_time;
	public String voice;
	public int voice_duration;
	//最大撤单时间
	public int leave_cancel_time;
	//下单 流程1 服务时长 shopping_time 
	public int shopping_time_seconds;
	public int sendway_id;

	public OrderDetail() {

	}

	/**
	 * Matches, at the very start of the text, optional whitespace, an optional minus sign, one or
	 * more digits and an optional fraction. "7.88km" yields "7.88" and "-3 km" yields "-3". ".5km"
	 * and "km" do not match, because a digit must come first.
	 */
	private static final Pattern LEADING_NUMBER = Pattern.compile("^\\s*-?\\d+(\\.\\d+)?");

	/**
	 * The server may send my_distance with a unit, e.g. "7.88km". Only the leading number is kept.
	 */
	@JsonProperty("my_distance")
	private void setMyDistanceFromJson(String value) {
		if (value == null) {
			this.my_distance = 0f;
			return;
		}
		Matcher m = LEADING_NUMBER.matcher(value);
		this.my_distance = m.find() ? Float.parseFloat(m.group().trim()) : 0f;
	}

	/**
	 * Builds a display row only, so every order field keeps its default of null, 0 or false. The
	 * row can still be parceled, because writeToParcel accepts null strings and arrays.
	 */
	public OrderDetail(boolean showTitle, String title, String showContent,
			boolean isPhone) {
		this.showTitle = showTitle;
		this.title = title;
		this.showContent = showContent;
		this.isPhone = isPhone;
	}

	public OrderDetail(boolean showTitle, String title, String showContent) {
		this(showTitle, title, showContent, false);
	}

	/**
	 * Shorthand for a row with showTitle and isPhone both false.
	 */
	public OrderDetail(String title, String showContent) {
		this(false, title, showContent, false);
	}

	public boolean isShowTitle() {
		return showTitle;
	}

	/**
	 * Reads fields in exactly the sequence writeToParcel writes them. A Parcel has no field names,
	 * so reordering, adding or dropping a read without the matching write shifts every later
	 * value. Fields outside that sequence keep their defaults after a round trip.
	 */
	public OrderDetail(Parcel in) {
		// showTitle was written boxed with writeValue, so it comes back as a type-tagged Boolean
		// and is unboxed here.
		this.showTitle = (Boolean) in.readValue(Boolean.class.getClassLoader());
		this.title = in.readString();
		this.showContent = in.readString();
		this.time = in.readString();
		this.id = in.readString();
		this.sender_realname = in.readString();
		this.sender_telephone = in.readString();
		this.sender_region_id = in.readString();
		this.sender_address = in.readString();
		this.sender_lat = in.readDouble();
		this.sender_lng = in.readDouble();
		this.receiver_realname = in.readString();
		this.receiver_telephone = in.readString();
		this.receiver_region_id = in.readString();
		this.receiver_address = in.readString();
		this.receiver_lat = in.readDouble();
		this.receiver_lng = in.readDouble();
		this.distance = in.readString();
		this.item_name = in.readString();
		this.item_weight = in.readInt();
		this.insure_value = in.readInt();
		this.insure_fee = in.readInt();
		this.amount = in.readInt();
		this.fare_fee = in.readInt();
		this.tip_fee = in.readInt();
		this.channel = in.readInt();
		this.channel_name = in.readString();
		this.payment = in.readInt();
		this.payment_desc = in.readString();
		this.booking_time = in.readString();
		this.create_time = in.readString();
		this.sendway = in.readString();
		this.pick_time = in.readString();
		this.reach_time = in.readString();
		this.complete_time = in.readString();
		this.shipping_timeout = in.readString();
		this.pick_timeout = in.readString();
		this.send_timeout = in.readString();
		this.content = in.readString();
		this.img_url = in.readString();
		this.sender_uid = in.readString();
		this.receiver_uid = in.readString();
		this.stat = in.readInt();
		this.creator_uid = in.readString();
		this.creator_realname = in.readString();
		this.creator_mobile = in.readString();
		this.shipping_uid = in.readString();
		this.sender_region_area = in.readString();
		this.receiver_region_area = in.readString();
		this.estimate_time = in.readString();
		this.shipping_realname = in.readString();
		this.shipping_mobile = in.readString();
		this.shipping_lat = in.readDouble();
		this.shipping_lng = in.readDouble();
		this.ship_fee = in.readInt();
		this.rank = in.readInt();
		this.kind = in.readInt();
		this.the_original_price = in.readInt();
		this.child_nums = in.readInt();
		// readParcelableArray returns a Parcelable[], or null when a null array was written, in
		// which case child stays null. Arrays.copyOf converts the result to an OrderDetail[] so
		// that child has its declared element type. An array class reports its element class's
		// loader, which is used to find each element's creator.
		Parcelable[] tempChilds = in
				.readParcelableArray(OrderDetail[].class.getClassLoader());
		if (tempChilds != null) {
			this.child = Arrays.copyOf(tempChilds, tempChilds.length,
					OrderDetail[].class);
		}
		this.parent = in.readString();
		this.my_distance = in.readFloat();
		this.shipping_wait_time = in.readInt();
		this.tip_notice_content = in.readString();
		this.estimate_time_seconds = in.readInt();
		this.shipping_timeout_seconds = in.readInt();
		this.pick_timeout_seconds = in.readInt();
		this.send_timeout_seconds = in.readInt();
		this.shop_name = in.readString();
		// Converts goods_info back to its element type in the same way; a null array written by
		// writeToParcel leaves goods_info null.
		Parcelable[] tempGoods = in
				.readParcelableArray(OrderDetailGoodsInfo[].class
						.getClassLoader());
		if (tempGoods != null) {
			this.goods_info = Arrays.copyOf(tempGoods, tempGoods.length,
					OrderDetailGoodsInfo[].class);
		}
		// This is the last value of the sequence, so anything appended after it in writeToParcel
		// needs a matching read here.
		this.leave_cancel_time = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(this.showTitle);
		dest.writeString(this.title);
		dest.writeString(this.showContent);
		dest.writeString(this.time);
		dest.writeString(this.id);
		dest.writeString(this.sender_realname);
		dest.writeString(this.sender_telephone);
		dest.writeString(this.sender_region_id);
		dest.writeString(this.sender_address);
		dest.writeDouble(this.sender_lat);
		dest.writeDouble(this.sender_lng);
		dest.writeString(this.receiver_realname);
		dest.writeString(this.receiver_telephone);
		dest.writeString(this.receiver_region_id);
		dest.writeString(this.receiver_address);
		dest.writeDouble(this.receiver_lat);
		dest.writeDouble(this.receiver_lng);
		dest.writeString(this.distance);
		dest.writeString(this.item_name);
		dest.writeInt(this.item_weight);
		dest.writeInt(this.insure_value);
		dest.writeInt(this.insure_fee);
		dest.writeInt(this.amount);
		dest.writeInt(this.fare_fee);
		dest.writeInt(this.tip_fee);
		dest.writeInt(this.channel);
		dest.writeString(this.channel_name);
		dest.writeInt(this.payment);
		dest.writeString(this.payment_desc);
		dest.writeString(this.booking_time);
		dest.writeString(this.create_time);
		dest.writeString(this.sendway);
		dest.writeString(this.pick_time);
		dest.writeString(this.reach_time);
		dest.writeString(this.complete_time);
		dest.writeString(this.shipping_timeout);
		dest.writeString(this.pick_timeout);
		dest.writeString(this.send_timeout);
		dest.writeString(this.content);
		dest.writeString(this.img_url);
		dest.writeString(this.sender_uid);
		dest.writeString(this.receiver_uid);
		dest.writeInt(this.stat);
		dest.writeString(this.creator_uid);
		dest.writeString(this.creator_realname);
		dest.writeString(this.creator_mobile);
		dest.writeString(this.shipping_uid);
		dest.writeString(this.sender_region_area);
		dest.writeString(this.receiver_region_area);
		dest.writeString(this.estimate_time);
		dest.writeString(this.shipping_realname);
		dest.writeString(this.shipping_mobile);
		dest.writeDouble(this.shipping_lat);
		dest.writeDouble(this.shipping_lng);
		dest.writeInt(this.ship_fee);
		dest.writeInt(this.rank);
		dest.writeInt(this.kind);
		dest.writeInt(this.the_original_price);
		dest.writeInt(this.child_nums);
		// Each child is flattened in place through its own writeToParcel, so every level of a
		// nested child tree adds to the parcel size.
		dest.writeParcelableArray(this.child, flags);
		dest.writeString(this.parent);
		dest.writeFloat(this.my_distance);
		dest.writeInt(this.shipping_wait_time);
		dest.writeString(this.tip_notice_content);
		dest.writeInt(this.estimate_time_seconds);
		dest.writeInt(this.shipping_timeout_seconds);
		dest.writeInt(this.pick_timeout_seconds);
		dest.writeInt(this.send_timeout_seconds);
		dest.writeString(this.shop_name);
		dest.writeParcelableArray(this.goods_info, flags);
		dest.writeInt(this.leave_cancel_time);
	}

	@Override
	public int describeContents() {
		// Zero declares that the flattened form holds no file descriptors.
		return 0;
	}

	/**
	 * Used when unparceling this type and for each nested child element; newArray only allocates a
	 * typed array of nulls of the given size.
	 */
	public static final Creator<OrderDetail> CREATOR = new Creator<OrderDetail>() {
		public OrderDetail[] newArray(int size) {
			return new OrderDetail[size];
		}

		@Override
		public OrderDetail createFromParcel(Parcel source) {
			return new OrderDetail(source);
		}
	};

}
