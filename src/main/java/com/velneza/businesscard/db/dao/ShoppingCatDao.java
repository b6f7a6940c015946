/*
 * ORMLite data-access object for ShoppingCat rows with String keys. It is built from the helper's
 * connection source or an explicit one, and adds a delete that empties the current user's cart.
 */
package com.velneza.businesscard.db.dao;

import com.velneza.businesscard.common.AppContents;
import com.velneza.businesscard.db.DatabaseHelper;
import com.velneza.businesscard.db.data.ShoppingCat;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * <产品信息shoppingCart>
 */

public class ShoppingCatDao extends BaseDaoImpl<ShoppingCat, String> {

	public ShoppingCatDao(DatabaseHelper databaseHelper) throws SQLException {
		super(databaseHelper.getConnectionSource(), ShoppingCat.class);
	}

	public ShoppingCatDao(ConnectionSource connectionSource, Class<ShoppingCat> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}
	
	
	//清除数据
	public int deteleShopping() throws SQLException{
		
		DeleteBuilder<ShoppingCat,String> deleteBuilder = deleteBuilder();
		// The filter is userId equal to the AppContents user id, read at call time, and productId
		// not null; other users' rows and rows without a productId stay. The method returns the
		// number of rows removed.
		Where<ShoppingCat,String> where = deleteBuilder.where();
		where.eq("userId", AppContents.getUserInfo().getUserId());
		where.and();
		where.isNotNull("productId");
		return delete(deleteBuilder.prepare());
	
	}

}
