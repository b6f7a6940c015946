/*
 * Builds a named card view through CardStyleUnit.getCardStyleView for each style in
 * Constants.STYLES. For each one it checks the tag, the name and that the vip view is visible. An
 * empty style falls back to the first style, "0" is kept as given, and style 30 gets the
 * cblue_grey_two background color.
 */
package com.velneza.businesscard.common;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.velneza.businesscard.R;
import com.velneza.businesscard.db.data.MingPians;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CardStyleUnitTest {
	private Context context = RuntimeEnvironment.getApplication();

	private View build(String style) {
		MingPians card = new MingPians();
		card.setName("张三");
		card.setStyle(style);
		// Every card gets auth level 1, and with it the vip view must show.
		card.setAuthLevel("1");
		return CardStyleUnit.getCardStyleView(context, card);
	}

	@Test
	public void everyStyleGetsItsLayoutAndTag() {
		for (String style : Constants.STYLES) {
			View card = build(style);
			assertEquals(style, card.getTag());
			assertEquals("张三", ((TextView) card.findViewById(R.id.card_name)).getText().toString());
			assertEquals(View.VISIBLE, card.findViewById(R.id.vip).getVisibility());
		}
		assertEquals(Constants.STYLES[0], build("").getTag());
		assertEquals("0", build("0").getTag());
		assertEquals(context.getColor(R.color.cblue_grey_two),
				((ColorDrawable) build("30").findViewById(R.id.card_bg).getBackground()).getColor());
	}
}
