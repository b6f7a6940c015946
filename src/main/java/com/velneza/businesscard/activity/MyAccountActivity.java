/*
 * Lets the signed-in user change their password. The submit button compares the old password with
 * the one held in AppContents. It also requires a new password of at least six characters that
 * matches the confirmation, and only then starts ChangePassWordTask. That task sends the user id
 * and new password through ApiAccessor while a progress dialog is shown. On a result with code 0
 * the stored login info takes the new password and the screen closes. A touch the views do not
 * consume hides the soft keyboard.
 */
package com.velneza.businesscard.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velneza.businesscard.R;
import com.velneza.businesscard.common.AppContents;
import com.velneza.businesscard.communication.ApiAccessor;
import com.velneza.businesscard.data.ChangePassWordParam;
import com.velneza.businesscard.data.Result;
import com.velneza.lib.view.OnSingleClickListener;

public class MyAccountActivity extends TitleActivity {
	private EditText mPassWord;
	private EditText mConfimPassWord;
	private EditText mOrderPassWord;
	private TextView mUserName;
	private Button mSubimtButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account_layout);
		setTitle(R.string.change_password);
		setTitleBackButtonVisible(true);
		findView();
		initView();
	}

	private void findView() {
		mUserName = (TextView) findViewById(R.id.username);
		mPassWord = (EditText) findViewById(R.id.password);
		mConfimPassWord = (EditText) findViewById(R.id.confim_password);
		mOrderPassWord = (EditText) findViewById(R.id.old_password);
		mSubimtButton = (Button) findViewById(R.id.submit_button);
	}

	private void initView() {

		// The same shared user info also supplies the old password checked below and the user id
		// sent to the server.
		mUserName.setText(AppContents.getUserInfo().getUserName());
		mSubimtButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// All three inputs are trimmed, so leading or trailing spaces neither count toward
				// the six-character minimum nor get sent.
				String passWord = mPassWord.getText().toString().trim();
				String confimPassWord = mConfimPassWord.getText().toString()
						.trim();
				String orderPassWord = mOrderPassWord.getText().toString()
						.trim();
				// The checks run in order and only the first failure is toasted; a wrong old
				// password is reported even if the new entries also mismatch.
				if (!orderPassWord.equals(AppContents.getUserInfo()
						.getPassword())) {
					toastShow(getString(R.string.err_check_old_password));
				} else if (passWord.length() < 6) {
					toastShow(getString(R.string.err_check_password));
				} else if (!passWord.equals(confimPassWord)) {
					toastShow(getString(R.string.err_password));
				} else {
					new ChangePassWordTask().execute(passWord);
				}
			}
		});
	}

	private void toastShow(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	class ChangePassWordTask extends AsyncTask<String, Void, Result> {
		ProgressDialog progressDialog;
		/**
		 * Kept from doInBackground so that onPostExecute can store the new password once the
		 * server accepts it.
		 */
		String passWord;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(MyAccountActivity.this);
			progressDialog.setMessage(MyAccountActivity.this
					.getString(R.string.setting));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected Result doInBackground(String... params) {
			passWord = params[0];
			ChangePassWordParam changePassWordParam = new ChangePassWordParam();
			changePassWordParam.setuId(AppContents.getUserInfo().getUserId());
			changePassWordParam.setPs(params[0]);
			ApiAccessor apiAccessor = new ApiAccessor(MyAccountActivity.this);
			return apiAccessor.execute(
					"http://api.example/modifyPWU", changePassWordParam,
					Result.class);
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// A null result or a non-zero code leaves the stored credentials unchanged and keeps
			// the screen open for another try.
			if (result != null && result.getCode() == 0) {
				// The username, user id and check flag are passed back unchanged, so only the
				// password is replaced.
				AppContents.getUserInfo().setLoginInfo(
						AppContents.getUserInfo().getUserName(),
						passWord,
						AppContents.getUserInfo().getUserId(),
						AppContents.getUserInfo().isCheck());
				finish();
			}
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden only on ACTION_DOWN and only when a focused view has a window
		// token; the event still goes on to the superclass.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}
}
