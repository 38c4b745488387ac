/*
 * Creates and migrates the SQLite file stat_db, which holds the stat, error and crash tables named
 * in WinStatDBColumns. SQLiteOpenHelper calls onCreate on a fresh file, and onUpgrade or
 * onDowngrade when the stored version differs from the one passed to the constructor. The operator
 * passes its DB_VERSION of 11. onUpgrade moves the stored version forward one step at a time
 * through the private upgradeTo methods, each of which issues ALTER TABLE statements built with
 * cat. The exception is the step to 8, which drops every table and rebuilds it through onCreate.
 */
package net.zenvotro.winbase.stat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.zenvotro.winbase.winlog.WinLog;

public class WinStatDBOpenHelper extends SQLiteOpenHelper {
	private final static String TAG = "WinStatDBOpenHelper";
	
	private static final String WINSTAT_DB_NAME = "stat_db";

	/**
	 * dbVersion must be at least 1 for SQLiteOpenHelper; on the first open it is compared with the
	 * version stored in the file, which decides whether onCreate, onUpgrade or onDowngrade runs.
	 */
	public WinStatDBOpenHelper(Context context, int dbVersion) {
	    super(context, WINSTAT_DB_NAME, null, dbVersion);
	}
	
	public String getDBName() {
	    return WINSTAT_DB_NAME;
	}

	/**
	 * Each statement ends its last column with a type and no trailing comma, so the closing ");"
	 * forms valid SQL; column order here need not match the *_ALL_COLUMNS arrays because queries
	 * name their columns.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	    String createTableSql = null;
	    
	    //create stat table
	    createTableSql = cat("CREATE TABLE ", WinStatDBColumns.TABLE_NAME_STAT_INFO, " (",
	    		WinStatDBColumns._ID,			" INTEGER PRIMARY KEY AUTOINCREMENT, ",
	    		WinStatDBColumns.STAT_OBJ_STRING_ID,		" TEXT, ",
	    		WinStatDBColumns.STAT_OBJ_TC,			" TEXT, ",
	    		WinStatDBColumns.STAT_OBJ_PTC,			" TEXT, ",
	    		WinStatDBColumns.STAT_OBJ_DESP,		" TEXT, ",
	    		WinStatDBColumns.STAT_EVENT_TYPE,		" INTEGER, ",
	    		WinStatDBColumns.STAT_EVENT_START_TIME,	" INTEGER, ",
	    		WinStatDBColumns.STAT_EVENT_END_TIME,	" TEXT, ",
	    		WinStatDBColumns.STAT_OBJ_EXTRAS, 		" TEXT, ",
	    		WinStatDBColumns.STATE_EVENT_LOC_LAT,		" TEXT, ",
	    		WinStatDBColumns.STATE_EVENT_LOC_LOT,		" TEXT, ",
	    		WinStatDBColumns.STATE_EVENT_LOC_DES,	" TEXT, ",
	    		WinStatDBColumns.STATE_EVENT_USER_ID,		" TEXT "
	    		, ");");

	    // SQLiteOpenHelper runs onCreate inside a transaction, so an exception from any of the
	    // three execSQL calls rolls back all three tables and the open throws.
	    db.execSQL(createTableSql);
	    
	    //create error table
	    createTableSql = cat("CREATE TABLE ", WinStatDBColumns.TABLE_NAME_ERR_INFO, " (",
	    		WinStatDBColumns._ID,			" INTEGER PRIMARY KEY AUTOINCREMENT, ",
	    		WinStatDBColumns.ERR_OBJ_ID,	" INTEGER, ",
	    		WinStatDBColumns.ERR_EVENT_TYPE,	" INTEGER, ",
	    		WinStatDBColumns.ERR_EVENT_TIME,	" INTEGER, ",
	    		WinStatDBColumns.ERR_OS_VER,		" TEXT, ",
	    		WinStatDBColumns.ERR_APP_VER,	" TEXT, ",
	    		WinStatDBColumns.ERR_CLON,		" FLOAT, ",
	    		WinStatDBColumns.ERR_CLAT,		" FLOAT, ",
	    		WinStatDBColumns.ERR_GPS_ENABLED,	" INTEGER, ",
	    		WinStatDBColumns.ERR_CELL_ID,		" INTEGER, ",
	    		WinStatDBColumns.ERR_USER_ACCOUNT,	" TEXT, ",
	    		WinStatDBColumns.ERR_USER_PWD,	" TEXT, ",
	    		WinStatDBColumns.ERR_NETWORK_TYPE,	" TEXT, ",
	    		WinStatDBColumns.ERR_INET_CONNECTED,	" INTEGER, ",
	    		WinStatDBColumns.ERR_WIFI_ENABLED,	" INTEGER, ",
	    		WinStatDBColumns.ERR_SYS_FREE_MEM,	" INTEGER, ",
	    		WinStatDBColumns.ERR_SYS_FREE_SPS,	" INTEGER, ",
	    		WinStatDBColumns.ERR_SD_ENABLED,		" INTEGER, ",
	    		WinStatDBColumns.ERR_SD_FREE_SPS,	" INTEGER, ",
	    		WinStatDBColumns.ERR_SD_TOTAL_SPS,	" INTEGER, ",
	    		WinStatDBColumns.ERR_DETAIL_INFO,	" TEXT, ",
	    		WinStatDBColumns.ERR_LOG_PATH,	" TEXT "
	    		, ");");

	    db.execSQL(createTableSql);
	    
	    //create crash table
	    createTableSql = cat("CREATE TABLE ", WinStatDBColumns.TABLE_NAME_CRASH_INFO, " (",
	    		WinStatDBColumns._ID,				" INTEGER PRIMARY KEY AUTOINCREMENT, ",
	    		WinStatDBColumns.CRASH_OBJ_ID,		" INTEGER, ",
	    		WinStatDBColumns.CRASH_EVENT_TYPE,	" INTEGER, ",
	    		WinStatDBColumns.CRASH_EVENT_TIME,	" INTEGER, ",
	    		WinStatDBColumns.CRASH_OS_VER,		" TEXT, ",
	    		WinStatDBColumns.CRASH_APP_VER,		" TEXT, ",
	    		WinStatDBColumns.CRASH_USER_ID,		" TEXT, ",
	    		WinStatDBColumns.CRASH_USER_NAME,		" TEXT, ",
	    		WinStatDBColumns.CRASH_PROJECT,		" TEXT, ",
	    		WinStatDBColumns.CRASH_LOG_PATH,	" TEXT "
	    		, ");");

	    db.execSQL(createTableSql);
	}
	
	/**
	 * Appends the pieces in order; the starting capacity args.length << 3 is eight characters per
	 * piece, so a 3-piece call starts at 24 and the builder grows for longer SQL.
	 */
	String cat(String ... args) {
		StringBuilder sb = new StringBuilder(args.length << 3);
		for (String a : args) {
			sb.append(a);
		}
		
		return sb.toString();
	}

