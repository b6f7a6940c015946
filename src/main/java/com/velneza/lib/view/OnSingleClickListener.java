package com.velneza.lib.view;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止连击的点击监听：距上次有效点击不足 500ms 的点击被忽略。
 */
public abstract class OnSingleClickListener implements View.OnClickListener {

	private static final long MIN_CLICK_INTERVAL = 500;

	// Starts one interval back so the very first click always passes.
	private long mLastClickTime = -MIN_CLICK_INTERVAL;

	@Override
	public void onClick(View v) {
		long now = SystemClock.elapsedRealtime();
		if (now - mLastClickTime < MIN_CLICK_INTERVAL) {
			return;
		}
		mLastClickTime = now;
		doOnClick(v);
	}

	public abstract void doOnClick(View v);
}
