/*
 * ORMLite DAO for PhoneBook rows keyed by a String id. It adds a sorted read of all contacts and a
 * bulk delete, both driven by the phoneNumberPinYin column.
 */
package com.velneza.businesscard.db.dao;

import com.velneza.businesscard.db.DatabaseHelper;
import com.velneza.businesscard.db.data.PhoneBook;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class ContactDataDao extends BaseDaoImpl<PhoneBook, String> {

	/**
	 * Builds the DAO from the helper's shared connection source, fixing the entity type to
	 * PhoneBook.
	 */
	public ContactDataDao(DatabaseHelper helper) throws SQLException {

		super(helper.getConnectionSource(), PhoneBook.class);

	}

	public ContactDataDao(ConnectionSource connectionSource,
			Class<PhoneBook> dataClass) throws SQLException {
		
		super(connectionSource, dataClass);

	}

	/**
	 * getAllContact: 取得所有联系人并按照首字母排序返回
	 * 
	 * @throws SQLException
	 */
	public List<PhoneBook> getAllContact() throws SQLException {

		QueryBuilder<PhoneBook, String> qb = queryBuilder();

		// Ascending order on the pinyin column, so contacts come back alphabetically by that
		// column's value.
		qb.orderBy("phoneNumberPinYin", true);

		PreparedQuery<PhoneBook> pq = qb.prepare();

		return query(pq);

	}

	/**
	 * clearAll: 清空数据库
	 * 
	 * @throws SQLException
	 */
	public void clearAll() throws SQLException {
		
		DeleteBuilder<PhoneBook, String> db = deleteBuilder();
		
		// The delete is limited to rows whose pinyin column is non-null, so any row with a null
		// value there survives clearAll.
		db.where().isNotNull("phoneNumberPinYin");
		
		delete(db.prepare());
		
	}

}
