/*
 * Creates and migrates the SQLite database that stores download items, their thumbnails and votes.
 * getInstance hands out one shared helper bound to the application context. onCreate builds all
 * three tables at schema version 12 from the DownloadDBColumns names, with cat joining the SQL
 * fragments. onUpgrade moves an older file forward one version at a time through the
 * upgradeToVersionN steps.
 */
package net.zenvotro.winbase.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.zenvotro.winbase.winlog.WinLog;

/**
 * 下载数据库
 *
 */
public class DownloadDBOpenHelper extends SQLiteOpenHelper {

    /**TAG*/
    private static final String TAG = DownloadDBOpenHelper.class.getSimpleName();

    /**数据库名字*/
    private String DBNAME;

    /**数据库名字*/
    private static final String mDbName = "download.db";

    /**版本号*/
    private static final int VERSION = 12;

    /**SQLiteOpenHelper*/
    public static DownloadDBOpenHelper dbOpenHelper = null;

    /**
     * 下载数据库
     *
     * @param context
     * @param name
     */
    private DownloadDBOpenHelper(Context context, String name) {
        // A null CursorFactory selects the default cursors. VERSION decides whether onCreate,
        // onUpgrade or onDowngrade runs when the file is first opened.
        super(context, name, null, VERSION);
        DBNAME = name;
    }

    /**
     * 获得单一实例
     */
    public synchronized static DownloadDBOpenHelper getInstance(Context ctx) {
        // Being synchronized, concurrent first calls still create only one helper. It keeps the
        // application context rather than ctx, so a short-lived context passed in is not retained.
        if (dbOpenHelper == null) {
            dbOpenHelper = new DownloadDBOpenHelper(ctx.getApplicationContext(),
                    mDbName);
        }
        return dbOpenHelper;
    }

    /**
     * Returns the name given at construction, which getInstance always sets to download.db.
     */
    String getDBName() {
        return DBNAME;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order here differs from ALL_COLUMNS. RES_VALID_TAG defaults to 0, the same
        // value the version 11 step gives existing rows.
        String sql_create_table = cat("CREATE TABLE ", DownloadDBColumns.TABLE_NAME_DOWNLOAD_ITEMS
                , " (" ,

                DownloadDBColumns._ID , " INTEGER PRIMARY KEY AUTOINCREMENT, " ,
                DownloadDBColumns.RES_ID , " TEXT, " ,
                DownloadDBColumns.RES_DOWNLOAD_TYPE, " INTEGER, " ,
                DownloadDBColumns.RES_CATEGORY , " TEXT, " ,
                DownloadDBColumns.RES_TYPE , " INTEGER, " ,
                DownloadDBColumns.RES_INFO, " TEXT, ",
                DownloadDBColumns.RES_DESC, " TEXT, ",
                DownloadDBColumns.RES_VERSION, " INTEGER, ",
                DownloadDBColumns.RES_URL, " TEXT, ",
                DownloadDBColumns.RES_MD5, " TEXT, ",
                DownloadDBColumns.RES_THUMBNAIL, " INTEGER, ",
                DownloadDBColumns.RES_NW, " INTEGER, ",
                DownloadDBColumns.RES_ACTIVE, " INTEGER, ",
                DownloadDBColumns.RES_TIME_START, " INTEGER, ",
                DownloadDBColumns.RES_TIME_END, " INTEGER, ",
                DownloadDBColumns.RES_REPLACE, " INTEGER, ",
                DownloadDBColumns.RES_VENDOR, " TEXT, ",
                DownloadDBColumns.RES_SIZE, " INTEGER, ",
                DownloadDBColumns.RES_COMPLETED, " INTEGER, ",
                DownloadDBColumns.RES_PROGRESS, " INTEGER, ",
                DownloadDBColumns.RES_DST, " TEXT, ",
                DownloadDBColumns.RES_CRYPTO, " INTEGER, ",
                DownloadDBColumns.RES_SALT, " TEXT, ",
                DownloadDBColumns.RES_ENC_LEN, " INTEGER, ",
                DownloadDBColumns.RES_TASK_STATE, " INTEGER, ",
                DownloadDBColumns.RES_TAG, " TEXT, ",
                DownloadDBColumns.RES_ALERT_TAG, " TEXT, ",
                DownloadDBColumns.RES_UNZIP_DIR, " TEXT, ",
                DownloadDBColumns.RES_STATUS_TAG, " TEXT, ",
                DownloadDBColumns.RES_VALIDITY, " TEXT, ",
                DownloadDBColumns.RES_LONG_PRESS, " TEXT, ",
                DownloadDBColumns.RES_VALID_TAG, " INTEGER DEFAULT 0,",
                DownloadDBColumns.RES_EFFECT, " TEXT ", ");");
        db.execSQL(sql_create_table);

        // Thumbnail rows refer to a download row through DOWNLOAD_ID; no foreign key is declared.
        sql_create_table = cat("CREATE TABLE ", DownloadDBColumns.TABLE_NAME_THUMBNAILS
                , " (" ,

                DownloadDBColumns._ID , " INTEGER PRIMARY KEY AUTOINCREMENT, " ,
                DownloadDBColumns.DOWNLOAD_ID , " INTEGER, " ,
                DownloadDBColumns.THUMB_URL, " TEXT, ",
                DownloadDBColumns.THUMB_PATH, " TEXT, ",
                DownloadDBColumns.RES_COMPLETED, " INTEGER ", ");");
        db.execSQL(sql_create_table);

        // This definition matches the vote table built in upgradeToVersion6, so fresh and upgraded
        // databases have the same vote table.
        sql_create_table = cat("CREATE TABLE ", DownloadDBColumns.TABLE_NAME_VOTE
                ," (" ,

                DownloadDBColumns._ID, " INTEGER PRIMARY KEY AUTOINCREMENT, ",
                DownloadDBColumns.RES_ID, " TEXT, ",
                DownloadDBColumns.DOWNLOAD_ID, " INTEGER, ",
                DownloadDBColumns.VOTE_TYPE, " TEXT, ",
                DownloadDBColumns.VOTE_NAME, " TEXT, ",
                DownloadDBColumns.VOTE_NUM, " INTEGER ", ");");
        db.execSQL(sql_create_table);
    }

