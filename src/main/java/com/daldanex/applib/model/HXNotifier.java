package com.daldanex.applib.model;

import android.content.Context;

/**
 * Notification side of the chat helper, bound to the application context.
 */
public class HXNotifier {

    protected final Context appContext;

    public HXNotifier(Context appContext) {
        this.appContext = appContext;
    }
}
