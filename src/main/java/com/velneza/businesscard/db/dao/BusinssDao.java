/*
 * ORMLite data-access object for Business rows with String keys. It is built either from the
 * DatabaseHelper's connection source or from a given source and entity class, and it adds one bulk
 * delete on top of the inherited operations.
 */
package com.velneza.businesscard.db.dao;

import com.velneza.businesscard.db.DatabaseHelper;
import com.velneza.businesscard.db.data.Business;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * Business Cards 
 * @ClassName: BusinssDao
 */

public class BusinssDao extends BaseDaoImpl<Business, String>{
	
	public BusinssDao(DatabaseHelper databaseHelper)throws SQLException {
		super(databaseHelper.getConnectionSource(), Business.class);
	}

	public BusinssDao(ConnectionSource connectionSource,Class<Business> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}
	
	//清除数据
	public int clearBusinessData() throws SQLException{
		
		DeleteBuilder<Business,String> deleteBuilder = deleteBuilder();
		// The only condition is id IS NOT NULL, so every row that has an id is removed, with no
		// per-user filter; the returned int is the number of deleted rows.
		deleteBuilder.where().isNotNull("id");
		return delete(deleteBuilder.prepare());
	
	}
}
