/*
 * Syncs locally stored cards with the server as soon as an instance is constructed. UploadMyCard
 * reads the database on the calling thread, then starts one SaveCardTask for each card from
 * getUserCard whose tag is 0 and one DeleteCardTask for each card from getDeleteCards. Each task
 * calls the server in the background and changes the local row only when the reply code is 0, so
 * failed cards stay pending for the next run. The static helpers copy fields between the card
 * entity, the history entity and the add-card request.
 */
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

	/**
	 * Kept after construction because each task reads it both when the task object is created and
	 * inside doInBackground.
	 */
	Context mContext;

	/**
	 * Creating the object is what starts the sync, and because it starts AsyncTasks it has to be
	 * called on the main thread.
	 */
	public UploadCard(Context context) {
		mContext = context;
		UploadMyCard();
	}

	/**
	 * 将未上传到服务器的名片上传到服务器
	 */
	private void UploadMyCard() {

		// This helper reference covers only the queries here. Each task takes its own reference,
		// so the release in finally does not close the database while the tasks still use it.
		DatabaseHelper mHelper = OpenHelperManager.getHelper(mContext,
				DatabaseHelper.class);
		try {
			MingPiansDao dao = new MingPiansDao(mHelper);
			List<MingPians> cardList = new ArrayList<MingPians>();
			cardList.addAll(dao.getUserCard());
			if (cardList != null && cardList.size() > 0) {
				for (int i = 0; i < cardList.size(); i++) {
					// A tag of 0 marks a card the server has not yet accepted. SaveCardTask sets
					// it to 1 only on success, so a card is resent on every run until one upload
					// succeeds.
					if (cardList.get(i).getTag() == 0) {
						// 将名片上传
						new SaveCardTask().execute(cardList.get(i));
					}

				}

			}

			// 将数据库中被删除的名片从服务器上删除
			List<MingPians> deleteCardsList = new ArrayList<MingPians>();
			// Every card returned here gets a delete request whatever its tag; the local row is
			// removed only after the server confirms.
			deleteCardsList.addAll(dao.getDeleteCards());
			if (deleteCardsList != null && deleteCardsList.size() > 0) {
				for (int i = 0; i < deleteCardsList.size(); i++) {
					new DeleteCardTask().execute(deleteCardsList.get(i));
				}
			}

		} catch (SQLException e) {
			// A failing query is only logged; tasks already started keep running.
			e.printStackTrace();
		} finally {
			OpenHelperManager.releaseHelper();
		}
	}

	/**
	 * Uploads one card and marks it as synced. The helper field is acquired when the task object
	 * is created on the caller's thread, and released in onPostExecute on the main thread after
	 * doInBackground is done with it.
	 */
	class SaveCardTask extends AsyncTask<MingPians, Void, Void> {

		DatabaseHelper mHelper = OpenHelperManager.getHelper(mContext,
				DatabaseHelper.class);

		@Override
		protected Void doInBackground(MingPians... params) {

			// Only the first argument is handled; UploadMyCard passes exactly one card per task.
			MingPians mingPians = params[0];
			ApiAccessor accessor = new ApiAccessor(mContext);
			accessor.setToastError(false);

			AddCardParam parm = setParam(mingPians);

			// Any outcome other than a non-null reply with code 0 leaves the card untouched. For
			// example, a reply with code 1 keeps tag 0, so the card is retried next time.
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
			// The null check and reset stop this task's reference from being released twice.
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
		/**
		 * Acquired when the task is created and released in onPostExecute, the same pattern as
		 * SaveCardTask.
		 */
		DatabaseHelper mHelper = OpenHelperManager.getHelper(mContext,
				DatabaseHelper.class);

		@Override
		protected Void doInBackground(MingPians... params) {

			DeteleFriendCardParam param = new DeteleFriendCardParam();
			param.setUserId(AppContents.getUserInfo().getUserId());

			// The server identifies the card by its card id, while the local delete below uses the
			// row id from getId.
			param.setCardId(params[0].getMingPianId());

			ApiAccessor apiAccessor = new ApiAccessor(mContext);
			Result result = apiAccessor.execute("http://cardserver.example/deleteRelativeC",
					param, Result.class);
			try {
				MingPiansDao mingPiansDao = new MingPiansDao(mHelper);
				// 0 为删除成功
				if (result != null && result.getCode() == 0) {
					// A failed or missing reply leaves the row in place, so getDeleteCards returns
					// it again and the delete is retried on the next sync.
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

	/**
	 * Builds the add-card request from a card. The row id, connected id, tag, image and pinyin are
	 * not copied, so they are never sent.
	 */
	public static AddCardParam setParam(MingPians card) {
		AddCardParam param = new AddCardParam();
		param.setAuthLevel(card.getAuthLevel());
		param.setMingPianId(card.getMingPianId());
		param.setUserId(card.getUserId());
		param.setName(card.getName());
		param.setPosition(card.getPosition());
		param.setJobId(card.getJobId());
		param.setPerDescribtion(card.getPerDescription());
		param.setPhone(card.getPhone());
		param.setFax(card.getFax());
		param.setTel(card.getTel());
		param.setContactToolStyle(card.getContactToolStyle());
		param.setContactToolNumber(card.getContactToolNumber());

		param.setEmail(card.getEmail());
		param.setPerNetStyle(card.getPerNetStyle());
		param.setPerNetAddress(card.getPerNetAddress());
		param.setWeiboAddress(card.getWeiboAddress());
		param.setPerAddress(card.getPerAddress());

		param.setCompany(card.getCompany());
		param.setDepartment(card.getDepartment());
		param.setHangye(card.getHangye());
		param.setCompAddress(card.getCompAddress());
		param.setComZipcode(card.getCompZipcode());
		param.setCompDescribtion(card.getCompDescribtion());

		param.setEnUserName(card.getEnUserName());
		param.setEnAddress(card.getEnAddress());
		param.setEnCompName(card.getEnCompName());
		param.setEnDepartment(card.getEnDepartment());
		param.setEnPosition(card.getEnPosition());
		param.setCardTag(card.getCardTag());
		param.setModifyTime(card.getModifyTime());
		param.setStyle(card.getStyle());
		return param;
	}

	/**
	 * 把名片转换为历史名片数据，修改时间设为当前时间
	 */
	public static Historydata setCardToHistory(MingPians card,
			String sendCrdId) {
		// The row id is copied as well, so the history entry carries the same id as the card it
		// came from, plus the given sent-card id.
		Historydata history = new Historydata();
		history.setConnectedId(card.getConnectedId());
		history.setId(card.getId());
		history.setAuthLevel(card.getAuthLevel());
		history.setMingPianId(card.getMingPianId());
		history.setUserId(card.getUserId());
		history.setName(card.getName());
		history.setPosition(card.getPosition());
		history.setJobId(card.getJobId());
		history.setPerDescription(card.getPerDescription());
		history.setPhone(card.getPhone());
		history.setFax(card.getFax());
		history.setTel(card.getTel());

		history.setContactToolStyle(card.getContactToolStyle());
		history.setContactToolNumber(card.getContactToolNumber());

		history.setEmail(card.getEmail());
		history.setPerNetStyle(card.getPerNetStyle());
		history.setPerNetAddress(card.getPerNetAddress());
		history.setWeiboAddress(card.getWeiboAddress());
		history.setPerAddress(card.getPerAddress());

		history.setCompany(card.getCompany());
		history.setDepartment(card.getDepartment());
		history.setHangye(card.getHangye());
		history.setCompAddress(card.getCompAddress());
		history.setCompZipcode(card.getCompZipcode());
		history.setCompDescribtion(card.getCompDescribtion());

		history.setEnUserName(card.getEnUserName());
		history.setEnAddress(card.getEnAddress());
		history.setEnCompName(card.getEnCompName());
		history.setEnDepartment(card.getEnDepartment());
		history.setEnPosition(card.getEnPosition());
		history.setModifyTime(card.getModifyTime());
		history.setTag(card.getTag());
		history.setSendCardId(sendCrdId);
		history.setUserImage(card.getUserImage());

		history.setPinyin(card.getPinyin());
		// This second assignment replaces the modify time copied from the card above, so the order
		// of the two calls decides which value is kept.
		history.setModifyTime(getData());
		history.setCardTag(card.getCardTag());
		history.setStyle(card.getStyle());
		return history;

	}

	// 获取当前时间
	public static String getData() {
		// The pattern gives a zero-padded timestamp on a 24-hour clock in the device's default
		// time zone. A new formatter per call means no instance is shared between threads.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return formatter.format(curDate);

	}

	/**
	 * Reverses setCardToHistory, but it leaves the sent-card id, image, pinyin, card tag and style
	 * unset, so a round trip loses them.
	 */
	public static MingPians setHistoryToCard(Historydata history) {
		MingPians card = new MingPians();
		card.setConnectedId(history.getConnectedId());
		card.setId(history.getId());
		card.setAuthLevel(history.getAuthLevel());
		card.setMingPianId(history.getMingPianId());
		card.setUserId(history.getUserId());
		card.setName(history.getName());
		card.setPosition(history.getPosition());
		card.setJobId(history.getJobId());
		card.setPerDescription(history.getPerDescription());
		card.setPhone(history.getPhone());
		card.setFax(history.getFax());
		card.setTel(history.getTel());

		card.setContactToolStyle(history.getContactToolStyle());
		card.setContactToolNumber(history.getContactToolNumber());

		card.setEmail(history.getEmail());
		card.setPerNetStyle(history.getPerNetStyle());
		card.setPerNetAddress(history.getPerNetAddress());
		card.setWeiboAddress(history.getWeiboAddress());
		card.setPerAddress(history.getPerAddress());

		card.setCompany(history.getCompany());
		card.setDepartment(history.getDepartment());
		card.setHangye(history.getHangye());
		card.setCompAddress(history.getCompAddress());
		card.setCompZipcode(history.getCompZipcode());
		card.setCompDescribtion(history.getCompDescribtion());

		card.setEnUserName(history.getEnUserName());
		card.setEnAddress(history.getEnAddress());
		card.setEnCompName(history.getEnCompName());
		card.setEnDepartment(history.getEnDepartment());
		card.setEnPosition(history.getEnPosition());
		// For entries built by setCardToHistory, this is the time of that conversion rather than
		// the card's earlier modify time.
		card.setModifyTime(history.getModifyTime());
		card.setTag(history.getTag());
		return card;

	}

}
