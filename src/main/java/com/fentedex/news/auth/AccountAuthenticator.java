/*
 * Connects the app to Android's AccountManager as the authenticator for its account type. Adding
 * an account, or asking for a token when none is cached, returns an intent that opens
 * AuthActivity. The AccountAuthenticatorResponse travels with that intent so the activity can
 * report back. getAuthToken returns a cached token directly when one exists, and the other
 * operations return null.
 */
package com.fentedex.news.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public final class AccountAuthenticator extends AbstractAccountAuthenticator {
    /**
     * Used to build the AuthActivity intents and to reach AccountManager in getAuthToken.
     */
    private final Context context;

    public AccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public final Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    @Override
    public final Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
            String authTokenType, String[] requiredFeatures, Bundle options) throws NetworkErrorException {
        // Returning a bundle with KEY_INTENT, rather than an account, makes AccountManager launch
        // AuthActivity itself; the response extra lets that activity complete the pending
        // addAccount request.
        Intent intent = new Intent(context, AuthActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        // The flag is copied from the caller's options into the activity intent; a bundle without
        // the key reads as false.
        intent.putExtra("KEY_IS_SIGN_UP",options.getBoolean("KEY_IS_SIGN_UP"));
        Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public final Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) throws NetworkErrorException {
        return null;
    }

    @Override
    public final Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
            String authTokenType, Bundle options) throws NetworkErrorException {
        AccountManager am = AccountManager.get(context);
        // peekAuthToken only reads the token AccountManager has cached, as stored by
        // AccountHelper.saveAccount or refreshAccessToken, and makes no network call.
        String authToken = am.peekAuthToken(account, authTokenType);
        if (!TextUtils.isEmpty(authToken)) {
            Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
            return result;
        }
        // No cached token, for example after refreshAccessToken invalidated the old one and failed
        // to store a new one, so the user goes back through AuthActivity.
        Intent intent = new Intent(context, AuthActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public final String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public final Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
            String authTokenType, Bundle options) throws NetworkErrorException {
        return null;
    }

    @Override
    public final Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) throws NetworkErrorException {
        return null;
    }
}
