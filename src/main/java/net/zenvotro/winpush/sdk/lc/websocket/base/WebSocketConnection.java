/*
 * Wraps an org.java_websocket client so that a caller connects once with a uri, a handler and
 * options, then receives every callback on the main thread. Each open replaces the current Client.
 * Client.post drops callbacks from any Client that is no longer current, and a close clears the
 * current one so that reconnect may open again. After a failed or lost link, a positive reconnect
 * interval schedules mReconnectRunnable, and disconnect cancels it. Sends reach the current Client
 * only while it is open.
 */
package net.zenvotro.winpush.sdk.lc.websocket.base;

import android.os.Handler;
import android.os.Looper;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;

import net.zenvotro.winbase.winlog.WinLog;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

/**
 * A ws:// client connection over org.java_websocket. Every connect or reconnect opens a new
 * socket; the handler is called on the main thread, and only for the socket opened last, so a
 * link that was disconnected or replaced reports nothing more after its onClose.
 */
public class WebSocketConnection {

    private static final String TAG = WebSocketConnection.class.getSimpleName();

    /**
     * Carries both the handler callbacks and the reconnect timer.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * The current socket; only callbacks from this instance reach the handler. It is set in open
     * and cleared by disconnect or by this socket's own closing callback, always under the lock on
     * this object.
     */
    private Client mClient;

    private URI mWsUri;

    private WebSocketConnectionHandler mWsHandler;

    private WebSocketOptions mOptions;

    /**
     * One shared instance, so removeCallbacks(mReconnectRunnable) in disconnect cancels any
     * reconnect still waiting.
     */
    private final Runnable mReconnectRunnable = new Runnable() {
        @Override
        public void run() {
            reconnect();
        }
    };

    public void connect(String wsUri, WebSocketConnectionHandler wsHandler) throws URISyntaxException {
        connect(wsUri, wsHandler, null);
    }

    public void connect(String wsUri, WebSocketConnectionHandler wsHandler, WebSocketOptions options)
            throws URISyntaxException {
        // Parsed before any state changes, so a bad uri throws and leaves the previous uri,
        // handler and link untouched.
        URI uri = new URI(wsUri);
        synchronized (this) {
            mWsUri = uri;
            mWsHandler = wsHandler;
            // The options object is kept by reference and read again at every open and close, so
            // changing it later affects reconnects.
            mOptions = options != null ? options : new WebSocketOptions();
        }
        // open also closes any link left from an earlier connect. The new handler is stored first,
        // so that link's onClose(CLOSE_NORMAL) goes to the new handler.
        open();
    }

    /**
     * Reopens the last uri unless the link is up.
     */
    public boolean reconnect() {
        // Returns false before any connect, because mWsUri is set only there, and also while the
        // current link is open. A link that is still connecting is not open, so it is replaced.
        if (isConnected() || mWsUri == null) {
            return false;
        }
        open();
        return true;
    }

    /**
     * The link counts as closed at once: the handler gets onClose(CLOSE_NORMAL) now when called
     * on the main thread, otherwise next on the main thread.
     */
    public void disconnect() {
        // Cancelled first, so a pending timer cannot reopen the link after this returns.
        mMainHandler.removeCallbacks(mReconnectRunnable);
        Client client;
        synchronized (this) {
            client = mClient;
            // Cleared before close, so the Client's own onClose callback finds it is no longer
            // current and is dropped. The handler hears only the CLOSE_NORMAL sent below.
            mClient = null;
        }
        if (client != null) {
            client.close();
            // Captured now, so a later connect with another handler does not redirect this notice.
            final WebSocketConnectionHandler handler = mWsHandler;
            // This notice does not pass through the current-socket check in Client.post, so it
            // arrives even if a new link has opened by then.
            deliver(new Runnable() {
                @Override
                public void run() {
                    handler.onClose(WebSocketConnectionHandler.CLOSE_NORMAL, "disconnect");
                }
            });
        }
    }

    public synchronized boolean isConnected() {
        return mClient != null && mClient.isOpen();
    }

    public void sendBinaryMessage(byte[] payload) {
        Client client = mClient;
        // Reads mClient without the lock. A message sent while no link is open is dropped
        // silently, with no error and no queue.
        if (client != null && client.isOpen()) {
            client.send(payload);
        }
    }

    public void sendTextMessage(String payload) {
        Client client = mClient;
        if (client != null && client.isOpen()) {
            client.send(payload);
        }
    }

