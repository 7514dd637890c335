/*
 * Handles the getAssetsInfo reply that AccountHelper.saveAccount starts. If the request's account
 * is still current and the body has bizCode 10000 with data, the profile is stored on the helper
 * and tagged with that account. Any other reply, or a failure, leaves the helper unchanged.
 */
package com.fentedex.news.auth;

import android.accounts.Account;

import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.service.AccountObserver;
import com.fentedex.news.service.UserProfile;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class AccountInfoCallback implements Callback<BaseResponse<UserProfile>> {
    final AccountHelper accountHelper;
    final AccountObserver observer;
    final Account account;

    AccountInfoCallback(AccountHelper helper, Account account) {
        accountHelper = helper;
        this.account = account;
        observer = null;
    }

    @Override
    public final void onResponse(Call<BaseResponse<UserProfile>> call, Response<BaseResponse<UserProfile>> response) {
        // Drops replies that arrive after the user switched accounts or signed out.
        if (!account.equals(accountHelper.getAccount())) {
            return;
        }
        if (response.isSuccessful()) {
            BaseResponse<UserProfile> data = response.body();
            if (data != null && data.bizCode == 10000 && data.data != null) {
                accountHelper.userProfile = data.data;
                // The tag lets onAccountsUpdated discard the profile when the account changes.
                accountHelper.userProfile.account = account;
                for (AccountObserver observer : accountHelper.observers) {
                }
                return;
            }
        }
    }

    @Override
    public final void onFailure(Call<BaseResponse<UserProfile>> call, Throwable t) {
        // ignored.
    }
}
