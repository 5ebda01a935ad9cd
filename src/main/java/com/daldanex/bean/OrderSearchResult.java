/*
 * Jackson-mapped order search hit that skips unknown keys. Every string field except order_id
 * starts as an empty string, so a key missing from the JSON leaves "" instead of null; order_id
 * stays null and kind stays 0.
 */
package com.daldanex.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderSearchResult {

    public String order_id;


    public String mobile = "";
    public int kind;
    public String receiver_realname  = "";
    public String sender_realname    = "";
    public String shipping_name      = "";
    public String shipping_telephone = "";
    public String sender_telephone   = "";
    public String receiver_telephone = "";
    public String user_name          = "";

}
