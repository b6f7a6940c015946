/*
 * These tests drive the push receiver and the network receiver with broadcasts sent on the
 * application, while a CardServer runs and u1 is logged in. A received notification's JSON extra
 * becomes a stored Message: its text is formatted from Sender, and its type is taken from Tag. An
 * opened notification starts MenuActivity on menu 3, whose tab lists that message, but only while
 * logged in. A connectivity broadcast logs in again with the stored number and password. If the
 * server refuses, the login is cleared and LoginActivity is started.
 */
package com.velneza.businesscard.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.velneza.businesscard.BusinessCardApplication;
import com.velneza.businesscard.Host;
import com.velneza.businesscard.R;
import com.velneza.businesscard.activity.LoginActivity;
import com.velneza.businesscard.activity.MenuActivity;
import com.velneza.businesscard.activity.MessageActivity;
import com.velneza.businesscard.common.AppContents;
import com.velneza.businesscard.db.DatabaseHelper;
import com.velneza.businesscard.db.dao.MessageDao;
import com.velneza.businesscard.db.data.Message;
import com.velneza.stub.CardServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import cn.jpush.android.api.JPushInterface;

/** The push and network receivers, reached by broadcasts as the manifest declares them. */
@RunWith(RobolectricTestRunner.class)
public class ReceiverTest {
	private CardServer server;
	private BusinessCardApplication app;

	@Before
	public void setUp() throws Exception {
		server = CardServer.start();
		AppContents.getUserInfo().setLoginInfo("13800000001", "secret1", "u1", true);
		app = (BusinessCardApplication) RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() throws Exception {
		Host.closeDatabase();
		server.stop();
	}

	private void broadcast(Intent intent) {
		// Every broadcast carries notification id 7, and idling the main looper lets the receivers
		// run before the assertions.
		app.sendBroadcast(intent.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void aPushedNotificationIsStoredAndItsTapOpensTheMessagesTab() throws Exception {
		// Tag "0" becomes the stored message type, and Sender fills the message_exchang_card text.
		broadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).putExtra("cn.jpush.android.EXTRA",
				"{\"CardId\":\"c9\",\"Sender\":\"王五\",\"Tag\":\"0\"}"));
		List<Message> messages = new MessageDao(OpenHelperManager.getHelper(app, DatabaseHelper.class)).getMessageData();
		assertEquals(1, messages.size());
		String text = app.getString(R.string.message_exchang_card, "王五");
		assertEquals(text, messages.get(0).getContext());
		assertEquals("0", messages.get(0).getMessageType());
		// a notification without its JSON is not stored
		broadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED));
		assertEquals(1, new MessageDao(OpenHelperManager.getHelper(app, DatabaseHelper.class)).countOf());

		broadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED));
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), intent.getComponent().getClassName());
		// Default 2 differs from the expected 3, so a missing extra would fail this check.
		assertEquals(3, intent.getIntExtra("INTENT_SELECT_MENU", 2));
		Host.install();
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
		Host.waitFor(() -> true);
		// The tab's id in the LocalActivityManager is "3", matching the selected menu.
		MessageActivity tab = (MessageActivity) menu.getLocalActivityManager().getActivity("3");
		ListView list = (ListView) tab.findViewById(R.id.history_listview);
		assertEquals(text, ((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.message_detail_text)).getText().toString());

		// logged out: a tap opens nothing
		AppContents.getUserInfo().clearLoginInfo();
		broadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void theNetworkReceiverLogsInAgainAndSendsToLoginWhenRefused() throws Exception {
		JsonObject user = new JsonObject();
		user.addProperty("BAUserId", "u1");
		user.addProperty("BAPassWord", "secret1");
		// The server's loginU accepts u1 only while this stored password equals the one sent.
		server.users.put("13800000001", user);
		broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.waitFor(() -> true);
		assertNull(shadowOf(app).getNextStartedActivity());
		// A successful login starts no activity and keeps u1 as the user id.
		assertEquals("u1", AppContents.getUserInfo().getUserId());

		// the password was changed on another phone; Android makes a new receiver for each broadcast.
		// The server is busy until the receiver has returned: the login waits off the main thread.
		user.addProperty("BAPassWord", "secret2");
		// The server answers each POST inside synchronized(this). Holding its monitor here
		// therefore stalls the login reply until onReceive has returned.
		synchronized (server) {
			new ListenNetBroadcastReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		}
		// Once the monitor is released, the refused login goes on to start an activity.
		Host.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		// A refused login clears the user id to "".
		assertEquals("", AppContents.getUserInfo().getUserId());
	}
}
