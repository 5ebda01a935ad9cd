/*
 * Receives a broadcast, logs it, and hands its "alert" string extra to sendNotification with
 * isForeground set to true.
 */
package com.daldanex.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lidroid.xutils.util.LogUtils;

public class GCMPushBroadCast extends BroadcastReceiver{
	protected static int notifyID=341;//通知ID
	protected static int foregroundNotifyID = 365;
	protected NotificationManager notificationManager=null;//状态栏通知管理器
	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtils.e("-----onReceive----info--->gcmpush onreceive");
		// getStringExtra gives null when the intent has no "alert" extra, and that null is passed
		// on as-is.
		String alert=intent.getStringExtra("alert");//获得推送消息
		sendNotification(alert,true);

	}
	// 发送通知栏消息
	public void sendNotification(String message, boolean isForeground) {
	}
}
