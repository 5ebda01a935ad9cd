/*
 * Callback with a single method that takes no arguments and returns nothing.
 */
package com.daldanex.view;

public interface OnClearClicked {
    void onClick();
}
