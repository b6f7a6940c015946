/*
 * Shows one card, passed in the intent under "INTENT_CARD", as a tappable view that slides a
 * settings panel in and out, with actions to call, text, email, send, show a QR code, view details
 * or delete the card. onCreate reads the card, finds and wires the views, then starts
 * CheckFriendCardTask. That task asks the server for a newer copy using the card's modify time,
 * saves it through MingPiansDao and redraws the card. mCardData is the shared state: every handler
 * reads it when clicked, and the check task may replace it. DeleteCardTask updates the server and
 * the local tables, then closes the screen.
 */
package com.velneza.businesscard.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velneza.businesscard.R;
import com.velneza.businesscard.common.AppContents;
import com.velneza.businesscard.common.CardStyleUnit;
import com.velneza.businesscard.common.CommonUtil;
import com.velneza.businesscard.communication.ApiAccessor;
import com.velneza.businesscard.data.CheckCardResult;
import com.velneza.businesscard.data.DeteleFriendCardParam;
import com.velneza.businesscard.data.GetServerDataParam;
import com.velneza.businesscard.db.dao.HistorydataDao;
import com.velneza.businesscard.db.dao.MingPiansDao;
import com.velneza.businesscard.db.data.Historydata;
import com.velneza.businesscard.db.data.MingPians;
import com.velneza.businesscard.unit.HanziToPinyin;
import com.velneza.businesscard.unit.WordSizeUint;
import com.velneza.lib.view.OnSingleClickListener;

import java.sql.SQLException;
import java.util.Timer;
import java.util.TimerTask;

import net.sourceforge.gallarel.uikit.MMAlert;

public class CardDetailActivity extends TitleActivity {

	private FrameLayout mCardStyleLayout;

	private FrameLayout mSettingCardLayout;

	private TextView mProductService;

	private TextView mSettingDeleteCard;

	private TextView mContactNow;

	private TextView mSettingSendCard;

	private TextView mSettingCardDetail;

	private TextView mSettingQR;

	private View mCardBgView;

	/**
	 * The card being shown and acted on; it starts as the intent's copy and CheckFriendCardTask
	 * may swap in the server's copy, so the listeners read this field at click time.
	 */
	private MingPians mCardData;

