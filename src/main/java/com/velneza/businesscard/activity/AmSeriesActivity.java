/*
 * Shows one business's product series as an expandable list, with one group per series and its
 * products as the children. onCreate reads the title, business id and phone number from the
 * launching intent, binds the adapter to two empty parallel lists, then starts GetSericesTask with
 * the business id. The task fetches the series and their products off the main thread and appends
 * them in onPostExecute, after which notifyDataSetChanged redraws the list. Expand and collapse
 * events record an open flag on each series so getGroupView can pick the header background, and
 * tapping a product opens its detail screen.
 */
package com.velneza.businesscard.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velneza.businesscard.R;
import com.velneza.businesscard.common.CacheImageLoader;
import com.velneza.businesscard.common.ImageLoader;
import com.velneza.businesscard.communication.ApiAccessor;
import com.velneza.businesscard.data.AmSeriesResult;
import com.velneza.businesscard.data.ExchangParam;
import com.velneza.businesscard.data.amway.AmProductData;
import com.velneza.businesscard.data.amway.AmSeriesData;
import com.velneza.lib.util.DensityUtils;
import com.velneza.lib.view.OnSingleClickListener;

import java.util.ArrayList;
import java.util.List;

public class AmSeriesActivity extends TitleActivity {

	private ExpandableListView mExpandableListView;
	private ExpandableListAdapter adapter;

	private ProgressBar mProgressBar;

	private String mPhoneNumber;
	private String mBusinessId;

	/**
	 * Runs parallel to mAmProductList: index i here is the series whose products sit at
	 * mAmProductList index i. The adapter and the child click handler both depend on the two lists
	 * having equal sizes.
	 */
	private ArrayList<AmSeriesData> mAmSeriesList = new ArrayList<>();

