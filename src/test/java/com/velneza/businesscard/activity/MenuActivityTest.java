/*
 * Tests MenuActivity with the CardServer stub: the tab host and unread-message badge, the update
 * offer and its download, leaving through the back key, and MessageActivity's paging and clearing.
 * Tests seed the stub and the database through MessageDao or MingPiansDao, and most build the menu
 * through menu(). The stub offers version 1.1 unless a test sets its newest version to 1.0, which
 * brings no offer dialog, as the second test asserts.
 */
package com.velneza.businesscard.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.velneza.businesscard.BusinessCardApplication;
import com.velneza.businesscard.Host;
import com.velneza.businesscard.R;
import com.velneza.businesscard.common.AppContents;
import com.velneza.businesscard.db.DatabaseHelper;
import com.velneza.businesscard.db.dao.MessageDao;
import com.velneza.businesscard.db.dao.MingPiansDao;
import com.velneza.businesscard.db.data.Message;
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
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

/** The main menu: its tabs and unread count, the update offer, leaving, and the messages tab. */
@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
	private CardServer server;
	private BusinessCardApplication app;
	/**
	 * The app's ORMLite helper, used by the DAOs the tests write and check through.
	 */
	private DatabaseHelper helper;

	@Before
	public void setUp() throws Exception {
		server = CardServer.start();
		Host.install();
		AppContents.getUserInfo().setLoginInfo("13800000001", "secret1", "u1", true);
		app = (BusinessCardApplication) RuntimeEnvironment.getApplication();
		helper = OpenHelperManager.getHelper(app, DatabaseHelper.class);
	}

	@After
	public void tearDown() throws Exception {
		Host.closeDatabase();
		server.stop();
	}

	/** Stores messages "消息1".. for the user, a minute apart, the last newest. */
	private void messages(int count, boolean read) throws Exception {
		MessageDao dao = new MessageDao(helper);
		for (int i = 1; i <= count; i++) {
			Message message = new Message();
			message.setId("m" + i);
			message.setUserId("u1");
			message.setContext("消息" + i);
			message.setMessageType("1");
			message.setRead(read);
			// Two-digit minutes keep string order the same as time order for up to 59 messages.
			message.setTime(String.format("2026/01/01 10:%02d:00", i));
			dao.create(message);
		}
	}

	private MenuActivity menu() throws Exception {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		Host.waitFor(() -> true);
		return menu;
	}

	@Test
	public void theFiveTabsAndTheUnreadCount() throws Exception {
		// Setting 1.0 keeps the update offer away, as the second test shows for an equal version.
		server.newestVersion.addProperty("version", "1.0");
		messages(3, false);
		MenuActivity menu = menu();
		TextView unread = (TextView) menu.findViewById(R.id.message_text);
		assertEquals(View.VISIBLE, unread.getVisibility());
		// Three unread messages show as 3 in the badge.
		assertEquals("3", unread.getText().toString());
		// The menu starts on tab "2", the send card screen.
		assertTrue(menu.getLocalActivityManager().getActivity("2") instanceof SendCardActivity);

		int[] buttons = { R.id.menu_send, R.id.menu_card, R.id.menu_transport, R.id.menu_message, R.id.menu_setting };
		Class<?>[] tabs = { NaviActivity.class, MyCardActivity.class, SendCardActivity.class, MessageActivity.class,
				SettingActivity.class };
		// Button i shows the tab under local id i, in the order send, card, transport, message,
		// setting.
		for (int i = 0; i < 5; i++) {
			menu.findViewById(buttons[i]).performClick();
			Host.waitFor(() -> true);
			assertEquals(tabs[i], menu.getLocalActivityManager().getActivity(String.valueOf(i)).getClass());
		}
		// the messages tab has read them
		assertEquals(View.GONE, unread.getVisibility());
		assertTrue(new MessageDao(helper).getMessageData().isEmpty());
	}

	@Test
	public void aNewerVersionIsOfferedAndDownloadedForTheInstallerButNotAnEqualOne() throws Exception {
		menu();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// With the stub's default newest version the menu offers 1.1 with its notes.
		assertEquals("新版本 1.1：\n修正了一些问题。", shadowOf(offer).getMessage().toString());
		// Accepting downloads the file into the external files dir as update.apk and starts the
		// install view intent from the application, so the test reads the app's shadow.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		File apk = new File(app.getExternalFilesDir(null), "update.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded bytes equal the apk resource the stub serves.
		assertArrayEquals(CardServer.class.getResourceAsStream("/stub/apk/businesscard.apk").readAllBytes(),
				Files.readAllBytes(apk.toPath()));

		// Clearing the recorded dialogs lets the null check below see only what the second menu
		// shows.
		ShadowAlertDialog.reset();
		server.newestVersion.addProperty("version", "1.0");
		menu();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void leavingTheAppUploadsTheUnsentCards() throws Exception {
		server.newestVersion.addProperty("version", "1.0");
		MingPiansDao dao = new MingPiansDao(helper);
		// Stored with tag 0, not yet uploaded.
		MingPians card = SendCardActivityTest.card("u1", "u11", "张三");
		card.setTag(0);
		dao.create(card);
		MenuActivity menu = menu();
		// Releasing the back key asks before leaving; confirming uploads the tag 0 card and
		// finishes the menu.
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> server.cards.containsKey("u11"));
		assertEquals("张三", server.cards.get("u11").get("Name").getAsString());
		// The local row id is the login phone followed by u11; its tag becomes 1 after the upload.
		assertEquals(1, dao.queryForId("13800000001u11").getTag());
		assertTrue(menu.isFinishing());
	}

	@Test
	public void openingTheAppAgainAfterLeavingItShowsTheTwoOwnCardsOnce() throws Exception {
		server.newestVersion.addProperty("version", "1.0");
		MingPiansDao dao = new MingPiansDao(helper);
		dao.create(SendCardActivityTest.card("u1", "u11", "张三"));
		// The second own card has an empty name.
		dao.create(SendCardActivityTest.card("u1", "u12", ""));
		MenuActivity menu = menu();
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor(menu::isFinishing);

		// A second menu over the same database after leaving.
		menu = menu();
		menu.findViewById(R.id.menu_card).performClick();
		Host.waitFor(() -> true);
		MyCardActivity myCard = (MyCardActivity) menu.getLocalActivityManager().getActivity("1");
		// The card gallery shows the two own cards once each, not again after reopening.
		assertEquals(2, ((Gallery) myCard.findViewById(R.id.card_bg_gallery)).getAdapter().getCount());
	}

	/** The message rows the list shows, without its footer. */
	private static String shown(ListView list) {
		ListAdapter adapter = list.getAdapter();
		StringBuilder texts = new StringBuilder();
		// The last adapter item is the footer, hence count - 1.
		for (int i = 0; i < adapter.getCount() - 1; i++) {
			View row = adapter.getView(i, null, list);
			texts.append(((TextView) row.findViewById(R.id.message_detail_text)).getText()).append(' ');
		}
		return texts.toString().trim();
	}

	@Test
	public void messagesComeInPagesNewestFirstAndAreCleared() throws Exception {
		// Twelve messages, two more than the first page holds.
		messages(12, true);
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
		Host.waitFor(() -> true);
		ListView list = (ListView) messages.findViewById(R.id.history_listview);
		TextView more = (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		// The first page holds ten messages, newest first.
		assertEquals("消息12 消息11 消息10 消息9 消息8 消息7 消息6 消息5 消息4 消息3", shown(list));
		assertEquals(View.VISIBLE, more.getVisibility());
		assertEquals(messages.getString(R.string.look_next), more.getText().toString());
		more.performClick();
		// The footer loads the last two and hides itself.
		Host.waitFor(() -> more.getVisibility() == View.GONE);
		assertEquals(12, list.getAdapter().getCount() - 1);

		messages.findViewById(R.id.title_right).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, new MessageDao(helper).getMessageCount());
		assertEquals(0, list.getAdapter().getCount() - 1);
		assertEquals(View.VISIBLE, messages.findViewById(R.id.history_message_text).getVisibility());
		// After clearing, the empty notice shows and the clear button is no longer visible,
		// whether GONE or INVISIBLE.
		assertNotEquals(View.VISIBLE, messages.findViewById(R.id.title_right).getVisibility());
	}
}
