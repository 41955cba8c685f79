/*
 * Looks up the address book display name for a phone number through the contacts phone-lookup
 * filter URI. It also shortens numbers to their last nine characters.
 */
package com.welvador.leticenter.util;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.welvador.leticenter.Application;

public class AddressBook {
	
	/**
	 * Returns null when no contact matches the number.
	 */
	public static String fetchContactName(String number){
		String[] projection = new String[] {  ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID };
		Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
	            Uri.encode(number));
		String contactName = null;
		
		Cursor cursor = Application.getInstance().getAppContext().getContentResolver().query(contactUri,projection, null, null,null);

		if (cursor.moveToFirst()) {
		   cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
		   contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
		} 
		cursor.close();
		
		return contactName;
	}
	
	public static String reducePhoneNumber(String phone){
		String phoneNumber = phone;
		// For "0012345678901" (13 chars), the offset is 4 and "2345678901"… more precisely, the
		// last nine characters "345678901" are kept; numbers of nine or fewer characters are
		// returned unchanged.
		if(phone.length() > 9){
	    	int offset = phone.length() - 9;
	    	phoneNumber = phone.substring(offset, phone.length());
	    }
		
		return phoneNumber;
	}
}
