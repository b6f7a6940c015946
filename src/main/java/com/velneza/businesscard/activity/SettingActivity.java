/*
 * Shows the settings screen: three check boxes mirror flags held by AppContents.getSettingInfo()
 * and write each change straight back, while the rows and buttons open other screens, the store
 * rating page, or a confirm dialog for logout and for exit. onCreate inflates the layout, findView
 * then looks up the widgets and loads the stored flags, and initView attaches the listeners.
 * onResume reloads the flags each time the screen comes back to the front.
 */
package com.velneza.businesscard.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.velneza.businesscard.R;
import com.velneza.businesscard.common.AppContents;
import com.velneza.lib.view.OnSingleClickListener;

/**
 * 设置
 * 
 */
public class SettingActivity extends TitleActivity {

	/**
	 * 添加到通讯录
	 */
	private CheckBox mAddPhoneBook;

	/**
	 * 显示图标
	 */
	private CheckBox mShowIcon;

	/**
	 * 播放声音
	 */
	private CheckBox mPlaySound;

	/**
	 * 退出登录
	 */
	private Button mLoginOut;

	/**
	 * 意见反馈
	 */
	private LinearLayout mFeedBack;

	/**
	 * 我的账户
	 */
	private LinearLayout mMyAccount;

	/**
	 * 关于
	 */
	private LinearLayout mAbout;

	/**
	 * 评个分
	 */
	private LinearLayout mGrade;

	/**
	 * 初学指南
	 */
	private LinearLayout mNoviceGuide;

	/**
	 * 退出应用
	 */
	private Button mExitApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_layout);
		setTitle(R.string.setting_setting);
		// findView must run before initView, because initView attaches listeners to the widgets
		// that findView looks up.
		findView();
		initView();
	}

	/**
	 * 找出界面中的所有控件
	 */
	private void findView() {
		mFeedBack = (LinearLayout) findViewById(R.id.settings_feed_back);
		mMyAccount = (LinearLayout) findViewById(R.id.my_account_layout);
		mAbout = (LinearLayout) findViewById(R.id.about_layout);
		mGrade = (LinearLayout) findViewById(R.id.grade_layout);
		mNoviceGuide = (LinearLayout) findViewById(R.id.novice_guide_layout);
		mLoginOut = (Button) findViewById(R.id.settings_loginout);
		mExitApp = (Button) findViewById(R.id.settings_out_app);
		mShowIcon = (CheckBox) findViewById(R.id.show_icon_checkbox);
		mAddPhoneBook = (CheckBox) findViewById(R.id.setting_add_check);
		mPlaySound = (CheckBox) findViewById(R.id.play_sound_checkbox);
		// The stored flags are applied here, before initView attaches any listener, so this first
		// load writes nothing back into the settings.
		mAddPhoneBook.setChecked(AppContents.getSettingInfo().isAddPhoneBook());
		mShowIcon.setChecked(AppContents.getSettingInfo().isShowIcon());
		mPlaySound.setChecked(AppContents.getSettingInfo().isPlaySound());
	}

	/**
	 * 初始化每个控件的显示信息及设置每个控件要添加的处理函数
	 */
	private void initView() {
		// Callers that pass INTENT_CARD_ACTIVITY as 1 get a back button. With the extra missing or
		// set to any other value, the back button keeps whatever visibility the title layout gives
		// it.
		if (getIntent().getIntExtra("INTENT_CARD_ACTIVITY", 0) == 1) {
			setTitleBackButtonVisible(true);
		}
		mAddPhoneBook
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Each toggle is written to the settings object as soon as it changes;
						// there is no separate save step.
						AppContents.getSettingInfo().setAddPhoneBook(isChecked);
					}
				});
		mShowIcon
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						AppContents.getSettingInfo().setShowIcon(isChecked);
					}
				});
		mPlaySound
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						AppContents.getSettingInfo().setPlaySound(isChecked);
					}
				});
		mFeedBack.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SettingActivity.this, FeedbackActivity.class);
				startActivity(intent);
			}

		});
		mMyAccount.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SettingActivity.this, MyAccountActivity.class);
				startActivity(intent);
			}

		});

		mAbout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SettingActivity.this, AboutActivity.class);
				startActivity(intent);
			}

		});
		mGrade.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// Asks for the market search page of this app by its package name. ACTION_VIEW
				// lets whichever app handles the market scheme open it.
				Uri uri = Uri
						.parse("market://search?q=pname:"
								+ getPackageName());
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}

		});
		mNoviceGuide.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SettingActivity.this, NoviceGuideActivity.class);
				startActivity(intent);
			}

		});

		mLoginOut.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// Nothing is cleared until the user confirms; cancel only closes the dialog.
				new AlertDialog.Builder(SettingActivity.this)
						.setTitle(R.string.app_name)
						.setMessage(R.string.warn_logout_msg)
						.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// 清除用户信息
										AppContents.getUserInfo()
												.clearLoginInfo();

										// 清除当前的名片信息
										mApplication.mMyCardList.clear();
										// Clearing the card list and setting mFirstGetFriends back
										// to true keeps the shared application object from
										// carrying the signed-out user's cards into the next
										// login.
										mApplication.mFirstGetFriends = true;

										// 重新登录
										Intent intent = new Intent();
										intent.setClass(SettingActivity.this,
												LoginActivity.class);
										startActivity(intent);
										// finish removes this screen, so pressing back on the
										// login screen does not return to the settings of the
										// signed-out account.
										finish();
									}
								}).setNegativeButton(R.string.cancel, null)
						.show();
			}

		});

		mExitApp.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				new AlertDialog.Builder(SettingActivity.this)
						.setTitle(R.string.app_name)
						.setMessage(R.string.warn_logout_and_app)
						.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {

									// Login info is cleared before mApplication.finish() is
									// called, as for logout, but the card list and
									// mFirstGetFriends are left as they are.
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// 清除用户信息
										AppContents.getUserInfo()
												.clearLoginInfo();
										// 终止程序
										mApplication.finish();
									}
								}).setNegativeButton(R.string.cancel, null)
						.show();
			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the flags, since another screen may change them while this one is paused.
		// setChecked fires the listeners only when the state differs, and they then write the same
		// stored value back.
		mAddPhoneBook.setChecked(AppContents.getSettingInfo().isAddPhoneBook());
		mShowIcon.setChecked(AppContents.getSettingInfo().isShowIcon());
		mPlaySound.setChecked(AppContents.getSettingInfo().isPlaySound());
	}
}
