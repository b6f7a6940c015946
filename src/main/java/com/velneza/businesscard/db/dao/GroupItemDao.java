/*
 * ORMLite data-access object for GroupItem rows, scoped to the user that AppContents.getUserInfo()
 * reports at call time. It offers a sorted list query and a matching count for one group. Both
 * methods build the same groupId-and-userId filter, so a change to one should be copied to the
 * other or the count and the list will disagree.
 */
package com.velneza.businesscard.db.dao;

import com.velneza.businesscard.common.AppContents;
import com.velneza.businesscard.db.DatabaseHelper;
import com.velneza.businesscard.db.data.GroupItem;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class GroupItemDao extends BaseDaoImpl<GroupItem, String>{

	public GroupItemDao(DatabaseHelper databaseHelper)throws SQLException {
		super(databaseHelper.getConnectionSource(), GroupItem.class);
	}

	public GroupItemDao(ConnectionSource connectionSource,Class<GroupItem> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}
	
	/**
	 * Returns the current user's items in the given group, ascending by pinyin; an unmatched
	 * groupId yields an empty list.
	 */
	public List<GroupItem> getGroupItemData(String groupId)throws SQLException{
		QueryBuilder<GroupItem, String> queryBuilder = queryBuilder();
		Where<GroupItem, String> where = queryBuilder.where();
		where.eq("groupId", groupId);
		where.and();
		where.eq("userId", AppContents.getUserInfo().getUserId());
		// Ascending sort on the pinyin column orders the list alphabetically by that stored value.
		queryBuilder.orderBy("pinyin", true);
		return query(queryBuilder.prepare());
	}
	
	public long getGroupItemCount(String groupId)throws SQLException{
		QueryBuilder<GroupItem, String> queryBuilder = queryBuilder();
		Where<GroupItem, String> where = queryBuilder.where();
		where.eq("groupId", groupId);
		where.and();
		where.eq("userId", AppContents.getUserInfo().getUserId());
		// setCountOf turns the query into a COUNT so countOf returns the number of matching rows
		// without loading them.
		queryBuilder.setCountOf(true);
		return countOf(queryBuilder.prepare());
	}
}
