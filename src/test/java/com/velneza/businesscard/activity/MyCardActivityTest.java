/*
 * Robolectric tests of MyCardActivity and the screens its card menu starts, which edit a card,
 * choose its style, show its QR code and send it. Before each test, a CardServer is started and
 * user u1 is logged in. The two unnamed cards u11 and u12 are written to the ORMLite database and
 * also added to the application's mMyCardList, and the tests check both places. Tests reach the
 * other screens through openMenu and menu, and start builds each screen from a parcelled copy of
 * the started intent. tearDown closes the database through Host and then stops the server.
 */
package com.velneza.businesscard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcel;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.velneza.businesscard.BusinessCardApplication;
import com.velneza.businesscard.Host;
import com.velneza.businesscard.R;
import com.velneza.businesscard.common.AppContents;
import com.velneza.businesscard.common.Constants;
import com.velneza.businesscard.db.DatabaseHelper;
import com.velneza.businesscard.db.dao.HistorydataDao;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** The user's two cards: paging, the card menu, editing, styles, QR code and sending. */
@RunWith(RobolectricTestRunner.class)
public class MyCardActivityTest {
	/**
	 * Tests read the server's cards and users maps to see what reached it, and the synchronized
	 * block in the create test locks on this object.
	 */
	private CardServer server;
	private BusinessCardApplication app;
	private DatabaseHelper helper;
	private MingPiansDao dao;
	/**
	 * Set by openMenu, so a test can later pause and resume the same card screen.
	 */
	private ActivityController<MyCardActivity> myCard;

	@Before
	public void setUp() throws Exception {
		server = CardServer.start();
		AppContents.getUserInfo().setLoginInfo("13800000001", "pw", "u1", true);
		app = (BusinessCardApplication) RuntimeEnvironment.getApplication();
		helper = OpenHelperManager.getHelper(app, DatabaseHelper.class);
		dao = new MingPiansDao(helper);
		// the two empty cards a registration makes, loaded as MenuActivity loads them
		for (int i = 1; i <= 2; i++) {
			MingPians card = new MingPians();
			// The id joins phone, user id and index, so i = 1 gives "13800000001u11"; the card ids
			// built below, u11 and u12, are the ones the tests query.
			card.setId("13800000001u1" + i);
			card.setConnectedId("13800000001");
			card.setUserId("u1");
			card.setMingPianId("u1" + i);
			// The tests later expect 0 here after a save that has not yet reached the server, and
			// 1 after the server took a new style.
			card.setTag(1);
			// "0" for the first card and "1" for the second.
			card.setCardTag(String.valueOf(i - 1));
			card.setStyle(Constants.STYLES[0]);
			dao.create(card);
		}
		// The same objects go into the list, so nameFirstCard changes what the screen shows as
		// well as the row it updates.
		app.mMyCardList.addAll(dao.getUserCard());
	}

	@After
	public void tearDown() throws Exception {
		Host.closeDatabase();
		server.stop();
	}

	/**
	 * Changes the list object and then writes it back, keeping list and database in step; the
	 * tests show that a card without a name is refused by the menu.
	 */
	private void nameFirstCard() throws Exception {
		MingPians card = app.mMyCardList.get(0);
		card.setName("张三");
		card.setPhone("13800000001");
		dao.update(card);
	}

	private MyCardActivity openMenu(int position) {
		// The INTENT_MY_CARD extra of 1 is the one every test here uses to open the screen.
		myCard = Robolectric.buildActivity(MyCardActivity.class, new Intent().putExtra("INTENT_MY_CARD", 1)).setup();
		Gallery gallery = myCard.get().findViewById(R.id.card_bg_gallery);
		gallery.setSelection(position);
		// Running the main looper lets the gallery's selection reach the screen (title, dots)
		// before the click opens that card's menu.
		ShadowLooper.idleMainLooper();
		gallery.performItemClick(gallery.getSelectedView(), position, position);
		return myCard.get();
	}

