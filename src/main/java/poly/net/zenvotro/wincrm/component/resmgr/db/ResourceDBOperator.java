/*
 * Wraps one writable SQLite database holding five resource tables (res_main, res_tree, res_para,
 * res_title, res_action) behind a process-wide singleton. getInstance opens the database once
 * through ResourceDBOpenHelper, and every later call reuses that handle. The insert, update and
 * get methods each target one table and match rows by _id, by treecode, or by the parent keys
 * ptreecode or ptitle_id/ptitle_type, passing column values as bound ? arguments. The isExisted
 * family runs a query and reports whether any row matched. Callers that batch writes bracket them
 * with beginTransaction, setTransactionSuccessful and endTransaction.
 */
package poly.net.zenvotro.wincrm.component.resmgr.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

public class ResourceDBOperator {
    public static final String TAG = "BusinessResourceDBOperator";

    public static final boolean DEBUG = true;

    /**
     * Passed to ResourceDBOpenHelper each time it is constructed.
     */
    public static final int DB_VERSION = 10;

    ResourceDBOpenHelper mDBOpenHelper = null;

    /**
     * Opened once in the constructor and shared by every method; nothing in this class closes it.
     */
    private SQLiteDatabase mDB = null;

    private static ResourceDBOperator sDbOperator = null;

    /**
     * The writable database is opened eagerly, so the first getInstance call bears the cost and
     * any failure to open surfaces from getInstance.
     */
    private ResourceDBOperator(Context ctx) {

        mDBOpenHelper = new ResourceDBOpenHelper(ctx, DB_VERSION);
        mDB = mDBOpenHelper.getWritableDatabase();
    }

    /**
     * Synchronized so two threads cannot both see null and build two operators. The Context from
     * the first call is the one kept; contexts passed later are ignored.
     */
    public synchronized static ResourceDBOperator getInstance(Context ctx) {

        if (sDbOperator == null) {
            sDbOperator = new ResourceDBOperator(ctx);
        }
        return sDbOperator;
    }

    /**
     * Follows the SQLiteDatabase pattern: call beginTransaction, do the writes, call
     * setTransactionSuccessful, then call endTransaction in a finally. Ending without marking
     * success rolls the writes back.
     */
    public void beginTransaction() {

        mDB.beginTransaction();
    }

    public void endTransaction() {
        mDB.endTransaction();
    }

    public void setTransactionSuccessful() {
        mDB.setTransactionSuccessful();
    }

