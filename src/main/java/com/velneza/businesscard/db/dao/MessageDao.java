/*
 * ORMLite data-access object for Message rows of the current user, identified by AppContents user
 * id on each call. It offers an unread list, a paged list of all messages, a total count and a
 * scoped delete. The list and paging queries sort newest time first, so the paged pages and the
 * count cover the same UserId set.
 */
package com.velneza.businesscard.db.dao;

import com.velneza.businesscard.common.AppContents;
import com.velneza.businesscard.db.DatabaseHelper;
import com.velneza.businesscard.db.data.Message;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息
 * @ClassName: MessageDao
 */

public class MessageDao extends BaseDaoImpl<Message, String>{

	public MessageDao(DatabaseHelper databaseHelper)throws SQLException {
		super(databaseHelper.getConnectionSource(), Message.class);
	}

	public MessageDao(ConnectionSource connectionSource,Class<Message> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}
	
	public List<Message> getMessageData() throws SQLException{
		
		QueryBuilder<Message, String> queryBuilder = queryBuilder();
		// orderBy is set before the where conditions, which is harmless because the builder
		// assembles the statement only at prepare().
		Where<Message, String> where = queryBuilder.where();
		queryBuilder.orderBy("time",false);
		where.eq("UserId",
				AppContents.getUserInfo().getUserId());
		where.and();
		where.eq("Read", false);
		return query(queryBuilder.prepare());
	}
	
	/**
	 * Returns read and unread messages; page is zero-based, so page 1 with number 20 skips 20 rows
	 * and returns rows 21 to 40.
	 */
	public List<Message> getAllMessage(long page, long number ) throws SQLException {
		QueryBuilder<Message, String> queryBuilder = queryBuilder();
		Where<Message, String> where = queryBuilder.where();
		where.eq("UserId",
				AppContents.getUserInfo().getUserId());
		queryBuilder.orderBy("time",false);
		queryBuilder.offset(page * number);
		queryBuilder.limit(number);
		return query(queryBuilder.prepare());
	}
	
	/**
	 * Loads every message of the user and returns the list size; it counts read and unread
	 * messages alike, matching getAllMessage rather than getMessageData.
	 */
	public long getMessageCount() throws SQLException {
		List<Message> list = new ArrayList<Message>();
		QueryBuilder<Message, String> queryBuilder = queryBuilder();
		queryBuilder.where().eq("UserId",
				AppContents.getUserInfo().getUserId());
		list.addAll(query(queryBuilder.prepare()));
		return list.size();
	}
	
	public int clearMessageData() throws SQLException{
		DeleteBuilder<Message, String> deleteBuilder = deleteBuilder();
		// Deletes the user's messages whose Context column is set and returns how many were
		// removed; rows with a null Context remain.
		Where<Message, String> where = deleteBuilder.where();
		where.eq("UserId", AppContents.getUserInfo().getUserId());
		where.and();
		where.isNotNull("Context");
		return delete(deleteBuilder.prepare());
	}
}
