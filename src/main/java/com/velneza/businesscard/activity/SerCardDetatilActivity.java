/*
 * Shows a service provider's card passed in the INTENT_CARD extra, with the title taken from
 * INTENT_CARD_NAME. Formatted text views are filled from the card's company, description, address,
 * phone, web and e-mail fields. Tapping the phone places a call, the web line opens a browser, the
 * e-mail line starts a plain-text send, and the send button opens SendSmsActivity.
 */
package com.velneza.businesscard.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velneza.businesscard.R;
import com.velneza.businesscard.db.data.MingPians;
import com.velneza.lib.view.OnSingleClickListener;

/**
 * 客服名片：服务方的名称、简介、地址、电话、网址和邮箱；点电话拨号，点网址打开浏览器，点邮箱写邮件，
 * "联系客服"打开 SendSmsActivity。
 */
public class SerCardDetatilActivity extends TitleActivity {

	private MingPians mCardData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.server_card_detail_layout);
		setTitleBackButtonVisible(true);
		setTitle(getIntent().getStringExtra("INTENT_CARD_NAME"));
		mCardData = getIntent().getParcelableExtra("INTENT_CARD");

		((TextView) findViewById(R.id.ser_name)).setText(mCardData.getCompany());
		((TextView) findViewById(R.id.ser_en)).setText(mCardData.getEnCompName());
		((TextView) findViewById(R.id.ser_detail)).setText(mCardData.getCompDescribtion());
		((TextView) findViewById(R.id.address)).setText(getString(R.string.ser_address,
				mCardData.getCompAddress()));

		TextView tel = (TextView) findViewById(R.id.tel);
		tel.setText(getString(R.string.ser_tel, mCardData.getPhone()));
		tel.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// ACTION_CALL places the call directly without showing the dialer first, and
				// Android requires the CALL_PHONE permission for it.
				startActivity(new Intent("android.intent.action.CALL", Uri.parse("tel:"
						+ mCardData.getPhone())));
			}
		});

		TextView web = (TextView) findViewById(R.id.web);
		web.setText(getString(R.string.ser_web, mCardData.getPerNetAddress()));
		web.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				String url = mCardData.getPerNetAddress();
				if (!url.contains("http://") && !url.contains("https://")) {
					url = "http://" + url;
				}
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});

		TextView email = (TextView) findViewById(R.id.card_email);
		email.setText(getString(R.string.ser_email, mCardData.getEmail()));
		email.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				// text/plain with EXTRA_EMAIL fills in the recipient. Without a chooser, any app
				// that accepts plain-text sends may handle it.
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_EMAIL, new String[] { mCardData.getEmail() });
				startActivity(intent);
			}
		});

		findViewById(R.id.send_button).setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				startActivity(new Intent(SerCardDetatilActivity.this, SendSmsActivity.class));
			}
		});
	}
}
