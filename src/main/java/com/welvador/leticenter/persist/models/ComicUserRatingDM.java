/*
 * Model for a rating given to one comic issue, with its table SQL.
 */
package com.welvador.leticenter.persist.models;

public class ComicUserRatingDM extends ModelDM {
	public int issueId;
	public int rating;
	
	public static final String ISSUE_ID = "issueId";
	public static final String RATING = "rating";
	
	public static String TABLE_NAME = "ComicUserRatingDM";
	
	/**
	 * Both columns are NOT NULL. There is no uniqueness rule or foreign key, so the same issueId
	 * may appear in several rows.
	 */
	public static final String TABLE_CREATE_SQL = "CREATE TABLE " + TABLE_NAME + "("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT,serverId INTEGER NOT NULL,createdDateTimeStamp INTEGER NOT NULL" + ","
			+ ISSUE_ID + " INTEGER NOT NULL,"
			+ RATING + " INTEGER NOT NULL"
			+ " );";
	
	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

}
