/*
 * Reads and writes the cache database through one shared instance. Error codes are saved in one
 * transaction and looked up by code. Data source requests are stored as whole JSON text under
 * their source name and rebuilt on read. The access methods catch exceptions, log them and report
 * failure as false or null. The exception is the two save methods, which open the writable
 * database before their try block.
 */
package net.zenvotro.winbase.datasrc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import net.zenvotro.winbase.datasrc.entity.DataSrcEntity;
import net.zenvotro.winbase.datasrc.entity.ErrorCodeEntity;
import net.zenvotro.winbase.utils.UtilsClose;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

/**
 *
 * 数据源访问相关数据库操作的提供者类
 *
 */
public class DataSrcDBOperation {

    private static final String TAG = DataSrcDBOperation.class.getSimpleName();
    private DataSrcDBHelper mHelper;
    private Context mContext;

    private static DataSrcDBOperation sInstance;

    /**
     * The instance is created on the first call and reused afterwards. It is built from the
     * application context, so the helper never keeps a shorter-lived context.
     */
    public static DataSrcDBOperation getInstance(Context ctx) {
        if (null == sInstance) {
            sInstance = new DataSrcDBOperation(ctx.getApplicationContext());
        }
        return sInstance;
    }

    private DataSrcDBOperation(Context ctx) {
        mHelper = new DataSrcDBHelper(ctx);
    }

    /**
     * 保存错误码表
     * @param datas
     * @return
     */
    public boolean saveErrorCodes(List<ErrorCodeEntity> datas) {
        boolean success = false;
        // A null or empty list opens no database and returns false.
        if (datas != null && !datas.isEmpty()) {
            SQLiteDatabase db = mHelper.getWritableDatabase();
            try {
                db.beginTransaction();
                // One ContentValues is reused; each loop pass overwrites both keys before the
                // replace, so no value carries over from the previous row.
                ContentValues values = new ContentValues();
                for (ErrorCodeEntity entity : datas) {
                    values.put(DataSrcDBColumns.TbErrorCode._ID, entity.mErrorCode);
                    values.put(DataSrcDBColumns.TbErrorCode.ERROR_DESC, entity.mErrorDesc);
                    // replace inserts the row, or overwrites the row with the same _ID, so when a
                    // code appears twice in the list the last description wins.
                    db.replace(DataSrcDBColumns.TbErrorCode.TB_NAME, null, values);
                }
                // Marking success before endTransaction makes the finally block commit. If any
                // replace throws, this step is skipped and endTransaction rolls back every row of
                // the batch.
                db.setTransactionSuccessful();
                success = true;
            } catch (Exception e) {
                WinLog.E(TAG, e.getMessage());
            } finally {
                db.endTransaction();
            }
        }
        return success;
    }

    /**
     * 查询错误码信息
     * @param code
     * @return
     */
    public ErrorCodeEntity getErrorCode(int code) {
        ErrorCodeEntity ec = null;
        Cursor cr = null;
        try {
            SQLiteDatabase db = mHelper.getReadableDatabase();
            // The int code becomes a string selection argument, e.g. 12 becomes "12".
            cr = db.query(DataSrcDBColumns.TbErrorCode.TB_NAME, null, DataSrcDBColumns.TbErrorCode._ID + "=?",
                    new String[] {
                        code + ""
                    }, null, null, null);
            // Only the first row is read; _ID is the primary key, so at most one row matches. When
            // nothing matches, the result stays null.
            if (null != cr && cr.moveToNext()) {
                ec = new ErrorCodeEntity();
                ec.mErrorCode = cr.getInt(cr.getColumnIndex(DataSrcDBColumns.TbErrorCode._ID));
                ec.mErrorDesc = cr.getString(cr.getColumnIndex(DataSrcDBColumns.TbErrorCode.ERROR_DESC));
            }
        } catch (Exception e) {
            WinLog.E(TAG, e.getMessage());
        } finally {
            UtilsClose.close(cr);
        }
        return ec;
    }

    /**
     * 删除所有错误码
     * @return
     */
    public boolean clearErrorCodes() {
        boolean success = false;
        try {
            SQLiteDatabase db = mHelper.getWritableDatabase();
            // A null where clause deletes every row. This runs without a transaction and also
            // returns true when the table was already empty.
            db.delete(DataSrcDBColumns.TbErrorCode.TB_NAME, null, null);
            success = true;
        } catch (Exception e) {
            WinLog.E(TAG, e.getMessage());
        }
        return success;
    }

    /**
     * 保存数据源信息
     * @param dataSrcEntity
     * @return
     */
    public boolean saveDataSrc(DataSrcEntity dataSrcEntity) {
        boolean success = false;
        // The database is opened before the try, so a failure to open it reaches the caller
        // instead of returning false.
        SQLiteDatabase db = mHelper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(DataSrcDBColumns.TbDataSrc.SRC_NAME, dataSrcEntity.getDataSrc());
            // The whole request JSON, including any updated timestamp, is stored as text and
            // replaces the earlier row for the same source name.
            values.put(DataSrcDBColumns.TbDataSrc.SRC_DATA, dataSrcEntity.toJsonObject().toString());
            db.replace(DataSrcDBColumns.TbDataSrc.TB_NAME, null, values);
            success = true;
        } catch (Exception e) {
            WinLog.E(TAG, e.getMessage());
        }
        return success;
    }

    /**
     * 查询对应数据源的信息
     * @param dataSrcName
     * @return
     */
    public DataSrcEntity getDataSrc(String dataSrcName) {
        DataSrcEntity ds = null;
        Cursor cr = null;
        try {
            SQLiteDatabase db = mHelper.getReadableDatabase();
            cr = db.query(DataSrcDBColumns.TbDataSrc.TB_NAME, null, DataSrcDBColumns.TbDataSrc.SRC_NAME + "=?",
                    new String[] {
                        dataSrcName
                    }, null, null, null);
            if (null != cr && cr.moveToNext()) {
                String jsonStr = cr.getString(cr.getColumnIndex(DataSrcDBColumns.TbDataSrc.SRC_DATA));
                // Malformed stored text makes the JSONObject constructor throw, which is logged
                // and gives null; a name with no row also gives null.
                ds = DataSrcEntity.creatByJsonObject(new JSONObject(jsonStr));
            }
        } catch (Exception e) {
            WinLog.E(TAG, e.getMessage());
        } finally {
            UtilsClose.close(cr);
        }
        return ds;
    }
}
