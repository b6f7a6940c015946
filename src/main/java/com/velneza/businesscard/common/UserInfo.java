/*
 * Caches login details from the private preferences file "PrefsFile", loading them once in the
 * constructor with empty strings and false as defaults. setLoginInfo writes all four values to the
 * file and then to the fields, while clearLoginInfo removes only the user id. The plain setters
 * change only the in-memory copy, so a new instance reading the file does not see those changes.
 */
package com.velneza.businesscard.common;

import android.content.Context;
import android.content.SharedPreferences;

public class UserInfo {
	private Context mContext;
	private String mUserName;
	private String mPassword;
	private boolean mCheck;
	private String mUserId;
	
	public UserInfo(Context mContext) {
		super();
		this.mContext = mContext;
		SharedPreferences settings = mContext.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE);
		mUserName = settings.getString("PREF_KEY_USERNAME", "");
		mPassword = settings.getString("PREF_KEY_PASSWORD", "");
		mUserId   = settings.getString("PREF_KEY_USERID", "");
		mCheck = settings.getBoolean("PREF_KEY_CHECKBOX",false);
	}

	public void setLoginInfo(String userName,String password, String id, boolean ischeck){
		SharedPreferences settings = mContext.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("PREF_KEY_USERNAME", userName);
		editor.putString("PREF_KEY_PASSWORD", password);
		editor.putString("PREF_KEY_USERID", id);
		editor.putBoolean("PREF_KEY_CHECKBOX", ischeck);
		// commit writes synchronously before returning, so a UserInfo built right afterwards reads
		// the new values; its boolean result is ignored.
		editor.commit();
		
		mUserName = userName;
		mPassword = password;
		mUserId = id;
		mCheck = ischeck;
	}
	public void clearLoginInfo(){
		SharedPreferences settings = mContext.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// The name, password and checkbox stay stored, so a new instance still loads them and only
		// its user id is empty.
		editor.remove("PREF_KEY_USERID");
		editor.commit();
		mUserId="";
	}

	public Context getContext() {
		return mContext;
	}

	public void setContext(Context context) {
		this.mContext = context;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String userName) {
		this.mUserName = userName;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String password) {
		this.mPassword = password;
	}

	public boolean isCheck() {
		return mCheck;
	}

	public void setCheck(boolean check) {
		this.mCheck = check;
	}

	public String getUserId() {
		return mUserId;
	}

	public void setUserId(String mUserId) {
		this.mUserId = mUserId;
	}
}
