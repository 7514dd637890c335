/*
 * Reports the result of an unbind request as an "unbind" event in Crashlytics Answers. Its success
 * attribute is 1 for an HTTP 2xx response and 0 for any other response or a network failure. It
 * changes no state.
 */
package com.fentedex.news.auth;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class UnbindCallback implements Callback<ResponseBody> {
    final AccountHelper accountHelper;

    public UnbindCallback(AccountHelper accountHelper) {
        this.accountHelper = accountHelper;
    }

    @Override
    public final void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        Answers.getInstance()
                .logCustom(new CustomEvent("unbind").putCustomAttribute("success", Integer.valueOf(response.isSuccessful() ? 1 : 0)));
    }

    @Override
    public final void onFailure(Call<ResponseBody> call, Throwable t) {
        Answers.getInstance()
                .logCustom(new CustomEvent("unbind").putCustomAttribute("success", Integer.valueOf(0)));
    }
}
