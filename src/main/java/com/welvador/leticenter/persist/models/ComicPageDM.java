/*
 * Model for one page of a comic issue: its cover image, its counts of panels and dialogue lines,
 * reading progress, and lock and push flags, with the SQL for its table. comicIssueId links to
 * ComicIssueDM's local id.
 */
package com.welvador.leticenter.persist.models;

public class ComicPageDM extends ModelDM{
	public int comicIssueId;
	public String coverImageUrl;
	public int panelCount;
	public int dialogueCount;
	public int lastDialogRead;
	/**
	 * New pages start locked. LOCKED_ON is 0 and LOCKED_OFF is 1, so a stored 0 means locked.
	 */
	public int locked = LOCKED_ON;
	/**
	 * No named values are defined for this flag, and it starts at 0.
	 */
	public int pushed;
	
	public static final int LOCKED_ON = 0;
	public static final int LOCKED_OFF = 1;
	
	public static final String COMIC_ISSUE_ID = "comicIssueId";
	public static final String COVER_IMAGE_URL = "coverImageUrl";
	public static final String PANEL_COUNT = "panelCount";
	public static final String DIALOGUE_COUNT = "dialogueCount";
	public static final String LAST_DIALOG_READ = "lastDialogRead";
	public static final String LOCKED = "locked";
	public static final String PUSHED = "pushed";
	
	public static String TABLE_NAME = "ComicPageDM";
	
	/**
	 * Includes a NOT NULL displayOrder column that has no field in this class, and a foreign key
	 * on comicIssueId referencing ComicIssueDM(id).
	 */
	public static final String TABLE_CREATE_SQL = "CREATE TABLE " + TABLE_NAME + "("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT,serverId INTEGER NOT NULL,createdDateTimeStamp INTEGER NOT NULL" + ","
			+ COMIC_ISSUE_ID + " INTEGER NOT NULL,"
			+ COVER_IMAGE_URL + " TEXT NOT NULL,"
			+ PANEL_COUNT + " INTEGER NOT NULL,"
			+ DIALOGUE_COUNT + " INTEGER NOT NULL,"
			+ LAST_DIALOG_READ + " INTEGER NOT NULL,"
			+ "displayOrder" + " INTEGER NOT NULL,"
			+ LOCKED + " INTEGER NOT NULL,"
			+ PUSHED + " INTEGER NOT NULL,"
			+ "FOREIGN KEY(" + COMIC_ISSUE_ID 
			+ ") REFERENCES " + ComicIssueDM.TABLE_NAME + "(id)"
			+ ");";

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}
}
