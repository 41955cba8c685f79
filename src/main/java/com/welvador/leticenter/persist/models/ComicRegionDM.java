/*
 * Model pairing a comic with a region, with its table SQL and a short text form.
 */
package com.welvador.leticenter.persist.models;

public class ComicRegionDM extends ModelDM {
	
	public int comicID;
	public int regionID;
	
	public ComicRegionDM() {
		
	}
	
	public static String TABLE_NAME = "ComicRegionDM";
	public static String COMIC_ID = "comicID";
	public static String REGION_ID = "regionID";
	
	/**
	 * Neither column has a foreign key or a uniqueness rule, so the same pair can be stored more
	 * than once.
	 */
	public static final String TABLE_CREATE_SQL = "CREATE TABLE " + TABLE_NAME + "("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT,serverId INTEGER NOT NULL,createdDateTimeStamp INTEGER NOT NULL" + ","  
			+ COMIC_ID + " INTEGER NOT NULL,"
			+ REGION_ID + " INTEGER NOT NULL "
			+ ");";

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String toString() {
		// For comicID 3 and regionID 7 this returns "(comic 3, region 7)".
		return "(comic " + comicID + ", region " + regionID + ")";
	}
}
