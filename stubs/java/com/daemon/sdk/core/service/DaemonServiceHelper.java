package com.daemon.sdk.core.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * Stand-in for the keep-alive daemon SDK (com.daemon.sdk): the SDK keeps a placeholder account
 * (named after the app's base package) to be woken by account sync, and a daemon it can stop.
 * This stand-in starts no daemon; it finds the placeholder account if one exists.
 */
public final class DaemonServiceHelper {

    /** Name of the daemon's placeholder account. */
    public static final String ACCOUNT_NAME = "com.transsnet.news";

    private DaemonServiceHelper() {
    }

    /** The daemon's placeholder account among the accounts the app can see, or null. */
    public static Account findAccount(Context context, AccountManager accountManager) {
        for (Account account : accountManager.getAccounts()) {
            if (ACCOUNT_NAME.equals(account.name)) {
                return account;
            }
        }
        return null;
    }

    /** Stops the daemon; the stand-in runs none, so nothing is left running. */
    public static void stopDaemon(Context context) {
    }
}