	/**
	 * A log-only body replaces SQLiteOpenHelper's default, which throws on downgrade; the schema
	 * is left as it is and the helper then records the lower version.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    WinLog.D(TAG, "downgrade database from version " +
	                oldVersion + " to " + newVersion);
	}

	/**
	 * Each if tests the version left by the step before it, so an older file runs every later step
	 * in turn: a version 5 file runs the steps to 6, 7 and 8, then returns. Versions below 3 match
	 * no branch and leave the schema unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		WinLog.D(TAG, "onUpgrade: oldVersion: " + oldVersion + " >> newVersion: " + newVersion);
        if (oldVersion == 3) {
        	upgradeTo4Version(db);
            oldVersion = 4;
        }
        
        if (oldVersion == 4) {
        	upgradeTo5Version(db);
            oldVersion = 5;
        }
        
        if (oldVersion == 5) {
        	upgradeTo6Version(db);
            oldVersion = 6;
        }
        
        if (oldVersion == 6) {
        	upgradeTo7Version(db);
        	oldVersion = 7;
        }
        
        // upgradeTo8Version rebuilds the tables with the full current schema, so returning here
        // skips steps 9 to 11, whose ALTER TABLE ADD would fail on columns that already exist.
        if (oldVersion == 7 ) {
        	upgradeTo8Version(db);
        	oldVersion = 8;
        	// tables were recreated by onCreate with the current schema
        	return;
        }
        
        if (oldVersion == 8) {
        	upgradeTo9Version(db);
        	oldVersion = 9;
        }
        
        if (oldVersion == 9) {
        	upgradeTo10Version(db);
        	oldVersion = 10;
        }
        
        // This is the last step, so oldVersion is not advanced; a new version needs another branch
        // here and a matching DB_VERSION in WinStatDBOperator.
        if (oldVersion == 10) {
        	upgradeTo11Version(db);
        }
        
	}

	/**
	 * change from version 3 to 4.
	 * add a new field:ERR_DETAIL_INFO
	 * @param db Writable database
	 */
	private void upgradeTo4Version(SQLiteDatabase db) {
		// ALTER TABLE ADD leaves existing rows with NULL in the new column, and the same holds for
		// every add step below.
		String sqlAddField = cat("ALTER TABLE ", WinStatDBColumns.TABLE_NAME_ERR_INFO,
				" ADD ", WinStatDBColumns.ERR_DETAIL_INFO,
				" TEXT;");
		
		db.execSQL(sqlAddField);
	}
	
	/**
	 * change from version 4 to 5
	 * add a new field:STAT_OBJ_STRING_ID
	 * @param db Writable database
	 */
	private void upgradeTo5Version(SQLiteDatabase db) {
		String sqlAddField = cat("ALTER TABLE ", WinStatDBColumns.TABLE_NAME_STAT_INFO,
				" ADD ", WinStatDBColumns.STAT_OBJ_STRING_ID,
				" TEXT;");
		
		db.execSQL(sqlAddField);
	}
	
