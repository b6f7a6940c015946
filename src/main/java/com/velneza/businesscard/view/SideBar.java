/*
 * A vertical strip that draws 27 index letters in equal slots and turns the vertical position of a
 * touch into one of them. It shows that letter in the bound TextView and scrolls the bound
 * ListView to it. setListView and setTextView must both be called before the first touch, because
 * onTouchEvent dereferences both.
 */
package com.velneza.businesscard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * 通讯录右侧的字母索引条：# A-Z。按下或滑动时在 TextView 中显示字母，并把列表移到
 * 该字母的第一行（adapter 的 getPositionForSection 以字符编码为 section，无匹配返回 -1）。
 */
public class SideBar extends View {

	private static final char[] LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	private ListView mListView;
	private TextView mTextView;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setListView(ListView listView) {
		mListView = listView;
	}

	public void setTextView(TextView textView) {
		mTextView = textView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mTextView.setVisibility(View.INVISIBLE);
			return true;
		}
		// Maps touch y to a slot. On an 810px bar each slot is 30px, so y=95 gives 95/810*27 =
		// 3.17, which is index 3, letter C. Drags above or below the bar give out-of-range
		// indexes, which are clamped next.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		if (index < 0) {
			index = 0;
		} else if (index >= LETTERS.length) {
			index = LETTERS.length - 1;
		}
		char letter = LETTERS[index];
		mTextView.setText(String.valueOf(letter));
		mTextView.setVisibility(View.VISIBLE);

		// The lists have no header views, so the adapter is the section indexer itself.
		SectionIndexer indexer = (SectionIndexer) mListView.getAdapter();
		// The char widens to its code, for example 'C' as 67, which is the section value the
		// adapter is described as using.
		int position = indexer.getPositionForSection(letter);
		if (position != -1) {
			mListView.setSelection(position);
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float slot = (float) getHeight() / LETTERS.length;
		mPaint.setColor(Color.DKGRAY);
		// Text size is 70% of the smaller of slot height and bar width, so each letter fits a
		// narrow bar.
		mPaint.setTextSize(Math.min(slot, getWidth()) * 0.7f);
		mPaint.setTextAlign(Paint.Align.CENTER);
		float x = getWidth() / 2f;
		for (int i = 0; i < LETTERS.length; i++) {
			// Baseline placed so the letter sits centred in its slot.
			float y = slot * i + (slot - mPaint.ascent() - mPaint.descent()) / 2f;
			canvas.drawText(String.valueOf(LETTERS[i]), x, y, mPaint);
		}
	}
}
