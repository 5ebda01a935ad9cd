/*
 * Wraps the words array of a JSON response as a list of CouponWords, which stays null if the key
 * is missing.
 */
package com.daldanex.bean;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetCouponWordsBean {

    public ArrayList<CouponWords> words;

}
