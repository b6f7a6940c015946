/*
 * Shows the user's stored business cards as a lettered contact list with a side index bar and a
 * name search. selectCard fills mCardList from the database in display order: server card, own
 * card, friends whose pinyin starts with a non-letter, then lettered friends. ContactAdapter draws
 * group headers by comparing each row's first pinyin letter with the row before it. SerachAdapter
 * lists the substring matches that seachCard puts in mSerchList. GetFriendsCardTask fetches friend
 * cards from the server, rewrites the database and reloads the list, and onResume reloads after
 * any pause.
 */
package com.velneza.businesscard.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.velneza.businesscard.R;
import com.velneza.businesscard.common.AppContents;
import com.velneza.businesscard.common.CacheImageLoader;
import com.velneza.businesscard.common.ImageLoader;
import com.velneza.businesscard.communication.ApiAccessor;
import com.velneza.businesscard.data.GetAllCardParam;
import com.velneza.businesscard.data.LoginResult;
import com.velneza.businesscard.db.dao.MingPiansDao;
import com.velneza.businesscard.db.dao.ServerDataDao;
import com.velneza.businesscard.db.data.MingPians;
import com.velneza.businesscard.unit.HanziToPinyin;
import com.velneza.businesscard.view.SideBar;
import com.velneza.lib.util.DensityUtils;
import com.velneza.lib.view.OnSingleClickListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class VcardActivity extends BaseActivity {
	private ListView mListView;
	private ListView mSeachListView;
	private EditText mSeachText;
	private TextView mPositionText;

	private SideBar mSideBar;
	private LinearLayout mSearchLayout;

	private ContactAdapter adapter;
	private SerachAdapter serachAdapter;
	private ImageView mClearText;

	/**
	 * ContactAdapter keeps this same list object, so selectCard clears and refills it in place;
	 * assigning a new list here would leave the adapter showing the old rows.
	 */
	private List<MingPians> mCardList = new ArrayList<MingPians>();
	/**
	 * Filled by seachCard and read by both SerachAdapter and the search list's click listener, so
	 * its positions match the search rows.
	 */
	private List<MingPians> mSerchList = new ArrayList<MingPians>();
	/**
	 * Copy of the application's own-card list; only its first card is shown.
	 */
	private List<MingPians> mMyCardList = new ArrayList<MingPians>();
	/**
	 * Holds at most one server card, and is cleared only when a new one is read.
	 */
	private List<MingPians> mServerDataList = new ArrayList<MingPians>();

	/**
	 * Lets onResume skip its reload on the first resume, because onCreate has just loaded the
	 * list.
	 */
	private boolean mPausedOnce = false;

	private CacheImageLoader mMyImageLoader = new CacheImageLoader(this);

	/**
	 * selectCard runs before initView so the adapter starts with data, and findView must come
	 * before initView, which uses the views it finds.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vcard_layout);
		selectCard();
		findView();
		initView();

		// The task clears this flag before it fetches, so later resumes skip the fetch unless the
		// flag is set again.
		if (mApplication.mFirstGetFriends) {
			new GetFriendsCardTask().execute();
		}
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
		adapter = new ContactAdapter(mCardList);
		mListView.setAdapter(adapter);
		serachAdapter = new SerachAdapter();
		mSeachListView.setAdapter(serachAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The list has no header views, so the click position indexes mCardList directly.
				goCardDetail(mCardList.get(position), mCardList.get(position)
						.getUserId(), mCardList.get(position).getName());
			}
		});
		mSeachListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				goCardDetail(mSerchList.get(position), mSerchList.get(position).getUserId(),mSerchList.get(position).getName());
			}

		});

		mClearText.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Setting empty text fires afterTextChanged, which hides both the result list and
				// this icon.
				mSeachText.setText("");
			}
		});

		mSeachText.addTextChangedListener(new AddTextChangedLister());
	}

	class AddTextChangedLister implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Trimmed, so text made only of spaces counts as empty and closes the search.
			String keyString = mSeachText.getText().toString().trim();

			if (keyString.length() == 0) {
				mSearchLayout.setVisibility(View.GONE);
				mClearText.setVisibility(View.GONE);
			} else {
				mClearText.setVisibility(View.VISIBLE);
				seachCard(keyString);
			}

		}

	}

	private void seachCard(String keyString) {
		mSerchList.clear();
		for (int i = 0; i < mCardList.size(); i++) {
			// Case-sensitive substring match on the display name, not on pinyin; for example "Li"
			// matches "Lina" but not "lina".
			if (mCardList.get(i).getName().indexOf(keyString) != -1) {
				mSerchList.add(mCardList.get(i));
			}
		}

		// The result layout is shown even with no matches, giving an empty list over the contacts.
		mSearchLayout.setVisibility(View.VISIBLE);
		serachAdapter.notifyDataSetChanged();
	}

	/**
	 * The target depends on userId: the logged-in user's id opens MyCardActivity with only a flag,
	 * "0" opens the server card screen, and anything else opens a friend's card with the card and
	 * its name.
	 */
	private void goCardDetail(MingPians mingPians, String userId, String cardName) {
		Intent intent = new Intent();
		if (userId.equals(AppContents.getUserInfo().getUserId())) {
			intent.putExtra("INTENT_MY_CARD", 1);
			intent.setClass(this, MyCardActivity.class);
		} else if (userId.equals("0")) {
			intent.setClass(this, SerCardDetatilActivity.class);
			intent.putExtra("INTENT_CARD", mingPians);
			intent.putExtra("INTENT_CARD_NAME", cardName);
		} else {
			intent.setClass(this, CardDetailActivity.class);
			intent.putExtra("INTENT_CARD_NAME", cardName);
			intent.putExtra("INTENT_CARD", mingPians);
		}

		startActivity(intent);
	}

	/**
	 * Shares mCardList with the activity. Of the SectionIndexer methods, only position lookup by
	 * section does real work.
	 */
	class ContactAdapter extends BaseAdapter implements SectionIndexer {
		private List<MingPians> cardList = new ArrayList<MingPians>();
		/**
		 * 35dp converted to pixels, used as both decode sizes for avatars.
		 */
		int photoHeight = DensityUtils.dp2px(VcardActivity.this, 35);

		public ContactAdapter(List<MingPians> list) {
			this.cardList = list;
		}

		@Override
		public int getCount() {
			return cardList.size();
		}

		@Override
		public Object getItem(int position) {
			return cardList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.contact_item,
						null);
				holder = new ViewHolder();
				holder.tvCatalog = (TextView) convertView
						.findViewById(R.id.contactitem_catalog);
				holder.tvNick = (TextView) convertView
						.findViewById(R.id.contactitem_nick);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.contactitem_avatar_iv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Each card needs a non-empty pinyin, because its first character is taken without a
			// check; anything outside A to Z falls into the "#" group.
			String letter = cardList.get(position).getPinyin().substring(0, 1)
					.toUpperCase();
			letter = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".contains(letter) ? letter : "#";
			// Assumes the order from selectCard(): position 0 is the server card when one exists,
			// the next is the user's own card when one exists, then the letter groups.
			if (mServerDataList != null && mServerDataList.size() > 0) {
				if (position == 0) {
					holder.tvCatalog.setVisibility(View.VISIBLE);
					holder.tvCatalog.setText(getString(R.string.server_card));
				} else {
					if (position == 1) {
						// without an own card, row 1 is the first friend under its letter
						holder.tvCatalog.setVisibility(View.VISIBLE);
						holder.tvCatalog.setText(mMyCardList.isEmpty() ? letter : getString(R.string.my_cards));
					} else {
						// The previous row here is the own card when one exists, whose pinyin was
						// overwritten with a label. So the first group gets a header unless that
						// label's first character matches.
						if (position == 2) {
							String lastCatalog = cardList.get(position - 1)
									.getPinyin().substring(0, 1).toUpperCase();
							if (letter.equals(lastCatalog)) {
								holder.tvCatalog.setVisibility(View.GONE);
							} else {
								holder.tvCatalog.setVisibility(View.VISIBLE);
								holder.tvCatalog.setText(letter);
							}
						} else {
							String prelater = cardList.get(position - 1)
									.getPinyin().substring(0, 1).toUpperCase();
							// When the current row is in the "#" group, the previous row is
							// treated as "#" too, so consecutive non-letter rows share one header.
							// For example, "1abc" followed by "@x" gives letter "#" and prelater
							// "#", so the second row's header is hidden.
							if (!"ABCDEFGHIJKLMNOPQRSTUVWXYZ".contains(letter)) {
								prelater = "#";
							}
							if (letter.equals(prelater)) {
								holder.tvCatalog.setVisibility(View.GONE);
							} else {
								holder.tvCatalog.setVisibility(View.VISIBLE);
								holder.tvCatalog.setText(letter);
							}
						}

					}
				}

			} else {
				if (position == 0) {
					holder.tvCatalog.setVisibility(View.VISIBLE);
					holder.tvCatalog.setText(mMyCardList.isEmpty() ? letter : getString(R.string.my_cards));
				} else {
					if (position == 1) {
						String lastCatalog = cardList.get(position - 1)
								.getPinyin().substring(0, 1).toUpperCase();
						if (letter.equals(lastCatalog)) {
							holder.tvCatalog.setVisibility(View.GONE);
						} else {
							holder.tvCatalog.setVisibility(View.VISIBLE);
							holder.tvCatalog.setText(letter);
						}
					} else {
						String prelater = cardList.get(position - 1).getPinyin()
								.substring(0, 1).toUpperCase();
						if (!"ABCDEFGHIJKLMNOPQRSTUVWXYZ".contains(letter)) {
							prelater = "#";
						}
						if (letter.equals(prelater)) {
							holder.tvCatalog.setVisibility(View.GONE);
						} else {
							holder.tvCatalog.setVisibility(View.VISIBLE);
							holder.tvCatalog.setText(letter);
						}
					}
				}
			}

			// The avatar path is relative and is appended to the server base URL. The loaded
			// bitmap is set as the view's background, not its image.
			if (cardList.get(position).getUserImage() != null
					&& cardList.get(position).getUserImage().length() != 0) {
				mMyImageLoader.loadImage("http://businesscard.example/"
						+ cardList.get(position).getUserImage(), holder.icon,
						photoHeight, photoHeight, new ImageLoader.OnLoadListener() {

							@Override
							public void onLoad(Bitmap bitmap, View targetView) {
								targetView.setBackgroundDrawable(new BitmapDrawable(
										bitmap));
							}
						});
			} else {
				// Cards with a null or empty image path show the default avatar.
				holder.icon.setBackgroundResource(R.drawable.default_avatar);
			}

			holder.tvNick.setText(cardList.get(position).getName());
			return convertView;
		}

		class ViewHolder {
			TextView tvCatalog;
			TextView tvNick;
			ImageView icon;
		}

		@Override
		public int getPositionForSection(int section) {
			// Returns the first row whose pinyin begins with the character whose code equals
			// section, for example 65 for 'A', or -1 if no row does. The scan starts at row 0, so
			// the label rows are checked too.
			for (int i = 0; i < cardList.size(); i++) {
				String l = cardList.get(i).getPinyin().substring(0, 1)
						.toUpperCase();
				char firstChar = l.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Every row reports section 0, and getSections returns null.
			return 0;
		}

		@Override
		public Object[] getSections() {
			return null;
		}
	}

	/**
	 * Reads mSerchList directly instead of holding its own list, so seachCard only needs to call
	 * notifyDataSetChanged.
	 */
	class SerachAdapter extends BaseAdapter {
		int photoHeight = DensityUtils.dp2px(VcardActivity.this, 35);

		@Override
		public int getCount() {
			return mSerchList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.contact_item,
						null);
				holder = new ViewHolder();
				holder.tvCatalog = (TextView) convertView
						.findViewById(R.id.contactitem_catalog);
				holder.tvNick = (TextView) convertView
						.findViewById(R.id.contactitem_nick);
				holder.image = (ImageView) convertView
						.findViewById(R.id.contactitem_avatar_iv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Search results are not grouped, so the header is hidden on every bind.
			holder.tvCatalog.setVisibility(View.GONE);
			holder.tvNick.setText(mSerchList.get(position).getName());

			if (mSerchList.get(position).getUserImage() != null
					&& mSerchList.get(position).getUserImage().length() != 0) {
				mMyImageLoader.loadImage("http://businesscard.example/"
						+ mSerchList.get(position).getUserImage(), holder.image,
						photoHeight, photoHeight, new ImageLoader.OnLoadListener() {

							@Override
							public void onLoad(Bitmap bitmap, View targetView) {
								targetView.setBackgroundDrawable(new BitmapDrawable(
										bitmap));
							}
						});
			} else {
				holder.image.setBackgroundResource(R.drawable.default_avatar);
			}

			return convertView;
		}

		class ViewHolder {
			TextView tvCatalog;
			TextView tvNick;
			ImageView image;
		}

	}

	/**
	 * Called only for touches that no child view handled, so tapping empty space hides the
	 * keyboard.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			closeInputMethod();
		}
		return super.onTouchEvent(event);
	}

	private void closeInputMethod() {
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Without a focused, attached view there is no window token to hide the keyboard from.
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					0);
		}
	}

	/**
	 * Builds the display order. For example, a DAO result of [an, 1x, bo, 2y] becomes [2y, 1x, an,
	 * bo], because each non-letter card is inserted at index 0, which reverses their order. The
	 * own card and then the server card are then put in front, giving [server, own, 2y, 1x, an,
	 * bo].
	 */
	private void selectCard() {
		try {
			MingPiansDao mingPiansDao = new MingPiansDao(getHelper());
			mCardList.clear();
			List<MingPians> list = new ArrayList<MingPians>();
			list.addAll(mingPiansDao.getUserFriendCard());
			String letter;
			for (int i = 0; i < list.size(); i++) {
				letter = list.get(i).getPinyin().substring(0, 1).toUpperCase();
				if ("ABCDEFGHIJKLMNOPQRSTUVWXYZ".contains(letter)) {
					mCardList.add(list.get(i));
				} else {
					mCardList.add(0, list.get(i));
				}
			}
			mMyCardList.clear();
			mMyCardList.addAll(mApplication.mMyCardList);

			ServerDataDao mServerDao = new ServerDataDao(getHelper());
			MingPians serverCard = mServerDao.getSerData();
			if (serverCard != null) {
				mServerDataList.clear();
				mServerDataList.add(serverCard);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		if (mMyCardList != null && mMyCardList.size() > 0) {
			MingPians myCard = mMyCardList.get(0);
			// Overwrites the pinyin with a label on the object shared with the application's list,
			// so the first-letter header checks in ContactAdapter see the label's first character
			// for this row.
			myCard.setPinyin(getString(R.string.my_card));
			mCardList.add(0, mMyCardList.get(0));
		}

		if (mServerDataList != null && mServerDataList.size() > 0) {
			MingPians serverCard = mServerDataList.get(0);
			serverCard.setPinyin(getString(R.string.server_card));
			mCardList.add(0, serverCard);
		}

	}

	/**
	 * onPreExecute runs on the UI thread before the fetch begins, so an onResume that happens
	 * during the fetch sees the flag already cleared and starts no second task.
	 */
	class GetFriendsCardTask extends AsyncTask<Void, Void, Void> {
		// the own cards as stored, handed to the shared list on the main thread
		List<MingPians> myCards;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mApplication.mFirstGetFriends = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			GetAllCardParam param = new GetAllCardParam();
			param.setuId(AppContents.getUserInfo().getUserId());
			ApiAccessor accessor = new ApiAccessor(getParent());
			accessor.setToastError(false);
			accessor.toJosn(false);
			LoginResult result = accessor.execute("http://businesscard.example/getFriC", param,
					LoginResult.class);

			// Local data is replaced only when the call returns code 0 with at least one card; an
			// empty or failed reply leaves the database untouched.
			if (result != null && result.getCode() == 0) {
				if (result.getMingPians() != null
						&& result.getMingPians().size() != 0) {
					try {
						List<MingPians> list = new ArrayList<MingPians>();
						list.addAll(result.getMingPians());
						MingPiansDao mingPiansDao = new MingPiansDao(getHelper());
						// Called before any card is written, so the inserts below land after it.
						mingPiansDao.deleteCardByUserId();
						String name = AppContents.getUserInfo().getUserName();
						for (int i = 0; i < list.size(); i++) {
							MingPians myC = list.get(i);
							// The key joins the logged-in user name and the card id, for example
							// "amy" and 42 give "amy42", so each account stores its own rows.
							myC.setId(name + myC.getMingPianId());
							myC.setConnectedId(name);
							myC.setTag(1);
							// Stored in lower case; the adapters upper-case the first character
							// when grouping.
							myC.setPinyin(HanziToPinyin.getPinYin(myC.getName()).toLowerCase());
							mingPiansDao.createOrUpdate(myC);
						}

						// Stays null when the reply is empty or the database fails, and
						// onPostExecute then leaves the shared own-card list as it was.
						myCards = mingPiansDao.getUserCard();

					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the UI thread, so the shared own-card list and mCardList can be rebuilt and the
			// adapter notified safely.
			if (myCards != null) {
				mApplication.mMyCardList.clear();
				mApplication.mMyCardList.addAll(myCards);
			}
			// Reloads from the database whether or not the fetch succeeded, then refreshes the
			// shared adapter.
			selectCard();
			adapter.notifyDataSetChanged();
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
		// Skips the first resume after onCreate. Later resumes reload, so changes stored while
		// another screen was in front appear, and the fetch is retried if the flag is still set.
		if (mPausedOnce) {
			selectCard();
			adapter.notifyDataSetChanged();
			if (mApplication.mFirstGetFriends) {
				new GetFriendsCardTask().execute();
			}
		}

		// The list takes focus when the screen returns, so the search field does not keep it.
		mListView.requestFocusFromTouch();
	}

}
