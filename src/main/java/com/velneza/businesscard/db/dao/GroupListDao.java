/*
 * ORMLite data-access object for GroupList rows. Its one query returns only the groups whose
 * userId equals the current user's id from AppContents, read on every call, in no defined order.
 */
package com.velneza.businesscard.db.dao;

import com.velneza.businesscard.common.AppContents;
import com.velneza.businesscard.db.DatabaseHelper;
import com.velneza.businesscard.db.data.GroupList;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * 分组
 * @ClassName: GroupListDao
 */

public class GroupListDao extends BaseDaoImpl<GroupList, String>{

	public GroupListDao(DatabaseHelper databaseHelper)throws SQLException {
		super(databaseHelper.getConnectionSource(), GroupList.class);
	}

	public GroupListDao(ConnectionSource connectionSource,Class<GroupList> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}
	
	public List<GroupList> getGroupData() throws SQLException{
		QueryBuilder<GroupList, String> queryBuilder = queryBuilder();
		// No orderBy is set, so callers get rows in whatever order the database returns them.
		queryBuilder.where().eq("userId", AppContents.getUserInfo().getUserId());
		return query(queryBuilder.prepare());
	}
}
