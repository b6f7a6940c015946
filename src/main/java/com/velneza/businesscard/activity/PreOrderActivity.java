/*
 * Collects a pre-order for one product. onCreate reads the product id and name from the launching
 * intent, binds the form views and prefills the buyer's name and phone from the application's card
 * list. The title bar's confirm button checks the quantity and starts UpdataOrderTask. That task
 * builds a PlaceOder from the form fields, the product extras and the logged-in user id, and posts
 * it through ApiAccessor. The screen closes only when a non-null result with code 0 comes back;
 * otherwise the dialog is dismissed and the form stays open.
 */
package com.velneza.businesscard.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velneza.businesscard.R;
import com.velneza.businesscard.common.AppContents;
import com.velneza.businesscard.communication.ApiAccessor;
import com.velneza.businesscard.data.PlaceOder;
import com.velneza.businesscard.data.Result;
import com.velneza.lib.view.OnSingleClickListener;

public class PreOrderActivity extends TitleActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_layout);
		setTitle(R.string.pre_order);
		// Both extras must be read before findView and initView, because initView puts mOrderName
		// into the product label.
		mProdetId = getIntent().getStringExtra("INTENT_PRODECT_ID");
		mOrderName = getIntent().getStringExtra("INTENT_PRODECT_NAME");
		findView();
		initView();
	}

	class UpdataOrderTask extends AsyncTask<String, Void, Result> {
		ProgressDialog progressBar;

		@Override
		protected void onPreExecute() {
			progressBar = new ProgressDialog(PreOrderActivity.this);
			progressBar.setMessage(getString(R.string.message_submiting));
			progressBar.setCanceledOnTouchOutside(false);
			progressBar.show();
			super.onPreExecute();
		}

		@Override
		protected Result doInBackground(String... params) {
			PlaceOder placeOder = new PlaceOder();
			placeOder.setOrderCount(mOrderCount.getText().toString());
			placeOder.setMessage(mMessage.getText().toString());
			placeOder.setOrderId(mProdetId);
			placeOder.setOrderName(mOrderName);
			placeOder.setUserId(AppContents.getUserInfo().getUserId());
			placeOder.setUserName(mUserName.getText().toString());
			placeOder.setUserTel(mOrderTel.getText().toString());
			ApiAccessor apiAccessor = new ApiAccessor(PreOrderActivity.this);
			return apiAccessor
					.execute("http://cardservice.example/busOrdLogB", placeOder, Result.class);
		}

		@Override
		protected void onPostExecute(Result result) {
			progressBar.dismiss();
			// A null result or any non-zero code leaves the activity open with the form contents
			// intact, so the user can submit again.
			if (result != null && result.getCode() == 0) {
				PreOrderActivity.this.finish();
			}
			super.onPostExecute(result);
		}
	}

	private void findView() {
		mUserName = (EditText) findViewById(R.id.order_username);
		mOrderTel = (EditText) findViewById(R.id.order_tel);
		mOrderCount = (EditText) findViewById(R.id.order_count);
		mMessage = (EditText) findViewById(R.id.order_message);
		mOrderProdect = (TextView) findViewById(R.id.order_prodect);
	}

	private void initView() {
		setTitleBackButtonVisible(true);
		mOrderProdect.setText(mOrderName);
		// Only the first card in the list is used for the prefill; with an empty list both fields
		// start blank.
		if (!mApplication.mMyCardList.isEmpty()) {
			mUserName.setText(mApplication.mMyCardList.get(0).getName());
			mOrderTel.setText(mApplication.mMyCardList.get(0).getPhone());
		}
		setTitleRightButton(R.string.confirm, new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// The count is trimmed before checking, so blank or whitespace-only input and
				// exactly "0" are rejected; any other text, such as "00", is sent as typed.
				if (mOrderCount.getText().toString().trim().length() == 0
						|| mOrderCount.getText().toString().trim().equals("0")) {
					Toast.makeText(PreOrderActivity.this,
							R.string.err_order_count, Toast.LENGTH_SHORT)
							.show();
				} else {
					new UpdataOrderTask().execute();
				}
			}
		});
	}

	private EditText mUserName;
	private EditText mOrderTel;
	private EditText mOrderCount;
	private EditText mMessage;

	private TextView mOrderProdect;

	private String mProdetId;
	private String mOrderName;
}
