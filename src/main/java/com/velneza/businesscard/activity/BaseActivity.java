/*
 * Base for the app's screens. Each screen registers itself with BusinessCardApplication on create
 * and unregisters on destroy. getHelper lazily takes an OrmLite database helper, and onDestroy
 * releases it. Because this is an ActivityGroup, it can host embedded child screens after
 * initActivityManager is called.
 */
package com.velneza.businesscard.activity;

import android.app.ActivityGroup;
import android.os.Bundle;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.velneza.businesscard.BusinessCardApplication;
import com.velneza.businesscard.db.DatabaseHelper;

/**
 * 所有画面的基类：可以内嵌子画面（ActivityGroup），持有 Application 和数据库 helper
 */
public class BaseActivity extends ActivityGroup {

	protected BusinessCardApplication mApplication;
	private DatabaseHelper mHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (BusinessCardApplication) getApplication();
		mApplication.addActivity(this);
	}

	/**
	 * 内嵌子画面前调用
	 */
	protected void initActivityManager(Bundle savedInstanceState) {
		getLocalActivityManager().dispatchCreate(savedInstanceState);
	}

	public DatabaseHelper getHelper() {
		if (mHelper == null) {
			// Fetched only on first use, so a screen that never touches the database holds no
			// helper.
			mHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
		}
		return mHelper;
	}

	public void back() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mHelper != null) {
			// Released only if it was acquired, which keeps OpenHelperManager's usage count
			// balanced with getHelper.
			OpenHelperManager.releaseHelper();
			mHelper = null;
		}
		mApplication.removeActivity(this);
	}
}
