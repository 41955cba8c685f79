/*
 * Model for one issue of a comic. It holds pricing, reading progress, rating data, a background
 * sound value and push timing, along with the SQL for its table. comicId links the issue to a
 * ComicDM row through a foreign key on that table's local id column.
 */
package com.welvador.leticenter.persist.models;

public class ComicIssueDM extends ModelDM {
	
	public int comicId;
	public String coverImageUrl;
	public String name;
	public String description;
	/**
	 * price and pricePerPage are doubles stored in REAL columns; every other numeric field is an
	 * int stored in an INTEGER column.
	 */
	public double price;
	public double pricePerPage;
	public int pageCount;
	public int lastPageRead;
	public int rating;
	public int noOfRaters;
	public int bgSound;
	// Push period in seconds.
	public int pushPeriodSeconds;
	// Time (in seconds) at which the last push was started.
	public int lastPushDateTimeSeconds;
	
	/**
	 * Each constant is both the column name in the create SQL below and the key a DAO would use
	 * for that field, so renaming one changes the schema.
	 */
	public static final String COMIC_ID = "comicId";
	public static final String COVER_IMAGE_URL = "coverImageUrl";
	public static final String NAME = "name";
	public static final String DESCRIPTION = "description";
	public static final String PRICE = "price";
	public static final String PRICE_PER_PAGE = "pricePerPage";
	public static final String PAGE_COUNT = "pageCount";
	public static final String LAST_PAGE_READ = "lastPageRead";
	public static final String RATING = "rating";
	public static final String NO_OF_RATERS = "noOfRaters";
	public static final String BG_SOUND = "bgSound";
	public static final String PUSH_PERIOD_SECONDS = "pushPeriodSeconds";
	public static final String LAST_PUSH_DATE_TIME_SECONDS = "lastPushDateTimeSeconds";
	
	public static final String TABLE_NAME = "ComicIssueDM";
	
	/**
	 * The foreign key points at ComicDM(id), the local autoincrement key, not at serverId, so
	 * comicId must hold the parent's local id. As in ComicDM, a NOT NULL displayOrder column
	 * appears here with no matching field in this class. All fifteen other columns are NOT NULL as
	 * well.
	 */
	public static final String TABLE_CREATE_SQL = "CREATE TABLE " + TABLE_NAME + "("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT,serverId INTEGER NOT NULL,createdDateTimeStamp INTEGER NOT NULL" + ","
			+ COMIC_ID + " INTEGER NOT NULL,"
			+ COVER_IMAGE_URL + " TEXT NOT NULL,"
			+ NAME + " TEXT NOT NULL,"
			+ DESCRIPTION + " TEXT NOT NULL,"
			+ PRICE + " REAL NOT NULL,"
			+ PRICE_PER_PAGE + " REAL NOT NULL,"
			+ PAGE_COUNT + " INTEGER NOT NULL,"
			+ LAST_PAGE_READ + " INTEGER NOT NULL,"
			+ "displayOrder" + " INTEGER NOT NULL,"
			+ RATING + " INTEGER NOT NULL,"
			+ NO_OF_RATERS + " INTEGER NOT NULL,"
			+ BG_SOUND + " INTEGER NOT NULL,"
			+ PUSH_PERIOD_SECONDS + " INTEGER NOT NULL,"
			+ LAST_PUSH_DATE_TIME_SECONDS + " INTEGER NOT NULL,"
			+ "FOREIGN KEY(" + COMIC_ID 
			+ ") REFERENCES " + ComicDM.TABLE_NAME + "(id)"
			+ ");";

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}	

}
