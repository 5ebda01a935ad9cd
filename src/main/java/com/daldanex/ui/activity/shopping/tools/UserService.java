/*
 * Wraps the SharedPreferences file named by Constants.loginInfo, which holds login and profile
 * values; every getter returns the stored string, or "" when the key is absent. exitClearCache
 * wipes the whole file and logs out of the helpdesk ChatClient. The static mContext, set by
 * getInstance, supplies the context for the logout toast.
 */
package com.daldanex.ui.activity.shopping.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.hyphenate.chat.ChatClient;
import com.hyphenate.helpdesk.callback.Callback;
import com.daldanex.ui.activity.shopping.http.Constants;

public class UserService {

	private static UserService instance;
	private SharedPreferences share;
	private SharedPreferences.Editor editor;
	private static Context mContext;

	private UserService(Context context) {
		super();
		// Mode 0 is Context.MODE_PRIVATE, so the file is private to this app.
		share = context.getSharedPreferences(
				Constants.loginInfo, 0);
		editor = share.edit();
	}

	/**
	 * Each call overwrites mContext, then returns instance if it is set, or otherwise a new object
	 * over the same preferences file.
	 */
	public static UserService getInstance(Context context) {
		mContext = context;
		return instance == null ? new UserService(context) : instance;
	}

	public void exitClearCache(boolean isExit) {
		// commit writes synchronously, so the values are cleared before logout starts; the toast
		// depends only on isExit, not on the logout result.
		editor.clear();
		editor.commit();
		ChatClient.getInstance().logout(true, new Callback() {
			
			@Override
			public void onSuccess() {
				System.out.println("环信退出成功");
			}
			
			@Override
			public void onProgress(int progress, String status) {
				
			}
			
			@Override
			public void onError(int code, String error) {
				
			}
		});
		if(isExit){
			CommonUtil.toast("退出登陆成功", mContext);
		}
	}
	
	
	public String getMobile(){
		return share.getString("mobile", "");
	}

	public String getHeadUrl() {
		return share.getString("headimgurl", "");
	}

	public String getNickName() {
		return share.getString("nickname", "");
	}

	public String getRegionId() {
		return share.getString("regionId", "");
	}
	
	public String getLocationDescribe(){
		return share.getString("locationDescribe", "");
	}
	
	
	public String getAddressDescribe(){
		return share.getString("getAddressDescribe", "");
	}
	

	public String getIsLookCoupon() {
		return share.getString("IsLookCoupon", "");
	}
	
	public String getMyBanlance() {
		return share.getString("MyBanlance", "");
	}

	public String getToken() {
		return share.getString("token", "");
	}

	public String getSex() {
		return share.getString("sex", "");
	}

	public String getSignature() {
		return share.getString("signature", "");
	}

	public String getBirthday() {
		return share.getString("birthday", "");
	}

	public String getUserId() {
		return share.getString("user_id", "");
	}


	public String getScore(){
		return share.getString("score", "");
	}


	public String getLongiude() {
		return share.getString("longiude", "");
	}

	public String getLatitude() {
		return share.getString("latitude", "");
	}

	/**
	 * The Current coordinate getters read keys separate from those of getLongiude and getLatitude,
	 * so the two pairs can hold different positions.
	 */
	public String getCurrentLongiude() {
		return share.getString("currentlongiude", "");
	}

	public String getCurrentLatitude() {
		return share.getString("currentlatitude", "");
	}

	public String getCurrentCity() {
		return share.getString("city", "");
	}
	
	public String getCurrentNoChangeCity() {
		return share.getString("noChangeCity", "");
	}
	
	public String getCurrentNoChangeProvice() {
		return share.getString("noChangeProvice", "");
	}
	
	public String getCurrentNoChangeArea() {
		return share.getString("noChangeArea", "");
	}
	

	public String getWeiboToken() {
		return share.getString("weiboToken", "");
	}

	/**
	 * Returns the value stored under "threshold", not under a key named after the method.
	 */
	public String getAliCountMoney() {
		return share.getString("threshold", "");
	}
	
	//是否登录
	public boolean isLogin() {
		// Logged in means the stored token is non-empty; after exitClearCache clears the file,
		// this returns false.
		if (!share.getString("token", "").equals("")) {
			return true;
		}
		return false;
	}
	
	
	public String getGovIMInfo() {
		return share.getString("IMInfo", "");
	}
	
}