    private void open() {
        // a link still connecting is given up for the new one
        disconnect();
        Client client;
        synchronized (this) {
            client = new Client(mWsUri, mOptions);
            mClient = client;
        }
        // connect returns at once. The handshake runs on the client's own thread, and its result
        // comes back as onOpen or onClose through post.
        client.connect();
    }

    private void deliver(Runnable r) {
        // On the main thread the callback runs before deliver returns; on any other thread it is
        // queued behind earlier main-thread messages.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mMainHandler.post(r);
        }
    }

    private class Client extends WebSocketClient {

        /**
         * Set once the handshake succeeds. Any close before that is reported as
         * CLOSE_CANNOT_CONNECT.
         */
        private boolean mOpened;

        Client(URI uri, WebSocketOptions options) {
            // No extra headers are sent, and the connect timeout is passed in milliseconds.
            super(uri, new Draft_6455(), null, options.mSocketConnectTimeout);
            setTcpNoDelay(options.mTcpNoDelay);
            // Integer division to seconds: the default 200 ms gives 0, and 2500 ms gives 2.
            setConnectionLostTimeout(options.mSocketReceiveTimeout / 1000);
        }

        /**
         * Posts r to the main thread, where it runs only if this is still the current socket.
         */
        private void post(final Runnable r, final boolean closing) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The check runs on the main thread under the same lock as open and
                    // disconnect. A Client replaced after its post therefore still sees the
                    // change, and its message is dropped.
                    synchronized (WebSocketConnection.this) {
                        if (mClient != Client.this) {
                            return;
                        }
                        if (closing) {
                            // Clearing mClient lets reconnect go ahead, because isConnected is now
                            // false.
                            mClient = null;
                        }
                    }
                    r.run();
                }
            });
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            mOpened = true;
            post(new Runnable() {
                @Override
                public void run() {
                    mWsHandler.onOpen();
                }
            }, false);
        }

        @Override
        public void onMessage(final String message) {
            post(new Runnable() {
                @Override
                public void run() {
                    mWsHandler.onTextMessage(message);
                }
            }, false);
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
            // Copies the remaining bytes into a new array, so the posted task does not depend on
            // the buffer after this method returns.
            final byte[] payload = new byte[bytes.remaining()];
            bytes.get(payload);
            post(new Runnable() {
                @Override
                public void run() {
                    mWsHandler.onBinaryMessage(payload);
                }
            }, false);
        }

        @Override
        public void onClose(int code, final String reason, boolean remote) {
            // Mapped here on the socket thread, where mOpened is known; the mapped code then
            // decides whether to reconnect.
            final int closeCode = toCloseCode(code);
            post(new Runnable() {
                @Override
                public void run() {
                    int reconnectInterval = mOptions.mReconnectInterval;
                    // Only cannot-connect and connection-lost lead to a reconnect. A server close
                    // with the normal code after opening maps to CLOSE_NORMAL and ends the link.
                    // Any unlisted code after opening maps to CLOSE_CONNECTION_LOST; with an
                    // interval of 5000 the link reopens about five seconds later and is reported
                    // as CLOSE_RECONNECT.
                    if (reconnectInterval > 0 && (closeCode == WebSocketConnectionHandler.CLOSE_CANNOT_CONNECT
                            || closeCode == WebSocketConnectionHandler.CLOSE_CONNECTION_LOST)) {
                        mMainHandler.postDelayed(mReconnectRunnable, reconnectInterval);
                        mWsHandler.onClose(WebSocketConnectionHandler.CLOSE_RECONNECT, reason);
                    } else {
                        mWsHandler.onClose(closeCode, reason);
                    }
                }
            }, true);
        }

        @Override
        public void onError(Exception ex) {
            // Only logged; the handler is told nothing here.
            WinLog.e(TAG, "websocket error: " + ex);
        }

        private int toCloseCode(int code) {
            // Before onOpen, every close counts as a failed connect, whatever its code.
            if (!mOpened) {
                return WebSocketConnectionHandler.CLOSE_CANNOT_CONNECT;
            }
            switch (code) {
                case CloseFrame.NORMAL:
                    return WebSocketConnectionHandler.CLOSE_NORMAL;
                case CloseFrame.PROTOCOL_ERROR:
                    return WebSocketConnectionHandler.CLOSE_PROTOCOL_ERROR;
                case CloseFrame.UNEXPECTED_CONDITION:
                    return WebSocketConnectionHandler.CLOSE_SERVER_ERROR;
                default:
                    // Every other code after opening counts as a lost link, including an abnormal
                    // close that arrives with no close frame.
                    return WebSocketConnectionHandler.CLOSE_CONNECTION_LOST;
            }
        }
    }
}
