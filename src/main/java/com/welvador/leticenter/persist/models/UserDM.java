/*
 * Defines the local user record: identity and contact text, push registration data, operator and
 * region ids, and the time of the last change-log check. The column-name constants build
 * TABLE_CREATE_SQL and match the field names exactly.
 */
package com.welvador.leticenter.persist.models;

public class UserDM extends ModelDM {

    public static String TABLE_NAME = "UserDM";

    /**
     * Constant names and column strings differ in places, for example USER_NAME is "username" and
     * REGION_ID is "regionID". SQL must use the string values.
     */
    public static String USER_NAME = "username";
    public static String PHONE_NUMBER = "phoneNumber";
    public static String EMAIL = "email";
    public static String RDIALOG_SHOW_PROB = "rDialogShowProb";
    public static String MOBILE_OPERATOR_ID = "mobileOperatorId";
    public static String PUSH_REGISTRATION_ID = "pushRegistrationID";
    public static String PUSH_REGISTRATION_APP_VERSION = "pushRegistrationAppVersion";
    public static String IMEI = "imei";
    public static String REGION_ID = "regionID";
    public static String LAST_CHANGE_LOG_CHECK_DATE_TIME = "lastChangeLogCheckDateTime";


    public static final String TABLE_CREATE_SQL =
            "CREATE TABLE " + TABLE_NAME +
                    "(" +
                    ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    SERVER_ID + " INTEGER NOT NULL," +
                    CREATED_DATE_TIME_STAMP + " INTEGER NOT NULL," +

                    USER_NAME + " TEXT NOT NULL," +
                    PHONE_NUMBER + " TEXT NOT NULL," +
                    PUSH_REGISTRATION_ID + " TEXT NOT NULL," +
                    PUSH_REGISTRATION_APP_VERSION + " INTEGER NOT NULL," +
                    IMEI + " TEXT NOT NULL," +
                    RDIALOG_SHOW_PROB + " INTEGER NOT NULL," +
                    MOBILE_OPERATOR_ID + " INTEGER NOT NULL," +
                    REGION_ID + " INTEGER NOT NULL," +
                    LAST_CHANGE_LOG_CHECK_DATE_TIME + " INTEGER NOT NULL," +
                    EMAIL + " TEXT NOT NULL" +
                    " );";

    /**
     * Text fields start empty rather than null, so a fresh object can fill the NOT NULL TEXT
     * columns.
     */
    public String username = "";
    public String phoneNumber = "";
    public String email = "";
    public int rDialogShowProb;
    public int mobileOperatorId;
    public String pushRegistrationID = "";
    public int pushRegistrationAppVersion = 0;
    public String imei = "";
    public int regionID = 0;
    /**
     * Counts seconds since the epoch, like createdDateTimeStamp, but is read in a separate call
     * after ModelDM's constructor has run. The two values can differ by one second if a second
     * boundary falls between the calls.
     */
    public int lastChangeLogCheckDateTime = (int) (System.currentTimeMillis() / 1000);

    public UserDM() {
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
