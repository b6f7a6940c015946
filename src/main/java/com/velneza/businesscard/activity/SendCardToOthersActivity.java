/*
 * Lets the user send the card from the INTENT_CARD extra by SMS or e-mail. Both carry the same
 * text from getMessage, built from the card's name, phone and link. send starts the chosen app,
 * records the card in the history table, then closes this activity.
 */
package com.velneza.businesscard.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.velneza.businesscard.R;
import com.velneza.businesscard.common.CommonUtil;
import com.velneza.businesscard.common.UploadCard;
import com.velneza.businesscard.db.dao.HistorydataDao;
import com.velneza.businesscard.db.data.MingPians;
import com.velneza.lib.view.OnSingleClickListener;

import java.sql.SQLException;

/**
 * 发送一张名片：短信或邮件，内容带查看名片的链接；发出的名片记入发送历史。
 */
public class SendCardToOthersActivity extends TitleActivity {

	private MingPians mCard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_card_to_other_layout);
		setTitle(R.string.send_card_to_other);
		setTitleBackButtonVisible(true);
		mCard = getIntent().getParcelableExtra("INTENT_CARD");

		findViewById(R.id.sms_img_layout).setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// An empty smsto: address opens the messaging app with the body filled in and
				// leaves the recipient for the user to pick.
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
				intent.putExtra("sms_body", getMessage());
				send(intent);
			}
		});

		findViewById(R.id.email_img_layout).setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				// The message/rfc822 type narrows the chooser to e-mail apps. The card's name
				// becomes the subject.
				intent.setType("message/rfc822");
				intent.putExtra(Intent.EXTRA_SUBJECT, mCard.getName());
				intent.putExtra(Intent.EXTRA_TEXT, getMessage());
				send(Intent.createChooser(intent, getString(R.string.select_email)));
			}
		});
	}

	private String getMessage() {
		return getString(R.string.send_card_to_orther, mCard.getName(), mCard.getPhone(),
				CommonUtil.creatUrl(mCard.getMingPianId()));
	}

	/**
	 * 交给短信或邮件程序，并记入发送历史
	 */
	private void send(Intent intent) {
		startActivity(intent);
		try {
			// The history row is written as soon as the other app starts, whether or not the user
			// actually sends. ORMLite's createOrUpdate updates a row whose id already exists
			// instead of adding another. A database failure is only printed, and the activity
			// still finishes.
			new HistorydataDao(getHelper()).createOrUpdate(UploadCard.setCardToHistory(mCard, mCard.getUserId()));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		finish();
	}
}
