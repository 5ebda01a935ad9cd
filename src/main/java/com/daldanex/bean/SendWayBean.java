/*
 * Holds one booking option as an id and a title for Jackson to fill; sendway_id is 0 when the JSON
 * omits it.
 */
package com.daldanex.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

//预订信息

@JsonIgnoreProperties(ignoreUnknown = true)
public class SendWayBean {
	public int sendway_id=0;
	public String title;
	public void setSendway_id(int sendway_id) {
		this.sendway_id = sendway_id;
	}
	public int getSendway_id() {
		return sendway_id;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle() {
		return title;
	}
	
	

}
