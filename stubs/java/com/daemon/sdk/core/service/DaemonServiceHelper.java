package com.daemon.sdk.core.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;

/**
 * Stand-in for a keep-alive "daemon" SDK that no registry serves. Such an SDK keeps the process
 * alive through a sync account of its own, named {@link #ACCOUNT_NAME}; this stand-in starts no
 * daemon, but finds that account and cancels its syncs when asked to stop.
 */
public final class DaemonServiceHelper {

    /** The name of the daemon's placeholder account, which the app skips as a user account. */
    public static final String ACCOUNT_NAME = "com.transsnet.news";

    private DaemonServiceHelper() {
    }

    public static Account findAccount(Context context, AccountManager accountManager) {
        for (Account account : accountManager.getAccounts()) {
            if (ACCOUNT_NAME.equals(account.name)) {
                return account;
            }
        }
        return null;
    }

    public static void stopDaemon(Context context) {
        Account account = findAccount(context, AccountManager.get(context));
        if (account != null) {
            ContentResolver.cancelSync(account, null);
        }
    }
}
