/*
 * Base for one kind of network request. A subclass supplies the request body, the POST or GET
 * choice and a result handler, and this class sends the request through the shared ParserManager
 * and routes the reply back. The constructor registers an inner listener under mReqCode, and both
 * send paths pass that same code, which is how a reply finds this instance. sendRequest checks the
 * account first and then picks a path. Each reply goes to the subclass onResult and then to any
 * callback set with setCallback; static helpers give hex MD5 and SHA-1 digests.
 */
package net.zenvotro.winbase.protocol;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.parser.IParserListener;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.ParserManager;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.stat.event.WinStatBaseEvent;
import net.zenvotro.winbase.winlog.WinLog;

public abstract class WinProtocolBase
{
    /**
     * A user with this name may still send account-requiring requests when the account check
     * fails.
     */
    private static final String USER_ANONYMOUS = "anonymous";

    /**
     * These values are compared with getProtocalType() in sendRequest to choose the send path.
     */
    protected static int POST = 0;
    protected static int GET = 1;

    protected static final String TAG = WinProtocolBase.class.getSimpleName();

    /**
     * Key names, kept beside the values that getBaseContent fills.
     */
    protected String MANUFACTURER = "manufacturer";
    protected String PHONETYPE = "phonetype";
    protected String OSVER = "osver";

    /**
     * These stay null until getBaseContent() has been called.
     */
    protected String manufacturer;
    protected String phonetype;
    protected String osver;

    protected Context mContext;
    protected ParserManager mParserManager;
    protected int mReqCode;
    protected NaviHelper mNaviHelper;

    private onResultCallback mCallback;

    /**
     * Left at 0 unless a subclass sets it; it is passed with every request and returned by
     * getProtocolID().
     */
    protected int PROTOCOL_ID;

    protected ArrayList<WinStatBaseEvent> mEvents;

    public interface onResultCallback
    {
        public void onProtocolResult(int type, Response response, String message);
    }

    public WinProtocolBase(Context context)
    {
        // Keeping the application context avoids holding an Activity for the life of this object.
        mContext = context.getApplicationContext();
        mParserManager = ParserManager.getInstance(mContext);
        mReqCode = ParserManager.getReqCode();
        mNaviHelper = NaviHelper.getInstance(mContext);

        // The listener is registered before any send can happen, so a reply is never dispatched
        // without a receiver.
        mRequestLisener = new RequestLisener();
        mParserManager.addListener(mReqCode, mRequestLisener);
    }

    public int getProtocolID()
    {
        return PROTOCOL_ID;
    }

    public abstract String getRequestInfo();

    public abstract int getProtocalType();

    protected void getBaseContent()
    {
        manufacturer = Build.MANUFACTURER;
        phonetype = Build.MODEL;
        osver = Build.VERSION.RELEASE;
    }

    protected String getAppVersion()
    {
        // Stays null if the package lookup fails, so callers must handle a null version.
        String appver = null;
        PackageManager packageManager = mContext.getPackageManager();
        try
        {
            PackageInfo packInfo = packageManager.getPackageInfo(mContext.getPackageName(),0);
            appver = packInfo.versionName;
        }
        catch (Exception e)
        {
            WinLog.E(TAG, e.toString());
        }

        return appver;
    }

    protected String getSystemTime()
    {
        // Milliseconds since the epoch, as decimal text.
        long time = System.currentTimeMillis();
        return String.valueOf(time);
    }

    protected String getIMEI()
    {
        String iemi= ((TelephonyManager) mContext.getSystemService(
                Context.TELEPHONY_SERVICE)).getDeviceId();

        return iemi;
    }

