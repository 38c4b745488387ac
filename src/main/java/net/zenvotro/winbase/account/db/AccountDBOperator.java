/*
 * Reads and writes account rows in the table named by AccoutDBColumns, through one process-wide
 * instance. getInstance builds that instance once. Its constructor opens a writable database
 * through AccountDBOpenHelper, which triggers create or upgrade, and keeps that handle for the
 * instance's whole life. saveAccount uses getAccount to choose between update and insert, so url
 * serves as the key of a row.
 */
package net.zenvotro.winbase.account.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.zenvotro.winbase.account.WinAccount;

/**
 * 
 * 账号管理的数据库操作类
 * @hide
 *
 */
public class AccountDBOperator {
    private static AccountDBOperator sAccountDBOperator = null;
    private AccountDBOpenHelper     mAccountDBOpenHelper;
	private SQLiteDatabase mDB = null;
	
	/**
	 * 私有的构造函数
	 * @param context
	 */
	private AccountDBOperator(Context context) {
	    mAccountDBOpenHelper = new AccountDBOpenHelper(context, AccountDBOpenHelper.DB_VERSION);
		mDB = mAccountDBOpenHelper.getWritableDatabase();
	}
	/**
	 * 获取账号数据库管理类的实例
	 * @param context
	 * @return
	 */
	public static synchronized AccountDBOperator getInstance(Context context) {
		if (null == sAccountDBOperator) {
			sAccountDBOperator = new AccountDBOperator(context);
		}
		
		return sAccountDBOperator;
	}
	/**
	 * 保存账号信息
	 * @param url 用户的url
	 * @param name 账号名称
	 * @param token 账号密钥
	 * @param expires 密钥有效期
	 * @param baid  
	 * @return long 
	 */
	public long saveAccount(String url, String name, String token, long expires, String baid, String contactId) {
		long rv = 0;
		
		ContentValues cv = new ContentValues();
		cv.put(AccoutDBColumns.URL, url);
		cv.put(AccoutDBColumns.NAME, name);
		cv.put(AccoutDBColumns.TOKEN, token);
		cv.put(AccoutDBColumns.EXPIRES, expires);
		cv.put(AccoutDBColumns.BAID, baid);
		cv.put(AccoutDBColumns.CONTACT_ID, contactId);
		
		// Upsert keyed by url: an existing row with this url is overwritten with all six values,
		// otherwise a new row is inserted. The return value differs by branch: it is the count of
		// updated rows, or the row id from insert, which is -1 when the insert fails.
		WinAccount account = getAccount(url);
		if (null != account) {
			String where = AccoutDBColumns.URL + "=?";
			String [] whereArgs = { url };
			rv = mDB.update(AccoutDBColumns.TABLE_NAME_ACCOUNT, cv, where, whereArgs);
		} else {
			rv = mDB.insert(AccoutDBColumns.TABLE_NAME_ACCOUNT, null, cv);
		}
	
		return rv;
	}
	/**
	 * 删除用户数据库中内容
	 * @param url 用户url
	 * @param name 用户名
	 */
	public void delAccount(String url, String name) {
		// Both url and name must match; a row with the same url but another name stays.
		String where = AccoutDBColumns.URL + "=? AND " + AccoutDBColumns.NAME + "=?";
		String[] whereArgs = { url, name };
		
		mDB.delete(AccoutDBColumns.TABLE_NAME_ACCOUNT, where, whereArgs);
	}
	/**
	 * 从数据库中获取用户
	 * @param url
	 * @return {@link WinAccount}
	 */
	public WinAccount getAccount(String url) {
		WinAccount account = null;
		
		String where = null;
		String [] args = null;
		// A null url leaves the query with no selection, so the first row of the whole table is
		// returned.
		if (null != url) {
			where = AccoutDBColumns.URL + "=?";
			args = new String[1];
			args[0] = url;
		}
		
		Cursor cursor = mDB.query(AccoutDBColumns.TABLE_NAME_ACCOUNT, AccoutDBColumns.ACCOUNT_TABLE_ALL_COLUMNS,
				where, args, null, null, null);

		if (null != cursor) {
			// Only the first matching row is read, and the url column is not copied into the
			// result.
			if (cursor.getCount() > 0) {
				account = new WinAccount();
				
				cursor.moveToFirst();
				
				account.mName = cursor.getString(cursor.getColumnIndex(AccoutDBColumns.NAME));
				account.mToken = cursor.getString(cursor.getColumnIndex(AccoutDBColumns.TOKEN));
				account.mExpires = cursor.getLong(cursor.getColumnIndex(AccoutDBColumns.EXPIRES));
				account.mBaId = cursor.getString(cursor.getColumnIndex(AccoutDBColumns.BAID));
				account.mContactId = cursor.getString(cursor.getColumnIndex(AccoutDBColumns.CONTACT_ID));
			}

			cursor.close();
		}
		
		return account;
	}
}
