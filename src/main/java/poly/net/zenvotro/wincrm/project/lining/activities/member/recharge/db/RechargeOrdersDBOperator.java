/*
 * Saves, finds, updates and deletes recharge orders, converting each RechargeOrderInfo object to
 * and from a row of the table defined by the column interface. getInstance returns one shared
 * instance, which opens a writable database when it is built and keeps that database for all later
 * calls. Every data method holds the same lock, so only one of them uses the connection at a time.
 * Lookups by order number and list lookups by user and card sort rows by creation time, newest
 * first, and map each row through translateItem. Two static helpers convert a string array to JSON
 * array text and back.
 */
package poly.net.zenvotro.wincrm.project.lining.activities.member.recharge.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import poly.net.zenvotro.wincrm.project.lining.activities.member.recharge.RechargeOrderInfo;

public class RechargeOrdersDBOperator {

    Context mContext;

    RechargeOrdersDBOpenHelper mDBOpenHelper;

    SQLiteDatabase mSqliteDB;

    /**
     * A zero-length array used only as the monitor shared by every synchronized block below.
     */
    private byte []lock=new byte[0];

    private static RechargeOrdersDBOperator sOperator;

    /**
     * Synchronized so that two first calls cannot build two instances. Only the context from the
     * first call is kept; contexts passed on later calls are ignored.
     */
    public static synchronized RechargeOrdersDBOperator getInstance(Context context) {

        if(sOperator==null) {
            sOperator=new RechargeOrdersDBOperator(context);
        }
        return sOperator;
    }

    private RechargeOrdersDBOperator(Context context){
        mContext        = context;
        mDBOpenHelper   = new RechargeOrdersDBOpenHelper(mContext);
        // Opening the database here runs onCreate or onUpgrade when they are needed. The first
        // getInstance call can therefore do disk work, and it throws if the database cannot be
        // opened.
        mSqliteDB       = mDBOpenHelper.getWritableDatabase();
    }

    /**
     * Writes every column except _ID, which SQLite assigns, and CINEMA_POI, which stays NULL. The
     * schema has no unique constraint on the order number, so inserting the same order number
     * twice stores two rows.
     */
    public boolean insert(RechargeOrderInfo item) {

        synchronized (lock) {

            ContentValues contentValues = new ContentValues();
            contentValues.put(RechargeOrdersDBColumns.ORDER_NO,     item.getOrderno());
            contentValues.put(RechargeOrdersDBColumns.USER,         item.getUser());
            contentValues.put(RechargeOrdersDBColumns.MEMBER_CARD_NO, item.getMemberCardNo());
            contentValues.put(RechargeOrdersDBColumns.CINEMA_NAME,   item.getCinemaName());
            contentValues.put(RechargeOrdersDBColumns.RECHARGE_SUITE_ID,   item.getRechargeSuiteId());
            contentValues.put(RechargeOrdersDBColumns.RECHARGE_SUITE_NAME,   item.getRechargeSuiteName());
            contentValues.put(RechargeOrdersDBColumns.RECHARGE_SUITE_DESC,   item.getRechargeSuiteDesc());
            contentValues.put(RechargeOrdersDBColumns.RECHARGE_SUITE_EXPIRED,   item.getRechargeSuiteExpired());
            contentValues.put(RechargeOrdersDBColumns.PAY_MONEY,   item.getPayMoney());
            contentValues.put(RechargeOrdersDBColumns.RECHARGE_MONEY,   item.getRechargeMoney());
            contentValues.put(RechargeOrdersDBColumns.CREATED_TIME,   item.getCreatedTime());
            contentValues.put(RechargeOrdersDBColumns.STATUS,    item.getStatus());
            contentValues.put(RechargeOrdersDBColumns.PAY_METHOD, item.getPayMethod());
            contentValues.put(RechargeOrdersDBColumns.ALIPAY_PUBKEY,  item.getAliPayPubkey());
            contentValues.put(RechargeOrdersDBColumns.ALIPAY_ORDERINFO,  item.getAliPayOrderInfo());
            contentValues.put(RechargeOrdersDBColumns.ALYPAY_ORDER_SIGNATURE,  item.getAliPayOrderSignature());

            long insertCode = mSqliteDB.insert(RechargeOrdersDBColumns.RECHARGE_ORDERS_TABLE_NAME,
                                               null, contentValues);

            // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails. Any id of
            // 0 or more counts as success.
            return (insertCode < 0) ? false : true;
        }
    }