    String cat(String... ss) {
        // Sizes the builder at 8 characters per fragment, so 5 fragments give a capacity of 40;
        // longer SQL grows the buffer as needed.
        StringBuilder builder = new StringBuilder(ss.length << 3);
        for (String s : ss) {
            builder.append(s);
        }
        return builder.toString();
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        WinLog.D(TAG, "downgrade database from version " + oldVersion + " to "
                + newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version 1 file is rebuilt: both tables are dropped with their rows, and onCreate
        // recreates every table at the current schema. oldVersion stays 1, so none of the steps
        // below run.
        if (1 == oldVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + DownloadDBColumns.TABLE_NAME_DOWNLOAD_ITEMS);
            db.execSQL("DROP TABLE IF EXISTS " + DownloadDBColumns.TABLE_NAME_THUMBNAILS);
            onCreate(db);
        }

        // 串联升级版本
        if (3 == oldVersion) {
            // Each step reassigns oldVersion so that the next if matches, which chains the steps:
            // a version 7 file runs the steps to 8, 9, 10, 11 and 12 in order. Only starting
            // versions 1 and 3 to 11 match a branch.
            upgradeToVersion4(db);
            oldVersion = 4;
        }

        if (4 == oldVersion) {
            upgradeToVersion5(db);
            oldVersion = 5;
        }

        if (5 == oldVersion) {
            upgradeToVersion6(db);
            oldVersion = 6;
        }

        if (6 == oldVersion) {
            upgradeToVersion7(db);
            oldVersion = 7;
        }

        if (7 == oldVersion) {
            upgradeToVersion8(db);
            oldVersion = 8;
        }

        if (8 == oldVersion) {
            upgradeToVersion9(db);
            oldVersion = 9;
        }

        if (9 == oldVersion) {
            upgradeToVersion10(db);
            oldVersion = 10;
        }

        if (10 == oldVersion) {
            upgradeToVersion11(db);
            oldVersion = 11;
        }

        if (11 == oldVersion) {
            // No reassignment follows because this is the last step in the chain.
            upgradeToVersion12(db);
        }
    }