	/**
	 * Gate for toggling the settings panel; it is cleared on the UI thread and set back on a Timer
	 * thread, which is why it is volatile.
	 */
	private volatile boolean mClickFlag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.card_detail_layout);

		setTitleBackButtonVisible(true);

		// Precondition: the caller must put a MingPians under "INTENT_CARD", since initView,
		// setCardView and the check task all dereference it.
		mCardData = getIntent().getParcelableExtra("INTENT_CARD");

		findView();
		// Must follow findView, because it sets layout params and listeners on the views that
		// findView looks up.
		initView();

		WordSizeUint.changeViewSize(mCardStyleLayout);
		
		// Started last, once the views exist, because its onPostExecute may call setCardView on
		// them.
		new CheckFriendCardTask().execute(mCardData);
	}

	private void findView() {
		mCardStyleLayout = (FrameLayout) findViewById(R.id.card_detail_layout);
		mSettingCardLayout = (FrameLayout) findViewById(R.id.setting_card_layout);

		mProductService = (TextView) findViewById(R.id.product_service);
		mSettingDeleteCard = (TextView) findViewById(R.id.setting_delete);
		mContactNow = (TextView) findViewById(R.id.contact_now);
		mSettingSendCard = (TextView) findViewById(R.id.setting_send_card);
		mSettingCardDetail = (TextView) findViewById(R.id.setting_card_detail);
		mSettingQR = (TextView) findViewById(R.id.setting_qr);
	}

	private void initView() {
		mCardStyleLayout.setLayoutParams(new LinearLayout.LayoutParams(CommonUtil
				.cardWidth(), CommonUtil.cardHeight()));

		// The title is the card_from_where format filled with the "INTENT_CARD_NAME" extra.
		String title = getString(R.string.card_from_where,
				getIntent().getStringExtra("INTENT_CARD_NAME"));
		setTitle(title);
		
		setCardView();

		mContactNow.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				MMAlert.showAlert(CardDetailActivity.this, getString(R.string.contact_now),
						getResources().getStringArray(R.array.contact_now_way),
						null, new MMAlert.OnAlertSelectId() {

							@Override
							public void onClick(int whichButton) {
								// The indexes follow the order of the contact_now_way array: 0
								// calls, 1 texts, 2 emails, and any other index does nothing.
								switch (whichButton) {
								case 0:
									toCall();
									break;
								case 1:
									toSMS();
									break;
								case 2:
									toEmail();
									break;
								}
							}
						});
			}
		});

		mCardStyleLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// A tap toggles the panel only while mClickFlag is true, and each toggle starts
				// the 500 ms lockout. For example, a tap at 0 ms shows the panel, a tap at 200 ms
				// is ignored, and a tap at 600 ms hides it.
				if (mSettingCardLayout.getVisibility() == View.GONE
						&& mClickFlag) {
					Animation animation = AnimationUtils.loadAnimation(CardDetailActivity.this,
							R.anim.setting_anim_on);
					mSettingCardLayout.startAnimation(animation);
					mSettingCardLayout.setVisibility(View.VISIBLE);
					timerTherd();

				} else if (mSettingCardLayout.getVisibility() == View.VISIBLE
						&& mClickFlag) {
					Animation animation = AnimationUtils.loadAnimation(CardDetailActivity.this,
							R.anim.setting_anim_off);
					mSettingCardLayout.startAnimation(animation);
					mSettingCardLayout.setVisibility(View.GONE);
					timerTherd();
				}
			}
		});

		mSettingSendCard.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CardDetailActivity.this, SendCardToOthersActivity.class);
				intent.putExtra("INTENT_CARD", mCardData);
				startActivity(intent);
			}
		});

		mSettingQR.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CardDetailActivity.this, QRCodeCreatorActivity.class);
				// QRCodeCreatorActivity receives the card under "INTENT_QR", not "INTENT_CARD".
				intent.putExtra("INTENT_QR", mCardData);
				startActivity(intent);
			}
		});

		mSettingCardDetail.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CardDetailActivity.this, ShowCardDetailActivity.class);
				intent.putExtra("INTENT_CARD_ACTIVITY", "INTENT_CARD_ACTIVITY");
				intent.putExtra("INTENT_CARD", mCardData);
				startActivity(intent);
			}
		});

		mSettingDeleteCard.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				deleteDialogShow();
			}
		});

		mProductService.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CardDetailActivity.this, AmBusinessActivity.class);
				// Only the mobile number is handed on, not the whole card.
				intent.putExtra("INTENT_PHONE", mCardData.getPhone());
				startActivity(intent);
			}
		});
	}

	/**
	 * Prefers the mobile number over the tel field. For example, with phone "" and tel "123", the
	 * dialog offers "123"; when both are null or empty, only a toast appears.
	 */
	private void toCall() {

		String tel = null;
		boolean callflag = false;

		if (mCardData.getPhone() != null
				&& mCardData.getPhone().length() > 0) {
			tel = mCardData.getPhone();
			callflag = true;
		} else if (mCardData.getTel() != null
				&& mCardData.getTel().length() > 0) {
			tel = mCardData.getTel();
			callflag = true;
		} else {
			Toast.makeText(this, R.string.mesage_no_phone_or_tel,
					Toast.LENGTH_SHORT).show();
		}
		if (callflag) {
			dialogShow(tel);
		}

	}

	private void toSMS() {
		// Uses only the mobile number; the tel field is never tried for SMS.
		if (mCardData.getPhone() != null
				&& mCardData.getPhone().length() > 0) {
			Uri smsToUri = Uri.parse("smsto:" + mCardData.getPhone());
			Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
			startActivity(mIntent);
		} else {
			Toast.makeText(this, R.string.mesage_no_phone_or_tel,
					Toast.LENGTH_SHORT).show();
		}
	}

	private void toEmail() {
		if (mCardData.getEmail() != null
				&& mCardData.getEmail().length() > 0) {
			// ACTION_SEND with text/plain and a one-element EXTRA_EMAIL array lets the user pick
			// any app that can send to that address.
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { mCardData.getEmail() });
			startActivity(intent);
		} else {
			Toast.makeText(this, R.string.mesage_no_email, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Asks for confirmation before ACTION_CALL, which places the call directly. The neutral button
	 * has a null listener, so it only dismisses the dialog.
	 */
	private void dialogShow(final String tel) {
		new AlertDialog.Builder(this)
				.setTitle(R.string.app_name)
				.setMessage(getString(R.string.mesage_call, tel))
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + tel));
								startActivity(phoneIntent);
							}
						})
				.setNeutralButton(R.string.cancel, null)
				.show();
	}

	private void deleteDialogShow() {
		new AlertDialog.Builder(this)
		.setTitle(R.string.app_name)
		.setMessage(getString(R.string.mesage_delete_firend))
		.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						// The delete starts only after the user confirms.
						new DeleteCardTask().execute();
					}
				})
		.setNeutralButton(R.string.cancel, null)
		.show();
	}

	private void setCardView() {
		mCardBgView = CardStyleUnit.getCardStyleView(this, mCardData);

		// Clearing the layout first means a redraw after the server check replaces the old card
		// view instead of stacking a second one.
		mCardStyleLayout.removeAllViews();
		mCardStyleLayout.addView(mCardBgView);
		
		// CardStyleUnit's view must carry a non-null tag. The product-service button is hidden
		// unless the tag is "0", and nothing here makes it visible again.
		if(!mCardBgView.getTag().equals("0")){
			mProductService.setVisibility(View.INVISIBLE);
		}
	}

	// Ignores further clicks on the card for 500 ms while the settings panel animates.
	private void timerTherd() {
		mClickFlag = false;

		// A fresh Timer is made for each call, and its task cancels it after the single run, so
		// the timer's thread ends.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				mClickFlag = true;
				timer.cancel();
			}
		}, 500);

	}

	class CheckFriendCardTask extends AsyncTask<MingPians, Void, Boolean> {
		
		/**
		 * Written in doInBackground and read in onPostExecute; the outcome travels in this flag
		 * rather than in the returned Boolean.
		 */
		boolean update = false;

		@Override
		protected Boolean doInBackground(MingPians... params) {
			GetServerDataParam param = new GetServerDataParam();
			param.setModifyTime(params[0].getModifyTime());
			param.setCardId(params[0].getMingPianId());
			
			ApiAccessor accessor = new ApiAccessor(CardDetailActivity.this);
			// Errors from this check are not shown to the user; the card simply stays as it was.
			accessor.setToastError(false);
			CheckCardResult result = accessor.execute("http://cardserver.example/responseModifyC", param,
					CheckCardResult.class);
				
			// Acts only on code 0 with a non-empty list, and uses only the first card in that
			// list.
			if (result != null && result.getCode() == 0) {
				
				try {
					if (result.getMingPians() != null
							&& result.getMingPians().size() > 0) {
						
						MingPians mingPians = result.getMingPians().get(0);
						// Before saving, the card is stamped with tag 1, linked to the logged-in
						// user, and given an id of user name plus card id. For example, "u1" and
						// "42" give "u142".
						mingPians.setTag(1);
						mingPians.setConnectedId(AppContents.getUserInfo().getUserName());
						mingPians.setId(AppContents.getUserInfo().getUserName() + mingPians.getMingPianId());
						// The stored pinyin is the lowercase first letter of the name's pinyin, so
						// the name must produce non-empty pinyin or substring throws.
						mingPians.setPinyin(HanziToPinyin.getPinYin(mingPians.getName()).substring(0, 1).toLowerCase());
						MingPiansDao mingPiansDao = new MingPiansDao(getHelper());
						mingPiansDao.createOrUpdate(mingPians);

						update = true;
						// Later clicks then act on the server copy.
						mCardData = mingPians;
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Runs on the UI thread, so redrawing here is allowed.
			if(update)
				setCardView();
		}
	}
	
	class DeleteCardTask extends AsyncTask<Void, Void, Void> {

		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(CardDetailActivity.this);
			// The user can't dismiss the progress dialog by touching outside it while the delete
			// runs.
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(getString(R.string.message_deleting));
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			DeteleFriendCardParam param = new DeteleFriendCardParam();
			param.setUserId(AppContents.getUserInfo().getUserId());
			param.setCardId(mCardData.getMingPianId());
			
			ApiAccessor apiAccessor = new ApiAccessor(CardDetailActivity.this);
			com.velneza.businesscard.data.Result result = apiAccessor.execute("http://cardserver.example/deleteRelativeC", param,
					com.velneza.businesscard.data.Result.class);
			
			try {
				MingPiansDao mingPiansDao = new MingPiansDao(getHelper());
				// On server success the local row is deleted by id. Otherwise the row is kept, set
				// to tag 3 and saved.
				if (result != null && result.getCode() == 0) {
					mingPiansDao.deleteById(mCardData.getId());
				} else {
					mCardData.setTag(3);
					mingPiansDao.createOrUpdate(mCardData);
				}
				
				HistorydataDao historydataDao = new HistorydataDao(getHelper());
				// A history entry with the same id, if one exists, is set to tag 4 whichever
				// branch ran above.
				if (historydataDao.idExists(mCardData.getId())) {
					Historydata historydata = historydataDao.queryForEq("id",
							mCardData.getId()).get(0);
					historydata.setTag(4);
					historydataDao.createOrUpdate(historydata);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The dialog is dismissed and the screen closed in every case, including when the
			// server call fails or a SQLException was caught.
			progressDialog.dismiss();
			finish();
		}
	}
}
