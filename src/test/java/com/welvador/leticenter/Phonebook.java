/*
 * A contacts content provider registered under the contacts authority, answering queries from a
 * static map that install fills. A query takes the last path segment of the URI as a number and
 * returns one row for each stored number that ends with it.
 */
package com.welvador.leticenter;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The device's phonebook: the contacts provider answering number look-ups and picked contacts.
 */
public class Phonebook extends ContentProvider {
	/**
	 * Keyed by number with the name as value; the LinkedHashMap returns rows in install order, and
	 * a repeated number keeps the last name given.
	 */
	private static final Map<String, String> contacts = new LinkedHashMap<String, String>();

	/** Installs the phonebook with these name, number pairs. */
	public static void install(String... nameThenNumber) {
		contacts.clear();
		// Arguments alternate name then number, so the count must be even; an odd count fails at
		// index i + 1.
		for (int i = 0; i < nameThenNumber.length; i += 2) {
			contacts.put(nameThenNumber[i + 1], nameThenNumber[i]);
		}
		// Registers the provider after the map is filled so its queries see the new contacts.
		Robolectric.setupContentProvider(Phonebook.class, ContactsContract.AUTHORITY);
	}

	/** The content URI a phonebook pick returns for the number. */
	public static Uri picked(String number) {
		return ContactsContract.CommonDataKinds.Phone.CONTENT_URI.buildUpon().appendPath(number).build();
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(projection);
		String number = uri.getLastPathSegment();
		for (Map.Entry<String, String> contact : contacts.entrySet()) {
			// Suffix match: a stored "0712345678" answers a look-up for "712345678", and several
			// stored numbers can match one look-up.
			if (contact.getKey().endsWith(number)) {
				Object[] row = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					// The number column gets the stored number, the id column always 1, and every
					// other requested column the contact's name.
					row[i] = projection[i].equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? contact.getKey()
						: projection[i].equals(ContactsContract.PhoneLookup._ID) ? 1 : contact.getValue();
				}
				cursor.addRow(row);
			}
		}
		return cursor;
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
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
