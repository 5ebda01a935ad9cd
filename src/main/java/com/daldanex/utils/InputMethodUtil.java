/*
 * Wraps InputMethodManager to hide the soft keyboard for a given view's window, or to toggle it at
 * once or after a short delay.
 */
package com.daldanex.utils;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputMethodUtil {
	/** 隐藏软键盘 */
	public static void hideSoftInput(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** 显示或隐藏键盘 */
	public static void hideSoftInput(final Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles rather than hides: it shows the keyboard when it is hidden and hides it when it
		// is shown.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/** 延时滞后显示或隐藏键盘 */
	public static void enableSoftInput(final Context context) {
		// The no-argument Handler binds to the calling thread's Looper, so call this from the main
		// thread; the toggle runs 100 ms later.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 100);
	}
}
