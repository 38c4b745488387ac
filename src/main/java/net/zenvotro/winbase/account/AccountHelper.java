/*
 * Stores the signed-in user's name, token, expiry and extra user data in one of two stores, and
 * isAuthenticatorInUse chooses the store on every call. One store is the platform AccountManager
 * under WinAccount.getAccountType(); the other is the AccountDBOperator row keyed by the navi
 * model's URL. A single lazily built instance holds the current user name and a cached token.
 * saveAccount and updateAccount reset that cache under mSync, and getAccountToken refills it on
 * demand. The constructor clears the shared_account preferences and, if any account exists, loads
 * its user and starts fetching its token.
 */
package net.zenvotro.winbase.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;

import net.zenvotro.winbase.WinBase;
import net.zenvotro.winbase.account.db.AccountDBOperator;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.property.WinProperty;
import net.zenvotro.winbase.shared.WinBaseShared;
import net.zenvotro.winbase.sync.SyncConstants;
import net.zenvotro.winbase.winlog.WinLog;

/**
 * 账号登录相关接口
 *
 */
public class AccountHelper {

    private static final String TAG = AccountHelper.class.getSimpleName();

    private static AccountHelper sHelper;
    private static final String ANONYMOUS_NAME = "anonymous";
    private static final String SHARED_ACCOUNT = "shared_account";
    public static final String SYNC_TYPE = "SYNC_TYPE";

    /**
     * Guards saveAccount, updateAccount and accountIsValid against each other; the other methods,
     * and the thread started by retrieveToken, touch mToken and mUserName without it.
     */
    private Object mSync = new Object();

    /**
     * Cached token for mUserName; null means it has not been read yet, and getAccountToken then
     * fills it from the active store.
     */
    private String mToken;
    private String mUserName;

    private Context mContext;
    private AccountManager mAm;
    private AccountDBOperator mAccountDBOperator;
    private NaviHelper mNaviHelper;
    /**
     * Matched with contains against the app's package name, so any package name that includes this
     * text selects the AccountManager store.
     */
    private static String AUTHENTICATOR_PACKAGE = "net.zenvotro.wincrm";

    /**
     * Order matters: the preferences are cleared before any lookup, and mUserName must be set
     * before retrieveToken, which reads it. The context comes from WinBase.getApplication().
     */
    private AccountHelper() {
        mContext = WinBase.getApplication();
        mAm = AccountManager.get(mContext);
        mNaviHelper = NaviHelper.getInstance(mContext);
        mAccountDBOperator = AccountDBOperator.getInstance(mContext);
        delSharedAccount();
        if (hasAccountExist(null)) {
            mUserName = getLatestUser();
            retrieveToken();
        }
    }

    /**
     * Synchronized so that two threads cannot each build an instance; every caller shares the same
     * one afterwards.
     */
    public static synchronized AccountHelper getInstance(Context c) {
        if (sHelper == null) {
            sHelper = new AccountHelper();
        }
        return sHelper;
    }

    /**
     * commit() writes synchronously. This runs from the constructor and from removeAccount in the
     * database store.
     */
    private void delSharedAccount() {
        SharedPreferences shared = mContext.getSharedPreferences(SHARED_ACCOUNT, Context.MODE_PRIVATE);
        shared.edit().clear().commit();
    }

    /**
     * 获取用户名称
     *
     * @return
     */
    public String getUserName() {
        // Recomputes the user from the store on each call instead of returning mUserName, so the
        // result can differ from the name last passed to saveAccount.
        return getLatestUser();
    }

