/*
 * Predicate reporting whether the item at a given position is selected.
 */
package com.daldanex.ui.activity.shopping.IM;

public interface OnInitSelectedPosition {
    boolean isSelectedPosition(int pos);
}
