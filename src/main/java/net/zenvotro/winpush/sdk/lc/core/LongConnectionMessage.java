/*
 * Models one frame of the push protocol and converts it to and from bytes. getBytes writes
 * big-endian fields whose count depends on the type. A heart beat has version and type only, any
 * ack adds a 16-byte id, and other messages add an 8-byte timestamp. Chat adds sender and receiver
 * UUIDs, and a 2-byte payload length with the payload ends the frame. parse reads the same layout
 * back and returns null when the bytes do not fit it.
 */
package net.zenvotro.winpush.sdk.lc.core;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

import net.zenvotro.winbase.utils.UtilsStringHex;

public class LongConnectionMessage {

    public static final byte HEART_BEAT_TYPE = 0;

    /**
     * Equal to ACK_MASK, so a heart beat ack also counts as an ack and serializes to 18 bytes.
     */
    public static final byte HEART_BEAT_ACK_TYPE = -128;

    public static final byte CHAT_TYPE = 2;

    /**
     * The sign bit of the type byte; any negative type is an ack.
     */
    public static final byte ACK_MASK = -128;

    public static final int STATE_TO_SERVER_SENDING = 0;

    public static final int STATE_TO_SERVER_SENT = 1;

    public static final int STATE_TO_SERVER_TIEMOUT = 2;

    public static final byte DEFAULT_VERSION = 0;

    private byte version;

    private byte type;

    private UUID id;

    private long timestamp;

    private byte[] payload;

    private UUID senderId;

    private UUID receiverId;

    public LongConnectionMessage() {
        this(HEART_BEAT_TYPE, null);
    }

    /**
     * Each new message gets a random id and the current wall-clock time in milliseconds; parse
     * then overwrites the fields the frame carries.
     */
    public LongConnectionMessage(byte type, byte[] payload) {
        this.type = type;
        this.payload = payload;
        this.id = UUID.randomUUID();
        this.version = DEFAULT_VERSION;
        this.timestamp = System.currentTimeMillis();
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

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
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

    public boolean isHeartBeat() {
        return type == HEART_BEAT_TYPE;
    }

    public boolean isHeartBeatAck() {
        return type == HEART_BEAT_ACK_TYPE;
    }

    public boolean isAck() {
        return (type & ACK_MASK) != 0;
    }

    /**
     * Identity is type plus id, so an ack, whose type has the high bit set, never equals the
     * message it answers.
     */
    @Override
    public int hashCode() {
        return type * 11 + this.id.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // A null or non-message argument throws inside the try and yields false.
        try {
            LongConnectionMessage ms = (LongConnectionMessage) o;
            if (type == ms.type) {
                return ms.id.equals(id);
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Sizes: heart beat 2, ack 18, other 28 plus payload, chat 60 plus payload; e.g. a chat with a
     * 5-byte payload is 2+16+8+32+2+5 = 65 bytes. Chat messages need senderId and receiverId set
     * before this call.
     */
    public byte[] getBytes() {
        int len;
        if (isHeartBeat()) {
            len = 2;
        } else if (isAck()) {
            len = 18;
        } else {
            // A missing payload still reserves the 2 length bytes, which the zero-filled buffer
            // leaves at 0, and parse reads that as no payload. An empty array takes the same path.
            if (payload == null) {
                len = this.type == CHAT_TYPE ? 60 : 28;
            } else {
                if (this.type == CHAT_TYPE) {
                    len = 60 + payload.length;
                } else {
                    len = 28 + payload.length;
                }
            }
        }
        ByteBuffer buffer = ByteBuffer.allocate(len);
        buffer.put(version);
        buffer.put(type);
        if (isHeartBeat()) {
            return buffer.array();
        }
        buffer.putLong(id.getMostSignificantBits());
        buffer.putLong(id.getLeastSignificantBits());
        if (isAck()) {
            return buffer.array();
        }
        buffer.putLong(timestamp);
        if (this.type == CHAT_TYPE) {
            buffer.putLong(senderId.getMostSignificantBits());
            buffer.putLong(senderId.getLeastSignificantBits());
            buffer.putLong(receiverId.getMostSignificantBits());
            buffer.putLong(receiverId.getLeastSignificantBits());
        }
        if (payload != null && payload.length > 0) {
            buffer.putShort((short) payload.length);
            buffer.put(payload);
        }
        return buffer.array();
    }

    /**
     * Any exception, such as a frame shorter than its type needs or bytes that do not form a UUID,
     * makes this return null. Fields a frame lacks keep the constructor's defaults, e.g. a parsed
     * heart beat has a random id and the local time.
     */
    public static LongConnectionMessage parse(byte[] message) {
        try {
            LongConnectionMessage newMessage = new LongConnectionMessage();
            int start = 0;
            newMessage.setVersion(message[start]);
            start++;
            newMessage.setType(message[start]);
            start++;
            if (!newMessage.isHeartBeat()) {
                newMessage.setId(UUID.fromString(UtilsStringHex.getUUIDByBytes(message, start, 16)));
                start += 16;
                if (!newMessage.isAck()) {
                    newMessage.setTimestamp(LongConnectionMessage.byteToLong(message, start, 8));
                    start += 8;
                    if (newMessage.getType() == CHAT_TYPE) {
                        newMessage.setSenderId(UUID.fromString(UtilsStringHex.getUUIDByBytes(message, start, 16)));
                        start += 16;
                        newMessage.setReceiverId(UUID.fromString(UtilsStringHex.getUUIDByBytes(message, start, 16)));
                        start += 16;
                    }
                    // The length field is always read for non-ack messages; a value of 0 or below
                    // leaves the payload null.
                    int len = LongConnectionMessage.byteToShort(message, start, 2);
                    start += 2;
                    if (len > 0) {
                        byte[] content = new byte[len];
                        System.arraycopy(message, start, content, 0, content.length);
                        newMessage.setPayload(content);
                    }
                }
            }
            return newMessage;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Reads 8 bytes big-endian from offset; length only bounds the window, and fewer than 8 bytes
     * there throws.
     */
    public static long byteToLong(byte[] b, int offset, int length) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(b, offset, length);
        byteBuffer.order(ByteOrder.BIG_ENDIAN);
        return byteBuffer.getLong();
    }

    public static int byteToInt(byte[] b, int offset, int length) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(b, offset, length);
        byteBuffer.order(ByteOrder.BIG_ENDIAN);
        return byteBuffer.getInt();
    }

    /**
     * Reads a signed 16-bit big-endian value, so stored lengths above 32767 come back negative.
     */
    public static short byteToShort(byte[] b, int offset, int length) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(b, offset, length);
        byteBuffer.order(ByteOrder.BIG_ENDIAN);
        return byteBuffer.getShort();
    }
}
