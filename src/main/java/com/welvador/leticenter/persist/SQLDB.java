/*
 * Opens the app's SQLite database and sends all table reads and writes through one static
 * connection. open builds an inner OpenHelper and opens then closes a probe connection, so Android
 * runs onCreate or onUpgrade first. It then reopens the database and reports through its return
 * code whether a user row exists. onCreate builds the tables at the current schema, while
 * onUpgrade raises a stored version one step at a time up to 15. The run*Query methods and close
 * all act on the static sqliteDatabase, so open must set it before any of them is called.
 */
package com.welvador.leticenter.persist;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welvador.leticenter.Application;
import com.welvador.leticenter.persist.models.AirtimeDM;
import com.welvador.leticenter.persist.models.ComicBookmarkDM;
import com.welvador.leticenter.persist.models.ComicDM;
import com.welvador.leticenter.persist.models.ComicIssueDM;
import com.welvador.leticenter.persist.models.ComicPageDM;
import com.welvador.leticenter.persist.models.ComicPanelDM;
import com.welvador.leticenter.persist.models.ComicPurchaseDM;
import com.welvador.leticenter.persist.models.ComicRegionDM;
import com.welvador.leticenter.persist.models.ComicSoundDM;
import com.welvador.leticenter.persist.models.ComicUserRatingDM;
import com.welvador.leticenter.persist.models.DialogLineDM;
import com.welvador.leticenter.persist.models.GameDM;
import com.welvador.leticenter.persist.models.InvitesDM;
import com.welvador.leticenter.persist.models.RegionDM;
import com.welvador.leticenter.persist.models.SettingsDM;
import com.welvador.leticenter.persist.models.TwitterShareDM;
import com.welvador.leticenter.persist.models.UserDM;
import com.welvador.leticenter.util.ErrorHandler;
import com.welvador.leticenter.util.Logger;

public class SQLDB {

    private final String DB_NAME = "leticenter";
    /**
     * Static, so every SQLDB instance shares one connection; open replaces it, and close closes it
     * but leaves the reference set until open runs again.
     */
    public static SQLiteDatabase sqliteDatabase = null;
    private OpenHelper openHelper = null;

    public int openDefault(boolean create) {

        return open(DB_NAME, create);
    }

