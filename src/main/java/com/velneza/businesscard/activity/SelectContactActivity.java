/*
 * Lets the user pick contacts from the device's phone provider and adds the picked ones to a
 * stored group. onCreate binds the views and starts GetContactTask. That task fills mContactList
 * on the main thread, either by reading the provider through readContacts or from the list cached
 * on mApplication, and then clears every check flag. Row taps and the select-all and unselect-all
 * buttons keep each entry's check flag and mSelectedList in step, and the adapter draws rows from
 * the flags. The finish button runs SaveContactTask, which writes one GroupItem per selected entry
 * in the background and closes the screen with RESULT_OK when the writes succeed.
 */
package com.velneza.businesscard.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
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
import com.velneza.businesscard.db.dao.GroupItemDao;
import com.velneza.businesscard.db.data.GroupItem;
import com.velneza.businesscard.db.data.PhoneBook;
import com.velneza.businesscard.view.SideBar;
import com.velneza.lib.view.OnSingleClickListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SelectContactActivity extends TitleActivity {
	
	private ListView mContactView;
	private Button mSelectAll;
	private Button mUnSelectAll;
	private List<PhoneBook> mContactList = new ArrayList<PhoneBook>();
	private List<PhoneBook> mSelectedList = new ArrayList<PhoneBook>();
	private ContactAdapter mContactAdapter;
	private String mGroupId;
	private TextView mDetailText;
	private SideBar mSideBar;

	@Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_contact_layout);
		setTitle(R.string.select_contact);
		setTitleBackButtonVisible(true);
		// Becomes the group id of every saved GroupItem and part of each one's id; it is null when
		// the extra is missing.
		mGroupId = getIntent().getStringExtra("INTENT_GROUP_ID");
		findView();
		initView();
		// The adapter is set while mContactList is still empty; GetContactTask fills the list
		// later and calls notifyDataSetChanged.
		mContactAdapter = new ContactAdapter();
		mContactView.setAdapter(mContactAdapter);
		new GetContactTask().execute();
	}
	
	private void findView() {
		mContactView = (ListView) findViewById(R.id.contact_list);
		mSelectAll = (Button) findViewById(R.id.select_all);
		mUnSelectAll = (Button) findViewById(R.id.unselect_all);
		mDetailText = (TextView) findViewById(R.id.select_detail);
		mSideBar = (SideBar)findViewById(R.id.sidebar);
	}
	
	private void initView() {
		mSideBar.setListView(mContactView);
		mSideBar.setTextView(mDetailText);
		mSelectAll.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				for(int i = 0; i < mContactList.size(); i++) {
					mContactList.get(i).setCheck(true);
				}
				mContactAdapter.notifyDataSetChanged();
				// mSelectedList is replaced rather than appended to, so pressing select-all twice
				// does not put an entry in it twice.
				mSelectedList.clear();
				mSelectedList.addAll(mContactList);
			}
		});
		
		mUnSelectAll.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				for(int i = 0; i < mContactList.size(); i++) {
					mContactList.get(i).setCheck(false);
				}
				mContactAdapter.notifyDataSetChanged();
				mSelectedList.clear();
			}
		});
		
		setTitleRightButton(R.string.finish, new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				if(mSelectedList.size() == 0) {
					toastShow(getString(R.string.message_no_contacy));
				} else {
					new SaveContactTask().execute();
				}
			}
		});
		
		mContactView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The entry's current flag decides whether it is added to or removed from
				// mSelectedList, which keeps the list matching the flags as long as only these
				// handlers change them.
				if(!mContactList.get(position).isCheck()) {
					mContactList.get(position).setCheck(true);
					mSelectedList.add(mContactList.get(position));
				} else {
					mContactList.get(position).setCheck(false);
					mSelectedList.remove(mContactList.get(position));
				}
				mContactAdapter.notifyDataSetChanged();
			}
		});
	}
	
    /**
     * 取得手机联系人的信息
     */
    private void readContacts() {
        // One provider row per phone number, so a contact with two numbers appears twice with the
        // same display name.
        Uri contactUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        ContentResolver resolver = getContentResolver();
        // 取得电话本中开始一项的光标
        Cursor cursor = resolver.query(contactUri, null, null, null,
        		android.provider.ContactsContract.Data.SORT_KEY_PRIMARY);
        int PHONES_DISPLAY_NAME_INDEX = cursor
                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        int PHONES_NUMBER_INDEX = cursor.getColumnIndex(
        		ContactsContract.CommonDataKinds.Phone.NUMBER);
        int PHONES_PINYIN_INDEX = cursor.getColumnIndex(
                ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);
		// Cleared first so that a repeated read does not append a second copy of the contacts.
		mContactList.clear();
        while (cursor.moveToNext()) {
             String phoneName = cursor.getString(PHONES_DISPLAY_NAME_INDEX);
             if (!TextUtils.isEmpty(phoneName)) {
            	// Example: rows "Ann/111", "Ann/222", "Bob/333" keep "Ann/111" and "Bob/333", so
            	// only the first number of a repeated name is kept.
            	if(check(mContactList, phoneName)) {
					PhoneBook phoneData = new PhoneBook();
					phoneData.setPhoneName(phoneName);
					phoneData.setPhoneNumber(cursor.getString(PHONES_NUMBER_INDEX));
					phoneData.setPhoneNumberPinYin(cursor.getString(PHONES_PINYIN_INDEX));
					mContactList.add(phoneData);
             	}
             }
        }
        cursor.close();
        // Caching the result on the application object lets the next visit skip the provider query
        // and take the other branch of GetContactTask.
        mApplication.mPhoneList.clear();
        mApplication.mPhoneList.addAll(mContactList);
    }
    
	/**
	 * Returns true when the list is empty or its last entry has a different name, so an equal name
	 * elsewhere in the list is not detected.
	 */
	private boolean check(List<PhoneBook> list,
			String name) {
		if (list.size() > 0
				&& list.get(list.size() - 1).getPhoneName().equals(name)) {
			return false;
		} else {
			return true;
		}
	}
    
	class ContactAdapter extends BaseAdapter implements SectionIndexer {

		@Override
		public int getCount() {
			return mContactList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the index rather than the PhoneBook; the handlers in this class read entries
			// from mContactList by position instead.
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
				viewHolder.name = (TextView) convertView.findViewById(R.id.name);
				viewHolder.checkBox = (ImageView) convertView.findViewById(R.id.check_box);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.name.setText(mContactList.get(position).getPhoneName());
			
			if(mContactList.get(position).isCheck()) {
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
			// Compares the section as a character code with the upper-cased first character of
			// each sort key, e.g. section 'B' (66) matches the first key starting with "b" or "B";
			// -1 means no entry matches.
			for (int i = 0; i < mContactList.size(); i++) {
				String l = mContactList.get(i).getPhoneNumberPinYin().substring(0, 1).toUpperCase();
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
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The adapter's list is filled here, on the main thread. An empty shared list means the
			// provider has not been read yet. Otherwise its entries are reused as they are,
			// including check flags left from an earlier visit.
			if(mApplication.mPhoneList.size() == 0) {
				readContacts();
			} else {
				mContactList.addAll(mApplication.mPhoneList);
			}
			// Starting with no flags set matches mSelectedList, which is still empty when the
			// screen opens.
			for(int i = 0; i < mContactList.size(); i++) {
				mContactList.get(i).setCheck(false);
			}
			mContactAdapter.notifyDataSetChanged();
		}
	}
	
	class SaveContactTask extends AsyncTask<Void, Void, Boolean> {
		ProgressDialog progressDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(SelectContactActivity.this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(getString(R.string.progress_adding));
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				GroupItemDao dao = new GroupItemDao(getHelper());
				for(int i = 0; i < mSelectedList.size(); i++) {
					GroupItem groupItem = new GroupItem();
					groupItem.setGroupid(mGroupId);
					// The id joins user id, group id, name and number, e.g. user 7, group "g1",
					// "Ann", "111" gives "7g1Ann111", so adding the same contact to the same group
					// again updates its row instead of creating a second one.
					groupItem.setId(String.valueOf(AppContents.getUserInfo().getUserId())
							+ mGroupId + mSelectedList.get(i).getPhoneName()
							+ mSelectedList.get(i).getPhoneNumber());
					groupItem.setUserId(AppContents.getUserInfo().getUserId());
					groupItem.setName(mSelectedList.get(i).getPhoneName());
					groupItem.setPhone(mSelectedList.get(i).getPhoneNumber());
					// The sort key is stored lower-cased.
					groupItem.setPinyin(mSelectedList.get(i).getPhoneNumberPinYin().toLowerCase());
					dao.createOrUpdate(groupItem);
				}
			} catch (SQLException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The dialog is dismissed before either outcome, so it never stays on screen after the
			// task ends.
			progressDialog.dismiss();
			// a failed save keeps the screen open with the selection
			if (!result) {
				toastShow(getString(R.string.err_system));
				return;
			}
			toastShow(getString(R.string.message_add_success));
			// The intent only carries RESULT_OK back to the caller; nothing is put in it.
			Intent intent = new Intent();
			intent.setClass(SelectContactActivity.this, GroupItemActivity.class);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	private void toastShow(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
}
