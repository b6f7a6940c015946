package com.velneza.businesscard.common;

import android.content.Context;
import android.os.AsyncTask;

import com.velneza.businesscard.communication.ApiAccessor;
import com.velneza.businesscard.data.AddCardParam;
import com.velneza.businesscard.data.AddCardResult;
import com.velneza.businesscard.data.DeteleFriendCardParam;
import com.velneza.businesscard.data.Result;
import com.velneza.businesscard.db.DatabaseHelper;
import com.velneza.businesscard.db.dao.MingPiansDao;
import com.velneza.businesscard.db.data.Historydata;
import com.velneza.businesscard.db.data.MingPians;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UploadCard {

	Context mContext;

	public UploadCard(Context context) {
		mContext = context;
		UploadMyCard();
	}

	/**
	 * 将未上传到服务器的名片上传到服务器
	 */
	private void UploadMyCard() {

		DatabaseHelper mHelper = OpenHelperManager.getHelper(mContext,
				DatabaseHelper.class);
		try {
			MingPiansDao dao = new MingPiansDao(mHelper);
			List<MingPians> cardList = new ArrayList<MingPians>();
			cardList.addAll(dao.getUserCard());
			if (cardList != null && cardList.size() > 0) {
				for (int i = 0; i < cardList.size(); i++) {
					if (cardList.get(i).getTag() == 0) {
						// 将名片上传
						new SaveCardTask().execute(cardList.get(i));
					}

				}

			}

			// 将数据库中被删除的名片从服务器上删除
			List<MingPians> deleteCardsList = new ArrayList<MingPians>();
			deleteCardsList.addAll(dao.getDeleteCards());
			if (deleteCardsList != null && deleteCardsList.size() > 0) {
				for (int i = 0; i < deleteCardsList.size(); i++) {
					new DeleteCardTask().execute(deleteCardsList.get(i));
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			OpenHelperManager.releaseHelper();
		}
	}

	class SaveCardTask extends AsyncTask<MingPians, Void, Void> {

		DatabaseHelper mHelper = OpenHelperManager.getHelper(mContext,
				DatabaseHelper.class);

		@Override
		protected Void doInBackground(MingPians... params) {

			MingPians mingPians = params[0];
			ApiAccessor accessor = new ApiAccessor(mContext);
			accessor.setToastError(false);

			AddCardParam parm = setParam(mingPians);

			AddCardResult result = accessor.execute("http://cardserver.example/addC", parm,
					AddCardResult.class);
			try {
				MingPiansDao mingPiansDao = new MingPiansDao(mHelper);
				if (result != null && result.getCode() == 0) {
					mingPians.setTag(1);
					mingPiansDao.createOrUpdate(mingPians);
				}

			} catch (SQLException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (mHelper != null) {
				OpenHelperManager.releaseHelper();
				mHelper = null;
			}
		}

	}

	/**
	 * 删除服务器上的名片，成功后从本地数据库中删除
	 */
	class DeleteCardTask extends AsyncTask<MingPians, Void, Void> {
		DatabaseHelper mHelper = OpenHelperManager.getHelper(mContext,
				DatabaseHelper.class);

		@Override
		protected Void doInBackground(MingPians... params) {

			DeteleFriendCardParam param = new DeteleFriendCardParam();
			param.setUserId(AppContents.getUserInfo().getUserId());

			param.setCardId(params[0].getMingPianId());

			ApiAccessor apiAccessor = new ApiAccessor(mContext);
			Result result = apiAccessor.execute("http://cardserver.example/deleteRelativeC",
					param, Result.class);
			try {
				MingPiansDao mingPiansDao = new MingPiansDao(mHelper);
				// 0 为删除成功
				if (result != null && result.getCode() == 0) {
					mingPiansDao.deleteById(params[0].getId());
				}

			} catch (SQLException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (mHelper != null) {
				OpenHelperManager.releaseHelper();
				mHelper = null;
			}
		}
	}

	public static AddCardParam setParam(MingPians getCards) {
		AddCardParam param = new AddCardParam();
		param.setAuthLevel(getCards.getAuthLevel());
		param.setMingPianId(getCards.getMingPianId());
		param.setUserId(getCards.getUserId());
		param.setName(getCards.getName());
		param.setPosition(getCards.getPosition());
		param.setJobId(getCards.getJobId());
		param.setPerDescribtion(getCards.getPerDescription());
		param.setPhone(getCards.getPhone());
		param.setFax(getCards.getFax());
		param.setTel(getCards.getTel());
		param.setContactToolStyle(getCards.getContactToolStyle());
		param.setContactToolNumber(getCards.getContactToolNumber());

		param.setEmail(getCards.getEmail());
		param.setPerNetStyle(getCards.getPerNetStyle());
		param.setPerNetAddress(getCards.getPerNetAddress());
		param.setWeiboAddress(getCards.getWeiboAddress());
		param.setPerAddress(getCards.getPerAddress());

		param.setCompany(getCards.getCompany());
		param.setDepartment(getCards.getDepartment());
		param.setHangye(getCards.getHangye());
		param.setCompAddress(getCards.getCompAddress());
		param.setComZipcode(getCards.getCompZipcode());
		param.setCompDescribtion(getCards.getCompDescribtion());

		param.setEnUserName(getCards.getEnUserName());
		param.setEnAddress(getCards.getEnAddress());
		param.setEnCompName(getCards.getEnCompName());
		param.setEnDepartment(getCards.getEnDepartment());
		param.setEnPosition(getCards.getEnPosition());
		param.setCardTag(getCards.getCardTag());
		param.setModifyTime(getCards.getModifyTime());
		param.setStyle(getCards.getStyle());
		return param;
	}

	/**
	 * 把名片转换为历史名片数据，修改时间设为当前时间
	 */
	public static Historydata setCardToHistory(MingPians getCards,
			String sendCrdId) {
		Historydata param = new Historydata();
		param.setConnectedId(getCards.getConnectedId());
		param.setId(getCards.getId());
		param.setAuthLevel(getCards.getAuthLevel());
		param.setMingPianId(getCards.getMingPianId());
		param.setUserId(getCards.getUserId());
		param.setName(getCards.getName());
		param.setPosition(getCards.getPosition());
		param.setJobId(getCards.getJobId());
		param.setPerDescription(getCards.getPerDescription());
		param.setPhone(getCards.getPhone());
		param.setFax(getCards.getFax());
		param.setTel(getCards.getTel());

		param.setContactToolStyle(getCards.getContactToolStyle());
		param.setContactToolNumber(getCards.getContactToolNumber());

		param.setEmail(getCards.getEmail());
		param.setPerNetStyle(getCards.getPerNetStyle());
		param.setPerNetAddress(getCards.getPerNetAddress());
		param.setWeiboAddress(getCards.getWeiboAddress());
		param.setPerAddress(getCards.getPerAddress());

		param.setCompany(getCards.getCompany());
		param.setDepartment(getCards.getDepartment());
		param.setHangye(getCards.getHangye());
		param.setCompAddress(getCards.getCompAddress());
		param.setCompZipcode(getCards.getCompZipcode());
		param.setCompDescribtion(getCards.getCompDescribtion());

		param.setEnUserName(getCards.getEnUserName());
		param.setEnAddress(getCards.getEnAddress());
		param.setEnCompName(getCards.getEnCompName());
		param.setEnDepartment(getCards.getEnDepartment());
		param.setEnPosition(getCards.getEnPosition());
		param.setModifyTime(getCards.getModifyTime());
		param.setTag(getCards.getTag());
		param.setSendCardId(sendCrdId);
		param.setUserImage(getCards.getUserImage());

		param.setPinyin(getCards.getPinyin());
		param.setModifyTime(getData());
		param.setCardTag(getCards.getCardTag());
		param.setStyle(getCards.getStyle());
		return param;

	}

	// 获取当前时间
	public static String getData() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return formatter.format(curDate);

	}

	public static MingPians setHistoryToCard(Historydata getCards) {
		MingPians param = new MingPians();
		param.setConnectedId(getCards.getConnectedId());
		param.setId(getCards.getId());
		param.setAuthLevel(getCards.getAuthLevel());
		param.setMingPianId(getCards.getMingPianId());
		param.setUserId(getCards.getUserId());
		param.setName(getCards.getName());
		param.setPosition(getCards.getPosition());
		param.setJobId(getCards.getJobId());
		param.setPerDescription(getCards.getPerDescription());
		param.setPhone(getCards.getPhone());
		param.setFax(getCards.getFax());
		param.setTel(getCards.getTel());

		param.setContactToolStyle(getCards.getContactToolStyle());
		param.setContactToolNumber(getCards.getContactToolNumber());

		param.setEmail(getCards.getEmail());
		param.setPerNetStyle(getCards.getPerNetStyle());
		param.setPerNetAddress(getCards.getPerNetAddress());
		param.setWeiboAddress(getCards.getWeiboAddress());
		param.setPerAddress(getCards.getPerAddress());

		param.setCompany(getCards.getCompany());
		param.setDepartment(getCards.getDepartment());
		param.setHangye(getCards.getHangye());
		param.setCompAddress(getCards.getCompAddress());
		param.setCompZipcode(getCards.getCompZipcode());
		param.setCompDescribtion(getCards.getCompDescribtion());

		param.setEnUserName(getCards.getEnUserName());
		param.setEnAddress(getCards.getEnAddress());
		param.setEnCompName(getCards.getEnCompName());
		param.setEnDepartment(getCards.getEnDepartment());
		param.setEnPosition(getCards.getEnPosition());
		param.setModifyTime(getCards.getModifyTime());
		param.setTag(getCards.getTag());
		return param;

	}

}
