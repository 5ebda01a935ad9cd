/*
 * Minimal id and name pair read from JSON, other properties ignored.
 */
package com.daldanex.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AddressModel {
	public String id;
	public String name;
}
