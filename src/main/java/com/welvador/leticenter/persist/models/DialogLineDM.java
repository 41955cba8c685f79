/*
 * Model for one line of dialogue on a comic panel. It holds the speaker head, the page and panel
 * it belongs to, its text, a duration and optional on and off sounds, plus its table SQL.
 */
package com.welvador.leticenter.persist.models;

public class DialogLineDM extends ModelDM {
	public int dialogHeadId;
	public int comicPageId;
	public int comicPanelId;
	public String line;
	public int duration;
	/**
	 * These start as empty strings rather than null because their columns are NOT NULL; a line
	 * with no sounds can still be inserted.
	 */
	public String soundOn = "";
	public String soundOff = "";
	
	public static final String DIALOG_HEAD_ID = "dialogHeadId";
	public static final String COMIC_PAGE_ID = "comicPageId";
	public static final String COMIC_PANEL_ID = "comicPanelId";
	public static final String LINE = "line";
	public static final String DURATION = "duration";
	public static final String SOUND_ON = "soundOn";
	public static final String SOUND_OFF = "soundOff";
	
	public static final String TABLE_NAME = "DialogLineDM";
	/**
	 * Three foreign keys point at the local ids of ComicPanelDM, DialogHeadDM and ComicPageDM.
	 * displayOrder is a NOT NULL column with no field in this class, so it must be supplied
	 * elsewhere on insert.
	 */
	public static final String TABLE_CREATE_SQL = "CREATE TABLE " + TABLE_NAME + " ("
			 + "id INTEGER PRIMARY KEY AUTOINCREMENT,serverId INTEGER NOT NULL,createdDateTimeStamp INTEGER NOT NULL" + ","
			 + COMIC_PANEL_ID + " INTEGER NOT NULL,"
			 + DIALOG_HEAD_ID + " INTEGER NOT NULL,"
			 + COMIC_PAGE_ID + " INTEGER NOT NULL,"
			 + LINE + " TEXT NOT NULL,"
			 + DURATION + " INTEGER NOT NULL,"
			 + SOUND_ON + " TEXT NOT NULL,"
			 + SOUND_OFF + " TEXT NOT NULL,"
			 + "displayOrder" + " INTEGER NOT NULL,"
			 + "FOREIGN KEY(" + COMIC_PANEL_ID
			 + ") REFERENCES " + ComicPanelDM.TABLE_NAME + "(id),"
			 + "FOREIGN KEY(" + DIALOG_HEAD_ID
			 + ") REFERENCES " + DialogHeadDM.TABLE_NAME + "(id),"
			 + "FOREIGN KEY(" + COMIC_PAGE_ID
			 + ") REFERENCES " + ComicPageDM.TABLE_NAME + "(id)"
			 + ");";

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}
}
