/*
 * Hosts a five-tab main menu, showing one embedded child activity at a time inside a ViewFlipper
 * through the local activity manager. Tab indices 0 to 4 each map to one child activity, and
 * mSelectedMenu records the current tab, which controls button backgrounds and the child's id. On
 * creation it loads the user's cards into the application-wide list, opens the tab given by the
 * intent (default 2), and starts the unread-message check and the version check. onResume and
 * CheckMessageTask set the unread badge. Opening tab 3 hides the badge and marks the messages in
 * mMessageList as read.
 */
package com.velneza.businesscard.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.velneza.businesscard.R;
import com.velneza.businesscard.common.AppContents;
import com.velneza.businesscard.common.Settings;
import com.velneza.businesscard.common.UploadCard;
import com.velneza.businesscard.communication.ApiAccessor;
import com.velneza.businesscard.data.GetProVerParam;
import com.velneza.businesscard.data.GetProVerResult;
import com.velneza.businesscard.db.dao.MessageDao;
import com.velneza.businesscard.db.dao.MingPiansDao;
import com.velneza.businesscard.db.data.Message;
import com.velneza.lib.view.OnSingleClickListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <p>
 * 
 * 主菜单
 * 
 * </p>
 * 
 */
public class MenuActivity extends BaseActivity {
	/**
	 * Holds only the decor view of the current tab's child activity.
	 */
	private ViewFlipper mBody;
	private FrameLayout mSendMenu, mCardMenu, mTransportMenu, mMessageMenu, mSettingsMenu;
	private TextView mMessageText;
	/**
	 * mSelectedMenu starts at -1 so the first switch always sets the backgrounds. mMenuWidth is
	 * one fifth of the display width.
	 */
	private int mSelectedMenu = -1, mMenuWidth;
	/**
	 * Filled in onResume on the UI thread and later walked by UpdateMessageTask.
	 */
	private List<Message> mMessageList = new ArrayList<Message>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivityManager(savedInstanceState);
		// Fills the application-wide card list before any child tab is started.
		getMyCard();
		setContentView(R.layout.menu_layout);