    /**
     * Returns the MD5 digest as 32 lowercase hex characters. The bytes come from the platform
     * default charset, a null input throws, and if MD5 is unavailable the result is an empty
     * string.
     */
    public static String hashString(String orignalString) {
        String str = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(orignalString.getBytes());
            byte digest[] = md.digest();
            StringBuffer buf = new StringBuffer("");
            int j;

            for (int offset = 0; offset < digest.length; offset++) {
                // Java bytes are signed, so adding 256 maps -1 to 255, written "ff". Values below
                // 16 get a leading zero, so 10 becomes "0a" and every byte takes two characters.
                j = digest[offset];
                if (j < 0)
                    j += 256;
                if (j < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(j));
            }

            str = buf.toString();
        } catch (NoSuchAlgorithmException e) {
            WinLog.e(TAG, e.getMessage());
        }

        return str;
    }

    /**
     * Uses the same byte-to-hex conversion as hashString, but over SHA-1, giving 40 characters.
     */
    public static String sha1String(String text) {
        String str = "";
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(text.getBytes());
            byte digest[] = md.digest();
            StringBuffer buf = new StringBuffer("");
            int j;

            for (int offset = 0; offset < digest.length; offset++) {
                j = digest[offset];
                if (j < 0)
                    j += 256;
                if (j < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(j));
            }

            str = buf.toString();
        } catch (NoSuchAlgorithmException e) {
            WinLog.e(TAG, e.getMessage());
        }

        return str;
    }

    public void setCallback(onResultCallback callback)
    {
        mCallback = callback;
    }

    public void removeCallback()
    {
        mCallback = null;
    }

    private RequestLisener mRequestLisener;

    public class RequestLisener implements IParserListener
    {
        public void onResult(int type, int reqCode, Response response,
                String message)
        {
            // A missing response is replaced by an empty one flagged with mError 1, so neither
            // onResult nor the callback ever sees null.
            if (response == null)
            {
                response = new Response(null);
                response.mError = 1;
            }
            WinLog.D(TAG, "type is: " + type);
            WinLog.D(TAG, "response is: " + response.toString());
            WinLog.D(TAG, "message is: " + message);
            // The subclass handles the result before the external callback runs.
            WinProtocolBase.this.onResult(type, response, message);
            if (mCallback != null)
            {
                mCallback.onProtocolResult(type, response, message);
            }
        }
    }

    public abstract void onResult(int type, Response response, String message);

    /**
     * By default no file is sent; a subclass using POST may override this to attach bytes.
     */
    public byte[] getPostFile()
    {
        return null;
    }

    private void sendGetRequest(boolean needAccount)
    {
        mParserManager.getInfo(mReqCode, PROTOCOL_ID, getQueryUrl(),
                getRequestInfo(), needAccount);
    }

    /**
     * Can be overridden to point GET requests at another endpoint.
     */
    protected String getQueryUrl()
    {
        return mNaviHelper.getQueryUrl();
    }

    public void sendRequest(boolean needAccount)
    {
        AccountHelper ah = AccountHelper.getInstance(mContext);
        // The broadcast goes out only when the account is invalid, the request needs an account,
        // and the user is not the anonymous name; in that case nothing is sent.
        if (!ah.accountIsValid() && needAccount && !USER_ANONYMOUS.equals(ah.getUserName())) {
            Intent it = new Intent();
            it.setAction("poly.net.zenvotro.action.ACTION_USER_NOT_VALID");
            mContext.sendBroadcast(it);
        } else {
            int type = getProtocalType();
            // A type other than POST or GET matches neither branch, and no request is sent.
            if (type == POST) {
                sendPostRequest(needAccount);
            } else if (type == GET) {
                sendGetRequest(needAccount);
            }
        }
    }

    public void sendRequest()
    {
        // This form requires a valid account.
        sendRequest(true);
    }

    public void sendPostRequest(boolean needAccount)
    {
        // POST goes to the upload URL from NaviHelper, not to getQueryUrl().
        mParserManager.postInfo(mReqCode, PROTOCOL_ID,
                mNaviHelper.getUploadUrl(), getRequestInfo(), getPostFile(),
                needAccount);
    }

    public void initEvent(ArrayList<WinStatBaseEvent> eventlist)
    {
        // Keeps a reference to the caller's list, not a copy.
        mEvents = eventlist;
    }

}
