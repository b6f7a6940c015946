/*
 * Shows every field of one card in read-only text views and makes some of them act. Tapping the
 * avatar opens a zoom screen, the mobile and landline numbers place a call, the email starts a
 * send intent and the web address opens a browser. onCreate inflates the layout, findView looks up
 * the views, and initView reads the card from the INTENT_CARD extra, fills the views through
 * setTextViewValue and attaches the listeners. The card is kept in mCardData, which the listeners
 * read only when they are tapped.
 */
package com.velneza.businesscard.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velneza.businesscard.R;
import com.velneza.businesscard.common.AppContents;
import com.velneza.businesscard.common.CacheImageLoader;
import com.velneza.businesscard.common.ImageLoader;
import com.velneza.businesscard.db.data.MingPians;
import com.velneza.lib.util.DensityUtils;
import com.velneza.lib.view.OnSingleClickListener;

public class ShowCardDetailActivity extends TitleActivity {
	/**
	 * The views are filled once, in setTextViewValue; nothing refreshes them if the card changes
	 * later.
	 */
	private ImageView mIconImage;
	private TextView mName;
	private TextView mPhone;
	private TextView mPosition;
	private TextView mJobId;
	private TextView mTel;
	private TextView mEmail;
	private TextView mPerNetAddress;
	private TextView mPerAddress;
	private TextView mPerDescription;
	private TextView mCompany;
	private TextView mDepartment;
	private TextView mHangYe;
	private TextView mCompAddress;
	private TextView mFax;
	private TextView mWeiboAddress;
	private TextView mContactToolStyle;
	private TextView mEnUserName;
	private TextView mEnPosition;
	private TextView mEnAddress;
	private TextView mEnCompName;
	private TextView mEnDepartment;
	private TextView mPernetStyle;
	private TextView mContactToolNumber;
	private TextView mCompZipCode;
	private TextView mCompDescribtion;
	/**
	 * Card read in initView. It is null when the extra is absent, and setTextViewValue then leaves
	 * every view as the layout defines it.
	 */
	private MingPians mCardData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_card_detail_layout);
		setTitleBackButtonVisible(true);
		findView();
		initView();

	}

	private void findView() {
		mIconImage = (ImageView) findViewById(R.id.icon_image);
		mName = (TextView) findViewById(R.id.edit_username);
		mPhone = (TextView) findViewById(R.id.edit_card_phone);
		mPosition = (TextView) findViewById(R.id.edit_card_position);
		mJobId = (TextView) findViewById(R.id.edit_card_job_id);
		mTel = (TextView) findViewById(R.id.edit_card_tel);
		mEmail = (TextView) findViewById(R.id.edit_card_email);
		mPerNetAddress = (TextView) findViewById(R.id.edit_card_pernetaddress);
		mPerAddress = (TextView) findViewById(R.id.edit_card_peraddress);
		mPerDescription = (TextView) findViewById(R.id.edit_card_perdescription);
		mCompany = (TextView) findViewById(R.id.edit_card_company);
		mDepartment = (TextView) findViewById(R.id.edit_card_department);
		mHangYe = (TextView) findViewById(R.id.edit_card_hangye);
		mCompAddress = (TextView) findViewById(R.id.edit_card_compaddress);
		mCompZipCode = (TextView) findViewById(R.id.edit_card_compzipcode);
		mCompDescribtion = (TextView) findViewById(R.id.edit_card_compdescribtion);
		mFax = (TextView) findViewById(R.id.edit_card_fax);
		mWeiboAddress = (TextView) findViewById(R.id.edit_card_weiboaddress);
		mContactToolStyle = (TextView) findViewById(R.id.edit_card_contacttoolstyle);
		mEnUserName = (TextView) findViewById(R.id.edit_card_enusername);
		mEnPosition = (TextView) findViewById(R.id.edit_card_enposition);
		mEnAddress = (TextView) findViewById(R.id.edit_card_enaddress);
		mEnCompName = (TextView) findViewById(R.id.edit_card_encompName);
		mEnDepartment = (TextView) findViewById(R.id.edit_card_endepartment);
		mPernetStyle = (TextView) findViewById(R.id.edit_card_pernetstyle);
		mContactToolNumber = (TextView) findViewById(R.id.edit_hint_contacttoolnumber);
	}

	private void initView() {
		// The card must be read before setTextViewValue runs, because that method fills the views
		// from it.
		mCardData = (MingPians) getIntent().getParcelableExtra("INTENT_CARD");
		setTextViewValue();
		mIconImage.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				// Passes the raw image value as stored on the card, without the base address that
				// setTextViewValue puts in front of it when loading the avatar.
				intent.putExtra("INTENT_ICON_URL", mCardData.getUserImage());
				intent.setClass(ShowCardDetailActivity.this,
						IconZoomActivity.class);
				startActivity(intent);
			}

		});
		mPhone.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Uses the CALL action, which dials straight away rather than opening the dialer
				// with the number filled in. The number comes from the card itself, not from the
				// text shown in the view.
				Intent phoneIntent = new Intent("android.intent.action.CALL",
						Uri.parse("tel:" + mCardData.getPhone()));
				startActivity(phoneIntent);
			}
		});
		mTel.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Landline taps work the same way as the mobile row, dialling the card's tel value
				// at once.
				Intent phoneIntent = new Intent("android.intent.action.CALL",
						Uri.parse("tel:" + mCardData.getTel()));
				startActivity(phoneIntent);
			}
		});
		mEmail.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Sends with type text/plain and the card's address as the only recipient in
				// EXTRA_EMAIL, so any app that accepts plain-text sends may be offered.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(android.content.Intent.EXTRA_EMAIL,
						new String[] { mCardData.getEmail() });
				startActivity(intent);
			}
		});
		mPerNetAddress.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				String url;
				// a card without a web address has nothing to open
				if (TextUtils.isEmpty(mCardData.getPerNetAddress())) {
					return;
				}
				if (mCardData.getPerNetAddress().contains("http://")
						|| mCardData.getPerNetAddress().contains("https://")) {
					url = mCardData.getPerNetAddress();
				} else {
					url = "http://" + mCardData.getPerNetAddress();
				}
				// 利用intent启动浏览器
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
		});
	}

	private void setTextViewValue() {
		if (mCardData != null) {
			// 用户名
			if (mCardData.getName() != null) {
				mName.setText(mCardData.getName());
			}
			// 用户电话
			if (mCardData.getPhone() != null
					&& mCardData.getPhone().length() > 0) {
				mPhone.setText(mCardData.getPhone());
			} else {
				mPhone.setText(AppContents.getUserInfo().getUserName());
			}
			// 职位
			if (mCardData.getPosition() != null) {
				mPosition.setText(mCardData.getPosition());
			}
			// 工号
			if (mCardData.getJobId() != null) {
				mJobId.setText(mCardData.getJobId());
			}
			// 固定电话
			if (mCardData.getTel() != null) {
				mTel.setText(mCardData.getTel());
			}
			// 邮箱
			if (mCardData.getEmail() != null) {
				mEmail.setText(mCardData.getEmail());
			}
			// 个人网址
			if (mCardData.getPerNetAddress() != null) {
				mPerNetAddress.setText(mCardData.getPerNetAddress());
			}
			// 个人地址
			if (mCardData.getPerAddress() != null) {
				mPerAddress.setText(mCardData.getPerAddress());
			}
			// 公司描述
			if (mCardData.getCompDescribtion() != null) {
				mCompDescribtion.setText(mCardData.getCompDescribtion());
			}
			// 公司邮编
			if (mCardData.getCompZipcode() != null) {
				mCompZipCode.setText(mCardData.getCompZipcode());
			}
			// 传真
			if (mCardData.getFax() != null) {
				mFax.setText(mCardData.getFax());
			}
			// 微博地址
			if (mCardData.getWeiboAddress() != null) {
				mWeiboAddress.setText(mCardData.getWeiboAddress());
			}
			// 英文姓名
			if (mCardData.getEnUserName() != null) {
				mEnUserName.setText(mCardData.getEnUserName());
			}
			// 英文职称
			if (mCardData.getEnPosition() != null) {
				mEnPosition.setText(mCardData.getEnPosition());
			}
			// 英文地址
			if (mCardData.getEnAddress() != null) {
				mEnAddress.setText(mCardData.getEnAddress());
			}
			// 英文公司名
			if (mCardData.getEnCompName() != null) {
				mEnCompName.setText(mCardData.getEnCompName());
			}
			// 英文部门名
			if (mCardData.getEnDepartment() != null) {
				mEnDepartment.setText(mCardData.getEnDepartment());
			}
			// 个人网络类型
			if (mCardData.getPerNetStyle() != null) {
				mPernetStyle.setText(mCardData.getPerNetStyle());
			}
			// 联系工具号码
			if (mCardData.getContactToolNumber() != null) {
				mContactToolNumber.setText(mCardData.getContactToolNumber());
			}
			// 个人描述
			if (mCardData.getPerDescription() != null) {
				mPerDescription.setText(mCardData.getPerDescription());
			}
			// 公司名
			if (mCardData.getCompany() != null) {
				mCompany.setText(mCardData.getCompany());
			}
			// 部门名
			if (mCardData.getDepartment() != null) {
				mDepartment.setText(mCardData.getDepartment());
			}
			// 行业
			if (mCardData.getHangye() != null) {
				mHangYe.setText(mCardData.getHangye());
			}
			// 公司地址
			if (mCardData.getCompAddress() != null) {
				mCompAddress.setText(mCardData.getCompAddress());
			}
			// 联系方式
			if (mCardData.getContactToolStyle() != null) {
				mContactToolStyle.setText(mCardData.getContactToolStyle());
			}
			// The avatar is requested at 45 dp, converted to pixels, for both width and height.
			int width = DensityUtils.dp2px(this, 45.0F);
			CacheImageLoader mMyImageLoader = new CacheImageLoader(this);
			// 用户头像
			if (mCardData.getUserImage() == null
					|| mCardData.getUserImage().length() == 0) {
				mIconImage.setImageResource(R.drawable.default_avatar);
			} else {
				mMyImageLoader.loadImage(
						"http://images.example/" + mCardData.getUserImage(),
						mIconImage, width, width,
						new ImageLoader.OnLoadListener() {
							@Override
							public void onLoad(Bitmap bitmap,
									View targetView) {
								// The listener gets the target view back rather than capturing
								// mIconImage, so it casts that view before setting the loaded
								// bitmap.
								ImageView imageView = (ImageView) targetView;
								imageView.setImageBitmap(bitmap);
							}

						});
			}
		}
	}

}
