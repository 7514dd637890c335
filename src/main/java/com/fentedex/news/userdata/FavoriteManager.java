/*
 * Holds in-memory sets of favorited news and video content ids and keeps them in step with the
 * server. A contentType of "0" selects the news set and any other value selects the video set.
 * Every change to the sets sends an "action_favorite_list" local broadcast. fetchFavorites fills
 * both sets for a signed-in user, and updateFavorite sends one add or cancel request whose outcome
 * goes to a LoadCallback. The add and remove methods change only the local sets, and the lookups
 * answer false whenever no account is signed in.
 */
package com.fentedex.news.userdata;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.fentedex.news.App;
import com.fentedex.news.analytics.AnalyticsHelper;
import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.saved.LoadCallback;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FavoriteManager {
    private static volatile FavoriteManager instance = null;

    /**
     * Neither set is persisted; both live as long as the singleton and are refilled by
     * fetchFavorites.
     */
    private Set<String> newsFavoriteIds = new HashSet<>();
    Set<String> videoFavoriteIds = new HashSet<>();

    private FavoriteManager() {

    }

    public static FavoriteManager getInstance() {
        if (instance == null) {
            synchronized (FavoriteManager.class) {
                if (instance == null) {
                    instance = new FavoriteManager();
                }
            }
        }
        return instance;
    }

    /**
     * 注释： 添加 favorite
     */
    public final void addFavorite(@NonNull String contentType, @NonNull String id) {
        // Any contentType other than "0", including an unknown one, goes to the video set; the
        // broadcast is sent even if the id was already present.
        if ("0".equals(contentType)) {
            newsFavoriteIds.add(id);
            notifyFavoriteChanged();
        } else {
            videoFavoriteIds.add(id);
            notifyFavoriteChanged();
        }
    }

    /**
     * 注释： 移除 favorite
     */
    public final boolean removeFavorite(@NonNull String contentType, @NonNull String id) {
        // The return value tells whether the id was present; the broadcast goes out either way.
        if ("0".equals(contentType)) {
            boolean result = newsFavoriteIds.remove(id);
            notifyFavoriteChanged();
            return result;
        } else {
            boolean result = videoFavoriteIds.remove(id);
            notifyFavoriteChanged();
            return result;
        }
    }

    /**
     * Sent within the app process through LocalBroadcastManager, using App.instance as the
     * context.
     */
    static void notifyFavoriteChanged() {
        Intent intent = new Intent();
        intent.setAction("action_favorite_list");
        LocalBroadcastManager.getInstance(App.instance).sendBroadcast(intent);
    }

    /**
     * 注释： 通过contentId 判断是否是 favourite文章
     */
    public final boolean isNewsFavorite(@NonNull String contentId) {
        // The sets can still hold ids after sign-out, so the account check hides them until
        // clearFavorites runs.
        if (AccountHelper.getInstance().getAccount() == null) {
            return false;
        }
        return newsFavoriteIds.contains(contentId);
    }

    public final boolean isVideoFavorite(@NonNull String contentId) {
        if (AccountHelper.getInstance().getAccount() == null) {
            return false;
        }
        return videoFavoriteIds.contains(contentId);
    }

    /**
     * 注释： 更新favorite文章
     */
    private Call<BaseResponse> request = null;

    /**
     * Talks only to the server and leaves the local sets alone; callers change those through
     * addFavorite and removeFavorite.
     */
    public final void updateFavorite(boolean isFavorite, String contentId, String contentType, final LoadCallback callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("contentId", contentId);
            data.put("contentType", contentType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Cancelling the previous call means rapid toggles report only the last one; the cancelled
        // call's callbacks return without invoking its LoadCallback.
        if (request != null) {
            request.cancel();
        }

        if (isFavorite) {
            request = ApiFactory.createService(ApiService.class).addFavourite(data.toString());
            String tag = "0".equals(contentType) ? "act_positive_news" : "act_positive_video";
            // Analytics is logged only when adding, before the server has answered.
            AnalyticsHelper.logEvent(tag, "id", "save");
        } else {
            request = ApiFactory.createService(ApiService.class).cancelFavourite(data.toString());
        }

        request.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (call.isCanceled())
                    return;

                if (!response.isSuccessful()) {
                    callback.onError();
                    return;
                }

                BaseResponse responseResult = response.body();
                // Success needs a body with bizCode 10000; a null body counts as an error.
                if (responseResult == null || responseResult.bizCode != 10000) {
                    callback.onError();
                } else {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                // Cancellation arrives here and is ignored, so a superseded caller gets neither
                // success nor error.
                if (call.isCanceled())
                    return;
                callback.onError();
            }
        });
    }


    public final void clearFavorites() {
        newsFavoriteIds.clear();
        videoFavoriteIds.clear();
        notifyFavoriteChanged();
    }

    /**
     * With no signed-in account the sets are emptied instead of fetched.
     */
    public final void fetchFavorites() {
        if (AccountHelper.getInstance().getAccount() == null) {
            clearFavorites();
            return;
        }
        ApiFactory.createService(ApiService.class).getFavoriteList(0).enqueue(new Callback<BaseResponse<List<String>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<String>>> call, Response<BaseResponse<List<String>>> response) {
                if (response.isSuccessful() && response.body() != null && response.body().data != null) {
                    // addAll merges into the existing ids rather than replacing them, so local ids
                    // absent from the server are kept; failures are ignored.
                    newsFavoriteIds.addAll(response.body().data);
                    notifyFavoriteChanged();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<List<String>>> call, Throwable t) {

            }
        });

        // List type 1 fills the video set; the two requests finish independently, each with its
        // own broadcast.
        ApiFactory.createService(ApiService.class).getFavoriteList(1).enqueue(new Callback<BaseResponse<List<String>>>() {
            @Override
            public void onResponse(Call<BaseResponse<List<String>>> call, Response<BaseResponse<List<String>>> response) {
                if (response.isSuccessful() && response.body() != null && response.body().data != null) {
                    videoFavoriteIds.addAll(response.body().data);
                    notifyFavoriteChanged();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<List<String>>> call, Throwable t) {

            }
        });
    }
}
