/*
 * Wraps one shipping status int; Jackson maps the shipping_status key through the setter's name,
 * not its parameter name.
 */
package com.daldanex.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ShipperStatBean {
	private int shipping_status;

	public void setShipping_status(int stat) {
		this.shipping_status=stat;
	}
	public int getShipping_status() {
		return shipping_status;
	}

}
