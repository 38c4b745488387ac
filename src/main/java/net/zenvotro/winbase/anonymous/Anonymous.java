/*
 * Gets an anonymous account. If no login URL is known yet, it first fetches navigation data. It
 * then posts fixed anonymous credentials to the login URL, unless an account already exists, and
 * stores the returned token. Every request goes through ParserManager under one request code taken
 * in the constructor. Results arrive in mPaserListener, which chains the navigation result into
 * doLogin and reports the outcome through IAnonymousListener. Callers construct the object and
 * then call anonymousLogin.
 */
package net.zenvotro.winbase.anonymous;

import android.content.Context;

import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.parser.IParserListener;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.ParserManager;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.parser.model.LoginModel;
import net.zenvotro.winbase.winlog.WinLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *@decription 匿名帐号获取
 */
public class Anonymous {

    public interface IAnonymousListener {

        public void onSuccess();

        public void onFailed(int errCode, String errMsg);

    }

    private static final String TAG = Anonymous.class.getSimpleName();

    private static final String ANONYMOUS_USERNAME = "anonymous";

    private static final String ANONYMOUS_PWD = "anonymous_123";

    private IAnonymousListener mListener;

    private NaviHelper mNaviHelper;

    private AccountHelper mAccountHelper;

    private ParserManager mParserManager;

    /**
     * Taken once at construction, and shared by the listener registration and by every request
     * this instance sends.
     */
    private int mReqCode;

    public Anonymous(Context context, IAnonymousListener listener) {

        mListener = listener;

        mNaviHelper = NaviHelper.getInstance(context);

        mAccountHelper = AccountHelper.getInstance(context);

        mParserManager = ParserManager.getInstance(context);

        mReqCode = ParserManager.getReqCode();

        // Registering under mReqCode before any request is sent lets results for that code reach
        // mPaserListener.
        mParserManager.addListener(mReqCode, mPaserListener);

    }

    private IParserListener mPaserListener = new IParserListener(){

        @Override
        public void onResult(int reqCode, int paserType, Response resp,
                String url) {
            // Branches on the reqCode argument. Case -1 treats resp as navigation data and case
            // 101 treats it as a login reply.
            switch (reqCode) {
                //navi paser
                case -1:
                    // A null resp reports error code 1 with a null message, and a nonzero mError
                    // is passed on with the content. Otherwise the navigation content is saved
                    // first, so that doLogin can then read the login URL from it.
                    if (resp != null) {
                        if (resp == null || resp.mError != 0) {
                            if (mListener != null) {
                                mListener.onFailed(resp.mError, resp.mContent);
                            }
                        } else {
                            mNaviHelper.saveNaviModel(resp.mContent);
                            doLogin();
                        }
                    } else if (mListener != null) {
                        mListener.onFailed(1, null);
                    }

                    break;
                case 101:
                    if (resp == null) {
                        if (mListener != null) {
                            mListener.onFailed(1, null);
                        }
                    } else {
                        if (resp.mError == 0) {

                            // The parsed token and timeout are stored with the fixed anonymous
                            // credentials and the sync period from navigation data.
                            LoginModel loginModel = new LoginModel();
                            loginModel.instance(resp.mContent);
                            mAccountHelper.saveAccount(ANONYMOUS_USERNAME, ANONYMOUS_PWD,
                                    loginModel.mToken, loginModel.mTimeout, mNaviHelper.getSyncPeriod());
                            if (mListener != null) {
                                mListener.onSuccess();
                            }
                        } else {
                            if (mListener != null) {
                                mListener.onFailed(resp.mError, resp.mContent);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public void anonymousLogin() {
        // The login URL comes from navigation data. When it is missing, navigation is fetched from
        // the active navi URL with parser type -1 and no body, and the callback continues into
        // doLogin.
        if (mNaviHelper.getLoginUrl() == null) {
            mParserManager.getInfo(mReqCode, -1, mNaviHelper.getActiveNaviUrl(), null, false);
        } else {
            doLogin();
        }
    }

    private void doLogin() {
        // If an account already exists, success is reported at once and no request is sent.
        if (!mAccountHelper.hasAccountExist(null)) {
            JSONObject jsonobj = new JSONObject();
            try {
                jsonobj.put("user", ANONYMOUS_USERNAME);
                jsonobj.put("pwd", ANONYMOUS_PWD);
            } catch (JSONException e) {
                // A failed put is only logged, and the request still goes out with whatever fields
                // were added.
                WinLog.e(TAG, e.getMessage());
            }

            // Parser type 101 with a JSON body holding the user and pwd fields. The reply lands in
            // the listener's 101 branch.
            mParserManager.getInfo(mReqCode, 101, mNaviHelper.getLoginUrl(), jsonobj.toString(), false);

        } else {
            if (mListener != null) {
                mListener.onSuccess();
            }
        }
    }
}
