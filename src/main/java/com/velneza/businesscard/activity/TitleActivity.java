/*
 * Gives subclasses a shared title bar. onCreate sets a frame layout that holds the bar and an
 * empty body, and the overridden setContentView then inflates each subclass layout into that body
 * instead of replacing the whole window. The setters show, label or wire the bar's back, right,
 * add, edit, cart and order controls, and setTitle keeps the bar text in step with the activity
 * title. Subclasses must call super.onCreate before setContentView or setTitle, because the views
 * those methods use are looked up there.
 */
package com.velneza.businesscard.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velneza.businesscard.R;
import com.velneza.lib.view.OnSingleClickListener;

public class TitleActivity extends BaseActivity {

	private TextView mTitleText;
	private Button mTitleBackButton;
	private Button mTitleRightButton;
	private RelativeLayout mTitleLayout;
	private Button mAddButton;
	private Button mEditButton;
	private Button mCatButton;
	private FrameLayout mBody;
	private LinearLayout mTwoLayout;
	private LinearLayout mOrderNow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Calls the base version directly, because this class's own setContentView inflates into
		// mBody, which does not exist until this frame is set and findViews has run.
		super.setContentView(R.layout.title_layout);
		findViews();
		initTitleBar();
	}

	@Override
	public void setContentView(int layoutResID) {
		// Attaching to mBody with attachToRoot set to true adds the inflated layout as a child of
		// the body. A second call adds another child to the body instead of replacing the first.
		getLayoutInflater().inflate(layoutResID, mBody,
				true);
	}

	private void findViews() {
		mTitleText = (TextView) findViewById(R.id.title_text);
		mTitleBackButton = (Button) findViewById(R.id.title_back);
		mTitleRightButton = (Button) findViewById(R.id.title_right);
		mTitleLayout = (RelativeLayout) findViewById(R.id.title);
		mBody = (FrameLayout) findViewById(R.id.body);
		mEditButton = (Button) findViewById(R.id.edit_button);
		mAddButton = (Button) findViewById(R.id.add_button);
		mCatButton = (Button) findViewById(R.id.shopping_button);
		mTwoLayout = (LinearLayout) findViewById(R.id.two_button);
		mOrderNow = (LinearLayout) findViewById(R.id.cart_button);
	}

	private void initTitleBar() {
		// Only the back button is wired here; every other bar control has no listener until a
		// subclass sets one.
		mTitleBackButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				back();
			}
		});
	}

	@Override
	public void setTitle(CharSequence title) {
		// Sets the activity title through super as well as the bar text, so both show the same
		// string.
		super.setTitle(title);
		mTitleText.setText(title);
	}

	@Override
	public void setTitle(int titleId) {
		super.setTitle(titleId);
		mTitleText.setText(titleId);
	}

	public void setTitleRightButton(CharSequence text) {
		mTitleRightButton.setText(text);
	}

	public void setTitleRightButton(int resid) {
		mTitleRightButton.setText(resid);
	}

	public void setTitleRightButtonBG(int resid) {
		mTitleRightButton.setBackgroundResource(resid);
	}

	public void setTitleRightButtonTextColor(int color) {
		mTitleRightButton.setTextColor(color);
	}

	public void setTitleRightButton(CharSequence text, View.OnClickListener l) {
		mTitleRightButton.setText(text);
		mTitleRightButton.setOnClickListener(l);
		mTitleRightButton.setVisibility(View.VISIBLE);
	}

	// 设置清空操作
	public void setTitleShopClearButton(int textid, int resid,
			View.OnClickListener l) {
		// The clear and cart setters share mCatButton, so whichever is called last decides its
		// background and listener.
		mCatButton.setBackgroundResource(resid);
		mCatButton.setText(textid);
		mCatButton.setOnClickListener(l);
		mCatButton.setVisibility(View.VISIBLE);
	}

	// 设置购物车按钮
	public void setTitleShopCatButton(int resid, View.OnClickListener l) {
		mCatButton.setBackgroundResource(resid);
		mCatButton.setOnClickListener(l);
		mCatButton.setVisibility(View.VISIBLE);
	}

	// 设置立即下单操作
	public void setTitleOrderButton(View.OnClickListener l) {
		mOrderNow.setOnClickListener(l);
		mOrderNow.setVisibility(View.VISIBLE);
	}

	public void setTitleAddButton(View.OnClickListener l) {
		// The add and edit buttons sit in mTwoLayout, so setting either listener makes the pair's
		// container visible.
		mTwoLayout.setVisibility(View.VISIBLE);
		mAddButton.setOnClickListener(l);
	}

	public void setTitleAddButtonText(int resid) {
		mAddButton.setText(resid);
	}

	public void setTitleEditButton(View.OnClickListener l) {
		mTwoLayout.setVisibility(View.VISIBLE);
		mEditButton.setOnClickListener(l);
	}

	public void setTitleEditButtonText(int resid) {
		mEditButton.setText(resid);
	}

	public void setTitleRightButton(int resid, View.OnClickListener l) {
		mTitleRightButton.setText(resid);
		mTitleRightButton.setOnClickListener(l);
		mTitleRightButton.setVisibility(View.VISIBLE);
	}

	public void setTitleBackButtonVisible(boolean isVisible) {
		mTitleBackButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	public void setTitleRightButtonVisible(boolean isVisible) {
		mTitleRightButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	public void setTitleVisible(boolean isVisible) {
		if (isVisible) {
			mTitleLayout.setVisibility(View.VISIBLE);
		} else {
			// Hiding acts only when the bar is currently visible, and it then also sets the body
			// padding to zero. Showing the bar again restores its visibility but leaves the
			// padding at zero.
			if (mTitleLayout.getVisibility() == View.VISIBLE) {
				mTitleLayout.setVisibility(View.GONE);
				mBody.setPadding(0, 0, 0, 0);
			}
		}
	}

}
