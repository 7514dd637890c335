/*
 * One-method interface through which implementers receive and process an Android Account.
 */
package com.fentedex.news.service;

import android.accounts.Account;

public interface AccountHandler {
    void handleAccount(Account account);
}
