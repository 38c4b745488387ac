/*
 * Keeps one process-wide handle on the push database and offers add, delete, an existence check
 * and clear on message UUIDs. The first getInstance call builds the helper and opens a writable
 * database, which every later call reuses.
 */
package net.zenvotro.winpush.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class WinPushDBOperator {

    /**
     * Passed to the open helper; a value above the stored one only triggers onUpgrade's log entry.
     */
    public static final int DB_VERSION = 9;

    public static final String TAG = "WinStatDBOperator";

    private SQLiteDatabase mDB = null;

    WinPushDBOpenHelper mDBOpenHelper = null;

    private static WinPushDBOperator sDbOperator = null;

    private WinPushDBOperator(Context ctx) {
        mDBOpenHelper = new WinPushDBOpenHelper(ctx, DB_VERSION);
        mDB = mDBOpenHelper.getWritableDatabase();
    }

    /**
     * Synchronized so concurrent first calls build one instance; the Context of the first call is
     * kept and later ones are ignored.
     */
    public static synchronized WinPushDBOperator getInstance(Context ctx) {
        if (sDbOperator == null) {
            sDbOperator = new WinPushDBOperator(ctx);
        }
        return sDbOperator;
    }

    public boolean add(String uuid) {
        ContentValues cv = new ContentValues();
        cv.put(WinPushDBColumns.MESSAGE_UUID, uuid);
        // insert returns the new row id, or -1 on failure, e.g. when the UUID is already stored,
        // so the result tells whether the UUID was new.
        long count = mDB.insert(WinPushDBColumns.TABLE_NAME, null, cv);
        if (count >= 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean delete(String uuid) {
        String whereClause = WinPushDBColumns.MESSAGE_UUID + "=?";
        int count = mDB.delete(WinPushDBColumns.TABLE_NAME, whereClause, new String[] {
            uuid
        });
        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isExists(String uuid) {
        boolean result = false;
        String whereClause = WinPushDBColumns.MESSAGE_UUID + "=?";
        Cursor cursor = mDB.query(WinPushDBColumns.TABLE_NAME, WinPushDBColumns.LATEST_MESSAGES_ALL_COLUMNS,
                whereClause, new String[] {
                    uuid
                }, null, null, null, null);
        // moveToFirst is true only when at least one row matched.
        if (cursor != null) {
            result = cursor.moveToFirst();
            cursor.close();
        }
        return result;
    }

    public boolean deleteAll() {
        int count = mDB.delete(WinPushDBColumns.TABLE_NAME, null, null);
        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }

}
