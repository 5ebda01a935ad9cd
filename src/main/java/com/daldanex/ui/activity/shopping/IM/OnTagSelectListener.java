/*
 * Callback receiving a FlowTagLayout together with its list of selected positions.
 */
package com.daldanex.ui.activity.shopping.IM;

import java.util.List;

public interface OnTagSelectListener {
    void onItemSelect(FlowTagLayout parent, List<Integer> selectedList);
}
