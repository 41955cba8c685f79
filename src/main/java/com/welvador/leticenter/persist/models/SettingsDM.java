/*
 * Holds reader and dialog preferences as one row of integer flags. Each flag column takes its SQL
 * DEFAULT from the same constant that initialises the matching field. So a row inserted without
 * those columns and a freshly built object start with the same values.
 */
package com.welvador.leticenter.persist.models;

public class SettingsDM extends ModelDM {

    public static String TABLE_NAME = "SettingsDM";
    public static String READER_MODE = "readerMode";
    /**
     * The column text is renderBackgroundMusicFlag, spelled the same as the field it maps to.
     */
    public static String READER_BACKGROUND_MUSIC_FLAG = "renderBackgroundMusicFlag";
    public static String IS_RDIALOG_SHOW = "isRDialogShow";
    public static String IS_WELCOME_DIALOG_SHOW = "isWelcomeDialogShow";

    public static final int READER_MODE_AUTO = 0;
    public static final int READER_MODE_MANUAL = 1;
    /**
     * The music flag runs the other way from the dialog flags: here 0 means on, while for both
     * dialog flags 1 means show.
     */
    public static final int READER_BACKGROUND_MUSIC_ON = 0;
    public static final int READER_BACKGROUND_MUSIC_OFF = 1;

    public static final int RDIALOG_SHOW = 1;
    public static final int RDIALOG_HIDE = 0;

    public static final int WELCOME_DIALOG_SHOW = 1;
    public static final int WELCOME_DIALOG_HIDE = 0;

    /**
     * Each DEFAULT is joined in with String.valueOf, so the readerMode line becomes "readerMode
     * INTEGER NOT NULL DEFAULT 0, ".
     */
    public static final String TABLE_CREATE_SQL =
            "CREATE TABLE " + TABLE_NAME +
                    "(" +
                    ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    SERVER_ID + " INTEGER NOT NULL," +
                    CREATED_DATE_TIME_STAMP + " INTEGER NOT NULL," +

                    READER_MODE + " INTEGER NOT NULL DEFAULT " + String.valueOf(READER_MODE_AUTO) + ", " +
                    IS_RDIALOG_SHOW + " INTEGER NOT NULL DEFAULT " + String.valueOf(RDIALOG_HIDE) + ", " +
                    IS_WELCOME_DIALOG_SHOW + " INTEGER NOT NULL DEFAULT " + String.valueOf(WELCOME_DIALOG_SHOW) + ", " +
                    READER_BACKGROUND_MUSIC_FLAG + " INTEGER NOT NULL DEFAULT " + String.valueOf(READER_BACKGROUND_MUSIC_ON) +
                    ");";

    public int readerMode = READER_MODE_AUTO;
    public int renderBackgroundMusicFlag = READER_BACKGROUND_MUSIC_ON;
    public int isRDialogShow = RDIALOG_HIDE;
    public int isWelcomeDialogShow = WELCOME_DIALOG_SHOW;

    /**
     * ModelDM's constructor still runs first and sets createdDateTimeStamp.
     */
    public SettingsDM() {
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
