/*
 * ORMLite data-access object for ServerData rows whose one added method turns stored server data
 * into a MingPians card. It reads the whole table, takes the first row and copies its profile
 * fields one by one into a new MingPians. An empty table and a database error both produce null,
 * so callers need a null check.
 */
package com.velneza.businesscard.db.dao;

import com.velneza.businesscard.db.DatabaseHelper;
import com.velneza.businesscard.db.data.MingPians;
import com.velneza.businesscard.db.data.ServerData;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Cards
 * @ClassName: ServerDataDao
 */

public class ServerDataDao extends BaseDaoImpl<ServerData, String>{

	public ServerDataDao(DatabaseHelper databaseHelper)throws SQLException {
		super(databaseHelper.getConnectionSource(), ServerData.class);
	}

	public ServerDataDao(ConnectionSource connectionSource,Class<ServerData> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}
	
	/**
	 * Returns null when there are no rows or the query throws; otherwise it returns a card filled
	 * from the first row.
	 */
	public MingPians getSerData(){
		MingPians userData = null;
		try {
			ArrayList<ServerData> list = new ArrayList<ServerData>();
			// queryForAll loads every row although only the first is used, so which row counts as
			// first depends on the database's unordered return.
			list.addAll(queryForAll());
			if (list!=null && list.size()>0) {
				// Each property is copied explicitly; a MingPians property with no setter call
				// here keeps the value a fresh MingPians has, so a field added to both classes
				// also needs a line here.
				userData = new MingPians();
				userData.setAuthLevel(list.get(0).getAuthLevel());
				userData.setCompAddress(list.get(0).getCompAddress());
				userData.setCompany(list.get(0).getCompany());
				userData.setCompDescribtion(list.get(0).getCompDescribtion());
				userData.setContactToolNumber(list.get(0).getContactToolNumber());
				userData.setContactToolStyle(list.get(0).getContactToolStyle());
				userData.setDepartment(list.get(0).getDepartment());
				userData.setEmail(list.get(0).getEmail());
				userData.setEnAddress(list.get(0).getEnAddress());
				userData.setEnCompName(list.get(0).getEnCompName());
				userData.setEnDepartment(list.get(0).getEnDepartment());
				userData.setEnPosition(list.get(0).getEnPosition());
				userData.setEnUserName(list.get(0).getEnUserName());
				userData.setFax(list.get(0).getFax());
				userData.setHangye(list.get(0).getHangye());
				userData.setJobId(list.get(0).getJobId());
				userData.setMingPianId(list.get(0).getMingPianId());
				userData.setName(list.get(0).getName());
				userData.setPerAddress(list.get(0).getPerAddress());
				userData.setPerDescription(list.get(0).getPerDescription());
				userData.setPerNetAddress(list.get(0).getPerNetAddress());
				userData.setPhone(list.get(0).getPhone());
				userData.setPosition(list.get(0).getPosition());
				userData.setStyle(list.get(0).getStyle());
				userData.setTag(list.get(0).getTag());
				userData.setTel(list.get(0).getTel());
				userData.setUserId(list.get(0).getUserId());
				userData.setUserImage(list.get(0).getUserImage());
				userData.setWeiboAddress(list.get(0).getWeiboAddress());
			}
			
		} catch (SQLException e) {
			// The exception is only printed, and userData is still null at that point, so the
			// caller sees the same result as for an empty table.
			e.printStackTrace();
		}
		return userData;
	}
}
