package net.zenvotro.winpush.sdk.lc.core;

/**
 * LongConnectionRawListener is the listener of the long connection client.
 */
public interface LongConnectionRawListener {

    /**
     * It will be called when long connection be opened successfully.
     */
    void onOpen();

    /**
     * It will be called when long connection be closed.
     * @param code A status code .
     * @param reason A human readable reason for client disconnected.
     */
    void onClose(int code, String reason);

    /**
     * It will be called when long connection receive text message.
     * @param payload The text message.
     */
    void onTextMessage(String payload);

    /**
     * It will be called when long connection receive binary message.
     * @param payload The binary message.
     */
    void onBinaryMessage(byte[] payload);

}