    /**
     * 是否存在此账号
     *
     * @param name 用户名称
     * @return
     */
    public boolean hasAccountExist(String name) {
        // With name null, this is true if any account of the type exists; with a name, it is true
        // only on an exact match. In the database store the name is ignored, and the result only
        // says whether a row exists for the navi URL.
        boolean ret = false;
        if (isAuthenticatorInUse()) {
            Account[] acts = mAm.getAccountsByType(WinAccount.getAccountType());
            if (name != null) {
                for (Account act : acts) {
                    if (name.equals(act.name)) {
                        ret = true;
                    }
                }
            } else {
                if(acts.length > 0) {
                    ret = true;
                }
            }
        } else {
            WinAccount account = mAccountDBOperator.getAccount(mNaviHelper.getNaviModel().mUrl);
            if (account != null) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * 账户是否有效
     *
     * @return
     */
    public boolean accountIsValid() {
        synchronized (mSync) {
            // True whenever a token is found; expiry is not checked here (see isExpires).
            return getAccountToken() != null;
        }
    }

    public void saveAccount(String name, String psw, String token, String expires, long period,
            boolean shouldkill, String baid, String contact_id, String tag, String city_codes) {
        synchronized (mSync) {
            mUserName = name;
            // Clearing the cache makes the next getAccountToken read the newly stored token.
            mToken = null;
            if (isAuthenticatorInUse()) {
                Account act = new Account(name, WinAccount.getAccountType());
                if (TextUtils.isEmpty(token)) {
                    // An empty token becomes the current time in milliseconds as text. An empty
                    // expires becomes Long.MAX_VALUE, which the conversion below keeps at
                    // Long.MAX_VALUE.
                    token = String.valueOf(System.currentTimeMillis());
                }
                if (TextUtils.isEmpty(expires)) {
                    expires = String.valueOf(Long.MAX_VALUE);
                }

                // For an existing account, only the token, contact id, tag and city codes are
                // written; the password and baid stay as they were.
                if (hasAccountExist(name)) {
                    mAm.setAuthToken(act, WinAccount.AUTHTOKEN_TYPE, token);
                    if (contact_id != null) {
                        mAm.setUserData(act, WinAccount.KEY_CONTACT_ID, contact_id);
                    }

                    if (tag != null) {
                        mAm.setUserData(act, WinAccount.KEY_TAG, tag);
                    }

                    if (city_codes != null) {
                        mAm.setUserData(act, WinAccount.KEY_CITY_CODES, city_codes);
                    }
                } else {
                    // If this returns false, the failure is logged and only the expiry step below
                    // still runs.
                    if (mAm.addAccountExplicitly(act, psw, null)) {
                        WinLog.i(TAG, "Account[accountName=" + name + "] added.");
                        mAm.setAuthToken(act, WinAccount.AUTHTOKEN_TYPE, token);

                        if (baid != null) {
                            mAm.setUserData(act, WinAccount.KEY_BAID, baid);

                            WinBaseShared.setShared(mContext, "key_user_id", baid);
                        }

                        if (contact_id != null) {
                            mAm.setUserData(act, WinAccount.KEY_CONTACT_ID, contact_id);
                        }

                        if (tag != null) {
                            mAm.setUserData(act, WinAccount.KEY_TAG, tag);
                        }

                        if (city_codes != null) {
                            mAm.setUserData(act, WinAccount.KEY_CITY_CODES, city_codes);
                        }

                        Account[] acts = mAm.getAccountsByType(WinAccount.getAccountType());
                        // With shouldkill set, every other account of the type is removed, leaving
                        // only name.
                        if (acts != null && acts.length > 1 && shouldkill == true) {
                            for (Account a : acts) {
                                if (!a.name.equals(name)) {
                                    removeAccount(a.name);
                                }
                            }
                        }
                    } else {
                        WinLog.E(TAG, "failed to add the account: [ " + name + " ]");
                    }
                }

                try {
                    // expires is a lifetime in seconds, turned into an absolute time in
                    // milliseconds. For now = 1,000,000 and expires "3600", val is 4,600,000. For
                    // the Long.MAX_VALUE default, secs exceeds (Long.MAX_VALUE - now) / 1000, so
                    // val is clamped to Long.MAX_VALUE instead of overflowing. Non-numeric text is
                    // logged, and no expiry is stored.
                    long secs = Long.valueOf(expires);
                    long now = System.currentTimeMillis();
                    long val = secs > (Long.MAX_VALUE - now) / 1000 ? Long.MAX_VALUE : secs * 1000 + now;
                    mAm.setUserData(act, WinAccount.KEY_EXPIRES, String.valueOf(val));
                } catch (NumberFormatException e) {
                    WinLog.E(TAG, "failed to set the expires" + e.getMessage());
                }
            } else {
                // In the database store, expires must parse as a long, or NumberFormatException
                // leaves this method. The token and expiry defaults above do not apply, and tag
                // and city_codes are not passed.
                long result = mAccountDBOperator.saveAccount(mNaviHelper.getNaviModel().mUrl, name, token, System.currentTimeMillis() + (Long.valueOf(expires) * 1000), baid, contact_id);
                WinLog.D(TAG, "saveAccount result ====" + result);
            }

            // 删除匿名账号
            if (!ANONYMOUS_NAME.equals(name) && hasAccountExist(ANONYMOUS_NAME)) {
                removeAccount(ANONYMOUS_NAME);
            }
            // 发送同步广播
            Intent intent = new Intent(SyncConstants.getSyncAction());
            mContext.sendBroadcast(intent);
        }
    }

    public void saveAccount(String name, String psw, String token, String expires, long period) {
        // Keeps other accounts, and sets no baid, contact id, tag or city codes.
        saveAccount(name, psw, token, expires, period, false, null, null, null, null);
    }

    /**
     * Unlike saveAccount, this never creates an account and sends no sync broadcast. In the
     * AccountManager store it leaves the token or expiry unchanged when that argument is empty.
     */
    public void updateAccount(String name, String token, String expires, String baid, String contact_id, String tag, String city_codes) {
        synchronized (mSync) {
            mUserName = name;
            mToken = null;

            if (isAuthenticatorInUse()) {
                Account act = new Account(name, WinAccount.getAccountType());

                if (hasAccountExist(name)) {
                    WinLog.i(TAG, "Account[accountName=" + name + "] updated.");
                    if (!TextUtils.isEmpty(token)) {
                        mAm.setAuthToken(act, WinAccount.AUTHTOKEN_TYPE, token);
                    }

                    if (baid != null) {
                        mAm.setUserData(act, WinAccount.KEY_BAID, baid);

                        WinBaseShared.setShared(mContext, "key_user_id", baid);
                    }

                    if (contact_id != null) {
                        mAm.setUserData(act, WinAccount.KEY_CONTACT_ID, contact_id);
                    }

                    if (tag != null) {
                        mAm.setUserData(act, WinAccount.KEY_TAG, tag);
                    }

                    if (city_codes != null) {
                        mAm.setUserData(act, WinAccount.KEY_CITY_CODES, city_codes);
                    }
                } else {
                    // The account is not created here; only the log line is written, and the
                    // expiry step below still runs.
                    WinLog.E(TAG, "failed to add the account: [ " + name + " ]");
                }

                if (!TextUtils.isEmpty(expires)) {
                    try {
                        // Seconds from now, stored as absolute milliseconds: "60" at now =
                        // 1,000,000 gives 1,060,000.
                        long val = Long.valueOf(expires) * 1000 + System.currentTimeMillis();
                        mAm.setUserData(act, WinAccount.KEY_EXPIRES, String.valueOf(val));
                    } catch (NumberFormatException e) {
                        WinLog.E(TAG, "failed to set the expires" + e.getMessage());
                    }
                }
            } else {
                // This is the same call as saveAccount's database branch, so expires must be
                // numeric, and the tag and city codes are not stored.
                long result = mAccountDBOperator.saveAccount(mNaviHelper.getNaviModel().mUrl, name, token, System.currentTimeMillis() + (Long.valueOf(expires) * 1000), baid, contact_id);
                WinLog.D(TAG, "saveAccount result ====" + result);
            }

            // 删除匿名账号
            if (!ANONYMOUS_NAME.equals(name) && hasAccountExist(ANONYMOUS_NAME)) {
                removeAccount(ANONYMOUS_NAME);
            }
        }
    }

    /**
     * 移除一个账号
     *
     * @param name 用户名称
     */
    public void removeAccount(String name) {
        // Any exception is caught and logged, so callers never see a failure.
        try {
            if (isAuthenticatorInUse()) {
                Account act = new Account(name, WinAccount.getAccountType());
                // Called with no callback or handler, so the outcome is not checked here.
                mAm.removeAccount(act, null, null);
            } else {
                // In the database store, the shared_account preferences are cleared as well as the
                // row.
                delSharedAccount();
                mAccountDBOperator.delAccount(null, name);
            }
        } catch (Exception e) {
            WinLog.t();
            e.printStackTrace();
        }
    }

    /**
     * 移除当前账号
     */
    public void removeCurAccount() {
        // Uses the stored user when a token exists; otherwise it uses the last name set on this
        // instance.
        String name = accountIsValid() ? getUserName() : mUserName;
        removeAccount(name);
    }

    /**
     * 获取当前账户的token
     *
     * @return 返回当前账号的token
     */
    public String getAccountToken() {
        // In the AccountManager store, the token is read once with peekAuthToken, which never
        // prompts, and then served from mToken until a save or update resets it. In the database
        // store, the row is read again on every call.
        if (isAuthenticatorInUse()) {
            if (hasAccountExist(mUserName)) {
                if (mToken == null && !TextUtils.isEmpty(mUserName)) {
                    mToken = mAm.peekAuthToken(new Account(mUserName, WinAccount.getAccountType()), WinAccount.AUTHTOKEN_TYPE);
                }
            } else {
                // Drops the cached token once the current user's account is gone.
                mToken = null;
            }
        } else {
            WinAccount account = mAccountDBOperator.getAccount(mNaviHelper.getNaviModel().mUrl);
            if (account != null) {
                mToken = account.mToken;
            } else {
                mToken = null;
            }
        }
        return mToken;
    }

    /**
     * 获取当前账户的电话
     *
     * @return 返回当前登录的电话
     */
    public String getCellNumber() {
        // Only the AccountManager store keeps a phone number, so the database store always yields
        // null.
        String num = null;
        if (isAuthenticatorInUse()) {
            if (hasAccountExist(mUserName)) {
                num = mAm.getUserData(new Account(mUserName, WinAccount.getAccountType()), WinAccount.KEY_CELL_NUM);
            }
        }
        return num;
    }

    /**
     * 设置当前账户的电话
     *
     * @param number 电话
     */
    public void setCellNumber(String number) {
        // Does nothing in the database store, or when the current user has no account.
        if (isAuthenticatorInUse()) {
            if (hasAccountExist(mUserName)) {
                mAm.setUserData(new Account(mUserName, WinAccount.getAccountType()), WinAccount.KEY_CELL_NUM, number);
            } else {
                WinLog.D(TAG, "do nothing in setCellNumber");
            }
        }
    }

    /**
     * 获取相应用户名的过期时间
     *
     * @param name 用户的名称
     * @return 返回名称相应用户的过期时间
     */
    public long getExpires(String name) {
        // Returns the absolute expiry in milliseconds, or -1 when the account or value is missing.
        // A missing value reaches Long.valueOf as null, which throws NumberFormatException and
        // leaves -1. In the database store, name is ignored.
        long expires = -1;
        if (isAuthenticatorInUse()) {
            if (hasAccountExist(name)) {
                try {
                    String outDate = mAm.getUserData(new Account(name, WinAccount.getAccountType()), WinAccount.KEY_EXPIRES);
                    expires = Long.valueOf(outDate);
                } catch (NumberFormatException e) {
                    WinLog.E(TAG, "failed to parse expires" + e.getMessage());
                }
            }
        } else {
            WinAccount account = mAccountDBOperator.getAccount(mNaviHelper.getNaviModel().mUrl);
            if (account != null) {
                expires = account.mExpires;
            }
        }
        return expires;
    }

    /**
     * 判断当前账户是否过期
     *
     * @return 返回当前账号过期的状态
     */
    public boolean isExpires() {
        // Expired unless the stored expiry is at or after now. So -1 from getExpires counts as
        // expired, and Long.MAX_VALUE never does.
        boolean expires = true;
        try {
            long date = getExpires(mUserName);
            if (date >= System.currentTimeMillis()) {
                // 还没过期
                expires = false;
            } else {
                expires = true;
            }
        } catch (NumberFormatException e) {
            WinLog.E(TAG, "failed to parse expires" + e.getMessage());
        }
        return expires;
    }

    /**
     * True only when the package name contains AUTHENTICATOR_PACKAGE and the navi URL is null or
     * equals the NAVI_ADDRESS property. For example, the right package with a navi URL pointing
     * elsewhere gives false, which selects the database store. This is evaluated on each call, so
     * changing the navi URL switches stores between calls.
     */
    private boolean isAuthenticatorInUse() {
        boolean exist = true;
        String self = mContext.getPackageName();
        if (!self.contains(AUTHENTICATOR_PACKAGE)) {
            exist = false;
        } else if (mNaviHelper.getNaviModel().mUrl != null && !mNaviHelper.getNaviModel().mUrl.equals(WinProperty.getInstance().getParameter("NAVI_ADDRESS"))) {
            exist = false;
        }
        return exist;
    }

    private String getLatestUser() {
        String user = "";
        if (isAuthenticatorInUse()) {
            Account[] acts = mAm.getAccountsByType(WinAccount.getAccountType());
            long expires = -1;
            Account latest = null;
            // Stops at the first account in array order whose expiry is at least -1, which
            // includes a missing expiry. Without a match, or with no accounts, the user stays "".
            for (Account act : acts) {
                String name = act.name;
                long date = getExpires(name);
                if (expires <= date) {
                    latest = act;
                    break;
                }
            }

            if (latest != null) {
                user = latest.name;
            }
        } else {
            WinAccount account = mAccountDBOperator.getAccount(mNaviHelper.getNaviModel().mUrl);
            if (account != null) {
                user = account.mName;
            }
        }
        return user;
    }

    public String getBaid(String name) {
        String baid = null;

        // An empty name falls back to the stored user if a token exists, otherwise to mUserName.
        // The getters below fall back to mUserName directly.
        if (TextUtils.isEmpty(name)) {
            if (accountIsValid()) {
                name = getUserName();
            } else {
                name = mUserName;
            }
        }

        if (isAuthenticatorInUse()) {
            if (hasAccountExist(name)) {
                baid = mAm.getUserData(new Account(name, WinAccount.getAccountType()), WinAccount.KEY_BAID);
            }
        } else {
            WinAccount account = mAccountDBOperator.getAccount(mNaviHelper.getNaviModel().mUrl);
            if (account != null) {
                baid = account.mBaId;
            }
        }

        return baid;
    }

    public String getContactId(String name) {
        String contactId = null;

        // An empty name means the current mUserName. In the database store the name plays no part.
        if (TextUtils.isEmpty(name)) {
            name = mUserName;
        }

        if (isAuthenticatorInUse()) {
            if (hasAccountExist(name)) {
                contactId = mAm.getUserData(new Account(name, WinAccount.getAccountType()), WinAccount.KEY_CONTACT_ID);
            }
        } else {
            WinAccount account = mAccountDBOperator.getAccount(mNaviHelper.getNaviModel().mUrl);
            if (account != null) {
                contactId = account.mContactId;
            }
        }

        return contactId;
    }

    public String getTag(String name) {
        String tag = null;

        // Same fallback and store choice as getContactId, reading the tag instead.
        if (TextUtils.isEmpty(name)) {
            name = mUserName;
        }

        if (isAuthenticatorInUse()) {
            if (hasAccountExist(name)) {
                tag = mAm.getUserData(new Account(name, WinAccount.getAccountType()), WinAccount.KEY_TAG);
            }
        } else {
            WinAccount account = mAccountDBOperator.getAccount(mNaviHelper.getNaviModel().mUrl);
            if (account != null) {
                tag = account.mTag;
            }
        }

        return tag;
    }

    public String getCityCodes(String name) {
        String cityCodes = null;

        // Same fallback and store choice as getContactId, reading the city codes instead.
        if (TextUtils.isEmpty(name)) {
            name = mUserName;
        }

        if (isAuthenticatorInUse()) {
            if (hasAccountExist(name)) {
                cityCodes = mAm.getUserData(new Account(name, WinAccount.getAccountType()), WinAccount.KEY_CITY_CODES);
            }
        } else {
            WinAccount account = mAccountDBOperator.getAccount(mNaviHelper.getNaviModel().mUrl);
            if (account != null) {
                cityCodes = account.mCityCodes;
            }
        }

        return cityCodes;
    }

    private void retrieveToken() {
        if (isAuthenticatorInUse()) {
            // blockingGetAuthToken must not run on the main thread, so it runs on a new thread. It
            // sets mToken without a lock whenever it finishes, and leaves mToken unchanged if any
            // of the three exceptions is thrown.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mToken = mAm.blockingGetAuthToken(new Account(mUserName, WinAccount.getAccountType()), WinAccount.AUTHTOKEN_TYPE, true);
                    } catch (OperationCanceledException e) {
                        WinLog.E(TAG, "failed to get the token" + e.getMessage());
                    } catch (AuthenticatorException e) {
                        WinLog.E(TAG, "failed to get the token" + e.getMessage());
                    } catch (IOException e) {
                        WinLog.E(TAG, "failed to get the token" + e.getMessage());
                    }
                }
            }).start();
        } else {
            // The database store is read synchronously, and mToken stays null if no row exists for
            // the navi URL.
            WinAccount account = mAccountDBOperator.getAccount(mNaviHelper.getNaviModel().mUrl);
            if (account != null) {
                mToken = account.mToken;
            }
        }
    }
}
