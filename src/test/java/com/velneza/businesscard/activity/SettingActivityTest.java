/*
 * Tests the settings screen and the screens it opens under Robolectric. Before each test,
 * CardServer holds user u1 with its password, and the same login is stored locally. open() clicks
 * a row and builds the activity its intent names. click() advances the clock a second, clicks and
 * returns the latest toast, and confirm() presses the positive button of the latest dialog and
 * runs the main looper. The tests check that the three switches persist through AppContents.init,
 * that empty feedback is refused, and that a password change needs the matching old password and
 * updates both server and local store. They also check the version shown by About, and that log
 * out and exit finish the screens.
 */
package com.velneza.businesscard.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The settings tab: switches, feedback, password, about, log out and exit. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	private CardServer server;
	private BusinessCardApplication app;
	private SettingActivity settings;

	@Before
	public void setUp() throws Exception {
		server = CardServer.start();
		JsonObject user = new JsonObject();
		user.addProperty("BAUserId", "u1");
		user.addProperty("BAPassWord", "secret1");
		// The server's record for the number; the password test reads BAPassWord back from it
		// after the change.
		server.users.put("13800000001", user);
		AppContents.getUserInfo().setLoginInfo("13800000001", "secret1", "u1", true);
		app = (BusinessCardApplication) RuntimeEnvironment.getApplication();
		settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		Host.closeDatabase();
		server.stop();
	}

	/** Clicks that row of the settings and opens the screen it starts. */
	private <T extends Activity> T open(int id, Class<T> type) {
		settings.findViewById(id).performClick();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Building from the started intent passes on any extras the row put in it.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static String click(Activity activity, int id) throws Exception {
		// Each click lands a second after the last one on the shadow clock.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		activity.findViewById(id).performClick();
		Host.waitFor(() -> true);
		return ShadowToast.getTextOfLatestToast();
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper so work posted by the confirm button is done before the test checks
		// its effect.
		ShadowLooper.idleMainLooper();
	}

	private boolean[] switches(Activity activity) {
		// The order fixes the order of the expected arrays; the first switch is the one read back
		// as isAddPhoneBook below.
		int[] ids = { R.id.setting_add_check, R.id.show_icon_checkbox, R.id.play_sound_checkbox };
		boolean[] states = new boolean[3];
		for (int i = 0; i < 3; i++) {
			states[i] = ((CheckBox) activity.findViewById(ids[i])).isChecked();
		}
		return states;
	}

	@Test
	public void theSwitchesAreKeptAcrossARestart() {
		// Defaults are the first switch off and the other two on; each click below flips one of
		// them.
		assertArrayEquals(new boolean[] { false, true, true }, switches(settings));
		settings.findViewById(R.id.setting_add_check).performClick();
		settings.findViewById(R.id.show_icon_checkbox).performClick();
		settings.findViewById(R.id.play_sound_checkbox).performClick();

		// Reloading from storage shows that the clicks were saved, not only held in memory.
		AppContents.init(app);
		// stored under the name QRResultActivity and the others read
		assertTrue(AppContents.getSettingInfo().isAddPhoneBook());
		// A fresh screen reads the stored values, so all three come back flipped.
		settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertArrayEquals(new boolean[] { true, false, false }, switches(settings));
	}

	@Test
	public void feedbackIsRefusedEmptyAndSentOtherwise() throws Exception {
		FeedbackActivity feedback = open(R.id.settings_feed_back, FeedbackActivity.class);
		// With the text empty, the send button only toasts the hint and the server gets nothing.
		assertEquals(app.getString(R.string.feed_back_hint), click(feedback, R.id.title_right));
		assertTrue(server.feedback.isEmpty());
		((EditText) feedback.findViewById(R.id.feedback)).setText("很好用");
		click(feedback, R.id.title_right);
		// The server records each feedback as a pair of user id and text.
		assertArrayEquals(new String[] { "u1", "很好用" }, server.feedback.get(0));
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void changingThePasswordNeedsTheOldOne() throws Exception {
		MyAccountActivity account = open(R.id.my_account_layout, MyAccountActivity.class);
		assertEquals("13800000001", ((TextView) account.findViewById(R.id.username)).getText().toString());
		((EditText) account.findViewById(R.id.password)).setText("secret9");
		((EditText) account.findViewById(R.id.confim_password)).setText("secret9");
		((EditText) account.findViewById(R.id.old_password)).setText("secret2");
		// Matching new passwords are not enough: a wrong old password is refused with a toast, and
		// the screen stays open.
		assertEquals(app.getString(R.string.err_check_old_password), click(account, R.id.submit_button));
		assertFalse(account.isFinishing());

		((EditText) account.findViewById(R.id.old_password)).setText("secret1");
		click(account, R.id.submit_button);
		assertTrue(account.isFinishing());
		assertEquals("secret9", server.users.get("13800000001").get("BAPassWord").getAsString());
		// The local login keeps the new password as well.
		assertEquals("secret9", AppContents.getUserInfo().getPassword());
	}

	@Test
	public void aboutShowsTheVersion() {
		AboutActivity about = open(R.id.about_layout, AboutActivity.class);
		// Expects the version name 1.0 formatted into about_version.
		assertEquals(app.getString(R.string.about_version, "1.0"),
				((TextView) about.findViewById(R.id.version_text)).getText().toString());
	}

	@Test
	public void logOutReturnsToLoginAndExitClosesEveryScreen() {
		// An own card in memory, to show that log out empties the list.
		app.mMyCardList.add(new MingPians());
		settings.findViewById(R.id.settings_loginout).performClick();
		confirm();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(settings.isFinishing());
		assertTrue(app.mMyCardList.isEmpty());
		// After a reload the stored user id is empty, so log out cleared the login from storage as
		// well.
		AppContents.init(app);
		assertEquals("", AppContents.getUserInfo().getUserId());

		// A live login screen, used to show that exit from a new settings screen finishes it too.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.settings_out_app).performClick();
		confirm();
		assertTrue(login.isFinishing());
		assertTrue(settings.isFinishing());
	}
}
