/*
 * Stores the text values for a share, tied to an issue id and a dialog id. The column-name
 * constants build TABLE_CREATE_SQL and match the public field names one for one, including the
 * underscored ones such as image_src.
 */
package com.welvador.leticenter.persist.models;

public class TwitterShareDM extends ModelDM {

    public static String TABLE_NAME = "TwitterShareDM";
    public static String SITE = "site";
    public static String TITLE = "title";
    public static String IMAGE_SRC = "image_src";
    public static String NAME_GOOGLEPLAY = "name_googleplay";
    public static String URL_GOOGLEPLAY = "url_googleplay";
    public static String ID_GOOGLEPLAY = "id_googleplay";
    public static String DESCRIPTION = "description";
    public static String ISSUE_ID = "issueId";
    public static String DIALOG_ID = "dialogId";

    /**
     * The columns are listed in a different order from the fields below, so map them by name, not
     * by position.
     */
    public static final String TABLE_CREATE_SQL =
            "CREATE TABLE " + TABLE_NAME +
                    "(" +
                    ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    SERVER_ID + " INTEGER NOT NULL," +
                    CREATED_DATE_TIME_STAMP + " INTEGER NOT NULL," +

                    ISSUE_ID + " INTEGER NOT NULL," +
                    DIALOG_ID + " INTEGER NOT NULL," +
                    SITE + " TEXT NOT NULL," +
                    TITLE + " TEXT NOT NULL," +
                    IMAGE_SRC + " TEXT NOT NULL," +
                    NAME_GOOGLEPLAY + " TEXT NOT NULL," +
                    URL_GOOGLEPLAY + " TEXT NOT NULL," +
                    ID_GOOGLEPLAY + " TEXT NOT NULL," +
                    DESCRIPTION + " TEXT NOT NULL" +
                    " );";

    /**
     * Every string field starts null while each TEXT column is NOT NULL, so all seven need values
     * before a row is stored.
     */
    public String site;
    public String title;
    public String image_src;
    public String name_googleplay;
    public String url_googleplay;
    public String id_googleplay;
    public String description;
    /**
     * Plain integer links that default to 0 on a new object.
     */
    public int issueId;
    public int dialogId;

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
