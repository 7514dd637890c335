/*
 * Turns the reply to a favorite-removal request into a single LoadCallback call. Only an HTTP
 * success whose body carries bizCode 10000 calls onSuccess; every other reply, and a failed
 * request, calls onError.
 */
package com.fentedex.news.saved;

import com.fentedex.news.data.BaseResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class FavoriteDeleteCallback implements Callback<BaseResponse> {
    final FavoriteRepository repository;
    final LoadCallback callback;

    FavoriteDeleteCallback(FavoriteRepository repository, LoadCallback callback) {
        this.repository = repository;
        this.callback = callback;
    }

    @Override
    public final void onResponse(Call<BaseResponse> call,
                                 Response<BaseResponse> response) {
        // A null body, an HTTP error or any other bizCode falls through to onError.
        if (response.isSuccessful()) {
            BaseResponse result = response.body();
            if (result != null && result.bizCode == 10000) {
                callback.onSuccess();
                return;
            }
        }

        callback.onError();
    }

    @Override
    public final void onFailure(Call<BaseResponse> call, Throwable t) {
        callback.onError();
    }
}
