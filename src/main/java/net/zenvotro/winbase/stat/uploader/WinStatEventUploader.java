/*
 * Base for uploaders that send stored statistics events in batches. doUpLoader maps a protocol id
 * to the subclass for 432, 433 or 444 and starts its uploadEvent. Each subclass then reads rows
 * into mEvents, sends them through its mWinProtocol and gets the answer in onProtocolResult.
 * UploadStrategy is parsed from a JSON string and decides on every attempt whether to upload at
 * all, using a random roll against dice and a network check, and how many rows one batch takes.
 * Only the three-argument constructor creates a strategy.
 */
package net.zenvotro.winbase.stat.uploader;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Random;

import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.stat.event.WinStatBaseEvent;
import net.zenvotro.winbase.utils.UtilsNetwork;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONObject;

public abstract class WinStatEventUploader implements WinProtocolBase.onResultCallback {
    public static final String TAG = "WinStatEventUploader";
    protected Context mContext;
    protected WinProtocolBase mWinProtocol;
    protected UploadStrategy mUploadStrategy;
    /**
     * Events of the batch in flight; subclasses fill it in initEvents and empty it when the
     * protocol result arrives.
     */
    protected ArrayList<WinStatBaseEvent> mEvents;
    public int mProtocolId;

    public WinStatEventUploader(Context context, int protocolId) {
        mProtocolId = protocolId;
        mContext = context;
        mEvents = new ArrayList<WinStatBaseEvent>();
    }

    public WinStatEventUploader(Context context, String protocolId) {
        WinLog.D(TAG, "create uploader for protocol id: " + protocolId);
        // Integer.valueOf throws NumberFormatException when protocolId is not a decimal integer.
        mProtocolId = Integer.valueOf(protocolId);
        mContext = context;
        mEvents = new ArrayList<WinStatBaseEvent>();
    }

    /**
     * 根据上传策略创建上传器
     *
     * @param uploadStrategy json格式
     * {dice:xxx,amount:xxx,netenv:xxx} dice是上传概率：0~100;amount是单次上传数量;netenv是上传网络环境
     */
    public WinStatEventUploader(Context context, int protocolId, String uploadStrategy) {
        WinLog.D(TAG, "create uploader for protocol id: " + protocolId);
        mProtocolId = protocolId;
        mContext = context;
        mEvents = new ArrayList<WinStatBaseEvent>();
        mUploadStrategy = new UploadStrategy(uploadStrategy);
    }
    
    public static void doUpLoader(Context context, int PROTOCOL_ID, String uploadStrategy){
    	WinStatEventUploader uploader = null;
        // Any other id creates no uploader, so the call does nothing.
        switch (PROTOCOL_ID) {
            case 432:
                uploader = new WinStatEventUploaderFor432(context, PROTOCOL_ID, uploadStrategy);
                break;
            case 433:
                uploader = new WinStatEventUploaderFor433(context, PROTOCOL_ID, uploadStrategy);
                break;
            case 444:
                uploader = new WinStatEventUploaderFor444(context, PROTOCOL_ID, uploadStrategy);
                break;
            default:
                break;
        }

        if (uploader != null) {
        	uploader.uploadEvent();
        }
    }
    

    /**
     * 根据cursor中的内容初始化对应的事件类型
     *
     * @param c 上传event的cursor
     */
    public abstract void initEvents(Cursor c);

    /**
     * 根据策略从数据库中取出对应的event,并上传
     */
    public abstract void uploadEvent();

    public class UploadStrategy {
        private static final String DICE = "dice";
        private static final String AMOUNT = "amount";
        private static final String NETENV = "netenv";
        private static final int ALWAYS_UPLOAD = 0;
        private static final int WIFI_UPLOAD = 1;
        private static final int G3_G4_UPLOAD = 2;
        //概率因子:0~100
        int mDice;
        //上传数量(单次),-1表示全部
        int mAmount;
        //上传网络环境，ALWAYS_UPLOAD：所有网络环境下都上传;WIFI_UPLOAD:仅wifi下上传;G3_G4_UPLOAD:G3、G4下上传
        int mNetEnv;

        public UploadStrategy(String uploadStrategy) {
            // A null or empty strategy gives fixed defaults: always upload, on any network, 500
            // events per batch.
            if (TextUtils.isEmpty(uploadStrategy)) {
                mDice = 100;
                mAmount = 500;
                mNetEnv = ALWAYS_UPLOAD;
            } else {
                // In a JSON strategy a missing amount means all events (-1), while a missing dice
                // or netenv keeps the int default 0, which for netenv is ALWAYS_UPLOAD. If parsing
                // throws partway, fields read before the error keep their values.
                mAmount = -1;
                try {
                    JSONObject jsonObject = new JSONObject(uploadStrategy);
                    if (jsonObject.has(DICE)) {
                        mDice = jsonObject.getInt(DICE);
                    }
                    if (jsonObject.has(AMOUNT)) {
                        mAmount = jsonObject.getInt(AMOUNT);
                    }
                    if (jsonObject.has(NETENV)) {
                        mNetEnv = jsonObject.getInt(NETENV);
                    }
                }
                catch (Exception e) {
                    WinLog.e(e.getMessage());
                }
            }
        }

        public int getUploadAmount() {
            return mAmount;
        }

        public boolean readyToUpdaload() {
            // A new Random seeded with the current time is made on each call.
            Random r = new Random(System.currentTimeMillis());
            // nextInt(100) yields 0 to 99, which the modulo by 101 leaves unchanged. With dice 100
            // every roll passes; with dice 50 the values 0 to 50 pass, 51 out of 100.
            int value = r.nextInt(100) % 101;
            // A passing roll can still be refused by the network rule: WIFI_UPLOAD needs wifi,
            // G3_G4_UPLOAD needs a mobile connection, and any other value uploads on any network.
            if (value <= mDice) {
                //满足网络环境
                if(mNetEnv == WIFI_UPLOAD && !UtilsNetwork.isWIFIConnected(mContext))
                    return false;
                if(mNetEnv == G3_G4_UPLOAD && !UtilsNetwork.isMOBILEConnected(mContext))
                    return false;
                return true;
            }
            return false;
        }
    }
}
