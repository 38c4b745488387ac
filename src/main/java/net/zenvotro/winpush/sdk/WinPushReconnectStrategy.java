/*
 * Fixed 30-second reconnect delay; reset does nothing, so the delay never changes.
 */
package net.zenvotro.winpush.sdk;

public class WinPushReconnectStrategy {
    public long getReconnectInterval() {
        return 1000 * 30;
    }

    public void reset() {

    }
}
