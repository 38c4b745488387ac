/*
 * Wraps one LongConnection, chosen by a type code, and turns its raw frames into acknowledged
 * messages. The inner listener takes every transport event and fans it out to raw, state and
 * message listeners. It parses each binary frame, answers non-ack messages with an ack and matches
 * incoming acks to the copies buffered by sendMessage. Two handlers run on the looper of the
 * thread calling initCheckers. One sends a heart beat every keep-alive interval while open and
 * arms a Timer that rebuilds the connection when no heart beat ack comes back. The other reports
 * buffered messages left unacknowledged past the check interval.
 */
package net.zenvotro.winpush.sdk.lc.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.winpush.sdk.WinPushInfoCenter;
import net.zenvotro.winpush.sdk.lc.websocket.WebSocketLongConnection;

public class LongConnectionManager {

    private static final String TAG = LongConnectionManager.class.getSimpleName();

    private static final long DEFAULT_KEEP_ALIVE_SEND_INTERVAL = 4 * 60 * 1000L;

    /**
     * Four seconds, 4000 ms: both the period of the timeout scan and the age after which a
     * buffered message counts as unacknowledged.
     */
    private static final long DEFAULT_CHECK_TIMEOUT_INTERVAL = 4 * 1000L;

    /**
     * Created by initCheckers and null before it, so that call must come before the connection
     * opens, as onOpen and onClose use this handler.
     */
    private Handler mKeepAliveHandler;

    private Handler mMessageTimeoutHandler;

    private Context mContext;

    /**
     * Replaced by each sendKeepAlive; a heart beat ack, disconnect or uninitCheckers cancels it,
     * which keeps its task from rebuilding the connection.
     */
    private Timer heartBeatTimer;

    private TimerTask task;

    /**
     * Handed to the transport in connect. Each callback wraps every listener call in a try block,
     * so one throwing listener neither stops the others nor reaches the transport.
     */
    private LongConnectionRawListener mInnerListener = new LongConnectionRawListener() {

        @Override
        public void onTextMessage(String message) {
            for (LongConnectionRawListener l : mExternRawListeners) {
                try {
                    l.onTextMessage(message);
                } catch (Exception e) {
                    WinLog.e(TAG, e.getMessage());
                }
            }
        }

        @Override
        public void onOpen() {
            for (LongConnectionRawListener l : mExternRawListeners) {
                try {
                    l.onOpen();
                } catch (Exception e) {
                    WinLog.e(TAG, e.getMessage());
                }
            }
            for (LongConnectionStateListener l : mExternStateListeners) {
                try {
                    l.onOpen();
                } catch (Exception e) {
                    WinLog.e(TAG, e.getMessage());
                }
            }
            // Starts the keep-alive loop: the first heart beat goes out one interval after the
            // open, and the handler then reschedules itself.
            mKeepAliveHandler.sendEmptyMessageDelayed(KeepAliveHandler.KEEPALIVE_CHECK_ACTION, getKeepAliveInterval());
        }

        @Override
        public void onClose(int code, String reason) {
            // Stops the loop before notifying, so no heart beat goes out on a closed connection;
            // the next onOpen restarts it.
            mKeepAliveHandler.removeMessages(KeepAliveHandler.KEEPALIVE_CHECK_ACTION);
            for (LongConnectionRawListener l : mExternRawListeners) {
                try {
                    l.onClose(code, reason);
                } catch (Exception e) {
                    WinLog.e(TAG, e.getMessage());
                }
            }
            for (LongConnectionStateListener l : mExternStateListeners) {
                try {
                    l.onClose(code, reason);
                } catch (Exception e) {
                    WinLog.e(TAG, e.getMessage());
                }
            }
        }

        @Override
        public void onBinaryMessage(byte[] payload) {
            for (LongConnectionRawListener l : mExternRawListeners) {
                try {
                    l.onBinaryMessage(payload);
                } catch (Exception e) {
                    WinLog.e(TAG, e.getMessage());
                }
            }
            // Raw listeners see the bytes first; the parsed form then drives heart beat, ack and
            // message-listener handling.
            processStructMessage(payload);
        }
    };

    private long mKeepAliveInterval = DEFAULT_KEEP_ALIVE_SEND_INTERVAL;

    private long mCheckTimeoutInterval = DEFAULT_CHECK_TIMEOUT_INTERVAL;

    private LongConnection mLongConnection;

