/*
 * Empty class that serves only as a common supertype.
 */
package com.daldanex.base;

public class BaseBean {
}
