/*
 * Holds one public, static, mutable ShoppingType string shared across the whole process.
 */
package com.daldanex.ui.activity.shopping.tools;

public class ShoppingContanst {
	public static String ShoppingType = "";
	
}