	/** Opens the menu of that card, taps the item and gives the screen it starts, or null. */
	private Intent menu(int position, int item) {
		MyCardActivity activity = openMenu(position);
		activity.findViewById(item).performClick();
		// This is null when the tap started nothing, which the refusal tests assert.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Starts the screen with a parcelled copy of the intent, as Android hands it over. */
	private <T extends Activity> T start(Class<T> type, Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// The parcel must be rewound before it is read back; this copy also fails for any extra
		// that cannot be parcelled.
		parcel.setDataPosition(0);
		return Robolectric.buildActivity(type, Intent.CREATOR.createFromParcel(parcel)).setup().get();
	}

	private int point(Activity activity, int id) {
		// Gives the drawable resource the dot's background was made from, so tests compare it with
		// point_selected or point_unselected.
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void pagesBetweenTheTwoCardsAndOpensTheMenu() {
		// Position 1 is the second card, so the title, the second dot and the open menu belong to
		// it.
		MyCardActivity activity = openMenu(1);
		assertEquals("我的副名片", activity.getTitle());
		assertEquals(R.drawable.point_unselected, point(activity, R.id.point1));
		assertEquals(R.drawable.point_selected, point(activity, R.id.point2));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.setting_mycard_layout).getVisibility());
		assertEquals("创建名片", ((TextView) activity.findViewById(R.id.setting_edit_card)).getText().toString());

		// paging back closes the menu
		((Gallery) activity.findViewById(R.id.card_bg_gallery)).setSelection(0);
		// The selection change is handled on the main looper, so the title and dots are checked
		// only after it has run.
		ShadowLooper.idleMainLooper();
		assertEquals("我的名片", activity.getTitle());
		assertEquals(R.drawable.point_selected, point(activity, R.id.point1));
		assertEquals(View.GONE, activity.findViewById(R.id.setting_mycard_layout).getVisibility());
	}

	@Test
	public void createsTheFirstCardAndShowsItInTheGallery() throws Exception {
		// The edit item passes the card's mingPianId, u11 for the first card.
		Intent intent = menu(0, R.id.setting_edit_card);
		assertEquals("u11", intent.getStringExtra("INTENT_CARD_ID"));
		EditeCardActivity edit = start(EditeCardActivity.class, intent);
		assertEquals("创建名片", edit.getTitle());
		edit.findViewById(R.id.title_right).performClick();
		assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
		// With an empty name the save is refused with a toast and the screen stays open.
		assertFalse(edit.isFinishing());

		((EditText) edit.findViewById(R.id.edit_username)).setText("张三");
		((EditText) edit.findViewById(R.id.edit_card_company)).setText("维尔公司");
		// The second tap on title_right comes one clock second after the first; the same step
		// appears before the repeated taps in editFirstCard.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		// the server is busy until the saved card has been read back, so its upload can't have marked it yet
		synchronized (server) {
			edit.findViewById(R.id.title_right).performClick();
			assertTrue(edit.isFinishing());
			MingPians saved = dao.getCardByCardId("u11").get(0);
			assertEquals("张三", saved.getName());
			assertEquals("维尔公司", saved.getCompany());
			// Holding the server lock means this row shows the local save with tag 0, before any
			// upload could change it.
			assertEquals(0, saved.getTag());
		}

		// Pausing and resuming the card screen is the step after which the test expects the
		// gallery to show the new name.
		myCard.pause().resume();
		ShadowLooper.idleMainLooper();
		View card = ((Gallery) myCard.get().findViewById(R.id.card_bg_gallery)).getSelectedView();
		assertEquals("张三", ((TextView) card.findViewById(R.id.card_name)).getText().toString());
	}

