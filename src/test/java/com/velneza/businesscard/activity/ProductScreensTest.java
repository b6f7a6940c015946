/*
 * Robolectric tests of the product screens reached from a card: business lists, series, product
 * detail, the cart with its SMS order, and pre-orders. Each test starts a CardServer, opens the
 * ORMLite helper and logs user u1 in. Screens are built straight from intents with the extras
 * their callers pass. Some tests write series, products or cart rows first, then check how server
 * answers replace or keep them. Host.waitFor holds each check until the asynchronous loading it
 * depends on has filled the views.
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
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.velneza.businesscard.Host;
import com.velneza.businesscard.R;
import com.velneza.businesscard.common.AppContents;
import com.velneza.businesscard.db.DatabaseHelper;
import com.velneza.businesscard.db.dao.ProductDao;
import com.velneza.businesscard.db.dao.SeriesDao;
import com.velneza.businesscard.db.dao.ShoppingCatDao;
import com.velneza.businesscard.db.data.Business;
import com.velneza.businesscard.db.data.Product;
import com.velneza.businesscard.db.data.Series;
import com.velneza.businesscard.db.data.ShoppingCat;
import com.velneza.stub.CardServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProductScreensTest {
	/**
	 * The card owner's phone, passed as INTENT_PHONE; the cart order SMS goes to it.
	 */
	private static final String PHONE = "13900000002";
	private CardServer server;
	private DatabaseHelper helper;

	@Before
	public void setUp() throws Exception {
		server = CardServer.start();
		helper = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
		AppContents.getUserInfo().setLoginInfo("13800000001", "pw", "u1", true);
	}

	@After
	public void tearDown() throws Exception {
		Host.closeDatabase();
		server.stop();
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Picks an item of the latest MMAlert list (row 0 is its title). */
	private static void choose(int item) {
		// Row 0 of the dialog's content_list is the title, so item 0 is child 1.
		ViewGroup rows = ShadowDialog.getLatestDialog().findViewById(net.sourceforge.gallarel.R.id.content_list);
		rows.getChildAt(item + 1).performClick();
	}

	private static Intent series(String phone) {
		// Here INTENT_BUSINESSS is a business id string, while business() puts a parcelled
		// Business under the same key.
		return new Intent().putExtra("INTENT_BUSINESSS", "1").putExtra("INTENT_GROUP_NAME", "营养保健")
				.putExtra("INTENT_PHONE", phone);
	}

	private static Intent business(String id, String name) {
		// Gson fills the Business from a JSON object with only id and Name, enough for the screen
		// to ask the server for that business.
		Business business = new Gson().fromJson("{id:'" + id + "',Name:'" + name + "'}", Business.class);
		return new Intent().putExtra("INTENT_BUSINESSS", business).putExtra("INTENT_SERVER_TEL", "10086000");
	}

	@Test
	public void aCardsBusinessesOpenTheirSeriesOrTheirProducts() throws Exception {
		// as CardDetailActivity starts it
		AmBusinessActivity activity = start(AmBusinessActivity.class, new Intent().putExtra("INTENT_PHONE", PHONE));
		ListView am = activity.findViewById(R.id.am_business_list);
		GridView others = activity.findViewById(R.id.busines_list);
		// Both lists load asynchronously; the wait ends with one of the owner's businesses and two
		// others.
		Host.waitFor(() -> am.getCount() == 1 && others.getCount() == 2);

		am.performItemClick(null, 0, 0);
		Intent intent = next(activity);
		assertEquals(AmSeriesActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1", intent.getStringExtra("INTENT_BUSINESSS"));
		assertEquals("营养保健", intent.getStringExtra("INTENT_GROUP_NAME"));
		assertEquals(PHONE, intent.getStringExtra("INTENT_PHONE"));

		others.performItemClick(null, 1, 1);
		intent = next(activity);
		assertEquals(BusinessActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("厨具", intent.<Business>getParcelableExtra("INTENT_BUSINESSS").getName());
		// A business from the other grid is opened with the server_phone string as its service
		// number.
		assertEquals(activity.getString(R.string.server_phone), intent.getStringExtra("INTENT_SERVER_TEL"));
	}

	@Test
	public void aBusinessSeriesExpandAndOpenAProduct() throws Exception {
		AmSeriesActivity activity = start(AmSeriesActivity.class, series(PHONE));
		ExpandableListView list = activity.findViewById(R.id.business_list);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// The two series groups arrive from the server before any tap.
		Host.waitFor(() -> adapter.getGroupCount() == 2);

		list.performItemClick(null, 0, 0);
		assertTrue(list.isGroupExpanded(0));
		// An expanded group shows btn_gruop2 and a collapsed one btn_gruop1.
		assertEquals(R.drawable.btn_gruop2, background(adapter.getGroupView(0, true, null, list)));
		assertEquals(R.drawable.btn_gruop1, background(adapter.getGroupView(1, false, null, list)));

		// With group 0 open, flat position 0 is its header and 1 and 2 are its children, so
		// position 2 is the second child, product 1102.
		list.performItemClick(null, 2, 0);
		Intent intent = next(activity);
		assertEquals(AmProductDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1102, intent.getIntExtra("INTENT_GROUP_ID", 0));
		assertEquals("维生素C片", intent.getStringExtra("INTENT_GROUP_NAME"));

		activity.findViewById(R.id.shopping_button).performClick();
		// The cart button passes the owner's phone on.
		assertEquals(PHONE, next(activity).getStringExtra("INTENT_PHONE"));
	}

	private static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void withoutAPhoneThereIsNoCart() {
		// as MyCardActivity starts the business list
		AmSeriesActivity activity = start(AmSeriesActivity.class, series(""));
		// An empty phone, as the card screen passes, hides the cart button.
		assertEquals(View.GONE, activity.findViewById(R.id.shopping_button).getVisibility());
	}

	@Test
	public void aProductIsShownAndPutInTheCartOnce() throws Exception {
		Intent intent = new Intent().putExtra("INTENT_GROUP_ID", 1101).putExtra("INTENT_GROUP_NAME", "蛋白粉")
				.putExtra("INTENT_PHONE", PHONE);
		AmProductDetailActivity activity = start(AmProductDetailActivity.class, intent);
		TextView content = activity.findViewById(R.id.product_content);
		// The product text is filled once the server's answer arrives.
		Host.waitFor(() -> content.getText().length() > 0);
		assertEquals("含量：450克", content.getText().toString());
		assertEquals("价格：298.0元", ((TextView) activity.findViewById(R.id.product_price)).getText().toString());

		View order = activity.findViewById(R.id.cart_button);
		order.performClick();
		assertEquals(AmOrderActivity.class.getName(), next(activity).getComponent().getClassName());
		// The cart row id is the user id, an underscore and the product id, with count 1 on the
		// first order.
		ShoppingCat cat = new ShoppingCatDao(helper).queryForId("u1_1101");
		assertEquals(298.0, cat.getPrice(), 0);
		assertEquals(1, cat.getCount());

		// The clock moves a second forward between the two taps on the cart button.
		SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1000);
		order.performClick();
		assertEquals(activity.getString(R.string.message_product_isexit), ShadowToast.getTextOfLatestToast());
		// A product already in the cart gives a toast and adds no second row.
		assertEquals(1, new ShoppingCatDao(helper).countOf());
	}

	private void putInCart(String id, String name, double price, int count) throws Exception {
		ShoppingCat cat = new ShoppingCat();
		// Uses the same user-and-product id form the detail screen writes.
		cat.setId("u1_" + id);
		cat.setUserId("u1");
		cat.setProductId(id);
		cat.setProductName(name);
		cat.setPrice(price);
		cat.setCount(count);
		new ShoppingCatDao(helper).create(cat);
	}

	@Test
	public void theCartTotalsOrdersBySmsAndClears() throws Exception {
		putInCart("1101", "蛋白粉", 298, 1);
		putInCart("1102", "维生素C片", 128, 2);
		AmOrderActivity activity = start(AmOrderActivity.class, new Intent().putExtra("INTENT_PHONE", PHONE));
		TextView total = activity.findViewById(R.id.all_perices);
		// The total is 298×1 + 128×2 = 554.0.
		assertEquals("合计：554.0元", total.getText().toString());

		ListView list = activity.findViewById(R.id.product_listview);
		((EditText) list.getAdapter().getView(1, null, list).findViewById(R.id.order_count)).setText("3");
		assertEquals("合计：682.0元", total.getText().toString());
		assertEquals(3, new ShoppingCatDao(helper).queryForId("u1_1102").getCount());

		activity.findViewById(R.id.submit_cat).performClick();
		// The first choice of the order dialog sends the order by SMS to the owner's phone,
		// listing each product with its count and the total.
		choose(0);
		Intent sms = next(activity);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:" + PHONE, sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").startsWith("您好，我想订购：蛋白粉×1；维生素C片×3；合计682.0元"));

		activity.findViewById(R.id.shopping_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The clearing runs on the main looper, so the row count and total are read after it.
		ShadowLooper.idleMainLooper();
		assertEquals(0, new ShoppingCatDao(helper).countOf());
		assertEquals("合计：0.0元", total.getText().toString());
	}

	private void localSeries(String businessId, int groupId, String name, String productId) throws Exception {
		Series series = new Series();
		series.setGroupId(groupId);
		series.setBusinessId(businessId);
		series.setGroupName(name);
		new SeriesDao(helper).create(series);
		Product product = new Product();
		product.setChildId(productId);
		product.setGroupId(groupId);
		// The product is named after its series plus "产品", which the refused-answer test reads
		// back.
		product.setChildName(name + "产品");
		new ProductDao(helper).create(product);
	}

	@Test
	public void aBusinessesProductsAreRefreshedFromTheServerAndPreOrdered() throws Exception {
		localSeries("2", 99, "旧系列", "9901");
		BusinessActivity activity = start(BusinessActivity.class, business("2", "净水服务"));
		ExpandableListView list = activity.findViewById(R.id.business_list);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		Host.waitFor(() -> "净水设备".equals(((Series) adapter.getGroup(0)).getGroupName()));
		assertEquals(1, adapter.getGroupCount());
		// The server's series replace the local ones, so old group 99 is gone from the database.
		assertEquals(0, new SeriesDao(helper).queryForEq("groupId", 99).size());

		list.expandGroup(0);
		View child = adapter.getChildView(0, 0, true, null, list);
		assertEquals("上门安装，定期换芯", ((TextView) child.findViewById(R.id.product_introduce)).getText().toString());
		child.findViewById(R.id.order_now).performClick();
		// The second choice of the order dialog opens the pre-order screen for that product.
		choose(1);
		Intent intent = next(activity);
		assertEquals(PreOrderActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("2101", intent.getStringExtra("INTENT_PRODECT_ID"));
		assertEquals("净水器", intent.getStringExtra("INTENT_PRODECT_NAME"));
	}

	@Test
	public void aRefusedAnswerLeavesTheLocalProducts() throws Exception {
		localSeries("7", 70, "本地系列", "7001");
		BusinessActivity activity = start(BusinessActivity.class, business("7", "已下架"));
		// Called with a condition that is already true, before reading the list the server
		// refused.
		Host.waitFor(() -> true);
		ExpandableListAdapter adapter = ((ExpandableListView) activity.findViewById(R.id.business_list))
				.getExpandableListAdapter();
		assertEquals(1, adapter.getGroupCount());
		// A refused answer leaves the local series and its product in place.
		assertEquals("本地系列产品", ((Product) adapter.getChild(0, 0)).getChildName());
	}

	@Test
	public void aPreOrderNeedsACountAndReachesTheServer() throws Exception {
		Intent intent = new Intent().putExtra("INTENT_PRODECT_ID", "2101").putExtra("INTENT_PRODECT_NAME", "净水器");
		PreOrderActivity activity = start(PreOrderActivity.class, intent);
		View confirm = activity.findViewById(R.id.title_right);
		EditText count = activity.findViewById(R.id.order_count);
		String refused = activity.getString(R.string.err_order_count);
		confirm.performClick();
		// An empty count is refused with err_order_count.
		assertEquals(refused, ShadowToast.getTextOfLatestToast());
		count.setText("0");
		ShadowToast.reset();
		// The clock moves a second forward before each further tap on confirm.
		SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1000);
		confirm.performClick();
		assertEquals(refused, ShadowToast.getTextOfLatestToast());
		// A count of 0 is refused too, and no order has reached the server.
		assertTrue(server.orders.isEmpty());

		count.setText("2");
		((EditText) activity.findViewById(R.id.order_username)).setText("李四");
		SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1000);
		confirm.performClick();
		// The screen finishes once the server has taken the order.
		Host.waitFor(activity::isFinishing);
		JsonObject order = server.orders.get(0);
		assertEquals("2101", order.get("OrderId").getAsString());
		assertEquals("2", order.get("OrderCount").getAsString());
		assertEquals("李四", order.get("UserName").getAsString());
		// The order carries the product id, the count as text, the contact name and the logged-in
		// user id.
		assertEquals("u1", order.get("UserId").getAsString());
	}
}
