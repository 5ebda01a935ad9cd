/*
 * Holds invitation reward totals from the server: a time stamp, total_fee, and the directly and
 * indirection counts. Jackson binds them through the setters, with unknown keys ignored, and the
 * values are stored as received without checks.
 */
package com.daldanex.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InviteInfo {

	/**
	 * {"time": "2013-08-30 15:28:13","total_fee":300, "directly": 2,
	 * "indirection": 2365}
	 */
	private String time;
	private int total_fee;
	private int directly;
	private int indirection;

	public void setTime(String time) {
		this.time = time;
	}

	public String getTime() {
		return this.time;
	}

	public void setTotal_fee(int total_fee) {
		this.total_fee = total_fee;
	}

	public int getTotal_fee() {
		return this.total_fee;
	}

	public void setDirectly(int directly) {
		this.directly = directly;
	}

	public int getDirectly() {
		return this.directly;
	}

	public void setIndirection(int indirection) {
		this.indirection = indirection;
	}

	public int getIndirection() {
		return this.indirection;
	}
}
