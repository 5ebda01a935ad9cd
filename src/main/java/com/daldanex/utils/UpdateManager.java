/*
 * Asks the server for the latest build of this app and offers it in an update dialog. The
 * constructor reads the installed version code once. checkUpdateInfo then sends a request with
 * app_type 2 and compares the returned version_code with it. When foreground is true, a loading
 * dialog covers the request and each callback closes it, with a toast if the app is already
 * current. A background check shows nothing unless a newer build is found.
 */
package com.daldanex.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lidroid.xutils.util.LogUtils;
import com.daldanex.bean.CheckVersionBean;
import com.daldanex.http.RequestApi;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.listener.OnDialogListener;
import com.daldanex.widget.AppUpdateDialog;

import java.util.HashMap;
import java.util.Map;

public class UpdateManager {
	private AppUpdateDialog mDlgAppUpdate;
	private String mApkUrl = "";
	private boolean mBlForceUpdate = false;
	private String mStrUpdateInfo = "";

	/**
	 * Stays 0 if the package info cannot be read, so any server version above 0 then counts as
	 * newer.
	 */
	private int mCurrentVersionCode = 0;
	private String mNewVersionName = "";
	private Context mContext;

	public UpdateManager(Context context) {
		mContext = context;
		mCurrentVersionCode = getVersionCode(context);
		LogUtils.e("mCurrentVersion = " + mCurrentVersionCode);
	}

	/**
	 * Looks up this app's own package. On NameNotFoundException the exception is printed and 0 is
	 * returned.
	 */
	public static int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public void checkUpdateInfo(final boolean foreground) {
		try {
			if (foreground) {
				ToastUtils.showLoadingDialog(mContext);
			}
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("app_type", 2);
			RequestApi.getLastVersion(mContext, Constant.URL.GOODS_COMMON_GETLASTVERSION, data, new SimpleResultListener<CheckVersionBean>() {

				@Override
				public void onSuccess(CheckVersionBean obj) {
					if (obj != null) {
						// Equal codes count as current. With 12 installed, a server code of 12
						// gives the toast and 13 opens the dialog.
						if (mCurrentVersionCode >= obj.version_code) {
							if (foreground) {
								ToastUtils.showTextToast(mContext, "己经是最新版本");
								ToastUtils.cancelLoadingDialog();
							}
						} else {
							if (foreground) {
								ToastUtils.cancelLoadingDialog();
							}
							mApkUrl = obj.file_url;
							// Any nonzero force_update marks the update as forced.
							mBlForceUpdate = obj.force_update == 0 ? false : true;
							mNewVersionName = obj.version_name;
							mStrUpdateInfo = obj.update_info;
							mDlgAppUpdate = new AppUpdateDialog(mContext);
							mDlgAppUpdate.init(mStrUpdateInfo, mNewVersionName, mApkUrl, mBlForceUpdate);
							// Either result reported by the dialog only dismisses it, and the
							// Bundle or String it passes is ignored here.
							mDlgAppUpdate.setOnDialogListener(new OnDialogListener() {
								@Override
								public void dialog(Bundle data) {
									mDlgAppUpdate.dismiss();
								}

								@Override
								public void cancel(String data) {
									mDlgAppUpdate.dismiss();
								}
							});
							mDlgAppUpdate.show();
						}
					} else if (foreground) {
						ToastUtils.cancelLoadingDialog();
					}
				}

				@Override
				public void onSuccess(int code, String msg) {
					if (foreground) {
						ToastUtils.cancelLoadingDialog();
					}
				}

				@Override
				public void onFailure(String obj) {
					if (foreground) {
						ToastUtils.cancelLoadingDialog();
					}

				}

				@Override
				public void onException(String exception) {
					if (foreground) {
						ToastUtils.cancelLoadingDialog();
					}

				}
			}, new CheckVersionBean());
		} catch (Exception e) {
			// Exceptions from building or sending the request are printed and not passed on to the
			// caller.
			e.printStackTrace();
		}
	}

}
