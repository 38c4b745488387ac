/*
 * Creates and upgrades the SQLite file wintab.db, which holds the info, action and container page
 * tables named in WinTabDBColumns. onCreate builds each CREATE TABLE statement by joining string
 * pieces with cat and runs them one after another. onUpgrade starts at the step for the stored
 * version and falls through every later step, so a version 1 database passes through steps 2 to 5.
 * The version passed to the constructor decides whether onUpgrade runs; the operator passes
 * DB_VERSION.
 */
package poly.net.zenvotro.wincrm.component.view.tab;

import static poly.net.zenvotro.wincrm.component.view.tab.WinTabDBColumns.*;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class WinTabDBOpenHelper extends SQLiteOpenHelper {
	
	private static final String TAG = WinTabDBOpenHelper.class.getSimpleName();
	/**
	 * Raising this needs a case in onUpgrade for the previous value; otherwise a database at that
	 * version gets no upgrade steps.
	 */
	public static final int DB_VERSION = 5;
	private static final String mDBName = "wintab.db";
	public WinTabDBOpenHelper(Context context, int version) {
		super(context, mDBName, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// One builder is reused for all three statements, and setLength(0) empties it between
		// them.
		StringBuilder sb = new StringBuilder();
		
		// InfoTable
		sb.append(cat(
				"CREATE TABLE ",
				 INFO_TABLE_NAME ,
				" (",

					_ID ,
					" INTEGER PRIMARY KEY AUTOINCREMENT",
					", ",
					
					TYPE,
					" INTEGER UNIQUE",
					", ",
					
					VERSION ,
					" TEXT",
					", ",
					
					ERROR ,
					" TEXT",
					", ",
					
					CTLEN,
					" TEXT",
					", ",
					
					CONTENT ,
					" TEXT",
					", ",
					
					FLLEN,
					" TEXT",
					", ",
					
					FILE,
					" TEXT",
					", ",
					
					UPLOAD,
					" TEXT",
					", ",
					
					TIMESTAMP,
					" INTEGER ",
					");"));
		// Each statement runs right after it is built, since execSQL runs a single statement.
		// Because type is UNIQUE here, a replace insert with an existing type removes the old row
		// and inserts a new one.
		db.execSQL(sb.toString());
		
		// ActionTable
		sb.setLength(0);
        sb.append(cat("CREATE TABLE ",
                    ACTION_TABLE_NAME,
                    " (",

                        _ID,
                        " INTEGER PRIMARY KEY AUTOINCREMENT, ",
                        
                        TYPE,
                        " INTEGER, ",
                        
                        ACTIONID,
                        " TEXT, ",
                        
                        DELAY,
                        " INTEGER, ",
                        
                        EXTRAS,
                        " TEXT, ",
                        
                        EXE,
                        " INTEGER, ",

                        PERIOD,
                        " INTEGER, ",

                        MSG,
                        " TEXT, ",

                        PAGE,
                        " TEXT ",
                        ");"));
        db.execSQL(sb.toString());

        // WinContainerPageTable
        sb.setLength(0);
        // Unlike InfoTable, type is not unique here, so a replace insert conflicts only when the
        // values carry an existing _ID.
        sb.append(cat("CREATE TABLE ",
                     CONTAINERPAGE_TABLE_NAME,
                     " (",

                        _ID,
                        " INTEGER PRIMARY KEY AUTOINCREMENT, ",

                        TYPE,
                        " INTEGER, ",

                        TITLE,
                        " TEXT, ",

                        LEVEL,
                        " INTEGER, ",

                        ORDER,
                        " INTEGER, ",

                        ICON,
                        " TEXT, ",

                        ICON_ID,
                        " INTEGER, ",

                        DESCRIPTION,
                        " TEXT, ",

                        STATE,
                        " INTEGER, ",

                        PACKAGENAME,
                        " TEXT, ",

                        ENTRY_ACTIVITY,
                        " TEXT, ",

                        APKNAME,
                        " TEXT, ",

                        APKFULLPATH,
                        " TEXT, ",

                        APKINSTALLED,
                        " INTEGER, ",

                        PLUGINID,
                        " INTEGER, ",

                        UPDATESTATE,
                        " INTEGER ",

                        ");"));
        db.execSQL(sb.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, "onUpgrade: " + oldVersion + " >> " + newVersion);
		// The cases have no break, so execution falls through from the stored version's step to
		// every later one; for example, oldVersion 3 runs upgradeToVersion4 and then
		// upgradeToVersion5.
		switch (oldVersion) {
		case 1:
			upgradeToVersion2(db);
		case 2:
			upgradeToVersion3(db);
		case 3:
			upgradeToVersion4(db);
        case 4:
            upgradeToVersion5(db);
		// A version with no case, such as 5 or higher, runs no steps.
		default:
			break;
		}
	}
	
	/**
	 * SQLite requires a non-null default when ALTER TABLE adds a NOT NULL column, so these columns
	 * default to the empty string.
	 */
	private void upgradeToVersion2(SQLiteDatabase db){
        final String sql = "ALTER TABLE " + "NaviTable" + " ADD " + "smsr" + " TEXT NOT NULL DEFAULT '';";
        db.execSQL(sql);
        final String sqllogin = "ALTER TABLE " + "NaviTable" + " ADD " + "logintype" + " TEXT NOT NULL DEFAULT '';";
        db.execSQL(sqllogin);
	}

	/**
	 * Drops NaviTable and then calls onCreate for the three current tables; any exception is
	 * logged and the upgrade goes on to the next step.
	 */
	private void upgradeToVersion3(SQLiteDatabase db){
		try{
			// drop the old navi table
			String name = "NaviTable";
			db.execSQL("DROP TABLE IF EXISTS " + name);
			onCreate(db);	
		}catch (Exception e){
			Log.e(TAG, "deal with the navi table error", e);
		}
	}

    /**
     * If one ALTER fails, the ones after it are skipped and a warning is logged, and the upgrade
     * still continues to step 5.
     */
    private void upgradeToVersion4(SQLiteDatabase db){
        try {
            final String p = "ALTER TABLE " + "ActionTable" + " ADD " + "period" + " INTEGER;";
            db.execSQL(p);
            final String m = "ALTER TABLE " + "ActionTable" + " ADD " + "msg" + " TEXT;";
            db.execSQL(m);
            final String pa = "ALTER TABLE " + "ActionTable" + " ADD " + "page" + " TEXT;";
            db.execSQL(pa);
        } catch (Exception e) {
            Log.w(TAG, "ActionTable columns already present", e);
        }
    }

    /**
     * IF EXISTS keeps this from failing when step 3 has already removed the table.
     */
    private void upgradeToVersion5(SQLiteDatabase db) {
        String cmd = "DROP TABLE IF EXISTS NaviTable";
        db.execSQL(cmd);
    }
	
	/**
	 * Joins the pieces in order, so cat("a", "bc") returns "abc"; the starting capacity of eight
	 * characters per piece is only a hint, and the builder grows as needed.
	 */
	String cat(String... ss) {
		StringBuilder sb = new StringBuilder(ss.length << 3);
		for (String s : ss) {
			sb.append(s);
		}
		return sb.toString();
	}

}
