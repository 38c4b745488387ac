/*
 * Checks that LongConnectionMessage.getBytes writes data, chat, ACK and argument-less frames in a
 * fixed big-endian layout and that parse reads each back. It also checks that parse returns null
 * for any frame shorter than its fields need.
 */
package net.zenvotro.winpush.sdk.lc.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.UUID;

import org.junit.Test;

/** The binary frames of the push link: their layout, and which frames parse drops. */
public class LongConnectionMessageTest {

    /**
     * Every byte of this id differs, so a swapped or shifted half would fail the array compare.
     */
    private static final UUID ID = UUID.fromString("00112233-4455-6677-8899-aabbccddeeff");

    @Test
    public void framesKeepTheirLayoutAndParseBack() {
        LongConnectionMessage data = new LongConnectionMessage((byte) 1, new byte[] {'h', 'i'});
        data.setId(ID);
        data.setTimestamp(0x0102030405060708L);
        byte[] bytes = data.getBytes();
        // 30 bytes: type bytes 0 and 1, 16 of id, 8 of timestamp, a 2-byte length of 2, then the
        // payload, all big-endian as ByteBuffer writes by default.
        ByteBuffer expected = ByteBuffer.allocate(30).put((byte) 0).put((byte) 1)
                .putLong(ID.getMostSignificantBits()).putLong(ID.getLeastSignificantBits())
                .putLong(0x0102030405060708L).putShort((short) 2).put(new byte[] {'h', 'i'});
        assertArrayEquals(expected.array(), bytes);
        LongConnectionMessage parsed = LongConnectionMessage.parse(bytes);
        assertEquals(ID, parsed.getId());
        assertEquals(0x0102030405060708L, parsed.getTimestamp());
        assertArrayEquals(new byte[] {'h', 'i'}, parsed.getPayload());

        UUID sender = UUID.randomUUID();
        UUID receiver = UUID.randomUUID();
        LongConnectionMessage chat = new LongConnectionMessage(LongConnectionMessage.CHAT_TYPE, new byte[] {7});
        chat.setSenderId(sender);
        chat.setReceiverId(receiver);
        byte[] chatBytes = chat.getBytes();
        // 61 fits the 29 bytes of a data frame with one payload byte plus 16 for each of the
        // sender and receiver ids.
        assertEquals(61, chatBytes.length);
        parsed = LongConnectionMessage.parse(chatBytes);
        assertEquals(sender, parsed.getSenderId());
        assertEquals(receiver, parsed.getReceiverId());
        assertArrayEquals(new byte[] {7}, parsed.getPayload());

        LongConnectionMessage ack = new LongConnectionMessage((byte) (1 | LongConnectionMessage.ACK_MASK), null);
        ack.setId(ID);
        // An ACK is only the two type bytes and the id: 2 + 16 = 18.
        assertEquals(18, ack.getBytes().length);
        parsed = LongConnectionMessage.parse(ack.getBytes());
        assertTrue(parsed.isAck());
        assertEquals(ID, parsed.getId());

        // A message built with no arguments writes only two zero type bytes.
        assertArrayEquals(new byte[] {0, 0}, new LongConnectionMessage().getBytes());
        // copyOf pads with zeros up to 18 bytes, the size of the type plus an id.
        byte[] heartBeatAck = Arrays.copyOf(new byte[] {0, LongConnectionMessage.HEART_BEAT_ACK_TYPE}, 18);
        assertTrue(LongConnectionMessage.parse(heartBeatAck).isHeartBeatAck());
    }

    @Test
    public void shortFramesAreDropped() {
        // a heart beat ACK must carry an id
        assertNull(LongConnectionMessage.parse(new byte[] {0, LongConnectionMessage.HEART_BEAT_ACK_TYPE}));
        LongConnectionMessage data = new LongConnectionMessage((byte) 1, new byte[] {1, 2, 3});
        byte[] bytes = data.getBytes();
        // cut inside the id, the timestamp, and the payload its length announces
        assertNull(LongConnectionMessage.parse(Arrays.copyOf(bytes, 10)));
        assertNull(LongConnectionMessage.parse(Arrays.copyOf(bytes, 22)));
        assertNull(LongConnectionMessage.parse(Arrays.copyOf(bytes, bytes.length - 1)));
        assertNull(LongConnectionMessage.parse(new byte[0]));
    }
}
