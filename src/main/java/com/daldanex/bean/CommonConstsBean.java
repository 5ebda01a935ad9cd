/*
 * Holds shared limits, defaults, two strings and a list of remark items parsed from JSON. The
 * fields are private, so Jackson binds them through the get/set pairs, whose names follow the
 * snake_case keys, and it skips keys it does not know. The bean is not Parcelable, and its only
 * methods are the accessors and toString.
 */
package com.daldanex.bean;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class CommonConstsBean {

	/**
	 * A float, unlike the int insure and tip limits beside it, so a fractional rate keeps its
	 * fraction.
	 */
	private float insure_rate;

	private int insure_max;

	private int insure_min;

	private int tip_max;

	private float vouch_max;

	private int insure_default;

	private int tip_default;

	private String cloud_business_url;

	private String online_service;

	/**
	 * Stays null when the JSON has no remark_items key, because no default list is created.
	 */
	private ArrayList<String> remark_items;

	public int getInsure_max() {
		return insure_max;
	}

	public void setInsure_max(int insure_max) {
		this.insure_max = insure_max;
	}

	public float getVouch_max() {
		return vouch_max;
	}

	public void setVouch_max(float vouch_max) {
		this.vouch_max = vouch_max;
	}

	public int getInsure_min() {
		return insure_min;
	}

	public void setInsure_min(int insure_min) {
		this.insure_min = insure_min;
	}

	public float getInsure_rate() {
		return insure_rate;
	}

	public void setInsure_rate(float insure_rate) {
		this.insure_rate = insure_rate;
	}

	public int getTip_max() {
		return tip_max;
	}

	public void setTip_max(int tip_max) {
		this.tip_max = tip_max;
	}

	public int getInsure_default() {
		return insure_default;
	}

	public void setInsure_default(int insure_default) {
		this.insure_default = insure_default;
	}

	public int getTip_default() {
		return tip_default;
	}

	public void setTip_default(int tip_default) {
		this.tip_default = tip_default;
	}

	public String getCloud_business_url() {
		return cloud_business_url;
	}

	public void setCloud_business_url(String cloud_business_url) {
		this.cloud_business_url = cloud_business_url;
	}

	public String getOnline_service() {
		return online_service;
	}

	public void setOnline_service(String online_service) {
		this.online_service = online_service;
	}

	/**
	 * Stores the caller's list reference as is, and getRemark_items returns that same list, so the
	 * caller and this bean see each other's changes.
	 */
	public void setRemark_items(ArrayList<String> remark_items){
		this.remark_items = remark_items;
	}

	public ArrayList<String> getRemark_items() {
		return this.remark_items;
	}

	@Override
	public String toString() {
		// Puts one value per line; online_service is the only field not included.
		return "CommonConstsBean= insure_rate" + insure_rate + "\n insure_min="
				+ insure_min + "\n insuer_max=" + insure_max + "\n vouch_max="
				+ vouch_max +"\n tip_max=" + tip_max
				+ "\n insure_default=" + insure_default + "\n tip_default="
				+ tip_default + "\n cloud_business_url="
				+ cloud_business_url  + "\n remark_items="+remark_items.toString();
	}

}
