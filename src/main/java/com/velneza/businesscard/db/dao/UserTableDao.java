/*
 * ORMLite DAO for UserTable rows keyed by a String id. It adds two list queries: active logins
 * ordered newest first, and an exact lookup by the userName column.
 */
package com.velneza.businesscard.db.dao;

import com.velneza.businesscard.db.DatabaseHelper;
import com.velneza.businesscard.db.data.UserTable;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class UserTableDao extends BaseDaoImpl<UserTable, String> {

	public UserTableDao(DatabaseHelper helper) throws SQLException {

		super(helper.getConnectionSource(), UserTable.class);

	}

	public UserTableDao(ConnectionSource connectionSource,
			Class<UserTable> dataClass) throws SQLException {

		super(connectionSource, dataClass);

	}

	/**
	 * getLoginUser: 取得未删除的登录用户，按登录时间倒序排列
	 */
	public List<UserTable> getLoginUser() throws SQLException{
		
		QueryBuilder<UserTable, String> qb = queryBuilder();
		
		Where<UserTable, String> wh = qb.where();
		
		// Soft-deleted rows (isDelete true) are excluded.
		wh.eq("isDelete", false);
		
		// Descending loginTime puts the most recent login at index 0. For example, rows with
		// loginTime 5 and 9 return as 9, then 5.
		qb.orderBy("loginTime", false);
		
		PreparedQuery<UserTable> pq = qb.prepare();
		
		return query(pq);
		
	}
	
	/**
	 * getUserByPhone: 通过用户名取得用户对象
	 */
	public List<UserTable> getUserByPhone(String userName) throws SQLException{
		
		QueryBuilder<UserTable, String> qb = queryBuilder();
		
		Where<UserTable, String> wh = qb.where();
		
		wh.eq("userName", userName);
		
		PreparedQuery<UserTable> pq = qb.prepare();
		
		return query(pq);
		
	}
}
