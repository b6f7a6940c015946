/*
 * Runs the login screen and, on success, saves the account's cards locally and opens the main
 * menu. The fields are prefilled from stored user info, or from the register screen's result. The
 * login button starts LoginTask only after length checks pass. LoginTask tells the server whether
 * cards already exist locally for this account, stores each returned card under the account, saves
 * login info and moves on to MenuActivity. The back key asks before closing the application.
 */
package com.velneza.businesscard.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velneza.businesscard.R;
import com.velneza.businesscard.common.AppContents;
import com.velneza.businesscard.communication.ApiAccessor;
import com.velneza.businesscard.data.LoginParam;
import com.velneza.businesscard.data.LoginResult;
import com.velneza.businesscard.db.dao.MingPiansDao;
import com.velneza.businesscard.db.data.MingPians;
import com.velneza.businesscard.unit.HanziToPinyin;
import com.velneza.lib.view.OnSingleClickListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends TitleActivity {
	private Button mRegisterButton, mLoginButton;
	private EditText mUserNameText, mPassWordText;
	private CheckBox mRememberPasswordBox;
	private TextView mForgetPassword;
	private String mUserName, mPassWord;
	/**
	 * Sent as the haveValue flag, telling the server whether the local database already has cards
	 * for this account.
	 */
	private final String YES = "YES", NO = "NO";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		setTitle(R.string.login);

		findView();
		initView();
	}

	private void findView() {
		mRegisterButton = (Button) findViewById(R.id.register_button);
		mLoginButton = (Button) findViewById(R.id.login_button);
		mUserNameText = (EditText) findViewById(R.id.username);
		mPassWordText = (EditText) findViewById(R.id.password);
		mRememberPasswordBox = (CheckBox) findViewById(R.id.remember_password);
		mForgetPassword = (TextView) findViewById(R.id.forget_password);
	}

	private void initView() {
		// The username is always restored, but the password is restored only when the stored user
		// info has the remember flag set.
		mUserNameText.setText(AppContents.getUserInfo().getUserName());
		if (AppContents.getUserInfo().isCheck()) {
			mRememberPasswordBox.setChecked(true);
			mPassWordText.setText(AppContents.getUserInfo().getPassword());
		} else {
			mRememberPasswordBox.setChecked(false);
		}
		mRegisterButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, RegisterActivity.class);
				// Request code 0 is the one onActivityResult matches to take back the new
				// credentials.
				startActivityForResult(intent, 0);
			}
		});
		mForgetPassword.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this,
						ForgetPasswordActivity.class);
				startActivity(intent);
			}
		});
		mLoginButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				mUserName = mUserNameText.getText().toString();
				mPassWord = mPassWordText.getText().toString();
				// The username is checked first, so input failing both checks shows only the
				// username toast. For example, a 10-character username is rejected, and an
				// 11-character username with a 5-character password is rejected. No request is
				// sent in either case.
				if (mUserName.length() < 11) {
					toastShow(getString(R.string.err_user));
				} else if (mPassWord.length() < 6) {
					toastShow(getString(R.string.err_check_password));
				} else {
					new LoginTask().execute();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the register screen fills the fields, replacing whatever
		// was typed.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			mUserNameText.setText(data.getStringExtra("USERNAME"));
			mPassWordText.setText(data.getStringExtra("PASSWORD"));
		}

	}

	private void toastShow(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// An activity receives only touches that no view consumed, so a tap on empty space hides
		// the keyboard of the focused field.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Returning true on the key release stops the default back handling. Only the confirm
		// button closes the application, and cancel leaves the login screen open.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(R.string.warn_exit_msg)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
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
		return super.dispatchKeyEvent(event);
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground runs off it. The task
	 * reads mUserName and mPassWord as they were set when the button was clicked.
	 */
	class LoginTask extends AsyncTask<Void, Void, LoginResult> {
		ProgressDialog progressDialog;
		MingPiansDao mingPiansDao;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(LoginActivity.this);
			progressDialog.setTitle(R.string.app_name);
			progressDialog.setMessage(getString(R.string.loging));
			// Touches outside do not dismiss the progress dialog, which stays up until
			// onPostExecute.
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected LoginResult doInBackground(Void... params) {
			LoginParam param = new LoginParam();
			param.setBAUserName(mUserName);
			param.setBAPassWord(mPassWord);

			// 判断是否有数据
			try {
				// The DAO is kept in a field because the card-saving loop below reuses it.
				mingPiansDao = new MingPiansDao(getHelper());
				List<MingPians> list = new ArrayList<MingPians>();
				// Counts the stored cards whose ConnectedId is this username, which is the value
				// the loop below writes into each saved card.
				list.addAll(mingPiansDao.queryForEq("ConnectedId", mUserName));
				if (list != null && list.size() > 0) {
					param.setHaveValue(YES);
				} else {
					param.setHaveValue(NO);
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
			}

			ApiAccessor accessor = new ApiAccessor(LoginActivity.this);
			LoginResult result = accessor.execute("http://cardservice.example/loginU", param, LoginResult.class);
			// Cards are saved only for code 0 with a non-empty card list. Any other result is
			// returned as is for onPostExecute.
			if (result != null && result.getCode() == 0 && result.getMingPians() != null && result.getMingPians().size() != 0) {
				try {
					List<MingPians> list = new ArrayList<MingPians>();
					list.addAll(result.getMingPians());
					for (int i = 0; i < list.size(); i++) {
						MingPians mingPiansData = list.get(i);
						// The row id joins the account and the server card id. For user
						// "13800000000" and card id 5 it is "138000000005", so the same card id
						// under two accounts gets two different ids.
						mingPiansData.setId(mUserName + mingPiansData.getMingPianId());
						mingPiansData.setConnectedId(mUserName);
						mingPiansData.setTag(1);
						// 拼音
						if (mingPiansData.getName().length() > 0) {
							// Only the first letter of the name's pinyin is kept, in lower case.
							// Cards with an empty name get no pinyin.
							mingPiansData.setPinyin(HanziToPinyin.getPinYin(mingPiansData.getName()).substring(0, 1).toLowerCase());
						}
						// The try block wraps the whole loop, so one SQLException stops saving the
						// remaining cards.
						mingPiansDao.createOrUpdate(mingPiansData);
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(LoginResult result) {
			super.onPostExecute(result);
			// The dialog is dismissed on every outcome. On failure the user stays here with the
			// fields as typed.
			progressDialog.dismiss();
			if (result != null && result.getCode() == 0) {
				// Saves the checkbox state with the credentials, and initView reads it on the next
				// visit to decide whether to restore the password.
				AppContents.getUserInfo().setLoginInfo(mUserName, mPassWord, result.getBAUserId(), mRememberPasswordBox.isChecked());
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, MenuActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.fade, R.anim.hold);
				// Finishing removes the login screen, so back from the menu does not return to it.
				finish();
			}
		}
	}
}
