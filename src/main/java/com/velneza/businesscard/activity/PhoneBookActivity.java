/*
 * Shows the phone's contacts as a list grouped by the first letter of each sort key, with a search
 * overlay that filters by name. Loading starts in initView: GetFindCardTask reads one server card
 * from the local database in the background, then on the main thread readContacts refills
 * mCardList, setData pins the server card at index 0, and the adapter is refreshed. Both adapters
 * read the shared lists mCardList and mSerchList, and readContacts also copies its result into
 * mApplication.mPhoneList. Contact rows can invite someone through InviteFriendTask, which sends
 * an SMS directly, or open the SMS composer with a card link; the server row offers SMS and call.
 * Resumes after a pause reload contacts but not the server card.
 */
package com.velneza.businesscard.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.velneza.businesscard.R;
import com.velneza.businesscard.common.AppContents;
import com.velneza.businesscard.common.CommonUtil;
import com.velneza.businesscard.communication.ApiAccessor;
import com.velneza.businesscard.data.InviteFriendParam;
import com.velneza.businesscard.db.dao.ServerDataDao;
import com.velneza.businesscard.db.data.MingPians;
import com.velneza.businesscard.db.data.PhoneBook;
import com.velneza.businesscard.view.SideBar;
import com.velneza.lib.view.OnSingleClickListener;