	/**
	 * Each inner list is the product list the server returned for one series, added as returned.
	 */
	private ArrayList<List<AmProductData>> mAmProductList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_list_layout);
		setTitleBackButtonVisible(true);
		setTitle(getIntent().getStringExtra("INTENT_GROUP_NAME"));
		mBusinessId = getIntent().getStringExtra("INTENT_BUSINESSS");
		mPhoneNumber = getIntent().getStringExtra("INTENT_PHONE");
		findView();
		initView();
		adapter = new ExpandableListAdapter();
		mExpandableListView.setAdapter(adapter);
		// The adapter is assigned before the task starts, so onPostExecute can always call
		// notifyDataSetChanged on it.
		new GetSericesTask().execute(mBusinessId);
	}
	
	private void findView(){
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		mExpandableListView = (ExpandableListView) findViewById(R.id.business_list);
	}
	
	private void initView(){
		// The cart button leading to the order screen is added only when a non-empty phone number
		// was passed in.
		if (mPhoneNumber.length()>0) {
			setTitleShopCatButton(R.drawable.shopping_cat_icon_select, new OnSingleClickListener() {

				@Override
				public void doOnClick(View v) {
					Intent intent = new Intent();
					intent.setClass(AmSeriesActivity.this, AmOrderActivity.class);
					intent.putExtra("INTENT_PHONE", mPhoneNumber);
					startActivity(intent);
				}

			});
		}
		// 设置group的点击监听器
		mExpandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

			@Override
			public void onGroupCollapse(int groupPosition) {
				// getGroupView reads this open flag, not its isExpanded argument, to choose the
				// header background, so the flag must be kept in step here before the redraw.
				mAmSeriesList.get(groupPosition).setOpen(false);
				adapter.notifyDataSetChanged();
			}
		});

		mExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				mAmSeriesList.get(groupPosition).setOpen(true);
				adapter.notifyDataSetChanged();
			}
		});

		// 设置item点击
		mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				Intent intent = new Intent();
				intent.setClass(AmSeriesActivity.this, AmProductDetailActivity.class);
				// The product is found by the same group and child indices the adapter used to
				// draw the row. The phone number is forwarded again from this activity's own
				// intent.
				intent.putExtra("INTENT_GROUP_ID", mAmProductList.get(groupPosition).get(childPosition).getpId());
				intent.putExtra("INTENT_GROUP_NAME", mAmProductList.get(groupPosition).get(childPosition).getpName());
				intent.putExtra("INTENT_PHONE", getIntent().getStringExtra("INTENT_PHONE"));
				startActivity(intent);
				// Returning false reports the click as not handled, so the list's default
				// child-click handling still runs after the detail screen is started.
				return false;
			}
		});
	}
	

	/**
	 * Reads the activity's two lists directly. Ids are plain positions, and hasStableIds is false,
	 * so the list cannot keep rows tied to items when the data changes.
	 */
	class ExpandableListAdapter extends BaseExpandableListAdapter {
		CacheImageLoader imageLoader = new CacheImageLoader(AmSeriesActivity.this);
		/**
		 * The icon size is computed once per adapter from 60 dp and used as both width and height
		 * for every image request.
		 */
		int iconWidthAndHeight = DensityUtils.dp2px(AmSeriesActivity.this, 60);

		@Override
		public int getGroupCount() {
			return mAmSeriesList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Indexes the product list with a group position, which relies on the two lists having
			// equal sizes.
			return mAmProductList.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mAmSeriesList.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return mAmProductList.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			GroupViewHolder holderView;
			// Uses the view holder pattern: a row is inflated and its child views looked up only
			// the first time. A recycled row reuses the lookups stored in its tag.
			if (convertView == null) {
				holderView = new GroupViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.bs_group_layout, null);
				holderView.groupName = (TextView) convertView.findViewById(R.id.group_name);
				convertView.setTag(holderView);
			} else {
				holderView = (GroupViewHolder) convertView.getTag();
			}
			holderView.groupName.setText(mAmSeriesList.get(groupPosition).getName());
			if (mAmSeriesList.get(groupPosition).isOpen()) {
				holderView.groupName.setBackgroundResource(R.drawable.btn_gruop2);
			} else {
				holderView.groupName.setBackgroundResource(R.drawable.btn_gruop1);
			}
			return convertView;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			final ChildViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ChildViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.am_product_item_layout, null);
				viewHolder.productIcon = (ImageView) convertView.findViewById(R.id.product_icon);
				viewHolder.productName = (TextView) convertView.findViewById(R.id.product_name);
				viewHolder.productPrice = (TextView) convertView.findViewById(R.id.product_price);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ChildViewHolder) convertView.getTag();
			}
			// The price is turned into a string and placed into a formatted string resource, so
			// the layout of the label comes from resources.
			viewHolder.productPrice.setText(
					getString(R.string.item_product_price, String.valueOf(mAmProductList.get(groupPosition).get(childPosition).getPrice())));
			viewHolder.productName.setText(mAmProductList.get(groupPosition).get(childPosition).getpName());
		
			// The image address is the product's image name appended to a fixed base path.
			String url = "http://cardserver.example/proImg/" + mAmProductList.get(groupPosition).get(childPosition).getImg();
			// viewHolder is final so the callback can capture it. The loaded bitmap is set on the
			// icon of the holder that requested it.
			imageLoader.loadImage(url, viewHolder.productIcon, iconWidthAndHeight, iconWidthAndHeight,
					new ImageLoader.OnLoadListener() {
				@Override
				public void onLoad(Bitmap bitmap, View targetView) {
					viewHolder.productIcon.setImageBitmap(bitmap);
				}
			});
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		class GroupViewHolder {
			TextView groupName;
		}

		class ChildViewHolder {
			ImageView productIcon;
			TextView productName;
			TextView productPrice;
		}
	}
	
	/**
	 * Runs the network request in the background and keeps the results in its own lists until
	 * onPostExecute, so the adapter's lists change only on the main thread.
	 */
	class GetSericesTask extends AsyncTask<String, Void, Void> {
		// filled in the background, handed to the adapter's lists in onPostExecute
		ArrayList<AmSeriesData> series = new ArrayList<>();
		ArrayList<List<AmProductData>> products = new ArrayList<>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the spinner before the request. onPostExecute hides it whether or not the
			// request succeeded.
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(String... params) {
			ExchangParam param = new ExchangParam();
			param.setuId(params[0]);
			ApiAccessor apiAccessor = new ApiAccessor(AmSeriesActivity.this);
			// Errors are not toasted, so a failed request leaves the screen empty with no message.
			apiAccessor.setToastError(false);
			apiAccessor.toJosn(false);
			AmSeriesResult rs = apiAccessor.execute("http://cardserver.example/getAllSenB", param, AmSeriesResult.class);
			// Data is converted only for a non-null response with code 0. Otherwise both task
			// lists stay empty and onPostExecute appends nothing.
			if (rs != null && rs.getCode() == 0) {
				ArrayList<AmSeriesResult.Orders> list = new ArrayList<AmSeriesResult.Orders>();
				list.addAll(rs.getOrders());
				// Each order becomes one series, and its product array is added at the same index,
				// so series i and products i stay paired.
				for (int i=0;i<list.size();i++) {
					AmSeriesData am = new AmSeriesData();
					am.setId(list.get(i).getsId());
					am.setName(list.get(i).getsName());
					series.add(am);
					products.add(list.get(i).getArr());
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mProgressBar.setVisibility(View.GONE);
			// The results are appended rather than replaced. This works because onCreate starts
			// the task only once, so the lists are still empty when it finishes.
			mAmSeriesList.addAll(series);
			mAmProductList.addAll(products);
			adapter.notifyDataSetChanged();
		}
	}

}