    /**
     * Returns true as soon as the cursor has at least one row; the loop breaks on its first pass,
     * so it acts as a single moveToNext check, and the sort order plays no part here.
     */
    public boolean isExisted(String orderno) {

        boolean result = false;

        synchronized (lock) {

            String selexpr = RechargeOrdersDBColumns.ORDER_NO + "=?";

            Cursor cursor = mSqliteDB.query(RechargeOrdersDBColumns.RECHARGE_ORDERS_TABLE_NAME,
                                            RechargeOrdersDBColumns.RECHARGE_ORDERS_TABLE_ALL_COLUMNS,
                                            selexpr,
                                            new String[] {orderno},
                                            null,
                                            null,
                                            RechargeOrdersDBColumns.CREATED_TIME + " DESC");

            // A null cursor is treated the same as no match.
            if (cursor != null) {

                while (cursor.moveToNext()) {
                    result = true;
                    break;
                }
                cursor.close();
            }
            else {
                result = false;
            }
        }

        return result;
    }

    /**
     * When several rows share the order number, the first row in newest-first order is returned.
     * The method returns null when no row matches.
     */
    public RechargeOrderInfo query(String orderno) {

        RechargeOrderInfo item = null;

        synchronized (lock) {

            String selexpr = RechargeOrdersDBColumns.ORDER_NO + "=?";

            Cursor cursor = mSqliteDB.query(RechargeOrdersDBColumns.RECHARGE_ORDERS_TABLE_NAME,
                                            RechargeOrdersDBColumns.RECHARGE_ORDERS_TABLE_ALL_COLUMNS,
                                            selexpr,
                                            new String[] {orderno},
                                            null,
                                            null,
                                            RechargeOrdersDBColumns.CREATED_TIME + " DESC");

            if (cursor != null) {

                while (cursor.moveToNext()){
                    item = translateItem(cursor);
                    break;
                }
                cursor.close();
            }
        }
        return item;
    }

