/*
 * App-wide UserInfo and SettingInfo held as statics. Both getters return null until init runs, and
 * each call to init replaces both with new instances.
 */
package com.velneza.businesscard.common;

import android.content.Context;

/**
 * 应用共用的登录信息和设置信息，由 Application 启动时初始化
 */
public class AppContents {
	private static UserInfo mUserInfo;
	private static SettingInfo mSettingInfo;

	public static void init(Context context) {
		mUserInfo = new UserInfo(context);
		mSettingInfo = new SettingInfo(context);
	}

	public static UserInfo getUserInfo() {
		return mUserInfo;
	}

	public static SettingInfo getSettingInfo() {
		return mSettingInfo;
	}
}
