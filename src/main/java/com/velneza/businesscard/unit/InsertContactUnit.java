/*
 * Adds a contact via ContactUnit.insertPhone unless a phone row already pairs the given number
 * with the given display name.
 */
package com.velneza.businesscard.unit;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.velneza.businesscard.common.ContactUnit;

public class InsertContactUnit {
	public static void insertContact(Context context, String name,
			String number, String email) {
		ContentResolver resolver = context.getContentResolver();
		// Matches the data1 number column exactly against number.
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, null, "data1=?", new String[]{number}, null);
		if(phoneCursor != null){
		boolean isExist = false;

			while(phoneCursor.moveToNext()){
				String contactName = phoneCursor.getString(phoneCursor.getColumnIndex(Phone.DISPLAY_NAME));
				// The same number with the same name means the contact already exists, so nothing
				// is inserted.
				if(contactName.equals(name)){
					phoneCursor.close();
					return;
				}
				else{
					isExist = true;
				}
			}
			// the number is stored only under other names, or not at all
			if(isExist || phoneCursor.getCount() == 0)
				ContactUnit.insertPhone(context, name, number, email);
			phoneCursor.close();
		}else{
			// Without a cursor, the insert happens with no duplicate check.
			ContactUnit.insertPhone(context, name, number, email);
		}
	}
}
