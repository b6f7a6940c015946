/*
 * Drives the friends' card list tab of NaviActivity under Robolectric against a CardServer stub,
 * whose cards and friends maps each test seeds or edits before acting. setUp logs in as u1, seeds
 * the own card m1 and the friends f1 to f3, builds NaviActivity and waits until the list holds
 * five rows. Tests act on the list, its side bar or its search, build each next screen from the
 * intent the previous one started, and check the screens, the local database through MingPiansDao
 * and what the stub recorded. tearDown closes the database and stops the stub.
 */
package com.velneza.businesscard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.velneza.businesscard.BusinessCardApplication;
import com.velneza.businesscard.Host;
import com.velneza.businesscard.R;
import com.velneza.businesscard.common.AppContents;
import com.velneza.businesscard.db.DatabaseHelper;
import com.velneza.businesscard.db.dao.MingPiansDao;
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

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FriendCardsTest {
	/**
	 * Stub server started anew for every test; its maps hold the server side of cards, friend
	 * lists and service messages.
	 */
	private CardServer server;
	private ActivityController<NaviActivity> navi;
	/**
	 * The card list screen, held by NaviActivity's LocalActivityManager under the id "0".
	 */
	private VcardActivity vcard;
	/**
	 * Row order the tests rely on: 0 the service card, 1 the own card, then 李四 (f2), 刘备 (f3) and
	 * 张三 (f1) at 2 to 4, as the first test asserts.
	 */
	private ListView list;

	@Before
	public void setUp() throws Exception {
		server = CardServer.start();
		Host.install();
		// Logs in as user u1; the own card m1 below carries the same user id and phone.
		AppContents.getUserInfo().setLoginInfo("13800000001", "pw", "u1", true);
		Contacts.serviceCard(OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(),
				DatabaseHelper.class));
		// m1 carries u1's user id and lists as the own card in row 1; f2 below has neither phone
		// nor e-mail, which the contact test uses.
		server.cards.put("m1", Contacts.card("m1", "u1", "王小明", "13800000001", ""));
		server.cards.put("f1", Contacts.card("f1", "u2", "张三", "13900000002", "zs@card.example"));
		// The avatar path that theFullDetailAndTheAvatarZoom later waits to see loaded.
		server.cards.get("f1").addProperty("UserImage", "userImg/u2.png");
		server.cards.put("f2", Contacts.card("f2", "u3", "李四", "", ""));
		server.cards.put("f3", Contacts.card("f3", "u4", "刘备", "13900000004", ""));
		// The server's friend list for u1, a mutable set that the delete test shrinks and checks.
		server.friends.put("u1", new HashSet<>(List.of("f1", "f2", "f3")));

		navi = Robolectric.buildActivity(NaviActivity.class).setup();
		vcard = (VcardActivity) navi.get().getLocalActivityManager().getActivity("0");
		list = vcard.findViewById(R.id.list_group);
		// Five rows: the service card, the own card and the three friends; the list fills in after
		// setup, so the test waits for the count.
		Host.waitFor(() -> list.getAdapter().getCount() == 5);
	}

	@After
	public void tearDown() throws Exception {
		Host.closeDatabase();
		server.stop();
	}

	@Test
	public void friendsFromTheServerAreListedUnderLetterHeaders() {
		// A header shows only where the initial letter changes: 刘备 shares L with 李四, so its header
		// is hidden and expected as null.
		String[] headers = { "客服名片", "我的名片", "L", null, "Z" };
		String[] names = { "客服名片", "王小明", "李四", "刘备", "张三" };
		for (int i = 0; i < names.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView catalog = row.findViewById(R.id.contactitem_catalog);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.contactitem_nick)).getText().toString());
			assertEquals(headers[i], catalog.getVisibility() == View.VISIBLE ? catalog.getText().toString() : null);
		}

		// the side bar jumps to the first name under the touched letter
		View sideBar = vcard.findViewById(R.id.sideBar);
		// Gives the side bar a 20 by 270 size so the touch below lands inside it; an unlaid view
		// has no size.
		sideBar.layout(0, 0, 20, 270);
		sideBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 125, 0));
		assertEquals("L", ((TextView) vcard.findViewById(R.id.position_text)).getText().toString());
		// The touch shows the letter L in position_text and selects row 2, 李四, the first name
		// under L.
		assertEquals(2, list.getSelectedItemPosition());
	}

	@Test
	public void withoutAnOwnCardTheFirstFriendIsUnderItsLetter() {
		((BusinessCardApplication) RuntimeEnvironment.getApplication()).mMyCardList.clear();
		navi.pause().resume();
		String[] headers = { "客服名片", "L", null, "Z" };
		for (int i = 0; i < headers.length; i++) {
			TextView catalog = list.getAdapter().getView(i, null, list).findViewById(R.id.contactitem_catalog);
			assertEquals(headers[i], catalog.getVisibility() == View.VISIBLE ? catalog.getText().toString() : null);
		}
	}

	@Test
	public void searchFindsAFriendAndOpensItsCard() {
		EditText search = vcard.findViewById(R.id.search_text);
		// Typing 张 shows the search results layout holding the single match 张三.
		search.setText("张");
		ListView found = vcard.findViewById(R.id.select_list);
		assertEquals(View.VISIBLE, vcard.findViewById(R.id.select_layout).getVisibility());
		assertEquals(1, found.getAdapter().getCount());

		// Clicking the match starts CardDetailActivity with the card's name and the MingPians card
		// itself as extras.
		found.performItemClick(null, 0, 0);
		Intent intent = shadowOf(vcard).getNextStartedActivity();
		assertEquals(CardDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("张三", intent.getStringExtra("INTENT_CARD_NAME"));
		assertEquals("f1", ((MingPians) intent.getParcelableExtra("INTENT_CARD")).getMingPianId());

		// The delete icon hides the results layout again.
		vcard.findViewById(R.id.delete_icon).performClick();
		assertEquals(View.GONE, vcard.findViewById(R.id.select_layout).getVisibility());
	}

	@Test
	public void theOwnCardOpensMyCard() {
		// Row 1 is the own card; it opens MyCardActivity with INTENT_MY_CARD set to 1 instead of a
		// friend's detail.
		list.performItemClick(null, 1, 1);
		Intent intent = shadowOf(vcard).getNextStartedActivity();
		assertEquals(MyCardActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("INTENT_MY_CARD", 0));
	}

	@Test
	public void theServiceCardAndAMessageToTheService() throws Exception {
		// Row 0, the service card, starts SerCardDetatilActivity, which the test builds from that
		// intent.
		list.performItemClick(null, 0, 0);
		SerCardDetatilActivity service = Robolectric.buildActivity(SerCardDetatilActivity.class,
				shadowOf(vcard).getNextStartedActivity()).setup().get();
		assertEquals("客服名片", service.getTitle().toString());
		assertEquals("微名片客服中心", ((TextView) service.findViewById(R.id.ser_name)).getText().toString());
		// The phone, web and e-mail fields each start an intent carrying the service's fixed
		// number, address or mailbox.
		service.findViewById(R.id.tel).performClick();
		assertEquals("tel:4000000000", shadowOf(service).getNextStartedActivity().getDataString());
		service.findViewById(R.id.web).performClick();
		assertEquals("http://card.example", shadowOf(service).getNextStartedActivity().getDataString());
		service.findViewById(R.id.card_email).performClick();
		assertEquals("help@card.example", shadowOf(service).getNextStartedActivity()
				.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		service.findViewById(R.id.send_button).performClick();
		SendSmsActivity sms = Robolectric.buildActivity(SendSmsActivity.class,
				shadowOf(service).getNextStartedActivity()).setup().get();
		assertEquals(sms.getString(R.string.contact_server), sms.getTitle().toString());
		View send = sms.findViewById(R.id.title_right);
		// Sending with empty feedback only shows the hint toast; nothing reaches the server.
		send.performClick();
		assertEquals(sms.getString(R.string.hint_send_sms), ShadowToast.getTextOfLatestToast());
		assertTrue(server.serviceMessages.isEmpty());

		// Moves the clock a second ahead, so the second send click comes a second after the first.
		SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1000);
		((EditText) sms.findViewById(R.id.feedback)).setText(" 名片打不开 ");
		send.performClick();
		// The screen finishes after a successful send; the test waits for that before reading
		// serviceMessages.
		Host.waitFor(sms::isFinishing);
		assertEquals("u1", server.serviceMessages.get(0)[0]);
		assertEquals("名片打不开", server.serviceMessages.get(0)[1]);
	}

	/** Opens the card at this row of the list as the list does. */
	private CardDetailActivity open(int position) throws Exception {
		// Positions follow the list order from setUp: 2 李四 (f2), 3 刘备 (f3), 4 张三 (f1).
		list.performItemClick(null, position, position);
		CardDetailActivity detail = Robolectric.buildActivity(CardDetailActivity.class,
				shadowOf(vcard).getNextStartedActivity()).setup().get();
		Host.waitFor(() -> true);
		return detail;
	}

	/** Chooses a way from the detail's "contact now" list (its row 0 is the title). */
	private static void contact(CardDetailActivity detail, int way) {
		detail.findViewById(R.id.contact_now).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ViewGroup rows = dialog.findViewById(net.sourceforge.gallarel.R.id.content_list);
		// Ways used by the tests: 0 call, 1 SMS, 2 e-mail.
		rows.getChildAt(way + 1).performClick();
	}

	@Test
	public void aFriendsDetailIsRefreshedWhenTheServerHoldsANewerCopy() throws Exception {
		// A new name with a newer modifyTime on the server copy of f1 makes opening the detail
		// fetch and show it.
		server.cards.get("f1").addProperty("Name", "张三丰");
		server.cards.get("f1").addProperty("modifyTime", "2024-02-01 10:00:00");
		CardDetailActivity detail = open(4);
		// The title is built from the name the list had, while the card body and the stored row
		// already hold the server's new name.
		assertEquals("张三的名片", detail.getTitle().toString());
		assertEquals("张三丰", ((TextView) detail.findViewById(R.id.card_name)).getText().toString());
		MingPiansDao dao = new MingPiansDao(detail.getHelper());
		assertEquals("张三丰", dao.getCardByCardId("f1").get(0).getName());

		// a newer copy without a name is stored too, under "#"
		server.cards.get("f1").addProperty("Name", "");
		server.cards.get("f1").addProperty("modifyTime", "2024-03-01 10:00:00");
		open(4);
		assertEquals("#", dao.getCardByCardId("f1").get(0).getPinyin());
	}

	@Test
	public void callSmsAndEmailFromTheDetail() throws Exception {
		CardDetailActivity detail = open(4);
		contact(detail, 0);
		// Calling asks for confirmation first; the positive button starts the call once the main
		// looper runs.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals("android.intent.action.CALL", intent.getAction());
		assertEquals("tel:13900000002", intent.getDataString());
		// Each later choice comes a second after the previous one on the clock.
		SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1000);
		contact(detail, 1);
		assertEquals("smsto:13900000002", shadowOf(detail).getNextStartedActivity().getDataString());
		SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1000);
		// E-mail starts a text/plain intent addressed to the card's e-mail.
		contact(detail, 2);
		intent = shadowOf(detail).getNextStartedActivity();
		assertEquals("text/plain", intent.getType());
		assertEquals("zs@card.example", intent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		// 李四 has neither a phone nor an e-mail
		detail = open(2);
		// Calling a card without a phone only shows a toast, and so does e-mail without an
		// address; no activity starts.
		contact(detail, 0);
		assertEquals(detail.getString(R.string.mesage_no_phone_or_tel), ShadowToast.getTextOfLatestToast());
		SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1000);
		contact(detail, 2);
		assertEquals(detail.getString(R.string.mesage_no_email), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void aDeletedFriendIsGoneOnceTheServerAgreesAndKeptWithTag3Otherwise() throws Exception {
		// Row 4 is 张三 (f1); with f1 still in the server's friend set, deleting removes it both
		// locally and from that set.
		CardDetailActivity detail = open(4);
		detail.findViewById(R.id.setting_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.waitFor(detail::isFinishing);
		MingPiansDao dao = new MingPiansDao(detail.getHelper());
		assertTrue(dao.getCardByCardId("f1").isEmpty());
		assertEquals(Set.of("f2", "f3"), server.friends.get("u1"));

		// Removing f3 from the server set first means the server does not agree to deleting 刘备
		// (row 3); the local row then stays, with tag 3.
		server.friends.get("u1").remove("f3");
		detail = open(3);
		detail.findViewById(R.id.setting_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.waitFor(detail::isFinishing);
		assertEquals(3, dao.getCardByCardId("f3").get(0).getTag());
	}

	@Test
	public void theFullDetailAndTheAvatarZoom() throws Exception {
		CardDetailActivity detail = open(4);
		// The full detail screen shows the stored name and e-mail of 张三.
		detail.findViewById(R.id.setting_card_detail).performClick();
		ShowCardDetailActivity full = Robolectric.buildActivity(ShowCardDetailActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		assertEquals("张三", ((TextView) full.findViewById(R.id.edit_username)).getText().toString());
		assertEquals("zs@card.example", ((TextView) full.findViewById(R.id.edit_card_email)).getText().toString());
		// 张三 has no web address: its field opens nothing
		full.findViewById(R.id.edit_card_pernetaddress).performClick();
		assertNull(shadowOf(full).getNextStartedActivity());
		ImageView icon = full.findViewById(R.id.icon_image);
		// The avatar from the UserImage path set in setUp arrives after the screen is built, so
		// the test waits for a BitmapDrawable.
		Host.waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);

		// Clicking the avatar starts IconZoomActivity, whose large view gets the image as its
		// background, expected 48 pixels wide.
		icon.performClick();
		IconZoomActivity zoom = Robolectric.buildActivity(IconZoomActivity.class,
				shadowOf(full).getNextStartedActivity()).setup().get();
		View big = zoom.findViewById(R.id.icon);
		Host.waitFor(() -> big.getBackground() != null);
		assertEquals(48, ((BitmapDrawable) big.getBackground()).getBitmap().getWidth());
	}
}
