/*
 * Exercises the group tab of NaviActivity: a group named 同事 is created, both phone-book contacts
 * are added to it through SelectContactActivity, and the group is then sent a plain SMS or the
 * user's own card through SelectContactSendActivity. setUp puts two contacts into the phone book
 * and an own card m1 into the application's list, then switches NaviActivity to the group tab. The
 * helpers groupWithMembers and send chain the screens in the order the app needs, and the tests
 * check the SMS intent and what the CardServer stub recorded.
 */
package com.velneza.businesscard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velneza.businesscard.BusinessCardApplication;
import com.velneza.businesscard.Host;
import com.velneza.businesscard.R;
import com.velneza.businesscard.common.AppContents;
import com.velneza.businesscard.db.data.MingPians;
import com.velneza.stub.CardServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class GroupActivityTest {
	private CardServer server;
	private ActivityController<NaviActivity> controller;
	/**
	 * The running NaviActivity; activities started from its tabs are read from its shadow, not the
	 * tab's.
	 */
	private NaviActivity navi;

	@Before
	public void setUp() throws Exception {
		server = CardServer.start();
		Host.install();
		AppContents.getUserInfo().setLoginInfo("13800000001", "pw", "u1", true);
		// Each row is name, number and pinyin; the members later list 韩梅梅 before 李雷.
		Contacts.phoneBook(new Object[] { "韩梅梅", "13700000003", "han mei mei" },
				new Object[] { "李雷", "13700000001", "li lei" });
		MingPians myCard = new MingPians();
		myCard.setMingPianId("m1");
		myCard.setName("王小明");
		myCard.setPhone("13800000001");
		((BusinessCardApplication) RuntimeEnvironment.getApplication()).mMyCardList.add(myCard);
		controller = Robolectric.buildActivity(NaviActivity.class).setup();
		navi = controller.get();
		// Switches to the group tab, which tab() reads under the id "2".
		navi.findViewById(R.id.group_text).performClick();
	}

	@After
	public void tearDown() throws Exception {
		Host.closeDatabase();
		server.stop();
	}

	private Activity tab() {
		// The slot "2" first holds the group list and, once a group is opened, the
		// GroupItemActivity, so callers fetch it anew each time.
		return navi.getLocalActivityManager().getActivity("2");
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Picks an item of the latest MMAlert list (its row 0 is the title). */
	private static void choose(int item) {
		ViewGroup list = ShadowDialog.getLatestDialog().findViewById(net.sourceforge.gallarel.R.id.content_list);
		list.getChildAt(item + 1).performClick();
	}

	/** Creates the group 同事 with both contacts, as the screens do, and opens it. */
	private GroupItemActivity groupWithMembers() throws Exception {
		tab().findViewById(R.id.title_right).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("同事");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the main looper so the new group row is in the list before it is clicked.
		ShadowLooper.idleMainLooper();
		((ListView) tab().findViewById(R.id.group_list)).performItemClick(null, 0, 0);
		GroupItemActivity items = (GroupItemActivity) tab();

		items.findViewById(R.id.title_right).performClick();
		// Item 0 of the group's menu adds members.
		choose(0);
		Intent intent = shadowOf(navi).getNextStartedActivity();
		SelectContactActivity select = Robolectric.buildActivity(SelectContactActivity.class, intent).setup().get();
		// Waits until both phone-book contacts have loaded before selecting all.
		Host.waitFor(() -> ((ListView) select.findViewById(R.id.contact_list)).getAdapter().getCount() == 2);
		select.findViewById(R.id.select_all).performClick();
		select.findViewById(R.id.title_right).performClick();
		Host.waitFor(select::isFinishing);
		assertEquals(select.getString(R.string.message_add_success), ShadowToast.getTextOfLatestToast());
		controller.pause().resume(); // back from the selection
		return items;
	}

	@Test
	public void aGroupIsCreatedAndContactsAddedToIt() throws Exception {
		GroupItemActivity items = groupWithMembers();
		assertEquals("同事", items.getTitle().toString());
		ListView members = items.findViewById(R.id.group);
		assertEquals(2, members.getAdapter().getCount());
		assertEquals("韩梅梅", text(members.getAdapter().getView(0, null, members), R.id.group_item_name));
		assertEquals("李雷", text(members.getAdapter().getView(1, null, members), R.id.group_item_name));

		items.findViewById(R.id.title_back).performClick();
		ListView groups = tab().findViewById(R.id.group_list);
		View row = groups.getAdapter().getView(0, null, groups);
		assertEquals("同事", text(row, R.id.group_name));
		// The group list row shows the name and the member count followed by 人.
		assertEquals("2人", text(row, R.id.item_count));
	}

	/** Sends to the group in the chosen way (0 with the user's card, 1 a plain SMS) as far as the SMS app. */
	private SelectContactSendActivity send(GroupItemActivity items, int way) throws Exception {
		// Advances the clock a second before opening the group's menu again.
		SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1000);
		items.findViewById(R.id.title_right).performClick();
		// Item 1 opens the send choices; way then picks within them.
		choose(1);
		choose(way);
		SelectContactSendActivity send = Robolectric.buildActivity(SelectContactSendActivity.class,
				shadowOf(navi).getNextStartedActivity()).setup().get();
		Host.waitFor(() -> ((ListView) send.findViewById(R.id.contact_list)).getAdapter().getCount() == 2);
		// title_right sends to the listed members, starting the SMS app for a result.
		send.findViewById(R.id.title_right).performClick();
		return send;
	}

	@Test
	public void aGroupIsSentAnSms() throws Exception {
		SelectContactSendActivity send = send(groupWithMembers(), 1);
		assertEquals("同事", send.getTitle().toString());
		Intent sms = shadowOf(send).getNextStartedActivityForResult().intent;
		// Every number is followed by a comma, members in list order; a plain SMS has an empty
		// body.
		assertEquals("smsto:13700000003,13700000001,", sms.getDataString());
		assertEquals("", sms.getStringExtra("sms_body"));
		// Reporting RESULT_OK from the SMS app finishes the screen.
		shadowOf(send).receiveResult(sms, Activity.RESULT_OK, null);
		assertTrue(send.isFinishing());
	}

	@Test
	public void aGroupIsSentTheUsersCardWhoseNumbersReachTheServer() throws Exception {
		SelectContactSendActivity send = send(groupWithMembers(), 0);
		Intent sms = shadowOf(send).getNextStartedActivityForResult().intent;
		// The body ends with the web link to the own card m1.
		String link = "http://card.example/showcardC?cId=m1";
		assertTrue(sms.getStringExtra("sms_body").endsWith(link));

		// what the SMS app sent: to both members, and one message of the user's own
		String now = String.valueOf(System.currentTimeMillis());
		// Fakes the phone's sms table as the SMS app left it: the card body to both members and an
		// unrelated sent message to a third number.
		Contacts.serve("sms", new String[] { "_id", "address", "person", "body", "date", "type" },
				new Object[] { 1, "13700000003", null, sms.getStringExtra("sms_body"), now, 2 },
				new Object[] { 2, "13600000000", null, "你好", now, 2 },
				new Object[] { 3, "13700000001", null, sms.getStringExtra("sms_body"), now, 2 });
		shadowOf(send).receiveResult(sms, Activity.RESULT_OK, null);
		assertTrue(send.isFinishing());
		Thread.sleep(9500); // the screen looks at the sent box ten seconds later
		// Only the two rows with the card body count, so the stub records m1 for each member
		// number and nothing for 13600000000.
		Host.waitFor(() -> server.sentCards.size() == 2);
		assertEquals(Set.of("m1"), server.sentCards.get("13700000001"));
		assertEquals(Set.of("m1"), server.sentCards.get("13700000003"));
		// the card had not been uploaded yet (tag 0): it comes along
		assertEquals("王小明", server.cards.get("m1").get("Name").getAsString());
	}
}
