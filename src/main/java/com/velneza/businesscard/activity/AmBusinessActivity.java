/*
 * Lists the businesses tied to a card in two views fed by one database table, each view with its
 * own backing list and adapter. onCreate fills both lists from the local database first, shows the
 * spinner only if both are empty, then starts GetBusinessTask. That task rewrites the business
 * table from the server in the background. Its onPostExecute reloads both lists from the database
 * and refreshes the adapters, so the screen draws from the database and not directly from the
 * server answer.
 */
package com.velneza.businesscard.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velneza.businesscard.R;
import com.velneza.businesscard.common.AppContents;
import com.velneza.businesscard.communication.ApiAccessor;
import com.velneza.businesscard.data.BusinessResult;
import com.velneza.businesscard.data.UpSpingParam;
import com.velneza.businesscard.db.dao.BusinssDao;
import com.velneza.businesscard.db.data.Business;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 产品服务: the businesses behind a card. Businesses of type 1 are listed and open their series
 * (ordered from the card's phone), the others are shown as a grid and open their products. The
 * local copy is shown first, then replaced by the server's.
 */
public class AmBusinessActivity extends TitleActivity {

	private ProgressBar mProgressBar;
	private ListView mAmListView;
	private GridView mGridView;
	private BusinessAdapter mAmAdapter;
	private BusinessAdapter mGridAdapter;
	private List<Business> mAmList = new ArrayList<>();
	private List<Business> mBusinessList = new ArrayList<>();
	private String mPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.am_business_layout);
		setTitle(R.string.product_service);
		setTitleBackButtonVisible(true);
		// Passed on unchanged to AmSeriesActivity when a type 1 business is picked. It may be null
		// if the caller set no phone.
		mPhone = getIntent().getStringExtra("INTENT_PHONE");
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		mAmListView = (ListView) findViewById(R.id.am_business_list);
		mGridView = (GridView) findViewById(R.id.busines_list);
		mAmAdapter = new BusinessAdapter(mAmList, R.layout.am_business_item_layout);
		mGridAdapter = new BusinessAdapter(mBusinessList, R.layout.business_grilview_item_layout);
		mAmListView.setAdapter(mAmAdapter);
		mGridView.setAdapter(mGridAdapter);
		initView();
		// Local data is read before the spinner check, so cached businesses appear at once and the
		// spinner shows only on a first, empty load.
		getLocalData();
		if (mAmList.isEmpty() && mBusinessList.isEmpty()) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
		new GetBusinessTask().execute();
	}

	private void initView() {
		mAmListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(AmBusinessActivity.this, AmSeriesActivity.class);
				// A list item passes only the business id and name, while a grid item passes the
				// whole Business object, so the two target screens read different kinds of value
				// under the same INTENT_BUSINESSS key.
				intent.putExtra("INTENT_BUSINESSS", mAmList.get(position).getId());
				intent.putExtra("INTENT_GROUP_NAME", mAmList.get(position).getName());
				intent.putExtra("INTENT_PHONE", mPhone);
				startActivity(intent);
			}
		});
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(AmBusinessActivity.this, BusinessActivity.class);
				intent.putExtra("INTENT_BUSINESSS", mBusinessList.get(position));
				intent.putExtra("INTENT_SERVER_TEL", getString(R.string.server_phone));
				startActivity(intent);
			}
		});
	}

	// 从数据库读取商家，按类型分到两个列表
	private void getLocalData() {
		// The lists are the adapters' backing lists, so they are cleared and refilled in place to
		// keep both adapters bound to the same objects.
		mAmList.clear();
		mBusinessList.clear();
		try {
			// Each row goes to exactly one list: type 1 to mAmList, and any other type, such as 0
			// or 2, to mBusinessList. A database error leaves the lists empty or partly filled.
			for (Business business : new BusinssDao(getHelper()).queryForAll()) {
				(business.getType() == 1 ? mAmList : mBusinessList).add(business);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * One adapter class serves both views. Only the row layout differs, and each layout needs a
	 * TextView with the id business_name.
	 */
	class BusinessAdapter extends ArrayAdapter<Business> {
		private int mLayout;

		BusinessAdapter(List<Business> list, int layout) {
			// Resource id 0 is passed because getView inflates mLayout itself and never uses
			// ArrayAdapter's default row view.
			super(AmBusinessActivity.this, 0, list);
			mLayout = layout;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(mLayout, parent, false);
			}
			((TextView) convertView.findViewById(R.id.business_name)).setText(getItem(position).getName());
			return convertView;
		}
	}

	/**
	 * Replaces the local businesses with the server's; a failed or refused answer leaves them.
	 */
	class GetBusinessTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			UpSpingParam param = new UpSpingParam();
			param.setUserId(AppContents.getUserInfo().getUserId());
			ApiAccessor apiAccessor = new ApiAccessor(AmBusinessActivity.this);
			apiAccessor.toJosn(false);
			apiAccessor.setToastError(false);
			BusinessResult rs = apiAccessor.execute("http://cardserver.example/getBusB", param, BusinessResult.class);
			// Only a non-null answer with code 0 touches the database. Any other answer leaves the
			// local table as it was.
			if (rs != null && rs.getCode() == 0) {
				try {
					BusinssDao businssDao = new BusinssDao(getHelper());
					// The table is emptied before the inserts so that businesses the server no
					// longer returns disappear. If an insert fails partway, the table keeps only
					// the rows written so far.
					businssDao.clearBusinessData();
					for (Business business : rs.getMingPians()) {
						businssDao.createOrUpdate(business);
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread, so the backing lists change only here and in onCreate, never
			// on the background thread.
			getLocalData();
			mProgressBar.setVisibility(View.GONE);
			mAmAdapter.notifyDataSetChanged();
			mGridAdapter.notifyDataSetChanged();
		}
	}
}
