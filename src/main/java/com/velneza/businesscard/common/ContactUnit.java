/*
 * Writes a new phone contact through the contacts provider. It first inserts an empty raw contact,
 * then one data row for the name, and one each for phone and e-mail only when they are non-empty.
 */
package com.velneza.businesscard.common;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

public class ContactUnit {

	/**
	 * 把姓名、电话和邮箱作为新联系人写入手机通讯录
	 */
	public static void insertPhone(Context context, String name, String number, String email) {
		Uri rawContactUri = context.getContentResolver().insert(RawContacts.CONTENT_URI, new ContentValues());
		// The new raw contact's id is the last path segment of the URI returned by the insert.
		// Every data row is linked to the contact through this id.
		long rawContactId = Long.parseLong(rawContactUri.getLastPathSegment());

		insertData(context, rawContactId, StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME, name, 0);
		if (number != null && number.length() > 0) {
			insertData(context, rawContactId, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, number, Phone.TYPE_MOBILE);
		}
		if (email != null && email.length() > 0) {
			insertData(context, rawContactId, Email.CONTENT_ITEM_TYPE, Email.DATA, email, Email.TYPE_WORK);
		}
	}

	private static void insertData(Context context, long rawContactId, String mimeType, String column, String value,
			int type) {
		ContentValues values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, rawContactId);
		values.put(Data.MIMETYPE, mimeType);
		values.put(column, value);
		// Type 0 marks rows that carry no type, such as the name. Phone.TYPE and Email.TYPE name
		// the same data column, so Phone.TYPE also serves for the e-mail row.
		if (type != 0) {
			values.put(Phone.TYPE, type);
		}
		context.getContentResolver().insert(Data.CONTENT_URI, values);
	}
}
