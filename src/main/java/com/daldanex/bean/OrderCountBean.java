/*
 * Holds order count values that the server sends as strings under payed, send, recv and chck. It
 * also holds a time value that may arrive either as a scalar or as a JSON object. Jackson binds
 * the time key through setTimeNode, which stores either form as text.
 */
package com.daldanex.bean;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonSetter;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderCountBean {

	private String payed;
	private String send;
	private String recv;
	private String chck;

	/**
	 * {'1': 0, '2': 0, '4': 0, '8': 0}
	 */
	private String time;

	public String getPayed() {
		return payed;
	}

	public void setPayed(String payed) {
		this.payed = payed;
	}

	public String getSend() {
		return send;
	}

	public void setSend(String send) {
		this.send = send;
	}

	public String getRecv() {
		return recv;
	}

	public void setRecv(String recv) {
		this.recv = recv;
	}

	public String getChck() {
		return chck;
	}

	public void setChck(String chck) {
		this.chck = chck;
	}

	public String getTime() {
		return time;
	}

	@JsonIgnore
	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * Keeps scalars as text and objects as their JSON text.
	 */
	@JsonSetter("time")
	private void setTimeNode(JsonNode time) {
		if (time == null || time.isNull()) {
			this.time = null;
		} else {
			// For example, a time of 5 stores "5", and {"1":0} stores that JSON text; a missing
			// value or a JSON null leaves null.
			this.time = time.isValueNode() ? time.getValueAsText() : time.toString();
		}
	}

}
