/*
 * Model for a named sound URL belonging to a comic, with the SQL for its table.
 */
package com.welvador.leticenter.persist.models;

public class ComicSoundDM extends ModelDM {
	
	public int comicId;
	public String name;
	public String soundUrl;
	
	public static final String COMIC_ID = "comicId";
	public static final String NAME = "name";
	public static final String SOUND_URL = "soundUrl";
	
	public static String TABLE_NAME = "ComicSoundDM";
	
	/**
	 * comicId has no foreign key clause, so the schema does not tie it to ComicDM rows. All three
	 * columns are NOT NULL.
	 */
	public static final String TABLE_CREATE_SQL = "CREATE TABLE " + TABLE_NAME + "("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT,serverId INTEGER NOT NULL,createdDateTimeStamp INTEGER NOT NULL" + ","
			+ COMIC_ID + " INTEGER NOT NULL,"
			+ NAME + " TEXT NOT NULL,"
			+ SOUND_URL + " TEXT NOT NULL"
			+ " );";	
	
	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

}
