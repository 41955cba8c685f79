/*
 * Describes one stored image row: the SQL that creates its table, the column names that SQL shares
 * with the matching public fields, and the object that holds those fields. The id, serverId and
 * creation-time columns come from ModelDM.
 */
package com.welvador.leticenter.persist.models;

public class ImageDM extends ModelDM {

    public static final String TABLE_NAME = "ImageDM";

    /**
     * These codes go in imageType and run from 1 to 6, so the default of 0 on a new object matches
     * none of them.
     */
    public static final int IMAGE_TYPE_COMIC = 1;
    public static final int IMAGE_TYPE_ISSUE = 2;
    public static final int IMAGE_TYPE_PAGE = 3;
    public static final int IMAGE_TYPE_PANEL = 4;
    public static final int IMAGE_TYPE_HEAD = 5;
    public static final int IMAGE_TYPE_GAME = 6;

    public static final String IMAGE_PATH = "imagePath";
    public static final String IMAGE_URL = "imageUrl";
    public static final String IMAGE_SIZE = "imageSize";
    public static final String IMAGE_TYPE = "imageType";

    public static final String TABLE_CREATE_SQL =
            "CREATE TABLE " + TABLE_NAME +
                    "(" +
                    ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    SERVER_ID + " INTEGER NOT NULL," +
                    CREATED_DATE_TIME_STAMP + " INTEGER NOT NULL," +

                    IMAGE_PATH + " TEXT NOT NULL," +
                    IMAGE_URL + " TEXT NOT NULL," +
                    IMAGE_SIZE + " INTEGER NOT NULL," +
                    IMAGE_TYPE + " INTEGER NOT NULL" +
                    " );";

    /**
     * Empty-string defaults let a new object fill the TEXT NOT NULL columns without a null.
     */
    public String imagePath = "";
    public String imageUrl = "";
    public int imageSize;
    public int imageType;

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