    /**
     * Deletes every row of the five resource tables but keeps the tables themselves.
     * ResourceParser runs this just before saving a freshly parsed tree.
     */
    public void clearDB() {

        String[] str_tables = {
                "res_action", "res_main",
                "res_tree", "res_para",
                "res_title"
        };
        // Each DELETE runs as its own statement. Unless the caller has opened a transaction, a
        // failure part-way leaves the earlier tables empty and the later ones untouched.
        for (int i = 0; i < str_tables.length; ++i) {
            String sql = "DELETE FROM " + str_tables[i] + ";";
            mDB.execSQL(sql);
        }

    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails, for example on a constraint
     * violation.
     */
    public long insertAction(ContentValues contentValues) {
        return mDB.insert("res_action", null, contentValues);

    }

    /**
     * Returns the number of rows changed, widened to long; 0 means no row had this _id.
     */
    public long updateAction(ContentValues contentValues, long actionid) {
        String whereClause = "_id=?";
        String[] whereArgs = new String[] {
            String.valueOf(actionid)
        };

        return mDB.update("res_action", contentValues, whereClause, whereArgs);
    }

    /**
     * The returned Cursor is sorted by _id and belongs to the caller, who must close it.
     */
    public Cursor getAction(int actionid) {
        String selection = "_id=?";
        String sortOrder = "_id ASC";
        String[] selectionArgs = new String[] {
            String.valueOf(actionid)
        };

        return mDB.query("res_action",
                ResourceDBColumns.RES_ACTION_TABLE_ALL_COLUMNS, selection, selectionArgs, null,
                null, sortOrder);

    }

    public long insertTitle(ContentValues contentValues) {
        return mDB.insert("res_title", null, contentValues);

    }

    public long updateTitle(ContentValues contentValues, long titleid) {
        String whereClause = "_id=?";
        String[] whereArgs = new String[] {
            String.valueOf(titleid)
        };

        return mDB.update("res_title", contentValues, whereClause, whereArgs);
    }

    /**
     * Matches by treecode instead of _id, so every res_title row sharing that code is updated and
     * the returned count can exceed 1.
     */
    public long updateTitle(ContentValues contentValues, String treecode) {
        String whereClause = "treecode=?";
        String[] whereArgs = new String[] {
            treecode
        };

        return mDB.update("res_title", contentValues, whereClause, whereArgs);
    }

    public Cursor getTitle(int titleid) {
        String selection = "_id=?";
        String sortOrder = "_id ASC";
        String[] selectionArgs = new String[] {
            String.valueOf(titleid)
        };

        return mDB.query("res_title", ResourceDBColumns.RES_TITLE_TABLE_ALL_COLUMNS,
                selection, selectionArgs, null, null, sortOrder);

    }

    public long insertResourceData(ContentValues contentValues) {
        return mDB.insert("res_tree", null, contentValues);

    }

    public long updateResourceData(ContentValues contentValues, long dataid) {
        String whereClause = "_id=?";
        String[] whereArgs = new String[] {
            String.valueOf(dataid)
        };

        return mDB.update("res_tree", contentValues, whereClause, whereArgs);
    }

    public long updateResourceData(ContentValues contentValues, String treecode) {
        String whereClause = "treecode=?";
        String[] whereArgs = new String[] {
            treecode
        };

        return mDB.update("res_tree", contentValues, whereClause, whereArgs);
    }

    /**
     * Returns all res_tree rows with this treecode in ascending _id order; the caller closes the
     * Cursor.
     */
    public Cursor getResourceData(String treecode) {
        String selection = "treecode=?";
        String sortOrder = "_id ASC";
        String[] selectionArgs = new String[] {
            treecode
        };

        return mDB.query("res_tree", ResourceDBColumns.RES_DATA_TABLE_ALL_COLUMNS,
                selection, selectionArgs, null, null, sortOrder);
    }

    public Cursor getResourceData(long id) {
        String selection = "_id=?";
        String sortOrder = "_id ASC";
        String[] selectionArgs = new String[] {
            String.valueOf(id)
        };

        return mDB.query("res_tree", ResourceDBColumns.RES_DATA_TABLE_ALL_COLUMNS,
                selection, selectionArgs, null, null, sortOrder);
    }

    public long insertResourcePara(ContentValues contentValues) {
        return mDB.insert("res_para", null, contentValues);

    }

    public long updateResourcePara(ContentValues contentValues, long dataid) {
        String whereClause = "_id=?";
        String[] whereArgs = new String[] {
            String.valueOf(dataid)
        };

        return mDB.update("res_para", contentValues, whereClause, whereArgs);
    }

    /**
     * Looks up res_para by _id; the caller owns and closes the returned Cursor.
     */
    public Cursor getResourcePara(long id) {
        String selection = "_id=?";
        String sortOrder = "_id ASC";
        String[] selectionArgs = new String[] {
            String.valueOf(id)
        };

        return mDB.query("res_para", ResourceDBColumns.RES_PARA_TABLE_ALL_COLUMNS,
                selection, selectionArgs, null, null, sortOrder);
    }

    public long insertResourceObject(ContentValues contentValues) {
        return mDB.insert("res_main", null, contentValues);

    }

    /**
     * Returns null rather than an empty Cursor when treecode is null or empty, so callers must
     * check for null before reading.
     */
    public Cursor getResourceObject(String treecode) {
        Cursor cursor = null;
        if (!TextUtils.isEmpty(treecode)) {
            String selection = "treecode=?";
            String sortOrder = "_id ASC";
            String[] selectionArgs = new String[] {
                treecode
            };

            cursor = mDB.query("res_main",
                    ResourceDBColumns.RES_MAIN_TABLE_ALL_COLUMNS, selection, selectionArgs, null,
                    null, sortOrder);
        }
        return cursor;

    }

    /**
     * A null treecode widens the match to every child of parentcode. For example, (null, "A")
     * selects rows with ptreecode='A', while ("B", "A") needs both columns to match.
     */
    public Cursor getResourceObject(String treecode, String parentcode) {

        String selection = null;
        String[] selectionArgs = null;
        if (treecode == null) {
            selection = "ptreecode=?";
            selectionArgs = new String[] {
                parentcode
            };
        } else {
            selection = "treecode=? AND ptreecode=?";
            selectionArgs = new String[] {
                    treecode, parentcode
            };
        }

        String sortOrder = "_id ASC";

        return mDB.query("res_main", ResourceDBColumns.RES_MAIN_TABLE_ALL_COLUMNS,
                selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Selects res_main rows whose ptitle_id and ptitle_type both match. Both values are bound as
     * decimal strings, so a type of 2 becomes "2".
     */
    public Cursor getResourceObject(long ptitleid, int type) {

        String selection = null;

        selection = "ptitle_id=? AND ptitle_type=?";

        String[] selectionArgs = new String[] {
                String.valueOf(ptitleid), String.valueOf(type)
        };

        String sortOrder = "_id ASC";

        return mDB.query("res_main", ResourceDBColumns.RES_MAIN_TABLE_ALL_COLUMNS,
                selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Same match as getResourceObject(null, parentcode): every res_main row under this parent,
     * oldest _id first.
     */
    public Cursor getResourceAllChild(String parentcode) {

        String selection = "ptreecode=?";

        String sortOrder = "_id ASC";
        String[] selectionArgs = new String[] {
            parentcode
        };

        return mDB.query("res_main", ResourceDBColumns.RES_MAIN_TABLE_ALL_COLUMNS,
                selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Updates every res_main row with this treecode, whatever its parent; the overload below
     * narrows the match to one parent.
     */
    public long updateResourcObject(ContentValues contentValues, String treecode) {

        String whereClause = "treecode=?";
        String[] whereArgs = new String[] {
            treecode
        };

        return mDB.update("res_main", contentValues, whereClause, whereArgs);
    }

    public long updateResourcObject(ContentValues contentValues, String treecode, String parentcode) {

        String whereClause = "treecode=? AND ptreecode=?";
        String[] whereArgs = new String[] {
                treecode, parentcode
        };

        return mDB.update("res_main", contentValues, whereClause, whereArgs);
    }

    /**
     * Queries all columns only to count the matches; any row at all gives true. The cursor is
     * closed before returning, so nothing is left for the caller to release.
     */
    public boolean isExisted(String tablename, String treecode) {
        String selection = "treecode=?";
        String sortOrder = "_id ASC";
        String[] selectionArgs = new String[] {
            treecode
        };

        Cursor cursor = mDB.query(tablename, null, selection, selectionArgs, null, null, sortOrder);
        boolean bExisted = false;
        if (cursor.getCount() == 0) {
            bExisted = false;
        } else {
            bExisted = true;
        }

        cursor.close();
        return bExisted;
    }

    /**
     * Builds its filter from whichever codes are non-null. If both are null it returns false
     * without querying; if one is null it matches on the other alone; if both are set, both must
     * match.
     */
    public boolean isExisted(String tablename, String treecode, String ptreecode) {

        boolean bExisted = false;

        if (treecode == null && ptreecode == null) {
            return bExisted;
        }

        String selection = null;
        String[] selectionArgs = null;
        if (treecode == null) {
            selection = "ptreecode=?";
            selectionArgs = new String[] {
                ptreecode
            };
        } else if (ptreecode == null) {
            selection = "treecode=?";
            selectionArgs = new String[] {
                treecode
            };
        } else {
            selection = "treecode=? AND ptreecode=?";
            selectionArgs = new String[] {
                    treecode, ptreecode
            };
        }
        String sortOrder = "_id ASC";

        Cursor cursor = mDB.query(tablename, null, selection, selectionArgs, null, null, sortOrder);

        if (cursor.getCount() == 0) {
            bExisted = false;
        } else {
            bExisted = true;
        }

        cursor.close();

        return bExisted;
    }

    /**
     * Same counting approach as isExisted, keyed on _id; the id is bound as its decimal string.
     */
    public boolean isExistedById(String tablename, long id) {
        String selection = "_id=?";
        String sortOrder = "_id ASC";
        String[] selectionArgs = new String[] {
            String.valueOf(id)
        };

        Cursor cursor = mDB.query(tablename, null, selection, selectionArgs, null, null, sortOrder);
        boolean bExisted = false;
        if (cursor.getCount() == 0) {
            bExisted = false;
        } else {
            bExisted = true;
        }

        cursor.close();
        return bExisted;
    }

    /**
     * Behaves exactly like isExisted(tablename, treecode).
     */
    public boolean isExistedByTreecode(String tablename, String dev_treecode) {
        String selection = "treecode=?";
        String sortOrder = "_id ASC";
        String[] selectionArgs = new String[] {
            dev_treecode
        };

        Cursor cursor = mDB.query(tablename, null, selection, selectionArgs, null, null, sortOrder);
        boolean bExisted = false;
        if (cursor.getCount() == 0) {
            bExisted = false;
        } else {
            bExisted = true;
        }

        cursor.close();
        return bExisted;
    }
}
