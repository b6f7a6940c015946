/*
 * These tests run the ORMLite DAOs on the database that OpenHelperManager opens with
 * DatabaseHelper. setUp logs in as number 13800000001 with user id u1. The assertions show which
 * queries follow that login: the card lists filter by it, and the message list, count and clear
 * act only on u1's rows. getCardByCardId still finds a card kept under another number. tearDown
 * closes the database through Host.closeDatabase.
 */
package com.velneza.businesscard.db;

import static org.junit.Assert.assertEquals;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.velneza.businesscard.Host;
import com.velneza.businesscard.common.AppContents;
import com.velneza.businesscard.db.dao.MessageDao;
import com.velneza.businesscard.db.dao.MingPiansDao;
import com.velneza.businesscard.db.dao.ServerDataDao;
import com.velneza.businesscard.db.data.Message;
import com.velneza.businesscard.db.data.MingPians;
import com.velneza.businesscard.db.data.ServerData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {
	private DatabaseHelper helper;

	@Before
	public void setUp() {
		helper = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
		AppContents.getUserInfo().setLoginInfo("13800000001", "secret", "u1", true);
	}

	@After
	public void tearDown() throws Exception {
		Host.closeDatabase();
	}

	/**
	 * The id joins ConnectedId and card id, so the same card id stored under two numbers gets two
	 * distinct keys.
	 */
	private static MingPians card(String connectedId, String userId, String cardId, int tag, String pinyin,
			String cardTag) {
		MingPians card = new MingPians();
		card.setId(connectedId + cardId);
		card.setConnectedId(connectedId);
		card.setUserId(userId);
		card.setMingPianId(cardId);
		card.setTag(tag);
		card.setPinyin(pinyin);
		card.setCardTag(cardTag);
		return card;
	}

	@Test
	public void cardsAreSortedIntoOwnFriendsAndDeleted() throws Exception {
		MingPiansDao dao = new MingPiansDao(helper);
		// Of these, only main and vice belong to u1, with cardTag "0" and "1". zhang and li are
		// friends with Tag 1, gone has Tag 3, and other is under a different number.
		dao.create(card("13800000001", "u1", "vice", 1, "wo", "1"));
		dao.create(card("13800000001", "u1", "main", 0, "wo", "0"));
		dao.create(card("13800000001", "u2", "zhang", 1, "zhangsan", "0"));
		dao.create(card("13800000001", "u3", "li", 1, "lisi", "0"));
		dao.create(card("13800000001", "u4", "gone", 3, "wangwu", "0"));
		dao.create(card("13900000002", "u5", "other", 1, "aa", "0"));

		List<MingPians> own = dao.getUserCard();
		// getUserCard returns both of u1's cards, main before vice, even though vice was inserted
		// first.
		assertEquals("main", own.get(0).getMingPianId());
		assertEquals("vice", own.get(1).getMingPianId());
		assertEquals(2, own.size());

		List<MingPians> friends = dao.getUserFriendCard();
		assertEquals(2, friends.size());
		// The friends are ordered by pinyin, so lisi comes before zhangsan. The Tag 3 card and the
		// other number's card are left out.
		assertEquals("li", friends.get(0).getMingPianId());
		assertEquals("zhang", friends.get(1).getMingPianId());

		List<MingPians> deleted = dao.getDeleteCards();
		assertEquals(1, deleted.size());
		assertEquals("gone", deleted.get(0).getMingPianId());
		// This lookup is not limited to the logged-in number.
		assertEquals(1, dao.getCardByCardId("other").size());
	}

	@Test
	public void messagesArePagedNewestFirstAndUnreadAreCounted() throws Exception {
		MessageDao dao = new MessageDao(helper);
		for (int i = 1; i <= 5; i++) {
			Message message = new Message();
			message.setId("m" + i);
			message.setUserId("u1");
			message.setContext("message " + i);
			message.setTime("2026/12/0" + i + " 10:00:00");
			// Messages 1 and 2 are read and 3 to 5 are unread.
			message.setRead(i <= 2);
			dao.create(message);
		}
		Message other = new Message();
		other.setId("x");
		other.setUserId("u9");
		other.setContext("not mine");
		other.setTime("2026/12/09 10:00:00");
		dao.create(other);

		// Only u1's three unread messages are returned, newest time first, so message 5 is at
		// index 0.
		assertEquals(3, dao.getMessageData().size());
		assertEquals("message 5", dao.getMessageData().get(0).getContext());
		assertEquals(5, dao.getMessageCount());
		// Pages are numbered from 0, newest first: 5,4 | 3,2 | 1. So page 1 with size 2 starts at
		// message 3, and page 2 holds only message 1.
		List<Message> secondPage = dao.getAllMessage(1, 2);
		assertEquals(2, secondPage.size());
		assertEquals("message 3", secondPage.get(0).getContext());
		assertEquals(1, dao.getAllMessage(2, 2).size());
		// This deletes and counts all five of u1's messages. The u9 message is left, so countOf is
		// 1.
		assertEquals(5, dao.clearMessageData());
		assertEquals(1, dao.countOf());
	}

	@Test
	public void theServiceCardIsReadBackWithItsEnglishDepartment() throws Exception {
		ServerData card = new ServerData();
		card.setMingPianId("s0");
		card.setEnCompName("Card Service");
		card.setEnDepartment("Support");
		ServerDataDao dao = new ServerDataDao(helper);
		dao.create(card);
		// getSerData reads back the stored card with its English company and department.
		assertEquals("Support", dao.getSerData().getEnDepartment());
		assertEquals("Card Service", dao.getSerData().getEnCompName());
	}
}
