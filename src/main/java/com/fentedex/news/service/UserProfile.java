package com.fentedex.news.service;

import android.accounts.Account;

/**
 * The signed-in user's assets info; account is set on arrival to the account it was fetched for.
 */
public class UserProfile {
    public transient Account account;
}
