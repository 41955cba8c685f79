/*
 * Model recording that a user bought a comic issue at a given time, with the SQL for its table.
 */
package com.welvador.leticenter.persist.models;

public class ComicPurchaseDM extends ModelDM {

	public int comicIssueId;
	public int userId;
	public int timeOfPurchase;
	
	public static String TABLE_NAME = "ComicPurchaseDM";
	
	public static String COMIC_ISSUE_ID = "comicIssueId";
	public static String USER_ID = "userId";
	public static String TIME_OF_PURCHASE = "timeOfPurchase";
	
	/**
	 * Two foreign keys tie comicIssueId to ComicIssueDM(id) and userId to UserDM(id), both local
	 * ids rather than serverId. timeOfPurchase is stored as a plain integer.
	 */
	public static final String TABLE_CREATE_SQL = "CREATE TABLE " + TABLE_NAME + " ("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT,serverId INTEGER NOT NULL,createdDateTimeStamp INTEGER NOT NULL" + ","
			+ COMIC_ISSUE_ID + " INTEGER NOT NULL,"
			+ USER_ID + " INTEGER NOT NULL,"
			+ TIME_OF_PURCHASE + " INTEGER NOT NULL,"
			+ "FOREIGN KEY(" + COMIC_ISSUE_ID 
			+ ") REFERENCES " + ComicIssueDM.TABLE_NAME + "(id),"
			+ "FOREIGN KEY(" + USER_ID
			+ ") REFERENCES " + UserDM.TABLE_NAME + "(id)"
			+ ");";
	
	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

}
