/*
 * Model for one panel image on a comic page, with the SQL for its table. comicPageId is a foreign
 * key to ComicPageDM's local id, and the reference uses ComicPageDM.TABLE_NAME, so renaming that
 * table changes this schema too.
 */
package com.welvador.leticenter.persist.models;

public class ComicPanelDM extends ModelDM{
	public int comicPageId;
	public String imageUrl;
	
	public static final String COMIC_PAGE_ID = "comicPageId";
	public static final String IMAGE_URL = "imageUrl";
	
	public static final String TABLE_NAME = "ComicPanelDM";
	
	public static final String TABLE_CREATE_SQL = "CREATE TABLE " + TABLE_NAME + " ("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT,serverId INTEGER NOT NULL,createdDateTimeStamp INTEGER NOT NULL" + ","
			+ COMIC_PAGE_ID + " INTEGER NOT NULL,"
			+ IMAGE_URL + " TEXT NOT NULL,"
			+ "FOREIGN KEY(" + COMIC_PAGE_ID 
			+ ") REFERENCES " + ComicPageDM.TABLE_NAME + "(id)"
			+ ");";

			
	@Override
	public String getTableName() {
		return TABLE_NAME;
	}
}
