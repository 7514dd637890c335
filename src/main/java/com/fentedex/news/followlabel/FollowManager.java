/*
 * Performs follow and unfollow requests for a label through one shared instance. Each method wraps
 * the id in a single-element JSON array string, enqueues the request and reports to an optional
 * FollowCallback. Any response or failure on a cancelled call is ignored. An HTTP error, a null
 * body and a bizCode other than 10000 all go to the failure path. On success it passes back the
 * caller's own follow flag rather than a value from the server.
 */
package com.fentedex.news.followlabel;

import android.support.annotation.NonNull;

import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.google.gson.JsonArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FollowManager {
    private FollowManager() {
        apiService = ApiFactory.createService(ApiService.class);
    }

    /**
     * volatile so that a thread which sees a non-null instance also sees its apiService set by the
     * constructor.
     */
    private static volatile FollowManager instance;
    private ApiService apiService;
    /**
     * Each hold only the most recent request of their kind and are replaced on every call.
     */
    private Call<BaseResponse> addCall;
    private Call<BaseResponse> cancelCall;

    public interface FollowCallback {
        void onSuccess(boolean follow);

        void onFailure();
    }

    /**
     * Double-checked locking creates the instance once, and takes the lock only while it is still
     * null.
     */
    public static FollowManager getInstance() {
        if (instance == null) {
            synchronized (FollowManager.class) {
                if (instance == null) {
                    instance = new FollowManager();
                }
            }
        }
        return instance;
    }

    public final void follow(String followId, final boolean follow, final FollowCallback callback) {
        JsonArray jsonArray = new JsonArray();
        // The id "abc" is sent as the string ["abc"].
        jsonArray.add(followId);
        addCall = apiService.addFollow(jsonArray.toString());
        addCall.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(@NonNull Call<BaseResponse> call, @NonNull Response<BaseResponse> response) {
                if (call.isCanceled()) {
                    return;
                }

                if (!response.isSuccessful() || response.body() == null) {
                    // Routed to this callback's own onFailure, so callers see only onFailure with
                    // no error detail.
                    onFailure(call, null);
                    return;
                }

                // A body with any other bizCode is reported through onFailure.
                if (response.body().bizCode == 10000) {
                    if (callback != null) {
                        // The follow argument is returned unchanged, so the caller decides what
                        // state success means.
                        callback.onSuccess(follow);
                    }
                } else {
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(@NonNull Call<BaseResponse> call, Throwable t) {
                if (call.isCanceled()) {
                    return;
                }

                // A null callback is allowed; the result is then discarded.
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Works like follow but calls cancelFollow and stores the call in cancelCall.
     */
    public final void unfollow(String followId, final boolean follow, final FollowCallback callback) {
        JsonArray jsonArray = new JsonArray();
        jsonArray.add(followId);
        cancelCall = apiService.cancelFollow(jsonArray.toString());
        cancelCall.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(@NonNull Call<BaseResponse> call, @NonNull Response<BaseResponse> response) {
                if (call.isCanceled()) {
                    return;
                }

                if (!response.isSuccessful() || response.body() == null) {
                    onFailure(call, null);
                    return;
                }

                if (response.body().bizCode == 10000) {
                    if (callback != null) {
                        callback.onSuccess(follow);
                    }
                } else {
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(@NonNull Call<BaseResponse> call, Throwable t) {
                if (call.isCanceled()) {
                    return;
                }

                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }
}
