package net.zenvotro.winbase.upload.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UploadDbHelper extends SQLiteOpenHelper {
	
	private static final String DB_NAME = "upload.db";
	/**
	 * Existing installs get onUpgrade, not onCreate, when this rises, so a schema change needs its
	 * own statements there.
	 */
	private static final int DB_VERSION = 1;

	public UploadDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createUploadTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	private void createUploadTable(SQLiteDatabase db) {
		// Column names come from UploadDbClumns, so renaming a constant there changes the created
		// schema and every query that uses it.
		StringBuilder sql = new StringBuilder(cat("CREATE TABLE IF NOT EXISTS ", UploadDbClumns.TABLE_NAME, "(",
        		UploadDbClumns._ID, " INTEGER PRIMARY KEY NOT NULL, ", UploadDbClumns.TYPE, " INTEGER, ",
        		UploadDbClumns.URL, " TEXT, ", UploadDbClumns.INFO, " TEXT, ", UploadDbClumns.FILE, " TEXT, ",
        		UploadDbClumns.NEEDACCOUNT, " INTEGER, ", UploadDbClumns.ENCRYPT, " INTEGER, ", UploadDbClumns.ISDEL, " INTEGER, ",
        		UploadDbClumns.STATUS, " INTEGER, ", UploadDbClumns.RESPONSE, " TEXT ", " );"));
        db.execSQL(sql.toString());
    }
	
	String cat(String... parts) {
        // The capacity is only a sizing hint. The CREATE statement passes 24 parts, so it starts
        // at 24 << 3 = 192 chars and grows as needed.
        StringBuilder sb = new StringBuilder(parts.length << 3);
        for (String s : parts)
            sb.append(s);
        return sb.toString();
    }

}
