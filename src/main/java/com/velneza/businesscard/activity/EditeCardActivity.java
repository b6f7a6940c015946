/*
 * Edits a card passed in as a Parcelable extra. findView gives each card field an EditText filled
 * from the card, and saveCard copies them all back into the same object before storing it. After a
 * successful write, the entry in the Application's mMyCardList whose MingPianId equals the
 * INTENT_CARD_ID extra is replaced by that object, and the screen closes. A database error keeps
 * the screen open.
 */
package com.velneza.businesscard.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.velneza.businesscard.R;
import com.velneza.businesscard.common.UploadCard;
import com.velneza.businesscard.db.dao.MingPiansDao;
import com.velneza.businesscard.db.data.MingPians;
import com.velneza.lib.view.OnSingleClickListener;

import java.sql.SQLException;

/**
 * 创建或编辑自己的一张名片。姓名必填；保存为未上传（Tag 0），随即由 UploadCard 上传到服务器。
 */
public class EditeCardActivity extends TitleActivity {

	private MingPians mCard;
	private String mCardId;

	private EditText mName, mPhone, mPosition, mJobId, mTel, mEmail, mPerAddress, mPerDescription,
			mCompany, mDepartment, mHangye, mCompAddress, mCompZipcode, mCompDescribtion, mFax,
			mWeiboAddress, mPerNetStyle, mPerNetAddress, mContactToolStyle, mContactToolNumber,
			mEnUserName, mEnPosition, mEnAddress, mEnCompName, mEnDepartment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_card_layout);
		mCard = getIntent().getParcelableExtra("INTENT_CARD");
		mCardId = getIntent().getStringExtra("INTENT_CARD_ID");
		setTitleBackButtonVisible(true);
		// A card with an empty or null name counts as new and gets the create title. Any other
		// card gets the edit title.
		setTitle(TextUtils.isEmpty(mCard.getName()) ? R.string.creat_card : R.string.edit_card);
		findView();
		setTitleRightButton(R.string.app_save, new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				saveCard();
			}
		});
	}

	private void findView() {
		mName = field(R.id.edit_username, mCard.getName());
		mPhone = field(R.id.edit_card_phone, mCard.getPhone());
		mPosition = field(R.id.edit_card_position, mCard.getPosition());
		mJobId = field(R.id.edit_card_job_id, mCard.getJobId());
		mTel = field(R.id.edit_card_tel, mCard.getTel());
		mEmail = field(R.id.edit_card_email, mCard.getEmail());
		mPerAddress = field(R.id.edit_card_peraddress, mCard.getPerAddress());
		mPerDescription = field(R.id.edit_card_perdescription, mCard.getPerDescription());
		mCompany = field(R.id.edit_card_company, mCard.getCompany());
		mDepartment = field(R.id.edit_card_department, mCard.getDepartment());
		mHangye = field(R.id.edit_card_hangye, mCard.getHangye());
		mCompAddress = field(R.id.edit_card_compaddress, mCard.getCompAddress());
		mCompZipcode = field(R.id.edit_card_compzipcode, mCard.getCompZipcode());
		mCompDescribtion = field(R.id.edit_card_compdescribtion, mCard.getCompDescribtion());
		mFax = field(R.id.edit_card_fax, mCard.getFax());
		mWeiboAddress = field(R.id.edit_card_weiboaddress, mCard.getWeiboAddress());
		mPerNetStyle = field(R.id.edit_card_pernetstyle, mCard.getPerNetStyle());
		mPerNetAddress = field(R.id.edit_card_pernetaddress, mCard.getPerNetAddress());
		mContactToolStyle = field(R.id.edit_card_contacttoolstyle, mCard.getContactToolStyle());
		mContactToolNumber = field(R.id.edit_hint_contacttoolnumber, mCard.getContactToolNumber());
		mEnUserName = field(R.id.edit_card_enusername, mCard.getEnUserName());
		mEnPosition = field(R.id.edit_card_enposition, mCard.getEnPosition());
		mEnAddress = field(R.id.edit_card_enaddress, mCard.getEnAddress());
		mEnCompName = field(R.id.edit_card_encompName, mCard.getEnCompName());
		mEnDepartment = field(R.id.edit_card_endepartment, mCard.getEnDepartment());
	}

	/**
	 * Finds an EditText and fills it in one step. A null value shows as an empty field.
	 */
	private EditText field(int id, String value) {
		EditText edit = (EditText) findViewById(id);
		edit.setText(value);
		return edit;
	}

	/**
	 * Returns the text as typed, without trimming, so a name made only of spaces passes the check
	 * in saveCard.
	 */
	private String text(EditText edit) {
		return edit.getText().toString();
	}

	private void saveCard() {
		// Checked before any setter runs, so a rejected save leaves mCard unchanged.
		if (text(mName).length() == 0) {
			Toast.makeText(this, R.string.err_relname_miss, Toast.LENGTH_SHORT).show();
			return;
		}
		mCard.setName(text(mName));
		mCard.setPhone(text(mPhone));
		mCard.setPosition(text(mPosition));
		mCard.setJobId(text(mJobId));
		mCard.setTel(text(mTel));
		mCard.setEmail(text(mEmail));
		mCard.setPerAddress(text(mPerAddress));
		mCard.setPerDescription(text(mPerDescription));
		mCard.setCompany(text(mCompany));
		mCard.setDepartment(text(mDepartment));
		mCard.setHangye(text(mHangye));
		mCard.setCompAddress(text(mCompAddress));
		mCard.setCompZipcode(text(mCompZipcode));
		mCard.setCompDescribtion(text(mCompDescribtion));
		mCard.setFax(text(mFax));
		mCard.setWeiboAddress(text(mWeiboAddress));
		mCard.setPerNetStyle(text(mPerNetStyle));
		mCard.setPerNetAddress(text(mPerNetAddress));
		mCard.setContactToolStyle(text(mContactToolStyle));
		mCard.setContactToolNumber(text(mContactToolNumber));
		mCard.setEnUserName(text(mEnUserName));
		mCard.setEnPosition(text(mEnPosition));
		mCard.setEnAddress(text(mEnAddress));
		mCard.setEnCompName(text(mEnCompName));
		mCard.setEnDepartment(text(mEnDepartment));
		mCard.setModifyTime(UploadCard.getData());
		// 0：尚未上传
		mCard.setTag(0);
		try {
			new MingPiansDao(getHelper()).createOrUpdate(mCard);
		} catch (SQLException e) {
			e.printStackTrace();
			// On a database error the method returns before uploading, updating the list or
			// finishing, so the edits stay on screen.
			return;
		}
		// 保存后立即上传，下次与服务器同步前服务器上已是这张名片
		new UploadCard(this);
		// 我的名片画面回来时从这里重新读取
		for (int i = 0; i < mApplication.mMyCardList.size(); i++) {
			// Matched by the INTENT_CARD_ID extra, not by mCard's own fields. When there is no
			// match, for example for a card not yet in the list, nothing is replaced. The loop
			// does not stop at the first match.
			if (mApplication.mMyCardList.get(i).getMingPianId().equals(mCardId)) {
				mApplication.mMyCardList.set(i, mCard);
			}
		}
		// finish runs only after a successful write.
		finish();
	}
}
