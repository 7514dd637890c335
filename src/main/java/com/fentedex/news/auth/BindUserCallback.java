/*
 * Completion handler for the bindUser request sent by BindUserListener; both the response and a
 * failure are ignored.
 */
package com.fentedex.news.auth;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class BindUserCallback implements Callback<ResponseBody> {
    final BindUserListener listener;

    BindUserCallback(BindUserListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onFailure(Call<ResponseBody> call, Throwable t) {
    }

    @Override
    public final void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
    }
}
