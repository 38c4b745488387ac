/*
 * Keeps a set of distinct strings in one table of a SQLite database. A constructor picks the
 * database name (default serial_set) and the table (default default_table), opens the helper and
 * creates the table. useTable can later switch to another table in the same database. Each table
 * has a single text primary-key column, so adding a string that is already there replaces its row
 * instead of duplicating it. The no-argument constructor opens nothing.
 */
package net.zenvotro.winbase.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.winbase.utils.UtilsStringBuilder;

import org.json.JSONObject;

/**
 * 集合, 会把数据序列化到SQLite中, 从而能够支持跨进程共享数据.
 */
public class SerialSet {

    private Context mContext;
    private SqlHelper dbHelper;
    private String tableName;

    private static final String DEF_DB  = "serial_set";
    private static final String DEF_TAB = "default_table";

    /**
     * The database version is fixed at 1 and both lifecycle hooks are empty; each table is made by
     * createTable instead.
     */
    private static class SqlHelper extends SQLiteHelper {
        public SqlHelper(Context context, String name) {
            super(context, name, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public SerialSet() {
        super();
    }

    public SerialSet(Context context) {
        super();
        open(context, DEF_DB, DEF_TAB);
    }

    public SerialSet(Context context, String dbName) {
        super();
        open(context, dbName, DEF_TAB);
    }

    public SerialSet(Context context, String dbName, String tableName) {
        super();
        open(context, dbName, tableName);
    }

    public void close() {
        mContext = null;
        tableName = null;

        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    /**
     * mContext marks the instance as opened. It is set last, so if creating the helper or the
     * table fails, the instance is left unmarked.
     */
    private void open(Context context, String dbName, String tableName) {
        if (mContext != null) {
            throw new IllegalAccessError("database already open ! ");
        }

        dbHelper = new SqlHelper(context, dbName);
        dbHelper.getWritableDatabase();
        useTable(tableName);
        mContext = context;
    }

    /**
     * Switching creates the new table if it is missing. Later adds, removes and queries go to it,
     * and the old table keeps its rows.
     */
    public void useTable(String tableName) {
        this.tableName = tableName;
        createTable();
    }

    private void createTable() {
        UtilsStringBuilder sb = new UtilsStringBuilder(128);
        // The table name goes into the SQL text unquoted, so it has to be a valid SQLite
        // identifier.
        sb.append("create table if not exists ", this.tableName); //$NON-NLS-1$
        sb.append(" (value text primary key);"); //$NON-NLS-1$
        dbHelper.execSQL(sb.toString());
    }

    public Context getContext() {
        return mContext;
    }

    public String getTableName() {
        return tableName;
    }

    public void add(String str) {

        if (str == null) {
            throw new IllegalArgumentException("Can not put null string!");
        }

        ContentValues values = new ContentValues();
        values.put("value", str);

        // Replace on conflict: adding "a" twice leaves a single "a" row.
        dbHelper.insertOrReplace(tableName, values);
    }

    public void remove(String str) {
        dbHelper.delete(tableName, "value=?", str);
    }

    public void update(final String oldStr, final String newStr) {
        dbHelper.transaction(new VoidCallable() {

            @Override
            public void call() throws Exception {

                // Remove runs before add inside one transaction, so update("a", "a") leaves "a" in
                // place. A null newStr makes add throw inside the callable.
                remove(oldStr);
                add(newStr);
            }
        });
    }

    public List<String> getAll() {

        Cursor c = dbHelper.queryTable(tableName);
        List<String> list = new ArrayList<String>(c.getCount());
        while (c.moveToNext()) {
            String s = c.getString(0);
            list.add(s);
        }

        c.close();

        return list;
    }

    public String first(String defValue) {

        // Values sort as text, so with "9" and "10" stored, first returns "10" and last returns
        // "9". defValue comes back when the object from queryOne has no value key.
        String sql = "select value from " + tableName + " order by value asc limit 1";
        JSONObject json = dbHelper.queryOne(sql);
        return json.optString("value", defValue);
    }

    public String last(String defValue) {

        String sql = "select value from " + tableName + " order by value desc limit 1";
        JSONObject json = dbHelper.queryOne(sql);
        return json.optString("value", defValue);
    }

    public void clear() {
        dbHelper.delete(tableName);
    }
}
