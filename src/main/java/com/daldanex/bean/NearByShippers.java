/*
 * Holds the shipper_num count the server returns; other JSON keys are ignored.
 */
package com.daldanex.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NearByShippers {

	/**
	 * data":{"shipper_num":10" }}
	 */

	public int shipper_num;

	public NearByShippers() {

	}
}
