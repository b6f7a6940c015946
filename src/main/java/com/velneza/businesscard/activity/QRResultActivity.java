/*
 * Handles the text of a scanned QR code passed in the INTENT_QR extra. If the text contains the
 * card-service share prefix, the raw text is hidden, the rest is taken as a card id, and a yes/no
 * dialog asks whether to add the card; otherwise the text is simply shown. On yes, a local lookup
 * skips cards already stored for this user. Otherwise AddFriendTask fetches the card, displays it,
 * optionally writes it to the phone's contacts, and saves the card plus an unread "new card"
 * message locally. On no, the screen closes.
 */
package com.velneza.businesscard.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velneza.businesscard.R;
import com.velneza.businesscard.common.AppContents;
import com.velneza.businesscard.common.CardStyleUnit;
import com.velneza.businesscard.common.CommonUtil;
import com.velneza.businesscard.common.ContactUnit;
import com.velneza.businesscard.communication.ApiAccessor;
import com.velneza.businesscard.data.QRParam;
import com.velneza.businesscard.data.QRResult;
import com.velneza.businesscard.db.dao.MessageDao;
import com.velneza.businesscard.db.dao.MingPiansDao;
import com.velneza.businesscard.db.data.Message;
import com.velneza.businesscard.db.data.MingPians;
import com.velneza.businesscard.unit.HanziToPinyin;
import com.velneza.businesscard.unit.WordSizeUint;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class QRResultActivity extends TitleActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_result_layout);
		setTitleBackButtonVisible(true);
		mResult = getIntent().getStringExtra("INTENT_QR");
		findView();
		initView();
	}

	private void findView() {
		mCardLayout = (FrameLayout) findViewById(R.id.send_card_image_layout);
		mResultText = (TextView) findViewById(R.id.result);
	}

	private void initView() {
		if (isWeiZhouLi(mResult)) {
			mResultText.setVisibility(View.GONE);
			// replace removes every occurrence of the prefix, so the card id is whatever text
			// surrounds it; for a code that is exactly the prefix plus "123", the id is "123".
			cardId = mResult.replace("http://cardservice.example/showcardC?cId=", "");
			dialogShow();
		} else {
			mResultText.setText(mResult);
		}
	}

	class AddFriendTask extends AsyncTask<String, Void, Void> {
		/**
		 * Filled on the background thread and read in onPostExecute; it stays empty when the
		 * request returns null or a non-zero code, and then nothing is shown or stored.
		 */
		ArrayList<MingPians> mingPians = new ArrayList<MingPians>();
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(QRResultActivity.this);
			progressDialog.setTitle(R.string.app_name);
			progressDialog.setMessage(getString(R.string.progress_add_friend));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			QRParam qrParam = new QRParam();
			qrParam.setuId(AppContents.getUserInfo().getUserId());
			qrParam.setCardId(params[0]);
			ApiAccessor apiAccessor = new ApiAccessor(QRResultActivity.this);
			QRResult result = apiAccessor.execute(
					"http://cardservice.example/erWeiMaC", qrParam, QRResult.class);
			if (result != null && result.getCode() == 0) {
				mingPians.addAll(result.getMingPians());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (!mingPians.isEmpty()) {
				// Only the first returned card is used, even if the server sends several.
				MingPians mingPian = mingPians.get(0);
				showCard(mingPian);
				if (AppContents.getSettingInfo().isAddPhoneBook()) {
					ContactUnit.insertPhone(QRResultActivity.this,
							mingPian.getName(), mingPian.getPhone(),
							mingPian.getEmail());
				}
				try {
					// The stored id is the user name followed by the card's mingPianId, the same
					// key checkCardIsFriend looks up. A later scan is therefore reported as
					// existing when the scanned id equals the returned mingPianId.
					mingPian.setConnectedId(AppContents.getUserInfo()
							.getUserName());
					mingPian.setId(AppContents.getUserInfo().getUserName()
							+ mingPian.getMingPianId());
					mingPian.setPinyin(HanziToPinyin.getPinYin(
							mingPian.getName()).toLowerCase());
					MingPiansDao mingPiansDao = new MingPiansDao(
							getHelper());
					mingPiansDao.createOrUpdate(mingPian);
					MessageDao messageDao = new MessageDao(getHelper());
					Message message = new Message();
					// Message ids are the current row count plus one, so four stored messages give
					// id "5"; type "3" marks a card-added notice.
					message.setId(String.valueOf(messageDao.countOf() + 1));
					message.setContext(getString(R.string.message_add_new_card,
							mingPian.getName()));
					message.setRead(false);
					message.setMessageType("3");
					message.setTime(getData());
					message.setUserId(AppContents.getUserInfo().getUserId());
					messageDao.create(message);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}

	}

	private void dialogShow() {
		new AlertDialog.Builder(this).setTitle(R.string.app_name)
				.setMessage(R.string.dialog_scan_qr)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Runs on the UI thread before the task starts; a failing lookup leaves
						// the result false, so the request is still sent.
						if (!checkCardIsFriend(cardId)) {
							new AddFriendTask().execute(cardId);
						} else {
							Toast.makeText(QRResultActivity.this,
									R.string.message_exist, Toast.LENGTH_SHORT)
									.show();
						}
					}
				})
				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

					// 点击“否”按钮结束当前页面
					public void onClick(DialogInterface dialog, int which) {
						QRResultActivity.this.finish();
					}
				}).show();
	}

	public boolean isWeiZhouLi(String text) {
		return text.contains("http://cardservice.example/showcardC?cId=");
	}

	private boolean checkCardIsFriend(String cardId) {
		boolean isExits = false;
		try {
			MingPiansDao mingPiansDao = new MingPiansDao(getHelper());
			isExits = mingPiansDao.idExists(AppContents.getUserInfo()
					.getUserName() + cardId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return isExits;
	}

	/**
	 * Sizes the frame to the common card width and height before adding the styled card view, then
	 * passes the frame to WordSizeUint once the child is in place.
	 */
	private void showCard(MingPians mingPians) {
		View view = CardStyleUnit.getCardStyleView(this, mingPians);
		mCardLayout.setVisibility(View.VISIBLE);
		mCardLayout.setLayoutParams(new LinearLayout.LayoutParams(CommonUtil
				.cardWidth(), CommonUtil.cardHeight()));
		mCardLayout.addView(view);
		WordSizeUint.changeViewSize(mCardLayout);
	}

	private String getData() {
		// Local-time stamp in year/month/day hour:minute:second form, the same pattern
		// RegisterActivity uses for its messages.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return formatter.format(curDate);
	}

	private FrameLayout mCardLayout;
	private TextView mResultText;
	private String mResult;

	private String cardId;

}
