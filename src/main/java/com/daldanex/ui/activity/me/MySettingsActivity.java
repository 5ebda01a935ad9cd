/*
 * Settings screen that wires each button to its destination: message settings, a FAQ web page, an
 * online service page, the about screen and an update check. Logout runs only after confirmation
 * in a dialog. The service address is read from preferences once in onCreate and falls back to a
 * fixed address when it is empty. On confirm, logout clears the login flag, calls exitClearCache,
 * starts the login screen, calls CommonUtil.removeActivity on the container this activity joined
 * in onCreate, and logs out of the chat client.
 */
package com.daldanex.ui.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.daldanex.R;
import com.daldanex.base.BaseActivity;
import com.daldanex.listener.OnDialogListener;
import com.daldanex.ui.activity.shopping.tools.CommonUtil;
import com.daldanex.ui.activity.shopping.tools.UserService;
import com.daldanex.ui.login.LoginActivity;
import com.daldanex.utils.ActivityUtils;
import com.daldanex.utils.Constant;
import com.daldanex.utils.PreferencesUtils;
import com.daldanex.utils.UpdateManager;
import com.daldanex.utils.ZTDeviceInfo;
import com.daldanex.widget.OrderInfoDialog;

/**
 * 个人设置页
 **/
public class MySettingsActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.iv_title_left)
	private ImageView iv_back_home;
	@ViewInject(R.id.tv_title_center)
	private TextView tv_title_center;
	@ViewInject(R.id.btn_settings_aboutus)
	private Button btn_settings_aboutus;
	@ViewInject(R.id.btn_settings_faq)
	private Button btn_settings_faq;
	@ViewInject(R.id.btn_settings_newmessage)
	private Button btn_settings_newmessage;
	@ViewInject(R.id.btn_logout)
	private Button btn_logout;
	@ViewInject(R.id.btn_online_service)
	private Button btn_online_service;
	@ViewInject(R.id.btn_check_new_version)
	private Button btn_check_new_version;
	@ViewInject(R.id.tv_version_name)
	private TextView tv_version_name;
	private Context mContext;
	private OrderInfoDialog mInfoDialog;
	private UpdateManager mUpdateManager;
	/**
	 * Read from the "common_cons_online_service" preference in onCreate. If it is empty, the first
	 * tap replaces it with a fixed default, and later taps reuse that default.
	 */
	private String mStrOnline_Service;
	private UserService user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mysettings);
		ViewUtils.inject(this);
		mContext = this;

		// Obtained once here so the logout handler can clear the user cache through it.
		user = UserService.getInstance(mContext);
		// 在线客服地址
		mStrOnline_Service = PreferencesUtils.getString(mContext, "common_cons_online_service");
		tv_title_center.setText(getResources().getString(R.string.btn_my_settings));
		iv_back_home.setVisibility(View.VISIBLE);
		iv_back_home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_settings_newmessage.setOnClickListener(this);
		btn_settings_aboutus.setOnClickListener(this);
		btn_settings_faq.setOnClickListener(this);
		btn_online_service.setOnClickListener(this);
		btn_logout.setOnClickListener(this);
		btn_check_new_version.setOnClickListener(this);
		// A single dialog instance is built up front; the logout branch sets its text and listener
		// again on every tap.
		mInfoDialog = new OrderInfoDialog(mContext);

		// Prefixes the app's version name with "v" for display.
		tv_version_name.setText("v" + ZTDeviceInfo.getInstance().getAppVersionName());
		mUpdateManager = new UpdateManager(mContext);
		//activity统一管理
		CommonUtil.addActivity(this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btn_settings_newmessage: // 消息提醒页面
			startActivityByCalss(NewMessageSettingActivity.class);
			break;
		case R.id.btn_settings_faq://常见问题
			Intent mIntent = new Intent(MySettingsActivity.this, WebActivity.class);
			mIntent.putExtra("title", getResources().getString(R.string.btn_settings_faq));
			// The FAQ page is a fixed path appended to the host returned by Constant.getHostWx().
			mIntent.putExtra("url", Constant.getHostWx() + "html/question.html");
			startActivity(mIntent);
			break;
		case R.id.btn_online_service:// 在线客服
			// The fallback is written back to the field, so it stays in use for the rest of this
			// screen's life.
			if (TextUtils.isEmpty(mStrOnline_Service)) {
				mStrOnline_Service = "http://www.7moor.com/";
			}
			Intent mIntent2 = new Intent(MySettingsActivity.this, OnLineServiceActivity.class);
			mIntent2.putExtra("title", getResources().getString(R.string.btn_online_service));
			mIntent2.putExtra("url", mStrOnline_Service);
			startActivity(mIntent2);
			break;
		case R.id.btn_settings_aboutus: // 关于我们
			startActivityByCalss(AboutActivity.class);
			break;
		case R.id.btn_check_new_version:
			// Delegates the version check to the UpdateManager built once in onCreate.
			mUpdateManager.checkUpdateInfo(true);
			break;
		case R.id.btn_logout:
			// Title, message and button labels are set on each tap because the dialog instance is
			// shared.
			mInfoDialog.init("捎货提醒您", "确定退出当前账号?");
			mInfoDialog.setButtonText("取消", "确定");
			mInfoDialog.setOnDialogListener(new OnDialogListener() { // 确认退出登录
				@Override
				public void dialog(Bundle bundle) {
					try {
						// The login flag is cleared first, so the app treats the user as logged
						// out even if a later step throws; exceptions in this block are swallowed.
						PreferencesUtils.putBoolean(mContext, "login_status", false);
						mInfoDialog.cancel();
						setResult(RESULT_OK);

						//统一退出清掉所有的数据
						user.exitClearCache(false);

						ActivityUtils.startNewIntent(mContext, LoginActivity.class);

						//清空容器中的activity
						CommonUtil.removeActivity();

						// Chat logout runs last, after the login screen has been started and the
						// activity container emptied.
						EMClient.getInstance().logout(true);
					} catch (Exception e) {
					}
				}

				// Declining the dialog leaves login state and cached data untouched.
				@Override
				public void cancel(String data) {

				}
			});
			mInfoDialog.show();

			break;
		default:
			break;
		}
	}
}
