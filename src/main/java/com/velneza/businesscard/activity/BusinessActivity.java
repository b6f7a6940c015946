/*
 * Shows one business's product series as an expandable list, backed by a local database and
 * refreshed from the server. onCreate takes the Business parcel and a service phone number from
 * the intent. It loads the cached series and products through getLocalData so the list can appear
 * at once, then starts GetProductTask. The task fetches the catalogue and replaces this business's
 * stored series and products. Its onPostExecute then reloads the lists from the database and
 * redraws them. Each product row has an order button, which offers a phone call or a pre-order
 * screen, and a button that opens a web page for the product.
 */
package com.velneza.businesscard.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velneza.businesscard.R;
import com.velneza.businesscard.common.CacheImageLoader;
import com.velneza.businesscard.common.ImageLoader;
import com.velneza.businesscard.communication.ApiAccessor;
import com.velneza.businesscard.data.ProdectReslut;
import com.velneza.businesscard.data.UpSpingParam;
import com.velneza.businesscard.db.dao.ProductDao;
import com.velneza.businesscard.db.dao.SeriesDao;
import com.velneza.businesscard.db.data.Business;
import com.velneza.businesscard.db.data.Product;
import com.velneza.businesscard.db.data.Series;
import com.velneza.lib.util.DensityUtils;
import com.velneza.lib.view.OnSingleClickListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.sourceforge.gallarel.uikit.MMAlert;

