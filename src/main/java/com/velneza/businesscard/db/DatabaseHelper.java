/*
 * ORMLite helper for the app's SQLite database. When the file is first created it creates every
 * table in TABLES. On a version change it drops them all and recreates them, so all stored rows
 * are lost.
 */
package com.velneza.businesscard.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.velneza.businesscard.db.data.Business;
import com.velneza.businesscard.db.data.GroupItem;
import com.velneza.businesscard.db.data.GroupList;
import com.velneza.businesscard.db.data.Historydata;
import com.velneza.businesscard.db.data.Message;
import com.velneza.businesscard.db.data.MingPians;
import com.velneza.businesscard.db.data.Product;
import com.velneza.businesscard.db.data.Series;
import com.velneza.businesscard.db.data.ServerData;
import com.velneza.businesscard.db.data.ShoppingCat;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 数据库: the app's one SQLite database, reached through OpenHelperManager.getHelper.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	public static final String DATABASE_NAME = "businesscard.db";
	/**
	 * Raising this number makes onUpgrade run on the next open, which wipes all local data.
	 */
	public static final int DATABASE_VERSION = 1;

	/**
	 * Every table of the app. PhoneBook has no DatabaseField, so it has no table.
	 */
	private static final Class<?>[] TABLES = { MingPians.class, Historydata.class, ServerData.class,
			Message.class, GroupItem.class, GroupList.class, Business.class, Series.class,
			Product.class, ShoppingCat.class };

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			// Tables are created in array order. A SQLException is rethrown as a RuntimeException,
			// so opening the database fails with it.
			for (Class<?> table : TABLES) {
				TableUtils.createTable(connectionSource, table);
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	//升级时删除所有表后重建
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		try {
			for (Class<?> table : TABLES) {
				// The true flag ignores errors from tables that do not exist yet, so a table
				// missing from an older database does not stop the drop.
				TableUtils.dropTable(connectionSource, table, true);
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		// Recreation reuses onCreate, so the rebuilt schema always follows TABLES.
		onCreate(database, connectionSource);
	}
}
