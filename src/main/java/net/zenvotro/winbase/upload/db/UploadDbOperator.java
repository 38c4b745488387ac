package net.zenvotro.winbase.upload.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.zenvotro.winbase.winlog.WinLog;

/**
 * Process-wide singleton over one UploadDbHelper. Every method takes a reference on the shared
 * database, runs one statement and releases that reference in finally, so the database stays open.
 */
public class UploadDbOperator {
	
	private static final String TAG = UploadDbOperator.class.getSimpleName();
	
	private static UploadDbOperator sUploadDbOperator;
	private UploadDbHelper mUploadDbHelper;
	private Context mContext;
	
	private UploadDbOperator (Context context) {
		this.mContext = context;
		mUploadDbHelper = new UploadDbHelper(context);
	}
	
	/**
	 * Synchronized so concurrent first calls build one instance. The application context is kept,
	 * so an Activity passed in is not held by the singleton.
	 */
	public static synchronized UploadDbOperator getInstance(Context context) {
		if (sUploadDbOperator == null) {
			sUploadDbOperator = new UploadDbOperator(context.getApplicationContext());
		}
		return sUploadDbOperator;
	}
	
	/**
	 * Returns null if the query throws, so callers must check for null and close the cursor they
	 * get.
	 */
	public Cursor getUploadRecord(String selection, String[] selectionArgs){
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = mUploadDbHelper.getReadableDatabase();
			db.acquireReference();
			cursor = db.query(UploadDbClumns.TABLE_NAME,
					UploadDbClumns.ALL_COLUMNS, selection, selectionArgs, null, null, null);
		} catch (Exception e) {
			WinLog.E(TAG, e.toString());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return cursor;
	}
	
	/**
	 * A null column array selects every column, as with SQLiteDatabase.query.
	 */
	public Cursor getUploadRecord(String[] colums, String selection, String[] selectionArgs){
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = mUploadDbHelper.getReadableDatabase();
			db.acquireReference();
			cursor = db.query(UploadDbClumns.TABLE_NAME,
					colums, selection, selectionArgs, null, null, null);
		} catch (Exception e) {
			WinLog.E(TAG, e.toString());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return cursor;
	}
	
	/**
	 * Returns -1 if the insert fails or throws, otherwise the new row ID.
	 */
	public long addUploadRecord(ContentValues contentValues){
		long resdId = -1;
		SQLiteDatabase db = null;
		try {
			db = mUploadDbHelper.getWritableDatabase();
			db.acquireReference();
			resdId = db.insert(UploadDbClumns.TABLE_NAME, null, contentValues);
		} catch (Exception e) {
			WinLog.E(TAG, e.toString());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return resdId;
	}
	
	/**
	 * An exception also yields 0, the same as a where clause that matched nothing.
	 */
	public int delUploadRecord(String whereClause, String[] whereArgs){
		int delRow = 0;
		SQLiteDatabase db = null;
		try {
			db = mUploadDbHelper.getWritableDatabase();
			db.acquireReference();
			delRow = db.delete(UploadDbClumns.TABLE_NAME, whereClause, whereArgs);
		} catch (Exception e) {
			WinLog.E(TAG, e.toString());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return delRow;
	}
	
	/**
	 * Returns 0 on exception as well as when no row matched.
	 */
	public int updateUploadRecord(ContentValues contentValues, String whereClause, String[] whereArgs){
		int updateRow = 0;
		SQLiteDatabase db = null;
		try {
			db = mUploadDbHelper.getWritableDatabase();
			db.acquireReference();
			updateRow = db.update(UploadDbClumns.TABLE_NAME, contentValues, whereClause, whereArgs);
		} catch (Exception e) {
			WinLog.E(TAG, e.toString());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return updateRow;
	}

}