public class BusinessActivity extends TitleActivity {
	private ExpandableListView mExpandableListView;
	private ExpandableListAdapter mAdapter;
	private ProgressBar mProgressBar;
	private Business mBusiness;
	private String mBusinssId;
	private List<Series> mSeriesList = new ArrayList<>();
	private List<List<Product>> mProductList = new ArrayList<>();
	private String mServerTel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_list_layout);
		mBusiness = getIntent().getParcelableExtra("INTENT_BUSINESSS");
		mServerTel = getIntent().getStringExtra("INTENT_SERVER_TEL");
		// The business id keys both the database queries and the server request. The Business
		// parcel must therefore be present in the intent.
		mBusinssId = mBusiness.getId();
		// The cache is loaded before findView, because findView decides whether to show the
		// spinner by checking whether any cached series exist.
		getLocalData(mBusinssId); 
		findView();
		initView();
		mAdapter = new ExpandableListAdapter();
		mExpandableListView.setAdapter(mAdapter);
		new GetProductTask().execute(mBusiness.getId());
	}

	private void findView() {

		mExpandableListView = (ExpandableListView) findViewById(R.id.business_list);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		
		// The spinner appears only when nothing is cached. When cached series exist, they are
		// shown while the refresh runs quietly.
		if (mSeriesList.isEmpty()) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}
	
	private void initView() {
		
		this.setTitle(mBusiness.getName());
		setTitleBackButtonVisible(true);
		
		// 设置group的点击监听器
		mExpandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

			@Override
			public void onGroupCollapse(int groupPosition) {
				// getGroupView chooses the header background from this stored flag, so it is
				// updated before the redraw.
				mSeriesList.get(groupPosition).setOpen(false);
				mAdapter.notifyDataSetChanged();
			}
		});

		mExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				mSeriesList.get(groupPosition).setOpen(true);
				mAdapter.notifyDataSetChanged();
			}
		});

	}
	
	/**
	 * Opens a chooser built from the contact_way string array. Index 0 places a call, index 1
	 * opens the pre-order screen, and any other index does nothing.
	 */
	private void orderNow(String id, String name) {

		MMAlert.showAlert(this, getString(R.string.oder_now), getResources().getStringArray(R.array.contact_way), null,
				new MMAlert.OnAlertSelectId() {

					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						case 0:
							callPhone();
							break;
						case 1:
							preOrder(id, name);
							break;
						default:
							break;
						}
					}
				});
	}

	/**
	 * Rebuilds both lists from the database so that mProductList index i holds the products of
	 * mSeriesList index i. An SQLException is only printed, and the lists keep whatever was added
	 * before it.
	 */
	private void getLocalData(String businessId) {
		try {
			SeriesDao seriesDao = new SeriesDao(getHelper());
			ProductDao productDao = new ProductDao(getHelper());
			mSeriesList.clear();
			mProductList.clear();
			mSeriesList.addAll(seriesDao.queryForEq("businessId", businessId));
			for (int i = 0; i < mSeriesList.size(); i++) {
				// Runs one product query per series, keyed by that series' group id as an Integer.
				// Ten series therefore cost eleven queries in total.
				mProductList.add(productDao.queryForEq("groupId", Integer.valueOf(mSeriesList.get(i).getGroupId())));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passes only the product's id and name to the pre-order screen.
	 */
	private void preOrder(String id, String name) {
		Intent i = new Intent();
		i.setClass(this, PreOrderActivity.class);
		i.putExtra("INTENT_PRODECT_ID", id);
		i.putExtra("INTENT_PRODECT_NAME", name);
		startActivity(i);
	}

	private void callPhone() {
		// ACTION_CALL dials the service number directly rather than opening the dialer, which
		// needs the call-phone permission on the device.
		Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + mServerTel));
		startActivity(phoneIntent);
	}

	class ExpandableListAdapter extends BaseExpandableListAdapter {
		CacheImageLoader imageLoader = new CacheImageLoader(BusinessActivity.this);
		/**
		 * Icons here are requested at 50 dp square, computed once per adapter.
		 */
		int iconWidthAndHeight = DensityUtils.dp2px(BusinessActivity.this, 50);

		@Override
		public int getGroupCount() {
			return mSeriesList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return mProductList.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mSeriesList.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return mProductList.get(groupPosition).get(childPosition);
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
			if (convertView == null) {
				holderView = new GroupViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.bs_group_layout, null);
				holderView.groupName = (TextView) convertView.findViewById(R.id.group_name);
				convertView.setTag(holderView);
			} else {
				holderView = (GroupViewHolder) convertView.getTag();
			}
			holderView.groupName.setText(mSeriesList.get(groupPosition).getGroupName());
			if (mSeriesList.get(groupPosition).isOpen()) {
				holderView.groupName.setBackgroundResource(R.drawable.btn_gruop2);
			} else {
				holderView.groupName.setBackgroundResource(R.drawable.btn_gruop1);
			}
			return convertView;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			ChildViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ChildViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.bs_child_layout, null);
				viewHolder.productIcon = (ImageView) convertView.findViewById(R.id.product_icon);
				viewHolder.productIntroduce = (TextView) convertView.findViewById(R.id.product_introduce);
				viewHolder.productName = (TextView) convertView.findViewById(R.id.product_name);
				viewHolder.oderNow = (Button) convertView.findViewById(R.id.order_now);
				viewHolder.goWeb = (Button) convertView.findViewById(R.id.go_web);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ChildViewHolder) convertView.getTag();
			}
			viewHolder.productIntroduce.setText(mProductList.get(groupPosition).get(childPosition).getChildDetail());
			viewHolder.productName.setText(mProductList.get(groupPosition).get(childPosition).getChildName());
			final ChildViewHolder holder = viewHolder;
			// The image address is the stored image path appended to a fixed base address.
			String url = "http://cardserver.example/"+mProductList.get(groupPosition).get(childPosition).getChildImage();
			imageLoader.loadImage(url, viewHolder.productIcon, iconWidthAndHeight, iconWidthAndHeight,
					new ImageLoader.OnLoadListener() {

						@Override
						public void onLoad(Bitmap bitmap, View targetView) {
							// The bitmap is set as the icon's background drawable, not its image
							// content.
							holder.productIcon.setBackgroundDrawable(new BitmapDrawable(bitmap));
						}
					});
			
			// Both button listeners are set again on every bind. A recycled row's buttons
			// therefore act on the product it now shows, captured through the final position
			// parameters.
			viewHolder.oderNow.setOnClickListener(new OnSingleClickListener() {
				
				@Override
				public void doOnClick(View v) {
					orderNow(mProductList.get(groupPosition).get(childPosition).getChildId(),
							mProductList.get(groupPosition).get(childPosition).getChildName());
				}
			});
			
			viewHolder.goWeb.setOnClickListener(new OnSingleClickListener() {
				
				@Override
				public void doOnClick(View v) {
					// Opens a web page through ACTION_VIEW, with the product's child id as the bId
					// query value.
					Uri uri = Uri.parse("http://cardserver.example/businessInfoB?bId=" + mProductList.get(groupPosition).get(childPosition).getChildId());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
					startActivity(intent);  
				}
			});
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Rows are not selectable, so the user acts on a product only through its two buttons.
			return false;
		}
		class GroupViewHolder {
			TextView groupName;
		}

		class ChildViewHolder {
			ImageView productIcon;
			TextView productIntroduce;
			TextView productName;
			Button oderNow;
			Button goWeb;
		}

	}

	/**
	 * Writes the server's catalogue into the database in the background. The main thread then
	 * rebuilds the displayed lists from the database rather than from the response.
	 */
	class GetProductTask extends AsyncTask<String, Void, com.velneza.businesscard.data.Result> {

		@Override
		protected com.velneza.businesscard.data.Result doInBackground(String... params) {
			UpSpingParam param = new UpSpingParam();
			param.setUserId(params[0]);
			ApiAccessor apiAccessor = new ApiAccessor(BusinessActivity.this);
			apiAccessor.toJosn(false);
			// Errors are not toasted. On failure the cached data simply stays on screen.
			apiAccessor.setToastError(false);
			ProdectReslut rs = apiAccessor.execute("http://cardserver.example/testB", param, ProdectReslut.class);
			// The database is rewritten only for a non-null response with code 0. onPostExecute
			// still reloads and hides the spinner in every case.
			if (rs != null && rs.getCode() == 0) {

				try {
					SeriesDao seriesDao = new SeriesDao(getHelper());
					ProductDao productDao = new ProductDao(getHelper());
					// All series of this business are cleared before the new ones are written, so
					// a series missing from the response also disappears locally.
					seriesDao.clearSeriesData(mBusinssId);
					ArrayList<ProdectReslut.Orders> list = new ArrayList<ProdectReslut.Orders>();
					list.addAll(rs.getOrders());
					for (int i = 0; i < list.size(); i++) {
						Series series = new Series();
						series.setBusinessId(mBusinssId);
						// The server's busId becomes both the series group id and each product's
						// group id. getLocalData relies on this link to pair products with their
						// series.
						series.setGroupId(list.get(i).getBusId());
						series.setGroupName(list.get(i).getGroupName());
						seriesDao.createOrUpdate(series);
						List<ProdectReslut.Orders.Arr> products = new ArrayList<>();
						products.addAll(list.get(i).getArr());
						// Each group's stored products are cleared just before that group's new
						// products are written, which avoids duplicate rows on repeated refreshes.
						productDao.clearProductData(list.get(i).getBusId());
						for (int j = 0; j < products.size(); j++) {

							Product product = new Product();
							product.setChildDetail(products.get(j).getInfo());
							product.setChildId(products.get(j).getId());
							product.setChildName(products.get(j).getName());
							product.setGroupId(list.get(i).getBusId());
							product.setChildImage(products.get(j).getImg());
							productDao.createOrUpdate(product);
						}
					}
				} catch (SQLException e) {
					// An SQLException stops the rewrite part-way. Series and products already
					// written stay, and the reload shows that partial state.
					e.printStackTrace();
				}
			}
			// The task always returns null, so onPostExecute never reads its result parameter.
			return null;
		}

		@Override
		protected void onPostExecute(com.velneza.businesscard.data.Result result) {
			super.onPostExecute(result);
			// The lists are rebuilt here on the main thread, so the adapter never sees them
			// half-changed. Rebuilding from the database means the screen shows exactly what was
			// stored.
			getLocalData(mBusinssId);
			if (mProgressBar.getVisibility() == View.VISIBLE) {
				mProgressBar.setVisibility(View.GONE);
			}
			mAdapter.notifyDataSetChanged();
		}
	}
}
