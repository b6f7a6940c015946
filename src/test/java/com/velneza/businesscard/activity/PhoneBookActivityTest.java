/*
 * Robolectric tests of the phone book tab inside NaviActivity. setUp starts a CardServer, logs
 * user u1 in and sets the service card through Contacts. It also marks the SIM ready and fills the
 * phone book with four entries, two of them for 李雷 with different numbers. It then adds a named
 * card to mMyCardList, whose name and id the invite and SMS checks rely on. The tests read rows
 * only after the list holds four, and check the toasts, the sent SMS, the server's invitations and
 * the started intents.
 */
package com.velneza.businesscard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.velneza.businesscard.BusinessCardApplication;
import com.velneza.businesscard.Host;
import com.velneza.businesscard.R;
import com.velneza.businesscard.common.AppContents;
import com.velneza.businesscard.common.CommonUtil;
import com.velneza.businesscard.db.DatabaseHelper;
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
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhoneBookActivityTest {
	private CardServer server;
	private BusinessCardApplication app = (BusinessCardApplication) RuntimeEnvironment.getApplication();
	/**
	 * Its name begins the invitation SMS, and its id m1 ends the card link; one test blanks the
	 * name to stand for a user without a card.
	 */
	private MingPians myCard = new MingPians();
	private ActivityController<NaviActivity> navi;

	@Before
	public void setUp() throws Exception {
		server = CardServer.start();
		Host.install();
		AppContents.getUserInfo().setLoginInfo("13800000001", "pw", "u1", true);
		Contacts.serviceCard(OpenHelperManager.getHelper(app, DatabaseHelper.class));
		// A ready SIM is set before the tab opens; one test later sets it absent and checks the
		// list again.
		shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
		// Each entry is name, number and pinyin; the duplicate name gives one row, keeping
		// 13700000001.
		Contacts.phoneBook(new Object[] { "韩梅梅", "13700000003", "han mei mei" },
				new Object[] { "李雷", "13700000001", "li lei" },
				new Object[] { "李雷", "13700000009", "li lei" },
				new Object[] { "王芳", "13700000002", "wang fang" });
		myCard.setMingPianId("m1");
		myCard.setName("王小明");
		myCard.setPhone("13800000001");
		app.mMyCardList.add(myCard);
	}

	@After
	public void tearDown() throws Exception {
		Host.closeDatabase();
		server.stop();
	}

	/** The phone book tab as its tab button opens it. */
	private PhoneBookActivity open() {
		navi = Robolectric.buildActivity(NaviActivity.class).setup();
		navi.get().findViewById(R.id.people_text).performClick();
		// The tab's activity is looked up under id "1" in NaviActivity's LocalActivityManager.
		return (PhoneBookActivity) navi.get().getLocalActivityManager().getActivity("1");
	}

	private View row(PhoneBookActivity book, int position) throws Exception {
		ListView list = book.findViewById(R.id.list_group);
		// Waits for the four rows, one service card and three names, before building a row view.
		Host.waitFor(() -> list.getAdapter().getCount() == 4);
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void theContactsAreReadOnceAllowedUnderLetterHeadersAndSearched() throws Exception {
		PhoneBookActivity book = open();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(book.getString(R.string.warn_add_phone_book), shadowOf(ask).getMessage().toString());
		// The tab first asks before reading the phone book; only the positive answer is tested.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// Row 0 is the service card under its own header and offers SMS; contacts sit under their
		// pinyin initial and offer an invite.
		String[] headers = { "客服名片", "H", "L", "W" };
		String[] names = { "客服名片", "韩梅梅", "李雷", "王芳" };
		for (int i = 0; i < names.length; i++) {
			View row = row(book, i);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.phone_name)).getText().toString());
			assertEquals(headers[i], ((TextView) row.findViewById(R.id.phone_item)).getText().toString());
			assertEquals(book.getString(i == 0 ? R.string.sms : R.string.invite),
					((TextView) row.findViewById(R.id.phone_add)).getText().toString());
		}
		// Three contacts are kept because the two 李雷 entries count once, and agreeing turns
		// autoAddTel on.
		assertEquals(3, app.mPhoneList.size());
		assertTrue(AppContents.getSettingInfo().isAutoAddTel());

		// back on the tab while the SIM is not ready: the list stays, with one service card
		shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		navi.pause().resume();
		// Resuming with no SIM leaves four rows, so the service card is not added a second time.
		assertEquals(4, ((ListView) book.findViewById(R.id.list_group)).getAdapter().getCount());

		((EditText) book.findViewById(R.id.search_text)).setText("李");
		assertEquals(View.VISIBLE, book.findViewById(R.id.select_layout).getVisibility());
		assertEquals(1, ((ListView) book.findViewById(R.id.select_list)).getAdapter().getCount());
	}

	@Test
	public void aContactIsInvitedAndSentTheUsersCard() throws Exception {
		// With autoAddTel already true the test reads rows at once, with no dialog to answer.
		AppContents.getSettingInfo().setAutoAddTel(true);
		PhoneBookActivity book = open();
		View li = row(book, 2);
		li.findViewById(R.id.phone_add).performClick();
		Host.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(book.getString(R.string.message_inviting_success), ShadowToast.getTextOfLatestToast());
		// The server maps the invited number to a card id, and the SMS must end with that card's
		// link.
		String card = server.invitations.get("13700000001");
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("13700000001", sms.getDestinationAddress());
		assertTrue(sms.getText().startsWith("王小明") && sms.getText().endsWith(CommonUtil.creatUrl(card)));

		li.findViewById(R.id.phone_call).performClick();
		Intent intent = shadowOf(book).getNextStartedActivity();
		assertEquals("smsto:13700000001", intent.getDataString());
		// The phone_call item opens an SMS screen to the contact whose body ends with the user's
		// own card link for m1.
		assertTrue(intent.getStringExtra("sms_body").endsWith("http://businesscard.example/showcardC?cId=m1"));
	}

	@Test
	public void withoutACardTheUserCanNeitherInviteNorSend() throws Exception {
		// An empty name counts as having no card, so both actions stop at the same toast.
		myCard.setName("");
		AppContents.getSettingInfo().setAutoAddTel(true);
		PhoneBookActivity book = open();
		View li = row(book, 2);
		li.findViewById(R.id.phone_add).performClick();
		assertEquals(book.getString(R.string.message_no_card), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		li.findViewById(R.id.phone_call).performClick();
		assertEquals(book.getString(R.string.message_no_card), ShadowToast.getTextOfLatestToast());
		// Called with a condition that is already true, before the checks that nothing reached the
		// server and no screen was started.
		Host.waitFor(() -> true);
		assertTrue(server.invitations.isEmpty());
		assertNull(shadowOf(book).getNextStartedActivity());
	}
}
