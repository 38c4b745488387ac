/*
 * Stand-in for the cinema backend that the app's request engine (net.zenvotro.winbase.parser)
 * talks to: navi, login, query and upload addresses on one HTTP port of 127.0.0.1, speaking the
 * wire format written down in net.zenvotro.winbase.parser.ParserUtils.
 * - GET /navi: plain JSON {"salt","query","login","upload","sms","sync","push","pushparams"}, the
 *   URLs pointing here, push at the push stand-in (stubs/server/push).
 * - GET <any other path>?type=N&info=<URL-safe Base64 of AES(JSON)>, or a POST whose multipart
 *   part "file" holds type (2 bytes), n (4), AES(JSON) (n) [, m (4), AES(file) (m)]: decrypted
 *   with MD5(salt) and handed to the handler of type N; the answer is AES({"error","content"}).
 * - 101 (login): {"user","pwd"} checked against the data file's users; answers a new token and
 *   the timeout, or error 10101. A type without a handler answers error 999.
 * - A handler's refusal (failure(..)) is its error code with the content {"errormsg": message},
 *   the message the app's ResultBase reads.
 * State comes from a JSON data file (backend.json: salt, sms, sync, timeout, users).
 */
package backend;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fi.iki.elonen.NanoHTTPD;

public class BackendServer extends NanoHTTPD {

    public static final File DATA = new File("stubs/server/backend/backend.json");
    public static final int UNKNOWN_TYPE = 999;
    public static final int LOGIN_FAILED = 10101;

    /** Computes the content of the answer to one request type from its JSON and attached file. */
    public interface Handler {
        Object handle(JSONObject info, byte[] file) throws Exception;
    }

    /** An error answer: its code, and the message sent as content. */
    public static class Failure extends Exception {
        final int mCode;

        public Failure(int code, String message) {
            super(message);
            mCode = code;
        }
    }

    /** Token of each login, to the user name it was given to. */
    public final Map<String, String> mTokens = new ConcurrentHashMap<String, String>();

    private final Map<Integer, Handler> mHandlers = new HashMap<Integer, Handler>();
    private final JSONObject mData;
    private final SecretKeySpec mKey;
    private final String mBase;

    public BackendServer(int port, File dataFile) throws Exception {
        super("127.0.0.1", port);
        mData = read(dataFile);
        mKey = new SecretKeySpec(MessageDigest.getInstance("MD5").digest(
                mData.getString("salt").getBytes(StandardCharsets.UTF_8)), "AES");
        mBase = "http://127.0.0.1:" + port;
        mHandlers.put(101, this::login);
    }

    /** A data file of the stand-ins, as JSON. */
    public static JSONObject read(File file) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /** A handler's refusal: its code, and its message as the content {"errormsg"} (what ResultBase reads). */
    public static Failure failure(int code, String message) throws JSONException {
        return new Failure(code, new JSONObject().put("errormsg", message).toString());
    }

    /** Adds the handler of one more request type (each area's handlers register themselves here). */
    public BackendServer register(int type, Handler handler) {
        mHandlers.put(type, handler);
        return this;
    }

    public BackendServer startServer() throws IOException {
        start(SOCKET_READ_TIMEOUT, true);
        return this;
    }

    @Override
    public Response serve(IHTTPSession session) {
        try {
            if ("/navi".equals(session.getUri())) {
                JSONObject navi = new JSONObject().put("salt", mData.getString("salt"))
                        .put("query", mBase + "/query").put("login", mBase + "/login")
                        .put("upload", mBase + "/upload").put("sms", mData.getString("sms"))
                        .put("sync", mData.getLong("sync"))
                        .put("push", mData.getString("push")).put("pushparams", mData.getString("pushparams"));
                return newFixedLengthResponse(Response.Status.OK, "application/json", navi.toString());
            }
            byte[] file = null;
            int type;
            byte[] info;
            if (session.getMethod() == Method.POST) {
                ByteBuffer frame = ByteBuffer.wrap(filePart(session));
                type = frame.getShort();
                info = take(frame, frame.getInt());
                int m = frame.remaining() >= 4 ? frame.getInt() : 0;
                file = m > 0 ? cipher(Cipher.DECRYPT_MODE, take(frame, m)) : null;
            } else {
                type = Integer.parseInt(session.getParms().get("type"));
                info = Base64.getUrlDecoder().decode(session.getParms().get("info"));
            }
            JSONObject request = new JSONObject(new String(cipher(Cipher.DECRYPT_MODE, info), StandardCharsets.UTF_8));
            byte[] answer = cipher(Cipher.ENCRYPT_MODE, answer(type, request, file).toString().getBytes(StandardCharsets.UTF_8));
            return newFixedLengthResponse(Response.Status.OK, "application/octet-stream",
                    new ByteArrayInputStream(answer), answer.length);
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, e.toString());
        }
    }

    private JSONObject answer(int type, JSONObject request, byte[] file) throws Exception {
        JSONObject answer = new JSONObject();
        try {
            Handler handler = mHandlers.get(type);
            if (handler == null) {
                throw new Failure(UNKNOWN_TYPE, "未知的请求类型: " + type);
            }
            Object content = handler.handle(request, file);
            if (content instanceof JSONObject && !((JSONObject) content).has("servertime")) {
                // every answer tells the server's clock (ResultBase keeps the offset)
                ((JSONObject) content).put("servertime",
                        new java.text.SimpleDateFormat("yyyyMMdd HH:mm:ss").format(new java.util.Date()));
            }
            answer.put("content", content);
            answer.put("error", 0);
        } catch (Failure f) {
            answer.put("error", f.mCode);
            answer.put("content", f.getMessage());
        }
        return answer;
    }

    private Object login(JSONObject info, byte[] file) throws JSONException, Failure {
        JSONArray users = mData.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("user").equals(info.optString("user"))
                    && user.getString("pwd").equals(info.optString("pwd"))) {
                String token = UUID.randomUUID().toString();
                mTokens.put(token, user.getString("user"));
                return new JSONObject().put("token", token).put("timeout", mData.getString("timeout"));
            }
        }
        throw new Failure(LOGIN_FAILED, "用户名或密码错误");
    }

    /** The bytes of the body's one multipart part, between its headers and the closing boundary. */
    private static byte[] filePart(IHTTPSession session) throws IOException {
        byte[] body = new byte[Integer.parseInt(session.getHeaders().get("content-length"))];
        new DataInputStream(session.getInputStream()).readFully(body);
        String boundary = session.getHeaders().get("content-type").replaceAll(".*boundary=", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        return Arrays.copyOfRange(body, text.indexOf("\r\n\r\n") + 4, text.lastIndexOf("\r\n--" + boundary + "--"));
    }

    private static byte[] take(ByteBuffer frame, int len) {
        byte[] bytes = new byte[len];
        frame.get(bytes);
        return bytes;
    }

    private byte[] cipher(int mode, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, mKey);
        return cipher.doFinal(data);
    }
}
