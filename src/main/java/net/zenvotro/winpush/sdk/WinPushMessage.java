/*
 * A plain holder for one push message's header fields and payload bytes, filled through the
 * setters or through the two-argument constructor.
 */
package net.zenvotro.winpush.sdk;

import java.util.UUID;

/**
 * A push message as the app sees it: the fields of LongConnectionMessage, its payload as data.
 * Messages to send come from obtainSendMessage.
 */
public class WinPushMessage {

    private byte version;

    private byte type;

    private UUID id;

    private long timestamp;

    private UUID senderId;

    private UUID receiverId;

    private byte[] data;

    /**
     * Leaves every field at its default: zero for the numbers, null for the ids and the data. The
     * setters fill them in.
     */
    public WinPushMessage() {
    }

    /**
     * Sets only type and data. version and timestamp stay 0, and the three ids stay null.
     */
    public WinPushMessage(byte type, byte[] data) {
        this.type = type;
        this.data = data;
    }

    public byte getVersion() {
        return version;
    }

    public void setVersion(byte version) {
        this.version = version;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public UUID getSenderId() {
        return senderId;
    }

    public void setSenderId(UUID senderId) {
        this.senderId = senderId;
    }

    public UUID getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(UUID receiverId) {
        this.receiverId = receiverId;
    }

    /**
     * Returns the stored array itself, so changes the caller makes to it show up in this message.
     */
    public byte[] getData() {
        return data;
    }

    /**
     * Keeps the caller's array, not a copy of it.
     */
    public void setData(byte[] data) {
        this.data = data;
    }
}
