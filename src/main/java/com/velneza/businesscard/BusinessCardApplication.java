/*
 * Holds app-wide state that all screens share: the user's own cards, the phone's contacts, a flag
 * for whether friends' cards still have to be fetched, and the list of live activities that
 * finish() closes together. On start it initialises AppContents and stores the screen size in
 * Settings. updateApk downloads a new APK in the background into the app's external files
 * directory and, on success, hands that file to the system installer. mUpdateTask is set while
 * that download runs.
 */
package com.velneza.businesscard;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

import com.velneza.businesscard.common.AppContents;
import com.velneza.businesscard.common.Settings;
import com.velneza.businesscard.communication.ApkAccessor;
import com.velneza.businesscard.db.data.MingPians;
import com.velneza.businesscard.db.data.PhoneBook;
import com.velneza.lib.communication.data.DownloadParameter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BusinessCardApplication extends Application {

	/** 用户自己的两张名片 */
	public List<MingPians> mMyCardList = new ArrayList<MingPians>();
	/** 手机通讯录 */
	public List<PhoneBook> mPhoneList = new ArrayList<PhoneBook>();
	/** 是否还需要从服务器取得好友名片 */
	public boolean mFirstGetFriends = true;
	/** 正在下载的新版本 */
	public UpdateTask mUpdateTask;
	/**
	 * BaseActivity adds itself here in onCreate and removes itself in onDestroy.
	 */
	private List<Activity> mActivityList = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		AppContents.init(this);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		Settings.DISPLAY_WIDTH = metrics.widthPixels;
		Settings.DISPLAY_HEIGHT = metrics.heightPixels;
	}

	public void addActivity(Activity activity) {
		mActivityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		mActivityList.remove(activity);
	}

	/**
	 * 退出程序：关闭所有画面
	 */
	public void finish() {
		// Iterates over a copy so that activities removing themselves from mActivityList while
		// they are being closed cannot disturb the loop.
		for (Activity activity : new ArrayList<Activity>(mActivityList)) {
			activity.finish();
		}
	}

	/**
	 * 下载新版本的 apk，完成后交给安装程序
	 */
	public void updateApk(String url) {
		mUpdateTask = new UpdateTask();
		mUpdateTask.execute(url);
	}

	public class UpdateTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * The download is saved to update.apk, with a .tmp path beside it, and the same File is
		 * later handed to the installer.
		 */
		private File mApkFile = new File(getExternalFilesDir(null), "update.apk");

		@Override
		protected Boolean doInBackground(String... params) {
			DownloadParameter parameter = new DownloadParameter();
			parameter.setSaveFilePath(mApkFile.getPath());
			parameter.setTempFilePath(mApkFile.getPath() + ".tmp");
			return new ApkAccessor(BusinessCardApplication.this).execute(params[0], parameter);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Cleared whether or not the download succeeded, so mUpdateTask is non-null only while
			// a download is running.
			mUpdateTask = null;
			if (result) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(mApkFile), "application/vnd.android.package-archive");
				// Needed because the installer is started from the Application context, not from
				// an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		}
	}
}
