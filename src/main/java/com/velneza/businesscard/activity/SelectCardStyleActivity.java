/*
 * Lets the user choose a business card background from a grid of thumbnails, preview it on a
 * card-sized frame, and save the choice. onCreate fills styleList from imgs, then findView and
 * initView wire up the grid, the preview frame and the use button. Tapping a thumbnail builds a
 * preview through CardStyleUnit into mAddCardStylelayout. The second-to-last thumbnail also adds a
 * colour strip whose swatches repaint the preview and overwrite mCardStyle. The use button runs
 * SetCardStyleTask, which sends mCardStyle to the server, saves the card locally and replaces its
 * entry in mApplication.mMyCardList.
 */
package com.velneza.businesscard.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velneza.businesscard.R;
import com.velneza.businesscard.common.CardStyleUnit;
import com.velneza.businesscard.common.CommonUtil;
import com.velneza.businesscard.communication.ApiAccessor;
import com.velneza.businesscard.data.Result;
import com.velneza.businesscard.data.SetCardStyleParam;
import com.velneza.businesscard.db.dao.MingPiansDao;
import com.velneza.businesscard.db.data.MingPians;
import com.velneza.businesscard.unit.WordSizeUint;
import com.velneza.lib.util.DensityUtils;
import com.velneza.lib.view.OnSingleClickListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SelectCardStyleActivity extends TitleActivity {

	private Button mUserStyleButton;
	private FrameLayout mAddCardStylelayout;
	private GridView mGridView;
	private RelativeLayout mLookStyleLayout;
	private MingPians mCardDetail;
	private int mCardStyle;
	/**
	 * Holds one entry per imgs element, so a grid position, a styleList index and an imgs index
	 * all refer to the same style.
	 */
	private List<CardStyle> styleList = new ArrayList<SelectCardStyleActivity.CardStyle>();
	private int mSelectIndex;
	private FrameLayout frameLayout;

	/**
	 * Order matters: the click handler treats the last entry as style 0 and the second-to-last as
	 * the colour-swatch style, by position rather than by drawable.
	 */
	private Integer[] imgs = {

	R.drawable.small1, R.drawable.small2, R.drawable.small3, R.drawable.small4,
			R.drawable.small5, R.drawable.small6, R.drawable.small7,
			R.drawable.small8, R.drawable.small9, R.drawable.small10,
			R.drawable.small11, R.drawable.small12, R.drawable.small13,
			R.drawable.small14, R.drawable.small15,
			R.drawable.style_0

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selecect_card_style_layout);
		// mSelectIndex is used later as the index of this card in mMyCardList, and defaults to 0
		// when the extra is absent.
		mCardDetail = getIntent().getParcelableExtra("INTENT_CARD");
		mSelectIndex = getIntent().getIntExtra("INTENT_CARD_ACTIVITY", 0);
		// Must run before the grid is shown, because the adapter's count and images come from
		// styleList.
		setStyle();
		findView();
		initView();
	}

	private void setStyle() {
		for (int i = 0; i < imgs.length; i++) {
			CardStyle cardStyle = new CardStyle();
			cardStyle.setCardBg(imgs[i]);
			// Style ids are offset by 12, so small1 gets 12, small15 gets 26 and style_0 gets 27,
			// though the click handler sends 0 for that last one.
			cardStyle.setStyleId(i + 12);
			styleList.add(cardStyle);
		}
	}

	private void findView() {
		setTitleBackButtonVisible(true);
		setTitle(R.string.card_style);
		mGridView = (GridView) findViewById(R.id.grid_view);
		mLookStyleLayout = (RelativeLayout) findViewById(R.id.look_style_layout);
		mAddCardStylelayout = (FrameLayout) findViewById(R.id.card_style_look);
		mUserStyleButton = (Button) findViewById(R.id.select_card);
	}

	private void initView() {

		// Sizes the preview frame to the card dimensions from CommonUtil, so the preview matches
		// the card's real proportions.
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(CommonUtil.cardWidth(),
				CommonUtil.cardHeight());
		mAddCardStylelayout.setLayoutParams(mParams);

		mGridView.setAdapter(new MyAdapter());
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The flag is false for 500 ms after the preview is dismissed (see timerTherd),
				// and grid taps during that window are ignored.
				if (mClickFlah) {
					mAddCardStylelayout.removeAllViews();
					// With 16 images this is position 15; the style is forced to 0 instead of the
					// list id 27.
					if (position == imgs.length - 1) {
						mCardStyle = 0;
						mCardDetail.setStyle(String.valueOf(mCardStyle));
						mLookStyleLayout.setVisibility(View.VISIBLE);
						mAddCardStylelayout.removeAllViews();
						ViewGroup mViewGroup = (ViewGroup) CardStyleUnit
								.getCardStyleView(SelectCardStyleActivity.this,
										mCardDetail);
						WordSizeUint.changeViewSize(mViewGroup);
						mAddCardStylelayout.addView(mViewGroup);
					} else if (position == imgs.length - 2) {
						mCardStyle = styleList.get(position).getStyleId();
						mCardDetail.setStyle(String.valueOf(mCardStyle));
						mLookStyleLayout.setVisibility(View.VISIBLE);
						mAddCardStylelayout.removeAllViews();
						ViewGroup mViewGroup = (ViewGroup) CardStyleUnit
								.getCardStyleView(SelectCardStyleActivity.this,
										mCardDetail);
                        // Stored in a field so cardViewClicListener can later repaint this card
                        // background.
                        frameLayout=(FrameLayout)mViewGroup.findViewById(R.id.card_bg);
						WordSizeUint.changeViewSize(mViewGroup);
						mAddCardStylelayout.addView(mViewGroup);

						View mView = getLayoutInflater().inflate(
								R.layout.scroll_item_layout, null);
						FrameLayout.LayoutParams mParams = new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.FILL_PARENT,
								FrameLayout.LayoutParams.WRAP_CONTENT);
						// BOTTOM gravity pins the swatch strip to the lower edge of the preview
						// frame instead of covering the card from the top.
						mParams.gravity = Gravity.BOTTOM;
						mView.setLayoutParams(mParams);
						mAddCardStylelayout.addView(mView);
						
						//给渐变色添加点击事件
						View baby_pink=mView.findViewById(R.id.baby_pink);
						View pale_yellow=mView.findViewById(R.id.pale_yellow);
						View blackish_green=mView.findViewById(R.id.blackish_green);
						View light_teal=mView.findViewById(R.id.light_teal);
						View cblue_grey_two=mView.findViewById(R.id.cblue_grey_two);
						View grayish_purple=mView.findViewById(R.id.grayish_purple);
						View grey_violet=mView.findViewById(R.id.grey_violet);
						View purplish_red=mView.findViewById(R.id.purplish_red);
						View dove_grey=mView.findViewById(R.id.dove_grey);
						View grey=mView.findViewById(R.id.grey);
						// Each swatch view must carry a String tag that parses as an int, because
						// the listener turns that tag into the style number.
						baby_pink.setOnClickListener(new cardViewClicListener());
						pale_yellow.setOnClickListener(new cardViewClicListener());
						blackish_green.setOnClickListener(new cardViewClicListener());
						light_teal.setOnClickListener(new cardViewClicListener());
						cblue_grey_two.setOnClickListener(new cardViewClicListener());
						grayish_purple.setOnClickListener(new cardViewClicListener());
						grey_violet.setOnClickListener(new cardViewClicListener());
						purplish_red.setOnClickListener(new cardViewClicListener());
						dove_grey.setOnClickListener(new cardViewClicListener());
						grey.setOnClickListener(new cardViewClicListener());
					} else {
						mCardStyle = styleList.get(position).getStyleId();
						mCardDetail.setStyle(String.valueOf(mCardStyle));
						mLookStyleLayout.setVisibility(View.VISIBLE);
						mAddCardStylelayout.removeAllViews();
						ViewGroup mViewGroup = (ViewGroup) CardStyleUnit
								.getCardStyleView(SelectCardStyleActivity.this,
										mCardDetail);
						WordSizeUint.changeViewSize(mViewGroup);
						mAddCardStylelayout.addView(mViewGroup);

					}

					// Grid clicks stay off while the preview is shown; the preview's own click
					// handler turns them back on.
					mGridView.setClickable(false);
				}
			}
		});

		mUserStyleButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Log.e("----------->mCardStyle", mCardStyle + "");
				// Sends the current mCardStyle, which may be a swatch value rather than the grid
				// entry's id if a swatch was tapped after the thumbnail.
				new SetCardStyleTask().execute(String.valueOf(mCardStyle));
			}
		});

		mAddCardStylelayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// Only a visible preview is dismissed; taps on a hidden frame do nothing.
				if (mLookStyleLayout.getVisibility() == View.VISIBLE) {
					mLookStyleLayout.setVisibility(View.GONE);
					mGridView.setClickable(true);
					timerTherd();
				}
			}
		});

	}

	/**
	 * volatile because the Timer thread writes this flag while the UI thread reads it.
	 */
	private volatile boolean mClickFlah = true;

	/**
	 * Each call starts a new Timer. Its task restores the flag after 500 ms and cancels the timer
	 * so the timer thread does not linger.
	 */
	private void timerTherd() {
		mClickFlah = false;
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				mClickFlah = true;
				timer.cancel();
			}
		}, 500);
	}

	class MyAdapter extends BaseAdapter {

		/**
		 * The 135×207 dp thumbnail size is converted to pixels once, when the adapter is created.
		 */
		int width = DensityUtils.dp2px(SelectCardStyleActivity.this, 135);
		int height = DensityUtils.dp2px(SelectCardStyleActivity.this, 207);

		@Override
		public int getCount() {
			return styleList.size();
		}

		@Override
		public Object getItem(int item) {
			// Returns the position itself. Nothing here calls getItem; the click handler reads
			// styleList directly.
			return item;
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder mViewHolder = null;
			// Only new rows are inflated and sized; recycled rows reuse the ImageView kept in the
			// tag.
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.grilview_item_layout, null);
				mViewHolder.cardImage = (ImageView) convertView
						.findViewById(R.id.card_style_image);
				LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
						width, height);
				mParams.gravity = Gravity.CENTER;
				mParams.topMargin = DensityUtils.dp2px(
						SelectCardStyleActivity.this, 10);
				mViewHolder.cardImage.setLayoutParams(mParams);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}

			// Set on every call, because a recycled row still shows the image from its previous
			// position.
			mViewHolder.cardImage.setBackgroundResource(styleList.get(position)
					.getCardBg());
			return convertView;
		}

		class ViewHolder {
			ImageView cardImage;
		}
	}

	/**
	 * Pairs a thumbnail drawable resource with the style id that is sent to the server.
	 */
	class CardStyle {

		private int cardBg;
		private int styleId;

		public int getCardBg() {
			return cardBg;
		}

		public void setCardBg(int cardBg) {
			this.cardBg = cardBg;
		}

		public int getStyleId() {
			return styleId;
		}

		public void setStyleId(int styleId) {
			this.styleId = styleId;
		}
	}

	/**
	 * Takes the style as a string, sends it to the server and then saves the card locally,
	 * returning false only when the local save throws SQLException.
	 */
	class SetCardStyleTask extends AsyncTask<String, Void, Boolean> {

		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Created and shown on the UI thread before doInBackground starts, then dismissed in
			// onPostExecute.
			progressDialog = new ProgressDialog(SelectCardStyleActivity.this);
			progressDialog.setMessage(getString(R.string.setting));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			SetCardStyleParam param = new SetCardStyleParam();
			param.setMingPianId(mCardDetail.getMingPianId());
			param.setBackgroundStyle(params[0]);
			ApiAccessor accessor = new ApiAccessor(SelectCardStyleActivity.this);
			Result result = accessor.execute("http://cardservice.example/updateStencilC", param,
					Result.class);
			try {
				MingPiansDao dao = new MingPiansDao(getHelper());
				// A null result or a non-zero code sets tag 0, and the card is still saved locally
				// with the new style.
				if (result != null && result.getCode() == 0) {
					mCardDetail.setTag(1);
				}else{
					mCardDetail.setTag(0);
				}
				// Sets the style again from the task argument so the stored card matches exactly
				// what was sent.
				mCardDetail.setStyle(params[0]);
				dao.createOrUpdate(mCardDetail);
				// mSelectIndex must be a valid index into mMyCardList. An out-of-range index
				// throws here, and only SQLException is caught.
				mApplication.mMyCardList.set(mSelectIndex, mCardDetail);
			} catch (SQLException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The screen closes whether or not the server call succeeded; a failed local save keeps it open.
			progressDialog.dismiss();
			// false can only come from the SQLException path in doInBackground.
			if (!result) {
				Toast.makeText(SelectCardStyleActivity.this, R.string.err_system, Toast.LENGTH_SHORT).show();
				return;
			}
			SelectCardStyleActivity.this.finish();
		}

	}

	class cardViewClicListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Throws NumberFormatException if the swatch's tag is not a numeric string, and a
			// ClassCastException if it is not a String.
			mCardStyle=Integer.parseInt((String)v.getTag());
			Log.e("----------->mCardStyle", mCardStyle+"");
			// Copies the swatch's own background drawable onto the preview's card_bg; the grid
			// thumbnail is left unchanged.
			frameLayout.setBackgroundDrawable(v.getBackground());
		}
		
	}
}
