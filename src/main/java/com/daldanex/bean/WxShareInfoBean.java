/*
 * A plain JSON holder with a type code, a title and a description, all public fields filled by
 * Jackson.
 */
package com.daldanex.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 由服务器返回分享微信的标题、内容等
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WxShareInfoBean {
	public int type;
	public String title;
	public String description;
}
