/*
 * Jackson-mapped response holding an array of PaiDuiItemBean entries and a string array, skipping
 * unknown keys.
 */
package com.daldanex.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PaiDuiBean {

    public PaiDuiItemBean[] list;
    public String[] show_serviced_data;
}
