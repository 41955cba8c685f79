/*
 * Model for a promoted game: its title, description, cover image, download link and app id, with
 * the SQL for its table.
 */
package com.welvador.leticenter.persist.models;

public class GameDM extends ModelDM{
	public String title;
	public String description;
	public String coverImage;
	public String downloadLink;
	public String appId;

	//table fields
	public static String TABLE_NAME = "GameDM";
	public static String TITLE = "title";
	public static String DESCRIPTION = "description";
	public static String COVER_IMAGE = "coverImage";
	public static String DOWNLOAD_LINK = "downloadLink";
	public static String APP_ID = "appId";
	
	/**
	 * Every text column is NOT NULL, so all five string fields need values before an insert.
	 * displayOrder is NOT NULL too and has no field here.
	 */
	public static final String TABLE_CREATE_SQL = "CREATE TABLE " + TABLE_NAME + "("
        + "id INTEGER PRIMARY KEY AUTOINCREMENT,serverId INTEGER NOT NULL,createdDateTimeStamp INTEGER NOT NULL" + ","
        + "displayOrder" + " INTEGER NOT NULL,"
        + TITLE + " TEXT NOT NULL,"
        + DESCRIPTION + " TEXT NOT NULL,"
        + COVER_IMAGE + " TEXT NOT NULL,"
		+ APP_ID + " TEXT NOT NULL,"
        + DOWNLOAD_LINK + " TEXT NOT NULL"
        + " );";

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}
}
