/*
 * Keeps a long-lived push connection open from an Android service and passes its events to
 * listeners registered by the app. onCreate builds a LongConnectionManager from the settings in
 * WinPushInfoCenter, registers the connectivity and screen receivers, takes a partial wake lock,
 * arms a repeating wake alarm and goes foreground. Start commands, connectivity changes, closed
 * connections and changed connection info all lead to mReconnectRunnable or connect(), which dials
 * the URI built by getConnectCompleteUri. Incoming messages are deduplicated by id in the
 * database, converted to WinPushMessage and handed to receive listeners keyed by type; send
 * results and state changes fan out the same way. onDestroy tears everything down and, while push
 * stays enabled, schedules a restart.
 */
package net.zenvotro.winpush.sdk;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.ParserUtils;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.winpush.sdk.db.WinPushDBOperator;
import net.zenvotro.winpush.sdk.lc.core.LongConnectionException;
import net.zenvotro.winpush.sdk.lc.core.LongConnectionManager;
import net.zenvotro.winpush.sdk.lc.core.LongConnectionMessage;
import net.zenvotro.winpush.sdk.lc.core.LongConnectionMessageListener;
import net.zenvotro.winpush.sdk.lc.core.LongConnectionStateListener;

import org.json.JSONException;
import org.json.JSONObject;

public class WinPushService extends Service implements WinPushInterface {

    public static final String TAG = WinPushService.class.getSimpleName();

    private final static boolean DEBUG = false;

    private static final boolean SUPPORT_WAKE_LOCK = true;

    /**
     * Period of the repeating ELAPSED_REALTIME_WAKEUP alarm set in sendKeepWake, in milliseconds:
     * the first alarm fires 5000 ms after onCreate, then one every 5000 ms.
     */
    private static final long KEEP_WAKE_UP_INTERVAL = 5 * 1000;

    /**
     * Delay before mReconnectRunnable runs after the network returns or a start command arrives;
     * each post first removes any pending run, so a burst of events collapses into one attempt
     * 1000 ms after the last.
     */
    private static final long RECONNECT_DELAY_INTERVAL = 1 * 1000;

    // nonzero (an id of 0 leaves the service in the background), clear of the app's counting ids
    private static final int FOREGROUND_ID = Integer.MAX_VALUE;

    /**
     * Receive listeners grouped by message type with its high bit cleared; every access
     * synchronizes on this array.
     */
    SparseArray<List<IWinPushReceiveListener>> mReceiveListeners = new SparseArray<List<IWinPushReceiveListener>>();

    /**
     * Send-status listeners, grouped and locked the same way as mReceiveListeners.
     */
    SparseArray<List<IWinPushSendListener>> mSendListeners = new SparseArray<List<IWinPushSendListener>>();

    /**
     * Connection-state listeners; every access synchronizes on this list.
     */
    List<IWinPushStateChangedListener> mStateListeners = new ArrayList<IWinPushStateChangedListener>();

    /**
     * Supplies the connection URI, params, contact id, enabled flag and intervals; its change
     * callbacks restart the connection.
     */
    WinPushInfoCenter mInfoCenter;

    LongConnectionManager mLongConnectionManager;

    IBinder mBinder;

    /**
     * Cached result of isNetworkvalid, refreshed in onCreate, onStartCommand and on each
     * connectivity broadcast; connect() does nothing while it is false, and onClose schedules a
     * reconnect only while it is true.
     */
    private boolean mNetworkAvalid = false;

    /**
     * Stays false until onStartCommand finds network and settings or setAutoConnect sets it;
     * onClose reconnects only when it is true.
     */
    private boolean mAutoConnected;

    /**
     * Supplies the delay before reconnecting after an unexpected close.
     */
    WinPushReconnectStrategy mReconnectStategy;

    /**
     * Bound to the main looper, so mReconnectRunnable always runs on the main thread.
     */
    private Handler mReconnectHandler;

    /**
     * Holds the ids of received messages for duplicate detection in onRecv.
     */
    private WinPushDBOperator mDBOperator;

    private WinScreenMonitorReceiver mScreenMonitorReceiver;

