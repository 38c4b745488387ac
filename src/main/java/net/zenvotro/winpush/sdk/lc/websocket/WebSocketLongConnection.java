/*
 * Adapts a single WebSocketConnection to the LongConnection interface. Each connect call stores
 * the caller's listener, optionally copies LongConnectionOptions into WebSocketOptions, opens the
 * socket through one shared inner handler, and records the URI. The handler relays open, close,
 * text and binary events to whichever listener the latest connect stored. Sending, disconnecting,
 * reconnecting and state queries pass straight to the owned WebSocketConnection.
 */
package net.zenvotro.winpush.sdk.lc.websocket;

import java.net.URI;

import net.zenvotro.winpush.sdk.lc.core.LongConnection;
import net.zenvotro.winpush.sdk.lc.core.LongConnectionException;
import net.zenvotro.winpush.sdk.lc.core.LongConnectionOptions;
import net.zenvotro.winpush.sdk.lc.core.LongConnectionRawListener;
import net.zenvotro.winpush.sdk.lc.websocket.base.WebSocketConnection;
import net.zenvotro.winpush.sdk.lc.websocket.base.WebSocketConnectionHandler;
import net.zenvotro.winpush.sdk.lc.websocket.base.WebSocketOptions;

/**
 * 需要传入自己定制的LongConnectionRawListener,实现回调处理.
 * WebSocketLongConnection 用来处理基于WebSocket的连接.
 */
public class WebSocketLongConnection implements LongConnection {

    /**
     * Set by each connect call and cleared when that call fails; the handler checks it for null
     * before every relay, so events arriving after a failed connect are dropped.
     */
    private LongConnectionRawListener mListener;

    private WebSocketConnection mWSConnection = new WebSocketConnection();

    /**
     * One handler instance is reused across connects, so it reads the current listener field at
     * event time rather than capturing a listener.
     */
    private WebSocketConnectionHandler mWSConnectHandler = new MyWebSocketConnectionHandler();

    private URI mWsUri = null;

    /**
     * Each callback runs the base WebSocketConnectionHandler behaviour first, then forwards the
     * same arguments to the listener if one is set.
     */
    private class MyWebSocketConnectionHandler extends WebSocketConnectionHandler {
        @Override
        public void onOpen() {
            super.onOpen();
            if (mListener != null) {
                mListener.onOpen();
            }
        }

        @Override
        public void onClose(int code, String reason) {
            super.onClose(code, reason);
            if (mListener != null) {
                mListener.onClose(code, reason);
            }
        }

        @Override
        public void onBinaryMessage(byte[] payload) {
            super.onBinaryMessage(payload);
            if (mListener != null) {
                mListener.onBinaryMessage(payload);
            }
        }

        @Override
        public void onTextMessage(String payload) {
            super.onTextMessage(payload);
            if (mListener != null) {
                mListener.onTextMessage(payload);
            }
        }
    }

    @Override
    public void connect(String uri, LongConnectionRawListener listener) throws LongConnectionException {
        // Stored before connecting so an open event raised during the connect already finds the
        // listener.
        mListener = listener;
        try {
            mWSConnection.connect(uri, mWSConnectHandler);
            // Recorded only after connect returns without throwing, so a failed attempt leaves
            // getConnectUri at its previous value.
            mWsUri = new URI(uri);
        } catch (Exception e) {
            // Clearing the listener stops later events reaching a caller that was told the connect
            // failed; the cause is rethrown with only its message.
            mListener = null;
            throw new LongConnectionException(e.getMessage());
        }
    }

    @Override
    public void connect(String uri, LongConnectionRawListener listener, LongConnectionOptions options)
            throws LongConnectionException {
        mListener = listener;

        try {

            // Options are copied field by field; with null options, null is passed on to
            // WebSocketConnection.
            if (options != null) {
                WebSocketOptions wsOptions = new WebSocketOptions();

                wsOptions.setReconnectInterval(options.getReconnectInterval());
                wsOptions.setSocketConnectTimeout(options.getSocketConnectTimeout());
                wsOptions.setSocketReceiveTimeout(options.getSocketReceiveTimeout());
                wsOptions.setTcpNoDelay(options.isTcpNoDelay());

                mWSConnection.connect(uri, mWSConnectHandler, wsOptions);
            } else {
                mWSConnection.connect(uri, mWSConnectHandler, null);
            }
            mWsUri = new URI(uri);
        } catch (Exception e) {
            mListener = null;
            throw new LongConnectionException(e.getMessage());
        }

    }

    @Override
    public void disconnect() {
        mWSConnection.disconnect();
    }

    @Override
    public boolean isConnected() {
        return mWSConnection.isConnected();
    }

    @Override
    public void sendBinaryMessage(byte[] payload) {
        mWSConnection.sendBinaryMessage(payload);
    }

    @Override
    public void sendTextMessage(String payload) {
        mWSConnection.sendTextMessage(payload);
    }

    /**
     * Returns null until a connect has completed without an exception.
     */
    @Override
    public URI getConnectUri() {
        return mWsUri;
    }

    @Override
    public boolean reconnect() {
        return mWSConnection.reconnect();
    }

}
