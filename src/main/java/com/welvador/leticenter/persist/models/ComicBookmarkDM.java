/*
 * Model for a reading bookmark: the comic, issue and page, plus an nxtPagePushed flag. It carries
 * the SQL for its own table, whose id is assigned by autoincrement.
 */
package com.welvador.leticenter.persist.models;

public class ComicBookmarkDM extends ModelDM {
	
	public int comicId;
	public int comicIssueId;
	public int comicPageId;
	public int nxtPagePushed;
	
	/**
	 * This is the only flag value defined here; a newly built bookmark's nxtPagePushed starts at
	 * 0.
	 */
	public static final int PUSHED = 1;
	
	public static final String COMIC_ID = "comicId";
	public static final String COMIC_ISSUE_ID = "comicIssueId";
	public static final String COMIC_PAGE_ID = "comicPageId";
	public static final String NXT_PAGE_PUSHED = "nxtPagePushed";
	
	public static String TABLE_NAME = "ComicBookmarkDM";
	
	/**
	 * Unlike the page and issue tables, this schema declares no foreign keys, so the three ids are
	 * not linked to other tables.
	 */
	public static final String TABLE_CREATE_SQL = "CREATE TABLE " + TABLE_NAME + "("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT,serverId INTEGER NOT NULL,createdDateTimeStamp INTEGER NOT NULL" + ","
			+ COMIC_ID + " INTEGER NOT NULL,"
			+ COMIC_ISSUE_ID + " INTEGER NOT NULL,"
			+ NXT_PAGE_PUSHED + " INTEGER NOT NULL,"
			+ COMIC_PAGE_ID + " INTEGER NOT NULL" 
			+ " );";

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}	

}
