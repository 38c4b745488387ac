/*
 * Sends typed request packets to a server and turns the replies into Response objects, either on
 * the caller's thread or in the background. The blocking calls build the request, fetch it and
 * return the parsed Response directly. The non-blocking calls build the same request and,
 * depending on a config flag, either queue it on one background HandlerThread or start a new
 * Thread for it; dispatchCallBack then parses the reply and calls the listener registered under
 * the request code. Callers get a code from getReqCode, register with addListener, then issue the
 * request, and must remove the listener themselves. Outgoing payloads and incoming contents are
 * appended to a private log.txt file.
 */
package net.zenvotro.winbase.parser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.SparseArray;

import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;

import net.zenvotro.winbase.WinBaseRes;
import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.shared.WinBaseShared;
import net.zenvotro.winbase.utils.UtilsConfigProperties;
import net.zenvotro.winbase.utils.UtilsCrypto;
import net.zenvotro.winbase.utils.UtilsDate;
import net.zenvotro.winbase.utils.UtilsNetwork;
import net.zenvotro.winbase.winlog.WinLog;

import org.apache.http.util.ByteArrayBuffer;

/**
 * 应答包管理
 */
public class ParserManager {

    private final static String TAG = ParserManager.class.getSimpleName();
    
    /**
     * Lazily created singleton; getInstance is the only writer.
     */
    private static ParserManager sParser;
    /**
     * Listeners keyed by request code; every access synchronizes on this array, and
     * dispatchCallBack holds that lock while it parses and calls the listener.
     */
    private final SparseArray<IParserListener> mListeners = new SparseArray<IParserListener>();
    private static SecureRandom sRand;
    /**
     * Starting seed for getReqCode; after each successful draw it is replaced with the next long
     * from the generator.
     */
    private static long sSeed = 1234; 
    /**
     * Application context kept statically so the static appendLog can open the log file; set once
     * by the constructor.
     */
    private static Context sContext;
    private final NaviHelper mNaviHelper;
    private final AccountHelper mAccountHelper;
    private final UtilsNetwork mNwUtils;
    /**
     * Only created when the multithread flag is off; otherwise it stays null, which is why every
     * use of it sits behind the same flag check.
     */
    private ParserHandler mParserHandler;

