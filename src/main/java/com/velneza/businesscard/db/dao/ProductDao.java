/*
 * ORMLite data-access object for Product rows with String keys. It is constructed from the
 * helper's connection source or from an explicit one, and adds a delete scoped to one group.
 */
package com.velneza.businesscard.db.dao;

import com.velneza.businesscard.db.DatabaseHelper;
import com.velneza.businesscard.db.data.Product;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * <产品信息brand>
 */

public class ProductDao extends BaseDaoImpl<Product, String> {

	public ProductDao(DatabaseHelper databaseHelper) throws SQLException {
		super(databaseHelper.getConnectionSource(), Product.class);
	}

	public ProductDao(ConnectionSource connectionSource, Class<Product> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}
	
	//清除数据
	public int clearProductData(int groupId) throws SQLException{
		
		DeleteBuilder<Product,String> deleteBuilder = deleteBuilder();
		// Removes products whose groupId equals the int argument and whose childId is set, and
		// returns the number deleted; an unknown groupId deletes nothing and returns 0.
		Where<Product,String> where = deleteBuilder.where();
		where.eq("groupId", groupId);
		where.and();
		where.isNotNull("childId");
		return delete(deleteBuilder.prepare());
	
	}
	
}
