/*
 * Both overloads build an explicit intent for the target class and start it from the given
 * context.
 */
package com.daldanex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts screens from any context.
 */
public class ActivityUtils {

    public static void startNewIntent(Context context, Class<?> target) {
        startNewIntent(context, target, null);
    }

    /** A null bundle starts the screen without extras. */
    public static void startNewIntent(Context context, Class<?> target, Bundle bundle) {
        Intent intent = new Intent(context, target);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Android requires FLAG_ACTIVITY_NEW_TASK when a non-Activity context, such as the
        // Application, starts a screen.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
