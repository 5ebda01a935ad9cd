/*
 * Holds one invited-user relation and its reward state, bound from an element of a server JSON
 * array. Public fields are filled directly, and unknown keys are ignored.
 */
package com.daldanex.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InviteRelationDetail {

	/**
	 * [{"reward_status":3,"reward_amount":10,"phone":"xxxx" ,"name":
	 * "xxxx","avator":"xxxx","nick":"xxxx","rel_uid"
	 * :"386924" }]}
	 */

	public int reward_status;
	public int reward_amount;
	public String phone;
	public String name;
	public String avator;
	public String nick;
	public String rel_uid;
	public String rel_id;
	
	public InviteRelationDetail() {
	}
}
