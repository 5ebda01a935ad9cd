/*
 * Callback for a click on the child view at a position inside a FlowTagLayout.
 */
package com.daldanex.ui.activity.shopping.IM;

import android.view.View;

public interface OnTagClickListener {
    void onItemClick(FlowTagLayout parent, View view, int position);
}