    /**
     * Messages sent with buffering, keyed by id, awaiting an ack; insertion, removal and iteration
     * lock on the map itself.
     */
    private Map<UUID, PayloadWrapper> mBufferedMessages;

    private List<LongConnectionRawListener> mExternRawListeners;

    private List<LongConnectionMessageListener> mExternMessageListeners;

    private List<LongConnectionStateListener> mExternStateListeners;

    /**
     * Only type 1, a WebSocket transport, is accepted; any other code throws, so a constructed
     * manager always has a connection object.
     */
    public LongConnectionManager(Context ctx, int type) throws LongConnectionException {
        mContext = ctx.getApplicationContext();
        mContext = ctx.getApplicationContext();
        mExternRawListeners = new ArrayList<LongConnectionRawListener>();
        mExternMessageListeners = new ArrayList<LongConnectionMessageListener>();
        mExternStateListeners = new ArrayList<LongConnectionStateListener>();
        mBufferedMessages = new HashMap<UUID, PayloadWrapper>();
        switch (type) {
            case 1:
                mLongConnection = new WebSocketLongConnection();
                break;
            default:
                throw new LongConnectionException("not support long connection type " + type);
        }
    }

    /**
     * Must run on a thread with a Looper, since both handlers bind to it. The timeout scan starts
     * at once; the keep-alive loop waits for onOpen.
     */
    public void initCheckers() {
        mKeepAliveHandler = new KeepAliveHandler(this);
        mMessageTimeoutHandler = new MessageTimeoutHandler(this);
        mMessageTimeoutHandler.sendEmptyMessageDelayed(MessageTimeoutHandler.MESSAGE_TIMEOUT_CHECK_ACTION, mCheckTimeoutInterval);
    }

    /**
     * Stops both handler loops and any pending heart beat check, so no rebuild follows;
     * initCheckers can start them again.
     */
    public void uninitCheckers() {
        mKeepAliveHandler.removeMessages(KeepAliveHandler.KEEPALIVE_CHECK_ACTION);
        mMessageTimeoutHandler.removeMessages(MessageTimeoutHandler.MESSAGE_TIMEOUT_CHECK_ACTION);
        if (heartBeatTimer != null) {
            heartBeatTimer.cancel();
        }
    }

    protected void sendKeepAlive() {
        // A heart beat serializes to just version and type, two bytes, and goes unbuffered, so it
        // never appears in the timeout scan.
        LongConnectionMessage message = new LongConnectionMessage(LongConnectionMessage.HEART_BEAT_TYPE, null);
        WinLog.d(TAG, "sendKeepAlive");
        // Returns false without sending when disconnected, yet the check timer below is still
        // armed, so a missing connection also leads to a rebuild.
        sendMessage(message, false);
        // rebuilds the connection unless a heart beat ACK, disconnect or uninitCheckers cancels
        // this timer first
        heartBeatTimer = new Timer();
        heartBeatTimer.schedule(new HeartBeatCheckTimerTask(), WinPushInfoCenter.getHeartBeatCheckTimerInterval());
    }

    /**
     * Runs on the Timer's own thread, not the handler thread. It fires only when no heart beat ACK,
     * disconnect or uninitCheckers cancelled the timer first, and it tears the connection down and
     * reopens it.
     */
    class HeartBeatCheckTimerTask extends TimerTask {

        @Override
        public void run() {
            WinLog.d(TAG, "HeartBeatCheckTimerTask  rebulid the websocket connection");
            // disconnect cancels heartBeatTimer, the Timer running this very task; cancelling from
            // inside a task lets this run finish before the timer stops.
            disconnect();
            reconnect();
        }

    }

