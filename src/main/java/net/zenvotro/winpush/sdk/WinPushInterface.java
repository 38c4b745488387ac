package net.zenvotro.winpush.sdk;

import java.util.UUID;

/**
 * Implemented by the service and handed out through WinPushBinder. WinPushManager.connect() casts
 * it to WinPushService, so any other implementation breaks that call. Listener methods take the
 * type as int, but obtainSendMessage takes a byte. Messages passed to send should come from
 * obtainSendMessage. WinPushManager forwards to these methods only while bound; otherwise its
 * calls do nothing or return defaults.
 */
public interface WinPushInterface {
    /**
     * connect to url
     * @param url - the server url and port
     * @return whether start to connect
     */
    boolean connect(String url);

    /**
     * disconnect
     */
    void disconnect();

    /**
     * get the connect status
     * @return - state
     */
    int getConnectState();

    /**
     * get url which connected to
     * @return the url
     */
    String getConnectUrl();

    /**
     * add a state changed listener.
     * @param listener - listener
     */
    void addStateChangedListener(IWinPushStateChangedListener listener);

    /**
     * remove a state changed listener.
     * @param listener - listener
     */
    void removeStateChangedListener(IWinPushStateChangedListener listener);

    /**
     * setting the auto flag
     *
     * @param flag
     *            - whether do auto connect
     */
    void setAutoConnect(boolean flag);

    /**
     * get current auto flag
     * @return whether do auto connect
     */
    boolean isAutoConnect();

    /**
     * add a listener to the message which sent.
     * @param type - the received message's type
     * @param listener - listener
     */
    void addMessageSendListener(int type, IWinPushSendListener listener);

    /**
     * remove a listener to the message which sent.
     * @param type - the received message's type
     * @param listener - listener
     */
    void removeMessageSendListener(int type, IWinPushSendListener listener);

    /**
     * add a listener to the received message.
     * @param type - the received message's type
     * @param listener - listener
     */
    void addMessageReceiveListener(int type, IWinPushReceiveListener listener);

    /**
     * remove a listener to the received message.
     * @param type - the received message's type
     * @param listener - listener
     */
    void removeMessageReceiveListener(int type, IWinPushReceiveListener listener);

    /**
     * Generate a message which can be used for send(WinPushMessage msg)
     *
     * @param type
     *            - message type The type is provided by the user
     * @param sender
     *            - a UUID, sender's identifier
     * @param receiver
     *            - a UUID, receiver's identifier
     * @param data
     *            - message' payload
     * @return a new message which can be used for send(WinPushMessage msg)
     */
    WinPushMessage obtainSendMessage(byte type, UUID sender, UUID receiver, byte[] data );

    /**
     * Generate a message which can be used for send(WinPushMessage msg)
     *
     * @param type
     *            - message type The type is provided by the user
     * @param data
     *            - message' payload
     * @return a new message which can be used for send(WinPushMessage msg)
     */
    WinPushMessage obtainSendMessage(byte type, byte[] data);

    /**
     * send an message.
     *
     * @param msg
     *            - should be generated from obtainSendMessage(...).
     * @return whether the msg can be sended.
     */
    boolean send(WinPushMessage msg);

    /**
     * clear all the waiting send messages.
     */
    void clearMessages();
}
