/*
 * An empty public class with no fields, methods or constructors declared.
 */
package com.daldanex.ui.activity.shopping.tools;

public class LocationCurrentCity {

}
