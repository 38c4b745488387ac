/*
 * Process-wide access to the tab database, with insert, update, query and delete methods for
 * InfoTable and the container page table that pass their arguments to SQLiteDatabase. The first
 * getInstance call builds the single instance, which opens or creates the database and runs any
 * upgrade at that moment. Later calls return the same instance whatever context they pass.
 */
package poly.net.zenvotro.wincrm.component.view.tab;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class WinTabDBOperator {

	private final WinTabDBOpenHelper mWinTabDBOpenHelper;
	private SQLiteDatabase mDB = null;
	/**
	 * Set on the first getInstance call and kept for the life of the process.
	 */
	private static WinTabDBOperator sWinTabDBOperator = null;
	
	private WinTabDBOperator(Context context) {
		mWinTabDBOpenHelper = new WinTabDBOpenHelper(context, WinTabDBOpenHelper.DB_VERSION);
		// getWritableDatabase runs onCreate or onUpgrade here when needed, and the handle stays
		// open for all later calls.
		mDB = mWinTabDBOpenHelper.getWritableDatabase();
	}

	public static WinTabDBOperator getInstance(Context context) {
		if (sWinTabDBOperator == null) {
			sWinTabDBOperator = new WinTabDBOperator(context);
		}
		
		return sWinTabDBOperator;
	}

	/**
	 * With CONFLICT_REPLACE, a row whose type matches an existing InfoTable row replaces it; the
	 * result is the new row ID, or -1 on failure.
	 */
	public long addInfoRecord(ContentValues values) {
		return mDB.insertWithOnConflict(WinTabDBColumns.INFO_TABLE_NAME, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Returns the number of rows changed; a null whereClause updates every row.
	 */
	public long updateInfoRecord(ContentValues values, String whereClause, String[] whereArgs) {
		return mDB.update(WinTabDBColumns.INFO_TABLE_NAME, values, whereClause, whereArgs);
	}

	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor getInfoRecord(String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy) {
		return mDB.query(WinTabDBColumns.INFO_TABLE_NAME, columns, selection, selectionArgs,
				groupBy, having, orderBy);
	}

	/**
	 * Returns the number of rows deleted; a null whereClause deletes every row.
	 */
	public long deleteInfoRecord(String whereClause, String[] whereArgs) {
		return mDB.delete(WinTabDBColumns.INFO_TABLE_NAME, whereClause, whereArgs);
	}

    /**
     * Replace applies only to conflicts on _ID here, since this table has no other unique column.
     */
    public long addPagerRecord(ContentValues values) {
        return mDB.insertWithOnConflict(WinTabDBColumns.CONTAINERPAGE_TABLE_NAME, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public long updatePagerRecord(ContentValues values, String whereClause, String[] whereArgs) {
        return mDB.update(WinTabDBColumns.CONTAINERPAGE_TABLE_NAME, values, whereClause, whereArgs);
    }

    public Cursor getPagerRecord(String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy) {
        return mDB.query(WinTabDBColumns.CONTAINERPAGE_TABLE_NAME, columns, selection, selectionArgs,
                groupBy, having, orderBy);
    }

    public long deletePagerRecord(String whereClause, String[] whereArgs) {
        return mDB.delete(WinTabDBColumns.CONTAINERPAGE_TABLE_NAME, whereClause, whereArgs);
    }
}
