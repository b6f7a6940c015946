/*
 * Shows one product fetched from the server by the id in the intent. GetProductTask requests it in
 * the background and, on a code 0 answer, stores it in mProduct and calls showProduct, which fills
 * the fields and loads the image. Until then the fields stay empty and mProduct is null. The order
 * button is added only inside showProduct, so addToCart can run only once a product has loaded.
 * addToCart stores one cart row per user and product, then opens AmOrderActivity with the same
 * phone.
 */
package com.velneza.businesscard.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velneza.businesscard.R;
import com.velneza.businesscard.common.AppContents;
import com.velneza.businesscard.common.CacheImageLoader;
import com.velneza.businesscard.common.ImageLoader;
import com.velneza.businesscard.communication.ApiAccessor;
import com.velneza.businesscard.data.AmProductResult;
import com.velneza.businesscard.data.ExchangParam;
import com.velneza.businesscard.db.dao.ShoppingCatDao;
import com.velneza.businesscard.db.data.ShoppingCat;
import com.velneza.lib.util.DensityUtils;
import com.velneza.lib.view.OnSingleClickListener;

import java.sql.SQLException;

/**
 * One product's details. When a phone came with the intent, "order now" puts the product in the
 * cart and opens it.
 */
public class AmProductDetailActivity extends TitleActivity {

	private ImageView mIcon;
	private TextView mName;
	private TextView mPrice;
	private TextView mNumber;
	private TextView mContent;
	private TextView mSize;
	private TextView mComp;
	private TextView mFunction;
	private TextView mNotes;

	private int mProductId;
	private String mProductName;
	private String mPhone;
	private AmProductResult mProduct;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.amproduct_detail_layout);
		setTitleBackButtonVisible(true);
		// 0 is the fallback id when the intent has no INTENT_GROUP_ID.
		mProductId = getIntent().getIntExtra("INTENT_GROUP_ID", 0);
		mProductName = getIntent().getStringExtra("INTENT_GROUP_NAME");
		mPhone = getIntent().getStringExtra("INTENT_PHONE");
		// Both the title and the name shown in showProduct come from the intent, not from the
		// server answer.
		setTitle(mProductName);
		findView();
		new GetProductTask().execute();
	}

	private void findView() {
		mIcon = (ImageView) findViewById(R.id.product_icon);
		mName = (TextView) findViewById(R.id.product_name);
		mPrice = (TextView) findViewById(R.id.product_price);
		mNumber = (TextView) findViewById(R.id.product_number);
		mContent = (TextView) findViewById(R.id.product_content);
		mSize = (TextView) findViewById(R.id.product_size);
		mComp = (TextView) findViewById(R.id.product_comp);
		mFunction = (TextView) findViewById(R.id.product_function_detail);
		mNotes = (TextView) findViewById(R.id.product_notes_detail);
	}

	private void showProduct() {
		mName.setText(mProductName);
		mPrice.setText(getString(R.string.product_price, String.valueOf(mProduct.getPrice())));
		mNumber.setText(getString(R.string.product_number, mProduct.getNumber()));
		mContent.setText(getString(R.string.product_content, mProduct.getContent()));
		mSize.setText(getString(R.string.product_size, mProduct.getSize()));
		mComp.setText(getString(R.string.product_comp, mProduct.getComp()));
		mFunction.setText(mProduct.getFunction());
		mNotes.setText(mProduct.getNotes());
		// The image is requested at 120dp converted to pixels for this screen's density, for
		// example 240px at density 2.0.
		int size = DensityUtils.dp2px(this, 120);
		new CacheImageLoader(this).loadImage("http://cardserver.example/proImg/" + mProduct.getImg(), mIcon, size,
				size, new ImageLoader.OnLoadListener() {
					@Override
					public void onLoad(Bitmap bitmap, View targetView) {
						mIcon.setImageBitmap(bitmap);
					}
				});
		// The order button appears only for a non-empty phone. An empty string leaves the screen
		// view-only.
		if (mPhone.length() > 0) {
			setTitleOrderButton(new OnSingleClickListener() {
				@Override
				public void doOnClick(View v) {
					addToCart();
				}
			});
		}
	}

	// 放入购物车（已在购物车中时只提示），然后打开购物车
	private void addToCart() {
		String userId = AppContents.getUserInfo().getUserId();
		try {
			ShoppingCatDao dao = new ShoppingCatDao(getHelper());
			// The row id is userId_productId, for example u7_42, so a user holds at most one row
			// per product. Adding the same product again only shows a toast, and the count is
			// changed on the cart screen.
			if (dao.idExists(userId + "_" + mProductId)) {
				Toast.makeText(this, R.string.message_product_isexit, Toast.LENGTH_SHORT).show();
			} else {
				ShoppingCat cat = new ShoppingCat();
				cat.setId(userId + "_" + mProductId);
				cat.setUserId(userId);
				cat.setProductId(String.valueOf(mProductId));
				cat.setProductName(mProductName);
				// The price is copied into the row when the product is added. Later price changes
				// on the server do not reach an existing row.
				cat.setPrice(mProduct.getPrice());
				cat.setCount(1);
				dao.create(cat);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// The cart opens in every case, including after a duplicate or a database error.
		Intent intent = new Intent();
		intent.setClass(this, AmOrderActivity.class);
		intent.putExtra("INTENT_PHONE", mPhone);
		startActivity(intent);
	}

	class GetProductTask extends AsyncTask<Void, Void, AmProductResult> {

		@Override
		protected AmProductResult doInBackground(Void... params) {
			ExchangParam param = new ExchangParam();
			// The product id is sent as the uId field of ExchangParam.
			param.setuId(String.valueOf(mProductId));
			ApiAccessor apiAccessor = new ApiAccessor(AmProductDetailActivity.this);
			apiAccessor.toJosn(false);
			return apiAccessor.execute("http://cardserver.example/getProB", param, AmProductResult.class);
		}

		@Override
		protected void onPostExecute(AmProductResult result) {
			// A null or non-zero answer leaves the screen empty and without an order button.
			if (result != null && result.getCode() == 0) {
				mProduct = result;
				showProduct();
			}
		}
	}
}
