/*
 * Feeds a list of tip strings into the inherited TextSwitcherView through its getResource method.
 */
package com.daldanex.widget;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The mall's notice ticker: cycles through its tips like TextSwitcherView.
 */
public class LooperTextView extends TextSwitcherView {

    public LooperTextView(Context context) {
        super(context);
    }

    public LooperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTipList(List<String> tips) {
        // Passes a new ArrayList built from the tips, not the caller's list itself.
        getResource(new ArrayList<String>(tips));
    }
}
