/*
 * Plain JSON holder for an order in a list, carrying sender, receiver and shipper details, timing
 * strings and fees as public fields. It is not Parcelable, so it stays inside the component that
 * parsed it. Unknown server keys are dropped instead of failing the bind.
 */
package com.daldanex.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Order {

	public String id;
	public String receiver_telephone;
	public String receiver_uid;
	public String receiver_address;
	public String time;
	public double receiver_lat;
	public double receiver_lng;
	public String sender_telephone;
	public String sender_uid;
	public String sender_address;
	public double sender_lat;
	public double sender_lng;
	public String shipping_uid;
	public String content;
	public String queue_end_time;
	public String voice;
	public int voice_duration;
	public String sender;
	public String phone;
	public int child_nums;
	public int tip_notice;

	public String receiver;
//	type都为空
	public String type;
	public int kind;
	public String uid;
	public int rank;
	public double shipping_lat;
	public double shipping_lng;
	public String stat;
	public int amount;
	public String shipper;
	public double the_original_price;
	// 去店时间
	public String queue_start_time;
//父订单(ID)
	public String parent;
	public String item_name;
	public int distance;
//	describ pass send timeout timestamp to server
	public String send_timeout;
	/**
	 * Holds the timeout as a count of seconds, kept apart from the send_timeout text.
	 */
	public int send_timeout_seconds;
	public Order() {

	}

}
