/*
 * Lazy singleton over DataSrcDBOperation that turns a cached error-code row into its description.
 */
package net.zenvotro.winbase.datasrc;

import android.content.Context;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.datasrc.db.DataSrcDBOperation;
import net.zenvotro.winbase.datasrc.entity.ErrorCodeEntity;

/**
 * 服务器数据源的本地缓存入口 (windatasrc_db), 目前供错误码描述使用.
 */
public class DataSrcManager {
    private static DataSrcManager sInstance;

    private Context mContext;

    private DataSrcManager(Context context) {
        mContext = context;
    }

    public static synchronized DataSrcManager getInstance() {
        if (sInstance == null) {
            // The Context is captured once, at the first call, so WinBase.setApplication must run
            // before it. A null captured here stays for the life of the process.
            sInstance = new DataSrcManager(WinBase.getApplication());
        }
        return sInstance;
    }

    /**
     * @return 缓存的错误码描述, 没有时为null
     */
    public String getErrorCodeDesc(int code) {
        ErrorCodeEntity entity = DataSrcDBOperation.getInstance(mContext).getErrorCode(code);
        // Null when the code has no cached row.
        return entity == null ? null : entity.mErrorDesc;
    }
}