		findViews();
		computeMenuWidth();
		initViews();
		// Without the extra, tab 2 opens, which is SendCardActivity.
		int selectMenu = getIntent().getIntExtra("INTENT_SELECT_MENU", 2);
		toMenuActivity(selectMenu);
		new CheckMessageTask().execute();
		new CheckUpdateTask().execute();
	}

	private void getMyCard() {
		MingPiansDao dao;
		try {
			dao = new MingPiansDao(getHelper());
			// Clearing first keeps a repeated onCreate from duplicating cards. If getUserCard
			// throws, the list stays empty.
			mApplication.mMyCardList.clear();
			mApplication.mMyCardList.addAll(dao.getUserCard());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void findViews() {
		mBody = (ViewFlipper) findViewById(R.id.body);
		mSendMenu = (FrameLayout) findViewById(R.id.menu_send);
		mCardMenu = (FrameLayout) findViewById(R.id.menu_card);
		mTransportMenu = (FrameLayout) findViewById(R.id.menu_transport);
		mMessageMenu = (FrameLayout) findViewById(R.id.menu_message);
		mSettingsMenu = (FrameLayout) findViewById(R.id.menu_setting);
		mMessageText = (TextView) findViewById(R.id.message_text);
	}

	/**
	 * 
	 * <p>
	 * 
	 * 计算key的宽度
	 * 
	 * </p>
	 * 
	 */

	private void computeMenuWidth() {
		// Integer division: a 720 px display gives 144 px per button, and a 722 px display also
		// gives 144, leaving 2 px unused.
		mMenuWidth = Settings.DISPLAY_WIDTH / 5;
	}

	/**
	 * 
	 * <p>
	 * 
	 * 初始化控件
	 * 
	 * </p>
	 * 
	 */

	private void initViews() {
		// One LayoutParams object is shared by the send, card, transport and settings buttons, so
		// changing it changes all four. The message button gets its own object with the same
		// width.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mSendMenu.getLayoutParams();
		layoutParams.width = mMenuWidth;
		LinearLayout.LayoutParams messageLayoutParams = (LinearLayout.LayoutParams) mMessageMenu.getLayoutParams();
		messageLayoutParams.width = mMenuWidth;
		mSendMenu.setLayoutParams(layoutParams);
		mSendMenu.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Tapping the tab that is already selected does nothing, and each of the five
				// listeners follows this rule.
				if (mSelectedMenu != 0) {
					toMenuActivity(0);
				}

			}
		});
		mCardMenu.setLayoutParams(layoutParams);
		mCardMenu.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if (mSelectedMenu != 1) {
					toMenuActivity(1);
				}

			}
		});
		mTransportMenu.setLayoutParams(layoutParams);
		mTransportMenu.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if (mSelectedMenu != 2) {
					toMenuActivity(2);
				}

			}
		});
		mMessageMenu.setLayoutParams(messageLayoutParams);
		mMessageMenu.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if (mSelectedMenu != 3) {
					toMenuActivity(3);
				}
			}
		});
		mSettingsMenu.setLayoutParams(layoutParams);
		mSettingsMenu.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if (mSelectedMenu != 4) {
					toMenuActivity(4);
				}
			}
		});
	}

	/**
	 * 
	 * <p>
	 * 
	 * 进入其他Activity
	 * 
	 * </p>
	 * 
	 * @param selectMenu
	 */

	private void toMenuActivity(int selectMenu) {
		Intent intent = new Intent();
		switch (selectMenu) {
		case 0:
			intent.setClass(this, NaviActivity.class);
			switchActivity(intent, selectMenu);
			break;
		case 1:
			intent.setClass(this, MyCardActivity.class);
			switchActivity(intent, selectMenu);
			break;
		case 2:
			intent.setClass(this, SendCardActivity.class);
			switchActivity(intent, selectMenu);
			break;
		case 3:
			// The badge is visible only while unread messages were counted. Opening the tab hides
			// it and marks them read once, and the task is not started again while the badge is
			// hidden.
			if (mMessageText.getVisibility() == View.VISIBLE) {
				mMessageText.setVisibility(View.GONE);
				new UpdateMessageTask().execute();
			}
			intent.setClass(this, MessageActivity.class);
			switchActivity(intent, selectMenu);
			break;
		case 4:
			intent.setClass(this, SettingActivity.class);
			switchActivity(intent, selectMenu);
			break;
		}
	}

	/**
	 * 
	 * <p>
	 * 
	 * 选中某个按钮后变色
	 * 
	 * </p>
	 * 
	 */

	private void setSelectedMenu(int selectMenu) {
		if (selectMenu == 0) {
			mSendMenu.setBackgroundResource(R.drawable.vcard2);
		} else {
			mSendMenu.setBackgroundResource(R.drawable.vcard_selector);
		}

		if (1 == selectMenu) {
			mCardMenu.setBackgroundResource(R.drawable.me2);
		} else {
			mCardMenu.setBackgroundResource(R.drawable.me_selsector);
		}
		if (2 == selectMenu) {
			mTransportMenu.setBackgroundResource(R.drawable.send2);
		} else {
			mTransportMenu.setBackgroundResource(R.drawable.send_selsect);
		}
		if (3 == selectMenu) {
			mMessageMenu.setBackgroundResource(R.drawable.message2);
		} else {
			mMessageMenu.setBackgroundResource(R.drawable.message_selector);
		}
		if (4 == selectMenu) {
			mSettingsMenu.setBackgroundResource(R.drawable.more2);
		} else {
			mSettingsMenu.setBackgroundResource(R.drawable.more_selector);
		}
	}

	/**
	 * 
	 * <p>
	 * 
	 * 切换Activity
	 * 
	 * </p>
	 * 
	 * @param intent
	 * @param selectMenu
	 */

	public void switchActivity(Intent intent, int selectMenu) {
		// Backgrounds are redrawn only when the tab changes. Replacing content within the same tab
		// skips this.
		if (mSelectedMenu != selectMenu) {
			mSelectedMenu = selectMenu;
			setSelectedMenu(selectMenu);
		}
		// The child id is the tab index as a string, so each tab keeps one embedded activity. The
		// local activity manager reuses the activity under that id when the intent matches and
		// replaces it otherwise.
		View view = getLocalActivityManager().startActivity(String.valueOf(mSelectedMenu), intent).getDecorView();
		// Removing all views first keeps the flipper at a single child, the current tab.
		mBody.removeAllViews();
		mBody.addView(view);
		mBody.showNext();
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Hides any keyboard left open by the previous child.
		inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
	}

	/**
	 * 
	 * <p>
	 * 
	 * 在当前选中的菜单下切换Activity
	 * 
	 * </p>
	 * 
	 * @param intent
	 */

	public void switchActivity(Intent intent) {
		// Lets a child replace the content under the current tab. Before any tab is chosen, the id
		// would be "-1".
		switchActivity(intent, mSelectedMenu);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			Rect rect = new Rect();
			mBody.getWindowVisibleDisplayFrame(rect);
			// A visible frame ending 100 px or more above the display height is treated as the
			// keyboard being up, and back then goes to the default handling. For example, with a
			// height of 1280, a bottom of 1280 gives 0 and shows the exit dialog, while a bottom
			// of 700 gives 580 and passes back on.
			if (Settings.DISPLAY_HEIGHT - rect.bottom < 100) {
				new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(R.string.warn_exit_msg)
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 回退时需要上传名片信息
								if (AppContents.getUserInfo().getUserId() != null && AppContents.getUserInfo().getUserId().length() > 0) {
									// Runs only for a logged-in user whose id is non-empty.
									// Constructing UploadCard is the whole call, and its result is
									// not kept.
									new UploadCard(MenuActivity.this);
								}
								mApplication.finish();
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onResume() {
		// The badge is refreshed on every resume. It is only ever made visible here, never hidden,
		// so an empty list leaves the badge in its earlier state.
		super.onResume();
		try {
			MessageDao messageDao = new MessageDao(getHelper());
			mMessageList.clear();
			mMessageList.addAll(messageDao.getMessageData());
			if (mMessageList != null && mMessageList.size() > 0) {
				mMessageText.setVisibility(View.VISIBLE);
				mMessageText.setText(mMessageList.size() + "");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Repeats the unread count off the UI thread right after creation. Its result is applied to
	 * the badge on the UI thread in onPostExecute.
	 */
	class CheckMessageTask extends AsyncTask<Void, Void, List<Message>> {

		@Override
		protected List<Message> doInBackground(Void... params) {
			// 不动 mMessageList：onResume 同时在主线程里填它
			List<Message> messages = new ArrayList<Message>();
			try {
				MessageDao messageDao = new MessageDao(getHelper());
				messages.addAll(messageDao.getMessageData());
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return messages;
		}

		@Override
		protected void onPostExecute(List<Message> result) {
			super.onPostExecute(result);
			if (result != null && result.size() > 0) {
				mMessageText.setVisibility(View.VISIBLE);
				mMessageText.setText(result.size() + "");
			}
		}
	}

	/**
	 * Marks every message from the latest onResume load as read and writes each one back. It uses
	 * mMessageList rather than querying again.
	 */
	class UpdateMessageTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				MessageDao messageDao = new MessageDao(getHelper());
				// The try block wraps the loop, so one failed write stops the remaining updates.
				for (int i = 0; i < mMessageList.size(); i++) {
					Message message = mMessageList.get(i);
					message.setRead(true);
					messageDao.createOrUpdate(message);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Asks the server for the current version and offers an update when it differs from this
	 * build.
	 */
	private class CheckUpdateTask extends AsyncTask<Void, Void, GetProVerResult> {
		@Override
		protected GetProVerResult doInBackground(Void... params) {
			GetProVerResult result = null;
			// No request is made while mApplication.mUpdateTask is set, so result stays null and
			// no dialog appears.
			if (mApplication.mUpdateTask == null) {
				GetProVerParam param = new GetProVerParam();
				param.setS("AndroidV");
				ApiAccessor accessor = new ApiAccessor(MenuActivity.this);
				accessor.toJosn(false);
				accessor.setToastError(false);
				result = accessor.execute("http://cardservice.example/isNewV", param, GetProVerResult.class);
			}
			return result;
		}

		@Override
		protected void onPostExecute(final GetProVerResult result) {
			// Any difference from the version_name string triggers the prompt, not only a higher
			// version. In the message, literal backslash-r pairs are removed and backslash-n pairs
			// become newlines, so "Fixes\r\nMore", as received, shows as two lines.
			if (result != null && result.getCode() == 0 && !result.getVersion().equals(getString(R.string.version_name))) {
				new AlertDialog.Builder(MenuActivity.this).setTitle(R.string.app_name)
						.setMessage(result.getUpdataMessage().replace("\\r", "").replace("\\n", "\n"))
						.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Passes the download address from the same result to the
								// application's update routine. The negative button has no
								// listener and only closes the dialog.
								mApplication.updateApk(result.getUpdataUrl());
								dialog.dismiss();

							}
						}).setNegativeButton(R.string.update_wait, null).show();
			}
		}
	}
}
