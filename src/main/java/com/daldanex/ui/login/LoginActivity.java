/*
 * Runs a phone-number sign-in screen that both logs in and registers with a one-time code sent by
 * SMS or voice call. A location client starts at creation so that registration, which needs
 * coordinates, can send the first fix it receives. Submitting posts the phone number and code, and
 * on success saves the token and user details to preferences. Chat credentials are then taken from
 * the reply or fetched by a second request before the main screen opens and every other open
 * screen is finished. The isLogin flag, set by the two tabs, decides which request fields are
 * sent.
 */
package com.daldanex.ui.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.daldanex.MainActivity;
import com.daldanex.R;
import com.daldanex.TGApplication;
import com.daldanex.base.BaseActivity;
import com.daldanex.bean.GoodsInit;
import com.daldanex.http.RequestApi;
import com.daldanex.http.SimpleResultListener;
import com.daldanex.ui.activity.me.WebActivity;
import com.daldanex.ui.activity.shopping.http.Constants;
import com.daldanex.utils.Constant;
import com.daldanex.utils.PreferencesUtils;
import com.daldanex.utils.ToastUtils;
import com.daldanex.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.iv_title_left)
	private ImageView iv_title_left;
	@ViewInject(R.id.tv_title_center)
	private TextView tv_title_center;

	@ViewInject(R.id.et_mobile)
	private EditText et_mobile;
	@ViewInject(R.id.et_code)
	private EditText et_code;

	@ViewInject(R.id.btn_submit)
	private Button btn_submit;

	@ViewInject(R.id.btn_login)
	private Button btn_login;
	@ViewInject(R.id.v_login_bottom_line)
	private View v_login_bottom_line;

	@ViewInject(R.id.btn_register)
	private Button btn_register;

	@ViewInject(R.id.v_register_bottom_line)
	private View v_register_bottom_line;

	@ViewInject(R.id.tv_get_verify_code)
	private TextView tv_get_verify_code;

	@ViewInject(R.id.tv_voice_verify_code)
	private TextView tv_voice_verify_code;

	@ViewInject(R.id.tv_incalling_message)
	private TextView tv_incalling_message;

	@ViewInject(R.id.rl_register_agree)
	private RelativeLayout rl_register_agree;

	@ViewInject(R.id.tv_register_agree_msg)
	private TextView tv_register_agree_msg;

	@ViewInject(R.id.et_invite_phone)
	private EditText et_invite_phone;

	@ViewInject(R.id.ll_invite_mobile)
	private LinearLayout ll_invite_mobile;

	/**
	 * Trimmed phone number and code captured on submit; login() reads them later rather than the
	 * inputs, so they must be set first.
	 */
	private String account;
	private String pwd;
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	@ViewInject(R.id.ll_login)
	private LinearLayout ll_login;
	/**
	 * True on the login tab and false on the register tab; login() uses it to choose login_type
	 * and whether to add invite and location fields.
	 */
	private boolean isLogin = true;
	/**
	 * Zero means no location fix has arrived yet; login() refuses to register while either value
	 * is still zero.
	 */
	private double register_lat = 0, register_lng = 0;
	private Context mContext;
	/**
	 * Countdown for the resend button; kept so onDestroy can cancel it.
	 */
	private SafeCountTimer safeCountTimer;

	private LocationClient mLocationClient;
	private LocationClientOption mLocationClientOption;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mContext = this;
		// A private preferences file that stores only the last successful mobile number; every
		// other login value goes through PreferencesUtils.
		shared = getSharedPreferences(Constants.loginInfo, Context.MODE_PRIVATE);
		editor = shared.edit();

		// Fills the @ViewInject fields and binds the @OnClick ids; every view field is null until
		// this runs, so it must come before any listener or text setup.
		ViewUtils.inject(this);
		iv_title_left.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_title_center.setText("登录/注册");

		// The init request is sent only when no login is recorded, and its listener ignores every
		// outcome, so its result does not affect this screen.
		if (!PreferencesUtils.getBoolean(LoginActivity.this, "login_status", false)) {
			RequestApi.init(LoginActivity.this, new SimpleResultListener<GoodsInit>() {
				@Override
				public void onSuccess(GoodsInit obj) {

				}

				@Override
				public void onSuccess(int rc, String msg) {
				}

				@Override
				public void onFailure(String error) {

				}

				@Override
				public void onException(String ex) {

				}

			});
		}

		// Started at creation so a fix has time to arrive before the user submits a registration.
		initLocationService();
	}

	/**
	 * Each listed id routes here; an id with no matching case falls through to default and does
	 * nothing.
	 */
	@Override
	@OnClick({ R.id.btn_submit, R.id.btn_login, R.id.tv_get_verify_code,R.id.rl_register_agree,
							R.id.btn_register, R.id.tv_voice_verify_code, 2131558934})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// The phone number is trimmed here, but sendCode() checks it untrimmed, so the two
			// checks can disagree on surrounding spaces.
			account = et_mobile.getText().toString().trim();
			pwd = et_code.getText().toString().trim();
			if (TextUtils.isEmpty(account)) {
				ToastUtils.showTextToast(this, "用户名不能为空");
			} else if (TextUtils.isEmpty(pwd)) {
				ToastUtils.showTextToast(this, "验证码不能为空");
			} else {
				login();
			}
			break;
		case R.id.btn_login:
		case R.id.btn_register:
			switchLoginView(v);
			break;
		case R.id.tv_get_verify_code:
			// Type 0 asks for a text-message code; it is sent to the server as sms_type.
			sendCode(0);
			break;
		case R.id.rl_register_agree:
			// 页面跳转
			Intent mIntent = new Intent(LoginActivity.this, WebActivity.class);
			mIntent.putExtra("title", "捎货用户协议");
			mIntent.putExtra("url", Constant.URL.GOODS_AGREE_URL_register);
			startActivity(mIntent);
			break;
		case R.id.tv_voice_verify_code:
			// Type 1 asks for a voice-call code.
			sendCode(1);
			break;
		default:
			break;
		}
	}

	/**
	 * Restyles the two tabs, shows the invite and agreement rows only in register mode, and clears
	 * all three inputs so a number or code typed in one mode never carries into the other.
	 */
	private void switchLoginView(View v) {
		if (v.getId() == R.id.btn_login) {
			btn_login.setTextColor(Color.parseColor("#FDA74B"));
			v_login_bottom_line.setVisibility(View.VISIBLE);
			btn_register.setTextColor(Color.parseColor("#9c9c9c"));
			v_register_bottom_line.setVisibility(View.GONE);
			ll_invite_mobile.setVisibility(View.GONE);
			isLogin = true;
			rl_register_agree.setVisibility(View.GONE);
			btn_submit.setText("立即登录");
			et_mobile.setText("");
			et_code.setText("");
			et_invite_phone.setText("");
		} else {
			btn_login.setTextColor(Color.parseColor("#9C9C9C"));
			v_login_bottom_line.setVisibility(View.GONE);
			btn_register.setTextColor(Color.parseColor("#FDA74B"));
			v_register_bottom_line.setVisibility(View.VISIBLE);
			ll_invite_mobile.setVisibility(View.VISIBLE);
			rl_register_agree.setVisibility(View.VISIBLE);
			
			isLogin = false;
			btn_submit.setText("立即注册");
			et_mobile.setText("");
			et_code.setText("");
			et_invite_phone.setText("");
		}
	}

	/**
	 * Only the length is checked: exactly 11 characters, untrimmed, so "1380000000 " with a
	 * trailing space counts as 11 only if one digit is missing and is otherwise rejected as 12.
	 */
	public void sendCode(final int type) {
		final String mobile = et_mobile.getText().toString();
		if (TextUtils.isEmpty(mobile)) {
			ToastUtils.showTextToast(this, "请输入手机号码");
			return;
		} else if (mobile.length() != 11) {
			ToastUtils.showTextToast(this, "请输入11位手机号码");
			return;
		}
		try {

			Map<String, Object> data = new HashMap<String, Object>();
			data.put("phone", mobile);
			data.put("sms_type", type);
			RequestApi.postCommon(LoginActivity.this, Constant.URL.GOODS_PHONE_CAPTCHA, data, new SimpleResultListener<GoodsInit>() {

				@Override
				public void onSuccess(GoodsInit obj) {
					// A text code starts a 60,000 ms countdown ticking every 1,000 ms; a voice
					// code shows the in-calling notice instead, which onResume hides again.
					if (type == 0) {
						safeCountTimer = new SafeCountTimer(60000, 1000);
						safeCountTimer.start();
						LogUtils.e("---icon_mobile--->" + mobile);
					} else if (type == 1) {
						tv_incalling_message.setVisibility(View.VISIBLE);
					}
					ToastUtils.showTextToast(mContext, "获取验证码请求己发送成功");
				}

				@Override
				public void onSuccess(int rc, String msg) {
					if (!TextUtils.isEmpty(msg)) {
						ToastUtils.showTextToast(mContext, msg);
					}
				}

				@Override
				public void onFailure(String error) {
					ToastUtils.showTextToast(mContext, error);
				}

				@Override
				public void onException(String ex) {
					// The exception text is printed to standard output only; the user sees a fixed
					// message.
					System.out.println("错误信息是" + ex.toString());
					ToastUtils.showTextToast(mContext, "获取验证码请求时发生异常,请稍候再试");
				}

			}, new GoodsInit());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the request for both modes: login_type is empty for login, or "register" plus an
	 * optional recommend number and the stored coordinates. Validation failures return before the
	 * loading dialog is shown, so there is nothing to cancel on those paths.
	 */
	public void login() {
		try {

			Map<String, Object> data = new HashMap<String, Object>();
			data.put("phone", account);
			data.put("captcha", pwd);
			if (isLogin) {
				data.put("login_type", "");
			} else {
				data.put("login_type", "register");
				String inviter_mobile = et_invite_phone.getText().toString().trim();
				// An empty inviter is allowed; a non-empty one must be exactly 11 characters after
				// trimming.
				if (!TextUtils.isEmpty(inviter_mobile) && inviter_mobile.length() != 11) {
					ToastUtils.showTextToast(this, "请输入有效的邀请人手机号");
					return;
				}
				if (!TextUtils.isEmpty(inviter_mobile)) {
					data.put("recommend", inviter_mobile);
				}
				// A coordinate of exactly zero counts as unset, so registration waits until the
				// location listener has stored a fix.
				if (register_lng == 0 || register_lat == 0) {
					ToastUtils.showTextToast(mContext, "不能定位你所在位置,请确保打开定位重试。");
					return;
				}
				data.put("lat", register_lat);
				data.put("lng", register_lng);
			}

			// Shown before the request; the failure callbacks and openMainScreen() are where it
			// gets cancelled.
			ToastUtils.showLoadingDialog(this);
			RequestApi.postCommon(LoginActivity.this, Constant.URL.GOODS_USER_LOGIN, data, new SimpleResultListener<GoodsInit>() {
				@Override
				public void onSuccess(GoodsInit obj) {
					if (obj != null) {
						Gson gson = new Gson();
						System.out.println("获取到的登录数据是" + gson.toJson(obj));
						System.out.println("获取到的登录数据是" + obj.toString());
						// Saved from the input field at reply time, not from the account field
						// captured at submit.
						editor.putString("mobile", et_mobile.getText().toString());
						editor.commit();
						// Resets the counter for repeated new-order prompts to zero on each login.
						PreferencesUtils.putInt(LoginActivity.this, "ignore_neworder_popup", 0);// 抢单弹窗多次询问开关

						PreferencesUtils.putString(LoginActivity.this, "goods_token", obj.token);
						PreferencesUtils.putString(LoginActivity.this, Constant.PrefrencesPt.USER_TYPE, obj.user_type);
						PreferencesUtils.putString(LoginActivity.this, Constant.PrefrencesPt.USER_ACCOUNT, account);
						PreferencesUtils.putString(LoginActivity.this, "goods_uid", obj.uid);
						// Permissions are only overwritten when the reply carries them, so an
						// earlier stored value survives an empty one.
						if (!TextUtils.isEmpty(obj.perm)) {
							PreferencesUtils.putString(LoginActivity.this, "goods_perm", obj.perm);
						}
						// Marks the session as logged in, which also makes onCreate skip the init
						// request next time.
						PreferencesUtils.putBoolean(LoginActivity.this, "login_status", true);
						// Both keys are removed so values saved under an earlier session do not
						// carry over.
						PreferencesUtils.remove(LoginActivity.this, "goods_uuid");
						PreferencesUtils.remove(LoginActivity.this, "last_saved_address");

						LogUtils.e("login success : " + obj.perm);

						// MainActivity opens only after the easemob credentials are settled. If
						// the block is missing or carries an error, easemobUser() fetches them and then
						// navigates.
						GoodsInit.Easemob bean = obj.easemob;
						if (bean != null) {
							String error_str = bean.error;
							if (error_str != null && error_str.length() > 0) {
								LogUtils.e("------obj.error_str---->" + error_str);
								easemobUser();
							} else {
								LogUtils.e("----->" + bean.username);
								PreferencesUtils.putString(LoginActivity.this, "gcm_username", bean.username);
								PreferencesUtils.putString(LoginActivity.this, "gcm_password", bean.password);

								openMainScreen();
							}
						} else {
							easemobUser();
						}
					}

				}

				@Override
				public void onSuccess(int rc, String msg) {
					ToastUtils.cancelLoadingDialog();
					if (!TextUtils.isEmpty(msg)) {
						ToastUtils.showTextToast(mContext, msg);
					}
				}

				@Override
				public void onFailure(String error) {
					ToastUtils.cancelLoadingDialog();
					ToastUtils.showTextToast(mContext, error);
				}

				@Override
				public void onException(String ex) {
					ToastUtils.cancelLoadingDialog();
					ToastUtils.showTextToast(mContext, ex);
				}

			}, new GoodsInit());

		} catch (Exception e) {
			ToastUtils.cancelLoadingDialog();
			ToastUtils.showTextToast(mContext, getResources().getString(R.string.server_http_error));
			e.printStackTrace();
		}
	}

	/**
	 * Sends an empty payload to fetch chat credentials for the newly stored session. When the
	 * reply has no error they are saved under gcm_username and gcm_password; failures, exceptions
	 * and error replies still open the main screen without them. The two-argument success only
	 * closes the dialog and shows the message, leaving the user on this screen.
	 */
	public void easemobUser() {
		try {

			Map<String, Object> data = new HashMap<String, Object>();
			RequestApi.postCommon(LoginActivity.this, Constant.URL.GOODS_user_easemob, data, new SimpleResultListener<GoodsInit.Easemob>() {
				@Override
				public void onSuccess(GoodsInit.Easemob bean) {
					if (bean != null) {
						String error_str = bean.error;
						if (error_str != null && error_str.length() > 0) {
							LogUtils.e("---easemobUser-error->" + error_str);
						} else {
							LogUtils.e("---easemobUser-->" + bean.username);

							PreferencesUtils.putString(LoginActivity.this, "gcm_username", bean.username);
							PreferencesUtils.putString(LoginActivity.this, "gcm_password", bean.password);
						}
						openMainScreen();
					}
				}

				@Override
				public void onSuccess(int rc, String msg) {
					ToastUtils.cancelLoadingDialog();
					if (!TextUtils.isEmpty(msg)) {
						ToastUtils.showTextToast(mContext, msg);
					}
				}

				@Override
				public void onFailure(String error) {
					openMainScreen();
				}

				@Override
				public void onException(String ex) {
					openMainScreen();
				}

			}, new GoodsInit.Easemob());

		} catch (Exception e) {
			e.printStackTrace();
			openMainScreen();
		}
	}

	/** Closes the loading dialog and opens the main screen in place of every open screen. */
	private void openMainScreen() {
		ToastUtils.cancelLoadingDialog();
		startActivityByCalss(MainActivity.class);
		// 销毁之前所有的activity
		TGApplication.getInstance().finishAllActivity();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Hides the in-calling notice whenever the screen returns, such as after the voice call
		// ends.
		tv_incalling_message.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy() {
		// Cancelling stops further ticks from updating the button after the screen is gone.
		if (safeCountTimer != null) {
			safeCountTimer.cancel();
		}
		// Unregisters the listener and releases the client created in initLocationService().
		Utils.releaseLocation(mLocationClient, mListener2);
		super.onDestroy();
	}

	/**
	 * Inner class so its callbacks can reach tv_get_verify_code directly.
	 */
	public class SafeCountTimer extends CountDownTimer {
		public SafeCountTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores the enabled style and resend text; this is the only place the button is
			// enabled again.
			tv_get_verify_code.setEnabled(true);
			tv_get_verify_code.setBackgroundResource(R.drawable.rectangle_textview_bg_enabled);
			tv_get_verify_code.setTextColor(Color.parseColor("#FC9B42"));
			tv_get_verify_code.setText(getResources().getString(R.string.resend_verify_code));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the remainder, so 59,500 ms left shows as 59.
			tv_get_verify_code.setText("" + (millisUntilFinished / 1000) + "秒后重发");
			tv_get_verify_code.setTextColor(Color.parseColor(("#9c9c9c")));
			tv_get_verify_code.setBackgroundResource(R.drawable.rectangle_textview_bg_disabled);
			// Disabled on every tick, which blocks new code requests until onFinish.
			tv_get_verify_code.setEnabled(false);
		}

	}

	/**
	 * The null check keeps repeated calls from creating and registering a second client.
	 */
	private void initLocationService() {
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(mContext);
			mLocationClientOption = getDefaultLocationClientOption();
			mLocationClient.registerLocationListener(mListener2);
			mLocationClient.setLocOption(mLocationClientOption);
			mLocationClient.start();
		}
	}

	/**
	 * Built once and cached in mLocationClientOption, so later calls return the same object with
	 * the same settings.
	 */
	public LocationClientOption getDefaultLocationClientOption() {

		if (mLocationClientOption == null) {
			mLocationClientOption = new LocationClientOption();
			mLocationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			mLocationClientOption.setCoorType("bd09ll");
			mLocationClientOption.setScanSpan(0);
			mLocationClientOption.setIsNeedAddress(true);
			mLocationClientOption.setIsNeedLocationDescribe(true);
			mLocationClientOption.setNeedDeviceDirect(false); // 不需要设备方向结果
			mLocationClientOption.setLocationNotify(false); // GPS有效时不按照1S/1次频率输出GPS结果
			mLocationClientOption.setIgnoreKillProcess(true); // stop的时候不杀死定位进程
			mLocationClientOption.setIsNeedLocationDescribe(true); // 需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
			mLocationClientOption.setIsNeedLocationPoiList(true); // 需要POI结果，可以在BDLocation.getPoiList里得到
			mLocationClientOption.SetIgnoreCacheException(false);
			mLocationClientOption.setOpenGps(true);
			mLocationClientOption.setProdName("daldanex");
		}
		return mLocationClientOption;
	}

	/**
	 * Stores a fix both in the application-wide singleton and in the register fields that login()
	 * checks.
	 */
	private BDLocationListener mListener2 = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			LogUtils.e("OnReceiveLoctaion ");
			if (location != null) {
				// Server, network and criteria errors are ignored and the client keeps running. Any
				// other result is taken as the fix and stops the client.
				if (Utils.isLocationFix(location)) {
					TGApplication.getInstance().setLatitude(location.getLatitude());
					TGApplication.getInstance().setLongitude(location.getLongitude());
					register_lat = location.getLatitude();
					register_lng = location.getLongitude();
					// Stopping after the first accepted fix means later movement is not picked up
					// while the screen stays open.
					mLocationClient.stop();
				}
			}
		}
	};
}
