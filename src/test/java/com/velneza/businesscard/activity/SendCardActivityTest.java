/*
 * Drives the send tab of SendCardActivity under Robolectric against a CardServer started for each
 * test, with the user logged in as u1 before each test. The send button must refuse while every
 * own card has an empty name, and must pass the first card to SendCardToOthersActivity once that
 * card is named. scan() hands a text back as the scanner's result and opens the QRResultActivity
 * the tab starts with it. A card link is added once: it is stored, sent to the server, noted as a
 * message and written to contacts, and it is refused the second time. Any other text is only
 * shown. tearDown closes the database before stopping the server.
 */
package com.velneza.businesscard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velneza.businesscard.BusinessCardApplication;
import com.velneza.businesscard.Host;
import com.velneza.businesscard.R;
import com.velneza.businesscard.common.AppContents;
import com.velneza.businesscard.db.dao.MessageDao;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SendCardActivityTest {
	/**
	 * Prefix of a card link; the scanned text is this prefix followed by a card id, as in LINK +
	 * "c9".
	 */
	private static final String LINK = "http://cardservice.example/showcardC?cId=";
	private CardServer server;

	@Before
	public void setUp() throws Exception {
		server = CardServer.start();
		// Logs in as user u1, the same id used by card() for own cards and by the server.friends
		// lookup below.
		AppContents.getUserInfo().setLoginInfo("13800000001", "pw", "u1", true);
	}

	@After
	public void tearDown() throws Exception {
		Host.closeDatabase();
		server.stop();
	}

	/**
	 * Builds a card row as stored for the logged-in number, with the tag set to 1. The id is that
	 * number followed by the card id, which is the key the tests pass to queryForId.
	 * UploadCardTest reuses this and then overrides the tag.
	 */
	public static MingPians card(String userId, String cardId, String name) {
		MingPians card = new MingPians();
		card.setId("13800000001" + cardId);
		card.setConnectedId("13800000001");
		card.setUserId(userId);
		card.setMingPianId(cardId);
		card.setName(name);
		card.setTag(1);
		return card;
	}

	@Test
	public void sendsTheUsersOwnCardOnceItHasOne() {
		BusinessCardApplication app = (BusinessCardApplication) RuntimeEnvironment.getApplication();
		// Two own cards, both with empty names, so the first click is refused.
		app.mMyCardList.add(card("u1", "u11", ""));
		app.mMyCardList.add(card("u1", "u12", ""));
		SendCardActivity activity = Robolectric.buildActivity(SendCardActivity.class).setup().get();
		View send = activity.findViewById(R.id.send_card_button);

		send.performClick();
		// With no named card, the tab only toasts message_no_card and starts nothing.
		assertEquals(activity.getString(R.string.message_no_card), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Naming the first card in place is enough: the next click passes that card on as the
		// INTENT_CARD extra.
		app.mMyCardList.get(0).setName("张三");
		// Moves the clock a second ahead between the two clicks, as the click helpers in the other
		// tests do before every click.
		SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1000);
		send.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(SendCardToOthersActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("张三", ((MingPians) intent.getParcelableExtra("INTENT_CARD")).getName());
	}

	/** Scans text with the scanner app from the send tab and opens the screen the tab hands it to. */
	private QRResultActivity scan(String text) {
		SendCardActivity activity = Robolectric.buildActivity(SendCardActivity.class).setup().get();
		activity.findViewById(R.id.scan_qr_button).performClick();
		Intent request = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.google.zxing.client.android.SCAN", request.getAction());
		// Returns the text as the SCAN_RESULT extra of an OK result; the tab answers by starting
		// QRResultActivity.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(QRResultActivity.class.getName(), intent.getComponent().getClassName());
		// Builds the screen from the tab's own intent so it gets the same extras.
		return Robolectric.buildActivity(QRResultActivity.class, intent).setup().get();
	}

	@Test
	public void aScannedCardLinkAddsTheCardAsAFriendOnce() throws Exception {
		JsonObject card = new JsonObject();
		card.addProperty("MingPianId", "c9");
		card.addProperty("UserId", "u2");
		card.addProperty("Name", "王五");
		card.addProperty("Phone", "13900000009");
		card.addProperty("Tag", 1);
		// The server knows card c9 of user u2; the scan below names it by the id at the end of the
		// link.
		server.cards.put("c9", card);
		// Turns on adding to the phone book, so the contact insert with the given name can be
		// checked below.
		AppContents.getSettingInfo().setAddPhoneBook(true);

		QRResultActivity activity = scan(LINK + "c9");
		// Confirms the dialog that QRResultActivity shows for a card link; the test then waits for
		// the row instead of reading it at once.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MingPiansDao dao = new MingPiansDao(activity.getHelper());
		Host.waitFor(() -> dao.getCardByCardId("c9").size() == 1);

		assertTrue(server.friends.get("u1").contains("c9"));
		// The stored key joins the logged-in number and the card id, as card() builds it.
		MingPians friend = dao.queryForId("13800000001c9");
		assertEquals("13800000001", friend.getConnectedId());
		assertEquals("王五", ((TextView) activity.findViewById(R.id.card_name)).getText().toString());
		// For a card link the raw-text view is hidden and the card's name is shown instead.
		assertEquals(View.GONE, activity.findViewById(R.id.result).getVisibility());
		assertEquals(activity.getString(R.string.message_add_new_card, "王五"),
				new MessageDao(activity.getHelper()).queryForAll().get(0).getContext());
		ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
		// Any insert carrying the given name counts, and the contact's other inserts are ignored.
		boolean named = false;
		for (ShadowContentResolver.InsertStatement insert : resolver.getInsertStatements()) {
			ContentValues values = insert.getContentValues();
			named |= "王五".equals(values.getAsString(StructuredName.GIVEN_NAME));
		}
		assertTrue(named);

		// the same card again: already held, refused before any call
		server.friends.clear();
		scan(LINK + "c9");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted to the main looper so the toast exists before it is read.
		ShadowLooper.idleMainLooper();
		assertEquals(activity.getString(R.string.message_exist), ShadowToast.getTextOfLatestToast());
		assertTrue(server.friends.isEmpty());
	}

	@Test
	public void aTextThatIsNoCardLinkIsShownAsItIs() {
		// Clears dialogs left from earlier, so a null below means this scan showed none.
		ShadowAlertDialog.reset();
		QRResultActivity activity = scan("hello 123");
		assertEquals("hello 123", ((TextView) activity.findViewById(R.id.result)).getText().toString());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
