/*
 * This test checks InsertContactUnit.insertContact against Robolectric's shadow content resolver.
 * The Phone.CONTENT_URI cursor controls which display names already hold the number. With an empty
 * cursor, three insert statements are recorded. With a cursor naming the same person, nothing more
 * is inserted.
 */
package com.velneza.businesscard.unit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InsertContactUnitTest {

	/** The phone book's rows that hold the number: display names. */
	private static RoboCursor stored(Object[]... names) {
		RoboCursor cursor = new RoboCursor();
		// The cursor has one column, DISPLAY_NAME, and each Object[] becomes one row.
		cursor.setColumnNames(List.of(Phone.DISPLAY_NAME));
		cursor.setResults(names);
		return cursor;
	}

	@Test
	public void aNewNumberIsInsertedAndOneHeldUnderTheSameNameIsNot() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowContentResolver resolver = shadowOf(app.getContentResolver());
		resolver.setCursor(Phone.CONTENT_URI, stored());
		// The test passes an empty string as the last argument.
		InsertContactUnit.insertContact(app, "王五", "13900000009", "");
		// the raw contact, its name and its number
		assertEquals(3, resolver.getInsertStatements().size());

		// Now one row already holds the number under the same name "王五".
		resolver.setCursor(Phone.CONTENT_URI, stored(new Object[] { "王五" }));
		InsertContactUnit.insertContact(app, "王五", "13900000009", "");
		// The insert count is unchanged from the first call, so no new insert was made.
		assertEquals(3, resolver.getInsertStatements().size());
	}
}