	/**
	 * change from version 5 to 6
	 * add a new field:CRASH_USER_ID, CRASH_USER_NAME, CRASH_PROJECT
	 * @param db Writable database
	 */
	private void upgradeTo6Version(SQLiteDatabase db) {
		// SQLite's ALTER TABLE adds only one column per statement, hence three separate statements
		// for the crash table.
		String sqlAddField = cat("ALTER TABLE ", WinStatDBColumns.TABLE_NAME_CRASH_INFO,
				" ADD ", WinStatDBColumns.CRASH_USER_ID,
				" TEXT;");
		
		db.execSQL(sqlAddField);
		
		sqlAddField = cat("ALTER TABLE ", WinStatDBColumns.TABLE_NAME_CRASH_INFO,
				" ADD ", WinStatDBColumns.CRASH_USER_NAME,
				" TEXT;");
		
		db.execSQL(sqlAddField);
		
		sqlAddField = cat("ALTER TABLE ", WinStatDBColumns.TABLE_NAME_CRASH_INFO,
				" ADD ", WinStatDBColumns.CRASH_PROJECT,
				" TEXT;");
		
		db.execSQL(sqlAddField);
	}

	/**
	 * change from version 6 to 7
	 * add new fields:STAT_OBJ_TC, STAT_OBJ_PTC
	 * @param db Writable database
	 */
	private void upgradeTo7Version(SQLiteDatabase db) {
		String sqlAddField = cat("ALTER TABLE ", WinStatDBColumns.TABLE_NAME_STAT_INFO,
				" ADD ", WinStatDBColumns.STAT_OBJ_TC,
				" TEXT;");
		
		db.execSQL(sqlAddField);	
		sqlAddField = cat("ALTER TABLE ", WinStatDBColumns.TABLE_NAME_STAT_INFO,
				" ADD ", WinStatDBColumns.STAT_OBJ_PTC,
				" TEXT;");		
		db.execSQL(sqlAddField);

	}

	
	/**
	 * Drops all three tables and recreates them through onCreate, discarding every stored stat,
	 * error and crash row; any exception is logged and not rethrown, so onUpgrade still completes.
	 */
	private void upgradeTo8Version(SQLiteDatabase db) {
		try {
			db.execSQL("DROP TABLE IF EXISTS " + WinStatDBColumns.TABLE_NAME_CRASH_INFO);
			db.execSQL("DROP TABLE IF EXISTS " + WinStatDBColumns.TABLE_NAME_ERR_INFO);
			db.execSQL("DROP TABLE IF EXISTS " + WinStatDBColumns.TABLE_NAME_STAT_INFO);
			onCreate(db);

		} catch (Exception e) {
			WinLog.E(TAG, "deal with the navi table error" + e.getMessage());	
		}
	}


	/**
	 * Adds the extras column that the operator fills with a JSON string.
	 */
	private void upgradeTo9Version(SQLiteDatabase db) {
		String sqlAddField = cat("ALTER TABLE ", WinStatDBColumns.TABLE_NAME_STAT_INFO,
				" ADD ", WinStatDBColumns.STAT_OBJ_EXTRAS,
				" TEXT;");
		
		db.execSQL(sqlAddField);		
	}

	/**
	 * Adds the three location columns one statement at a time.
	 */
	private void upgradeTo10Version(SQLiteDatabase db) {
		String sqlAddField = cat("ALTER TABLE ", WinStatDBColumns.TABLE_NAME_STAT_INFO,
				" ADD ", WinStatDBColumns.STATE_EVENT_LOC_LAT,
				" TEXT;");
		
		db.execSQL(sqlAddField);		
		sqlAddField = cat("ALTER TABLE ", WinStatDBColumns.TABLE_NAME_STAT_INFO,
				" ADD ", WinStatDBColumns.STATE_EVENT_LOC_LOT,
				" TEXT;");
		
		db.execSQL(sqlAddField);		
		sqlAddField = cat("ALTER TABLE ", WinStatDBColumns.TABLE_NAME_STAT_INFO,
				" ADD ", WinStatDBColumns.STATE_EVENT_LOC_DES,
				" TEXT;");
		
		db.execSQL(sqlAddField);
	}
	
	/**
	 * Adds the user id column, which completes the version 11 stat schema.
	 */
	private void upgradeTo11Version(SQLiteDatabase db) {
		String sqlAddField = cat("ALTER TABLE ", WinStatDBColumns.TABLE_NAME_STAT_INFO,
				" ADD ", WinStatDBColumns.STATE_EVENT_USER_ID,
				" TEXT;");
		
		db.execSQL(sqlAddField);		
	}
}
