/*
 * Declares the transport the connection manager drives: connect to an address with a raw listener,
 * reconnect, disconnect, send text or binary frames, and report connection state and URI.
 */
package net.zenvotro.winpush.sdk.lc.core;

import java.net.URI;

public interface LongConnection {

    public void connect(String addr, LongConnectionRawListener listener) throws LongConnectionException;

    public void connect(String addr, LongConnectionRawListener listener, LongConnectionOptions connectionOptions)
            throws LongConnectionException;

    public boolean reconnect();

    public void disconnect();

    public void sendTextMessage(String message);

    public void sendBinaryMessage(byte[] payload);

    public boolean isConnected();

    public URI getConnectUri();
}
