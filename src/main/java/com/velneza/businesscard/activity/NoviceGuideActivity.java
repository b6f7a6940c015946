/*
 * Shows five full-screen guide images in a ViewFlipper, adding one ImageView per drawable in array
 * order, so a child's index matches its array index. Each tap advances one page. A tap on the last
 * page finishes the activity, and first opens LoginActivity when the INTENT_CARD_ACTIVITY extra
 * was true.
 */
package com.velneza.businesscard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.velneza.businesscard.R;
import com.velneza.lib.view.OnSingleClickListener;

/**
 * 新手引导：点击翻到下一页；最后一页之后，首次启动进入登录，否则关闭
 */
public class NoviceGuideActivity extends BaseActivity {

	private int[] mPages = { R.drawable.novice_guide_01, R.drawable.novice_guide_02, R.drawable.novice_guide_03,
			R.drawable.novice_guide_04, R.drawable.novice_guide_05 };
	private ViewFlipper mGuide;
	private boolean mFirstLaunch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.novice_guide_layout);
		mFirstLaunch = getIntent().getBooleanExtra("INTENT_CARD_ACTIVITY", false);
		mGuide = (ViewFlipper) findViewById(R.id.novice_guide);
		for (int page : mPages) {
			ImageView image = new ImageView(this);
			image.setImageResource(page);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			mGuide.addView(image);
		}
		mGuide.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// With five pages the last index is 4, so taps on pages 0 to 3 call showNext and
				// the fifth tap ends the guide.
				if (mGuide.getDisplayedChild() < mPages.length - 1) {
					mGuide.showNext();
				} else {
					if (mFirstLaunch) {
						startActivity(new Intent(NoviceGuideActivity.this, LoginActivity.class));
					}
					finish();
				}
			}
		});
	}
}
