/*
 * Creates and migrates the SQLite file act.db, which holds one account table. onCreate builds the
 * table at the newest schema with all seven columns, so a fresh install needs no migration.
 * onUpgrade instead replays ALTER TABLE steps in order, starting from the stored version. Each SQL
 * statement is assembled by cat from the column names in AccoutDBColumns.
 */
package net.zenvotro.winbase.account.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.zenvotro.winbase.winlog.WinLog;

/**
 * 账号管理的 {@link SQLiteOpenHelper} 扩展类，负责账号数据库的创建和升级。
 * @hide 
 *
 */
public class AccountDBOpenHelper extends SQLiteOpenHelper {
    private static final String TAG = AccountDBOpenHelper.class.getSimpleName();

    private static final String ACCOUNT_DB_NAME = "act.db";

    /**
     * Schema version that AccountDBOperator passes to the constructor; version 3 is the schema
     * onCreate builds and the last one the upgrade steps reach.
     */
    public static int DB_VERSION = 3;
    /**
     * 账号数据库的构造函数，构造函数。
     * @param context
     * @param dbVersion 数据库版本
     */
	public AccountDBOpenHelper(Context context, int dbVersion) {
		super(context, ACCOUNT_DB_NAME, null, dbVersion);
	}
	/**
	 * 数据库创建时调用的方法，系统调用
	 * @param db
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sqlCreateTable = cat("CREATE TABLE ",
				AccoutDBColumns.TABLE_NAME_ACCOUNT,
				" (",
				AccoutDBColumns._ID, " INTEGER PRIMARY KEY AUTOINCREMENT, ",
				AccoutDBColumns.URL, " TEXT, ", 
				AccoutDBColumns.NAME, " TEXT, ",
				AccoutDBColumns.TOKEN, " TEXT, ",
				AccoutDBColumns.EXPIRES, " INTEGER, ",
				AccoutDBColumns.BAID, " TEXT, ",
				AccoutDBColumns.CONTACT_ID, " TEXT ",
				");");

		db.execSQL(sqlCreateTable);
	}
	/**
	 * 数据库升级
	 * @param db
	 * @param oldVersion 老版本
	 * @param newVersion 新版本
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		WinLog.D(TAG, "upgrade database from version " + oldVersion + " to " + newVersion);
		
		// The steps chain: oldVersion is rewritten to 2 after the first step, so a version 1
		// database also runs the 2-to-3 step and gains baid, then contact_id, in that order.
		if (1 == oldVersion) {
			upgrade1ToVersion2(db);
			oldVersion = 2;
		}
		
		if (2 == oldVersion) {
			upgrade2ToVersion3(db);
		}
	}
	/**
	 * 从版本1升级到版本2
	 * @param db
	 */
	private void upgrade1ToVersion2(SQLiteDatabase db) {
		String sqlAlterAccoutTable = cat("ALTER TABLE ", AccoutDBColumns.TABLE_NAME_ACCOUNT, " ADD ",
				AccoutDBColumns.BAID, " TEXT;");
		db.execSQL(sqlAlterAccoutTable);
	}
	/**
	 * 从版本2升级到版本3
	 * @param db
	 */
	private void upgrade2ToVersion3(SQLiteDatabase db) {
		String sqlAlterAccoutTable = cat("ALTER TABLE ", AccoutDBColumns.TABLE_NAME_ACCOUNT, " ADD ",
				AccoutDBColumns.CONTACT_ID, " TEXT;");
		db.execSQL(sqlAlterAccoutTable);
	}
	/**
	 * 系统调用，新版本比老版本低时
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only logs; the table is left as it is.
		WinLog.D(TAG, "downgrade database from version " + oldVersion + " to " + newVersion);
	}
	/**
	 * 拼接字符串
	 * @param strs
	 * @return
	 */
    String cat(String... strs) {
    	// Capacity starts at 8 characters per piece (length shifted left by 3), and the builder
    	// grows past that as needed; e.g. 5 pieces start with room for 40.
    	StringBuilder sb = new StringBuilder(strs.length << 3);
    	
    	for (String str : strs) {
    		sb.append(str);
    	}
    	
    	return sb.toString();
    }
}
