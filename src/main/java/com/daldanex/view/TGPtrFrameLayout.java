package com.daldanex.view;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

/**
 * The app's pull-to-refresh frame: ultra-ptr's frame with its classic header (arrow, state text
 * and last update time). Pulling the content down past the header starts the PtrHandler's refresh.
 */
public class TGPtrFrameLayout extends PtrClassicFrameLayout {

    public TGPtrFrameLayout(Context context) {
        super(context);
    }

    public TGPtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TGPtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
