/*
 * Collects feedback text and posts it to the server along with the logged-in user's id. The
 * title's right button rejects empty text and a missing network, and otherwise starts
 * FeekBackTask. That task shows a progress dialog, sends the text in the background, and closes
 * the screen only when the server returns code 0. The keyboard is toggled 500 ms after creation,
 * and a touch on the activity that no view handles hides it again.
 */
package com.velneza.businesscard.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.velneza.businesscard.R;
import com.velneza.businesscard.common.AppContents;
import com.velneza.businesscard.common.CommonUtil;
import com.velneza.businesscard.communication.ApiAccessor;
import com.velneza.businesscard.data.FeekBackParam;

import java.net.SocketException;
import java.util.Timer;
import java.util.TimerTask;

public class FeedbackActivity extends TitleActivity {

	private EditText mFeedback;
	
	/**
	 * Holds the text read at the moment of submit; it is passed to the task as params[0].
	 */
	private String mFeedbackValue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.feedback_layout);
		
		setTitle(R.string.feed_back);
		
		setTitleBackButtonVisible(true);
		
		mFeedback = (EditText) findViewById(R.id.feedback);
		
		toggleSoftInput();
		
		setTitleRightButton(R.string.commit, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mFeedbackValue = mFeedback.getText().toString();
				// Only an exactly empty string is rejected; text made only of spaces is still
				// sent.
				if (mFeedbackValue.equals(""))
					Toast.makeText(FeedbackActivity.this, R.string.feed_back_hint, Toast.LENGTH_SHORT)
							.show();
				else {
					try {
						// A SocketException from the network check is only logged, so that tap
						// does nothing visible.
						if (CommonUtil.checkNetworkState(FeedbackActivity.this))
							new FeekBackTask().execute(mFeedbackValue);
						else
							Toast.makeText(FeedbackActivity.this, R.string.err_network,
									Toast.LENGTH_SHORT).show();
					} catch (SocketException e) {
						e.printStackTrace();
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * The 500 ms delay runs on a Timer thread, and the task cancels its own timer after one run.
	 */
	private void toggleSoftInput() {
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) mFeedback.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// toggleSoftInput shows or hides the keyboard depending on its current state; flag
				// 0 sets no show flags.
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();

			}
		}, 500);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Only ACTION_DOWN events that reach the activity hide the keyboard; the event is still
		// passed to the superclass.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null) {
				if (getCurrentFocus().getWindowToken() != null) {
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
		return super.onTouchEvent(event);
	}
	
	class FeekBackTask extends AsyncTask<String, Void, com.velneza.businesscard.data.Result> {
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(FeedbackActivity.this);
			progressDialog.setMessage(getString(R.string.message_submiting));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected com.velneza.businesscard.data.Result doInBackground(String... params) {
			FeekBackParam feekBackParam = new FeekBackParam();
			feekBackParam.setMessages(params[0]);
			feekBackParam.setUserId(AppContents.getUserInfo().getUserId());
			ApiAccessor accessor = new ApiAccessor(FeedbackActivity.this);
			return accessor.execute("http://cardserver.example/feedbackFb",
					feekBackParam, com.velneza.businesscard.data.Result.class);
		}

		@Override
		protected void onPostExecute(com.velneza.businesscard.data.Result result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// On a null result or a non-zero code, the dialog closes and the screen stays open
			// with the typed text intact.
			if (null != result && 0 == result.getCode()) {
				finish();
			}
		}
	}
}
