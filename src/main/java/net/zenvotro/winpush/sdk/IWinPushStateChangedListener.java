package net.zenvotro.winpush.sdk;

/**
 * Registered through addStateChangedListener on the push interface; receives state plus reason.
 */
public interface IWinPushStateChangedListener {
    // give the change status
    void onStatusChange(int state, int reasonCode);
}
