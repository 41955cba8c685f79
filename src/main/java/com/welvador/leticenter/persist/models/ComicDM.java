/*
 * Model for a comic title: its name, description and cover image URL, and three text actions for
 * the Facebook, Twitter and SMS share buttons. It also carries the SQL for its table.
 */
package com.welvador.leticenter.persist.models;

public class ComicDM extends ModelDM {
	public String name;
	public String description;
	public String coverImageUrl;
	public String fbButtonAction;
	public String twitButtonAction;
	public String smsButtonAction;
	
	public static String TABLE_NAME = "ComicDM";
	
	public static String NAME = "name";
	public static String DESCRIPTION = "description";
	public static String COVER_IMAGE_URL = "coverImageUrl";
	public static String FB_BUTTON_ACTION = "fbButtonAction";
	public static String TWIT_BUTTON_ACTION = "twitButtonAction";
	public static String SMS_BUTTON_ACTION = "smsButtonAction";
	
	/**
	 * The table also has a NOT NULL displayOrder column with no field in this class, so any insert
	 * must supply it from elsewhere. Every text column is NOT NULL too, so leaving any of the six
	 * string fields null makes an insert that writes it fail.
	 */
	public static final String TABLE_CREATE_SQL = "CREATE TABLE " + TABLE_NAME 
			  + "("
			  + "id INTEGER PRIMARY KEY AUTOINCREMENT,serverId INTEGER NOT NULL,createdDateTimeStamp INTEGER NOT NULL" + ","
			  + "displayOrder" + " INTEGER NOT NULL,"
			  + NAME + " TEXT NOT NULL,"
			  + DESCRIPTION + " TEXT NOT NULL,"
			  + FB_BUTTON_ACTION + " TEXT NOT NULL,"
			  + SMS_BUTTON_ACTION + " TEXT NOT NULL,"
			  + TWIT_BUTTON_ACTION + " TEXT NOT NULL,"
			  + COVER_IMAGE_URL + " TEXT NOT NULL"
			  + " );";
	
	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

}
