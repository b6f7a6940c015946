/*
 * Shows the cart rows stored for the current user. The user can edit each row's count, delete a
 * row, clear the whole cart or send the order. Every change is written to the ShoppingCat table at
 * once, and showTotal recomputes the sum from mCatList, which keeps the list, the database and the
 * total line in step. Ordering offers an SMS, listing each product with its count, the total and
 * the contact fields, or a phone call, both to mPhone from the intent. Name and phone are
 * prefilled from the user's first own card in the Application.
 */
package com.velneza.businesscard.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velneza.businesscard.R;
import com.velneza.businesscard.common.AppContents;
import com.velneza.businesscard.db.dao.ShoppingCatDao;
import com.velneza.businesscard.db.data.ShoppingCat;
import com.velneza.lib.view.OnSingleClickListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.sourceforge.gallarel.uikit.MMAlert;

/**
 * 购物车: the user's cart with counts and total. The order goes to the card's phone by SMS or by
 * a call.
 */
public class AmOrderActivity extends TitleActivity {

	private EditText mUserName;
	private EditText mOrderTel;
	private EditText mMessage;
	private TextView mAllPrices;
	private ListView mListView;
	private CatAdapter mAdapter;
	private List<ShoppingCat> mCatList = new ArrayList<>();
	private String mPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.am_order_product_layout);
		setTitle(R.string.shopping_cat);
		setTitleBackButtonVisible(true);
		mPhone = getIntent().getStringExtra("INTENT_PHONE");
		mUserName = (EditText) findViewById(R.id.order_username);
		mOrderTel = (EditText) findViewById(R.id.order_tel);
		mMessage = (EditText) findViewById(R.id.order_message);
		mAllPrices = (TextView) findViewById(R.id.all_perices);
		mListView = (ListView) findViewById(R.id.product_listview);
		mAdapter = new CatAdapter();
		mListView.setAdapter(mAdapter);
		// The prefill comes from the first own card only. With no cards the fields stay empty.
		if (!mApplication.mMyCardList.isEmpty()) {
			mUserName.setText(mApplication.mMyCardList.get(0).getName());
			mOrderTel.setText(mApplication.mMyCardList.get(0).getPhone());
		}
		setTitleShopClearButton(R.string.dialog_clear_shopping_cat, R.drawable.shopping_card_clear_select,
				new OnSingleClickListener() {
					@Override
					public void doOnClick(View v) {
						clearCat();
					}
				});
		((Button) findViewById(R.id.submit_cat)).setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				order();
			}
		});
		try {
			// Only rows whose userId matches the logged-in user are loaded, so carts of other
			// accounts on the device are not shown.
			mCatList.addAll(new ShoppingCatDao(getHelper()).queryForEq("userId",
					AppContents.getUserInfo().getUserId()));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		showTotal();
	}

	/**
	 * Sums price times count over mCatList. For example, 2 × 12.5 plus 1 × 3.0 gives 28.0, and an
	 * empty cart gives 0. It reads the in-memory list, not the database.
	 */
	private double total() {
		double total = 0;
		for (ShoppingCat cat : mCatList) {
			total += cat.getPrice() * cat.getCount();
		}
		return total;
	}

	private void showTotal() {
		// String.valueOf prints the double as it is, for example 28.0 rather than 28.
		mAllPrices.setText(getString(R.string.all_perices, String.valueOf(total())));
	}

	private void clearCat() {
		new AlertDialog.Builder(this).setTitle(R.string.dialog_clear_shopping_cat)
				.setMessage(R.string.dialog_clear_shopping_cat_now)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// After the delete, whether it succeeded or threw, the in-memory list,
							// the adapter and the total are reset.
							new ShoppingCatDao(getHelper()).deteleShopping();
						} catch (SQLException e) {
							e.printStackTrace();
						}
						mCatList.clear();
						mAdapter.notifyDataSetChanged();
						showTotal();
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	// 0: 短信下单；1: 打电话
	private void order() {
		MMAlert.showAlert(this, getString(R.string.oder_now), getResources().getStringArray(R.array.am_contact_way),
				null, new MMAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						// whichButton 0 sends an SMS and 1 starts a call. Any other value does
						// nothing.
						if (whichButton == 0) {
							// Builds one formatted line per cart row, in mCatList order.
							StringBuilder products = new StringBuilder();
							for (ShoppingCat cat : mCatList) {
								products.append(getString(R.string.order_shopping_cat_message, cat.getProductName(),
										cat.getCount()));
							}
							// smsto: opens the messaging app addressed to mPhone, and sms_body
							// prefills the text, which the user still has to send.
							Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mPhone));
							intent.putExtra("sms_body", getString(R.string.order_message_to_sms, products,
									String.valueOf(total()), mUserName.getText(), mOrderTel.getText(), mMessage.getText()));
							startActivity(intent);
						} else if (whichButton == 1) {
							// ACTION_CALL dials at once without showing the dialer, and it
							// requires the CALL_PHONE permission.
							startActivity(new Intent("android.intent.action.CALL", Uri.parse("tel:" + mPhone)));
						}
					}
				});
	}

	class CatAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mCatList.size();
		}

		@Override
		public Object getItem(int position) {
			return mCatList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// 每次新建一行，数量的监听只对应这一行的产品
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reusing convertView here would add a second watcher to a view that already has one,
			// so a single edit would then update more than one product.
			final ShoppingCat cat = mCatList.get(position);
			View view = getLayoutInflater().inflate(R.layout.am_cat_product_layout, parent, false);
			((TextView) view.findViewById(R.id.order_prodect)).setText(cat.getProductName());
			((TextView) view.findViewById(R.id.order_price)).setText(
					getString(R.string.item_product_price, String.valueOf(cat.getPrice())));
			EditText count = (EditText) view.findViewById(R.id.order_count);
			// The text is set before the watcher is added, so filling the row does not trigger a
			// database update.
			count.setText(String.valueOf(cat.getCount()));
			count.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// An empty field counts as 0, and such a row stays in the cart while adding
					// nothing to the total. Integer.parseInt accepts only a decimal integer
					// string, and the empty case is handled before it is called.
					cat.setCount(s.length() == 0 ? 0 : Integer.parseInt(s.toString()));
					try {
						// Every keystroke writes the new count to the database and redraws the
						// total.
						new ShoppingCatDao(getHelper()).update(cat);
					} catch (SQLException e) {
						e.printStackTrace();
					}
					showTotal();
				}
			});
			view.findViewById(R.id.delete_icon).setOnClickListener(new OnSingleClickListener() {
				@Override
				public void doOnClick(View v) {
					try {
						new ShoppingCatDao(getHelper()).delete(cat);
					} catch (SQLException e) {
						e.printStackTrace();
					}
					// The row is removed from the list even if the database delete threw, and then
					// the list and the total are redrawn.
					mCatList.remove(cat);
					notifyDataSetChanged();
					showTotal();
				}
			});
			return view;
		}
	}
}
