package net.zenvotro.winpush.sdk.lc.core;

/**
 * LongConnectionStateListener.
 */
public interface LongConnectionStateListener {

    /**
     * It will be called when long connection be closed.
     */
    void onClose(int reason, String message);

    /**
     * It will be called when long connection be opened successfully.
     */
    void onOpen();

}
