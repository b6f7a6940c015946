/*
 * Shows stored messages in a list that grows ten rows at a time, and lets the user delete them
 * all. CheckMessageTask reads from MessageDao off the UI thread and replaces the contents of
 * mMessageList, which MessageAdapter draws. The footer link raises pageIndex and runs the task
 * again. The title-bar clear button deletes every message after a confirmation dialog. onResume
 * reloads the first page on the UI thread, but only after the activity has been paused once,
 * because onCreate already starts the first load; mCount, the stored total, decides whether the
 * footer link is shown.
 */
package com.velneza.businesscard.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velneza.businesscard.R;
import com.velneza.businesscard.common.CommonUtil;
import com.velneza.businesscard.db.dao.MessageDao;
import com.velneza.businesscard.db.data.Message;
import com.velneza.lib.view.OnSingleClickListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends TitleActivity {

	private ListView mListView;
	private MessageAdapter messageAdapter;
	private TextView mMessageText;
	private TextView mAddMoreText;
	/**
	 * Backing list for MessageAdapter; it is only cleared and refilled in place, never reassigned,
	 * so the adapter always reads the current rows.
	 */
	private List<Message> mMessageList = new ArrayList<Message>();
	/**
	 * Stays false until the first onPause, so the first onResume does not repeat the load that
	 * onCreate starts.
	 */
	private boolean mPausedOnce = false;
	private final int PAGESIZE = 10;
	/**
	 * Zero-based index of the furthest page shown; onResume resets it to 0.
	 */
	private int pageIndex = 0;
	/**
	 * Total stored messages as reported by the DAO; the footer is shown only while this differs
	 * from the number of rows in the list.
	 */
	private long mCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_list_layout);
		setTitle(R.string.history_message);
		initView();
		messageAdapter = new MessageAdapter();
		mListView.setAdapter(messageAdapter);
		new CheckMessageTask().execute(pageIndex);
	}

	private void initView() {

		mListView = (ListView) findViewById(R.id.history_listview);
		mMessageText = (TextView) findViewById(R.id.history_message_text);
		View footView = getLayoutInflater().inflate(
				R.layout.listview_foot_layout, null);
		mAddMoreText = (TextView) footView.findViewById(R.id.listview_foot);
		mAddMoreText.setVisibility(View.GONE);
		// The footer is added as non-selectable and is never removed; only its text view is hidden
		// or shown, and it starts hidden until a load finds more rows.
		mListView.addFooterView(footView, null, false);
		mAddMoreText.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// The task reloads every page up to the new index, not just the next one.
				pageIndex++;
				new CheckMessageTask().execute(pageIndex);
			}
		});
		setTitleRightButton(R.string.clear, new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				new AlertDialog.Builder(MessageActivity.this)
						.setTitle(R.string.app_name)
						.setMessage(R.string.dialog_clear_history_message)
						.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// After a clear there is nothing left to page through, so
										// the footer link is hidden before the delete runs.
										mAddMoreText.setVisibility(View.GONE);
										clearMessage();
									}
								})
						.setNegativeButton(R.string.cancel, null).show();

			}
		});
		// Hidden until a load returns at least one message.
		setTitleRightButtonVisible(false);

	}

	private void clearMessage() {
		try {
			// The list and view are emptied before the database call; if clearMessageData throws,
			// the button and empty-state text are left as they were and the error is only printed.
			mMessageList.clear();
			messageAdapter.notifyDataSetChanged();
			MessageDao messageDao = new MessageDao(getHelper());
			messageDao.clearMessageData();
			setTitleRightButtonVisible(false);
			mMessageText.setVisibility(View.VISIBLE);
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mPausedOnce = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning from another screen drops any extra pages and shows only the first PAGESIZE
		// rows again.
		if (mPausedOnce) {
			try {
				MessageDao messageDao = new MessageDao(getHelper());
				pageIndex = 0;
				mMessageList.clear();
				mMessageList.addAll(messageDao
						.getAllMessage(pageIndex, PAGESIZE));
				mCount = messageDao.getMessageCount();
				messageAdapter.notifyDataSetChanged();
				// Example: with 25 stored and 10 loaded the counts differ, so the footer stays
				// visible with the next-page text; with 7 stored and 7 loaded it is hidden.
				if (mCount == mMessageList.size()) {
					mAddMoreText.setVisibility(View.GONE);
				} else {
					mAddMoreText.setVisibility(View.VISIBLE);
					mAddMoreText.setText(R.string.look_next);
				}
				if (mMessageList.isEmpty()) {
					mMessageText.setVisibility(View.VISIBLE);
					setTitleRightButtonVisible(false);

				} else {
					setTitleRightButtonVisible(true);
					mMessageText.setVisibility(View.GONE);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// Focus is cleared and then requested in touch mode once the list has been refilled.
			mListView.clearFocus();
			mListView.requestFocusFromTouch();
		}
	}

	class CheckMessageTask extends AsyncTask<Integer, Void, List<Message>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// While the query runs, the footer text switches to the loading string; onPostExecute
			// either sets it back to the next-page text or hides the footer.
			mAddMoreText.setText(R.string.loading_now);

		}

		@Override
		protected List<Message> doInBackground(Integer... params) {
			List<Message> list = new ArrayList<Message>();
			try {
				MessageDao messageDao = new MessageDao(getHelper());
				// The query always starts at 0 with a second argument of (index + 1) * PAGESIZE,
				// so index 2 passes 30, and the whole list is rebuilt instead of appended to.
				list.addAll(messageDao.getAllMessage(0,
						(params[0] + 1) * PAGESIZE));
				mCount = messageDao.getMessageCount();
			} catch (SQLException e) {
				// On a database error the returned list may be empty, and onPostExecute then shows
				// the empty-state text.
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Message> result) {
			super.onPostExecute(result);
			mMessageList.clear();
			mMessageList.addAll(result);
			if (mMessageList.isEmpty()) {
				mMessageText.setVisibility(View.VISIBLE);
				setTitleRightButtonVisible(false);

			} else {
				setTitleRightButtonVisible(true);
			}
			if (mCount == mMessageList.size()) {
				mAddMoreText.setVisibility(View.GONE);
			} else {
				mAddMoreText.setVisibility(View.VISIBLE);
				mAddMoreText.setText(R.string.look_next);
			}
			messageAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Row positions map directly to indexes in mMessageList, and the footer is not counted.
	 */
	class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mMessageList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			ImageView messageIcon;
			TextView messageTime;
			TextView messageContent;
			TextView messageType;
			LinearLayout messsageBg;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflated rows keep their child views in a ViewHolder tag, so recycled rows skip
			// findViewById.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater()
						.inflate(R.layout.message_item_layout, null);
				viewHolder.messageContent = (TextView) convertView
						.findViewById(R.id.message_detail_text);
				viewHolder.messageTime = (TextView) convertView
						.findViewById(R.id.message_time_text);
				viewHolder.messageType = (TextView) convertView
						.findViewById(R.id.message_type);
				viewHolder.messageIcon = (ImageView) convertView
						.findViewById(R.id.message_type_icon);
				viewHolder.messsageBg = (LinearLayout) convertView
						.findViewById(R.id.message_bg);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The background depends on where the row sits. A lone row gets the single style. With
			// three rows, positions 0, 1 and 2 get top, middle and bottom.
			if (mMessageList.size() == 1) {
				viewHolder.messsageBg.setBackgroundResource(R.drawable.message_sign);
			} else if (position == 0) {
				viewHolder.messsageBg
						.setBackgroundResource(R.drawable.message_top);
			} else if (position != (mMessageList.size() - 1)) {
				viewHolder.messsageBg.setBackgroundResource(R.drawable.message_mid);
			} else {
				viewHolder.messsageBg
						.setBackgroundResource(R.drawable.message_bottom);
			}
			viewHolder.messageContent.setText(mMessageList.get(position)
					.getContext());
			viewHolder.messageTime.setText(CommonUtil.getTimeDiff(
					MessageActivity.this, mMessageList.get(position).getTime()));
			// Type "1" and type "3" each select their own icon and label; any other value falls
			// back to the friend-message icon and label.
			if (mMessageList.get(position).getMessageType().equals("1")) {
				viewHolder.messageIcon
						.setBackgroundResource(R.drawable.system_icon);
				viewHolder.messageType.setText(R.string.system_message);
			} else if (mMessageList.get(position).getMessageType().equals("3")) {
				viewHolder.messageIcon
						.setBackgroundResource(R.drawable.exchange_icon);
				viewHolder.messageType.setText(R.string.card_message);
			} else {
				viewHolder.messageIcon
						.setBackgroundResource(R.drawable.message_icon);
				viewHolder.messageType.setText(R.string.friend_message);
			}
			return convertView;
		}
	}
}