    private ParserManager(Context ctx) {
        sContext = ctx;
        mNaviHelper = NaviHelper.getInstance(ctx);
        mAccountHelper = AccountHelper.getInstance(ctx);
        mNwUtils = new UtilsNetwork();
        // In single-thread mode all queued requests run one at a time, in the order sent, on this
        // background looper.
        if (!UtilsConfigProperties.isParserManagerUseMultithread()) {
            HandlerThread thread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
            thread.start();
            Looper parserLooper = thread.getLooper();
            mParserHandler = new ParserHandler(parserLooper);
        }
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the application
     * context is passed on, so the singleton never keeps the caller's own context.
     */
    public static synchronized ParserManager getInstance(Context ctx) {
        if (null == sParser) {
            sParser = new ParserManager(ctx.getApplicationContext());
        }
        return sParser;
    }

    @SuppressLint("TrulyRandom")
    public static synchronized int getReqCode() {
        // nextInt(Integer.MAX_VALUE) only returns 0 to Integer.MAX_VALUE - 1, so -1 unambiguously
        // means the draw failed.
        int reqSeed = -1;
        long pSeed = sSeed;
        try {
            if (null == sRand) {
                sRand = SecureRandom.getInstance("SHA1PRNG");
            }
            sRand.setSeed(pSeed);
            reqSeed = sRand.nextInt(Integer.MAX_VALUE);
            pSeed = sRand.nextLong();
        } catch (Exception e) {
            WinLog.E(TAG, "failed to get the random reqcode" + e.getMessage());
        }
        // The seed only advances when a code was produced, so a failed call leaves the next call
        // starting from the same seed.
        if (-1 != reqSeed) {
            sSeed = pSeed;
        }
        return reqSeed;
    }

    /**
     * The first listener for a code wins: a second add with the same code is silently ignored
     * until removeListener clears it.
     */
    public void addListener(int reqCode, IParserListener listener) {
        synchronized (mListeners) {
            if (null == mListeners.get(reqCode)) {
                mListeners.put(reqCode, listener);
            }
        }
    }

    public void removeListener(int reqCode) {
        synchronized (mListeners) {
            if (null != mListeners.get(reqCode)) {
                mListeners.remove(reqCode);
            }
        }
    }

    /**
     * Runs on the caller's thread. The URL becomes url?type=code&info=<encrypted info>, or just
     * url when info is null. The result has mError -1 when the salt is missing; otherwise it is
     * whatever the parser filled in. Parse exceptions are only logged, and the Response is still
     * returned.
     */
    public Response  blockGetInfo(int reqCode, final int code, String url, String info) {
        final Response rsp = new Response(mNaviHelper);
        String errMsg = null;
        byte[] packet = null;
        // Unlike getInfo, the salt is required here for every type, including -1.
        if (null == mNaviHelper.getSalt()) {
            errMsg = sContext.getString(WinBaseRes.string.sdk_need_navi_first());
        } else {
            StringBuilder buf = new StringBuilder();
            buf.append(url);
            if (null != info) {
                buf.append("?type=");
                buf.append(code);
                buf.append("&info=");
                // The encryption key is derived from the navi salt, so this path only runs after
                // the salt exists.
                byte[] key = ParserUtils.getInfoKey(mNaviHelper.getSalt());
                String cntInfo = ParserUtils.setPublicInfo(sContext, code, info,
                        mAccountHelper.getAccountToken());
                // The plain payload is logged and written to log.txt before it is encrypted and
                // Base64-encoded for the query string.
                WinLog.D(TAG, "type: " + code + " info: " + cntInfo);
                appendLog(
                        UtilsDate.getyyyyMMddHHmmss(System.currentTimeMillis()) + ":" + code 
                        + "==>" + cntInfo + "\r\n");

                String infoBase64 = ParserUtils.encryptWithBase64(cntInfo, key);
                buf.append(infoBase64);
            }
            packet = mNwUtils.getDataByGet(sContext, buf.toString());
        }
        if (null == errMsg) {
            try {
                // Type -1 selects the navi parser; every other type goes through doParsering with
                // the type code.
                if (-1 == code) {
                    rsp.doParseringNavi(packet);
                } else {
                    rsp.doParsering(packet, code);
                }
                WinLog.D(TAG, "Response: " + rsp.toString());
                appendLog(
                        UtilsDate.getyyyyMMddHHmmss(System.currentTimeMillis()) + ":" + code
                        + "<==" + rsp.mContent + "\r\n");
            } catch (Exception e) {
                // Even without a listener call here, a DeadObjectException still drops any
                // listener registered under reqCode.
                handleException(e, reqCode);
            }
        } else {
            // The error text is not returned; callers see only mError set to -1.
            rsp.mError = -1;
        }
        return rsp;
    }

    /**
     * Checks run in a fixed order: a missing salt (except for type -1), then an invalid account
     * when validateAccount is true, and only then is the request sent. Both error cases answer the
     * listener from a new thread rather than the caller's own.
     */
    public void getInfo(int reqCode, final int code, String url, String info, boolean validateAccount) {
        // Type -1 is exempt, matching dispatchCallBack, which parses type -1 replies with the navi
        // parser.
        if (-1 != code && null == mNaviHelper.getSalt()) {
            final int type = code;
            final int req = reqCode;
            proxy(new Runnable() {
                public void run() {
                    dispatchCallBack(
                            type, req, null, sContext.getString(WinBaseRes.string.sdk_need_navi_first()));
                }
            });
        } else if (!mAccountHelper.accountIsValid() && validateAccount) {
            final int type = code;
            final int req = reqCode;
            proxy(new Runnable() {
                public void run() {
                    dispatchCallBack(
                            type, req, null, sContext.getString(WinBaseRes.string.sdk_no_active_network()));
                }
            });
        } else if (!UtilsConfigProperties.isParserManagerUseMultithread()) {
            // What 0 marks a GET for ParserHandler: arg1 carries the request code, arg2 the type
            // and obj the full URL.
            Message msg = mParserHandler.obtainMessage(0);
            msg.arg1 = reqCode;
            msg.arg2 = code;

            StringBuilder buf = new StringBuilder();
            buf.append(url);
            if (null != info) {
                buf.append("?type=");
                buf.append(code);
                buf.append("&info=");
                byte[] key = ParserUtils.getInfoKey(mNaviHelper.getSalt());
                String cntInfo = ParserUtils.setPublicInfo(sContext, code, info,
                        mAccountHelper.getAccountToken());
                WinLog.D(TAG, "type: " + code + " info: " + cntInfo);
                appendLog(
                        UtilsDate.getyyyyMMddHHmmss(System.currentTimeMillis()) + ":" + code
                        + "==>" + cntInfo + "\r\n");

                String infoBase64 = ParserUtils.encryptWithBase64(cntInfo, key);
                buf.append(infoBase64);
            }
            msg.obj = buf.toString();
            mParserHandler.sendMessage(msg);
        } else {
            // Multithread mode: the URL is built on the caller's thread, and the fetch runs on a
            // fresh thread, so several requests can be in flight and finish in any order.
            final StringBuilder buf = new StringBuilder();
            buf.append(url);
            if (null != info) {
                buf.append("?type=");
                buf.append(code);
                buf.append("&info=");
                byte[] key = ParserUtils.getInfoKey(mNaviHelper.getSalt());
                String cntInfo = ParserUtils.setPublicInfo(sContext, code, info,
                        mAccountHelper.getAccountToken());
                WinLog.D(TAG, "type: " + code + " info: " + cntInfo);
                appendLog(
                        UtilsDate.getyyyyMMddHHmmss(System.currentTimeMillis()) + ":" + code
                        + "==>" + cntInfo + "\r\n");

                String infoBase64 = ParserUtils.encryptWithBase64(cntInfo, key);
                buf.append(infoBase64);
            }
            final int type = code;
            final int req = reqCode;
            proxy(new Runnable() {
                public void run() {
                    byte[] packet = mNwUtils.getDataByGet(sContext, buf.toString());
                    // A null packet means the network call failed; the listener then gets a
                    // Response with mError -1 plus the network-failure text.
                    if (null != packet) {
                        dispatchCallBack(type, req, packet, null);
                    } else {
                        dispatchCallBack(type, req, packet, sContext.getString(WinBaseRes.string.sdk_network_fail()));
                    }
                }
            });
        }
    }

    public void getInfo(int reqCode, final int code, String url, String info) {
        // Convenience overload that always enforces the account check.
        getInfo(reqCode, code, url, info, true);
    }

    /**
     * Blocking POST. The body is a 2-byte type, then a 4-byte length and the encrypted info, then,
     * if a file is given, a 4-byte length and the encrypted file. Example: info encrypting to 48
     * bytes with no file gives 2 + 4 + 48 = 54 bytes.
     */
    public Response blockPostInfo(int reqCode, final int code, String url, String info, byte[] uploadfile) {
        final Response rsp = new Response(mNaviHelper);
        String errMsg = null;
        byte[] packet = null;
        if (null == mNaviHelper.getSalt()) {
            errMsg = sContext.getString(WinBaseRes.string.sdk_need_navi_first());
        } else {
            byte[] key = ParserUtils.getInfoKey(mNaviHelper.getSalt());
            ByteArrayBuffer cntBuf = new ByteArrayBuffer(0);
            cntBuf.append(UtilsCrypto.shorToBytes((short) code), 0, 2);

            byte[] infoBytes = null;
            try {
                String cntInfo = ParserUtils.setPublicInfo(sContext, code, info,
                        mAccountHelper.getAccountToken());
                WinLog.D(TAG, "type: " + code + " info: " + cntInfo);
                infoBytes = ParserUtils.encryptWithoutBase64(cntInfo, key);
            } catch (Exception e) {
                WinLog.E(TAG, "failed to transfer content to bytes" + e.getMessage());
            }
            if (null != infoBytes) {
                cntBuf.append(UtilsCrypto.intToBytes(infoBytes.length), 0, 4);
                cntBuf.append(infoBytes, 0, infoBytes.length);
                if (null != uploadfile) {
                    // The file is encrypted with the same salt-derived key, and its length prefix
                    // counts the encrypted bytes, not the raw file.
                    infoBytes = UtilsCrypto.encrypt(uploadfile, key);
                    cntBuf.append(UtilsCrypto.intToBytes(infoBytes.length), 0, 4);
                    cntBuf.append(infoBytes, 0, infoBytes.length);
                }
            }
            packet = mNwUtils.sendDataByPost(sContext, url, cntBuf.toByteArray());
        }
        if (null == errMsg) {
            try {
                if (-1 == code) {
                    rsp.doParseringNavi(packet);
                } else {
                    rsp.doParsering(packet, code);
                }
                WinLog.D(TAG, "Response: " + rsp.toString());
                appendLog(
                        UtilsDate.getyyyyMMddHHmmss(System.currentTimeMillis()) + ":" + code
                        + "<==" + rsp.mContent + "\r\n");
            } catch (Exception e) {
                // As in blockGetInfo, a parse failure leaves a partly filled Response that is
                // still returned.
                handleException(e, reqCode);
            }
        } else {
            rsp.mError = -1;
        }
        return rsp;
    }

    /**
     * Same framing as postInfo, but the info is sent as plain string bytes and the file is
     * appended raw. No salt or account checks are made, and nothing is written to log.txt.
     */
    public void postUnEcryptInfo(int reqCode, final int code, final String url, String info, byte[] uploadfile) {
        if (!UtilsConfigProperties.isParserManagerUseMultithread()) {
            Message msg = mParserHandler.obtainMessage(1);
            msg.arg1 = reqCode;
            msg.arg2 = code;
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            msg.setData(bundle);

            ByteArrayBuffer cntBuf = new ByteArrayBuffer(0);
            cntBuf.append(UtilsCrypto.shorToBytes((short) code), 0, 2);
            byte[] infoBytes = null;
            try {
                String cntInfo = ParserUtils.setPublicInfo(sContext, code, info,
                        mAccountHelper.getAccountToken());
                WinLog.D(TAG, "type: " + code + " info: " + cntInfo);
                // getBytes() uses the platform default charset, so the byte length written into
                // the length prefix depends on it.
                infoBytes = cntInfo.getBytes();
            } catch (Exception e) {
                WinLog.E(TAG, "failed to transfer content to bytes" + e.getMessage());
            }
            // When the info bytes could not be built, nothing is sent and the listener for reqCode
            // is never called.
            if (null != infoBytes) {
                cntBuf.append(UtilsCrypto.intToBytes(infoBytes.length), 0, 4);
                cntBuf.append(infoBytes, 0, infoBytes.length);
                if (null != uploadfile) {
                    cntBuf.append(UtilsCrypto.intToBytes(uploadfile.length), 0, 4);
                    cntBuf.append(uploadfile, 0, uploadfile.length);
                }
                // What 1 marks a POST: the URL travels in the message Bundle and the finished body
                // in obj.
                msg.obj = cntBuf.toByteArray();
                mParserHandler.sendMessage(msg);
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            ByteArrayBuffer cntBuf = new ByteArrayBuffer(0);
            cntBuf.append(UtilsCrypto.shorToBytes((short) code), 0, 2);

            byte[] infoBytes = null;
            try {
                String cntInfo = ParserUtils.setPublicInfo(sContext, code, info,
                        mAccountHelper.getAccountToken());
                WinLog.D(TAG, "type: " + code + " info: " + cntInfo);
                infoBytes = cntInfo.getBytes();
            } catch (Exception e) {
                WinLog.E(TAG, "failed to transfer content to bytes" + e.getMessage());
            }

            if (null != infoBytes) {
                cntBuf.append(UtilsCrypto.intToBytes(infoBytes.length), 0, 4);
                cntBuf.append(infoBytes, 0, infoBytes.length);
                if (null != uploadfile) {
                    cntBuf.append(UtilsCrypto.intToBytes(uploadfile.length), 0, 4);
                    cntBuf.append(uploadfile, 0, uploadfile.length);
                }
                final String requestPath = bundle.getString("path");
                final byte[] cntBytes = cntBuf.toByteArray();
                final int type = code;
                final int req = reqCode;
                proxy(new Runnable() {
                    public void run() {
                        byte[] packet = mNwUtils.sendDataByPost(sContext, url, cntBytes, requestPath);
                        if (null != packet) {
                            dispatchCallBack(type, req, packet, null);
                        } else {
                            dispatchCallBack(type, req, packet, sContext.getString(WinBaseRes.string.sdk_network_fail()));
                        }
                    }
                });
            }
        }
    }   

    /**
     * Same checks and ordering as getInfo, with the body framed and encrypted exactly as in
     * blockPostInfo, then queued as what 1 or sent from a fresh thread depending on the config
     * flag.
     */
    public void postInfo(int reqCode, final int code, final String url, String info, byte[] uploadfile, boolean validateAccount) {
        if (-1 != code && null == mNaviHelper.getSalt()) {
            final int type = code;
            final int req = reqCode;
            proxy(new Runnable() {
                public void run() {
                    dispatchCallBack(
                            type, req, null, sContext.getString(WinBaseRes.string.sdk_need_navi_first()));
                }
            });
        } else if (!mAccountHelper.accountIsValid() && validateAccount) {
            final int type = code;
            final int req = reqCode;
            proxy(new Runnable() {
                public void run() {
                    dispatchCallBack(
                            type, req, null, sContext.getString(WinBaseRes.string.sdk_no_active_network()));
                }
            });
        } else if (!UtilsConfigProperties.isParserManagerUseMultithread()) {
            Message msg = mParserHandler.obtainMessage(1);
            msg.arg1 = reqCode;
            msg.arg2 = code;
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            msg.setData(bundle);

            // The key is derived only after the salt check above has passed, so getSalt() is not
            // null here unless the type is -1.
            byte[] key = ParserUtils.getInfoKey(mNaviHelper.getSalt());
            ByteArrayBuffer cntBuf = new ByteArrayBuffer(0);
            cntBuf.append(UtilsCrypto.shorToBytes((short) code), 0, 2);

            byte[] infoBytes = null;
            try {
                String cntInfo = ParserUtils.setPublicInfo(sContext, code, info, 
                        mAccountHelper.getAccountToken());
                WinLog.D(TAG, "type: " + code + " info: " + cntInfo);
                appendLog(
                        UtilsDate.getyyyyMMddHHmmss(System.currentTimeMillis()) + ":" + code
                        + "==>" + cntInfo + "\r\n");
                infoBytes = ParserUtils.encryptWithoutBase64(cntInfo, key);
            } catch (Exception e) {
                WinLog.E(TAG, "failed to transfer content to bytes" + e.getMessage());
            }
            // As in postUnEcryptInfo, failing to build the info means no request and no callback.
            if (null != infoBytes) {
                cntBuf.append(UtilsCrypto.intToBytes(infoBytes.length), 0, 4);
                cntBuf.append(infoBytes, 0, infoBytes.length);
                if (null != uploadfile) {
                    infoBytes = UtilsCrypto.encrypt(uploadfile, key);
                    cntBuf.append(UtilsCrypto.intToBytes(infoBytes.length), 0, 4);
                    cntBuf.append(infoBytes, 0, infoBytes.length);
                }
                msg.obj = cntBuf.toByteArray();
                mParserHandler.sendMessage(msg);
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            // Final because the multithread branch shares it with the encryption below in the same
            // scope.
            final byte[] key = ParserUtils.getInfoKey(mNaviHelper.getSalt());
            ByteArrayBuffer cntBuf = new ByteArrayBuffer(0);
            cntBuf.append(UtilsCrypto.shorToBytes((short) code), 0, 2);

            byte[] infoBytes = null;
            try {
                String cntInfo = ParserUtils.setPublicInfo(sContext, code, info,
                        mAccountHelper.getAccountToken());
                WinLog.D(TAG, "type: " + code + " info: " + cntInfo);
                appendLog(
                        UtilsDate.getyyyyMMddHHmmss(System.currentTimeMillis()) + ":" + code
                        + "==>" + cntInfo + "\r\n");
                infoBytes = ParserUtils.encryptWithoutBase64(cntInfo, key);
            } catch (Exception e) {
                WinLog.E(TAG, "failed to transfer content to bytes" + e.getMessage());
            }

            if (null != infoBytes) {
                cntBuf.append(UtilsCrypto.intToBytes(infoBytes.length), 0, 4);
                cntBuf.append(infoBytes, 0, infoBytes.length);
                if (null != uploadfile) {
                    infoBytes = UtilsCrypto.encrypt(uploadfile, key);
                    cntBuf.append(UtilsCrypto.intToBytes(infoBytes.length), 0, 4);
                    cntBuf.append(infoBytes, 0, infoBytes.length);
                }
                final String requestPath = bundle.getString("path");
                final byte[] cntBytes = cntBuf.toByteArray();
                final int type = code;
                final int req = reqCode;
                proxy(new Runnable() {
                    public void run() {
                        byte[] packet = mNwUtils.sendDataByPost(sContext, url, cntBytes, requestPath);
                        if (null != packet) {
                            dispatchCallBack(type, req, packet, null);
                        } else {
                            dispatchCallBack(type, req, packet, sContext.getString(WinBaseRes.string.sdk_network_fail()));
                        }
                    }
                });
            }
        }
    }

    public void postInfo(int reqCode, final int code, String url, String info, byte[] uploadfile) {
        // Convenience overload that always enforces the account check.
        postInfo(reqCode, code, url, info, uploadfile, true);
    }

    /********************************/
    /*          private func        */
    /********************************/
    private void proxy(Runnable runnable) {
        // Every call starts a new, unpooled thread; nothing limits how many run at once.
        new Thread(runnable).start();
    }

    /**
     * Static and synchronized so lines written from concurrent request threads never interleave.
     * MODE_APPEND keeps adding to the same private file, and the finally block closes the stream
     * even when the write fails.
     */
    private static synchronized void appendLog(String line) {
        FileOutputStream out = null;
        try {
            out = sContext.openFileOutput("log.txt", Context.MODE_APPEND);
            out.write(line.getBytes());
        } catch (IOException e) {
            WinLog.E(TAG, "failed to write log" + e.getMessage());
        } finally {
            if (null != out) {
                try {
                    out.close();
                } catch (IOException e) {
                    WinLog.E(TAG, "failed to close log" + e.getMessage());
                }
            }
        }
    }

    /**
     * Replies for codes with no registered listener are dropped without parsing. With no message,
     * the packet is parsed and passed to onResult. With a message, onResult gets an empty Response
     * with mError -1 and that text. The listener stays registered afterwards.
     */
    private void dispatchCallBack(int type, int reqCode, byte[] packet, String msg) {
        // Holding the lock across parsing and onResult serialises all callbacks. Because Java
        // locks are reentrant, a listener may call addListener or removeListener from inside
        // onResult.
        synchronized (mListeners) {
            IParserListener listener = mListeners.get(reqCode);
            if (null != listener) {
                if (null == msg) {
                    try {
                        Response rsp = new Response(mNaviHelper);
                        if (-1 == type) {
                            rsp.doParseringNavi(packet);
                        } else {
                            rsp.doParsering(packet, type);
                        }
                        String resPacket = rsp.toString();
                        // long responses are logged in chunks of 2000 characters
                        if (resPacket.length() >= 2000) {
                            String temp = resPacket;
                            WinLog.D(TAG, "Response: ");
                            // Example: a 4500-character response is logged as 2000, 2000 and then
                            // 500 characters.
                            while (temp != null && temp.length() > 0) {
                                if (temp.length() <= 2000) {
                                    WinLog.D(TAG, temp);
                                    break;
                                }
                                WinLog.D(TAG, temp.substring(0, 2000));
                                temp = temp.substring(2000);
                            }
                        } else {
                            WinLog.D(TAG, "Response: " + resPacket);
                        }
                        appendLog(
                                UtilsDate.getyyyyMMddHHmmss(System.currentTimeMillis()) + ":" + type
                                + "<==" + rsp.mContent + "\r\n");
                        // Only a successfully parsed type 302 reply stores the current time in
                        // shared storage under the key "302".
                        if (type == 302) {
                            WinBaseShared.setShared(sContext,
                                    "302",
                                    UtilsDate.getyyyyMMddHHmmss(System.currentTimeMillis()));
                        }
                        listener.onResult(type, reqCode, rsp, null);
                    } catch (Exception e) {
                        // Exceptions from parsing or from onResult itself are only logged; the
                        // listener is not called again with an error.
                        handleException(e, reqCode);
                    }
                } else {
                    // Error path: the listener always gets a non-null Response, with mError -1 and
                    // the message as the last argument.
                    Response rsp = new Response(mNaviHelper);
                    rsp.mError = -1;
                    listener.onResult(type, reqCode, rsp, msg);
                }
            }
        }
    }

    /**
     * A DeadObjectException means the process owning the listener's remote binder has died, so
     * that listener is removed. Any other exception is only logged along with the listener it
     * belonged to.
     */
    private void handleException(Throwable e, int reqCode) {
        if (e instanceof DeadObjectException) {
            WinLog.W(TAG, "the listener owner is destroyed, remove now" + e);
            mListeners.remove(reqCode);
        } else {
            WinLog.W(TAG, "Exception, listener: " + mListeners.get(reqCode) + e);
        }
    }

    /**
     * Runs on the HandlerThread, so network calls happen one at a time. Dispatch moves to a new
     * thread so the looper can take the next request while the reply is parsed.
     */
    private class ParserHandler extends Handler {
        public ParserHandler(Looper parserLooper) {
            super(parserLooper);
        }

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                // GET: the URL in obj is fetched as is.
                case 0: {
                        final int req = msg.arg1;
                        final int type = msg.arg2;
                        String url = (String) msg.obj;
                        final byte[] packet = mNwUtils.getDataByGet(sContext, url);
                        if (null != packet) {
                            proxy(new Runnable() {
                                public void run() {
                                    dispatchCallBack(type, req, packet, null);
                                }
                            });
                        } else {
                            proxy(new Runnable() {
                                public void run() {
                                    dispatchCallBack(type, req, packet, sContext.getString(WinBaseRes.string.sdk_network_fail()));
                                }
                            });
                        }
                    }
                    break;
                // POST: the body in obj is sent to the Bundle's URL.
                case 1: {
                        final int req = msg.arg1;
                        final int type = msg.arg2;
                        Bundle bundle = msg.getData();
                        String url = bundle.getString("url");
                        String path = bundle.getString("path");
                        final byte[] upContent = (byte[]) msg.obj;
                        final byte[] packet = mNwUtils.sendDataByPost(sContext, url, upContent, path);
                        if (null != packet) {
                            proxy(new Runnable() {
                                public void run() {
                                    dispatchCallBack(type, req, packet, null);
                                }
                            });
                        } else {
                            proxy(new Runnable() {
                                public void run() {
                                    dispatchCallBack(type, req, packet, sContext.getString(WinBaseRes.string.sdk_network_fail()));
                                }
                            });
                        }
                    }
                    break;
                // Unknown message codes are ignored, with no callback.
                default :
                    break;
            }
        }
    }
}
