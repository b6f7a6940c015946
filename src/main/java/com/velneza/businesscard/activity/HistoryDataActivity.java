/*
 * Shows the user's send history from the local database as a paged list, and lets each entry be
 * opened, re-sent or added as a friend card. GetHistoryDataTask reloads every row from offset zero
 * up to the current page and replaces mHistoryDataList, which the adapter, the click handlers and
 * both tasks share. The footer offers the next page while fewer rows are shown than the stored
 * count. Adding a friend runs AddFriendTask, which calls the server and, on code 0, writes the
 * card, the history row and a new message locally before opening ShowCardActivity. The title
 * button clears the whole history table after a confirm dialog.
 */
package com.velneza.businesscard.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velneza.businesscard.R;
import com.velneza.businesscard.common.AppContents;
import com.velneza.businesscard.common.CacheImageLoader;
import com.velneza.businesscard.common.ContactUnit;
import com.velneza.businesscard.common.ImageLoader;
import com.velneza.businesscard.communication.ApiAccessor;
import com.velneza.businesscard.data.FriendCardParam;
import com.velneza.businesscard.data.FriendCardResult;
import com.velneza.businesscard.db.DatabaseHelper;
import com.velneza.businesscard.db.dao.HistorydataDao;
import com.velneza.businesscard.db.dao.MessageDao;
import com.velneza.businesscard.db.dao.MingPiansDao;
import com.velneza.businesscard.db.data.Historydata;
import com.velneza.businesscard.db.data.Message;
import com.velneza.businesscard.unit.HanziToPinyin;
import com.velneza.lib.util.DensityUtils;
import com.velneza.lib.view.OnSingleClickListener;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HistoryDataActivity extends TitleActivity {
	
	private ListView mHistoryList;	
	private HistoryAdapter historyAdapter;
	private TextView mAddMoreText;
	private TextView mMessageText;
	private int pageIndex = 0;
	/**
	 * Page length: page n is loaded as the first 20 * (n + 1) rows.
	 */
	private final int PAGESIZE = 20;
	/**
	 * Total history rows as read by the last load; compared with the list size to decide whether
	 * the footer is shown.
	 */
	private long mCount;
	
	/**
	 * Backing list for the adapter, replaced wholesale after each load and read by position in
	 * every click handler.
	 */
	private ArrayList<Historydata> mHistoryDataList = new ArrayList<Historydata>();
	private CacheImageLoader mMyImageLoader = new CacheImageLoader(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.histroy_data_layout);
		setTitle(R.string.send_history);
		setTitleBackButtonVisible(true);
		inintView();	
		
		historyAdapter = new HistoryAdapter();
		mHistoryList.setAdapter(historyAdapter);
		// First load uses page 0, so at most 20 rows.
		new GetHistoryDataTask().execute(pageIndex);
	}
	
	private void inintView() {
		mHistoryList = (ListView) findViewById(R.id.history_listview);
		mMessageText = (TextView) findViewById(R.id.history_message_text);
		
		View footView = getLayoutInflater().inflate(R.layout.listview_foot_layout, null);
		mAddMoreText = (TextView) footView.findViewById(R.id.listview_foot);
		mAddMoreText.setVisibility(View.GONE);
		// The footer is added as not selectable, so tapping it does not reach the item click
		// listener, and since there is no header, list positions map directly onto
		// mHistoryDataList indices.
		mHistoryList.addFooterView(footView, null, false);
		mAddMoreText.setOnClickListener(new OnSingleClickListener() {
			
			public void doOnClick(View v) {
				// The page number only grows; each tap reloads from the start with a larger limit
				// instead of appending.
				pageIndex++;					
				new GetHistoryDataTask().execute(pageIndex);
			}
		});
		
		mHistoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(HistoryDataActivity.this, ShowCardDetailActivity.class);
				intent.putExtra("INTENT_CARD", mHistoryDataList.get(position));
				startActivity(intent);
			}
		});
		
		setTitleRightButton(R.string.clear, new OnSingleClickListener() {
			
			public void doOnClick(View v) {
				new AlertDialog.Builder(HistoryDataActivity.this)
				.setTitle(R.string.app_name)
				.setMessage(R.string.dialog_clear_history_message)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						clearHistory();
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
					
			}
		});
		
		// Hidden until a load finds at least one row.
		setTitleRightButtonVisible(false);
		
	}
	
	/**
	 * Runs on the UI thread; on SQLException the in-memory list and the button stay as they were.
	 */
	private void clearHistory() {
		try {
			HistorydataDao historydataDao = new HistorydataDao(getHelper());
			historydataDao.clearHistoryData();
			mHistoryDataList.clear();
			historyAdapter.notifyDataSetChanged();
			setTitleRightButtonVisible(false);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Takes a single history entry, registers it with the server as a friend card and mirrors the
	 * result into the local card, history and message tables.
	 */
	class AddFriendTask extends AsyncTask<Historydata, Void, Boolean> {
		
		ProgressDialog progressDialog;
		Historydata mingPians;
		private boolean result = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(HistoryDataActivity.this);
			progressDialog.setTitle(R.string.app_name);
			progressDialog.setMessage(getString(R.string.progress_add_friend));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Historydata... params) {
			// This is the same object held in mHistoryDataList, so the tag changes below also
			// change the row the adapter shows.
			mingPians = params[0];
			try {
				FriendCardParam param = new FriendCardParam();
				param.setCardId(mingPians.getMingPianId());
				param.setuId(AppContents.getUserInfo().getUserId());
				param.setoId(mingPians.getSendCardId());
				
				ApiAccessor accessor = new ApiAccessor(
						HistoryDataActivity.this);
				FriendCardResult friendCardResult = accessor.execute("http://cards.example/saveLogC"
						, param, FriendCardResult.class);
				// Nothing is stored locally unless the server answers with code 0; a null reply
				// leaves result false.
				if (friendCardResult != null && friendCardResult.getCode() == 0
						) {
					// Copies name, phone and email into the phone contacts only when the user
					// setting asks for it.
					if (AppContents.getSettingInfo().isAddPhoneBook()) {
						ContactUnit.insertPhone(HistoryDataActivity.this,
								mingPians.getName(), mingPians.getPhone(),
								mingPians.getEmail());
					}
					
					//存入本地数据库
					mingPians.setTag(1);
					MingPiansDao mingPiansDao = new MingPiansDao(
							getHelper());
					//添加拼音头字符
					mingPians.setPinyin(HanziToPinyin.getPinYin(mingPians.getName()).toLowerCase().substring(0, 1));
					mingPiansDao.createOrUpdate(mingPians);
					HistorydataDao historydataDao = new HistorydataDao(getHelper());
					mingPians.setTag(1);
					historydataDao.createOrUpdate(mingPians);
					//加入消息
					MessageDao messageDao = new MessageDao(getHelper());
					Message message = new Message();
					// The id is derived from the current row count: with 5 stored messages the new
					// one gets id "6".
					message.setId(String.valueOf(messageDao.countOf() + 1));
					message.setContext(getString(R.string.message_add_new_card, mingPians.getName()));
					message.setRead(false);
					message.setMessageType("3");
					message.setTime(getData());
					message.setUserId(AppContents.getUserInfo().getUserId());
					messageDao.create(message);
					
					
					result = true;
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// True only when the server accepted the request and every local write finished
			// without SQLException.
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			progressDialog.dismiss();
			// The entry's tag is now 1 instead of 4, so the redraw swaps its add button for the
			// send button.
			historyAdapter.notifyDataSetChanged();

			if (result) {
				Intent intent = new Intent();
				intent.putExtra("INTENT_CARD", mingPians);		
				intent.setClass(HistoryDataActivity.this, ShowCardActivity.class);
				startActivity(intent);
			}
		}
	}
	
	class GetHistoryDataTask extends AsyncTask<Integer, Void, Void> {

		/**
		 * Each task gets its own helper from OpenHelperManager rather than through getHelper(), and
		 * releases it in onPostExecute.
		 */
		DatabaseHelper dbHelper = OpenHelperManager.getHelper(HistoryDataActivity.this, DatabaseHelper.class);
		
		/**
		 * Filled on the worker thread and copied into mHistoryDataList only in onPostExecute, so
		 * the adapter's list is touched only on the UI thread.
		 */
		List<Historydata> list = new ArrayList<Historydata>();
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mAddMoreText.setText(R.string.loading_now);
		}
		@Override
		protected Void doInBackground(Integer... params) {
			try {
				HistorydataDao dao = new HistorydataDao(dbHelper);
				
				list.clear();
				// loads every page up to the requested one
				list.addAll(dao.getHistoryCards(0L, PAGESIZE * (params[0] + 1)));	
				mCount = dao.getHistoryCount();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// Balances the getHelper call made when this task was constructed.
			OpenHelperManager.releaseHelper();
			mHistoryDataList.clear();
			mHistoryDataList.addAll(list);
			if (mHistoryDataList.isEmpty()) {
				mMessageText.setVisibility(View.VISIBLE);
				mMessageText.setText(R.string.message_no_history_data);
				setTitleRightButtonVisible(false);
			} else {
				setTitleRightButtonVisible(true);
			}
			// With 45 stored rows, page 0 shows 20, so the footer offers the next page; at page 2
			// the limit of 60 returns all 45, the counts match and the footer is hidden.
			if (mCount == mHistoryDataList.size()) {
				mAddMoreText.setVisibility(View.GONE);
			} else {
				mAddMoreText.setVisibility(View.VISIBLE);
				mAddMoreText.setText(R.string.look_next);
			}
			historyAdapter.notifyDataSetChanged();
		}

	}
	
	class HistoryAdapter extends BaseAdapter {
		/**
		 * Avatar size of 35dp in pixels, used as both target width and height for the image load.
		 */
		int photoHeight = DensityUtils.dp2px(
				HistoryDataActivity.this, 35f);
		
		@Override
		public int getCount() {
			return mHistoryDataList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the Historydata; the click handlers read
			// mHistoryDataList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses row views through the ViewHolder stored in the view's tag, and sets the listeners
		 * on every bind so they capture the row's current position.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.history_item_layout, null);
				viewHolder.cardIcon = (ImageView) convertView
						.findViewById(R.id.card_icon);
				viewHolder.cardname = (TextView) convertView
						.findViewById(R.id.card_name);
				viewHolder.sendButton = (Button) convertView
						.findViewById(R.id.send_card_button);
				viewHolder.addButton = (Button) convertView
						.findViewById(R.id.add_card_button);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.cardname.setText(mHistoryDataList.get(position).getName());
			// A null or empty image path falls back to the default avatar; otherwise the path is
			// appended to the server base address.
			if (mHistoryDataList.get(position).getUserImage() != null
					&& mHistoryDataList.get(position).getUserImage()
							.length() != 0) {
				mMyImageLoader.loadImage("http://cards.example/"
						+ mHistoryDataList.get(position).getUserImage(),
						viewHolder.cardIcon, photoHeight,
						photoHeight, new ImageLoader.OnLoadListener() {

							@Override
							public void onLoad(Bitmap bitmap, View targetView) {
								// The bitmap is set as the view background, not its image content.
								targetView
										.setBackgroundDrawable(new BitmapDrawable(
												bitmap));
							}
						});
			} else {
				viewHolder.cardIcon
						.setBackgroundResource(R.drawable.default_avatar);
			}
			// Only entries with tag 4 offer the add button; every other tag shows the send button.
			if (mHistoryDataList.get(position).getTag() == 4) {
				viewHolder.sendButton.setVisibility(View.GONE);
				viewHolder.addButton.setVisibility(View.VISIBLE);
			} else {
				viewHolder.sendButton.setVisibility(View.VISIBLE);
				viewHolder.addButton.setVisibility(View.GONE);
			}
			
			viewHolder.addButton.setOnClickListener(new OnSingleClickListener() {
				
				public void doOnClick(View v) {
					new AddFriendTask().execute(mHistoryDataList.get(position));
				}
			});

			viewHolder.sendButton.setOnClickListener(new OnSingleClickListener() {
				
				public void doOnClick(View v) {
					Intent intent = new Intent();
					intent.setClass(HistoryDataActivity.this, SendCardToOthersActivity.class);
					intent.putExtra("INTENT_CARD", mHistoryDataList.get(position));
					startActivity(intent);
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView cardIcon;
			TextView cardname;
			Button sendButton;
			Button addButton;
		}

	}
	
	
	
/**
 * Current local time formatted as "yyyy/MM/dd HH:mm:ss", used as the message timestamp.
 */
private String getData(){
		
		SimpleDateFormat     formatter = new SimpleDateFormat    ("yyyy/MM/dd HH:mm:ss");
		Date curDate =  new Date(System.currentTimeMillis()); 
		return formatter.format(curDate);
	}

}