    /**
     * Package-qualified action of the keep-wake alarm, set at the start of onCreate before the
     * intent filter and sendKeepWake use it.
     */
    private String mKeepWakeAction;

    BroadcastReceiver mConnectReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {

                mNetworkAvalid = isNetworkvalid();
                if (mNetworkAvalid){
                    // Reconnects only when both URI and params are configured; the runnable checks
                    // again and returns early if already connected.
                    if (!TextUtils.isEmpty(mInfoCenter.getConnectionUri())
                            && !TextUtils.isEmpty(mInfoCenter.getConnectionParams())) {
                        mReconnectHandler.removeCallbacks(mReconnectRunnable);
                        mReconnectHandler.postDelayed(mReconnectRunnable, RECONNECT_DELAY_INTERVAL);
                    }
                } else {
                    WinLog.d(TAG, "Network Breakdown");
                    // Losing the network drops the connection and cancels any pending reconnect.
                    disconnect();
                }
            } else if (action.equals(mKeepWakeAction)) {
                // the keep-wake alarm only needs to wake the device
            }
        }
    };

    /**
     * Acquired in onCreate with no timeout and released only in onDestroy.
     */
    PowerManager.WakeLock mWakeLock;

    /**
     * Turns connection events into state codes for onStateChanged: 1 when opened, 2 when closed
     * with the close code passed on as the reason.
     */
    LongConnectionStateListener mLCStateListener = new LongConnectionStateListener() {

        @Override
        public void onOpen() {
            onStateChanged(1, 0);
        }

        @Override
        public void onClose(int code, String reason) {
            onStateChanged(2, code);
            // close codes 1 and 7 never trigger a reconnect
            if (code != 1 && code != 7
                && isAutoConnect()
                && mNetworkAvalid) {
                mReconnectHandler.removeCallbacks(mReconnectRunnable);
                // Unlike the fixed 1000 ms used after a network change, the delay after a close
                // comes from the reconnect strategy.
                mReconnectHandler.postDelayed(mReconnectRunnable, mReconnectStategy.getReconnectInterval());
            }
        }
    };

    LongConnectionMessageListener mLCMessageListener = new LongConnectionMessageListener() {

        @Override
        public void onSend(LongConnectionMessage message, int state) {
            WinPushMessage msg = LCMessage2WinPushMessage(message);
            onMessageSend(msg, LCMessageState2WinPushMessageState(state));
        }

        @Override
        public void onRecv(LongConnectionMessage message) {
            // Duplicate check by id string: the first delivery of an id is stored and dispatched,
            // and any later delivery of the same id is only logged. Example: one UUID arriving
            // twice reaches the listeners once.
            if (mDBOperator.isExists(message.getId().toString())) {
                WinLog.d(TAG, "onRecv msg isExists id="+message.getId().toString());
            } else {
                mDBOperator.add(message.getId().toString());
                WinPushMessage msg = LCMessage2WinPushMessage(message);
                onMessageReceived(msg);
            }
        }
    };

    /**
     * Both overloads restart the connection with a freshly built URI; the contact-id overload also
     * needs a contact id, since getConnectCompleteUri embeds the id only when it is present.
     */
    WinPushInfoCenter.OnConnectionInfoChangedListener mConnectChangedListener = new WinPushInfoCenter.OnConnectionInfoChangedListener(){

        @Override
        public void onChanged(String uri, String params) {
            if (!TextUtils.isEmpty(mInfoCenter.getConnectionUri())
                    && !TextUtils.isEmpty(mInfoCenter.getConnectionParams())) {
                // Must come first because connect() does nothing while the manager reports itself
                // connected.
                disconnect();
                connect(getConnectCompleteUri(mInfoCenter.getConnectionUri(), mInfoCenter.getConnectionParams()));
            }
        }

        @Override
        public void onChanged(String contact_id) {
            if (!TextUtils.isEmpty(mInfoCenter.getConnectionUri())
                    && !TextUtils.isEmpty(mInfoCenter.getConnectionParams())
                    && !TextUtils.isEmpty(mInfoCenter.getContactID())) {
                disconnect();
                connect(getConnectCompleteUri(mInfoCenter.getConnectionUri(), mInfoCenter.getConnectionParams()));
            }
        }

    };

    Runnable mReconnectRunnable = new Runnable() {

        @Override
        public void run() {
            // Returns early when push is disabled, settings are missing or a connection is already
            // up; otherwise the disconnect below also cancels any other pending run before dialing
            // again.
            if (!mInfoCenter.getPushEnabledFlag()) {
                return;
            }
            if (TextUtils.isEmpty(mInfoCenter.getConnectionUri())
                    || TextUtils.isEmpty(mInfoCenter.getConnectionParams())) {
                return;
            }
            if(mLongConnectionManager.isConnected()){
                return;
            }
            disconnect();
            connect(getConnectCompleteUri(mInfoCenter.getConnectionUri(), mInfoCenter.getConnectionParams()));
        }
    };

    private void onMessageSend(WinPushMessage message, int state) {
        synchronized (mSendListeners) {
            byte type = message.getType();
            // Clears the top bit so one listener list serves both values of that bit. Example:
            // type 0x85 (byte -123) becomes 0x05, so listeners registered for type 5 get it.
            type &= 0x7f;//0111 1111
            List<IWinPushSendListener> listeners = mSendListeners.get(type);
            if (null != listeners) {
                for (IWinPushSendListener listener : listeners) {
                    try {
                        // Each listener runs inside its own try, so one that throws is logged and
                        // the rest still run.
                        listener.onSendStatus(message, state);
                    } catch (Exception e) {
                        WinLog.e(TAG, e.getMessage());
                    }
                }
            }
        }
    }

    private void onMessageReceived(WinPushMessage message) {
        synchronized (mReceiveListeners) {
            byte type = message.getType();
            // Same masking as in onMessageSend, so send and receive listeners use the same type
            // keys.
            type &= 0x7f;//0111 1111
            List<IWinPushReceiveListener> listeners = mReceiveListeners.get(type);
            if (null != listeners) {
                for (IWinPushReceiveListener listener : listeners) {
                    try {
                        listener.onReceive(message);
                    } catch (Exception e) {
                        WinLog.e(TAG, e.getMessage());
                    }
                }
            } else {
                WinLog.d(TAG, "onMessageReceived listeners is null");
            }
        }
    }

    private void onStateChanged(int state, int reason) {
        // The reason passes through unchanged; exceptions from listeners are logged per listener,
        // as in message dispatch.
        reason = LCReason2WinPushReason(reason);
        synchronized (mStateListeners) {
            for (IWinPushStateChangedListener listener : mStateListeners) {
                try {
                    listener.onStatusChange(state, reason);
                } catch (Exception e) {
                    WinLog.e(TAG, e.getMessage());
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mKeepWakeAction = getPackageName() + ".WINPUSH_KEEPWAKE";
        try {
            mDBOperator = WinPushDBOperator.getInstance(getApplicationContext());
            mReconnectHandler = new Handler(this.getMainLooper());
            mInfoCenter = WinPushInfoCenter.getInstance(getApplicationContext());
            // stopSelf does not end this call, so the rest of the setup below still runs even when
            // push is disabled.
            if (!mInfoCenter.getPushEnabledFlag()) {
                stopSelf();
            }

            mInfoCenter.addOnConnectionInfoChangedListener(mConnectChangedListener);

            mReconnectStategy = mInfoCenter.getReconnectStrategy();
            // If any step from here on throws LongConnectionException, the remaining setup,
            // including receivers, wake lock, alarm and foreground start, is skipped and the error
            // is only logged.
            mLongConnectionManager = new LongConnectionManager(getApplicationContext(), mInfoCenter.getConnectionType());
            mLongConnectionManager.initCheckers();
            mLongConnectionManager.addMessageListener(mLCMessageListener);
            mLongConnectionManager.addStateListener(mLCStateListener);
            mLongConnectionManager.setKeepAliveInterval(mInfoCenter.getKeepAliveInterval());
            mLongConnectionManager.setCheckTimeoutInterval(mInfoCenter.getMessageTimeoutInterval());
            mBinder = new WinPushBinder(this);

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

            intentFilter.addAction(mKeepWakeAction);

            // Read before the receiver is registered, so the flag holds a value before the first
            // broadcast arrives.
            mNetworkAvalid = isNetworkvalid();
            registerReceiver(mConnectReceiver, intentFilter);
            // register screen action receiver.
            mScreenMonitorReceiver = new WinScreenMonitorReceiver();
            registerReceiver(mScreenMonitorReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));

            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "winPush wake Lock");
            mWakeLock.acquire();

            sendKeepWake();

            // run the service in the foreground
            startForeground(FOREGROUND_ID, new Notification());
        } catch (LongConnectionException e) {
            WinLog.e(TAG, e.getMessage());
        }
    }
    /**
     * Arms a wakeup alarm on elapsed realtime, first at now + 5000 ms and then every 5000 ms;
     * FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same intent, so repeated
     * onCreate calls do not stack alarms.
     */
    private void sendKeepWake() {
        AlarmManager mAlertManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(mKeepWakeAction);
        intent.setClass(getApplicationContext(), WinPushService.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
                0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        mAlertManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + KEEP_WAKE_UP_INTERVAL, KEEP_WAKE_UP_INTERVAL, pendingIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Refreshes the network flag and, when network and settings are present and the manager is
     * either disconnected or connected to a URI equal to the stored URI, turns auto-connect on and
     * schedules a reconnect 1000 ms later. START_STICKY asks the system to recreate the service
     * after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mNetworkAvalid = isNetworkvalid();
        if (mNetworkAvalid && !TextUtils.isEmpty(mInfoCenter.getConnectionUri())
                && !TextUtils.isEmpty(mInfoCenter.getConnectionParams())) {
            if(!mLongConnectionManager.isConnected() ||
                    TextUtils.equals(mLongConnectionManager.getConnectUri().toString(),
                            mInfoCenter.getConnectionUri())){
                mAutoConnected = true;
                mReconnectHandler.removeCallbacks(mReconnectRunnable);
                mReconnectHandler.postDelayed(mReconnectRunnable, RECONNECT_DELAY_INTERVAL);
            }
        }

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLongConnectionManager != null) {
            // The pending reconnect is cancelled before the manager is set to null, because the
            // runnable uses the manager without a null check.
            mReconnectHandler.removeCallbacks(mReconnectRunnable);
            mLongConnectionManager.removeStateListener(mLCStateListener);
            mLongConnectionManager.removeMessageListener(mLCMessageListener);
            mLongConnectionManager.uninitCheckers();
            mLongConnectionManager.disconnect();
            mLongConnectionManager = null;
        }
        if (mInfoCenter != null) {
            mInfoCenter.removeOnConnectionInfoChangedListener(mConnectChangedListener);
        }
        if (mWakeLock != null) {
            mWakeLock.release();
        }
        try {
            // Exceptions from unregistering are caught and logged; if the first call throws, the
            // second is not reached.
            unregisterReceiver(mConnectReceiver);
            unregisterReceiver(mScreenMonitorReceiver);
        } catch (Exception e) {
            WinLog.e(TAG, e.getMessage());
        }

        // While push is enabled, every destroy schedules a new start about 3000 ms later on the
        // wall clock.
        if (mInfoCenter != null && mInfoCenter.getPushEnabledFlag()) {
            restartService();
        }
    }

    /**
     * Starts this service again through a one-shot RTC_WAKEUP alarm 3000 ms ahead;
     * FLAG_CANCEL_CURRENT replaces a restart intent that is still pending.
     */
    private void restartService() {
        AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this.getApplicationContext(),WinPushService.class);
        PendingIntent pendingIntent = PendingIntent.getService(this.getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        mgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 3000,pendingIntent);
    }

    /**
     * Returns 0 when there is no manager (before onCreate sets one or after onDestroy), 1 when
     * connected and 2 otherwise; send goes ahead only on 1.
     */
    @Override
    public int getConnectState() {
        if (mLongConnectionManager != null) {
            if (mLongConnectionManager.isConnected()) {
                return 1;
            } else {
                return 2;
            }
        }
        return 0;
    }

    @Override
    public String getConnectUrl() {
        if (mLongConnectionManager != null)
            return mLongConnectionManager.getConnectUri().toString();
        return null;
    }

    @Override
    public void setAutoConnect(boolean autoReconnect) {
        this.mAutoConnected = autoReconnect;
    }

    /**
     * Returns true only when a manager exists, it is not connected, the network flag is set and
     * the manager's connect did not throw. State 0 is reported right after that call, and state 1
     * follows later through onOpen.
     */
    @Override
    public boolean connect(String url) {
        boolean result = false;
        if (mLongConnectionManager != null) {
            if (!mLongConnectionManager.isConnected()) {
                try {
                    if (mNetworkAvalid) {
                        mLongConnectionManager.connect(url);
                        onStateChanged(0, 0);
                        result = true;
                    }
                } catch (Exception e) {
                    WinLog.e(TAG, e.getMessage());
                }

            }
        }
        return result;
    }

    public boolean connect() {
        // Builds the URI from the info center's current values on each call.
        return connect(getConnectCompleteUri(mInfoCenter.getConnectionUri(), mInfoCenter.getConnectionParams()));
    }

    @Override
    public boolean isAutoConnect() {
        return mAutoConnected;
    }

    @Override
    public void addStateChangedListener(IWinPushStateChangedListener listener) {
        synchronized (mStateListeners) {
            if (!mStateListeners.contains(listener)) {
                mStateListeners.add(listener);
            }
        }
    }

    @Override
    public void removeStateChangedListener(IWinPushStateChangedListener listener) {
        synchronized (mStateListeners) {
            if (mStateListeners.contains(listener)) {
                mStateListeners.remove(listener);
            }
        }
    }

    @Override
    public void addMessageSendListener(int type, IWinPushSendListener listener) {
        synchronized (mSendListeners) {
            List<IWinPushSendListener> list = mSendListeners.get(type);
            if (null == list) {
                list = new ArrayList<IWinPushSendListener>();
                mSendListeners.put(type, list);
            }
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    @Override
    public void removeMessageSendListener(int type, IWinPushSendListener listener) {
        // A type whose list becomes empty is removed from the array, so later dispatch finds no
        // list for it.
        synchronized (mSendListeners) {
            List<IWinPushSendListener> list = mSendListeners.get(type);
            if (null != list) {
                if (list.contains(listener)) {
                    list.remove(listener);
                }
                if (list.isEmpty()) {
                    mSendListeners.remove(type);
                }
            }
        }
    }

    @Override
    public void addMessageReceiveListener(int type, IWinPushReceiveListener listener) {
        synchronized (mReceiveListeners) {
            List<IWinPushReceiveListener> list = mReceiveListeners.get(type);
            if (null == list) {
                list = new ArrayList<IWinPushReceiveListener>();
                mReceiveListeners.put(type, list);
            }
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    @Override
    public void removeMessageReceiveListener(int type, IWinPushReceiveListener listener) {
        // As with send listeners, emptied lists are removed; onMessageReceived then logs that no
        // listener is registered.
        synchronized (mReceiveListeners) {
            List<IWinPushReceiveListener> list = mReceiveListeners.get(type);
            if (null != list) {
                if (list.contains(listener)) {
                    list.remove(listener);
                }
                if (list.isEmpty()) {
                    mReceiveListeners.remove(type);
                }
            }
        }
    }

    @Override
    public WinPushMessage obtainSendMessage(byte type, byte[] payload) {
        WinPushMessage msg = new WinPushMessage(type, payload);
        msg.setId(UUID.randomUUID());
        msg.setTimestamp(System.currentTimeMillis());
        return msg;
    }

    @Override
    public WinPushMessage obtainSendMessage(byte type, UUID senderId, UUID receiverId, byte[] payload) {
        WinPushMessage msg = new WinPushMessage(type, payload);
        msg.setId(UUID.randomUUID());
        msg.setTimestamp(System.currentTimeMillis());
        msg.setSenderId(senderId);
        msg.setReceiverId(receiverId);
        return msg;
    }

    @Override
    public boolean send(WinPushMessage message) {
        boolean result = false;
        if (1 != getConnectState()) {
            return result;
        }
        LongConnectionMessage lcMsg = WinPushMessage2LCMessage(message);
        result = mLongConnectionManager.sendMessage(lcMsg);
        return result;
    }

    @Override
    public void disconnect() {
        // Also cancels a pending reconnect, so a disconnect is not undone by a run that was
        // already queued.
        if (mLongConnectionManager != null) {
            mReconnectHandler.removeCallbacks(mReconnectRunnable);
            mLongConnectionManager.disconnect();
        }
    }

    /**
     * Without a contact id or salt, the result is uri + params. With both, params are dropped and
     * the result is uri + "?type=203&info=" + the Base64 ciphertext of the public-info JSON with
     * contact_id added, encrypted with a key derived from the salt. On JSONException it falls back
     * to uri + params. The full result is written to the log.
     */
    private String getConnectCompleteUri(String uri, String params) {
        String type = "203";
        String result = uri + params;
        if (!TextUtils.isEmpty(mInfoCenter.getContactID())) {
            String info = NaviHelper.getInstance(this).getSalt();
            if (info != null) {
                byte[] infoKey = ParserUtils.getInfoKey(info);
                JSONObject jObj;
                String crypt_info;
                StringBuilder builder = new StringBuilder();
                builder.append("?type=");
                builder.append(type);
                builder.append("&info=");
                try {
                    jObj = new JSONObject(ParserUtils.setPublicInfo(this, Integer.parseInt(type), (new JSONObject()).toString(), null));
                    jObj.put("contact_id", mInfoCenter.getContactID());
                    crypt_info = ParserUtils.encryptWithBase64(jObj.toString(), infoKey);
                    builder.append(crypt_info);
                    result = uri + builder.toString();
                } catch (JSONException e) {
                    WinLog.e(TAG, e.getMessage());
                }
            }
        }
        WinLog.d(TAG, "getConnectCompleteUri ==== " + result);
        return result;
    }

    /**
     * Codes 0, 1 and 2 map to themselves; any other code becomes -1.
     */
    private int LCMessageState2WinPushMessageState(int state) {
        int result = -1;

        switch(state) {
            case 0:
                result = 0;
                break;
            case 1:
                result = 1;
                break;
            case 2:
                result = 2;
                break;
            default:
                break;
        }

        return result;
    }

    private int LCReason2WinPushReason(int reason) {
        return reason;
    }

    /**
     * Copies the fields one by one; the payload is read from getData on this side.
     */
    private LongConnectionMessage WinPushMessage2LCMessage(WinPushMessage message) {
        LongConnectionMessage lcMsg = new LongConnectionMessage();
        lcMsg.setVersion(message.getVersion());
        lcMsg.setType(message.getType());
        lcMsg.setId(message.getId());
        lcMsg.setTimestamp(message.getTimestamp());
        lcMsg.setSenderId(message.getSenderId());
        lcMsg.setReceiverId(message.getReceiverId());
        lcMsg.setPayload(message.getData());

        return lcMsg;
    }

    private WinPushMessage LCMessage2WinPushMessage(LongConnectionMessage message) {
        // Reverse of WinPushMessage2LCMessage; a received message's fields reach listeners
        // unchanged, type included, since only the lookup key is masked.
        WinPushMessage wpMsg = new WinPushMessage();
        wpMsg.setVersion(message.getVersion());
        wpMsg.setType(message.getType());
        wpMsg.setId(message.getId());
        wpMsg.setTimestamp(message.getTimestamp());
        wpMsg.setSenderId(message.getSenderId());
        wpMsg.setReceiverId(message.getReceiverId());
        wpMsg.setData(message.getPayload());

        return wpMsg;
    }

    /**
     * True when the mobile or wifi network reports connected; any other network type counts as
     * unavailable.
     */
    private boolean isNetworkvalid(){
        boolean NetworkAvalid = false;
        ConnectivityManager cManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = cManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // either network type may be absent on a device
        NetworkAvalid = (mobNetInfo != null && mobNetInfo.isConnected())
                || (wifiNetInfo != null && wifiNetInfo.isConnected());
        return NetworkAvalid;
    }

    //delete all the message info in db
    @Override
    public void clearMessages() {
        // After this, onRecv no longer knows earlier ids, so a message redelivered with one of
        // them is dispatched again.
        mDBOperator.deleteAll();
    }

}
