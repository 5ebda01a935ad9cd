/*
 * Shows the app's toasts and dialogs through static methods, keeping one instance of each kind in
 * a static field so a later call can replace or close it. The toast is built once and then gets a
 * newly inflated custom view holding the text on every show. Alert, loading and order dialogs are
 * rebuilt on each call after the previous one is dismissed. The exit dialog is kept until a
 * different context is passed, and it hides itself two seconds after each call. The exit dialog
 * posts to a new Handler, so its caller's thread needs a Looper.
 */
package com.daldanex.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;
import com.daldanex.R;

public class ToastUtils {
	/**
	 * Shared by every toast call. It is created with the context of the first call, and later
	 * calls only replace its view.
	 */
	public static Toast mToast = null;
	public static Dialog mDialog;
	public static Dialog mExitDialog;
	private static Dialog mLoadingDialog;
	private static Dialog mAlertDialog;
	private static Context mExitDialogContext;

	public static void showTextToast(Context context, int str_id) {
		String txt = context.getString(str_id);
		showTextToast(context, txt);
	}

	public static void showTextToast(Context context, String str) {
		// Only the first call reaches this. Later contexts are used just to inflate the new view
		// below.
		if (mToast == null) {
			mToast = Toast.makeText(context, str, Toast.LENGTH_SHORT);

		}
		mToast.setGravity(Gravity.CENTER, 0, 0);
		// A fresh view is inflated each time, so the text set here replaces whatever the previous
		// toast showed.
		View view = LayoutInflater.from(context).inflate(R.layout.custom_toast, null);
		TextView tv_toast_text = (TextView) view.findViewById(R.id.toast_text);
		tv_toast_text.setText(str);
		mToast.setView(view);
		mToast.show();
	}

	/**
	 * Does nothing before the first toast has been created.
	 */
	public static void hiddenTextToast() {
		if (mToast != null) {
			mToast.cancel();
		}
	}

	public static void dismissAlertDialog() {
		// Any exception from dismissing is printed and swallowed, so callers such as
		// showAlertDialog still go on to build the new dialog.
		try {
			if (mAlertDialog != null) {
				mAlertDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void showAlertDialog(Context mContext, String title, String content, View.OnClickListener listener) {

		// Built anew on every call. A dialog shown earlier is dismissed first.
		dismissAlertDialog();
		// A null title or content leaves the layout's own text. The listener goes only to the
		// confirm button, and nothing here closes the dialog on click, so the listener or a later
		// dismissAlertDialog must do it.
		mAlertDialog = new Dialog(mContext, R.style.custom_dialog);
		View mDialogContentView = (View) LayoutInflater.from(mContext).inflate(R.layout.dt_dialog_alert, null);
		TextView tv_dialog_content = (TextView) mDialogContentView.findViewById(R.id.tv_dialog_content);
		TextView tv_dialog_title = (TextView) mDialogContentView.findViewById(R.id.tv_dialog_title);
		Button ll_image_confirm = (Button) mDialogContentView.findViewById(R.id.ll_image_confirm);
		if (title != null) {
			tv_dialog_title.setText(title);
		}
		if (content != null) {
			tv_dialog_content.setText(content);
		}
		ll_image_confirm.setOnClickListener(listener);

		mAlertDialog.setContentView(mDialogContentView);
		mAlertDialog.show();

	}

	public static void showLoadingDialog(Context context) {
		// The one-argument form always makes the dialog cancelable.
		showLoadingDialog(context, true);
	}

	/**
	 * Does nothing until a loading dialog has been shown. The field is not cleared, so it keeps
	 * the last dialog.
	 */
	public static void cancelLoadingDialog() {
		if (mLoadingDialog != null) {
			LogUtils.e("cancelLoadingDialog");
			mLoadingDialog.dismiss();
			mLoadingDialog.cancel();
		}
	}

	public static void showLoadingDialog(Context c, boolean blCancelable) {
		LogUtils.e("ShowLoadingDialog");
		LogUtils.e(" new ShowLoadingDialog");
		try {
			// The old loading dialog is closed first, so at most one is held at a time. A failure
			// here is printed and does not stop the new dialog.
			cancelLoadingDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mLoadingDialog = new Dialog(c, R.style.loading_dialog);
		View view = LayoutInflater.from(c).inflate(R.layout.dialog_data_loading, null);
		mLoadingDialog.setContentView(view);
		// The window attributes are read, changed and written back, sizing the window to a 134 dp
		// square converted by Utils.dp2px.
		WindowManager.LayoutParams arribute = mLoadingDialog.getWindow().getAttributes();
		arribute.width = Utils.dp2px(c, 134);
		arribute.height = Utils.dp2px(c, 134);

		mLoadingDialog.getWindow().setAttributes(arribute);
		// With false, the dialog cannot be dismissed by the back key and stays until
		// cancelLoadingDialog is called.
		if (!blCancelable) {
			mLoadingDialog.setCancelable(false);
		} else {
			mLoadingDialog.setCancelable(true);
		}
		mLoadingDialog.show();
	}

	public static void showExitDialog(Context context) {
		// Created on the first call and again whenever a different context is given; reused
		// otherwise.
		if (mExitDialog == null || mExitDialogContext != context) {
			mExitDialogContext = context;
			mExitDialog = new Dialog(context, R.style.loading_dialog);
			View view = LayoutInflater.from(context).inflate(R.layout.custom_toast, null);
			TextView textview = (TextView) view.findViewById(R.id.toast_text);
			textview.setText("别按啦,再按就要离开我啦！");
			mExitDialog.setContentView(view);
			mExitDialog.setCancelable(false);
		}
		// Calling again while the dialog is visible does not show it again, but each call still
		// schedules its own dismissal.
		if (!mExitDialog.isShowing()) {
			mExitDialog.show();
		}
		// Each call posts a dismissal 2000 ms later. For calls at 0 s and 1 s, the first timer
		// hides the dialog at 2 s and the second finds it hidden. run checks again because the
		// dialog may already be hidden.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mExitDialog != null && mExitDialog.isShowing()) {
					mExitDialog.dismiss();
				}

			}
		}, 2000);
	}

	public static void hideExitDialog() {
		if (mExitDialog != null && mExitDialog.isShowing()) {
			mExitDialog.dismiss();
		}

	}

	public static void showReceiveOrderDialog(Context mContext, String content, View.OnClickListener onClickListener) {
		LogUtils.e("showReceiveOrderDialog");
		try {
			dismissDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Shares mDialog with dismissDialog, which closes whichever dialog was stored last.
		mDialog = new Dialog(mContext, R.style.custom_dialog);
		View mDialogContentView = (View) LayoutInflater.from(mContext).inflate(R.layout.dt_receive_order_dialog, null);
		TextView tv_dialog_content = (TextView) mDialogContentView.findViewById(R.id.tv_dialog_content);
		Button ll_image_cancel = (Button) mDialogContentView.findViewById(R.id.ll_image_cancel);
		Button ll_image_confirm = (Button) mDialogContentView.findViewById(R.id.ll_image_confirm);
		if (content != null) {
			tv_dialog_content.setText(content);
		}
		// Both buttons get the same listener, so it must tell them apart by the clicked view.
		ll_image_cancel.setOnClickListener(onClickListener);
		ll_image_confirm.setOnClickListener(onClickListener);

		mDialog.setContentView(mDialogContentView);
		mDialog.show();

	}

	public static void dismissDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}
}
