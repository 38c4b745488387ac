/*
 * Callback interface that hands a received WinPushMessage to the caller.
 */
package net.zenvotro.winpush.sdk;

public interface IWinPushReceiveListener {
    void onReceive(WinPushMessage message);
}
