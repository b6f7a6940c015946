/*
 * Tests HistoryDataActivity, the history of sent cards, opened from SendCardActivity's add button
 * over 25 Historydata rows written straight into the database. The list pages 20 rows at a time
 * behind a look-next footer and can be cleared. A row of a deleted friend offers adding the card
 * back, which updates the CardServer stub's friend set and the local card and history tags, then
 * opens ShowCardActivity.
 */
package com.velneza.businesscard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velneza.businesscard.Host;
import com.velneza.businesscard.R;
import com.velneza.businesscard.common.AppContents;
import com.velneza.businesscard.db.dao.HistorydataDao;
import com.velneza.businesscard.db.dao.MessageDao;
import com.velneza.businesscard.db.dao.MingPiansDao;
import com.velneza.businesscard.db.data.Historydata;
import com.velneza.businesscard.db.data.MingPians;
import com.velneza.stub.CardServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HistoryDataActivityTest {
	private CardServer server;
	/**
	 * Built afresh by open() in each test.
	 */
	private HistoryDataActivity activity;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		server = CardServer.start();
		// Only the login is set here; each test seeds its server cards before calling open().
		AppContents.getUserInfo().setLoginInfo("13800000001", "pw", "u1", true);
	}

	@After
	public void tearDown() throws Exception {
		Host.closeDatabase();
		server.stop();
	}

	/** 25 sent cards, c24 the newest, named deletedName; the friend behind c24 was deleted (tag 4). */
	private void open(String deletedName) throws Exception {
		// SendCardActivity is built first for its database helper and its add_button, which starts
		// the history screen.
		SendCardActivity tab = Robolectric.buildActivity(SendCardActivity.class).setup().get();
		HistorydataDao dao = new HistorydataDao(tab.getHelper());
		for (int i = 0; i < 25; i++) {
			Historydata card = new Historydata();
			// The history row id is the login phone followed by the card id, the same id the tests
			// later use to look up the MingPians row.
			card.setId("13800000001c" + i);
			card.setConnectedId("13800000001");
			card.setMingPianId("c" + i);
			card.setUserId("u2");
			card.setName(i == 24 ? deletedName : "名" + i);
			card.setSendCardId("s" + i);
			card.setTag(i == 24 ? 4 : 1);
			// Two-digit minutes 00 to 24 keep text order equal to time order, so c24 is newest and
			// lists first.
			card.setModifyTime(String.format("2024/01/01 10:%02d:00", i));
			dao.create(card);
		}
		tab.findViewById(R.id.add_button).performClick();
		Intent intent = shadowOf(tab).getNextStartedActivity();
		activity = Robolectric.buildActivity(HistoryDataActivity.class, intent).setup().get();
		list = (ListView) activity.findViewById(R.id.history_listview);
		Host.waitFor(() -> rows() > 0);
	}

	private int rows() {
		// Rows without the look-next footer, which the adapter counts as an extra item.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private View row(int position) {
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void pagesThroughTheHistoryAndClearsIt() throws Exception {
		open("名24");
		// First page: the 20 newest, with the footer at position 20.
		assertEquals(20, rows());
		TextView foot = (TextView) list.getAdapter().getView(20, null, list);
		assertEquals(activity.getString(R.string.look_next), foot.getText().toString());
		foot.performClick();
		// The second page brings the remaining 5 and hides the footer.
		Host.waitFor(() -> rows() == 25);
		assertEquals(View.GONE, foot.getVisibility());

		activity.findViewById(R.id.title_right).performClick();
		// Confirming the clear empties both the list and the table and hides the clear button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, rows());
		assertEquals(0, new HistorydataDao(activity.getHelper()).getHistoryCount());
		assertEquals(View.GONE, activity.findViewById(R.id.title_right).getVisibility());
	}

	@Test
	public void resendsACardAndAddsBackADeletedFriend() throws Exception {
		JsonObject card = new JsonObject();
		// The server copy of c24 holds only its MingPianId, yet the card shown later carries the
		// name 名24.
		card.addProperty("MingPianId", "c24");
		server.cards.put("c24", card);
		open("名24");

		// Row 1 is c23, a live friend with tag 1: it can be resent but not added.
		View sent = row(1);
		assertEquals(View.GONE, sent.findViewById(R.id.add_card_button).getVisibility());
		sent.findViewById(R.id.send_card_button).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(SendCardToOthersActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("名23", ((MingPians) intent.getParcelableExtra("INTENT_CARD")).getName());

		View deleted = row(0);
		assertEquals(View.GONE, deleted.findViewById(R.id.send_card_button).getVisibility());
		// Row 0 is c24 with tag 4; adding it back finishes after the click returns, so the test
		// waits until ShowCardActivity is started.
		deleted.findViewById(R.id.add_card_button).performClick();
		Host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

		// After the add, the server friend set, the MingPians row and the history row agree that
		// c24 is a friend again, and the row now offers sending.
		assertTrue(server.friends.get("u1").contains("c24"));
		assertEquals(1, new MingPiansDao(activity.getHelper()).queryForId("13800000001c24").getTag());
		assertEquals(1, new HistorydataDao(activity.getHelper()).queryForId("13800000001c24").getTag());
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.send_card_button).getVisibility());
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShowCardActivity.class.getName(), intent.getComponent().getClassName());
		ShowCardActivity show = Robolectric.buildActivity(ShowCardActivity.class, intent).setup().get();
		assertEquals(show.getString(R.string.card_from_where, "名24"),
				((TextView) show.findViewById(R.id.title_text)).getText().toString());
		assertEquals("名24", ((TextView) show.findViewById(R.id.card_name)).getText().toString());
	}

	@Test
	public void aDeletedFriendWithoutANameIsAddedBackUnderHashWithTheNextMessageId() throws Exception {
		// An empty server copy and an empty name for c24.
		server.cards.put("c24", new JsonObject());
		open("");
		row(0).findViewById(R.id.add_card_button).performClick();
		Host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals("#", new MingPiansDao(activity.getHelper()).queryForId("13800000001c24").getPinyin());
		// Adding back also stores a Message; with none stored before, its id is 1.
		assertNotNull(new MessageDao(activity.getHelper()).queryForId("1"));
	}
}
