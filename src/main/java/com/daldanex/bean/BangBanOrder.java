/*
 * Order record mapped from JSON by field name, with public fields only; properties it doesn't
 * declare are ignored.
 */
package com.daldanex.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BangBanOrder {
	public int  amount,kind,voice_duration,the_original_price,type,rank;
	public String id,shipper, stat, time,  phone, content,queue_address, queue_start_time,
			queue_end_time,sender_address,customer_name,customer_telephone,service_type;
	public String voice,uid,customer_uid,shipping_uid;
	public double queue_lat,queue_lng,shipping_lat,shipping_lng;
}
