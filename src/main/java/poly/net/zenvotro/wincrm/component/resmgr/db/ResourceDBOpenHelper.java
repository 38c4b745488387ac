/*
 * Creates and upgrades the SQLite database "res_db" that holds the five resource tables named in
 * ResourceDBColumns. onCreate builds every table at the newest schema from pieces joined by cat.
 * From versions 3 and 4, onUpgrade drops and recreates everything. From 5 through 9 it runs ALTER
 * TABLE steps that add the columns later schemas introduced. The caller passes the schema version
 * to the constructor, and SQLiteOpenHelper compares it with the version stored in the file to pick
 * onCreate or onUpgrade.
 */
package poly.net.zenvotro.wincrm.component.resmgr.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import poly.net.zenvotro.wincrm.project.lining.util.LOG;

public class ResourceDBOpenHelper extends SQLiteOpenHelper {
	private static final String RESOURCE_DB_NAME = "res_db";
	private static final String TAG = "ResourceDBOpenHelper";
	
	/**
	 * version is handed straight to SQLiteOpenHelper; raising it makes the next database open call
	 * onUpgrade with the stored version as oldVersion.
	 */
	public ResourceDBOpenHelper(Context context, int version) {
        super(context, RESOURCE_DB_NAME, null, version);
    }

	public String getDBName(){
		return RESOURCE_DB_NAME;
	}
	
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Create tables
    	String sql_create_table;
        // res_tree gets 35 columns, including every column the ALTER steps add (ignore, titlergb,
        // bgrgb, bnamergb, orderby, dk, jump, reply, search), so fresh and upgraded databases have
        // the same columns, though upgraded ones have them at the end. Only the last column lacks
        // a trailing comma, so a new column needs its comma handled here as well as its own
        // upgrade step.
        sql_create_table = cat("CREATE TABLE ",
        		ResourceDBColumns.TABLE_NAME_RESOURCE_DATA, " (",
        		ResourceDBColumns._ID, " INTEGER PRIMARY KEY AUTOINCREMENT, ",
        		ResourceDBColumns.RES_TREE_CODE, " TEXT, ",
        		ResourceDBColumns.RES_PARENT_TREE_CODE, " TEXT, ",
        		ResourceDBColumns.RES_DATA_TOTAL_PAGE, " INTEGER, ",
        		ResourceDBColumns.RES_DATA_RES_PAGE, " INTEGER, ",
        		ResourceDBColumns.RES_DATA_IS_LEAF, " TEXT, ",
        		ResourceDBColumns.RES_DATA_NAME, " TEXT, ",
        		ResourceDBColumns.RES_DATA_DESC, " TEXT, ",
        		ResourceDBColumns.RES_DATA_RES_URL, " TEXT, ",
        		ResourceDBColumns.RES_DATA_SUB_URL, " TEXT, ",
        		ResourceDBColumns.RES_DATA_SHOW_URL, " TEXT, ",
        		ResourceDBColumns.RES_DATA_GUIDE_URL, " TEXT, ",
        		ResourceDBColumns.RES_DATA_TMALL_URL, " TEXT, ",
        		ResourceDBColumns.RES_DATA_CATEGORY, " TEXT, ",
        		ResourceDBColumns.RES_DATA_SERIAL, " TEXT, ",
        		ResourceDBColumns.RES_DATA_SERIAL_DESC, " TEXT, ",
        		ResourceDBColumns.RES_DATA_PROD_CODE, " TEXT, ",
        		ResourceDBColumns.RES_DATA_SAP_CODE, " TEXT, ",
        		ResourceDBColumns.RES_DATA_SPEC, " TEXT, ",
        		ResourceDBColumns.RES_DATA_PRICE, " FLOAT, ",
        		ResourceDBColumns.RES_DATA_GUIDE, " TEXT, ",
        		ResourceDBColumns.RES_DATA_MIX, " TEXT, ",
        		ResourceDBColumns.RES_DATA_LONG_DESC, " TEXT, ",
        		ResourceDBColumns.RES_DATA_FILTER, " TEXT, ",
        		ResourceDBColumns.RES_DATA_IGNORE, " TEXT, ",
        		ResourceDBColumns.RES_DATA_TITLERGB, " TEXT, ",
        		ResourceDBColumns.RES_DATA_BGRGB, " TEXT, ",
        		ResourceDBColumns.RES_DATA_BNAMERGB, " TEXT, ",
        		ResourceDBColumns.RES_DATA_ORDER, " TEXT, ",
        		ResourceDBColumns.RES_DATA_ADD_TIME, " TEXT, ",
        		ResourceDBColumns.RES_DATA_DEFAULT, " TEXT, ",
        		ResourceDBColumns.RES_DATA_JUMP, " TEXT, ",
        		ResourceDBColumns.RES_DATA_REPLY, " TEXT, ",
        		ResourceDBColumns.RES_DATA_SEARCH, " TEXT, ",
        		ResourceDBColumns.RES_DATA_QUANTITY, " TEXT ",
        		");");
        db.execSQL(sql_create_table);
        
        
        // res_main already includes cache and ptitle_type, the columns that upgrade8To9 and
        // upgrade9To10 add to older databases.
        sql_create_table = cat("CREATE TABLE ",
                ResourceDBColumns.TABLE_NAME_RESOURCE_MAIN, " (",
                ResourceDBColumns._ID, " INTEGER PRIMARY KEY AUTOINCREMENT, ",
                ResourceDBColumns.RES_TREE_CODE, " TEXT, ",
            	ResourceDBColumns.RES_PARENT_TREE_CODE, " TEXT, ",
            	ResourceDBColumns.RES_MAIN_FC_CODE, " TEXT, ",
            	ResourceDBColumns.RES_MAIN_FV_CODE, " TEXT, ",
            	ResourceDBColumns.RES_MAIN_PTITLE_ID, " INTEGER, ",
            	ResourceDBColumns.RES_MAIN_TITLE_ID, " INTEGER, ",
            	ResourceDBColumns.RES_MAIN_ACTION_ID, " INTEGER, ",
            	ResourceDBColumns.RES_MAIN_RES_ID, " INTEGER, ",
            	ResourceDBColumns.RES_MAIN_PARA_ID, " INTEGER, ",
            	ResourceDBColumns.RES_MAIN_CACHE, " TEXT, ",
            	ResourceDBColumns.RES_MAIN_PTITLE_TYPE, " INTEGER ",
                ");");        db.execSQL(sql_create_table);  
        
