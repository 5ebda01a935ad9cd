/*
 * Copies a user's profile fields into preferences and reads the stored gender back as a number.
 * fillUser stores the gender as one of three text labels for sex codes 0, 1 and 2, and
 * formatGender maps those labels back, so both methods must use the same strings.
 */
package com.daldanex.utils;

import android.content.Context;

import com.daldanex.bean.UserInfo;

public class UserUtils {
	public static void fillUser(Context activity, UserInfo user) {
		// A null user writes nothing.
		if (user != null) {
			// A sex value outside 0 to 2 writes no gender and leaves the label stored earlier.
			if (user.sex == 0) {
				PreferencesUtils.putString(activity, Constant.PrefrencesPt.USER_GENDER, "保密");
			} else if (user.sex == 1) {
				PreferencesUtils.putString(activity, Constant.PrefrencesPt.USER_GENDER, "男");
			} else if (user.sex == 2) {
				PreferencesUtils.putString(activity, Constant.PrefrencesPt.USER_GENDER, "女");
			}

			PreferencesUtils.putString(activity, Constant.PrefrencesPt.USER_MOBILEPHONE, user.phone);
			PreferencesUtils.putString(activity, Constant.PrefrencesPt.USER_LOGO, user.avator);
			PreferencesUtils.putString(activity, Constant.PrefrencesPt.USER_NAME, user.name);
			PreferencesUtils.putString(activity, Constant.PrefrencesPt.USER_NICKNAME, user.nick);
			PreferencesUtils.putString(activity, Constant.PrefrencesPt.USER_SIGNATURE, user.signature);
			PreferencesUtils.putString(activity, Constant.PrefrencesPt.USER_ALIPAY, user.alipay);

		}
	}

	/**
	 * The labels for codes 1 and 2 give 1 and 2. The code-0 label, a missing value or any other
	 * string gives 0.
	 */
	public static int formatGender(Context context) {
		String userGender = PreferencesUtils.getString(context, Constant.PrefrencesPt.USER_GENDER);
		if ("男".equals(userGender)) {
			return 1;
		} else if ("女".equals(userGender)) {
			return 2;
		} else {
			return 0;
		}
	}
}