import java.net.SocketException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PhoneBookActivity extends BaseActivity {
	/**
	 * Rows behind the main list in display order: the server card at index 0 when one is loaded,
	 * then contacts in the order of their sort key.
	 */
	private List<PhoneBook> mCardList = new ArrayList<PhoneBook>();

	/**
	 * Subset of mCardList whose names contain the search text; rebuilt by afterTextChanged and
	 * shown by SerachAdapter.
	 */
	private List<PhoneBook> mSerchList = new ArrayList<PhoneBook>();
	private ListView mListView;

	private ListView mSeachListView;

	private EditText mSeachText;

	private TextView mPositionText;

	private SideBar mSideBar;

	private LinearLayout mSearchLayout;

	private ImageView mClearText;
	private ContactAdapter adapter;
	private SerachAdapter serachAdapter;

	/**
	 * Server cards read by GetFindCardTask; each run appends the card it finds, and only element 0
	 * is shown. The adapters treat a non-empty list as meaning row 0 is the server card.
	 */
	private List<MingPians> mServerDataList = new ArrayList<MingPians>();
	/**
	 * Tells onResume whether this resume follows a pause; the first resume after onCreate skips
	 * the reload because initView has already started one.
	 */
	private boolean mPausedOnce = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vcard_layout);
		findView();
		initView();
	}

	private void findView() {
		mListView = (ListView) findViewById(R.id.list_group);
		mSeachListView = (ListView) findViewById(R.id.select_list);
		mSeachText = (EditText) findViewById(R.id.search_text);
		mPositionText = (TextView) findViewById(R.id.position_text);
		mSideBar = (SideBar) findViewById(R.id.sideBar);
		mSearchLayout = (LinearLayout) findViewById(R.id.select_layout);
		mClearText = (ImageView) findViewById(R.id.delete_icon);
	}

	private void initView() {

		mSideBar.setTextView(mPositionText);
		mSideBar.setListView(mListView);
		// mServerDataList is still empty here, so nothing is prepended yet; the server row appears
		// once GetFindCardTask finishes.
		setData();
		adapter = new ContactAdapter();

		mListView.setAdapter(adapter);
		serachAdapter = new SerachAdapter();
		mSeachListView.setAdapter(serachAdapter);
		// With the auto-add setting on, loading starts at once. Otherwise the user is asked first:
		// confirm loads and turns the setting on so later visits skip the dialog, while cancel
		// loads nothing and leaves the list empty.
		if (AppContents.getSettingInfo().isAutoAddTel()) {
			new GetFindCardTask().execute(true);
		} else {
			new AlertDialog.Builder(getParent()).setTitle(R.string.app_name)
					.setMessage(getString(R.string.warn_add_phone_book))
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							new GetFindCardTask().execute(false);
							AppContents.getSettingInfo().setAutoAddTel(true);
						}
					}).setNegativeButton(R.string.cancel, null).show();
		}
		mClearText.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				mSeachText.setText("");
			}
		});
		mSeachText.addTextChangedListener(new AddTextChangedLister());
	}

	private void toastShow(String message) {

		// Dialogs and toasts here use getParent() as their context, so this activity is expected
		// to run inside a parent activity.
		Toast.makeText(getParent(), message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Refills mCardList from the contacts provider, ordered by the sort_key column. Nothing is
	 * read or cleared unless the SIM is ready, so a SIM that is not ready leaves the previous list
	 * and mPhoneList as they were.
	 */
	private void readContacts() {
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Contacts are only read while the SIM card is ready
		if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
			Uri contactUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
			ContentResolver resolver = getContentResolver();
			Cursor cursor = resolver.query(contactUri, null, null, null,
					"sort_key");
			int phoneNameIndex = cursor
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
			int phoneNumberIndex = cursor
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			int phoneNumberPinYinIndex = cursor
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);
			// Clearing here removes any old server row as well; setData puts it back afterwards.
			mCardList.clear();
			while (cursor.moveToNext()) {
				String phoneName = cursor.getString(phoneNameIndex);
				// Rows with an empty name are skipped. Because rows come sorted, repeated names
				// are usually next to each other and check keeps only the first, which holds the
				// first number.
				if (!TextUtils.isEmpty(phoneName) && check(mCardList, phoneName)) {
					PhoneBook phoneData = new PhoneBook();
					phoneData.setPhoneName(phoneName);
					phoneData.setPhoneNumber(cursor.getString(phoneNumberIndex));
					phoneData.setPhoneNumberPinYin(cursor
							.getString(phoneNumberPinYinIndex));
					mCardList.add(phoneData);
				}
			}
			cursor.close();
			// The application-wide copy is replaced, not merged, so other screens see the same
			// contacts as this list.
			mApplication.mPhoneList.clear();
			mApplication.mPhoneList.addAll(mCardList);
		}

	}

	/**
	 * Compares only with the last row added. For the names Ann, Ann, Bob it returns true, false,
	 * true and keeps Ann once; the same name appearing again after a different name is kept a
	 * second time.
	 */
	private boolean check(List<PhoneBook> list, String phoneName) {
		boolean isNew = true;
		if (list.size() > 0) {
			if (list.get(list.size() - 1).getPhoneName()
					.equals(phoneName))
				isNew = false;
		}
		return isNew;
	}

	/** The server card's row that setData put at the top of mCardList. */
	private PhoneBook mServerRow;

	/**
	 * Puts the loaded server card at index 0. A row it put there before, which stays when
	 * mCardList was not refilled, is taken out first.
	 */
	private void setData() {
		if (mServerDataList != null && mServerDataList.size() > 0) {
			mCardList.remove(mServerRow);
			PhoneBook phoneData = new PhoneBook();
			phoneData.setPhoneName(mServerDataList.get(0).getName());
			phoneData.setPhoneNumber(mServerDataList.get(0).getPhone());
			phoneData.setPhoneNumberPinYin(mServerDataList.get(0).getName());
			mCardList.add(0, phoneData);
			mServerRow = phoneData;
		}
	}

	class ContactAdapter extends BaseAdapter implements SectionIndexer {

		@Override
		public int getCount() {
			return mCardList.size();
		}

		@Override
		public Object getItem(int position) {
			return mCardList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Every row needs a non-empty sort key, since substring(0, 1) on an empty key throws.
			final String sortKey = mCardList.get(position)
					.getPhoneNumberPinYin();
			final ViewHolder viewHolder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.phone_book_layout, null);
				viewHolder = new ViewHolder();
				viewHolder.phoneItem = (TextView) convertView
						.findViewById(R.id.phone_item);
				viewHolder.phoneName = (TextView) convertView
						.findViewById(R.id.phone_name);
				viewHolder.addButton = (Button) convertView
						.findViewById(R.id.phone_add);
				viewHolder.callButton = (Button) convertView
						.findViewById(R.id.phone_call);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The section letter is the upper-cased first character of the sort key; a key
			// beginning with b gives the header B.
			String catalog = sortKey.substring(0, 1).toUpperCase();

			// The two branches differ only at position 0: with a server card loaded, its header
			// shows the server-card title instead of a letter. Elsewhere a header shows only when
			// the letter differs from the previous row's, so a run of B names shows B once.
			if (mServerDataList != null && mServerDataList.size() > 0) {
				if (position == 0) {
					viewHolder.phoneItem.setVisibility(View.VISIBLE);
					viewHolder.phoneItem.setText(getString(R.string.server_card));
				} else {
					String lastCatalog = mCardList.get(position - 1)
							.getPhoneNumberPinYin().substring(0, 1)
							.toUpperCase();
					if (catalog.equals(lastCatalog)) {
						viewHolder.phoneItem.setVisibility(View.GONE);

					} else {
						viewHolder.phoneItem.setVisibility(View.VISIBLE);
						viewHolder.phoneItem.setText(catalog);
					}

				}

			} else {
				if (position == 0) {
					viewHolder.phoneItem.setVisibility(View.VISIBLE);
					viewHolder.phoneItem.setText(catalog);
				} else {
					String lastCatalog = mCardList.get(position - 1)
							.getPhoneNumberPinYin().substring(0, 1)
							.toUpperCase();
					if (catalog.equals(lastCatalog)) {
						viewHolder.phoneItem.setVisibility(View.GONE);

					} else {
						viewHolder.phoneItem.setVisibility(View.VISIBLE);
						viewHolder.phoneItem.setText(catalog);
					}

				}

			}
			viewHolder.phoneName.setText(mCardList.get(position).getPhoneName());
			// Row 0, the server card when one is loaded, gets SMS and call buttons; every other row
			// gets invite and send-card. Listeners are set on every bind so a recycled view never
			// keeps the position of an earlier row.
			if (position == 0 && mServerDataList.size() > 0) {
				viewHolder.addButton.setText(R.string.sms);
				viewHolder.callButton.setText(R.string.call);

				viewHolder.addButton.setOnClickListener(new OnSingleClickListener() {

					@Override
					public void doOnClick(View v) {

						sendSms(mCardList.get(position).getPhoneNumber(), "");
					}
				});
				viewHolder.callButton.setOnClickListener(new OnSingleClickListener() {

					@Override
					public void doOnClick(View v) {

						callPhone(mCardList.get(position).getPhoneName(),
								mCardList.get(position).getPhoneNumber());

					}
				});

			} else {
				viewHolder.addButton.setText(R.string.invite);
				viewHolder.callButton.setText(R.string.send_cards);
				viewHolder.addButton.setOnClickListener(new OnSingleClickListener() {

					@Override
					public void doOnClick(View v) {
						// Inviting needs at least one of the user's own cards in mMyCardList, and
						// element 0 must have a non-empty name; otherwise only a toast is shown.
						if (mApplication.mMyCardList.get(0).getName().length() > 0) {
							MingPians mingPians = mApplication.mMyCardList
									.get(0);
							// The contact's name and number and the user's card name become the
							// InviteFriendTask parameters, in that order.
							sendSMStoServer(mCardList.get(position).getPhoneName(),
									mCardList.get(position).getPhoneNumber(),
									mingPians.getName());

						} else {
							toastShow(getString(R.string.message_no_card));
						}

					}
				});
				viewHolder.callButton.setOnClickListener(new OnSingleClickListener() {

					@Override
					public void doOnClick(View v) {
						if (mApplication.mMyCardList.get(0).getName().length() > 0) {
							MingPians mingPians = mApplication.mMyCardList
									.get(0);
							// The body is filled with the user's name, phone and a link ending in
							// the card id. ACTION_SENDTO only opens the composer, and the user
							// still sends the message there.
							String smsBody = getString(
									R.string.send_card_to_orther,
									mingPians.getName(), mingPians.getPhone(),
									"http://businesscard.example/showcardC?cId="
											+ mingPians.getMingPianId());
							Uri smsToUri = Uri.parse("smsto:"
									+ mCardList.get(position).getPhoneNumber());
							Intent mIntent = new Intent(
									android.content.Intent.ACTION_SENDTO,
									smsToUri);
							mIntent.putExtra("sms_body", smsBody);
							startActivity(mIntent);

						} else {
							toastShow(getString(R.string.message_no_card));
						}

					}
				});
			}

			return convertView;
		}

		/**
		 * Scans from the top and returns the first row whose upper-cased first character has the
		 * code given as section. For example, section 66, the letter B, matches the first key
		 * starting with b or B, and -1 means no row matches.
		 */
		@Override
		public int getPositionForSection(int section) {
			for (int i = 0; i < mCardList.size(); i++) {
				String l = mCardList.get(i).getPhoneNumberPinYin()
						.substring(0, 1);
				char firstChar = l.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
			return -1;
		}

		/**
		 * Every position maps to section 0, and getSections returns null, so only
		 * getPositionForSection gives real results.
		 */
		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}

		@Override
		public Object[] getSections() {
			return null;
		}

		class ViewHolder {
			TextView phoneItem;
			TextView phoneName;
			Button addButton;
			Button callButton;
		}
	}

	class SerachAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mSerchList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the PhoneBook row, so callers of getItem get an Integer.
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
				convertView = getLayoutInflater().inflate(
						R.layout.phone_book_layout, null);
				viewHolder = new ViewHolder();
				viewHolder.phoneItem = (TextView) convertView
						.findViewById(R.id.phone_item);
				viewHolder.phoneName = (TextView) convertView
						.findViewById(R.id.phone_name);
				viewHolder.addButton = (Button) convertView
						.findViewById(R.id.phone_add);
				viewHolder.callButton = (Button) convertView
						.findViewById(R.id.phone_call);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Search results show no letter headers.
			viewHolder.phoneItem.setVisibility(View.GONE);

			viewHolder.phoneName.setText(mSerchList.get(position).getPhoneName());
			// A row whose name equals this literal gets the server row's SMS and call buttons,
			// because the search list is matched by name and has no fixed index for the server
			// card.
			if (mSerchList.get(position).getPhoneName().equals("客服名片")) {
				viewHolder.addButton.setText(R.string.sms);
				viewHolder.callButton.setText(R.string.call);
				viewHolder.addButton.setOnClickListener(new OnSingleClickListener() {

					@Override
					public void doOnClick(View v) {
						sendSms(mSerchList.get(position).getPhoneNumber(), "");
					}
				});
				viewHolder.callButton.setOnClickListener(new OnSingleClickListener() {

					@Override
					public void doOnClick(View v) {

						callPhone(mSerchList.get(position).getPhoneName(),
								mSerchList.get(position).getPhoneNumber());

					}
				});
			} else {
				viewHolder.addButton.setText(R.string.invite);
				viewHolder.callButton.setText(R.string.send_cards);
				viewHolder.addButton.setOnClickListener(new OnSingleClickListener() {

					@Override
					public void doOnClick(View v) {
						if (mApplication.mMyCardList.get(0).getName().length() > 0) {
							MingPians mingPians = mApplication.mMyCardList
									.get(0);
							sendSMStoServer(mSerchList.get(position)
									.getPhoneName(), mSerchList.get(position)
									.getPhoneNumber(), mingPians.getName());

						} else {
							toastShow(getString(R.string.message_no_card));
						}
					}
				});
				viewHolder.callButton.setOnClickListener(new OnSingleClickListener() {

					@Override
					public void doOnClick(View v) {
						if (mApplication.mMyCardList.get(0).getName().length() > 0) {
							MingPians mingPians = mApplication.mMyCardList
									.get(0);
							String smsBody = getString(
									R.string.send_card_to_orther,
									mingPians.getName(), mingPians.getPhone(),
									"http://businesscard.example/showcardC?cId="
											+ mingPians.getMingPianId());
							Uri smsToUri = Uri.parse("smsto:"
									+ mSerchList.get(position).getPhoneNumber());
							Intent mIntent = new Intent(
									android.content.Intent.ACTION_SENDTO,
									smsToUri);
							mIntent.putExtra("sms_body", smsBody);
							startActivity(mIntent);

						} else {
							toastShow(getString(R.string.message_no_card));
						}
					}
				});

			}
			return convertView;
		}

		class ViewHolder {
			TextView phoneItem;
			TextView phoneName;
			Button addButton;
			Button callButton;
		}
	}

	class AddTextChangedLister implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		/**
		 * The trimmed text is matched as a case-sensitive substring of each name: the key "an"
		 * matches "Diana" but not "Ann".
		 */
		@Override
		public void afterTextChanged(Editable s) {
			String keyString = mSeachText.getText().toString().trim();
			if (keyString.length() != 0) {
				mClearText.setVisibility(View.VISIBLE);
				// Each change rebuilds the results from all of mCardList, so deleting characters
				// widens the results again.
				mSerchList.clear();
				for (int i = 0; i < mCardList.size(); i++) {
					if (mCardList.get(i).getPhoneName().indexOf(keyString) != -1) {
						mSerchList.add(mCardList.get(i));
					}

				}
				mSearchLayout.setVisibility(View.VISIBLE);
				serachAdapter.notifyDataSetChanged();
			} else {
				// Empty text only hides the overlay; mSerchList keeps its old rows until the next
				// non-empty search.
				mSearchLayout.setVisibility(View.GONE);
				mClearText.setVisibility(View.GONE);
			}

		}

	}

	/**
	 * Opens the SMS composer addressed to the number and prefilled with message; the server row
	 * passes an empty message.
	 */
	private void sendSms(String phoneNumber, String message) {
		Uri smsToUri = Uri.parse("smsto:" + phoneNumber);
		Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO,
				smsToUri);
		mIntent.putExtra("sms_body", message);
		startActivityForResult(mIntent, 0);
	}

	private void sendSMStoServer(final String sendName,
			final String phoneNumber, final String sendUser) {
		try {
			// The network check happens on the main thread before the task starts. No network
			// gives an error toast, and a SocketException from the check is only printed, with no
			// message to the user.
			if (CommonUtil.checkNetworkState(getParent())) {
				new InviteFriendTask().execute(sendName, phoneNumber, sendUser);
			}else{
				toastShow(getString(R.string.err_network));
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the CALL action, which dials at once with no dial-pad step; name is not used.
	 */
	private void callPhone(String name, String phone) {
		Intent phoneIntent = new Intent("android.intent.action.CALL",
				Uri.parse("tel:" + phone));
		startActivity(phoneIntent);
	}

	class InviteFriendTask extends
			AsyncTask<String, Void, com.velneza.businesscard.data.Result> {
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = new ProgressDialog(getParent());
			progressDialog.setMessage(getString(R.string.message_inviting));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected com.velneza.businesscard.data.Result doInBackground(String... params) {
			InviteFriendParam inviteFriendParam = new InviteFriendParam();
			inviteFriendParam.setName(params[0]);
			inviteFriendParam.setPhone(params[1]);

			ApiAccessor accessor = new ApiAccessor(getParent());
			accessor.setToastError(false);
			com.velneza.businesscard.data.Result result = accessor.execute(
					"http://businesscard.example/saveFriC", inviteFriendParam,
					com.velneza.businesscard.data.Result.class);
			// A result code of 0 counts as success. Only then is the SMS sent straight from the
			// device through SmsManager, without the composer, containing the sender's name and a
			// URL that CommonUtil.creatUrl builds from the server's message.
			if (result != null && result.getCode() == 0) {
				String smsBody = getString(R.string.send_card_by_sms_detail,
						params[2], CommonUtil.creatUrl(result.getMessage()));
				SmsManager manage = SmsManager.getDefault();
				manage.sendTextMessage(params[1], null, smsBody, null, null);

			}

			return result;
		}

		@Override
		protected void onPostExecute(com.velneza.businesscard.data.Result result) {
			super.onPostExecute(result);

			progressDialog.dismiss();
			// A null result counts as a failure, as does any non-zero code.
			if (result != null && result.getCode() == 0) {

				toastShow(getString(R.string.message_inviting_success));
			} else {
				toastShow(getString(R.string.message_inviting_fail));
			}
		}

	}

	class GetFindCardTask extends AsyncTask<Boolean, Void, Void> {
		ProgressDialog progressDialog;
		String UserId = AppContents.getUserInfo().getUserId();
		int i = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(getParent());
			progressDialog.setMessage(getString(R.string.message_add_phone_book));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();

		}

		/**
		 * Runs off the main thread and only reads the database; the list and adapter are touched
		 * in onPostExecute. A SQLException is printed and leaves mServerDataList unchanged, so the
		 * list then shows contacts only.
		 */
		@Override
		protected Void doInBackground(Boolean... params) {
			try {
				ServerDataDao serverDataDao = new ServerDataDao(getHelper());
				MingPians mingPians = serverDataDao.getSerData();
				if (mingPians != null)
					mServerDataList.add(mingPians);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// The list is refilled and refreshed only here, on the main thread, once the server
			// card has been loaded.
			readContacts();
			setData();
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch down that reaches the activity closes the soft keyboard, so tapping outside the
		// search field dismisses it.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			closeInputMethod();
		}
		return super.onTouchEvent(event);
	}

	private void closeInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// With no focused view or window token there is no keyboard to hide, and the call is
		// skipped.
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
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
		if (mPausedOnce) {
			// A later resume with auto-add on reloads contacts synchronously on the main thread
			// and reuses the server card already loaded, so contacts added in the meantime show
			// up. With auto-add off, the same confirm dialog as in initView is shown again.
			if (AppContents.getSettingInfo().isAutoAddTel()) {
				readContacts();
				setData();
				adapter.notifyDataSetChanged();
			} else {
				new AlertDialog.Builder(getParent()).setTitle(R.string.app_name)
						.setMessage(getString(R.string.warn_add_phone_book))
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								new GetFindCardTask().execute(false);
								AppContents.getSettingInfo().setAutoAddTel(true);
							}
						}).setNegativeButton(R.string.cancel, null).show();
			}
		}
		// Focus moves to the main list on every resume, so the search field does not take focus
		// first.
		mListView.requestFocusFromTouch();
	}

}
