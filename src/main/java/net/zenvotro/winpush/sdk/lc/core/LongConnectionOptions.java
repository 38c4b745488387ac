package net.zenvotro.winpush.sdk.lc.core;

/**
 * LongConnectionOptions as the connect options.
 */
public class LongConnectionOptions {

    /**
     * TCP No Delay option for WebSockets.
     */
    private boolean tcpNoDelay = true;

    /**
     * Socket receive timeout in ms.
     */
    private int socketReceiveTimeout = 6000;

    /**
     * TCP connect timeout in ms.
     */
    private int socketConnectTimeout = 6000;

    /**
     * Reconnect interval in ms.
     */
    private int reconnectInterval = 0;

    /**
     * Values are read only when WebSocketLongConnection.connect copies them into a new
     * WebSocketOptions, so changes made after connecting do not reach an open connection.
     */
    public boolean isTcpNoDelay() {
        return tcpNoDelay;
    }

    public void setTcpNoDelay(boolean tcpNoDelay) {
        this.tcpNoDelay = tcpNoDelay;
    }

    public int getSocketReceiveTimeout() {
        return socketReceiveTimeout;
    }

    /**
     * No range check is made here; any int, including zero or negative, is passed on unchanged.
     */
    public void setSocketReceiveTimeout(int socketReceiveTimeout) {
        this.socketReceiveTimeout = socketReceiveTimeout;
    }

    public int getSocketConnectTimeout() {
        return socketConnectTimeout;
    }

    public void setSocketConnectTimeout(int socketConnectTimeout) {
        this.socketConnectTimeout = socketConnectTimeout;
    }

    public int getReconnectInterval() {
        return reconnectInterval;
    }

    public void setReconnectInterval(int reconnectInterval) {
        this.reconnectInterval = reconnectInterval;
    }
}
