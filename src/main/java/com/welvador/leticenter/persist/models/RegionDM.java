/*
 * Defines a region table that holds one text name beside the inherited id, serverId and
 * creation-time columns. The SQL and the row object share the same column-name constants.
 */
package com.welvador.leticenter.persist.models;

public class RegionDM extends ModelDM {

    public static String TABLE_NAME = "RegionDM";

    public static String NAME = "name";


    public static final String TABLE_CREATE_SQL =
            "CREATE TABLE " + TABLE_NAME +
                    "(" +
                    ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    SERVER_ID + " INTEGER NOT NULL," +
                    CREATED_DATE_TIME_STAMP + " INTEGER NOT NULL," +

                    NAME + " TEXT NOT NULL" +
                    " );";

    /**
     * Has no initialiser, so it is null until set, even though its column is NOT NULL.
     */
    public String name;

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
