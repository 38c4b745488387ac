/*
 * Opens the push SQLite database, whose only table records message UUIDs, and creates that table
 * on first use. The version comes from the caller. Upgrades and downgrades only log, so the schema
 * stays as onCreate built it.
 */
package net.zenvotro.winpush.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.zenvotro.winbase.winlog.WinLog;

public class WinPushDBOpenHelper extends SQLiteOpenHelper {

    private final static String TAG = "WinStatDBOpenHelper";

    private final static String WINSTAT_DB_NAME = "winpush_db";

    public WinPushDBOpenHelper(Context context, int dbVersionCode) {
        super(context, WINSTAT_DB_NAME, null, dbVersionCode);
    }

    public String getDBName() {
        return WINSTAT_DB_NAME;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Builds CREATE TABLE latest_messages (uuid TEXT PRIMARY KEY); the primary key makes a
        // second insert of the same UUID fail.
        final String sql_create_table = cat("CREATE TABLE ", WinPushDBColumns.TABLE_NAME, " (",
                WinPushDBColumns.MESSAGE_UUID, " TEXT PRIMARY KEY",
                ");");
        db.execSQL(sql_create_table);
    }

    /**
     * Joins the parts in order; the starting capacity of eight chars per part is only a sizing
     * hint.
     */
    String cat(final String... strings) {
        StringBuilder ret = new StringBuilder(strings.length * 8);
        for (String s : strings)
            ret.append(s);
        return ret.toString();
    }

    /**
     * Overriding this replaces SQLiteOpenHelper's default, which throws when the stored version is
     * higher; here the existing table is kept.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        WinLog.d(TAG, "downgrade database from version " + oldVersion + " to " + newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        WinLog.d(TAG, "onUpgrade: oldVersion: " + oldVersion + " >> newVersion: " + newVersion);
    }
}