        sql_create_table = cat("CREATE TABLE ",
                ResourceDBColumns.TABLE_NAME_RESOURCE_TITLE, " (",
                ResourceDBColumns._ID, " INTEGER PRIMARY KEY AUTOINCREMENT, ",
                ResourceDBColumns.RES_TREE_CODE, " TEXT, ",
            	ResourceDBColumns.RES_PARENT_TREE_CODE, " TEXT, ",
            	ResourceDBColumns.RES_TITLE_LEFT_TITLE, " TEXT, ",
            	ResourceDBColumns.RES_TITLE_LEFT_ACTION_ID, " INTEGER, ",
            	ResourceDBColumns.RES_TITLE_CENTER_TITLE, " TEXT, ",
            	ResourceDBColumns.RES_TITLE_CENTER_ACTION_ID, " INTEGER, ",
            	ResourceDBColumns.RES_TITLE_RIGHT_TITLE, " TEXT, ",
            	ResourceDBColumns.RES_TITLE_RIGHT_ACTION_ID, " INTEGER ",
                ");");        
        db.execSQL(sql_create_table);  
        
        // res_action has no tree code columns; its rows carry only the action fields.
        sql_create_table = cat("CREATE TABLE ",
                ResourceDBColumns.TABLE_NAME_RESOURCE_ACTION, " (",
                ResourceDBColumns._ID, " INTEGER PRIMARY KEY AUTOINCREMENT, ",
            	ResourceDBColumns.RES_ACTION_USER_OP, " INTEGER, ",
            	ResourceDBColumns.RES_ACTION_TYPE, " INTEGER, ",
            	ResourceDBColumns.RES_ACTION_DOWNLOAD_URL, " TEXT, ",
            	ResourceDBColumns.RES_ACTION_FC, " TEXT, ",
            	ResourceDBColumns.RES_ACTION_FV, " TEXT, ",
            	ResourceDBColumns.RES_ACTION_NAME, " TEXT, ",
            	ResourceDBColumns.RES_ACTION_NORMAL_URL, " TEXT, ",
            	ResourceDBColumns.RES_ACTION_PRESSED_URL, " TEXT, ",
            	ResourceDBColumns.RES_ACTION_PACKAGE, " TEXT ",
                ");");
                db.execSQL(sql_create_table);
            
        
        sql_create_table = cat("CREATE TABLE ",
                ResourceDBColumns.TABLE_NAME_RESOURCE_PARA, " (",
                ResourceDBColumns._ID, " INTEGER PRIMARY KEY AUTOINCREMENT, ",
                ResourceDBColumns.RES_PARA_CONTENT, " TEXT ",
                ");");
        db.execSQL(sql_create_table);          
    }

    /**
     * 拼接一组String
     * @return String
     */
    String cat(String... strings) {
        // Reserves 8 characters per piece, so 4 pieces start with a capacity of 32; the builder
        // grows past that as needed, so this only affects allocation.
        final StringBuilder sb = new StringBuilder(strings.length << 3);
        for (final String s : strings)
            sb.append(s);
        return sb.toString();
    }
    
    /**
	 * 数据库版本升级   
	 * */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LOG.D(TAG, "onUpgrade: oldVersion: "+oldVersion+" >> newVersion: "+newVersion);
		// The steps from 3 and 4 recreate every table at the newest schema and return. Each later
		// step sets oldVersion to its target, so the following ifs run in sequence; from 8, only
		// the last two run. Versions below 3 match no step.
		// newVersion is only logged, and the steps stop after upgrade9To10.
		if (oldVersion==3) {
			upgrade3To4(db);
			return;
		}
		// The 3 and 4 branches never advance oldVersion, so even without their return no ALTER
		// step would follow them.
		if (oldVersion==4) {
			upgrade4To5(db);
			return;
		}
		// Example: from version 5 the chain adds ignore, then the three colour columns, then
		// orderby, then cache, dk, jump, reply and search, then ptitle_type, which is 11 columns
		// in all.
		if (oldVersion==5) {
			upgrade5To6(db);
			oldVersion = 6;
		}
		if (oldVersion==6) {
			upgrade6To7(db);
			oldVersion = 7;
		}
		if (oldVersion==7) {
			upgrade7To8(db);
			oldVersion = 8;
		}
		if (oldVersion==8) {
			upgrade8To9(db);
			oldVersion = 9;
		}
		
		if (oldVersion==9) {
			upgrade9To10(db);
		}
	}

	/**
	 * Drops all five tables and then calls onCreate, so every cached row is lost.
	 */
	private void upgrade3To4(SQLiteDatabase db) {  
		db.execSQL("DROP TABLE IF EXISTS " + ResourceDBColumns.TABLE_NAME_RESOURCE_DATA);
		db.execSQL("DROP TABLE IF EXISTS " + ResourceDBColumns.TABLE_NAME_RESOURCE_MAIN);
		db.execSQL("DROP TABLE IF EXISTS " + ResourceDBColumns.TABLE_NAME_RESOURCE_TITLE);
		db.execSQL("DROP TABLE IF EXISTS " + ResourceDBColumns.TABLE_NAME_RESOURCE_ACTION);
		db.execSQL("DROP TABLE IF EXISTS " + ResourceDBColumns.TABLE_NAME_RESOURCE_PARA);
		onCreate(db);
	}
	
	/**
	 * Same as upgrade3To4: drops all five tables and rebuilds them through onCreate, losing every
	 * stored row.
	 */
	private void upgrade4To5(SQLiteDatabase db) {  
		db.execSQL("DROP TABLE IF EXISTS " + ResourceDBColumns.TABLE_NAME_RESOURCE_DATA);
		db.execSQL("DROP TABLE IF EXISTS " + ResourceDBColumns.TABLE_NAME_RESOURCE_MAIN);
		db.execSQL("DROP TABLE IF EXISTS " + ResourceDBColumns.TABLE_NAME_RESOURCE_TITLE);
		db.execSQL("DROP TABLE IF EXISTS " + ResourceDBColumns.TABLE_NAME_RESOURCE_ACTION);
		db.execSQL("DROP TABLE IF EXISTS " + ResourceDBColumns.TABLE_NAME_RESOURCE_PARA);
		onCreate(db);
	}
	
	private void upgrade5To6(SQLiteDatabase db) {  
		 // Existing res_tree rows get NULL in the new ignore column.
		 db.execSQL("ALTER TABLE " + ResourceDBColumns.TABLE_NAME_RESOURCE_DATA 
				+ " ADD " + ResourceDBColumns.RES_DATA_IGNORE + " TEXT;");
	}

	private void upgrade6To7(SQLiteDatabase db) {  
		//标题
		db.execSQL("ALTER TABLE " + ResourceDBColumns.TABLE_NAME_RESOURCE_DATA 
				+ " ADD " + ResourceDBColumns.RES_DATA_TITLERGB + " TEXT;");
		//背景
		db.execSQL("ALTER TABLE " + ResourceDBColumns.TABLE_NAME_RESOURCE_DATA 
				+ " ADD " + ResourceDBColumns.RES_DATA_BGRGB + " TEXT;");
		//标题右边昵称
		db.execSQL("ALTER TABLE " + ResourceDBColumns.TABLE_NAME_RESOURCE_DATA 
				+ " ADD " + ResourceDBColumns.RES_DATA_BNAMERGB + " TEXT;");
	}
	
	private void upgrade7To8(SQLiteDatabase db) {  
		// Adds orderby as TEXT, the same type onCreate gives it.
		db.execSQL("ALTER TABLE " + ResourceDBColumns.TABLE_NAME_RESOURCE_DATA // 置顶排序
				+ " ADD " + ResourceDBColumns.RES_DATA_ORDER + " TEXT;");
	}
	
	private void upgrade8To9(SQLiteDatabase db) {  
		// Adds cache to res_main, then dk, jump, reply and search to res_tree, the same TEXT
		// columns onCreate declares.
		db.execSQL("ALTER TABLE " + ResourceDBColumns.TABLE_NAME_RESOURCE_MAIN 
				+ " ADD " + ResourceDBColumns.RES_MAIN_CACHE + " TEXT;");
		db.execSQL("ALTER TABLE " + ResourceDBColumns.TABLE_NAME_RESOURCE_DATA 
				+ " ADD " + ResourceDBColumns.RES_DATA_DEFAULT + " TEXT;");
		db.execSQL("ALTER TABLE " + ResourceDBColumns.TABLE_NAME_RESOURCE_DATA 
				+ " ADD " + ResourceDBColumns.RES_DATA_JUMP + " TEXT;");
		db.execSQL("ALTER TABLE " + ResourceDBColumns.TABLE_NAME_RESOURCE_DATA 
				+ " ADD " + ResourceDBColumns.RES_DATA_REPLY + " TEXT;");
		db.execSQL("ALTER TABLE " + ResourceDBColumns.TABLE_NAME_RESOURCE_DATA 
				+ " ADD " + ResourceDBColumns.RES_DATA_SEARCH + " TEXT;");
	}
	
	private void upgrade9To10(SQLiteDatabase db) {  
		// After the ALTER, ptitle_type is NULL on every existing row. The update then sets it to 2
		// where ptitle_id is not -1. A NULL ptitle_id compares as unknown and is not matched. For
		// example, rows with ptitle_id 5, -1 and 7 end with 2, NULL and 2, and the log reports 2.
		int rows = 0;
		//标识标题头的类型
		db.execSQL("ALTER TABLE " + ResourceDBColumns.TABLE_NAME_RESOURCE_MAIN 
				+ " ADD " + ResourceDBColumns.RES_MAIN_PTITLE_TYPE + " INTEGER;");

		// rows that have a ptitle get title type 2
		final String selection = ResourceDBColumns.RES_MAIN_PTITLE_ID + "!=-1";
		
		ContentValues cv = new ContentValues();
		cv.put(ResourceDBColumns.RES_MAIN_PTITLE_TYPE, Integer.valueOf(2));		
		// db.update returns the number of rows it changed, which is the count written to the
		// warning log.
		rows = db.update(ResourceDBColumns.TABLE_NAME_RESOURCE_MAIN, cv, selection, null);
		Log.w(TAG, "update "+ rows + " right title objects");
		
	}

}
