/*
 * Robolectric test of the screen that picks a card to send. It saves the user's own cards and
 * friends' cards with pinyin, opens OthersCardActivity from the SendCardActivity tab, checks the
 * order of the list, and sends a card found by search.
 */
package com.velneza.businesscard.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velneza.businesscard.Host;
import com.velneza.businesscard.R;
import com.velneza.businesscard.common.AppContents;
import com.velneza.businesscard.db.dao.MingPiansDao;
import com.velneza.businesscard.db.data.MingPians;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OthersCardActivityTest {

	@After
	public void tearDown() throws Exception {
		Host.closeDatabase();
	}

	/**
	 * Builds the card through SendCardActivityTest.card and adds the pinyin.
	 */
	private static MingPians card(String userId, String cardId, String name, String pinyin) {
		MingPians card = SendCardActivityTest.card(userId, cardId, name);
		card.setPinyin(pinyin);
		return card;
	}

	@Test
	public void listsTheUsersCardsFirstAndSendsOneFoundBySearch() throws Exception {
		AppContents.getUserInfo().setLoginInfo("13800000001", "pw", "u1", true);
		SendCardActivity tab = Robolectric.buildActivity(SendCardActivity.class).setup().get();
		// Uses the tab's own helper, so the rows land in the database the screens read.
		MingPiansDao dao = new MingPiansDao(tab.getHelper());
		dao.create(card("u1", "u11", "我", "w"));
		dao.create(card("u1", "u12", "我副", "w"));
		dao.create(card("u2", "c2", "张三", "z"));
		dao.create(card("u3", "c3", "李四", "l"));
		tab.findViewById(R.id.edit_button).performClick();
		Intent intent = shadowOf(tab).getNextStartedActivity();
		OthersCardActivity activity = Robolectric.buildActivity(OthersCardActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.list_group);
		// Four cards are stored but the list holds three; its first row is the vice card "我副".
		Host.waitFor(() -> list.getAdapter().getCount() == 3);

		View mine = list.getAdapter().getView(0, null, list);
		assertEquals("我副", ((TextView) mine.findViewById(R.id.contactitem_nick)).getText().toString());
		assertEquals(activity.getString(R.string.my_vice_card),
				((TextView) mine.findViewById(R.id.contactitem_catalog)).getText().toString());
		View second = list.getAdapter().getView(1, null, list);
		// The second row is 李四, pinyin "l", ahead of 张三's "z".
		assertEquals("李四", ((TextView) second.findViewById(R.id.contactitem_nick)).getText().toString());

		((EditText) activity.findViewById(R.id.search_text)).setText("张");
		// Typing in the search box shows a separate result list, here with one match.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.select_layout).getVisibility());
		ListView found = (ListView) activity.findViewById(R.id.select_list);
		assertEquals(1, found.getAdapter().getCount());
		found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(SendCardToOthersActivity.class.getName(), intent.getComponent().getClassName());
		// Tapping the match starts SendCardToOthersActivity with the chosen card parcelled under
		// INTENT_CARD.
		assertEquals("张三", ((MingPians) intent.getParcelableExtra("INTENT_CARD")).getName());
	}
}