    /**
     * Reports every buffered message older than the check interval without removing it, so it is
     * reported on each scan until its ack arrives or removeBufferedMessage drops it. Example: sent
     * at elapsed time 10000 ms with the 4000 ms interval, it first counts as timed out at a scan
     * after 14000 ms.
     */
    private void checkMessageTimeout() {
        synchronized (mBufferedMessages) {
            Set<Map.Entry<UUID, PayloadWrapper>> messgages = mBufferedMessages.entrySet();
            List<UUID> timeouts = new ArrayList<UUID>();
            for (Map.Entry<UUID, PayloadWrapper> m : messgages) {
                // Compares elapsedRealtime, the clock sendMessage stamps with, so wall-clock
                // changes do not shift the age.
                if (m.getValue().timestamp + mCheckTimeoutInterval < SystemClock.elapsedRealtime()) {
                    timeouts.add(m.getKey());
                }
            }
            for (UUID t : timeouts) {
                LongConnectionMessage message = mBufferedMessages.get(t).getPayload();
                for (LongConnectionMessageListener l : mExternMessageListeners) {
                    try {
                        l.onSend(message, LongConnectionMessage.STATE_TO_SERVER_TIEMOUT);
                    } catch (Exception e) {
                        WinLog.e(TAG, e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Frames that fail to parse and plain heart beats are ignored. A heart beat ack cancels the
     * rebuild timer. Any other message goes to every message listener, then an ack is matched to
     * its buffered copy and a non-ack is answered with an ack.
     */
    protected void processStructMessage(byte[] byteMsg) {
        LongConnectionMessage msg = LongConnectionMessage.parse(byteMsg);
        if (msg != null && !msg.isHeartBeat()) {
            // Tested before isAck because the heart beat ack type, -128, also has the ack bit set,
            // so it never reaches buffer matching or message listeners.
            if (msg.isHeartBeatAck()) {
                WinLog.d(TAG, "got HeartBeat ACK id ====" + msg.getId());
                if (heartBeatTimer != null) {
                    heartBeatTimer.cancel();
                }
            } else {
                for (LongConnectionMessageListener l : mExternMessageListeners) {
                    try {
                        l.onRecv(msg);
                    } catch (Exception e) {
                        WinLog.e(TAG, e.getMessage());
                    }
                }
                if (msg.isAck()) {
                    // An ack for an id no longer buffered, e.g. one dropped by
                    // removeBufferedMessage, is reported through onRecv only.
                    PayloadWrapper pw = mBufferedMessages.get(msg.getId());
                    if (pw != null) {
                        synchronized (mBufferedMessages) {
                            mBufferedMessages.remove(msg.getId());
                        }
                        for (LongConnectionMessageListener l : mExternMessageListeners) {
                            try {
                                l.onSend(pw.getPayload(), LongConnectionMessage.STATE_TO_SERVER_SENT);
                            } catch (Exception e) {
                                WinLog.e(TAG, e.getMessage());
                            }
                        }
                    }
                } else {
                    // Sets the high bit on the received type, e.g. chat type 2 becomes (byte)
                    // 0x82, and keeps the id so the peer can match the ack. It is sent unbuffered,
                    // since acks are not themselves acknowledged.
                    LongConnectionMessage ack = new LongConnectionMessage((byte) (msg.getType() | LongConnectionMessage.ACK_MASK), null);
                    ack.setId(msg.getId());
                    sendMessage(ack, false);
                }
            }
        }
    }

    public long getKeepAliveInterval() {
        return mKeepAliveInterval;
    }

    /**
     * Read by the keep-alive handler each time it reschedules, so a new value applies from the
     * next heart beat on.
     */
    public void setKeepAliveInterval(long keepAliveInterval) {
        mKeepAliveInterval = keepAliveInterval;
    }

    public long getCheckTimeoutInterval() {
        return mCheckTimeoutInterval;
    }

    /**
     * Changes the timeout threshold used by checkMessageTimeout as well as the scan period.
     */
    public void setCheckTimeoutInterval(long checkTimeoutInterval) {
        mCheckTimeoutInterval = checkTimeoutInterval;
    }

    public void connect(String addr) throws LongConnectionException {
        mLongConnection.connect(addr, mInnerListener);
    }

    public URI getConnectUri() {
        return mLongConnection.getConnectUri();
    }

    public boolean isConnected() {
        return mLongConnection.isConnected();
    }

    public void reconnect() {
        mLongConnection.reconnect();
    }

    /**
     * Cancels the pending heart beat check first, so the Timer cannot rebuild a connection closed
     * on purpose.
     */
    public void disconnect() {
        if (heartBeatTimer != null) {
            heartBeatTimer.cancel();
        }
        mLongConnection.disconnect();
    }

    /**
     * Dropping an id stops its repeated timeout reports and makes a later ack for it reach only
     * onRecv.
     */
    public void removeBufferedMessage(UUID id) {
        mBufferedMessages.remove(id);
    }

    public int getBufferedMessageCount() {
        return mBufferedMessages.size();
    }

    /**
     * Returns a new list copied under the buffer lock, so callers can iterate it while sends and
     * acks change the buffer.
     */
    public List<LongConnectionMessage> getBufferedMessages() {
        List<LongConnectionMessage> ret = new ArrayList<LongConnectionMessage>();
        synchronized (mBufferedMessages) {
            Set<Map.Entry<UUID, PayloadWrapper>> messgages = mBufferedMessages.entrySet();
            for (Map.Entry<UUID, PayloadWrapper> m : messgages) {
                ret.add(m.getValue().getPayload());
            }
        }
        return ret;
    }

    public boolean sendMessage(LongConnectionMessage message) {
        return sendMessage(message, true);
    }

    /**
     * Returns false and buffers nothing when disconnected. Buffering comes before the send, so an
     * ack that arrives quickly finds its entry.
     */
    protected boolean sendMessage(LongConnectionMessage message, boolean buffered) {
        if (!mLongConnection.isConnected()) {
            return false;
        }
        if (buffered) {
            synchronized (mBufferedMessages) {
                // Keyed by id, so sending the same message again replaces the entry and restarts
                // its timeout age.
                mBufferedMessages.put(message.getId(), new PayloadWrapper(message, SystemClock.elapsedRealtime()));
            }
        }
        mLongConnection.sendBinaryMessage(message.getBytes());
        return true;
    }

    protected void addRawListener(LongConnectionRawListener listener) {
        // Duplicates by equals are ignored, so a listener is called once per event.
        if (!mExternRawListeners.contains(listener)) {
            mExternRawListeners.add(listener);
        }
    }

    protected void removeRawListener(LongConnectionRawListener listener) {
        if (mExternRawListeners.contains(listener)) {
            mExternRawListeners.remove(listener);
        }
    }

    public void addMessageListener(LongConnectionMessageListener listener) {
        if (!mExternMessageListeners.contains(listener)) {
            mExternMessageListeners.add(listener);
        }
    }

    public void removeMessageListener(LongConnectionMessageListener listener) {
        if (mExternMessageListeners.contains(listener)) {
            mExternMessageListeners.remove(listener);
        }
    }

    public void addStateListener(LongConnectionStateListener listener) {
        if (!mExternStateListeners.contains(listener)) {
            mExternStateListeners.add(listener);
        }
    }

    public void removeStateListener(LongConnectionStateListener listener) {
        if (mExternStateListeners.contains(listener)) {
            mExternStateListeners.remove(listener);
        }
    }

    /**
     * Holds the manager weakly, so pending delayed messages do not keep it alive; once it is
     * collected the loop stops rescheduling.
     */
    private static class KeepAliveHandler extends Handler {

        public static final int KEEPALIVE_CHECK_ACTION = 0x1;

        private WeakReference<LongConnectionManager> mRef;

        public KeepAliveHandler(LongConnectionManager ref) {
            super();
            mRef = new WeakReference<LongConnectionManager>(ref);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case KEEPALIVE_CHECK_ACTION:
                    LongConnectionManager lcm = mRef.get();
                    if (lcm != null) {
                        lcm.sendKeepAlive();
                        sendEmptyMessageDelayed(KEEPALIVE_CHECK_ACTION, lcm.getKeepAliveInterval());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Same weak-reference loop as the keep-alive handler, running checkMessageTimeout every check
     * interval.
     */
    private static class MessageTimeoutHandler extends Handler {

        public static final int MESSAGE_TIMEOUT_CHECK_ACTION = 0x2;

        private WeakReference<LongConnectionManager> mRef;

        public MessageTimeoutHandler(LongConnectionManager ref) {
            super();
            mRef = new WeakReference<LongConnectionManager>(ref);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_TIMEOUT_CHECK_ACTION:
                    LongConnectionManager lcm = mRef.get();
                    if (lcm != null) {
                        lcm.checkMessageTimeout();
                        sendEmptyMessageDelayed(MESSAGE_TIMEOUT_CHECK_ACTION, lcm.getCheckTimeoutInterval());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Pairs a buffered message with the elapsedRealtime at which it was sent, which the timeout
     * scan compares against.
     */
    static class PayloadWrapper {

        LongConnectionMessage payload;

        long timestamp;

        public PayloadWrapper(LongConnectionMessage payload, long timestamp) {
            this.payload = payload;
            this.timestamp = timestamp;
        }

        public LongConnectionMessage getPayload() {
            return payload;
        }

        public void setPayload(LongConnectionMessage payload) {
            this.payload = payload;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }
    }
}
