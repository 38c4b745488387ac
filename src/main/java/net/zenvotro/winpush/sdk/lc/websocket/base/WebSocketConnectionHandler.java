/*
 * Base class of the callbacks that WebSocketConnection delivers: opening, closing with one of the
 * CLOSE_* codes and a reason, and text or binary messages. Every method is an empty default, so a
 * subclass overrides only what it handles.
 */
package net.zenvotro.winpush.sdk.lc.websocket.base;

/**
 * Callbacks of WebSocketConnection, all called on the main thread. Subclasses override what they
 * need; the close codes are the ones WinPushConstants copies as WINPUSH_REASON_DISCONNECT_*.
 */
public class WebSocketConnectionHandler {

    /**
     * Sent by WebSocketConnection when disconnect or a new connect ends the link, and when the
     * server closes normally after opening.
     */
    public static final int CLOSE_NORMAL = 1;

    /**
     * Any close that happens before the handshake completed.
     */
    public static final int CLOSE_CANNOT_CONNECT = 2;

    /**
     * Any close code after opening other than the normal, protocol-error and unexpected-condition
     * ones.
     */
    public static final int CLOSE_CONNECTION_LOST = 3;

    public static final int CLOSE_PROTOCOL_ERROR = 4;

    public static final int CLOSE_INTERNAL_ERROR = 5;

    public static final int CLOSE_SERVER_ERROR = 6;

    /**
     * Reported in place of CLOSE_CANNOT_CONNECT or CLOSE_CONNECTION_LOST when a reconnect has been
     * scheduled. A new attempt follows unless disconnect cancels it.
     */
    public static final int CLOSE_RECONNECT = 7;

    public void onOpen() {
    }

    public void onClose(int code, String reason) {
    }

    public void onTextMessage(String payload) {
    }

    public void onBinaryMessage(byte[] payload) {
    }
}
