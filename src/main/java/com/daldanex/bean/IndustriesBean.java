/*
 * Holds one industry entry from the server: its id, its title and the sendway_ids text kept as
 * received. Unknown JSON keys are ignored.
 */
package com.daldanex.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class IndustriesBean {

	public int industry_id;
	public String title;
	public String sendway_ids;

	public int getIndustry_id() {
		return industry_id;
	}

	public String getTitle() {
		return title;
	}

	public String getSendway_ids() {
		return sendway_ids;
	}

	public void setIndustry_id(int industry_id) {
		this.industry_id = industry_id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSendway_ids(String sendway_ids) {
		this.sendway_ids = sendway_ids;
	}

	@Override
	public String toString() {
		// Builds a multi-line debug string, with each field after the first on its own line.
		return "IndustiesBean= industry_id" + this.industry_id + "\n title="
				+ this.title + "\n sendway_ids=" + this.sendway_ids;
	}

}
