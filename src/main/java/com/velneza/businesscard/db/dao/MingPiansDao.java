/*
 * ORMLite data-access object for MingPians card rows. Most queries scope to the signed-in account
 * through ConnectedId, which is matched against the AppContents user name. The UserId and Tag
 * columns then split those rows into the user's own cards, friends' cards and deleted cards.
 * getCardByCardId is the exception and searches by card id alone.
 */
package com.velneza.businesscard.db.dao;

import com.velneza.businesscard.common.AppContents;
import com.velneza.businesscard.db.DatabaseHelper;
import com.velneza.businesscard.db.data.MingPians;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: MingPiansDao
 */

public class MingPiansDao extends BaseDaoImpl<MingPians, String>{

	public MingPiansDao(DatabaseHelper databaseHelper)throws SQLException {
		super(databaseHelper.getConnectionSource(), MingPians.class);
	}

	public MingPiansDao(ConnectionSource connectionSource,Class<MingPians> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}
	
	public List<MingPians> getUserCard() throws SQLException{
		QueryBuilder<MingPians, String> queryBuilder = queryBuilder();
		// Own cards are rows under this account whose UserId equals the current user id, ascending
		// by cardTag.
		Where<MingPians, String> where = queryBuilder.where();
		where.eq("ConnectedId", AppContents.getUserInfo().getUserName());
		where.and();
		where.eq("UserId", AppContents.getUserInfo().getUserId());
		queryBuilder.orderBy("cardTag",true);
		return query(queryBuilder.prepare());
	}
	
	public List<MingPians> getUserFriendCard() throws SQLException{
		QueryBuilder<MingPians, String> queryBuilder = queryBuilder();
		// Friend cards are rows under this account whose UserId differs from the user's and whose
		// Tag is 1, sorted by pinyin.
		Where<MingPians, String> where = queryBuilder.where();
		where.eq("ConnectedId", AppContents.getUserInfo().getUserName());
		where.and();
		where.ne("UserId", AppContents.getUserInfo().getUserId());
		where.and();
		where.eq("Tag", 1);
		queryBuilder.orderBy("pinyin",true);
		return query(queryBuilder.prepare());
	}
	
	/**
	 * Not limited to the account, it returns every row with this MingPianId. On SQLException the
	 * trace is printed and an empty list comes back, so a failure looks the same as no match.
	 */
	public List<MingPians> getCardByCardId(String cardId){
		List<MingPians> cardList = new ArrayList<MingPians>();
		try {
			cardList.addAll(queryForEq("MingPianId", cardId));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return cardList;
	}
	
	public List<MingPians> getDeleteCards()throws SQLException{
		List<MingPians> cardList = new ArrayList<MingPians>();
		QueryBuilder<MingPians, String> queryBuilder = queryBuilder();
		// Rows with Tag 3 under this account, with no UserId filter and no ordering.
		Where<MingPians, String> where = queryBuilder.where();
		where.eq("ConnectedId", AppContents.getUserInfo().getUserName());
		where.and();
		where.eq("Tag", 3);
		cardList.addAll(query(queryBuilder.prepare()));
		return cardList;
	}
	
	public void deleteCardByUserId() throws SQLException{
		DeleteBuilder<MingPians, String> deleteBuilder = deleteBuilder();
		// Deletes every row of this account that has an id, including own, friend and Tag 3 cards;
		// the deleted-row count from delete() is discarded.
		Where<MingPians, String> where = deleteBuilder.where();
		where.eq("ConnectedId", AppContents.getUserInfo().getUserName());
		where.and();
		where.isNotNull("id");
		delete(deleteBuilder.prepare());
	}
}
