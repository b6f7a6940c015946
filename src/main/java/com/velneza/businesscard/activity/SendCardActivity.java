/*
 * Third tab of the main menu. Two title-bar buttons open the send history and others' cards, one
 * button sends the user's main card, and another hands scanning to an external barcode scanner
 * app. A successful scan is forwarded as a string to QRResultActivity.
 */
package com.velneza.businesscard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.velneza.businesscard.R;
import com.velneza.lib.view.OnSingleClickListener;

/**
 * 发名片（主菜单第三个标签）：发送自己的名片、发送记录、他人名片、扫描二维码
 */
public class SendCardActivity extends TitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_card_layout);
		// 标题栏右侧两个按钮：发送记录、他人名片（标签名由主菜单显示）
		setTitleAddButtonText(R.string.send_history);
		setTitleAddButton(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				startActivity(new Intent(SendCardActivity.this, HistoryDataActivity.class));
			}
		});
		setTitleEditButtonText(R.string.others_card);
		setTitleEditButton(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				startActivity(new Intent(SendCardActivity.this, OthersCardActivity.class));
			}
		});

		findViewById(R.id.send_card_button).setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// 主卡没有姓名就是还没有名片
				if (mApplication.mMyCardList.get(0).getName().length() > 0) {
					// mMyCardList must hold at least one card; index 0 is passed whole as a
					// parcelable under INTENT_CARD for SendCardToOthersActivity.
					Intent intent = new Intent(SendCardActivity.this, SendCardToOthersActivity.class);
					intent.putExtra("INTENT_CARD", mApplication.mMyCardList.get(0));
					startActivity(intent);
				} else {
					Toast.makeText(SendCardActivity.this, R.string.message_no_card, Toast.LENGTH_SHORT).show();
				}
			}
		});

		findViewById(R.id.scan_qr_button).setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// 交给手机上的条码扫描程序
				startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), 0);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the only one started here, so only resultCode is checked and a
		// cancelled scan does nothing. SCAN_RESULT carries the scanner's decoded text.
		if (resultCode == RESULT_OK) {
			Intent intent = new Intent(this, QRResultActivity.class);
			intent.putExtra("INTENT_QR", data.getStringExtra("SCAN_RESULT"));
			startActivity(intent);
		}
	}
}
