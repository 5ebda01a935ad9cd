package com.daldanex.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Reply of the store's public endpoint; no field of it is read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StoreMainBean {
}
