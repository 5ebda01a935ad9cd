/*
 * Holds one cost line from JSON: a title, a fee and a to_shipper amount.
 */
package com.daldanex.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderCostBean {
	public String title;
	public int fee;
	public int to_shipper;
}
