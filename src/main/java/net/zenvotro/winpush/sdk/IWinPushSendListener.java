package net.zenvotro.winpush.sdk;

/**
 * Registered per message type through addMessageSendListener on the push interface.
 */
public interface IWinPushSendListener {
    // give the sending status of a message
    void onSendStatus(WinPushMessage message, int state);
}
