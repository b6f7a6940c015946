/*
 * Keeps four boolean settings in memory. They are loaded once from the PrefsFile preferences with
 * defaults false, false, true and true. Each setter updates its field and writes its key at once,
 * so the getters never read storage.
 */
package com.velneza.businesscard.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 设置信息，保存在 PrefsFile 中
 */
public class SettingInfo {
	private Context mContext;
	private boolean mAddPhoneBook;
	private boolean mAutoAddTel;
	private boolean mPlaySound;
	private boolean mShowIcon;

	public SettingInfo(Context mContext) {
		super();
		this.mContext = mContext;
		SharedPreferences settings = mContext.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE);
		// Each key here must match the one its setter saves, or a stored value is lost on the next
		// load.
		mAddPhoneBook = settings.getBoolean("PREF_KEY_ADD_PHONE_BOOK", false);
		mAutoAddTel = settings.getBoolean("PREF_KEY_AUTO_ADD_TEL", false);
		mPlaySound = settings.getBoolean("PREF_KEY_PLAY_SOUND", true);
		mShowIcon = settings.getBoolean("PREF_KEY_SHOW_ICON", true);
	}

	private void save(String key, boolean value) {
		SharedPreferences settings = mContext.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE);
		// commit writes to disk synchronously, blocking the calling thread until the write
		// finishes.
		settings.edit().putBoolean(key, value).commit();
	}

	public boolean isAddPhoneBook() {
		return mAddPhoneBook;
	}

	public void setAddPhoneBook(boolean addPhoneBook) {
		mAddPhoneBook = addPhoneBook;
		save("PREF_KEY_ADD_PHONE_BOOK", addPhoneBook);
	}

	public boolean isAutoAddTel() {
		return mAutoAddTel;
	}

	public void setAutoAddTel(boolean autoAddTel) {
		mAutoAddTel = autoAddTel;
		save("PREF_KEY_AUTO_ADD_TEL", autoAddTel);
	}

	public boolean isPlaySound() {
		return mPlaySound;
	}

	public void setPlaySound(boolean playSound) {
		mPlaySound = playSound;
		save("PREF_KEY_PLAY_SOUND", playSound);
	}

	public boolean isShowIcon() {
		return mShowIcon;
	}

	public void setShowIcon(boolean showIcon) {
		mShowIcon = showIcon;
		save("PREF_KEY_SHOW_ICON", showIcon);
	}
}
