/*
 * Opens the SQLite cache file and, on first creation, builds the error code and data source tables
 * from the names in DataSrcDBColumns. Upgrades do nothing while the version stays at 1.
 */
package net.zenvotro.winbase.datasrc.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 *
 * 数据源访问相关缓存数据库处理类
 *
 */
public class DataSrcDBHelper extends SQLiteOpenHelper {

    // 数据库名称
    public static final String DB_NAME = "windatasrc_db";
    // 数据库版本
    public static final int DB_VERSION = 1;

    public DataSrcDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = null;
        // Error descriptions are keyed by the numeric code in _ID, so a replace with the same code
        // overwrites the earlier text.
        sql = cat("CREATE TABLE IF NOT EXISTS ", DataSrcDBColumns.TbErrorCode.TB_NAME,
                " ( ", DataSrcDBColumns.TbErrorCode._ID,
                " INTEGER PRIMARY KEY NOT NULL, ",
                DataSrcDBColumns.TbErrorCode.ERROR_DESC, " TEXT )");
        db.execSQL(sql);

        // Each data source is keyed by its name, so one cached JSON snapshot is held per source.
        sql = cat("CREATE TABLE IF NOT EXISTS ", DataSrcDBColumns.TbDataSrc.TB_NAME,
                " ( ", DataSrcDBColumns.TbDataSrc.SRC_NAME,
                " TEXT PRIMARY KEY NOT NULL, ",
                DataSrcDBColumns.TbDataSrc.SRC_DATA, " TEXT )");
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    String cat(String ...array) {
        // The starting capacity guesses eight characters per piece, e.g. five pieces start at 40;
        // the builder grows when the SQL is longer.
        StringBuilder sb = new StringBuilder(array.length << 3);
        for (String str : array) {
            sb.append(str);
        }
        return sb.toString();
    }
}
