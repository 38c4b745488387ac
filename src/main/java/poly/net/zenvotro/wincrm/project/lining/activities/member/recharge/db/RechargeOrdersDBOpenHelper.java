/*
 * Creates and upgrades the database file that holds the recharge orders table. When the database
 * is first opened, SQLiteOpenHelper calls onCreate, which joins each column constant with its SQL
 * type into one CREATE TABLE statement. When the stored version is lower than the requested one,
 * onUpgrade drops the table and rebuilds it, so every stored order is lost. The one-argument
 * constructor requests DB_VERSION, and the other one lets the caller pass a version.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.member.recharge.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RechargeOrdersDBOpenHelper extends SQLiteOpenHelper {

    public final static String DB_NAME = "recharge_orders_db";

    /**
     * Raising this value makes existing databases run onUpgrade on their next open, which empties
     * the table.
     */
    public final static int DB_VERSION = 3;

    public RechargeOrdersDBOpenHelper(Context context) {

        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * If the version passed here is lower than the stored one, SQLiteOpenHelper calls onDowngrade,
     * which is not overridden, and its default throws.
     */
    public RechargeOrdersDBOpenHelper(Context context, int version) {

        super(context, DB_NAME, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Gives "CREATE TABLE recharge_orders (_id INTEGER PRIMARY KEY,orderno TEXT,user
        // TEXT,...,alipay_order_signature TEXT);". Only the last column's type has no trailing
        // comma, so a new column must be added before it or that comma must be moved.
        String sql_create_table = cat("CREATE TABLE ",
                                      RechargeOrdersDBColumns.RECHARGE_ORDERS_TABLE_NAME,
                                      " (",
                                      RechargeOrdersDBColumns._ID, " INTEGER PRIMARY KEY,",
                                      RechargeOrdersDBColumns.ORDER_NO,           " TEXT,",
                                      RechargeOrdersDBColumns.USER,               " TEXT,",
                                      RechargeOrdersDBColumns.MEMBER_CARD_NO,     " TEXT,",
                                      RechargeOrdersDBColumns.CINEMA_POI,         " TEXT,",
                                      RechargeOrdersDBColumns.CINEMA_NAME,        " TEXT,",
                                      RechargeOrdersDBColumns.RECHARGE_SUITE_ID,      " TEXT,",
                                      RechargeOrdersDBColumns.RECHARGE_SUITE_NAME,    " TEXT,",
                                      RechargeOrdersDBColumns.RECHARGE_SUITE_DESC,    " TEXT,",
                                      RechargeOrdersDBColumns.RECHARGE_SUITE_EXPIRED, " TEXT,",
                                      RechargeOrdersDBColumns.PAY_MONEY,          " REAL,",
                                      RechargeOrdersDBColumns.RECHARGE_MONEY,     " REAL,",
                                      RechargeOrdersDBColumns.CREATED_TIME,  " TEXT," ,
                                      RechargeOrdersDBColumns.STATUS, " INTEGER,",
                                      RechargeOrdersDBColumns.PAY_METHOD, " TEXT,",
                                      RechargeOrdersDBColumns.ALIPAY_PUBKEY, " TEXT,",
                                      RechargeOrdersDBColumns.ALIPAY_ORDERINFO, " TEXT,",
                                      RechargeOrdersDBColumns.ALYPAY_ORDER_SIGNATURE, " TEXT",
                                      ");");

        db.execSQL(sql_create_table);
    }

    /**
     * Concatenates the parts in order. StringBuilder appends a null part as the text "null".
     */
    public String cat(String... parts) {

        // The initial capacity is 8 characters per part; for example, the 40 parts of the CREATE
        // statement give 320. The builder grows past this as needed.
        StringBuilder stringBuilder = new StringBuilder(parts.length << 3);
        for (String part : parts) {

            stringBuilder.append(part);
        }

        return stringBuilder.toString();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
            int newVersion) {

        // Existing rows are not migrated; the table is dropped and then rebuilt from the current
        // column list.
        db.execSQL("DROP TABLE " + RechargeOrdersDBColumns.RECHARGE_ORDERS_TABLE_NAME);
        onCreate(db);
    }
}
