/*
 * Holds a server tip as a type code that decides how it is shown, plus its text.
 */
package com.daldanex.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TipsInfoBean {
    public int type;	//提示类型，1：不提示；2：后台接口向用户提示，app不做任何提示；
	public String words;//提示内容
}
