/*
 * Trace entry for an order, mapped from JSON by field name with unknown properties ignored.
 */
package com.daldanex.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BangBanOrderTrace {

	public String id, event, name, phone, rank, img_url, time,creater_mobile,shipper_mobile,content;
	public String uid,shipper_uid;
	public int kind;
	public boolean comment,top;
	public double lng,lat;
	public BangBanOrderTrace() {
	}

	/**
	 * Builds an entry with only the two flags set; other fields stay null or 0.
	 */
	public BangBanOrderTrace(boolean comment, boolean top) {
		this.comment = comment;
		this.top = top;
	}
}
