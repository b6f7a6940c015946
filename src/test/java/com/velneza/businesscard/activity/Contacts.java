package com.velneza.businesscard.activity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.velneza.businesscard.db.DatabaseHelper;
import com.velneza.businesscard.db.dao.ServerDataDao;
import com.velneza.businesscard.db.data.ServerData;

import org.robolectric.shadows.ShadowContentResolver;

import java.sql.SQLException;
import java.util.List;

/**
 * Test data of the contacts tab, and a stand-in provider for the phone's contacts and sent SMS (one
 * table per authority, rows as given).
 */
public class Contacts extends ContentProvider {
	private final String[] mColumns;
	private final List<Object[]> mRows;

	private Contacts(String[] columns, List<Object[]> rows) {
		mColumns = columns;
		mRows = rows;
	}

	/** Serves these rows for every query on the authority. */
	public static void serve(String authority, String[] columns, Object[]... rows) {
		ShadowContentResolver.registerProviderInternal(authority, new Contacts(columns, List.of(rows)));
	}

	/** The phone's contacts: name, number, sort key. */
	public static void phoneBook(Object[]... rows) {
		serve("com.android.contacts", new String[] { "display_name", "data1", "sort_key" }, rows);
	}

	/** A card as the server keeps it. */
	public static JsonObject card(String id, String userId, String name, String phone, String email) {
		JsonObject card = new JsonObject();
		card.addProperty("MingPianId", id);
		card.addProperty("UserId", userId);
		card.addProperty("Name", name);
		card.addProperty("Phone", phone);
		card.addProperty("Email", email);
		card.addProperty("AuthLevel", "0");
		card.addProperty("Style", "");
		card.addProperty("modifyTime", "2024-01-01 10:00:00");
		return card;
	}

	/** The service card as the launch stores it. */
	public static void serviceCard(DatabaseHelper helper) throws SQLException {
		ServerData card = new ServerData();
		card.setMingPianId("s0");
		card.setUserId("0");
		card.setName("客服名片");
		card.setCompany("微名片客服中心");
		card.setPhone("4000000000");
		card.setEmail("help@card.example");
		card.setPerNetAddress("card.example");
		card.setAuthLevel("0");
		card.setStyle("");
		new ServerDataDao(helper).create(card);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(mColumns);
		for (Object[] row : mRows) {
			cursor.addRow(row);
		}
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
