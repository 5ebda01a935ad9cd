/*
 * Configures the SDK model for this app: vibration on new messages is turned off at construction,
 * the roster is not used, debug mode is on, the process name equals the package name, and closeDB
 * delegates to TGDBManager.
 */
package com.daldanex;

import android.content.Context;

import com.daldanex.applib.model.DefaultHXSDKModel;
import com.daldanex.db.TGDBManager;

public class TGHXSDKModel extends DefaultHXSDKModel {

	public TGHXSDKModel(Context ctx) {
		super(ctx);
		setSettingMsgVibrate(false);
	}

	@Override
	public boolean getUseHXRoster() {
		return false;
	}

	@Override
	public boolean isDebugMode() {
		return true;
	}

	public void closeDB() {
		TGDBManager.getInstance().closeDB();
	}
	
	@Override
	public String getAppProcessName() {
		return this.context.getPackageName();
	}
}
