/*
 * Stands in for the push server that WinPushService (net.zenvotro.winpush.sdk) keeps its long
 * connection to: a WebSocket server on 127.0.0.1 speaking the binary frames of
 * LongConnectionMessage (big-endian; a UUID as 16 bytes):
 * heartbeat [ver][0], ACK [ver][type|0x80][id16], data [ver][type][id16][time8][len2][payload],
 * chat (type 2) with [sender16][receiver16] before the length.
 * It answers each heartbeat with a heartbeat ACK, ACKs each data frame a client sends, and pushes
 * data frames to the connected clients, collecting their ACKs. A client that opens
 * uri?type=203&info=B (B: URL-safe Base64 of AES/ECB/PKCS5 of the request JSON, key MD5 of the
 * navi salt, as ParserUtils writes it) is known by the JSON's contact_id, and messages can be
 * addressed to it.
 */
package push;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * Each connection's attachment is the contact id decoded when it opened, and push() picks
 * connections by it; the opened, received and acks queues and the heartbeat counter let a test
 * read what clients sent.
 */
public class PushServer extends WebSocketServer {

    /** The path and query each client opened, in order. */
    public final BlockingQueue<String> opened = new LinkedBlockingQueue<String>();

    /** Data frames received from clients, whole. */
    public final BlockingQueue<byte[]> received = new LinkedBlockingQueue<byte[]>();

    /** Ids of the ACKs received from clients. */
    public final BlockingQueue<UUID> acks = new LinkedBlockingQueue<UUID>();

    public final AtomicInteger heartbeats = new AtomicInteger();

    private static final Pattern CONTACT_ID = Pattern.compile("\"contact_id\":\"([^\"]*)\"");

    private final CountDownLatch mStarted = new CountDownLatch(1);

    private final String mSalt;

    /** salt: the navi salt the backend hands out, to read the contact id of a 203 connect. */
    public PushServer(int port, String salt) {
        super(new InetSocketAddress("127.0.0.1", port));
        mSalt = salt;
        setReuseAddr(true);
    }

    /** Starts on the given port (0: any free one) and waits until it listens. */
    public static PushServer startOn(int port, String salt) throws InterruptedException {
        PushServer server = new PushServer(port, salt);
        server.start();
        server.mStarted.await();
        return server;
    }

    @Override
    public void onStart() {
        mStarted.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String resource = handshake.getResourceDescriptor();
        conn.setAttachment(contactIdOf(resource));
        opened.add(resource);
    }

    /** The contact id a client's connect query names, or null. */
    public String contactIdOf(String resource) {
        int at = resource.indexOf("type=203&info=");
        // Bad Base64, a wrong key or a missing contact_id all give null, and such a client then
        // gets only pushes addressed to null.
        if (at < 0 || mSalt == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            byte[] key = MessageDigest.getInstance("MD5").digest(mSalt.getBytes(StandardCharsets.UTF_8));
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            byte[] info = Base64.getUrlDecoder().decode(resource.substring(at + "type=203&info=".length()));
            Matcher m = CONTACT_ID.matcher(new String(cipher.doFinal(info), StandardCharsets.UTF_8));
            return m.find() ? m.group(1) : null;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer frame) {
        byte[] bytes = new byte[frame.remaining()];
        frame.get(bytes);
        if (bytes.length < 2) {
            return;
        }
        byte version = bytes[0];
        byte type = bytes[1];
        if (type == 0) {
            heartbeats.incrementAndGet();
            // A heartbeat carries no id, so its ACK gets a fresh random one and echoes the
            // client's version.
            conn.send(ack(version, (byte) 0x80, UUID.randomUUID()));
            return;
        }
        // Frames other than heartbeats that are shorter than version, type and id are dropped
        // unread.
        if (bytes.length < 18) {
            return;
        }
        ByteBuffer in = ByteBuffer.wrap(bytes, 2, 16);
        UUID id = new UUID(in.getLong(), in.getLong());
        if ((type & 0x80) != 0) {
            acks.add(id);
        } else {
            received.add(bytes);
            conn.send(ack(version, (byte) (type | 0x80), id));
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        // the protocol has no text frames
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    /**
     * Pushes a data frame of the given type (not chat) to the clients of a contact id (null: to
     * every client); returns the number of clients it went to.
     */
    public int push(String contactId, byte type, UUID id, byte[] payload) {
        // The 28 header bytes are version and type (2), id (16), time (8) and length (2); pushed
        // frames always carry version 0.
        ByteBuffer out = ByteBuffer.allocate(28 + payload.length);
        out.put((byte) 0).put(type).putLong(id.getMostSignificantBits()).putLong(id.getLeastSignificantBits());
        out.putLong(System.currentTimeMillis()).putShort((short) payload.length).put(payload);
        int sent = 0;
        for (WebSocket conn : getConnections()) {
            if (contactId == null || contactId.equals(conn.getAttachment())) {
                conn.send(out.array());
                sent++;
            }
        }
        return sent;
    }

    /** Cuts every link without a closing handshake, as a lost network does. */
    public void drop() {
        for (WebSocket conn : getConnections()) {
            conn.closeConnection(CloseFrame.ABNORMAL_CLOSE, "dropped");
        }
    }

    private static byte[] ack(byte version, byte type, UUID id) {
        return ByteBuffer.allocate(18).put(version).put(type)
                .putLong(id.getMostSignificantBits()).putLong(id.getLeastSignificantBits()).array();
    }
}
