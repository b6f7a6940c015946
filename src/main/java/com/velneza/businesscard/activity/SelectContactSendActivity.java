/*
 * Shows the members of one stored group, all preselected, and hands the chosen numbers to the
 * messaging app. In one send mode it then reports card messages found in the sent box to a server.
 * GetContactTask loads the group's GroupItems in the background and marks every one selected. Row
 * taps and the select-all and unselect-all buttons keep each item's check flag and mSelectedList
 * in step. The finish button joins the selected phones into an smsto: URI and starts the messaging
 * activity for a result. For request code 1 onActivityResult schedules a sent-box scan that runs
 * SendSmsCardTask on the numbers found; request code 2 only closes the screen.
 */
package com.velneza.businesscard.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.velneza.businesscard.R;
import com.velneza.businesscard.common.AppContents;
import com.velneza.businesscard.common.CommonUtil;
import com.velneza.businesscard.common.UploadCard;
import com.velneza.businesscard.communication.ApiAccessor;
import com.velneza.businesscard.data.SendSmsParamParam;
import com.velneza.businesscard.db.dao.GroupItemDao;
import com.velneza.businesscard.db.data.GroupItem;
import com.velneza.businesscard.db.data.MingPians;
import com.velneza.businesscard.view.SideBar;
import com.velneza.lib.view.OnSingleClickListener;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SelectContactSendActivity extends TitleActivity {

	private ListView mContactView;
	private Button mSelectAll;
	private Button mUnSelectAll;
	private List<GroupItem> mGroupItemList = new ArrayList<GroupItem>();
	private List<GroupItem> mSelectedList = new ArrayList<GroupItem>();
	private ItemAdapter mItemAdapter;
	private String mGroupId;
	private TextView mDetailText;
	private SideBar mSideBar;
	private int mSendWay;
	private MingPians mingPians;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_contact_layout);
		mGroupId = getIntent().getStringExtra("INTENT_GROUP_ID");
		// Defaults to 0 when the extra is missing. Only 1 selects card sending; any other value
		// sends an empty body under request code 2.
		mSendWay = getIntent().getIntExtra("INTENT_SEND_WAY", 0);
		setTitle(getIntent().getStringExtra("INTENT_GROUP_NAME"));
		setTitleBackButtonVisible(true);
		findView();
		initView();
		mItemAdapter = new ItemAdapter();
		mContactView.setAdapter(mItemAdapter);
		new GetContactTask().execute();
	}

	private void findView() {
		mContactView = (ListView) findViewById(R.id.contact_list);
		mSelectAll = (Button) findViewById(R.id.select_all);
		mUnSelectAll = (Button) findViewById(R.id.unselect_all);
		mDetailText = (TextView) findViewById(R.id.select_detail);
		mSideBar = (SideBar) findViewById(R.id.sidebar);
	}

	private void initView() {
		mSideBar.setTextView(mDetailText);
		mSideBar.setListView(mContactView);
		mSelectAll.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				for (int i = 0; i < mGroupItemList.size(); i++) {
					mGroupItemList.get(i).setCheck(true);
				}
				mItemAdapter.notifyDataSetChanged();
				mSelectedList.clear();
				mSelectedList.addAll(mGroupItemList);
			}
		});

		mUnSelectAll.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				for (int i = 0; i < mGroupItemList.size(); i++) {
					mGroupItemList.get(i).setCheck(false);
				}
				mItemAdapter.notifyDataSetChanged();
				mSelectedList.clear();
			}
		});

		setTitleRightButton(R.string.finish, new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				if (mSelectedList.size() == 0) {
					toastShow(getString(R.string.message_no_sender));
				} else {
					// Each number is followed by a comma, e.g. phones "111" and "222" give
					// "111,222,", which becomes the recipient list of the smsto: URI.
					StringBuffer phonenumbers=new StringBuffer();
					for (int i = 0; i < mSelectedList.size(); i++) {
						phonenumbers.append(mSelectedList.get(i).getPhone());
						phonenumbers.append(',');
					}
					sendSmS(phonenumbers.toString());
				}
			}
		});

		mContactView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!mGroupItemList.get(position).isCheck()) {
					mGroupItemList.get(position).setCheck(true);
					mSelectedList.add(mGroupItemList.get(position));
				} else {
					mGroupItemList.get(position).setCheck(false);
					mSelectedList.remove(mGroupItemList.get(position));
				}
				mItemAdapter.notifyDataSetChanged();
			}
		});
	}

	private void sendSmS(String phoneNumbers) {
		Uri smsToUri = Uri.parse("smsto:"+phoneNumbers);
		String body="";
		if(mSendWay==1){
			// Takes the first card in mMyCardList unless its name is empty, and then takes the
			// second; the chosen card stays in mingPians for SendSmsCardTask.
			if(mApplication.mMyCardList.get(0).getName().length() > 0) {
				mingPians = mApplication.mMyCardList.get(0);
			} else {
				mingPians = mApplication.mMyCardList.get(1);
			}
			// The body is the send_card_to_orther string filled with the card's name, its phone
			// and a link ending in the card id; getSmsInPhone later looks for that link in sent
			// messages.
			body=
			getString(R.string.send_card_to_orther,mingPians.getName(),
					mingPians.getPhone(),"http://card.example/showcardC?cId=" + mingPians.getMingPianId());
			
		}
		Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO,
				smsToUri);
		// The "sms_body" extra prefills the message, and it stays empty unless mSendWay is 1.
		mIntent.putExtra("sms_body", body);
		// The request code carries the send mode back to onActivityResult.
		if(mSendWay==1){
			startActivityForResult(mIntent,1);
		}else
		startActivityForResult(mIntent,2);
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked, so both branches run whether or not the message was actually
		// sent.
		if(requestCode==1){
			// The task runs on the Timer's own thread after 10000 ms (10 s), and finish is called
			// straight after scheduling without waiting for it.
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					List<String> list=getSmsInPhone();
					StringBuffer numbers=new StringBuffer();
					for (int i = 0; i < list.size(); i++) {
						numbers.append(list.get(i));
						numbers.append(',');
					}
					// The buffer is never null; the report is sent only when at least one matching
					// message was found.
					if(numbers!=null&&numbers.length()>0){						
						new SendSmsCardTask().execute(numbers.toString());
					}
				}
			},10000);
			finish();
		}else if(requestCode==2){
			finish();
		}
	}
	class SendSmsCardTask extends AsyncTask<String, Void, Boolean>{

		@Override
		protected Boolean doInBackground(String... params) {
			// Sends the comma-joined numbers, the user id and the card id. The full card is added
			// as JSON only when the card's tag is 0.
			SendSmsParamParam param =new SendSmsParamParam();
			param.setTeleNum(params[0]);
			param.setSendUId(AppContents.getUserInfo().getUserId());
			param.setMingPianId(mingPians.getMingPianId());
			if (mingPians.getTag() == 0) {
				param.setMingPian(CommonUtil.setDataToJSON(UploadCard
						.setParam(mingPians)));
			}
			ApiAccessor accessor = new ApiAccessor(getParent());
			// Request errors are not toasted, the task always returns false, and it has no
			// onPostExecute, so nothing is shown to the user.
			accessor.setToastError(false);
			accessor.execute("http://card.example/logC", param, com.velneza.businesscard.data.Result.class);
			return false;
		}
		
	}
	/**
	 * Walks the sent box newest first and returns the address of each message containing the card
	 * link. Duplicate addresses are kept.
	 */
	public List<String> getSmsInPhone() {
		List<String> list=new ArrayList<String>();
		long nowTime=System.currentTimeMillis();
		Log.e(">>>>>>>>>>>Time", String.valueOf(nowTime));
		final String SMS_URI_SEND = "content://sms/sent";
		try {
			ContentResolver cr = getContentResolver();
			String[] projection = new String[] { "_id", "address", "person",
					"body", "date", "type" };
			Uri uri = Uri.parse(SMS_URI_SEND);
			Cursor cur = cr.query(uri, projection, null, null,
					"date desc");
			if (cur.moveToFirst()) {
				String phoneNumber;
				String date;
				SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
				int phoneNumberColumn = cur.getColumnIndex("address");
				int smsbodyColumn = cur.getColumnIndex("body");
				int dateColumn = cur.getColumnIndex("date");
				do {
					StringBuilder smsBuilder = new StringBuilder();
					
					// 只查找一小时内发出的短信
					if(nowTime-Long.parseLong(cur.getString(dateColumn))>=(60*60*1000)){
						cur.close();
						return list;
					}
					String smsbody=cur.getString(smsbodyColumn);
					if (smsbody.contains("http://card.example/showcardC?cId=")) {
						phoneNumber = cur.getString(phoneNumberColumn);

						// date 格式化
						Date d = new Date(
								Long.parseLong(cur.getString(dateColumn)));
						date = dateFormat.format(d);
						// smsBuilder is used only for the log line below; the returned list holds
						// just the address.
						smsBuilder.append("[");
						smsBuilder.append(phoneNumber + ",");
						smsBuilder.append(smsbody + ",");
						smsBuilder.append(date + ",");
						smsBuilder.append("]");
						
						list.add(phoneNumber);
						Log.e(">>>>>>>>>smsBuilder", smsBuilder+"");
					}

				} while (cur.moveToNext());
			}
			cur.close();
		} catch (SQLiteException ex) {
			Log.d("SQLiteException in getSmsInPhone", ex.getMessage());
		}

		return list;

	}

	class ItemAdapter extends BaseAdapter implements SectionIndexer {

		@Override
		public int getCount() {
			return mGroupItemList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the index rather than the GroupItem; the handlers in this class read items
			// from mGroupItemList by position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.add_group_item_layout, null);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.name);
				viewHolder.checkBox = (ImageView) convertView
						.findViewById(R.id.check_box);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.name.setText(mGroupItemList.get(position).getName());

			if (mGroupItemList.get(position).isCheck()) {
				viewHolder.checkBox.setVisibility(View.VISIBLE);
			} else {
				viewHolder.checkBox.setVisibility(View.GONE);
			}
			return convertView;
		}

		class ViewHolder {
			TextView name;
			ImageView checkBox;
		}

		@Override
		public Object[] getSections() {
			return null;
		}

		@Override
		public int getPositionForSection(int section) {
			// Matches the section, as a character code, against the upper-cased first character of
			// each item's stored pinyin, and returns the first matching index or -1.
			for (int i = 0; i < mGroupItemList.size(); i++) {
				String l = mGroupItemList.get(i).getPinyin().substring(0, 1)
						.toUpperCase();
				char firstChar = l.charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}
	}

	class GetContactTask extends AsyncTask<Void, Void, Void> {
		// read in the background, handed to the adapter's list in onPostExecute
		List<GroupItem> items = new ArrayList<GroupItem>();
		// a failed read is told once the list is shown
		boolean failed;
		@Override
		protected Void doInBackground(Void... params) {
			try {
				GroupItemDao dao = new GroupItemDao(getHelper());
				items.addAll(dao.getGroupItemData(mGroupId));
			} catch (SQLException e) {
				e.printStackTrace();
				failed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Every item in the group starts out selected: they are added to mSelectedList
			// here, and their check flags are set below.
			mGroupItemList.clear();
			mGroupItemList.addAll(items);
			// mSelectedList is not cleared here; this task runs once from onCreate, so the list is
			// still empty at this point.
			mSelectedList.addAll(mGroupItemList);
			for (int i = 0; i < mGroupItemList.size(); i++) {
				mGroupItemList.get(i).setCheck(true);
			}
			mItemAdapter.notifyDataSetChanged();
			// The toast comes after the list is refreshed, so a failed read shows an empty list
			// plus the error message.
			if (failed) {
				toastShow(getString(R.string.err_system));
			}
		}
	}

	private void toastShow(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
}
