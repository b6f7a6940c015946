/*
 * ORMLite data-access object for Historydata rows belonging to the signed-in account. It provides
 * a paged list, a total count and a scoped delete. Every method matches ConnectedId against the
 * user name from AppContents, not the user id, so the paged list and the count stay consistent and
 * together allow paging.
 */
package com.velneza.businesscard.db.dao;

import com.velneza.businesscard.common.AppContents;
import com.velneza.businesscard.db.DatabaseHelper;
import com.velneza.businesscard.db.data.Historydata;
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
 * @ClassName: HistorydataDao
 */

public class HistorydataDao extends BaseDaoImpl<Historydata, String>{
	
	public HistorydataDao(DatabaseHelper databaseHelper)throws SQLException {
		super(databaseHelper.getConnectionSource(), Historydata.class);
	}

	public HistorydataDao(ConnectionSource connectionSource,Class<Historydata> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}
	
	/**
	 * page is zero-based: rows skipped equal page*number, so page 2 with number 10 returns rows 21
	 * to 30, newest modifyTime first.
	 */
	public List<Historydata> getHistoryCards(long page,long number)throws SQLException{
		QueryBuilder<Historydata, String> queryBuilder = queryBuilder();
		// ConnectedId is compared with getUserName(), not getUserId().
		queryBuilder.where().eq("ConnectedId", AppContents.getUserInfo().getUserName());
		queryBuilder.orderBy("modifyTime",false);
		// Offset and limit are both long, and page*number can exceed the long range only for very
		// large arguments.
		queryBuilder.offset(page*number);
		queryBuilder.limit(number);
		return query(queryBuilder.prepare());
	}
	
	/**
	 * Counts by loading every matching row and taking the list size, so the cost grows with the
	 * number of history rows; it applies the same ConnectedId filter as getHistoryCards.
	 */
	public long getHistoryCount()throws SQLException{
		List<Historydata> list = new ArrayList<Historydata>();
		QueryBuilder<Historydata, String> queryBuilder = queryBuilder();
		queryBuilder.where().eq("ConnectedId", AppContents.getUserInfo().getUserName());
		list.addAll(query(queryBuilder.prepare()));
		return list.size();
	}
	
	public int clearHistoryData()throws SQLException{
		DeleteBuilder<Historydata, String> deleteBuilder = deleteBuilder();
		// Deletes the account's history rows whose MingPianId is set; rows with a null MingPianId
		// survive. The result is the number of deleted rows.
		Where<Historydata, String> where = deleteBuilder.where();
		where.eq("ConnectedId", AppContents.getUserInfo().getUserName());
		where.and();
		where.isNotNull("MingPianId");
		return delete(deleteBuilder.prepare());
	}
}
