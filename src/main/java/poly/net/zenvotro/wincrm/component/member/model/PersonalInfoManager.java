/*
 * Keeps the signed-in member's account and profile state for the app and sends the member requests
 * to the server. Each public request method builds a parameter map and turns it into a request
 * body with UserManagementHelper. It stores the map and the caller's listener in a SparseArray
 * under a fixed request-type number, then hands the call to ParserManager under this instance's
 * request code. Replies come back through the inner parser listener into onResult, which routes
 * each one by request type to an on-handler; the handler parses the JSON, writes what it needs to
 * SharedPreferences, calls the listener, and the pending entry is then dropped. Reader methods
 * such as getUserInfo rebuild model objects from those stored JSON strings, so they only reflect
 * the last successful reply.
 */
package poly.net.zenvotro.wincrm.component.member.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.SparseArray;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zenvotro.winbase.account.AccountHelper;
import net.zenvotro.winbase.parser.IParserListener;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.ParserManager;
import net.zenvotro.winbase.parser.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Personal Manager Class
 */
public class PersonalInfoManager
{

    public static final String TAG = PersonalInfoManager.class.getSimpleName();

    public static final boolean DEBUG = false;


    /**
     * Keys shared by the request maps and the JSON replies; handlers read back values such as
     * SUSER and SPWD from the stored map under the same keys they were written with.
     */
    public static final String SUSER_NAME = "username";
    public static final String SUSER_MOBILE = "userMobile";
    public static final String SUSER_EMAIL = "userEmail";
    public static final String SCUSTOMER_ID = "customerId";
    public static final String SPWD = "pwd";
    public static final String SCODE = "code";
    public static final String SMSG = "msg";
    //获取修改密码参数
    public static final String SNEW_PWD = "newPwd";
    //用户信息参数
    public static final String SCUSTOMER = "customer";
    //账号参数
    public static final String SUSER = "user";
    //地址集合参数
    public static final String SADDRESSES = "addresses";
    //单个地址参数
    public static final String SADDRESS = "address";
    //删除地址参数
    public static final String SADDRESS_ID = "addressId";
    //用户积分参数
    public static final String SPOINT = "point";
    //用户积分集合
    public static final String SPOINTS = "points";
    public static final String SVALIDATION_CODE = "validationCode";

    //用户积分明细参数
    public static final String SPOINTDETAILS = "pointDetails";
    //订单集合参数
    public static final String SORDERS = "orders";
    public static final String SORDER_ID = "orderID";//订单ID
    public static final String SMEMBER_NUMBER = "memberNo";//会员号
    public static final String SSMSCODE = "smsCode";//短信验证码
    public static final String SEMAIL = "email";//电子邮件

    //用户参数信息存取
    public static final String STORE_DIRECT_PERSONAL_INFO = "personalInfo";
    /**
     * A second preferences file holding one JSON string per order, keyed by the order id; Logout
     * clears this file as a whole rather than key by key.
     */
    public static final String STORE_DIRECT_PERSONAL_INFO_ORDERS = "personalInfo_orders";

    /**
     * The only response.mError value the handlers treat as success; any other value takes the
     * default branch and is passed straight to the listener with its description.
     */
    public static final int ERROR_OK = 0;

    /**
     * Login counter states stored under "user_first_login"; only a normal (type 102) login
     * advances the counter, and it stops at MANY_LOGIN.
     */
    private static final int NEVER_LOGIN = 0; //从未登录
    private static final int FIRST_LOGIN = 1; //已登录1次
    private static final int MANY_LOGIN = 2; //已登录多次

    /**
     * Created once by getInstance and never replaced, so every caller shares the same
     * pending-request map and stored data.
     */
    private static PersonalInfoManager sPersonalInfo; // 保证只有一份用户信息

    public static final String ANONYMOUS_USERNAME = "anonymous";

    /**
     * The application context is kept instead of the passed one, so the long-lived singleton holds
     * no reference to a short-lived component.
     */
    private final Context mContext;
    private final ParserManager mParserManager;
    private final AccountHelper mAccountHelper;
    private final NaviHelper mNaviHelper;
    /**
     * Pending requests keyed by request type, one entry per type; a new request of the same type
     * replaces the old entry, so the earlier caller's listener is never called back.
     */
    private final SparseArray<PersonalReqInfo> mPersonalListener;
    private final IParserListener mListener;
    /**
     * Request code obtained once and registered with ParserManager together with mListener; every
     * getInfo and postInfo call passes it so that the replies are delivered back to this manager.
     */
    private final int mReqCode;

    private final UserManagementHelper mUserMgrHelper;

    /**
     * Get Personal Single Instance
     * @return
     */
    public static synchronized PersonalInfoManager getInstance(Context context, String s)
    {
        // Only the first call builds the manager; the context and string passed on later calls
        // have no effect.
        if (null == sPersonalInfo)
        {
            sPersonalInfo = new PersonalInfoManager(context, s);
        }
        return sPersonalInfo;
    }

    private PersonalInfoManager(Context ctx, String s)
    {
        mContext = ctx.getApplicationContext();
        mParserManager = ParserManager.getInstance(ctx);
        mReqCode = ParserManager.getReqCode();
        // The listener is registered in the constructor, before any request method can run, so no
        // reply can arrive for a code that has no listener.
        mListener = new PersonalInfoParserListener();
        mParserManager.addListener(mReqCode, mListener);
        mUserMgrHelper = new UserManagementHelper(ctx);
        mPersonalListener = new SparseArray<PersonalReqInfo>();
        mAccountHelper = AccountHelper.getInstance(ctx);
        mNaviHelper = NaviHelper.getInstance(ctx);
    }

    /**
     * 是否已经登录
     * @return
     */
    public synchronized boolean isLogin()
    {
        // Login state is purely local: it is true whenever a non-empty user info string is stored,
        // and no server check is made.
        UserInfo ui = getUserInfo();
        return (ui == null) ? false : true;
    }

