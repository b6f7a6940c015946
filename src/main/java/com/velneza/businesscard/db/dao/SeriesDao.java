/*
 * ORMLite data-access object for Series rows with String keys. It is created from the helper's
 * connection source or an explicit one, and adds a delete limited to one business.
 */
package com.velneza.businesscard.db.dao;

import com.velneza.businesscard.db.DatabaseHelper;
import com.velneza.businesscard.db.data.Series;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * <产品信息brand>
 */

public class SeriesDao extends BaseDaoImpl<Series, String>{

	public SeriesDao(DatabaseHelper databaseHelper)throws SQLException {
		super(databaseHelper.getConnectionSource(), Series.class);
	}

	public SeriesDao(ConnectionSource connectionSource,Class<Series> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}
	
	//清除数据
	public int clearSeriesData(String businessId) throws SQLException{
		
		DeleteBuilder<Series,String> deleteBuilder = deleteBuilder();
		// Deletes series rows with the given businessId whose groupId is set, and returns the
		// deleted count; rows with a null groupId are left in place.
		Where<Series,String> where = deleteBuilder.where();
		where.eq("businessId", businessId);
		where.and();
		where.isNotNull("groupId");
		return delete(deleteBuilder.prepare());
	
	}
	
}