	@Test
	public void theSecondCardWaitsForTheFirstOneToHaveAName() throws Exception {
		// The second card's edit item starts nothing while the first card has no name.
		assertNull(menu(1, R.id.setting_edit_card));
		assertEquals("请先创建主名片", ShadowToast.getTextOfLatestToast());
		// a card without a name has nothing to style, send or show
		assertNull(menu(0, R.id.setting_send_card));
		assertEquals("请先创建名片", ShadowToast.getTextOfLatestToast());

		nameFirstCard();
		Intent intent = menu(1, R.id.setting_edit_card);
		// After the first card is named, the same tap opens the editor for u12.
		assertEquals(EditeCardActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("u12", intent.getStringExtra("INTENT_CARD_ID"));
	}

	/** Names the first card, then taps that cell of its style grid; gives the screen. */
	private SelectCardStyleActivity styleCell(int cell) throws Exception {
		nameFirstCard();
		return styleCellOfTheNamedCard(cell);
	}

	/** Taps that cell of the style grid of the first card as it stands; gives the screen. */
	private SelectCardStyleActivity styleCellOfTheNamedCard(int cell) throws Exception {
		// The grid is tapped with a null view, its position doubling as the id; the preview layout
		// must then be showing.
		SelectCardStyleActivity activity = start(SelectCardStyleActivity.class, menu(0, R.id.setting_select_style));
		((GridView) activity.findViewById(R.id.grid_view)).performItemClick(null, cell, cell);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.look_style_layout).getVisibility());
		return activity;
	}

	private void useStyle(SelectCardStyleActivity activity) throws Exception {
		activity.findViewById(R.id.select_card).performClick();
		// The save is not finished when the tap returns, so the test waits for the screen to
		// finish before reading database or server.
		Host.waitFor(activity::isFinishing);
	}

	@Test
	public void aStyleFromTheGridIsSavedLocallyAndOnTheServer() throws Exception {
		// An empty entry for u11 makes the server know the card, so it accepts the style.
		server.cards.put("u11", new JsonObject());
		SelectCardStyleActivity activity = styleCell(2);
		useStyle(activity);
		// Grid cell 2 gives style "14"; the card is then also marked with tag 1.
		assertEquals("14", dao.getCardByCardId("u11").get(0).getStyle());
		assertEquals(1, dao.getCardByCardId("u11").get(0).getTag());
		assertEquals("14", app.mMyCardList.get(0).getStyle());
		assertEquals("14", server.cards.get("u11").get("Style").getAsString());
	}

	@Test
	public void aColourSwatchGivesItsStyle() throws Exception {
		server.cards.put("u11", new JsonObject());
		SelectCardStyleActivity activity = styleCell(14);
		// Cell 14 is the one with colour swatches; the grey_violet swatch paints the preview and
		// gives style "32".
		activity.findViewById(R.id.grey_violet).performClick();
		assertEquals(activity.getColor(R.color.grey_violet),
				((ColorDrawable) activity.findViewById(R.id.card_bg).getBackground()).getColor());
		useStyle(activity);
		assertEquals("32", dao.getCardByCardId("u11").get(0).getStyle());
		assertEquals("32", server.cards.get("u11").get("Style").getAsString());
	}

	@Test
	public void aRefusedStyleStaysLocalAndUnsent() throws Exception {
		// the card never reached the server; the last cell is the default style 0
		useStyle(styleCell(15));
		MingPians card = dao.getCardByCardId("u11").get(0);
		// The refused style leaves the stored style at "0" and the tag at 0, and the server's
		// answer is shown as a toast.
		assertEquals("0", card.getStyle());
		assertEquals(0, card.getTag());
		assertEquals("名片不存在", ShadowToast.getTextOfLatestToast());
	}

	/** Edits the first card's name in EditeCardActivity and waits for the server to hold it. */
	private void editFirstCard(String name) throws Exception {
		EditeCardActivity edit = start(EditeCardActivity.class, menu(0, R.id.setting_edit_card));
		((EditText) edit.findViewById(R.id.edit_username)).setText(name);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		edit.findViewById(R.id.title_right).performClick();
		// Returns only once the server's copy of u11 carries the new name, so the upload is known
		// to be done.
		Host.waitFor(() -> name.equals(server.cards.get("u11").get("Name").getAsString()));
	}

	/** Opens the contacts tab as a new process would, letting it sync the friends' cards. */
	private void syncFriends() throws Exception {
		// Raising the flag before NaviActivity starts is what makes it run the friends sync; the
		// wait ends once the flag is cleared again.
		app.mFirstGetFriends = true;
		Robolectric.buildActivity(NaviActivity.class).setup();
		Host.waitFor(() -> !app.mFirstGetFriends);
	}

	@Test
	public void aNewUsersEditedAndStyledCardIsUploadedAndBothOwnCardsSurviveTheFriendsSync() throws Exception {
		// This test also goes through registration, so the user is on the server before the card
		// is edited.
		Host.install();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((EditText) register.findViewById(R.id.username)).setText("13800000001");
		((EditText) register.findViewById(R.id.password)).setText("secret1");
		((EditText) register.findViewById(R.id.confim_password)).setText("secret1");
		((CheckBox) register.findViewById(R.id.deal_checkbox)).setChecked(true);
		register.findViewById(R.id.register_button).performClick();
		// Registration is done only when the server holds the phone number as a user.
		Host.waitFor(() -> server.users.containsKey("13800000001"));

		editFirstCard("张三");
		useStyle(styleCellOfTheNamedCard(2));
		assertEquals("14", server.cards.get("u11").get("Style").getAsString());
		syncFriends();
		List<MingPians> own = dao.getUserCard();
		// The sync must not drop or duplicate the user's own cards: both remain, the first with
		// its name and style "14".
		assertEquals(2, own.size());
		assertEquals("张三", own.get(0).getName());
		assertEquals("14", own.get(0).getStyle());
		assertEquals("u12", app.mMyCardList.get(1).getMingPianId());

		// A second edit and sync show that the newer name on the server reaches both the database
		// row and the list object.
		editFirstCard("张三丰");
		syncFriends();
		assertEquals("张三丰", dao.getCardByCardId("u11").get(0).getName());
		assertEquals("张三丰", app.mMyCardList.get(0).getName());
	}

	@Test
	public void theQrCodeHoldsTheLinkOfTheCard() throws Exception {
		nameFirstCard();
		QRCodeCreatorActivity qr = start(QRCodeCreatorActivity.class, menu(0, R.id.setting_qr));
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qr_image)).getDrawable()).getBitmap();
		// The bitmap's ARGB pixels are copied out, then read as luminance, binarised and decoded
		// as a QR code.
		int width = bitmap.getWidth(), height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(width, height, pixels)))).getText();
		// The code holds the card's show link with cId=u11.
		assertEquals("http://cardservice.example/showcardC?cId=u11", text);
	}

	@Test
	public void sendsTheCardBySmsAndByEmailIntoTheSendHistory() throws Exception {
		nameFirstCard();
		HistorydataDao history = new HistorydataDao(helper);
		Intent intent = menu(0, R.id.setting_send_card);
		SendCardToOthersActivity send = start(SendCardToOthersActivity.class, intent);
		send.findViewById(R.id.sms_img_layout).performClick();
		// SMS sending starts an ACTION_SENDTO screen whose body holds the sender's name and the
		// card link.
		Intent sms = shadowOf(send).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").contains("张三"));
		assertTrue(sms.getStringExtra("sms_body").contains("http://card.example/showcardC?cId=u11"));
		// Sending also writes a history entry carrying the card's name.
		assertEquals("张三", history.getHistoryCards(0, 20).get(0).getName());

		// History is cleared and a new send screen is built from the same intent, so the count
		// below reflects only the email send.
		history.clearHistoryData();
		send = start(SendCardToOthersActivity.class, intent);
		send.findViewById(R.id.email_img_layout).performClick();
		// The started intent carries the mail intent in EXTRA_INTENT, as a chooser does.
		Intent mail = shadowOf(send).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("http://card.example/showcardC?cId=u11"));
		// The email send adds exactly one history entry.
		assertEquals(1, history.getHistoryCount());
	}
}