    /**
     * 登出
     */
    public synchronized void Logout()
    {
        // Does nothing when no user is stored; otherwise it removes the account and then blanks
        // every cached value.
        UserInfo user = getUserInfo();
        if (user != null) // 已经登录
        {
            // The account is removed by the stored mobile number, which matches the name that
            // registration saves the account under.
            mAccountHelper.removeAccount(user.getMobileNum());
            // Blank strings make the readers fall back: getUserInfo returns null, the list readers
            // fail to parse "" as a JSONArray and return empty lists, and getScore returns 0.
            storeUserInfoDirect("");
            storeAddressesDirect("");
            storeScoreDirect("");
            storeScoreDetailDirect("");
            storeOrdersDirect("");
            storeMemberInfoDirect("");
            // Order details live in their own file under per-order keys, so that file is cleared
            // as a whole; the "user_first_login" counter is not touched and survives a logout.
            mContext.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO_ORDERS, Context.MODE_PRIVATE).edit().clear()
                    .commit();
        }
    }

    /**
     * 用户登录    
     * @param user
     * @param pwd
     * @param listener
     */
    public synchronized void requestLogin(String user, String pwd, IPersonalInfoListener listener)
    {
        // The user name must not be null. The anonymous account is sent with its plain password
        // under type 101, and every other user is sent with an MD5-hashed password under type 102.
        if (user.equals(ANONYMOUS_USERNAME))
        {
            HashMap<String, Object> phInfo = new HashMap<String, Object>();
            phInfo.put(SUSER, user);
            phInfo.put(SPWD, pwd); // anonymous不用散列密码
            String servReq = mUserMgrHelper.genRequest(phInfo);
            // A pending login of the same type is dropped before the new one is stored, so only
            // the latest caller hears the result.
            if (null != mPersonalListener.get(101))
            {
                mPersonalListener.remove(101);
            }
            // The map is kept with the listener because onLogin later reads SUSER and SPWD from it
            // to save the account; for a normal login that is the hashed password.
            PersonalReqInfo reqInfo = new PersonalReqInfo(phInfo, listener);

            mPersonalListener.put(101, reqInfo);
            mParserManager.getInfo(mReqCode, 101, getPersonalURL(), servReq);
        }
        else
        {
            HashMap<String, Object> phInfo = new HashMap<String, Object>();
            phInfo.put(SUSER, user);
            phInfo.put(SPWD, hashPwd(pwd));
            String servReq = mUserMgrHelper.genRequest(phInfo);
            if (null != mPersonalListener.get(102))
            {
                mPersonalListener.remove(102);
            }
            PersonalReqInfo reqInfo = new PersonalReqInfo(phInfo, listener);

            mPersonalListener.put(102, reqInfo);
            mParserManager.getInfo(mReqCode, 102, getPersonalURL(), servReq);
        }

    }

    /**
     * 用户匿名登录返回
     * @param response
     */
    private void OnAnoLogin(Response response)
    {
        // Anonymous login results go through the shared handler as type 101.
        onLogin(response, 101);
    }

    /**
     * 用户登录返回
     * @param response
     */
    private void onLogin(Response response)
    {
        // Normal login results go through the shared handler as type 102.
        onLogin(response, 102);
    }

    /**
     * 用户注册 
     * @param mobile
     * @param email
     * @param pwd
     * @param listener
     */
    public synchronized void requestRegister(String mobile, String email, String pwd,
            IPersonalInfoListener listener)
    {
        // Registration stores the mobile number, the email and the hashed password; on success
        // onLogin saves the account under the mobile number rather than a user name.
        HashMap<String, Object> phInfo = new HashMap<String, Object>();
        phInfo.put(SUSER_MOBILE, mobile);
        phInfo.put(SUSER_EMAIL, email);
        phInfo.put(SPWD, hashPwd(pwd));
        String servReq = mUserMgrHelper.genRequest(phInfo);
        if (null != mPersonalListener.get(103))
        {
            mPersonalListener.remove(103);
        }
        PersonalReqInfo reqInfo = new PersonalReqInfo(phInfo, listener);
        mPersonalListener.put(103, reqInfo);
        mParserManager.getInfo(mReqCode, 103, getPersonalURL(), servReq);

    }

    /**
     * 用户注册 
     * @param response
     */
    private void onRegister(Response response)
    {
        // Registration results go through the shared login handler as type 103, which takes its
        // else branch when saving the account.
        onLogin(response, 103);
    }

    /**
     * 登录、注册返回处理
     * @param response
     * @param reqType
     */
    private void onLogin(Response response, int reqType)
    {
        // Shared success path for types 101, 102 and 103. It saves the account with the token and
        // timeout from the reply, stores the customer array as the user info and advances the
        // login counter. reqInfo is not null-checked because onResult only calls handlers for
        // types that have a pending entry.
        PersonalReqInfo reqInfo = mPersonalListener.get(reqType);
        switch (response.mError)
        {
            case ERROR_OK:
                try
                {
                    // Missing "token" or "timeout" fields are not errors: they stay as empty
                    // strings and are passed to saveAccount that way.
                    JSONObject jsonResp = new JSONObject(response.mContent);
                    String token = "";
                    if (jsonResp.has("token"))
                    {
                        token = jsonResp.getString("token");
                    }

                    if (jsonResp.has("timestamp"))
                    {
                        jsonResp.getString("timestamp");
                    }

                    String timeOut = "";
                    if (jsonResp.has("timeout"))
                    {
                        timeOut = jsonResp.getString("timeout");
                    }

                    // Both login types save the account under the submitted user name with the
                    // password from the map. A normal login then removes the anonymous account, so
                    // the two accounts do not coexist after a real sign-in.
                    if ((102 == reqType) || (101 == reqType))
                    {
                        mAccountHelper.saveAccount((String) reqInfo.mInfos.get(SUSER),
                                (String) reqInfo.mInfos.get(SPWD), token, timeOut, mNaviHelper.getSyncPeriod());

                        if (102 == reqType)
                        {
                            mAccountHelper.removeAccount(ANONYMOUS_USERNAME);
                        }
                    }
                    else
                    {
                        // Registration removes the anonymous account before saving the new one
                        // under the mobile number.
                        mAccountHelper.removeAccount(ANONYMOUS_USERNAME);
                        mAccountHelper.saveAccount((String) reqInfo.mInfos.get(SUSER_MOBILE),
                                (String) reqInfo.mInfos.get(SPWD), token, timeOut, mNaviHelper.getSyncPeriod());
                    }

                    // The user info is only replaced when the reply carries a customer array;
                    // otherwise the earlier stored value, possibly empty, stays and isLogin keeps
                    // its old answer.
                    if (jsonResp.has(SCUSTOMER))
                    {
                        JSONArray jsonComstomers = jsonResp.getJSONArray(SCUSTOMER);
                        storeUserInfoDirect(jsonComstomers.toString());
                    }

                    if (reqType == 102)
                    {
                        // Example: the first normal login moves the counter from NEVER_LOGIN to
                        // FIRST_LOGIN, the second moves it to MANY_LOGIN, and later logins leave
                        // it there.
                        if (getUserFirstLogin() == NEVER_LOGIN)
                        {
                            storeUserFirstLogin(FIRST_LOGIN);
                        }
                        else if (getUserFirstLogin() == FIRST_LOGIN)
                        {
                            storeUserFirstLogin(MANY_LOGIN);
                        }
                    }

                    // Both the normal path and the catch report response.mError, which is ERROR_OK
                    // here; the only difference is whether the stored data was updated before the
                    // exception.
                    reqInfo.mListener.onProgress(response.mError, getDesc(response.mError));

                }
                catch (Exception e)
                {
                    reqInfo.mListener.onProgress(response.mError, getDesc(response.mError));
                }
                break;
            default:
                reqInfo.mListener.onProgress(response.mError, getDesc(response.mError));
                break;
        }
    }

    /**
     * 获取用户资料
     * @param listener
     */
    public synchronized void requestGetUserInfo(IPersonalInfoListener listener)
    {
        // Needs a stored user: getUserInfo returns null when logged out, and getId would then
        // throw.
        HashMap<String, Object> phInfo = new HashMap<String, Object>();
        UserInfo userInfo = getUserInfo();
        phInfo.put(SCUSTOMER_ID, userInfo.getId());
        // The stored password, already hashed at login, is sent as the credential, so the user is
        // not asked for it again.
        phInfo.put(SPWD, userInfo.getPassword());
        String servReq = mUserMgrHelper.genRequest(phInfo);
        if (null != mPersonalListener.get(104))
        {
            mPersonalListener.remove(104);
        }
        PersonalReqInfo reqInfo = new PersonalReqInfo(phInfo, listener);
        mPersonalListener.put(104, reqInfo);
        mParserManager.getInfo(mReqCode, 104, getPersonalURL(), servReq);

    }

    /**
     * 获取用户个人资料返回值
     * @param response
     */
    private void onGetUserInfo(Response response)
    {
        // Replaces the cached user info with the reply's customer array when that key is present;
        // otherwise the cached value is kept.
        PersonalReqInfo reqInfo = mPersonalListener.get(104);
        switch (response.mError)
        {
            case ERROR_OK:
                try
                {
                    JSONObject jsonResp = new JSONObject(response.mContent);
                    if (jsonResp.has(SCUSTOMER))
                    {
                        JSONArray jsonComstomers = jsonResp.getJSONArray(SCUSTOMER);
                        storeUserInfoDirect(jsonComstomers.toString());
                    }
                    reqInfo.mListener.onProgress(response.mError, getDesc(response.mError));
                }
                catch (Exception e)
                {
                    reqInfo.mListener.onProgress(response.mError, getDesc(response.mError));
                }
                break;
            default:
                reqInfo.mListener.onProgress(response.mError, getDesc(response.mError));
                break;
        }
    }

    /**
     * 获取用户个人资料
     * @return
     */
    public UserInfo getUserInfo()
    {
        // Returns null for a missing or empty stored string, which is the state that Logout leaves
        // behind; otherwise it builds a UserInfo from the stored JSON on each call.
        String szUserInfo = getUserInfoDirect();
        if (szUserInfo == null || "".equals(szUserInfo))
        {
            return null;
        }

        UserInfo userInfo = null;
        userInfo = UserInfo.getInstance(mContext, szUserInfo);
        return userInfo;
    }

    /**
     * 修改用户个人资料
     * @param userInfo
     * @param listener
     */
    public synchronized void requestUpdateUserInfo(UserInfo userInfo, IPersonalInfoListener listener)
    {
        // The whole UserInfo is serialised under the customer key; this is the only request that
        // uses postInfo and the upload URL instead of the login URL.
        HashMap<String, Object> phInfo = new HashMap<String, Object>();
        phInfo.put(SCUSTOMER, UserInfo.toJSON(userInfo));
        String servReq = mUserMgrHelper.genRequest(phInfo);
        if (null != mPersonalListener.get(412))
        {
            mPersonalListener.remove(412);
        }
        PersonalReqInfo reqInfo = new PersonalReqInfo(phInfo, listener);
        mPersonalListener.put(412, reqInfo);
        mParserManager.postInfo(mReqCode, 412, getPostURL(), servReq, null);
    }

    /**
     * 修改用户个人资料返回
     * @param response
     */
    private void onUpdateUserInfo(Response response)
    {
        // On success the reply's customer array, when present, replaces the cached user info, so
        // later getUserInfo calls return the server's version rather than the object that was
        // sent.
        PersonalReqInfo reqInfo = mPersonalListener.get(412);
        switch (response.mError)
        {
            case ERROR_OK:
                try
                {
                    JSONObject jsonResp = new JSONObject(response.mContent);
                    if (jsonResp.has(SCUSTOMER))
                    {
                        JSONArray jsonComstomers = jsonResp.getJSONArray(SCUSTOMER);
                        storeUserInfoDirect(jsonComstomers.toString());
                    }
                    reqInfo.mListener.onProgress(response.mError, getDesc(response.mError));
                }
                catch (Exception e)
                {
                    reqInfo.mListener.onProgress(response.mError, getDesc(response.mError));
                }
                break;
            default:
                reqInfo.mListener.onProgress(response.mError, getDesc(response.mError));
                break;
        }
    }

    /**
     * 注销用户
     * @param pwd
     * @param listener
     */
    public synchronized void requestDeleteUser(String pwd, IPersonalInfoListener listener)
    {
        HashMap<String, Object> phInfo = new HashMap<String, Object>();
        phInfo.put(SCUSTOMER_ID, getUserInfo().getId());
        phInfo.put(SPWD, hashPwd(pwd));
        String servReq = mUserMgrHelper.genRequest(phInfo);
        PersonalReqInfo reqInfo = new PersonalReqInfo(phInfo, listener);

    }

    /**
     * 修改登录密码
     * @param oldPwd
     * @param newPwd
     * @param listener
     */
    @SuppressLint("DefaultLocale")
    public synchronized void requestModifyPassword(String oldPwd, String newPwd,
            IPersonalInfoListener listener)
    {
        // The old password is checked locally before anything is sent. The hash of oldPwd is
        // compared, ignoring case, with the stored password; on a mismatch the listener is called
        // at once with the description for that error code, and no request is stored or sent.
        UserInfo userInfo = getUserInfo();
        if (!hashPwd(oldPwd).toLowerCase().equals(userInfo.getPassword().toLowerCase()))
        {
            listener.onProgress(102203, ErrorInfoConstants.getErrorDesc(102203, mContext));
        }
        else
        {
            HashMap<String, Object> phInfo = new HashMap<String, Object>();
            phInfo.put(SCUSTOMER_ID, userInfo.getId());
            // The stored value is sent as the old password because it is already a hash; only the
            // new password is hashed here.
            phInfo.put(SPWD, userInfo.getPassword()); //旧密码
            phInfo.put(SNEW_PWD, hashPwd(newPwd)); //新密码

            String servReq = mUserMgrHelper.genRequest(phInfo);
            if (null != mPersonalListener.get(107))
            {
                mPersonalListener.remove(107);
            }
            PersonalReqInfo reqInfo = new PersonalReqInfo(phInfo, listener);
            mPersonalListener.put(107, reqInfo);
            mParserManager.getInfo(mReqCode, 107, getPersonalURL(),
                    servReq);
        }
    }

    /**
     * 修改登录密码返回
     * @param response
     */
    private void onModifyPassword(Response response)
    {
        PersonalReqInfo reqInfo = mPersonalListener.get(107);
        switch (response.mError)
        {
            case ERROR_OK:
                try
                {
                    // The new hash is taken from the request map and written into the stored user
                    // info. Later requests that send userInfo.getPassword() then use the password
                    // the server now expects.
                    UserInfo userInfo = getUserInfo();
                    String newPwd = (String) reqInfo.mInfos.get(SNEW_PWD);
                    userInfo.setPassword(newPwd);

                    storeUserInfoDirect(UserInfo.toJSON(userInfo).toString());

                    reqInfo.mListener.onProgress(response.mError, getDesc(response.mError));
                }
                catch (Exception e)
                {
                    reqInfo.mListener.onProgress(response.mError, getDesc(response.mError));
                }
                break;
            default:
                reqInfo.mListener.onProgress(response.mError, getDesc(response.mError));
                break;
        }
    }

    /**
     * 获取收货人信息
     * @param listener
     */
    public synchronized void requestGetReceiverAddresses(IPersonalInfoListener listener)
    {
        // Same credential pattern as the other signed-in requests: the stored customer id plus the
        // stored password hash, with the stored user required to exist.
        HashMap<String, Object> phInfo = new HashMap<String, Object>();
        UserInfo userInfo = getUserInfo();
        phInfo.put(SCUSTOMER_ID, userInfo.getId());
        phInfo.put(SPWD, userInfo.getPassword());
        String servReq = mUserMgrHelper.genRequest(phInfo);
        if (null != mPersonalListener.get(111))
        {
            mPersonalListener.remove(111);
        }
        PersonalReqInfo reqInfo = new PersonalReqInfo(phInfo, listener);
        mPersonalListener.put(111, reqInfo);
        mParserManager.getInfo(mReqCode, 111, getPersonalURL(), servReq);

    }

    /**
     * 拿激活码请求
     * @param mobile
     * @param listener
     */
    public synchronized void requestAcquireCounterActivateSMSCode(String mobile, IPersonalInfoListener listener)
    {
        HashMap<String, Object> phInfo = new HashMap<String, Object>();
        // Only the mobile number is sent; the literal "mobile" key matches the one used by the
        // other SMS-code requests.
        phInfo.put("mobile", mobile);
        String servReq = mUserMgrHelper.genRequest(phInfo);
        if (null != mPersonalListener.get(110))
        {
            mPersonalListener.remove(110);
        }
        PersonalReqInfo reqInfo = new PersonalReqInfo(phInfo, listener);
        mPersonalListener.put(110, reqInfo);
        mParserManager.getInfo(mReqCode, 110,
                getPersonalURL(), servReq);

    }

    /**
     * 拿激活码返回
     * @param response
     */
    private void onAcquireCounterActivateSMSCode(Response response)
    {
        // SMS-code requests store nothing; the handler only passes the result code and its
        // description to the caller.
        PersonalReqInfo reqInfo = mPersonalListener.get(110);
        switch (response.mError)
        {
            case ERROR_OK:
                try
                {
                    reqInfo.mListener.onProgress(response.mError, getDesc(response.mError));
                }
                catch (Exception e)
                {
                    reqInfo.mListener.onProgress(response.mError, getDesc(response.mError));
                }
                break;
            default:
                reqInfo.mListener.onProgress(response.mError, getDesc(response.mError));
                break;
        }
    }

    /**
     * 激活会员并创建登陆账号
     * @param phone
     * @param smsCode
     * @param email
     * @param pwd
     * @param listener
     */
    public synchronized void requestActivateCounterUserBySMSCode(String phone, String smsCode,
            String email, String pwd, IPersonalInfoListener listener)
    {
        HashMap<String, Object> phInfo = new HashMap<String, Object>();
        // Activation sends the SMS code, the phone, the hashed password and the email. Its reply
        // is only reported, so the user is not signed in by this call.
        phInfo.put(SSMSCODE, smsCode);
        phInfo.put(SUSER_MOBILE, phone);
        phInfo.put(SPWD, hashPwd(pwd));

        Log.e(TAG, "Falk Email");
        phInfo.put(SEMAIL, email);

        String servReq = mUserMgrHelper.genRequest(phInfo);
        if (null != mPersonalListener.get(122))
        {
            mPersonalListener.remove(122);
        }
        PersonalReqInfo reqInfo = new PersonalReqInfo(phInfo, listener);
        mPersonalListener.put(122, reqInfo);
        mParserManager.getInfo(mReqCode, 122,
                getPersonalURL(), servReq);

    }

    /**
     * 激活会员并创建登陆账号
     * @param response
     */
    private void onActivateCounterUserBySMSCode(Response response)
    {
        // Nothing from the activation reply is stored; the caller only receives the result code
        // and its description.
        PersonalReqInfo reqInfo = mPersonalListener.get(122);
        switch (response.mError)
        {
            case ERROR_OK:
                try
                {
                    reqInfo.mListener.onProgress(response.mError, getDesc(response.mError));
                }
                catch (Exception e)
                {
                    reqInfo.mListener.onProgress(response.mError, getDesc(response.mError));
                }
                break;
            default:
                reqInfo.mListener.onProgress(response.mError, getDesc(response.mError));
                break;
        }
    }

    /**
     * 获取收货人信息
     * @param response
     */
    private void onGetReceiverAddresses(Response response)
    {
        // Replaces the whole cached address list with the reply's addresses array; if that key is
        // missing, getJSONArray throws and the old cache stays while the listener still gets the
        // code.
        PersonalReqInfo reqInfo = mPersonalListener.get(111);
        switch (response.mError)
        {
            case ERROR_OK:
                try
                {
                    JSONObject jsonResp = new JSONObject(response.mContent);
                    JSONArray jsonAddresses = jsonResp.getJSONArray(SADDRESSES);
                    storeAddressesDirect(jsonAddresses.toString());
                    reqInfo.mListener.onProgress(response.mError, getDesc(response.mError));
                }
                catch (Exception e)
                {
                    reqInfo.mListener.onProgress(response.mError, getDesc(response.mError));
                }
                break;
            default:
                reqInfo.mListener.onProgress(response.mError, getDesc(response.mError));
                break;
        }
    }

    /**
     * 获取收货人信息
     * @return
     */
    public List<UserAddress> getReceiverAddresses()
    {
        // Returns an empty list when nothing is stored, because "" does not parse as a JSONArray
        // and the exception is caught. A parse failure part-way through keeps the addresses
        // already added.
        List<UserAddress> listAddresses = new ArrayList<UserAddress>();
        try
        {
            String szAddresses = getAddressesDirect();
            JSONArray jsonAddresses = new JSONArray(szAddresses);
            for (int i = 0; i < jsonAddresses.length(); i++)
            {
                UserAddress userAddress = UserAddress.getInstance(mContext,
                        jsonAddresses.get(i).toString());
                listAddresses.add(userAddress);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return listAddresses;
    }

    /**
     * 新增一收货地址
     * @param address
     * @param listener
     */
    public synchronized void reqeustAddReceiverAddress(UserAddress address, IPersonalInfoListener listener)
    {
        // The address is stored in the map as a JSONObject because onAddReceiverAddress later
        // appends that same object to the cached list.
        HashMap<String, Object> phInfo = new HashMap<String, Object>();
        UserInfo userInfo = getUserInfo();
        phInfo.put(SCUSTOMER_ID, userInfo.getId());
        phInfo.put(SPWD, userInfo.getPassword());
        JSONObject jsonAddress = UserAddress.toJSON(address);
        phInfo.put(SADDRESS, jsonAddress);
        String servReq = mUserMgrHelper.genRequest(phInfo);
        if (null != mPersonalListener.get(108))
        {
            mPersonalListener.remove(108);
        }
        PersonalReqInfo reqInfo = new PersonalReqInfo(phInfo, listener);
        mPersonalListener.put(108, reqInfo);
        mParserManager.getInfo(mReqCode, 108, getPersonalURL(), servReq);

    }

    /**
     * 新增一收货地址
     * @param response
     */
    private void onAddReceiverAddress(Response response)
    {
        PersonalReqInfo reqInfo = mPersonalListener.get(108);
        switch (response.mError)
        {
            case ERROR_OK:
                try
                {
                    // After replacing the user info, the cache is rebuilt from the current cached
                    // list with the sent address appended last. Nothing from the reply's address
                    // data is used, so the new entry carries whatever id the caller set.
                    JSONObject jsonResp = new JSONObject(response.mContent);
                    JSONArray jsonCustomers = jsonResp.getJSONArray(SCUSTOMER);
                    storeUserInfoDirect(jsonCustomers.toString());
                    List<UserAddress> addresses = getReceiverAddresses(); //(有一份直摘数据)
                    JSONArray jsonAddresses = new JSONArray();
                    for (UserAddress addr : addresses)
                    {
                        jsonAddresses.put(UserAddress.toJSON(addr));
                    }
                    jsonAddresses.put(reqInfo.mInfos.get(SADDRESS));
                    storeAddressesDirect(jsonAddresses.toString());

                    reqInfo.mListener.onProgress(response.mError, getDesc(response.mError));
                }
                catch (Exception e)
                {
                    reqInfo.mListener.onProgress(response.mError, getDesc(response.mError));
                }
                break;
            default:
                reqInfo.mListener.onProgress(response.mError, getDesc(response.mError));
                break;
        }
    }

    /**
     * 修改收货地址
     * @param address
     * @param listener
     */
    public synchronized void requestUpdateReceiverAddress(UserAddress address,
            IPersonalInfoListener listener)
    {
        HashMap<String, Object> phInfo = new HashMap<String, Object>();
        UserInfo userInfo = getUserInfo();
        phInfo.put(SCUSTOMER_ID, userInfo.getId());
        phInfo.put(SPWD, userInfo.getPassword());
        JSONObject jsonAddress = UserAddress.toJSON(address);
        phInfo.put(SADDRESS, jsonAddress);
        String servReq = mUserMgrHelper.genRequest(phInfo);
        if (null != mPersonalListener.get(109))
        {
            mPersonalListener.remove(109);
        }
        PersonalReqInfo reqInfo = new PersonalReqInfo(phInfo, listener);
        mPersonalListener.put(109, reqInfo);
        mParserManager.getInfo(mReqCode, 109, getPersonalURL(),
                servReq);

    }

    /**
     * 修改收货地址
     * @param response
     */
    private void onUpdateReceiverAddress(Response response)
    {
        PersonalReqInfo reqInfo = mPersonalListener.get(109);
        switch (response.mError)
        {
            case ERROR_OK:
                try
                {
                    // The edited address replaces its old entry by id and is appended at the end.
                    // Example: cached [A, B, C] and edited B' gives [A, C, B']; if no id matches,
                    // B' is simply added, giving [A, B, C, B'].
                    JSONObject jsonResp = new JSONObject(response.mContent);
                    JSONArray jsonCustomers = jsonResp.getJSONArray(SCUSTOMER);
                    storeUserInfoDirect(jsonCustomers.toString());
                    List<UserAddress> addresses = getReceiverAddresses(); //(有一份直摘数据)
                    JSONArray jsonAddresses = new JSONArray();
                    UserAddress newAddress = UserAddress.getInstance(mContext, reqInfo.mInfos
                            .get(SADDRESS).toString());
                    for (UserAddress addr : addresses)
                    {
                        if (addr.getId().equals(newAddress.getId()))
                        {
                            // The break right after remove is needed, because continuing the
                            // for-each over the modified ArrayList would throw
                            // ConcurrentModificationException.
                            addresses.remove(addr);
                            break;
                        }
                    }
                    for (UserAddress addr : addresses)
                    {
                        jsonAddresses.put(UserAddress.toJSON(addr));
                    }
                    jsonAddresses.put(reqInfo.mInfos.get(SADDRESS));
                    storeAddressesDirect(jsonAddresses.toString());

                    reqInfo.mListener.onProgress(response.mError, getDesc(response.mError));
                }
                catch (Exception e)
                {
                    reqInfo.mListener.onProgress(response.mError, getDesc(response.mError));
                }
                break;
            default:
                reqInfo.mListener.onProgress(response.mError, getDesc(response.mError));
                break;
        }
    }

    /**
     * 删除收货地址
     * @param address
     * @param listener
     */
    public synchronized void requestDeleteReceiverAddress(UserAddress address,
            IPersonalInfoListener listener)
    {
        HashMap<String, Object> phInfo = new HashMap<String, Object>();
        UserInfo userInfo = getUserInfo();
        phInfo.put(SCUSTOMER_ID, userInfo.getId());
        phInfo.put(SPWD, userInfo.getPassword());
        // Only the address id is sent; the handler uses the same map value to find the entry to
        // drop from the cache.
        phInfo.put(SADDRESS_ID, address.getId());
        String servReq = mUserMgrHelper.genRequest(phInfo);
        if (null != mPersonalListener.get(199))
        {
            mPersonalListener.remove(199);
        }
        PersonalReqInfo reqInfo = new PersonalReqInfo(phInfo, listener);
        mPersonalListener.put(199, reqInfo);
        mParserManager.getInfo(mReqCode, 199, getPersonalURL(),
                servReq);

    }

    /**
     * 删除收货地址
     * @param response
     */
    private void onDeleteReceiverAddress(Response response)
    {
        PersonalReqInfo reqInfo = mPersonalListener.get(199);
        switch (response.mError)
        {
            case ERROR_OK:
                try
                {
                    // On success the first cached address whose id equals the sent id is removed
                    // and the rest are written back in order; if none matches, the cache is
                    // rewritten unchanged.
                    JSONObject jsonResp = new JSONObject(response.mContent);
                    JSONArray jsonCustomers = jsonResp.getJSONArray(SCUSTOMER);
                    storeUserInfoDirect(jsonCustomers.toString());
                    List<UserAddress> addresses = getReceiverAddresses(); //(有一份直摘数据)
                    JSONArray jsonAddresses = new JSONArray();
                    for (UserAddress addr : addresses)
                    {
                        if (addr.getId().equals(reqInfo.mInfos.get(SADDRESS_ID)))
                        {
                            addresses.remove(addr);
                            break;
                        }
                    }
                    for (UserAddress addr : addresses)
                    {
                        jsonAddresses.put(UserAddress.toJSON(addr));
                    }
                    storeAddressesDirect(jsonAddresses.toString());

                    reqInfo.mListener.onProgress(response.mError, getDesc(response.mError));
                }
                catch (Exception e)
                {
                    reqInfo.mListener.onProgress(response.mError, getDesc(response.mError));
                }
                break;
            default:
                reqInfo.mListener.onProgress(response.mError, getDesc(response.mError));
                break;
        }
    }

    /**
     * 获取用户积分
     * @param listener
     */
    public synchronized void requestGetScore(IPersonalInfoListener listener)
    {
        HashMap<String, Object> phInfo = new HashMap<String, Object>();
        UserInfo userInfo = getUserInfo();
        phInfo.put(SCUSTOMER_ID, userInfo.getId());
        phInfo.put(SPWD, userInfo.getPassword());
        String servReq = mUserMgrHelper.genRequest(phInfo);
        if (null != mPersonalListener.get(112))
        {
            mPersonalListener.remove(112);
        }
        PersonalReqInfo reqInfo = new PersonalReqInfo(phInfo, listener);
        mPersonalListener.put(112, reqInfo);
        mParserManager.getInfo(mReqCode, 112, getPersonalURL(), servReq);

    }

    /**
     * 获取用户积分
     * @param response
     */
    private void onGetScore(Response response)
    {
        PersonalReqInfo reqInfo = mPersonalListener.get(112);
        switch (response.mError)
        {
            case ERROR_OK:
                try
                {
                    JSONObject jsonResp = new JSONObject(response.mContent);
                    // The point value must be an integer in the reply, otherwise getInt throws and
                    // the old score stays. Example: "point": 350 is stored as the string "350".
                    int score = jsonResp.getInt(SPOINT);
                    storeScoreDirect(String.valueOf(score));
                    reqInfo.mListener.onProgress(response.mError, getDesc(response.mError));
                }
                catch (Exception e)
                {
                    reqInfo.mListener.onProgress(response.mError, getDesc(response.mError));
                }
                break;
            default:
                reqInfo.mListener.onProgress(response.mError, getDesc(response.mError));
                break;
        }
    }

    /**
     * 获取用户积分
     * @return
     */
    public int getScore()
    {
        String score = getScoreDirect();
        // The stored score is either String.valueOf of an int or the empty string that Logout
        // writes, and the empty string maps to 0; example "350" gives 350.
        return "".equals(score) ? 0 : Integer.valueOf(score);
    }

    /**
     * 请求重置密码验证码
     * @param mobile
     * @param listener
     */
    public synchronized void requestAcquirePwdResetSMSCode(String mobile, IPersonalInfoListener listener)
    {
        // Requests a password-reset SMS code for a mobile number; no stored user is needed, so
        // this works while logged out.
        HashMap<String, Object> phInfo = new HashMap<String, Object>();
        phInfo.put("mobile", mobile);
        String servReq = mUserMgrHelper.genRequest(phInfo);
        if (null != mPersonalListener.get(113))
        {
            mPersonalListener.remove(113);
        }
        PersonalReqInfo reqInfo = new PersonalReqInfo(phInfo, listener);
        mPersonalListener.put(113, reqInfo);
        mParserManager.getInfo(mReqCode, 113, getPersonalURL(),
                servReq);

    }

    /**
     * 请求重置密码验证码
     * @param response
     */
    private void onAcquirePwdResetSMSCode(Response response)
    {
        // Reports the result only; the code itself is not returned in the reply handling, so
        // nothing is stored.
        PersonalReqInfo reqInfo = mPersonalListener.get(113);
        switch (response.mError)
        {
            case ERROR_OK:
                try
                {
                    reqInfo.mListener.onProgress(response.mError, getDesc(response.mError));
                }
                catch (Exception e)
                {
                    reqInfo.mListener.onProgress(response.mError, getDesc(response.mError));
                }
                break;
            default:
                reqInfo.mListener.onProgress(response.mError, getDesc(response.mError));
                break;
        }
    }

    /**
     * 请求重置密码
     * @param mobile
     * @param validCode
     * @param newPwd
     * @param listener
     */
    public synchronized void requestResetPassword(String mobile, String validCode, String newPwd,
            IPersonalInfoListener listener)
    {
        // Only the new password is hashed; the stored user info is not read or changed, since the
        // reset can be made without a signed-in user.
        HashMap<String, Object> phInfo = new HashMap<String, Object>();
        phInfo.put("mobile", mobile);
        phInfo.put(SSMSCODE, validCode);
        phInfo.put(SNEW_PWD, hashPwd(newPwd));
        String servReq = mUserMgrHelper.genRequest(phInfo);
        if (null != mPersonalListener.get(115))
        {
            mPersonalListener.remove(115);
        }
        PersonalReqInfo reqInfo = new PersonalReqInfo(phInfo, listener);
        mPersonalListener.put(115, reqInfo);
        mParserManager.getInfo(mReqCode, 115, getPersonalURL(), servReq);

    }

    /**
     * 请求重置密码
     * @param response
     */
    private void onResetPassword(Response response)
    {
        // A successful reset does not update the stored password, so a signed-in session keeps its
        // old hash until the next login.
        PersonalReqInfo reqInfo = mPersonalListener.get(115);
        switch (response.mError)
        {
            case ERROR_OK:
                try
                {
                    reqInfo.mListener.onProgress(response.mError, getDesc(response.mError));
                }
                catch (Exception e)
                {
                    reqInfo.mListener.onProgress(response.mError, getDesc(response.mError));
                }
                break;
            default:
                reqInfo.mListener.onProgress(response.mError, getDesc(response.mError));
                break;
        }
    }

    /**
     * 获取用户积分明细
     * @param listener
     */
    public synchronized void requestGetScoreDetails(IPersonalInfoListener listener)
    {
        HashMap<String, Object> phInfo = new HashMap<String, Object>();
        UserInfo userInfo = getUserInfo();
        phInfo.put(SCUSTOMER_ID, userInfo.getId());
        phInfo.put(SPWD, userInfo.getPassword());
        String servReq = mUserMgrHelper.genRequest(phInfo);
        if (null != mPersonalListener.get(117))
        {
            mPersonalListener.remove(117);
        }
        PersonalReqInfo reqInfo = new PersonalReqInfo(phInfo, listener);
        mPersonalListener.put(117, reqInfo);
        mParserManager.getInfo(mReqCode, 117, getPersonalURL(), servReq);

    }

    /**
     * 获取用户积分明细
     * @param response
     */
    private void onGetScoreDetails(Response response)
    {
        // Caches the reply's pointDetails array as a string; a missing key throws, is caught, and
        // leaves the old details in place.
        PersonalReqInfo reqInfo = mPersonalListener.get(117);
        switch (response.mError)
        {
            case ERROR_OK:
                try
                {
                    JSONObject jsonResp = new JSONObject(response.mContent);
                    JSONArray jsonDetails = jsonResp.getJSONArray(SPOINTDETAILS);
                    storeScoreDetailDirect(jsonDetails.toString());
                    reqInfo.mListener.onProgress(response.mError, getDesc(response.mError));
                }
                catch (Exception e)
                {
                    reqInfo.mListener.onProgress(response.mError, getDesc(response.mError));
                }
                break;
            default:
                reqInfo.mListener.onProgress(response.mError, getDesc(response.mError));
                break;
        }
    }

    /**
     * 获取用户积分明细
     * @return
     */
    public List<ScoreDetail> getScoreDetails()
    {
        // Follows the same parse-or-empty rule as getReceiverAddresses: nothing stored or
        // malformed JSON yields an empty list or the items parsed so far.
        List<ScoreDetail> details = new ArrayList<ScoreDetail>();
        try
        {
            String szDetails = getScoreDetailDirect();
            JSONArray jsonDetails = new JSONArray(szDetails);
            for (int i = 0; i < jsonDetails.length(); i++)
            {
                ScoreDetail detail = ScoreDetail.getInstance(mContext, jsonDetails.get(i).toString());
                details.add(detail);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return details;
    }

    /**
     * 我的定单列表
     * @param listener
     */
    public synchronized void requestGetAllHistoryOrders(IPersonalInfoListener listener)
    {
        HashMap<String, Object> phInfo = new HashMap<String, Object>();
        UserInfo userInfo = getUserInfo();
        phInfo.put(SCUSTOMER_ID, userInfo.getId());
        phInfo.put(SPWD, userInfo.getPassword());
        String servReq = mUserMgrHelper.genRequest(phInfo);
        if (null != mPersonalListener.get(118))
        {
            mPersonalListener.remove(118);
        }
        PersonalReqInfo reqInfo = new PersonalReqInfo(phInfo, listener);
        mPersonalListener.put(118, reqInfo);
        mParserManager.getInfo(mReqCode, 118, getPersonalURL(), servReq);

    }

    /**
     * 我的定单列表
     * @param response
     */
    private void onGetAllHistoryOrder(Response response)
    {
        // Replaces the cached order list with the reply's orders array; onGetMemberInfo writes the
        // same cache, so whichever reply arrives last wins.
        PersonalReqInfo reqInfo = mPersonalListener.get(118);
        switch (response.mError)
        {
            case ERROR_OK:
                try
                {
                    JSONObject jsonResp = new JSONObject(response.mContent);
                    JSONArray jsonOrders = jsonResp.getJSONArray(SORDERS);
                    storeOrdersDirect(jsonOrders.toString());
                    reqInfo.mListener.onProgress(response.mError, getDesc(response.mError));
                }
                catch (Exception e)
                {
                    reqInfo.mListener.onProgress(response.mError, getDesc(response.mError));
                }
                break;
            default:
                reqInfo.mListener.onProgress(response.mError, getDesc(response.mError));
                break;
        }
    }

    /**
     * 我的定单列表
     * @return
     */
    public List<Order> getAllHistoryOrders()
    {
        // Builds Order objects from the cached orders array, returning an empty list when nothing
        // is stored or parsing fails at the start.
        List<Order> orders = new ArrayList<Order>();
        try
        {
            String szOrder = getOrdersDirect();
            JSONArray jsonOrders = new JSONArray(szOrder);
            for (int i = 0; i < jsonOrders.length(); i++)
            {
                Order order = Order.getInstance(mContext, jsonOrders.get(i).toString());
                orders.add(order);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return orders;
    }

    /**
     * 我的定单详情
     * @param orderId
     * @param listener
     */
    public synchronized void requestGetOrderDetail(String orderId, IPersonalInfoListener listener)
    {
        // The order id is kept in the map so that the reply can be stored under that id in the
        // separate order-detail file.
        HashMap<String, Object> phInfo = new HashMap<String, Object>();
        UserInfo userInfo = getUserInfo();
        phInfo.put(SCUSTOMER_ID, userInfo.getId());
        phInfo.put(SPWD, userInfo.getPassword());
        phInfo.put(SORDER_ID, orderId);
        String servReq = mUserMgrHelper.genRequest(phInfo);
        if (null != mPersonalListener.get(119))
        {
            mPersonalListener.remove(119);
        }

        PersonalReqInfo reqInfo = new PersonalReqInfo(phInfo, listener);
        mPersonalListener.put(119, reqInfo);
        mParserManager.getInfo(mReqCode, 119, getPersonalURL(), servReq);

    }

    /**
     * 我的定单详情
     * @param response
     */
    private void onGetOrderDetail(Response response)
    {
        PersonalReqInfo reqInfo = mPersonalListener.get(119);
        switch (response.mError)
        {
            case ERROR_OK:
                try
                {
                    JSONObject jsonResp = new JSONObject(response.mContent);
                    // The whole reply is stored as the detail for that order id, overwriting any
                    // earlier detail for the same order; other orders' entries are kept.
                    storeOrderDetailDirect((String) reqInfo.mInfos.get(SORDER_ID), jsonResp.toString());
                    reqInfo.mListener.onProgress(response.mError, getDesc(response.mError));
                }
                catch (Exception e)
                {
                    reqInfo.mListener.onProgress(response.mError, getDesc(response.mError));
                }
                break;
            default:
                reqInfo.mListener.onProgress(response.mError, getDesc(response.mError));
                break;
        }
    }

    /**
     * 我的定单详情 直摘
     * @param orderId
     * @return
     */
    public OrderDetail getOrderDetail(String orderId)
    {
        // Reads only the cache: an order never fetched yields an empty string, which is passed on
        // to OrderDetail.getInstance as is.
        String szOrderDetail = getOrderDetailDirect(orderId);
        OrderDetail detail = OrderDetail.getInstance(mContext, szOrderDetail);
        return detail;
    }

    /**
     * 将会员线上账号与线下账号合并
     * @param number
     * @param mobile
     * @param email
     * @param name
     * @param listener
     */
    public synchronized void requestRecognizeCounterMember(String number, String mobile, String email,
            String name, IPersonalInfoListener listener)
    {
        // The literal keys "email", "username" and "memberNo" carry the same strings as SEMAIL,
        // SUSER_NAME and SMEMBER_NUMBER, alongside the stored credentials.
        HashMap<String, Object> phInfo = new HashMap<String, Object>();
        UserInfo userInfo = getUserInfo();
        phInfo.put(SCUSTOMER_ID, userInfo.getId());
        phInfo.put(SPWD, userInfo.getPassword());
        phInfo.put("mobile", mobile);
        phInfo.put("email", email);
        phInfo.put("username", name);
        phInfo.put("memberNo", number);
        String servReq = mUserMgrHelper.genRequest(phInfo);
        if (null != mPersonalListener.get(120))
        {
            mPersonalListener.remove(120);
        }
        PersonalReqInfo reqInfo = new PersonalReqInfo(phInfo, listener);
        mPersonalListener.put(120, reqInfo);
        mParserManager.getInfo(mReqCode, 120, getPersonalURL(),
                servReq);

    }

    /**
     * 将会员线上账号与线下账号合并
     * @param response
     */
    private void onRecognizeCounterMember(Response response)
    {
        // Nothing is stored from this reply; refreshing the cached member or user data takes a
        // separate request such as requestGetMemberInfo.
        PersonalReqInfo reqInfo = mPersonalListener.get(120);
        switch (response.mError)
        {
            case ERROR_OK:
                try
                {
                    reqInfo.mListener.onProgress(response.mError, getDesc(response.mError));
                }
                catch (Exception e)
                {
                    reqInfo.mListener.onProgress(response.mError, getDesc(response.mError));
                }
                break;
            default:
                reqInfo.mListener.onProgress(response.mError, getDesc(response.mError));
                break;
        }
    }

    /**
     * 获取线下会员信息
     * @param listener
     */
    public synchronized void requestGetMemberInfo(IPersonalInfoListener listener)
    {
        HashMap<String, Object> phInfo = new HashMap<String, Object>();
        UserInfo userInfo = getUserInfo();
        phInfo.put(SCUSTOMER_ID, userInfo.getId());
        phInfo.put(SPWD, userInfo.getPassword());
        String servReq = mUserMgrHelper.genRequest(phInfo);
        if (null != mPersonalListener.get(121))
        {
            mPersonalListener.remove(121);
        }
        PersonalReqInfo reqInfo = new PersonalReqInfo(phInfo, listener);
        mPersonalListener.put(121, reqInfo);
        mParserManager.getInfo(mReqCode, 121, getPersonalURL(), servReq);

    }

    /**
     * 获取线下会员信息
     * @param response
     */
    private void onGetMemberInfo(Response response)
    {
        PersonalReqInfo reqInfo = mPersonalListener.get(121);
        switch (response.mError)
        {
            case ERROR_OK:
                try
                {
                    // Writes the whole reply as member info first, then the orders and customer
                    // arrays. If either array is missing, the writes already made stay while the
                    // later ones are skipped.
                    JSONObject jsonResp = new JSONObject(response.mContent);
                    storeMemberInfoDirect(jsonResp.toString());
                    JSONArray jsonOrders = jsonResp.getJSONArray(SORDERS);
                    storeOrdersDirect(jsonOrders.toString());
                    JSONArray jsonCustomer = jsonResp.getJSONArray(SCUSTOMER);
                    storeUserInfoDirect(jsonCustomer.toString());
                    reqInfo.mListener.onProgress(response.mError, getDesc(response.mError));
                }
                catch (Exception e)
                {
                    reqInfo.mListener.onProgress(response.mError, getDesc(response.mError));
                }
                break;
            default:
                reqInfo.mListener.onProgress(response.mError, getDesc(response.mError));
                break;
        }
    }

    /**
     * 获取线下会员信息
     * @return
     */
    public MemberInfo getMemberInfo()
    {
        // Reads only the cache; after Logout the empty string is what MemberInfo.getInstance
        // receives.
        MemberInfo memberInfo = null;

        String szMemberInfo = getMemberInfoDirect();
        memberInfo = MemberInfo.getInstance(mContext, szMemberInfo);
        return memberInfo;
    }

    /**
     * 请求重置登录密码邮件
     * @param email
     * @param listener
     */
    public synchronized void requestResetPasswordEmail(String email, IPersonalInfoListener listener)
    {
        // Needs only an email address and no stored user; the result is reported and nothing is
        // cached.
        HashMap<String, Object> phInfo = new HashMap<String, Object>();
        phInfo.put("email", email);
        String servReq = mUserMgrHelper.genRequest(phInfo);
        if (null != mPersonalListener.get(125))
        {
            mPersonalListener.remove(125);
        }
        PersonalReqInfo reqInfo = new PersonalReqInfo(phInfo, listener);
        mPersonalListener.put(125, reqInfo);
        mParserManager.getInfo(mReqCode, 125, getPersonalURL(), servReq);
    }

    /**
     * 请求邮件找回密码
     * @param response
     */
    private void onFindPwdByEmail(Response response)
    {
        PersonalReqInfo reqInfo = mPersonalListener.get(125);
        switch (response.mError)
        {
            case ERROR_OK:
                try
                {
                    reqInfo.mListener.onProgress(response.mError, getDesc(response.mError));
                }
                catch (Exception e)
                {
                    reqInfo.mListener.onProgress(response.mError, getDesc(response.mError));
                }
                break;
            default:
                reqInfo.mListener.onProgress(response.mError, getDesc(response.mError));
                break;
        }
    }

    /**
     * 是否第一次登录
     * @return
     */
    public boolean isFirstLogin()
    {
        // True only while the counter is at FIRST_LOGIN, that is after exactly one counted normal
        // login; because Logout keeps the counter, a user who signs in again later sees false.
        return getUserFirstLogin() == FIRST_LOGIN ? true : false;
    }

    /**
     * Each store/get pair below reads and writes one key in a private preferences file. commit
     * writes synchronously, so a read right after a store sees the new value, and every getter
     * returns "" or NEVER_LOGIN when the key is absent.
     */
    private void storeUserFirstLogin(int isfirst)
    {
        SharedPreferences prefs = mContext.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO, Context.MODE_PRIVATE);
        prefs.edit().putInt("user_first_login", isfirst).commit();
    }

    private int getUserFirstLogin()
    {
        SharedPreferences prefs = mContext.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO, Context.MODE_PRIVATE);
        return prefs.getInt("user_first_login", NEVER_LOGIN);
    }

    /**
     * The user info key is the single source for isLogin and getUserInfo; any handler that stores
     * a customer array here changes the login state.
     */
    private void storeUserInfoDirect(String userInfoDirect)
    {
        SharedPreferences prefs = mContext.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO, Context.MODE_PRIVATE);
        prefs.edit().putString("user_info", userInfoDirect).commit();
    }

    private String getUserInfoDirect()
    {
        SharedPreferences prefs = mContext.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO, Context.MODE_PRIVATE);
        return prefs.getString("user_info", "");
    }

    private void storeAddressesDirect(String addressDirect)
    {
        SharedPreferences prefs = mContext.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO, Context.MODE_PRIVATE);
        prefs.edit().putString("user_address", addressDirect).commit();
    }

    private String getAddressesDirect()
    {
        SharedPreferences prefs = mContext.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO, Context.MODE_PRIVATE);
        return prefs.getString("user_address", "");
    }

    private void storeScoreDirect(String score)
    {
        SharedPreferences prefs = mContext.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO, Context.MODE_PRIVATE);
        prefs.edit().putString("user_score", score).commit();
    }

    private String getScoreDirect()
    {
        SharedPreferences prefs = mContext.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO, Context.MODE_PRIVATE);
        return prefs.getString("user_score", "");
    }

    private void storeScoreDetailDirect(String scoreDetailDirect)
    {
        SharedPreferences prefs = mContext.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO, Context.MODE_PRIVATE);
        prefs.edit().putString("user_score_detail", scoreDetailDirect).commit();
    }

    private String getScoreDetailDirect()
    {
        SharedPreferences prefs = mContext.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO, Context.MODE_PRIVATE);
        return prefs.getString("user_score_detail", "");
    }

    private void storeOrdersDirect(String ordersDirect)
    {
        SharedPreferences prefs = mContext.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO, Context.MODE_PRIVATE);
        prefs.edit().putString("user_orders", ordersDirect).commit();
    }

    private String getOrdersDirect()
    {
        SharedPreferences prefs = mContext.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO, Context.MODE_PRIVATE);
        return prefs.getString("user_orders", "");
    }

    /**
     * Order details use the order id itself as the key in the second file, so two orders never
     * overwrite each other, and a Logout clear removes all of them.
     */
    private void storeOrderDetailDirect(String orderId, String order)
    {
        SharedPreferences prefs = mContext.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO_ORDERS,
                Context.MODE_PRIVATE);
        prefs.edit().putString(orderId, order).commit();
    }

    private String getOrderDetailDirect(String orderId)
    {
        SharedPreferences prefs = mContext.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO_ORDERS,
                Context.MODE_PRIVATE);
        return prefs.getString(orderId, "");
    }

    private void storeMemberInfoDirect(String memberInfo)
    {
        SharedPreferences prefs = mContext.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO, Context.MODE_PRIVATE);
        prefs.edit().putString("member_info", memberInfo).commit();
    }

    private String getMemberInfoDirect()
    {
        SharedPreferences prefs = mContext.getSharedPreferences(STORE_DIRECT_PERSONAL_INFO,
                Context.MODE_PRIVATE);
        return prefs.getString("member_info", "");
    }

    /**
     * Produces the lowercase hex MD5 of the password's bytes in the platform default charset,
     * always 32 characters; if MD5 is unavailable the exception is printed and an empty string is
     * returned.
     */
    private String hashPwd(String orignalPwd)
    {
        String hashedPwd = "";
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(orignalPwd.getBytes());
            byte[] digest = md.digest();
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < digest.length; offset++)
            {
                // Java bytes are signed, so negative values are shifted into 0 to 255; example:
                // byte -1 becomes 255, which is written as "ff".
                int value = digest[offset];
                if (value < 0)
                    value += 256;
                // Values below 16 are padded with a leading zero so each byte takes two
                // characters; example: 10 becomes "0a" rather than "a".
                if (value < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(value));
            }
            hashedPwd = buf.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        return hashedPwd;
    }

    /**
     * Every request except the user info update goes to the login URL supplied by NaviHelper.
     */
    private String getPersonalURL()
    {
        return mNaviHelper.getLoginUrl();
    }

    private String getPostURL()
    {
        return mNaviHelper.getUploadUrl();
    }

    /**
     * 登录信息接口
     *
     */
    public interface IPersonalInfoListener
    {
        /**
         * error is the server result code, or -1 when onResult passes on a non-null info text;
         * objs is the error description or that text.
         */
        void onProgress(int error, String objs);
    }

    /**
     * Forwards every ParserManager callback for mReqCode to the manager's own onResult, so all
     * routing runs in one place.
     */
    private class PersonalInfoParserListener implements IParserListener
    {

        @Override
        public void onResult(int retType, int reqCode, Response response, String info)
        {
            PersonalInfoManager.this.onResult(retType, reqCode, response, info);
        }

    }

    /**
     * retType is the request-type key used when the request was stored; reqCode is not used. With
     * a pending entry, a non-null info goes to that listener as -1 and the entry is kept, while a
     * null info goes to the type's handler. Without an entry, every pending listener receives the
     * response code and the info.
     */
    private void onResult(int retType, int reqCode, Response response, String info)
    {
        try
        {
            if (null != mPersonalListener.get(retType))
            {
                if (null != info)
                {
                    PersonalReqInfo reqInfo = mPersonalListener.get(retType);
                    reqInfo.mListener.onProgress(-1, info);
                }
                else
                {
                    onResposne(retType, response);
                }
            }
            else
            {
                int csize = mPersonalListener.size();
                for (int i = 0; i < csize; ++i)
                {
                    PersonalReqInfo reqInfo = mPersonalListener.valueAt(i);
                    if (null != reqInfo)
                    {
                        reqInfo.mListener.onProgress(response.mError, info);
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Exceptions from handlers and listeners are caught and printed, so a failing callback
            // never propagates into ParserManager.
            e.printStackTrace();
        }
    }

    private void onResposne(int retType, Response response)
    {
        // Each request type maps to exactly one handler, and the numbers must match those used in
        // the request methods. A new request type needs a case here, or its reply is ignored.
        switch (retType)
        {
            case 101:
                OnAnoLogin(response);
                break;
            case 102:
                onLogin(response);
                break;
            case 103:
                onRegister(response);
                break;
            case 104:
                onGetUserInfo(response);
                break;
            case 107:
                onModifyPassword(response);
                break;
            case 111:
                onGetReceiverAddresses(response);
                break;
            case 108:
                onAddReceiverAddress(response);
                break;
            case 109:
                onUpdateReceiverAddress(response);
                break;
            case 112:
                onGetScore(response);
                break;
            case 199:
                onDeleteReceiverAddress(response);
                break;
            case 412:
                onUpdateUserInfo(response);
                break;
            case 113:
                onAcquirePwdResetSMSCode(response);
                break;
            case 115:
                onResetPassword(response);
                break;
            case 117:
                onGetScoreDetails(response);
                break;
            case 118:
                onGetAllHistoryOrder(response);
                break;
            case 119:
                onGetOrderDetail(response);
                break;
            case 120:
                onRecognizeCounterMember(response);
                break;
            case 121:
                onGetMemberInfo(response);
                break;
            case 110:
                onAcquireCounterActivateSMSCode(response);
                break;
            case 122:
                onActivateCounterUserBySMSCode(response);
                break;
            case 125:
                onFindPwdByEmail(response);
                break;
            default:
                break;
        }
        // The entry is removed after the handler has run, because the handlers look up their
        // listener and request map by the same key.
        removeListener(retType);
    }

    private void removeListener(int reqCode)
    {
        // The explicit null default makes the lookup return null for a type with no entry, in
        // which case nothing is removed.
        PersonalReqInfo reqInfo = mPersonalListener.get(reqCode, null);
        if (null != reqInfo)
        {
            mPersonalListener.remove(reqCode);
        }

    }

    private String getDesc(int error)
    {
        // Descriptions are looked up from the error code through ErrorInfoConstants with the
        // application context.
        String desc = ErrorInfoConstants.getErrorDesc(error, mContext);
        return desc;
    }

    /**
     * Pairs the caller's listener with the parameter map sent. Handlers read values back from the
     * map (user, password, new password, address, address id, order id) instead of trusting the
     * reply for them.
     */
    public class PersonalReqInfo
    {
        public Map<String, Object> mInfos;
        public IPersonalInfoListener mListener;

        public PersonalReqInfo(Map<String, Object> infos, IPersonalInfoListener listener)
        {
            mInfos = infos;
            mListener = listener;
        }
    }
}