    /**
     * Returns an empty list when nothing matches, and null only if the cursor itself is null.
     * Selection arguments cannot be null, so a null user or card number makes the query throw.
     */
    public List<RechargeOrderInfo> query(String user, String cardno) {

        List<RechargeOrderInfo> ret = null;

        synchronized (lock) {

            String selexpr = RechargeOrdersDBColumns.USER           + "=? AND " +
                             RechargeOrdersDBColumns.MEMBER_CARD_NO + "=? " ;

            Cursor cursor = mSqliteDB.query(RechargeOrdersDBColumns.RECHARGE_ORDERS_TABLE_NAME,
                                            RechargeOrdersDBColumns.RECHARGE_ORDERS_TABLE_ALL_COLUMNS,
                                            selexpr,
                                            new String[] {user, cardno},
                                            null,
                                            null,
                                            RechargeOrdersDBColumns.CREATED_TIME + " DESC");
            if (cursor != null) {
                ret = new ArrayList<RechargeOrderInfo>();
                while (cursor.moveToNext()) {
                    RechargeOrderInfo item = translateItem(cursor);
                    ret.add(item);
                }
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * String.valueOf on a null status gives "null", which then has to match the stored status.
     * Because the column has INTEGER affinity, a status of "2" matches rows whose stored status is
     * 2.
     */
    public List<RechargeOrderInfo> query(String user, String cardno, String status) {

        List<RechargeOrderInfo> ret = null;

        synchronized (lock) {

            String selexpr = RechargeOrdersDBColumns.USER           + "=? AND " +
                             RechargeOrdersDBColumns.MEMBER_CARD_NO + "=? AND " +
                             RechargeOrdersDBColumns.STATUS   + "=? ";

            Cursor cursor = mSqliteDB.query(RechargeOrdersDBColumns.RECHARGE_ORDERS_TABLE_NAME,
                                            RechargeOrdersDBColumns.RECHARGE_ORDERS_TABLE_ALL_COLUMNS,
                                            selexpr,
                                            new String[] {user, cardno, String.valueOf(status)},
                                            null,
                                            null,
                                            RechargeOrdersDBColumns.CREATED_TIME + " DESC");
            if (cursor != null) {
                ret = new ArrayList<RechargeOrderInfo>();
                while (cursor.moveToNext()) {
                    RechargeOrderInfo item = translateItem(cursor);
                    ret.add(item);
                }
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Finds rows by order number and overwrites every other written column with the item's values.
     * All rows that share that order number are changed. The result is true whatever the affected
     * row count, including zero.
     */
    public boolean update(RechargeOrderInfo item) {

        synchronized (lock) {

            String    selexpr = RechargeOrdersDBColumns.ORDER_NO + "=?";
            ContentValues contentValues = new ContentValues();

            contentValues.put(RechargeOrdersDBColumns.USER,         item.getUser());
            contentValues.put(RechargeOrdersDBColumns.MEMBER_CARD_NO, item.getMemberCardNo());
            contentValues.put(RechargeOrdersDBColumns.CINEMA_NAME,   item.getCinemaName());
            contentValues.put(RechargeOrdersDBColumns.RECHARGE_SUITE_ID,   item.getRechargeSuiteId());
            contentValues.put(RechargeOrdersDBColumns.RECHARGE_SUITE_NAME,   item.getRechargeSuiteName());
            contentValues.put(RechargeOrdersDBColumns.RECHARGE_SUITE_DESC,   item.getRechargeSuiteDesc());
            contentValues.put(RechargeOrdersDBColumns.RECHARGE_SUITE_EXPIRED,   item.getRechargeSuiteExpired());
            contentValues.put(RechargeOrdersDBColumns.PAY_MONEY,     item.getPayMoney());
            contentValues.put(RechargeOrdersDBColumns.RECHARGE_MONEY,   item.getRechargeMoney());
            contentValues.put(RechargeOrdersDBColumns.CREATED_TIME,  item.getCreatedTime());
            contentValues.put(RechargeOrdersDBColumns.STATUS,    item.getStatus());
            contentValues.put(RechargeOrdersDBColumns.PAY_METHOD, item.getPayMethod());
            contentValues.put(RechargeOrdersDBColumns.ALIPAY_PUBKEY,  item.getAliPayPubkey());
            contentValues.put(RechargeOrdersDBColumns.ALIPAY_ORDERINFO,  item.getAliPayOrderInfo());
            contentValues.put(RechargeOrdersDBColumns.ALYPAY_ORDER_SIGNATURE,  item.getAliPayOrderSignature());

            mSqliteDB.update(RechargeOrdersDBColumns.RECHARGE_ORDERS_TABLE_NAME,
                                   contentValues,
                                   selexpr,
                                   new String[] { item.getOrderno() });
        }

        return true;
    }

    /**
     * Deletes every row with this order number, and returns false only when no row was removed.
     */
    public boolean delete(String orderno) {

        boolean result = true;

        synchronized (lock) {

            String selexpr = RechargeOrdersDBColumns.ORDER_NO + "=?";

            int rows = mSqliteDB.delete(RechargeOrdersDBColumns.RECHARGE_ORDERS_TABLE_NAME, selexpr,
                                   new String[] { orderno });
            if (rows <= 0) {
                result = false;
            }
        }

        return result;
    }

    /**
     * Looks up each value by column name, so the order of the projection array does not matter.
     * _ID and CINEMA_POI are not copied into the item. The integer status comes back as text; for
     * example, 2 becomes "2".
     */
    private RechargeOrderInfo translateItem(Cursor cursor) {

        RechargeOrderInfo item = new RechargeOrderInfo();
        item.setOrderno(cursor.getString(cursor.getColumnIndex(RechargeOrdersDBColumns.ORDER_NO)));
        item.setUser(cursor.getString(cursor.getColumnIndex(RechargeOrdersDBColumns.USER)));
        item.setMemberCardNo(cursor.getString(cursor.getColumnIndex(RechargeOrdersDBColumns.MEMBER_CARD_NO)));
        item.setCinemaName(cursor.getString(cursor.getColumnIndex(RechargeOrdersDBColumns.CINEMA_NAME)));
        item.setRechargeSuiteId(cursor.getString(cursor.getColumnIndex(RechargeOrdersDBColumns.RECHARGE_SUITE_ID)));
        item.setRechargeSuiteName(cursor.getString(cursor.getColumnIndex(RechargeOrdersDBColumns.RECHARGE_SUITE_NAME)));
        item.setRechargeSuiteDesc(cursor.getString(cursor.getColumnIndex(RechargeOrdersDBColumns.RECHARGE_SUITE_DESC)));
        item.setRechargeSuiteExpired(cursor.getString(cursor.getColumnIndex(RechargeOrdersDBColumns.RECHARGE_SUITE_EXPIRED)));
        item.setPayMoney(cursor.getFloat(cursor.getColumnIndex(RechargeOrdersDBColumns.PAY_MONEY)));
        item.setRechargeMoney(cursor.getFloat(cursor.getColumnIndex(RechargeOrdersDBColumns.RECHARGE_MONEY)));
        item.setCreatedTime(cursor.getString(cursor.getColumnIndex(RechargeOrdersDBColumns.CREATED_TIME)));
        item.setStatus(cursor.getString(cursor.getColumnIndex(RechargeOrdersDBColumns.STATUS)));
        item.setPayMethod(cursor.getString(cursor.getColumnIndex(RechargeOrdersDBColumns.PAY_METHOD)));
        item.setAliPayPubkey(cursor.getString(cursor.getColumnIndex(RechargeOrdersDBColumns.ALIPAY_PUBKEY)));
        item.setAliPayOrderInfo(cursor.getString(cursor.getColumnIndex(RechargeOrdersDBColumns.ALIPAY_ORDERINFO)));
        item.setAliPayOrderSignature(cursor.getString(cursor.getColumnIndex(RechargeOrdersDBColumns.ALYPAY_ORDER_SIGNATURE)));
        return item;
    }

    /**
     * A null array gives "", and otherwise each element is added in order; for example, {"a","b"}
     * becomes ["a","b"]. Any exception is printed, and the method then returns "".
     */
    public static String array2String(String[] array) {

        if (array == null) {
            return "";
        }

        String result = "";
        try {
            JSONArray jsonArray = new JSONArray();
            for (String value : array) {
                jsonArray.put(value);
            }
            result = jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reverses array2String, with one exception: "" is not valid JSON, so it fails to parse and
     * gives null rather than an empty array. Any parse or read failure also returns null.
     */
    public static String[] string2Array(String szArrays) {

        if (szArrays == null) {
            return null;
        }

        String[] result = null;
        try {
            JSONArray jsonArray = new JSONArray(szArrays);
            result = new String[jsonArray.length()];
            for (int i=0; i<jsonArray.length(); i++) {
                // getString turns non-string elements into text; for example, [1,2] gives
                // {"1","2"}.
                String item = jsonArray.getString(i);
                result[i] = item;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }
}
