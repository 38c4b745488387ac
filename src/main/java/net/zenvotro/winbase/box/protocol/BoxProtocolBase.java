/*
 * Each request is a subclass that supplies a type, JSON info, a method and an optional body.
 * syncSendRequest makes the HTTP call on the calling thread and returns the raw bytes. sendRequest
 * runs it on a new thread, derives an error code from the answer, and hands both to onResult and
 * then the listener on the main thread.
 */
package net.zenvotro.winbase.box.protocol;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

import net.zenvotro.winbase.box.BoxUtils;
import net.zenvotro.winbase.utils.UtilsClose;
import net.zenvotro.winbase.utils.UtilsThread;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * A request to the in-cinema box, spoken in the clear on its Wi-Fi:
 * GET BoxUtils.getBoxCGIUrl() + "?type=N&info=<url-encoded JSON>" (request type 1 POSTs getFile()
 * to the same address). The box answers {"error":0,"content":{...}}; error -1 means the box did
 * not answer.
 */
public abstract class BoxProtocolBase {

    private static final String TAG = BoxProtocolBase.class.getSimpleName();

    /**
     * Applied to both connect and read.
     */
    private static final int TIMEOUT_MS = 15 * 1000;

    public interface IResultListener {
        void onResult(int type, int error, String obj);
    }

    protected final Context mContext;

    private IResultListener mListener;

    public BoxProtocolBase(Context context) {
        mContext = context;
    }

    public abstract int getType();

    public abstract String getRequestInfo();

    /**
     * 0 GET, 1 POST of getFile().
     */
    public abstract int getRequestType();

    public abstract byte[] getFile();

    /**
     * Gets the whole answer text; error 0 when the box took the request.
     */
    public abstract void onResult(int type, int error, String result);

    public abstract void clearData();

    public void setListener(IResultListener listener) {
        mListener = listener;
    }

    /**
     * Sends on a new thread; onResult and then the listener run on the main thread.
     */
    public void sendRequest() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] rsp = syncSendRequest();
                // Bytes become text using the platform's default charset.
                final String content = rsp == null ? null : new String(rsp);
                // Stays -1 when the box gave no usable answer or the answer is not JSON.
                int error = -1;
                if (content != null) {
                    try {
                        // A JSON answer with no error field counts as 0, a success.
                        error = new JSONObject(content).optInt("error", 0);
                    } catch (Exception e) {
                        WinLog.e(TAG, "box answer is no JSON: " + content);
                    }
                }
                final int result = error;
                UtilsThread.getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // onResult runs first, so the subclass has stored its data before the
                        // listener reads it.
                        onResult(getType(), result, content);
                        if (mListener != null) {
                            mListener.onResult(getType(), result, content);
                        }
                    }
                });
            }
        }, TAG + getType()).start();
    }

    /**
     * Sends on the calling thread; the answer's bytes, null when the box did not answer.
     */
    public byte[] syncSendRequest() {
        String cgi = BoxUtils.getBoxCGIUrl();
        // Without BOX_CGI_URL nothing is sent and the result is null, which sendRequest turns into
        // error -1.
        if (cgi == null) {
            return null;
        }
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            String info = getRequestInfo();
            // For type 11302 with info "{}", the address ends in "?type=11302&info=%7B%7D". A null
            // info is sent as empty text.
            URL url = new URL(cgi + "?type=" + getType() + "&info="
                    + URLEncoder.encode(info == null ? "" : info, "UTF-8"));
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            // A POST happens only for request type 1 with a body; otherwise a plain GET is made,
            // even for type 1.
            if (getRequestType() == 1 && getFile() != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(getFile());
                out.close();
            }
            // Any status other than 200 is treated like no answer.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4 * 1024];
            int len;
            // Reads until the stream ends, holding the whole answer in memory.
            while ((len = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, len);
            }
            return bytes.toByteArray();
        } catch (Exception e) {
            WinLog.e(TAG, "box request " + getType() + " failed: " + e.getMessage());
            return null;
        } finally {
            // Closing in finally releases the stream and the connection on every path.
            UtilsClose.close(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
