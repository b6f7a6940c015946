/*
 * Shows one received card at full size: it reads the card passed under INTENT_CARD, titles the
 * screen with the card's name, builds the card's styled view through CardStyleUnit, sizes the
 * frame to CommonUtil's card width and height, and hands the filled frame to
 * WordSizeUint.changeViewSize.
 */
package com.velneza.businesscard.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.velneza.businesscard.R;
import com.velneza.businesscard.common.CardStyleUnit;
import com.velneza.businesscard.common.CommonUtil;
import com.velneza.businesscard.db.data.MingPians;
import com.velneza.businesscard.unit.WordSizeUint;

public class ShowCardActivity extends TitleActivity {
	private FrameLayout mShowCardLayout;
	private MingPians mCradData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receive_card_layout);
		setTitleBackButtonVisible(true);
		mCradData = (MingPians) getIntent().getParcelableExtra("INTENT_CARD");
		setTitle(getString(R.string.card_from_where, mCradData.getName()));
		mShowCardLayout = (FrameLayout) findViewById(R.id.show_card_layout);
		View view = CardStyleUnit.getCardStyleView(this, mCradData);
		mShowCardLayout.setLayoutParams(new LinearLayout.LayoutParams(
				CommonUtil.cardWidth(), CommonUtil.cardHeight()));
		mShowCardLayout.addView(view);
		// Runs after addView, so the card view is already inside the frame it is given.
		WordSizeUint.changeViewSize(mShowCardLayout);
	}
}
