/*
 * Holds the settings that WebSocketConnection reads when it builds each Client and when a link
 * closes. The setters do no range checks.
 */
package net.zenvotro.winpush.sdk.lc.websocket.base;

/**
 * Connect options of WebSocketConnection, read when a connection is opened.
 */
public class WebSocketOptions {

    /**
     * Delay before reopening a link that could not connect or was lost; 0 means no reopening.
     */
    int mReconnectInterval = 0;

    /**
     * Connect timeout in milliseconds, passed to the client as given.
     */
    int mSocketConnectTimeout = 6000;

    /**
     * A link that receives nothing (not even a pong) for about this long is treated as lost; under
     * 1000 ms no such check is made.
     */
    int mSocketReceiveTimeout = 200;

    /**
     * true turns off Nagle's algorithm on the socket, so small frames go out without waiting to be
     * batched.
     */
    boolean mTcpNoDelay = true;

    /**
     * In milliseconds. A negative value acts like 0, because only a positive interval schedules a
     * reconnect.
     */
    public void setReconnectInterval(int reconnectInterval) {
        mReconnectInterval = reconnectInterval;
    }

    public void setSocketConnectTimeout(int socketConnectTimeout) {
        mSocketConnectTimeout = socketConnectTimeout;
    }

    public void setSocketReceiveTimeout(int socketReceiveTimeout) {
        mSocketReceiveTimeout = socketReceiveTimeout;
    }

    public void setTcpNoDelay(boolean tcpNoDelay) {
        mTcpNoDelay = tcpNoDelay;
    }
}
