/*
 * Seeds the database with cards of different tags, starts UploadCard and waits until the unsent
 * card carries tag 1 and the dropped card is gone. It then checks what CardServer received and
 * that a card the server does not know keeps tag 3. A second test round-trips a card through
 * setCardToHistory and setHistoryToCard and checks that the contact tool fields survive.
 */
package com.velneza.businesscard.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.velneza.businesscard.Host;
import com.velneza.businesscard.activity.SendCardActivityTest;
import com.velneza.businesscard.db.DatabaseHelper;
import com.velneza.businesscard.db.dao.MingPiansDao;
import com.velneza.businesscard.db.data.MingPians;
import com.velneza.stub.CardServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class UploadCardTest {
	private CardServer server;
	private DatabaseHelper helper;

	@Before
	public void setUp() throws Exception {
		server = CardServer.start();
		helper = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
		AppContents.getUserInfo().setLoginInfo("13800000001", "secret", "u1", true);
	}

	@After
	public void tearDown() throws Exception {
		Host.closeDatabase();
		server.stop();
	}

	/**
	 * Wraps SendCardActivityTest.card with a name built from the card id and the given tag.
	 */
	private MingPians card(String userId, String cardId, int tag) {
		MingPians card = SendCardActivityTest.card(userId, cardId, "名" + cardId);
		card.setTag(tag);
		return card;
	}

	@Test
	public void unsentCardsAreUploadedAndDeletedCardsRemoved() throws Exception {
		MingPiansDao dao = new MingPiansDao(helper);
		MingPians mine = card("u1", "mine", 0);
		mine.setContactToolStyle("QQ");
		mine.setContactToolNumber("10001");
		dao.create(mine);
		dao.create(card("u1", "sent", 1));
		// Both of these cards carry tag 3, but only dropped is held as a friend on the server, so
		// only its removal goes through.
		dao.create(card("u2", "dropped", 3));
		dao.create(card("u3", "unknown", 3));
		Set<String> held = new HashSet<String>();
		held.add("dropped");
		server.friends.put("u1", held);

		// Constructing UploadCard is enough to start the upload; nothing else is called on it.
		new UploadCard(RuntimeEnvironment.getApplication());

		Host.waitFor(() -> dao.getCardByCardId("mine").get(0).getTag() == 1
				&& dao.getCardByCardId("dropped").isEmpty());
		assertEquals("名mine", server.cards.get("mine").get("Name").getAsString());
		assertEquals("QQ", server.cards.get("mine").get("ContactToolStyle").getAsString());
		// A card already tagged 1 is not uploaded again.
		assertTrue(!server.cards.containsKey("sent"));
		// The server's friend set for u1 no longer holds the dropped card.
		assertTrue(held.isEmpty());
		// the server refuses a card it does not know: it stays marked deleted
		assertEquals(3, dao.getCardByCardId("unknown").get(0).getTag());
	}

	@Test
	public void aSentCardAndItsHistoryKeepTheContactToolStyle() {
		MingPians card = card("u2", "c1", 1);
		card.setContactToolStyle("QQ");
		card.setContactToolNumber("10001");
		// Round trip through a history record, with s1 as the second argument.
		MingPians back = UploadCard.setHistoryToCard(UploadCard.setCardToHistory(card, "s1"));
		assertEquals("QQ", back.getContactToolStyle());
		assertEquals("10001", back.getContactToolNumber());
	}
}
