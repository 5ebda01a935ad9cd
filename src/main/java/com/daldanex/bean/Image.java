package com.daldanex.bean;

/**
 * A banner image of an ad pager page.
 */
public class Image {
}
