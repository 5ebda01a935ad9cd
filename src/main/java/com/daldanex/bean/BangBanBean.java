/*
 * Groups two arrays of BangBanItemBean, common and recommend, read from JSON.
 */
package com.daldanex.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BangBanBean {
	public BangBanItemBean[] common, recommend;
}