    private void upgradeToVersion4(SQLiteDatabase db) {
        // ALTER TABLE ADD appends each column at the end of the table, so an upgraded file's
        // physical column order differs from a freshly created one.
        db.execSQL("ALTER TABLE " + DownloadDBColumns.TABLE_NAME_DOWNLOAD_ITEMS
                + " ADD " + DownloadDBColumns.RES_CRYPTO + " INTEGER;");

        db.execSQL("ALTER TABLE " + DownloadDBColumns.TABLE_NAME_DOWNLOAD_ITEMS
                + " ADD " + DownloadDBColumns.RES_SALT + " TEXT;");

        db.execSQL("ALTER TABLE " + DownloadDBColumns.TABLE_NAME_DOWNLOAD_ITEMS
                + " ADD " + DownloadDBColumns.RES_ENC_LEN + " INTEGER;");
    }

    private void upgradeToVersion5(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + DownloadDBColumns.TABLE_NAME_DOWNLOAD_ITEMS
                + " ADD " + DownloadDBColumns.RES_TAG + " TEXT;");
    }

    private void upgradeToVersion6(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + DownloadDBColumns.TABLE_NAME_DOWNLOAD_ITEMS
                + " ADD " + DownloadDBColumns.RES_UNZIP_DIR + " TEXT;");

        // Same definition as the vote table in onCreate.
        String sql_create_table = cat("CREATE TABLE ", DownloadDBColumns.TABLE_NAME_VOTE
                ," (" ,

                DownloadDBColumns._ID, " INTEGER PRIMARY KEY AUTOINCREMENT, ",
                DownloadDBColumns.RES_ID, " TEXT, ",
                DownloadDBColumns.DOWNLOAD_ID, " INTEGER, ",
                DownloadDBColumns.VOTE_TYPE, " TEXT, ",
                DownloadDBColumns.VOTE_NAME, " TEXT, ",
                DownloadDBColumns.VOTE_NUM, " INTEGER ", ");");
        db.execSQL(sql_create_table);
    }

    private void upgradeToVersion7(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + DownloadDBColumns.TABLE_NAME_DOWNLOAD_ITEMS
                + " ADD " + DownloadDBColumns.RES_TASK_STATE + " INTEGER;");
    }

    private void upgradeToVersion8(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + DownloadDBColumns.TABLE_NAME_DOWNLOAD_ITEMS
                + " ADD " + DownloadDBColumns.RES_ALERT_TAG + " TEXT;");
    }

    private void upgradeToVersion9(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + DownloadDBColumns.TABLE_NAME_DOWNLOAD_ITEMS
                + " ADD " + DownloadDBColumns.RES_STATUS_TAG + " TEXT;");
        // Fills every existing row with 'read'. The column has no default, so rows inserted later
        // hold null unless a value is given.
        db.execSQL("UPDATE " + DownloadDBColumns.TABLE_NAME_DOWNLOAD_ITEMS
                +" SET " + DownloadDBColumns.RES_STATUS_TAG + "= 'read'");
    }

    private void upgradeToVersion10(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + DownloadDBColumns.TABLE_NAME_DOWNLOAD_ITEMS
                + " ADD " + DownloadDBColumns.RES_VALIDITY + " TEXT;");
        db.execSQL("ALTER TABLE " + DownloadDBColumns.TABLE_NAME_DOWNLOAD_ITEMS
                + " ADD " + DownloadDBColumns.RES_LONG_PRESS + " TEXT;");
    }

    private void upgradeToVersion11(SQLiteDatabase db) {
        // DEFAULT 0 gives existing rows 0, which matches the column definition in onCreate.
        db.execSQL("ALTER TABLE " + DownloadDBColumns.TABLE_NAME_DOWNLOAD_ITEMS
                + " ADD " + DownloadDBColumns.RES_VALID_TAG + " INTEGER DEFAULT 0;");
    }

    private void upgradeToVersion12(SQLiteDatabase db) {
        // Adds the column that onCreate places last in download_items.
        db.execSQL("ALTER TABLE " + DownloadDBColumns.TABLE_NAME_DOWNLOAD_ITEMS
                + " ADD " + DownloadDBColumns.RES_EFFECT + " TEXT;");
    }
}
