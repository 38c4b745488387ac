/*
 * Stores scheduled actions in one SQLite table of the database winbase_db, one row per
 * ActionItemModel with its extras as JSON text. A single instance opens the database once and
 * keeps the handle for the life of the process. Every query and change goes through that handle.
 * Reading builds fresh models from the rows. Deleting and updating pass the caller's where clause
 * straight to SQLite.
 */
package net.zenvotro.winbase.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.zenvotro.winbase.parser.model.ActionItemModel;
import net.zenvotro.winbase.utils.UtilsClose;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * winbase 数据库: 动作表 (每行一个 {@link ActionItemModel}, extras 以 json 文本保存).
 */
public class BaseDBOperator {
    private static final String TAG = BaseDBOperator.class.getSimpleName();

    public static final String DB_NAME = "winbase_db";
    private static final int DB_VERSION = 1;

    public static final String TABLE_ACTION = "action_table";
    public static final String COL_ID = "_id";
    public static final String COL_TYPE = "type";
    public static final String COL_ACTION_ID = "actionId";
    public static final String COL_HASH = "hash";
    public static final String COL_DELAY = "delay";
    public static final String COL_START_TIME = "starttime";
    public static final String COL_EXTRAS = "extras";
    public static final String COL_EXE = "exe";

    private static BaseDBOperator sInstance;

    private SQLiteDatabase mDB;

    /**
     * Uses the application context, so the instance does not keep the caller's context alive.
     * getWritableDatabase creates the file and runs onCreate on first use, so the table exists
     * before any method can be called.
     */
    private BaseDBOperator(Context context) {
        mDB = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Runs only when the database file is new. Delay and exe default to 0 for rows
                // inserted without them, and _id grows on its own.
                db.execSQL("CREATE TABLE " + TABLE_ACTION + " (" + COL_ID
                        + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COL_TYPE + " INTEGER, "
                        + COL_ACTION_ID + " TEXT, " + COL_HASH + " TEXT, " + COL_DELAY
                        + " INTEGER DEFAULT 0, " + COL_START_TIME + " TEXT, " + COL_EXTRAS
                        + " TEXT, " + COL_EXE + " INTEGER DEFAULT 0);");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    /**
     * Synchronized so that two threads asking at once cannot open the database twice. Later calls
     * ignore their context.
     */
    public static synchronized BaseDBOperator getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BaseDBOperator(context);
        }
        return sInstance;
    }

    /**
     * @param limit 最多返回的条数, 0 表示不限
     * @return 符合条件的动作, 没有时为空列表
     */
    public List<ActionItemModel> getActionItemModels(String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy, int limit) {
        List<ActionItemModel> items = new ArrayList<ActionItemModel>();
        Cursor c = null;
        try {
            // Passing null columns reads every column. A limit of 0 or below becomes null, meaning
            // no LIMIT clause, so limit 5 gives "5" and 0 gives every row.
            c = mDB.query(TABLE_ACTION, null, selection, selectionArgs, groupBy, having, orderBy,
                    limit > 0 ? String.valueOf(limit) : null);
            while (c.moveToNext()) {
                ActionItemModel item = new ActionItemModel();
                item.mRowId = c.getLong(c.getColumnIndex(COL_ID));
                item.mType = c.getInt(c.getColumnIndex(COL_TYPE));
                item.mActionId = c.getString(c.getColumnIndex(COL_ACTION_ID));
                item.mHashCode = c.getString(c.getColumnIndex(COL_HASH));
                item.mDelay = c.getLong(c.getColumnIndex(COL_DELAY));
                item.mStartTime = c.getString(c.getColumnIndex(COL_START_TIME));
                item.mExe = c.getInt(c.getColumnIndex(COL_EXE));
                String extras = c.getString(c.getColumnIndex(COL_EXTRAS));
                // A null extras column leaves mExtras empty. Otherwise each key of the stored
                // object is copied as a string, so a stored 3 reads back as "3".
                if (extras != null) {
                    JSONObject obj = new JSONObject(extras);
                    for (Iterator<String> it = obj.keys(); it.hasNext(); ) {
                        String key = it.next();
                        item.mExtras.put(key, obj.getString(key));
                    }
                }
                items.add(item);
            }
        } catch (JSONException e) {
            WinLog.e(TAG, e.getMessage());
        } finally {
            UtilsClose.close(c);
        }
        return items;
    }

    /**
     * Returns the number of rows removed. A null where clause matches every row, as it does for
     * update below.
     */
    public int deleteActionRecord(String whereClause, String[] whereArgs) {
        return mDB.delete(TABLE_ACTION, whereClause, whereArgs);
    }

    public int updateActionRecord(ContentValues values, String whereClause, String[] whereArgs) {
        return mDB.update(TABLE_ACTION, values, whereClause, whereArgs);
    }
}
