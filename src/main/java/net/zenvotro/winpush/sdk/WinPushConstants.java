/*
 * Integer codes shared across the push SDK: connection states, connection types, disconnect
 * reasons and per-message send states, plus one intent extra key.
 */
package net.zenvotro.winpush.sdk;

public class WinPushConstants {
    /**
     * WinPushManager.getConnectState returns -1, outside this 0 to 2 range, when no service is
     * bound.
     */
    public static final int WINPUSH_STATE_CONNECTING = 0;
    public static final int WINPUSH_STATE_CONNECTED = 1;
    public static final int WINPUSH_STATE_DISCONNECTED = 2;

    /**
     * WinPushInfoCenter.getConnectionType returns the WS value unconditionally.
     */
    public static final int WINPUSH_CONNECTTION_TYPE_WS = 1;
    public static final int WINPUSH_CONNECTTION_TYPE_MTQQ = 2;

    // disconnect reason code for WINPUSH_STATE_DISCONNECTED
    public static final int WINPUSH_REASON_OPEN_NORMAL = 0;
    public static final int WINPUSH_REASON_DISCONNECT_NORMAL = 1;
    public static final int WINPUSH_REASON_DISCONNECT_CANNOT_CONNECT = 2;
    public static final int WINPUSH_REASON_DISCONNECT_CONNECTION_LOST = 3;
    public static final int WINPUSH_REASON_DISCONNECT_PROTOCOL_ERROR = 4;
    public static final int WINPUSH_REASON_DISCONNECT_INTERNAL_ERROR = 5;
    public static final int WINPUSH_REASON_DISCONNECT_SERVER_ERROR = 6;
    public static final int WINPUSH_REASON_DISCONNECT_RECONNECT = 7;

    /**
     * UNKNOWN is negative, so it stays apart from the sending, sent and timeout codes.
     */
    public static final int WINPUSH_MESSAGE_STATE_UNKNOWN = -1;
    public static final int WINPUSH_MESSAGE_STATE_SENDING = 0;
    public static final int WINPUSH_MESSAGE_STATE_SENT = 1;
    public static final int WINPUSH_MESSAGE_STATE_TIMEOUT = 2;

    public static final String EXTRA_PUSH_CONNECT_URL = "extra_push_connect_url";
}
