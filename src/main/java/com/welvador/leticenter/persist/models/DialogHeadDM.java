/*
 * Model for a dialogue speaker with a name and an image URL. DialogLineDM rows point to it through
 * dialogHeadId.
 */
package com.welvador.leticenter.persist.models;

public class DialogHeadDM extends ModelDM {
	public String name;
	public String imageUrl;
	
	public static final String NAME = "name";
	public static final String IMAGE_URL = "imageUrl";
	
	public static final String TABLE_NAME = "DialogHeadDM";
	/**
	 * Both columns are NOT NULL, so both fields must be set before an insert.
	 */
	public static final String TABLE_CREATE_SQL = "CREATE TABLE " + TABLE_NAME  + " (" 
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT,serverId INTEGER NOT NULL,createdDateTimeStamp INTEGER NOT NULL" + ","
			+ NAME + " TEXT NOT NULL,"
			+ IMAGE_URL + " TEXT NOT NULL);";

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}
}
