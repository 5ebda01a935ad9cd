/*
 * Holds one position sample from JSON, with longitude, latitude and time all kept as strings.
 */
package com.daldanex.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ShipperPosition {
	public String lng;
	public String lat;
	public String time;

}
