/*
 * Answers the AccountManager for this account type. getAuthToken returns whatever token is already
 * stored with the account. Every call that would create, confirm or update credentials reports
 * unsupported, and feature queries always answer false.
 */
package poly.net.zenvotro.wincrm.component.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

/**
 * The authenticator of the app's account type. Accounts are added by AccountHelper after a login
 * answer, so this only hands out the token stored with the account.
 */
public class Authenticator extends AbstractAccountAuthenticator {

    private final Context mContext;

    public Authenticator(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
            String authTokenType, Bundle options) {
        // peekAuthToken only reads the cached token and never contacts a server. A missing token
        // therefore becomes ERROR_CODE_BAD_AUTHENTICATION, and the caller has to log in again.
        String token = AccountManager.get(mContext).peekAuthToken(account, authTokenType);
        Bundle result = new Bundle();
        if (token == null) {
            result.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_BAD_AUTHENTICATION);
            result.putString(AccountManager.KEY_ERROR_MESSAGE, "no token, log in again");
        } else {
            // A success bundle carries the account name, type and token, the keys AccountManager
            // expects from getAuthToken.
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            result.putString(AccountManager.KEY_AUTHTOKEN, token);
        }
        return result;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
            String authTokenType, String[] requiredFeatures, Bundle options) {
        return unsupported();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account,
            Bundle options) {
        return unsupported();
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
            String authTokenType, Bundle options) {
        return unsupported();
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        // Unlike the other unsupported calls, this one throws instead of returning an error
        // bundle.
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        // No label is offered for any token type.
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
            String[] features) {
        Bundle result = new Bundle();
        // Every feature query answers false, whatever features are asked for.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    /**
     * Shared error bundle for addAccount, confirmCredentials and updateCredentials.
     */
    private Bundle unsupported() {
        Bundle result = new Bundle();
        result.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION);
        result.putString(AccountManager.KEY_ERROR_MESSAGE, "accounts are added by the app's login");
        return result;
    }
}
