/*
 * Registers a new account with a phone number and password. The register button checks input in a
 * fixed order: phone pattern, password length, matching confirmation unless the password is shown,
 * then the accepted agreement. Only then does it start RegisterTask, which posts the credentials.
 * On code 0 the task seeds the local database with welcome messages, two empty own cards and any
 * cards the server returned for this number. The UI thread then saves the login, opens
 * MenuActivity and closes this screen. The show-password box also decides whether the confirmation
 * field is visible and compared.
 */
package com.velneza.businesscard.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.SpannableString;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velneza.businesscard.R;
import com.velneza.businesscard.common.AppContents;
import com.velneza.businesscard.common.Constants;
import com.velneza.businesscard.communication.ApiAccessor;
import com.velneza.businesscard.data.RegisterParam;
import com.velneza.businesscard.data.RegisterResult;
import com.velneza.businesscard.db.dao.MessageDao;
import com.velneza.businesscard.db.dao.MingPiansDao;
import com.velneza.businesscard.db.data.Message;
import com.velneza.businesscard.db.data.MingPians;
import com.velneza.lib.view.OnSingleClickListener;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends TitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);
		setTitle(R.string.register);
		setTitleBackButtonVisible(true);
		findView();
		initView();
	}

	class RegisterTask extends AsyncTask<Void, Void, Boolean> {
		String userId;
		ProgressDialog progressDialog;
		/**
		 * Stays false when the server returns null or a non-zero code; SQL failures while seeding
		 * data do not clear it once the code is 0.
		 */
		boolean successFlag = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(RegisterActivity.this);
			progressDialog.setTitle(R.string.app_name);
			progressDialog.setMessage(getString(R.string.registering));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			ApiAccessor apiAccessor = new ApiAccessor(RegisterActivity.this);
			RegisterParam registerParam = new RegisterParam();
			registerParam.setBAUserName(mUserName);
			registerParam.setBAPassWord(mPassWord);
			RegisterResult registerResult = apiAccessor.execute(
					"http://cardservice.example/addU", registerParam, RegisterResult.class);
			if (registerResult != null) {
				if (registerResult.getCode() == 0) {
					userId = registerResult.getBAUserId();
					// Welcome messages are created first, so the later import message's
					// count-based id follows on from them.
					insertMessage(userId);
					creatCard(userId);
					if (registerResult.getMingPians() != null
							&& registerResult.getMingPians().size() != 0) {
						try {
							List<MingPians> mingPians = new ArrayList<MingPians>();
							mingPians.addAll(registerResult.getMingPians());
							MingPiansDao mingPiansDao = new MingPiansDao(
									getHelper());
							for (int i = 0; i < mingPians.size(); i++) {
								MingPians mingPiansData = mingPians.get(i);
								// Server cards are keyed by phone number plus mingPianId and
								// tagged 0, which separates them from the own cards that creatCard
								// tags 1; createOrUpdate overwrites any row with the same id.
								mingPiansData.setId(mUserName
										+ mingPiansData.getMingPianId());
								mingPiansData.setConnectedId(mUserName);
								mingPiansData.setTag(0);
								mingPiansData.setModifyTime(getData());
								mingPiansDao.createOrUpdate(mingPiansData);
							}
							MessageDao messageDao = new MessageDao(getHelper());
							Message message = new Message();
							message.setContext(getString(R.string.message_database));
							message.setMessageType("0");
							// Id is the row count plus one; with three welcome messages and no
							// earlier rows this is "4".
							message.setId(String.valueOf(messageDao.countOf()
									+ 1));
							message.setRead(false);
							message.setTime(getData());
							message.setUserId(userId);
							messageDao.create(message);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
					successFlag = true;
				} else {
					successFlag = false;
				}
			}
			return successFlag;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// Login info is stored only on success; a failed registration just dismisses the
			// dialog without any toast.
			if (result) {
				AppContents.getUserInfo().setLoginInfo(mUserName, mPassWord,
						userId, false);
				Intent i = new Intent(RegisterActivity.this,
						MenuActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.fade, R.anim.hold);
				RegisterActivity.this.finish();
			}
		}
	}

	private void findView() {
		mUserNameText = (EditText) findViewById(R.id.username);
		mPassWordText = (EditText) findViewById(R.id.password);
		mConfimPassWrodText = (EditText) findViewById(R.id.confim_password);
		mPassWordLayout = (LinearLayout) findViewById(R.id.password_layout);
		mConfimPassWordLayout = (LinearLayout) findViewById(R.id.confim_password_layout);
		mShowPassWordBox = (CheckBox) findViewById(R.id.show_password);
		mAgreenBox = (CheckBox) findViewById(R.id.deal_checkbox);
		mRegisterButton = (Button) findViewById(R.id.register_button);
		mPrivacy = (TextView) findViewById(R.id.privacy);
		mRegisterExplain = (TextView) findViewById(R.id.register_explain);
	}

	private void initView() {
		mRegisterExplain.setText(new SpannableString(
				getString(R.string.register_explain)));
		mAgreenBox.setChecked(true);
		mPrivacy.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(RegisterActivity.this,
						PrivacyPolicyActivity.class);
				startActivity(intent);
			}
		});

		mShowPassWordBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// With the password visible, the confirmation row is hidden and the
						// password row takes the bottom-box background because it is now the last
						// box; unchecking restores both rows and masks both fields.
						if (isChecked) {
							mConfimPassWordLayout.setVisibility(View.GONE);
							mPassWordLayout
									.setBackgroundResource(R.drawable.general_box_bottom_a);
							mPassWordText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						} else {
							mConfimPassWordLayout.setVisibility(View.VISIBLE);
							mPassWordLayout
									.setBackgroundResource(R.drawable.general_box_middle_a);
							mPassWordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
							mConfimPassWrodText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						}
					}
				});

		mRegisterButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Values are trimmed and kept in fields because RegisterTask, creatCard and the
				// success handler read mUserName and mPassWord after this click returns.
				mUserName = mUserNameText.getText().toString().trim();
				mPassWord = mPassWordText.getText().toString().trim();
				mConfimPassWord = mConfimPassWrodText.getText().toString()
						.trim();
				if (!isMobileNO(mUserName)) {
					toastShow(getString(R.string.err_user));
				} else if (mPassWord.length() < 6) {
					toastShow(getString(R.string.err_check_password));
				} else {
					// When the password is shown, the confirmation field is hidden and its
					// contents are ignored; otherwise both trimmed values must be equal. Either
					// way the agreement box, checked by default in initView, must still be ticked.
					if (mShowPassWordBox.isChecked()) {
						if (!mAgreenBox.isChecked()) {
							toastShow(getString(R.string.err_check));
						} else {
							new RegisterTask().execute();
						}
					} else if (!mShowPassWordBox.isChecked()) {
						if (!mPassWord.equals(mConfimPassWord)) {
							toastShow(getString(R.string.err_password));
						} else {
							if (!mAgreenBox.isChecked()) {
								toastShow(getString(R.string.err_check));
							} else {
								new RegisterTask().execute();
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Creates one unread message of type "1" per entry in the message_register array, with ids
	 * counting on from the current row total; a SQL error stops the loop and keeps the messages
	 * already written.
	 */
	private void insertMessage(String userId) {
		try {
			String[] messages = getResources().getStringArray(
					R.array.message_register);
			for (int i = 0; i < messages.length; i++) {
				MessageDao messageDao = new MessageDao(getHelper());
				Message message = new Message();
				message.setContext(messages[i]);
				message.setMessageType("1");
				message.setId(String.valueOf(messageDao.countOf() + 1));
				message.setRead(false);
				message.setTime(getData());
				message.setUserId(userId);
				messageDao.create(message);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the user's two own cards, with cardTag "0" and "1", both in the first style. For
	 * userId 42 their mingPianIds are 421 and 422, and their ids are the phone number followed by
	 * those values. createOrUpdate makes a repeated call replace the cards rather than duplicate
	 * them.
	 */
	private void creatCard(String userId) {
		try {
			MingPiansDao mingPiansDao = new MingPiansDao(getHelper());
			MingPians mingPians;
			for (int i = 0; i < 2; i++) {
				mingPians = new MingPians();
				mingPians.setConnectedId(mUserName);
				mingPians.setUserId(userId);
				mingPians.setMingPianId(userId + (i + 1));
				mingPians.setTag(1);// 自己的名片
				mingPians.setCardTag(String.valueOf(i));// 名片类型
				mingPians.setStyle(Constants.STYLES[0]);
				mingPians.setId(mingPians.getConnectedId()
						+ mingPians.getMingPianId());
				mingPiansDao.createOrUpdate(mingPians);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unused")
	private String getPhoneNumber() {
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getLine1Number().replace("+86", "");
	}

	private String getData() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return formatter.format(curDate);
	}

	private void toastShow(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	public static boolean isMobileNO(String mobiles) {
		// matches() requires the whole string to match, so only 11-digit strings pass: 13 or 15
		// followed by nine digits, or 18 with a third digit from 0-3 or 5-9 followed by eight
		// digits.
		String telRegex = "^13[0-9]{1}[0-9]{8}$|15[0123456789]{1}[0-9]{8}$|18[0-3,5-9]{1}[0-9]{8}$";
		Pattern p = Pattern.compile(telRegex);
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	@Override
	// 捕获屏幕状态
	public boolean onTouchEvent(MotionEvent event) {
		// 捕获手机触摸屏幕事件一般用Activity的onTouchEvent方法
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Only a touch-down that reaches the activity, because no child view consumed it, hides
		// the keyboard, and only when a focused view with a window token exists.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				// 隐藏输入法
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	private EditText mUserNameText;
	private EditText mPassWordText;
	private EditText mConfimPassWrodText;
	private CheckBox mShowPassWordBox;
	private CheckBox mAgreenBox;
	private Button mRegisterButton;
	private LinearLayout mPassWordLayout;
	private LinearLayout mConfimPassWordLayout;
	private TextView mPrivacy;
	/**
	 * Trimmed form values captured on each register click and read later by RegisterTask,
	 * creatCard and the login step.
	 */
	private String mUserName;
	private String mPassWord;
	private String mConfimPassWord;
	private TextView mRegisterExplain;
}
