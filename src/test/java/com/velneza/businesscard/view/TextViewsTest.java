/*
 * These tests draw ProTextView and MyTextView on a Canvas whose drawText override records each
 * line's text and paint colour. ProTextView should narrow only the line beside a block added with
 * addBlock. MyTextView should resolve a textColor given as a resource reference. Only the
 * drawText(String, float, float, Paint) overload is recorded.
 */
package com.velneza.businesscard.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.velneza.businesscard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The two views that draw their own lines: where a line is narrowed beside the block, and in which colour. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextViewsTest {
	/**
	 * JUnit makes a new instance for each test, so both lists start empty in every test.
	 */
	private final List<String> lines = new ArrayList<>();
	private final List<Integer> colours = new ArrayList<>();

	/** Lays the view out 200 px wide and draws it, keeping each line's text and paint colour. */
	private void draw(TextView view) {
		// Both dimensions are EXACTLY, so the view is 200 by 400 px whatever its text.
		view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 200, 400);
		view.draw(new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				lines.add(text);
				colours.add(paint.getColor());
			}
		});
	}

	@Test
	public void onlyTheLineBesideTheBlockIsNarrowed() {
		ProTextView view = new ProTextView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
		// Two hundred letters overflow a 200 px line, so at least three lines are drawn.
		view.setText("a".repeat(200));
		// The assertions expect this block to sit beside the second drawn line, index 1.
		view.addBlock(100, view.getLineHeight(), 100, view.getLineHeight());
		draw(view);
		assertTrue(lines.get(1).length() < lines.get(0).length());
		// The third line is as long as the first, so the narrowing stops after the block.
		assertEquals(lines.get(0).length(), lines.get(2).length());
	}

	@Test
	public void theColourGivenByReferenceIsUsed() {
		MyTextView view = new MyTextView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.textColor, "@color/purplish_red").build());
		view.setText("名片");
		draw(view);
		// colours.get(0) is the paint colour of the first drawn line.
		assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.purplish_red), (int) colours.get(0));
	}
}
