/*
 * Loads the signed-in user's friend cards from the local database on a background task, then shows
 * them in a list grouped under first-letter headers with a side-bar letter index. Entries whose
 * pinyin does not start with A–Z are moved to the front, and the user's own card, if found, is put
 * above everything. Typing in the search box filters the loaded list by name into a second list
 * shown over the first. Tapping a row in either list opens SendCardToOthersActivity with that
 * card, unless its name is empty.
 */
package com.velneza.businesscard.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.velneza.businesscard.R;
import com.velneza.businesscard.common.AppContents;
import com.velneza.businesscard.common.CacheImageLoader;
import com.velneza.businesscard.common.ImageLoader;
import com.velneza.businesscard.db.DatabaseHelper;
import com.velneza.businesscard.db.dao.MingPiansDao;
import com.velneza.businesscard.db.data.MingPians;
import com.velneza.businesscard.view.SideBar;
import com.velneza.lib.util.DensityUtils;
import com.velneza.lib.view.OnSingleClickListener;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class OthersCardActivity extends TitleActivity {
	/**
	 * Backing list of ContactAdapter; it is replaced as a whole in onPostExecute, and row 0 is the
	 * own card when mMyCardList is non-empty.
	 */
	private List<MingPians> mOthersCardList = new ArrayList<MingPians>();
	/**
	 * Own cards found by GetOthersCardTask; its emptiness decides whether row 0 gets the
	 * my_vice_card header.
	 */
	private List<MingPians> mMyCardList = new ArrayList<MingPians>();
	/**
	 * Results of the latest search; holds the same objects as mOthersCardList, not copies made
	 * here.
	 */
	private List<MingPians> mSerchList = new ArrayList<MingPians>();
	private ListView mListView;
	private ListView mSeachListView;
	private EditText mSeachText;
	private TextView mPositionText;
	private SideBar mSideBar;
	private LinearLayout mSearchLayout;
	private ImageView mClearText;
	/**
	 * One loader shared by both adapters for avatar downloads.
	 */
	private CacheImageLoader mMyImageLoader = new CacheImageLoader(this);
	private ContactAdapter adapter;
	private SearchAdapter searchAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vcard_layout);
		findView();
		initView();
		// Must run after initView, because onPostExecute calls adapter.notifyDataSetChanged and
		// the adapter is created there.
		new GetOthersCardTask().execute();
	}
	private void findView(){
		mListView = (ListView)findViewById(R.id.list_group);
		mSeachListView = (ListView)findViewById(R.id.select_list);
		mSeachText= (EditText)findViewById(R.id.search_text);
		mPositionText= (TextView)findViewById(R.id.position_text);
		mSideBar=(SideBar)findViewById(R.id.sideBar);
		mSearchLayout = (LinearLayout)findViewById(R.id.select_layout);
		mClearText = (ImageView)findViewById(R.id.delete_icon);
	}
	private void initView(){
		setTitle(R.string.others_card);
		setTitleBackButtonVisible(true);
		mSideBar.setTextView(mPositionText);
		mSideBar.setListView(mListView);
		adapter = new ContactAdapter();
		mListView.setAdapter(adapter);
		searchAdapter = new SearchAdapter();
		mSeachListView.setAdapter(searchAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Rows with an empty name show a toast instead of opening the send screen.
				if(mOthersCardList.get(position).getName().length() >0){
					goToSendCardActivity(mOthersCardList.get(position));	
				}else{
					toastShow(getString(R.string.message_no_card));
				}
			}
		});
		mSeachListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				if(mSerchList.get(position).getName().length() >0){
					goToSendCardActivity(mSerchList.get(position));	
				}else{
					toastShow(getString(R.string.message_no_card));
				}
			}
		});
		// Emptying the text fires afterTextChanged, which hides the search layout and this icon.
		mClearText.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				mSeachText.setText("");
			}
		});
		mSeachText.addTextChangedListener(new AddTextChangedLister());
	} 
	class AddTextChangedLister implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Trimmed, so a query of only spaces counts as empty and closes the search results.
			String keyString =mSeachText.getText().toString().trim();
			if(keyString.length() == 0){
				mSearchLayout.setVisibility(View.GONE);
				mClearText.setVisibility(View.GONE);
			}else{
				mClearText.setVisibility(View.VISIBLE);
				// Each edit re-filters the full loaded list from scratch.
				seachCard(keyString);
			}
		}
	}
	/**
	 * Case-sensitive substring match with indexOf; for example, the key "an" matches the name
	 * "Lan" but "AN" does not.
	 */
	private void seachCard(String keyString){
		mSerchList.clear();
		for(int i=0; i<mOthersCardList.size();i++){
			if(mOthersCardList.get(i).getName().indexOf(keyString)!=-1 ){
				mSerchList.add(mOthersCardList.get(i));
			}
		}
		mSearchLayout.setVisibility(View.VISIBLE);
		searchAdapter.notifyDataSetChanged();
	}

	private void goToSendCardActivity(MingPians mingPians){
		Intent intent= new Intent();
		intent.setClass(OthersCardActivity.this, SendCardToOthersActivity.class);
		// The receiving activity reads the card under the key INTENT_CARD.
		intent.putExtra("INTENT_CARD", mingPians);
		startActivity(intent);
	}
	private void toastShow(String message){
		Toast.makeText(OthersCardActivity.this, message, Toast.LENGTH_SHORT).show();
	}
	/**
	 * doInBackground builds the list in the task's own field, and onPostExecute copies it into
	 * mOthersCardList on the main thread.
	 */
	class GetOthersCardTask extends AsyncTask<Void, Void, Void>{
		/**
		 * Taken in doInBackground and released in onPostExecute, so every getHelper is paired with
		 * one releaseHelper.
		 */
		DatabaseHelper mHelper;
		List<MingPians> others = new ArrayList<MingPians>();
		// a failed read is told once the list is shown
		boolean failed;
		@Override
		protected Void doInBackground(Void... params) {
			mHelper =  OpenHelperManager.getHelper(OthersCardActivity.this,DatabaseHelper. class);
			try {
				MingPiansDao dao = new MingPiansDao(mHelper);
				ArrayList<MingPians> list = new ArrayList<MingPians>();
				list.addAll(dao.getUserFriendCard());
				// Cards whose pinyin starts with A–Z keep their read order; others are each
				// inserted at index 0. For example, read order A1, #1, B1, #2 becomes #2, #1, A1,
				// B1.
				String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
				for(int i=0; i<list.size();i++){
		    		String letter=list.get(i).getPinyin().substring(0,1).toUpperCase();
		    		if(letters.contains(letter)){
		    			others.add(list.get(i));
		    		}else{
		    			others.add(0,list.get(i));
		    		}
				}    	
				//获取我的名片信息
				List<MingPians> myList = new ArrayList<MingPians>();
				myList.addAll(dao.getUserCard());
				if(myList != null && myList.size() >0){
					for(int i =0 ;i <myList.size();i++){
						// The own card's id is the user id with "2" appended; for example, user id
						// "105" matches card id "1052".
						if(myList.get(i).getMingPianId().equals(AppContents.getUserInfo().getUserId() + "2")){
							mMyCardList.add(myList.get(i));
						}
					}
				}
				// Only the first matching card is shown. Its pinyin is overwritten with the
				// my_card string before it is placed at index 0.
				if(mMyCardList != null && mMyCardList.size()>0){
					MingPians mingPians = mMyCardList.get(0);
					mingPians.setPinyin(getString(R.string.my_card));
					others.add(0,mingPians);
				}
			} catch (SQLException e) {
				e.printStackTrace();
				// Entries collected before the exception are still published, followed by the
				// error toast.
				failed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The list is replaced here, on the main thread, so running the task again does not
			// duplicate entries.
			mOthersCardList.clear();
			mOthersCardList.addAll(others);
			adapter.notifyDataSetChanged();
			if (failed) {
				toastShow(getString(R.string.err_system));
			}
			if (mHelper != null) {
				OpenHelperManager.releaseHelper();
				mHelper = null;
			}
		}
		
	}

	/**
	 * Feeds the main list from mOthersCardList, and answers the side bar's letter lookups through
	 * getPositionForSection.
	 */
	class ContactAdapter extends BaseAdapter implements SectionIndexer {
		/**
		 * Avatar size in pixels for 35dp, used as both the target width and height.
		 */
		int photoHeight = DensityUtils.dp2px(OthersCardActivity.this, 35);

		public int getCount() {
			return mOthersCardList.size();
		}

		public Object getItem(int position) {
			return mOthersCardList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflates and caches the row's views only when no recycled row is given.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.contact_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tvCatalog = (TextView) convertView.findViewById(R.id.contactitem_catalog);
				viewHolder.tvNick = (TextView) convertView.findViewById(R.id.contactitem_nick);
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.contactitem_avatar_iv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Header key is the first pinyin letter upper-cased, with anything outside A–Z mapped
			// to "#"; for example, "zhang" gives "Z" and "3d" gives "#".
			String catalog = mOthersCardList.get(position).getPinyin().substring(0, 1).toUpperCase();
			if (!"ABCDEFGHIJKLMNOPQRSTUVWXYZ".contains(catalog)) {
				catalog = "#";
			}
			// The first row always shows a header.
			if (position == 0) {
				if (mMyCardList != null && mMyCardList.size() > 0) {
					viewHolder.tvCatalog.setVisibility(View.VISIBLE);
					viewHolder.tvCatalog.setText(getString(R.string.my_vice_card));

				} else {
					viewHolder.tvCatalog.setVisibility(View.VISIBLE);
					viewHolder.tvCatalog.setText(catalog);
				}
			}else {
				String lastCatalog;
				// When an own card exists, the row before position 1 is that card, whose pinyin is
				// the my_card string. Its raw first character is compared without mapping to '#'.
				if (position == 1 && mMyCardList != null && mMyCardList.size() > 0) {
					lastCatalog = mOthersCardList.get(position - 1).getPinyin().substring(0, 1).toUpperCase();
				} else {
					lastCatalog = mOthersCardList.get(position - 1).getPinyin().substring(0, 1).toUpperCase();
					if (!"ABCDEFGHIJKLMNOPQRSTUVWXYZ".contains(catalog)) {
						lastCatalog = "#";
					}
				}
				// A header is shown only when the key differs from the row above. For example,
				// rows "li" and "lu" share "L", so the second row's header is hidden.
				if (catalog.equals(lastCatalog)) {
					viewHolder.tvCatalog.setVisibility(View.GONE);
				} else {
					viewHolder.tvCatalog.setVisibility(View.VISIBLE);
					viewHolder.tvCatalog.setText(catalog);
				}
			}

			viewHolder.tvNick.setText(mOthersCardList.get(position).getName());
			// Without an image name the default avatar is set at once; otherwise the background is
			// set when the download completes.
			if(mOthersCardList.get(position).getUserImage()!= null && mOthersCardList.get(position).getUserImage().length() != 0){
				mMyImageLoader.loadImage("http://cards.example/" + mOthersCardList.get(position).getUserImage(), viewHolder.icon, photoHeight, photoHeight, new ImageLoader.OnLoadListener() {
					@Override
					public void onLoad(Bitmap bitmap, View targetView) {
						targetView.setBackgroundDrawable(new BitmapDrawable(bitmap));
					}
				});
			}else {
				viewHolder.icon.setBackgroundResource(R.drawable.default_avatar);
			}
			return convertView;
		}

		// 返回拼音首字母等于 section 的第一个位置，没有则返回 -1
		public int getPositionForSection(int section) {
			// Compares the raw upper-cased first character with the section code; for example,
			// section 'B' (66) matches pinyin "bai". Because the character is not mapped to "#",
			// row 0 holding the own card is matched by the first character of the my_card string.
			for (int i = 0; i < mOthersCardList.size(); i++) {
				String l = mOthersCardList.get(i).getPinyin().substring(0, 1);
				char firstChar = l.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
			return -1;
		}

		public int getSectionForPosition(int position) {
			return 0;
		}

		public Object[] getSections() {
			return null;
		}

		class ViewHolder {
			TextView tvCatalog;// 联系人首字母标签
			TextView tvNick;// 联系人昵称
			ImageView icon;
		}

	}
	/**
	 * Uses the same row layout as ContactAdapter but reads mSerchList.
	 */
	class SearchAdapter extends BaseAdapter {
		int photoHeight = DensityUtils.dp2px(OthersCardActivity.this, 35);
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
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.contact_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tvCatalog = (TextView) convertView.findViewById(R.id.contactitem_catalog);
				viewHolder.tvNick = (TextView) convertView.findViewById(R.id.contactitem_nick);
				viewHolder.image = (ImageView)convertView.findViewById(R.id.contactitem_avatar_iv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Results are a flat filtered list, so letter headers are always hidden.
			viewHolder.tvCatalog.setVisibility(View.GONE);
			viewHolder.tvNick.setText(mSerchList.get(position).getName());
			if(mSerchList.get(position).getUserImage()!= null && mSerchList.get(position).getUserImage().length() != 0){
				mMyImageLoader.loadImage("http://cards.example/" +mSerchList.get(position).getUserImage(), viewHolder.image, photoHeight, photoHeight, new ImageLoader.OnLoadListener() {
					@Override
					public void onLoad(Bitmap bitmap, View targetView) {
						targetView.setBackgroundDrawable(new BitmapDrawable(bitmap));
					}
				});
			}else {
				viewHolder.image.setBackgroundResource(R.drawable.default_avatar);
			}
			return convertView;
		}
		
		class ViewHolder {
			TextView tvCatalog;// 联系人首字母标签
			TextView tvNick;// 联系人昵称
			ImageView image;
		}

	}
}
