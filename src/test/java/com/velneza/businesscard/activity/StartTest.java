/*
 * Covers the path from launch to a logged-in user under Robolectric, with a CardServer for each
 * test and the app's ORMLite helper. launch() starts LoadingActivity as the launcher would, waits
 * until it starts a screen and returns that intent. synced() reports the single stored service
 * card's name together with all message texts, which is how the tests see what a launch synced.
 * The guide, register and login tests fill fields with type() and press buttons with click(),
 * reading the toast it returns. They then check the screen started, the user info in AppContents
 * and the rows written through the DAOs. Password recovery and the privacy page are checked by the
 * intents they start.
 */
package com.velneza.businesscard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.JsonObject;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.velneza.businesscard.BusinessCardApplication;
import com.velneza.businesscard.Host;
import com.velneza.businesscard.R;
import com.velneza.businesscard.common.AppContents;
import com.velneza.businesscard.db.DatabaseHelper;
import com.velneza.businesscard.db.dao.MessageDao;
import com.velneza.businesscard.db.dao.MingPiansDao;
import com.velneza.businesscard.db.dao.ServerDataDao;
import com.velneza.businesscard.db.data.Message;
import com.velneza.businesscard.db.data.MingPians;
import com.velneza.businesscard.db.data.ServerData;
import com.velneza.stub.CardServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** The start: launches, the guide, register, log in, password recovery and the privacy page. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private CardServer server;
	private BusinessCardApplication app;
	private DatabaseHelper helper;

	@Before
	public void setUp() throws Exception {
		server = CardServer.start();
		app = (BusinessCardApplication) RuntimeEnvironment.getApplication();
		// The tests read the same database the app writes through this helper; tearDown closes it.
		helper = OpenHelperManager.getHelper(app, DatabaseHelper.class);
	}

	@After
	public void tearDown() throws Exception {
		Host.closeDatabase();
		server.stop();
	}

	/** Launches the app as the home screen does; returns the screen LoadingActivity goes on to. */
	private Intent launch() throws Exception {
		ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		// The loading screen moves on only once its work is done, so the test waits for a started
		// intent. Peeking leaves that intent queued for the return below.
		Host.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertTrue(loading.get().isFinishing());
		// Ends the loading screen's life cycle before another launch in the same test builds a new
		// one.
		loading.pause().stop().destroy();
		return shadowOf(app).getNextStartedActivity();
	}

	private static String screen(Intent intent) {
		return intent.getComponent().getClassName();
	}

	/** The stored service card's name and the messages' texts. */
	private String synced() throws Exception {
		List<ServerData> rows = new ServerDataDao(helper).queryForAll();
		// A launch must leave exactly one service card row, even after several launches.
		assertEquals(1, rows.size());
		// List.toString gives the form "name [text1, text2]", which the expected strings below
		// follow.
		return rows.get(0).getName() + " " + texts(new MessageDao(helper).queryForAll());
	}

	private static List<String> texts(List<Message> messages) {
		List<String> texts = new ArrayList<String>();
		for (Message message : messages) {
			texts.add(message.getContext());
		}
		return texts;
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Clicks the view, lets what it starts finish and returns the latest toast. */
	private static String click(Activity activity, int id) throws Exception {
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		activity.findViewById(id).performClick();
		Host.waitFor(() -> true);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void theFirstLaunchSyncsTheServiceCardAndOpensTheGuideThenLogin() throws Exception {
		Intent intent = launch();
		assertEquals(NoviceGuideActivity.class.getName(), screen(intent));
		// On a first launch, the guide is started with INTENT_CARD_ACTIVITY set to true.
		assertTrue(intent.getBooleanExtra("INTENT_CARD_ACTIVITY", false));
		// A first launch stores one service card and one update message.
		assertEquals("客服名片 [" + app.getString(R.string.message_server_card_update) + "]", synced());

		NoviceGuideActivity guide = Robolectric.buildActivity(NoviceGuideActivity.class, intent).setup().get();
		ViewFlipper pages = (ViewFlipper) guide.findViewById(R.id.novice_guide);
		// Four taps move the flipper from page 0 to page 4 without leaving it; the fifth tap below
		// opens login and finishes the guide.
		for (int i = 0; i < 4; i++) {
			click(guide, R.id.novice_guide);
		}
		assertEquals(4, pages.getDisplayedChild());
		assertNull(shadowOf(guide).getNextStartedActivity());
		click(guide, R.id.novice_guide);
		assertEquals(LoginActivity.class.getName(), screen(shadowOf(guide).getNextStartedActivity()));
		assertTrue(guide.isFinishing());
	}

	@Test
	public void laterLaunchesOpenLoginOrWithASavedLoginTheMenu() throws Exception {
		launch();
		String first = synced();
		// The second launch goes to login, since no login is saved yet.
		assertEquals(LoginActivity.class.getName(), screen(launch()));
		// the service card has not changed since: nothing new
		assertEquals(first, synced());

		// Changing the name and modify time on the server makes the next launch treat the service
		// card as updated.
		JsonObject card = server.cards.get("s0");
		card.addProperty("Name", "客服");
		card.addProperty("modifyTime", "2026/02/01 00:00:00");
		// With a saved login, the launch goes to the menu instead of login.
		AppContents.getUserInfo().setLoginInfo("13800000001", "secret1", "u1", true);
		assertEquals(MenuActivity.class.getName(), screen(launch()));
		String update = app.getString(R.string.message_server_card_update);
		// The name is replaced in the one row and a second update message is added, so there are
		// two.
		assertEquals("客服 [" + update + ", " + update + "]", synced());
	}

	@Test
	public void registerRefusesBadEntriesThenCreatesTheOwnCardsWelcomeAndTheCardsSentBySms() throws Exception {
		JsonObject sent = new JsonObject();
		sent.addProperty("MingPianId", "c9");
		sent.addProperty("UserId", "u9");
		sent.addProperty("Name", "王五");
		server.cards.put("c9", sent);
		// Card c9 is listed as sent by SMS to the number that registers below, so registering
		// stores it under that number.
		server.sentCards.put("13800000009", Set.of("c9"));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.register_button);
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), screen(intent));
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();

		// Each row holds the number, password, confirmation and the resource name of the expected
		// error. The rows cover an invalid number, a short password, a mismatch, and the unchecked
		// agreement box.
		String[][] refused = { { "12345678901", "secret1", "secret1", "err_user" },
				{ "13800000009", "12345", "12345", "err_check_password" },
				{ "13800000009", "secret1", "secret2", "err_password" },
				{ "13800000009", "secret1", "secret1", "err_check" } };
		((CheckBox) register.findViewById(R.id.deal_checkbox)).setChecked(false);
		for (String[] entry : refused) {
			type(register, R.id.username, entry[0]);
			type(register, R.id.password, entry[1]);
			type(register, R.id.confim_password, entry[2]);
			// Looks up the error string by its resource name, so the table can hold names instead
			// of ids.
			int message = app.getResources().getIdentifier(entry[3], "string", app.getPackageName());
			assertEquals(app.getString(message), click(register, R.id.register_button));
		}
		// None of the refused entries reached the server.
		assertTrue(server.users.isEmpty());

		((CheckBox) register.findViewById(R.id.deal_checkbox)).setChecked(true);
		click(register, R.id.register_button);
		assertEquals(MenuActivity.class.getName(), screen(shadowOf(register).getNextStartedActivity()));
		// The new user gets id u1, and the typed number becomes the user name.
		assertEquals("u1", AppContents.getUserInfo().getUserId());
		assertEquals("13800000009", AppContents.getUserInfo().getUserName());
		MingPiansDao dao = new MingPiansDao(helper);
		List<MingPians> own = dao.getUserCard();
		// Registering creates two own cards, u11 and then u12.
		assertEquals(2, own.size());
		assertEquals("u11", own.get(0).getMingPianId());
		assertEquals("u12", own.get(1).getMingPianId());
		// The key is the new number followed by c9.
		assertEquals("王五", dao.queryForId("13800000009c9").getName());
		List<String> messages = texts(new MessageDao(helper).getMessageData());
		// The count is fixed at three, covering the message_register texts plus message_database.
		assertEquals(3, messages.size());
		for (String welcome : app.getResources().getStringArray(R.array.message_register)) {
			assertTrue(messages.contains(welcome));
		}
		assertTrue(messages.contains(app.getString(R.string.message_database)));
	}

	private String login(LoginActivity login, String number, String password, boolean remember) throws Exception {
		type(login, R.id.username, number);
		type(login, R.id.password, password);
		((CheckBox) login.findViewById(R.id.remember_password)).setChecked(remember);
		return click(login, R.id.login_button);
	}

	@Test
	public void loginRefusesShortEntriesAndAWrongPasswordAndFillsInARememberedPassword() throws Exception {
		JsonObject user = new JsonObject();
		user.addProperty("BAUserId", "u1");
		user.addProperty("BAPassWord", "secret1");
		server.users.put("13800000001", user);
		JsonObject card = new JsonObject();
		card.addProperty("MingPianId", "u11");
		card.addProperty("UserId", "u1");
		card.addProperty("Name", "张三");
		server.cards.put("u11", card);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(app.getString(R.string.err_user), login(login, "1380000000", "secret1", false));
		assertEquals(app.getString(R.string.err_check_password), login(login, "13800000001", "12345", false));
		// A wrong password is answered with a fixed literal text rather than a resource string.
		assertEquals("手机号或密码错误", login(login, "13800000001", "secret2", false));
		assertNull(shadowOf(login).getNextStartedActivity());

		login(login, "13800000001", "secret1", false);
		assertEquals(MenuActivity.class.getName(), screen(shadowOf(login).getNextStartedActivity()));
		assertEquals("u1", AppContents.getUserInfo().getUserId());
		// a phone without the user's data gets the user's cards
		assertEquals("张三", new MingPiansDao(helper).queryForId("13800000001u11").getName());

		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// With remember off, a new login screen fills in the last number but not the password.
		assertEquals("13800000001", ((TextView) login.findViewById(R.id.username)).getText().toString());
		assertEquals("", ((TextView) login.findViewById(R.id.password)).getText().toString());
		login(login, "13800000001", "secret1", true);
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// With remember on, the next screen fills in the password and ticks the box.
		assertEquals("secret1", ((TextView) login.findViewById(R.id.password)).getText().toString());
		assertTrue(((CheckBox) login.findViewById(R.id.remember_password)).isChecked());
	}

	@Test
	public void passwordRecoverySendsAnSmsToTheServiceAndRegisterShowsThePrivacyPage() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.forget_password);
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(ForgetPasswordActivity.class.getName(), screen(intent));
		ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, intent).setup().get();
		click(forget, R.id.title_right);
		Intent sms = shadowOf(forget).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// Recovery opens an SMS to server_phone, with found_password_sms as the body.
		assertEquals("smsto:" + app.getString(R.string.server_phone), sms.getDataString());
		assertEquals(app.getString(R.string.found_password_sms), sms.getStringExtra("sms_body"));
		assertFalse(forget.isFinishing());
		// The screen stays open until the SMS activity returns; a RESULT_CANCELED return finishes
		// it.
		shadowOf(forget).receiveResult(sms, Activity.RESULT_CANCELED, null);
		assertTrue(forget.isFinishing());

		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		click(register, R.id.privacy);
		intent = shadowOf(register).getNextStartedActivity();
		assertEquals(PrivacyPolicyActivity.class.getName(), screen(intent));
		PrivacyPolicyActivity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup().get();
		assertEquals(app.getString(R.string.privacy_policy),
				((TextView) privacy.findViewById(R.id.title_text)).getText().toString());
	}
}