    /**
     * Returns 0 only when the database already existed and UserDM holds at least one row. It
     * returns 1 for a new database, whatever create is, and for an existing one with no user row.
     * The name argument is not read; the helper always opens DB_NAME.
     */
    public int open(String name, boolean create) {

        int result = 1;

        // A fresh helper on each call means isNew starts false and reflects only this open.
        openHelper = new OpenHelper();

        // This first call creates or upgrades the file, running onCreate, which sets isNew, or
        // onUpgrade before the flag is read below.
        SQLiteDatabase checkDB = openHelper.getWritableDatabase();
        checkDB.close();

        // Wait until the probe connection is really closed
        while (checkDB.isOpen()) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException ex) {
                // An interrupt is reported with code 1 and polling goes on.
                ErrorHandler.handleError(TAG, 1, ex);
            }
        }

        if (!openHelper.isNew) {

            sqliteDatabase = openHelper.getWritableDatabase();

            // No selection and no limit: the query covers all user rows, and only the presence of
            // a first row matters.
            Cursor cursor = sqliteDatabase.query(UserDM.TABLE_NAME, null, null, null, null, null, null);

            if (cursor.moveToFirst()) {
                result = 0;
            }

            cursor.close();
        } else if (create) {
            sqliteDatabase = openHelper.getWritableDatabase();
        }

        return result;
    }

    private static final String TAG = "SQLDB";

    /**
     * An inner, non-static class: its constructor reads the outer DB_NAME, so it can only be built
     * from an SQLDB instance, as open does.
     */
    public class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper() {
            super(Application.getInstance().getAppContext(), DB_NAME, null, DATABASE_VERSION);
        }

        /**
         * Matches the last upgrade step, which moves 14 to 15. A higher value needs a new step in
         * onUpgrade and the same change in onCreate, so new and upgraded installs end with the
         * same tables.
         */
        private static final int DATABASE_VERSION = 15;

        public boolean isNew = false;
        public boolean isUpgrade = false;

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Each TABLE_CREATE_SQL already holds every column that the upgrade steps add, so a
            // new install never runs onUpgrade.
            db.execSQL(SettingsDM.TABLE_CREATE_SQL);
            db.execSQL(UserDM.TABLE_CREATE_SQL);
            db.execSQL(ComicDM.TABLE_CREATE_SQL);
            db.execSQL(ComicIssueDM.TABLE_CREATE_SQL);
            db.execSQL(ComicPageDM.TABLE_CREATE_SQL);
            db.execSQL(ComicPanelDM.TABLE_CREATE_SQL);
            db.execSQL(DialogLineDM.TABLE_CREATE_SQL);
            db.execSQL("CREATE TABLE DialogHeadDM (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "serverId INTEGER NOT NULL," +
                    "createdDateTimeStamp INTEGER NOT NULL," +
                    "name TEXT NOT NULL," +
                    "imageUrl TEXT NOT NULL);");
            db.execSQL(ComicPurchaseDM.TABLE_CREATE_SQL);
            db.execSQL("CREATE TABLE ImageDM(" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "serverId INTEGER NOT NULL," +
                    "createdDateTimeStamp INTEGER NOT NULL," +
                    "imagePath TEXT NOT NULL," +
                    "imageUrl TEXT NOT NULL," +
                    "imageSize INTEGER NOT NULL," +
                    "imageType INTEGER NOT NULL );");
            db.execSQL(InvitesDM.TABLE_CREATE_SQL);
            db.execSQL(AirtimeDM.TABLE_CREATE_SQL);
            db.execSQL(ComicBookmarkDM.TABLE_CREATE_SQL);
            db.execSQL(ComicUserRatingDM.TABLE_CREATE_SQL);
            db.execSQL(TwitterShareDM.TABLE_CREATE_SQL);
            db.execSQL(ComicRegionDM.TABLE_CREATE_SQL);
            db.execSQL(GameDM.TABLE_CREATE_SQL);
            db.execSQL(ComicSoundDM.TABLE_CREATE_SQL);
            db.execSQL(RegionDM.TABLE_CREATE_SQL);
            // Set only after every create succeeds. SQLiteOpenHelper runs onCreate in a
            // transaction, so a failing statement rolls the whole schema back and open never sees
            // isNew.
            isNew = true;
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // Tables created here with their current definition already hold the columns that
            // later steps add, so those steps skip them for installs that ran the creating step.
            final int fromVersion = oldVersion;

            // The body runs once and leaves at the break. Steps chain because each step increments
            // oldVersion, so the next if matches. For example, from 12 the code adds the sound
            // columns, creates the game table at 13, then at 14 creates the sound and region
            // tables, adds bgSound and skips APP_ID because fromVersion 12 is not above 13.
            while (true) {

                if (oldVersion == 1) {

                    // Existing settings rows read 0 for the new flag.
                    String SQL = "ALTER TABLE " + SettingsDM.TABLE_NAME +
                            " ADD COLUMN " + SettingsDM.READER_BACKGROUND_MUSIC_FLAG + " INTEGER" +
                            " DEFAULT 0;";

                    db.execSQL(SQL);

                    oldVersion++;
                }

                if (oldVersion == 2) {

                    String SQL = "ALTER TABLE " + SettingsDM.TABLE_NAME +
                            " ADD COLUMN " + SettingsDM.IS_RDIALOG_SHOW + " INTEGER" +
                            " DEFAULT 0;";

                    db.execSQL(SQL);

                    // Existing users get 0 for these two columns and the one below.
                    SQL = "ALTER TABLE " + UserDM.TABLE_NAME +
                            " ADD COLUMN " + UserDM.RDIALOG_SHOW_PROB + " INTEGER" +
                            " DEFAULT " + String.valueOf(0) + ";";

                    db.execSQL(SQL);

                    SQL = "ALTER TABLE " + UserDM.TABLE_NAME +
                            " ADD COLUMN " + UserDM.MOBILE_OPERATOR_ID + " INTEGER" +
                            " DEFAULT 0;";

                    db.execSQL(SQL);

                    // Both tables are created with their current definitions, so no later step
                    // alters them.
                    db.execSQL(InvitesDM.TABLE_CREATE_SQL);
                    db.execSQL(AirtimeDM.TABLE_CREATE_SQL);

                    // Rebuilds the settings table: rename the old one, create it from the current
                    // SQL, copy the six listed columns, then drop the copy. Any column missing
                    // from the list takes its default from the current create SQL.
                    SQL = "ALTER TABLE " + SettingsDM.TABLE_NAME + " RENAME TO tmp_" + SettingsDM.TABLE_NAME + ";";
                    String copySql = "INSERT INTO " + SettingsDM.TABLE_NAME + "(id, serverId, createdDateTimeStamp, " + SettingsDM.READER_MODE + ", " + SettingsDM.IS_RDIALOG_SHOW + ", " + SettingsDM.READER_BACKGROUND_MUSIC_FLAG + ") SELECT id, serverId, createdDateTimeStamp, READER_MODE, " + SettingsDM.IS_RDIALOG_SHOW + ", " + SettingsDM.READER_BACKGROUND_MUSIC_FLAG + " FROM tmp_" + SettingsDM.TABLE_NAME + ";";
                    String dropSql = "DROP TABLE tmp_" + SettingsDM.TABLE_NAME + ";";

                    db.execSQL(SQL);
                    db.execSQL(SettingsDM.TABLE_CREATE_SQL);
                    db.execSQL(copySql);
                    db.execSQL(dropSql);

                    oldVersion++;
                }

                if (oldVersion == 3) {

                    String SQL = "ALTER TABLE " + SettingsDM.TABLE_NAME +
                            " ADD COLUMN " + SettingsDM.IS_WELCOME_DIALOG_SHOW + " INTEGER" +
                            " DEFAULT 1;";

                    // Step 2 rebuilt the settings table with this column.
                    if (fromVersion > 2) {
                        db.execSQL(SQL);
                    }

                    oldVersion++;
                }

                if (oldVersion == 4) {

                    // Existing users get an empty registration id and app version 0.
                    String SQL = "ALTER TABLE " + UserDM.TABLE_NAME +
                            " ADD COLUMN " + UserDM.PUSH_REGISTRATION_ID + " TEXT" +
                            " DEFAULT '';";

                    db.execSQL(SQL);

                    SQL = "ALTER TABLE " + UserDM.TABLE_NAME +
                            " ADD COLUMN " + UserDM.PUSH_REGISTRATION_APP_VERSION + " INTEGER" +
                            " DEFAULT 0;";

                    db.execSQL(SQL);

                    SQL = "ALTER TABLE " + ComicDM.TABLE_NAME +
                            " ADD COLUMN displayOrder INTEGER DEFAULT 0;";

                    db.execSQL(SQL);

                    SQL = "ALTER TABLE ComicIssueDM ADD COLUMN displayOrder INTEGER DEFAULT 0;";

                    db.execSQL(SQL);

                    SQL = "ALTER TABLE " + ComicPageDM.TABLE_NAME +
                            " ADD COLUMN displayOrder INTEGER DEFAULT 0;";

                    db.execSQL(SQL);

                    SQL = "ALTER TABLE DialogLineDM ADD COLUMN displayOrder INTEGER DEFAULT 0;";

                    db.execSQL(SQL);

                    SQL = "ALTER TABLE " + UserDM.TABLE_NAME +
                            " ADD COLUMN " + UserDM.IMEI + " TEXT" +
                            " DEFAULT '';";

                    db.execSQL(SQL);

                    SQL = "ALTER TABLE ComicIssueDM ADD COLUMN pricePerPage REAL DEFAULT 0;";

                    db.execSQL(SQL);

                    SQL = "ALTER TABLE " + ComicPageDM.TABLE_NAME +
                            " ADD COLUMN locked INTEGER DEFAULT 0;";

                    db.execSQL(SQL);

                    // Created with its current definition, like the other tables added by these
                    // steps.
                    db.execSQL(ComicBookmarkDM.TABLE_CREATE_SQL);

                    oldVersion++;
                }

                if (oldVersion == 5) {
                    db.execSQL(ComicUserRatingDM.TABLE_CREATE_SQL);

                    oldVersion++;
                }

                if (oldVersion == 6) {
                    // Existing issues start with rating 0 and 0 raters.
                    String SQL = "ALTER TABLE ComicIssueDM ADD COLUMN rating INTEGER DEFAULT 0;";

                    db.execSQL(SQL);

                    SQL = "ALTER TABLE ComicIssueDM ADD COLUMN noOfRaters INTEGER DEFAULT 0;";

                    db.execSQL(SQL);
                    oldVersion++;
                }

                if (oldVersion == 7) {
                    db.execSQL(TwitterShareDM.TABLE_CREATE_SQL);

                    oldVersion++;
                }

                if (oldVersion == 8) {
                    // Both push columns default to 0 for existing issues.
                    String SQL = "ALTER TABLE ComicIssueDM ADD COLUMN lastPushDateTimeSeconds INTEGER DEFAULT 0;";

                    db.execSQL(SQL);

                    SQL = "ALTER TABLE ComicIssueDM ADD COLUMN pushPeriodSeconds INTEGER DEFAULT 0;";

                    db.execSQL(SQL);

                    oldVersion++;
                }

                if (oldVersion == 9) {
                    String SQL = "ALTER TABLE " + ComicPageDM.TABLE_NAME +
                            " ADD COLUMN pushed INTEGER DEFAULT 0;";

                    db.execSQL(SQL);

                    oldVersion++;
                }

                if (oldVersion == 10) {
                    // Existing users get region 0, and the new comic-region table starts empty.
                    String SQL = "ALTER TABLE " + UserDM.TABLE_NAME +
                            " ADD COLUMN " + UserDM.REGION_ID + " INTEGER" +
                            " DEFAULT 0;";

                    db.execSQL(SQL);
                    db.execSQL(ComicRegionDM.TABLE_CREATE_SQL);

                    oldVersion++;
                }

                if (oldVersion == 11) {
                    // The seconds are put into the SQL as a literal. Existing users get this
                    // upgrade time, and later rows inserted without the column get the same fixed
                    // value, not their own insert time.
                    int dateTimeSeconds = (int) (System.currentTimeMillis() / 1000);

                    String SQL = "ALTER TABLE " + UserDM.TABLE_NAME +
                            " ADD COLUMN " + UserDM.LAST_CHANGE_LOG_CHECK_DATE_TIME + " INTEGER DEFAULT " + dateTimeSeconds + ";";

                    db.execSQL(SQL);

                    oldVersion++;
                }

                if (oldVersion == 12) {

                    // Both sound columns default to empty text for existing dialog lines.
                    String SQL = "ALTER TABLE DialogLineDM ADD COLUMN soundOn TEXT DEFAULT ''";

                    db.execSQL(SQL);

                    SQL = "ALTER TABLE DialogLineDM ADD COLUMN soundOff TEXT DEFAULT ''";

                    db.execSQL(SQL);

                    oldVersion++;
                }

                if (oldVersion == 13) {
                    // GameDM.TABLE_CREATE_SQL already includes APP_ID, which is why step 14 checks
                    // fromVersion.
                    db.execSQL(GameDM.TABLE_CREATE_SQL);

                    oldVersion++;
                }

                if (oldVersion == 14) {
                    db.execSQL(ComicSoundDM.TABLE_CREATE_SQL);
                    db.execSQL(RegionDM.TABLE_CREATE_SQL);

                    String SQL = "ALTER TABLE ComicIssueDM ADD COLUMN bgSound INTEGER DEFAULT 0";
                    db.execSQL(SQL);

                    SQL = "ALTER TABLE " + GameDM.TABLE_NAME +
                            " ADD COLUMN " + GameDM.APP_ID + " TEXT"
                            + " DEFAULT ''";

                    // Step 13 created the game table with this column.
                    if (fromVersion > 13) {
                        db.execSQL(SQL);
                    }
                    oldVersion++;
                }

                break;

            }

            // Set after every step has run; open does not read it.
            isUpgrade = true;
        }
    }

    /**
     * Returns 1 when no connection was ever opened and 0 otherwise; the reference stays set after
     * closing.
     */
    public int close() {

        int result = 0;

        if (sqliteDatabase == null) {
            result = 1;
        } else {
            sqliteDatabase.close();
        }

        return result;
    }

    /**
     * Selects all columns of tableName. A null whereClause returns every row and a null
     * orderByColumnName leaves the order to SQLite. The clause is passed whole with no bound
     * arguments, so callers write the full condition, values included.
     */
    public Cursor runSelectQuery(String tableName, String whereClause, String orderByColumnName) {

        Cursor cursor = sqliteDatabase.query(tableName, null, whereClause, null, null, null,
                orderByColumnName);

        // Positions the cursor on the first row so callers can read it directly. On an empty
        // result it moves after the last row, so callers check isAfterLast(). Callers must close
        // the cursor.
        cursor.moveToFirst();

        return cursor;
    }

    // Return object id
    public int runInsertQuery(String tableName, ContentValues contentValues) {

        // insert a record
        int recId = (int) sqliteDatabase.insert(tableName,
                null, contentValues);
        Logger.logToConsole("Created " + tableName + " with id = " + recId);

        return recId;
    }

    /**
     * A null whereClause updates every row. The row count from update is not read, and the method
     * returns result as set above.
     */
    public int runUpdateQuery(String tableName, ContentValues contentValues, String whereClause) {

        int result = 0;

        sqliteDatabase.update(tableName, contentValues, whereClause, null);
        Logger.logToConsole("Updated " + tableName + " where " + whereClause);

        return result;
    }

    /**
     * A null whereClause deletes every row of the table. Like the update, the method returns
     * result and not the number of rows deleted.
     */
    public int runDeleteQuery(String tableName, String whereClause) {

        int result = 0;

        sqliteDatabase.delete(tableName, whereClause, null);
        Logger.logToConsole("Deleted " + tableName + " where " + whereClause);

        return result;
    }
}
