/*
 * Defines the invites table and its row object. The column-name constants build TABLE_CREATE_SQL
 * and match the public fields, and ModelDM supplies id, serverId and the creation time.
 */
package com.welvador.leticenter.persist.models;

public class InvitesDM extends ModelDM {

    public static String TABLE_NAME = "InvitesDM";

    public static String DEST_NUMBER = "destNumber";
    public static String SRC_MOBILE_OPERATOR_ID = "srcMobileOperatorId";
    public static String DELIVERED_COUNT = "deliveredCount";
    public static String REWARD_COUNT = "rewardCount";

    /**
     * Built once when the class is initialised, so it keeps the column names as they were then,
     * even though those constants are not final.
     */
    public static final String TABLE_CREATE_SQL =
            "CREATE TABLE " + TABLE_NAME +
                    "(" +
                    ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    SERVER_ID + " INTEGER NOT NULL," +
                    CREATED_DATE_TIME_STAMP + " INTEGER NOT NULL," +

                    DEST_NUMBER + " TEXT NOT NULL," +
                    SRC_MOBILE_OPERATOR_ID + " INTEGER NOT NULL," +
                    DELIVERED_COUNT + " INTEGER NOT NULL," +
                    REWARD_COUNT + " INTEGER NOT NULL" +
                    " );";

    /**
     * Starts null while its column is NOT NULL, so it must be set before the row is stored.
     */
    public String destNumber;
    public int srcMobileOperatorId;
    public int deliveredCount;
    public int rewardCount;

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
