/*
 * Receives a version-check response from JSON, with Jackson filling the public fields by name and
 * skipping unknown keys.
 */
package com.daldanex.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class CheckVersionBean {
	public int version_code;
	public String version_name;
	public String update_info;
	public String file_url;
	public int force_update;
}
