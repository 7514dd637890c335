/*
 * Lazily created singleton that holds the API service used for favorite requests and the most
 * recent favorites call. SavedFragment reads and assigns api and pendingCall directly.
 */
package com.fentedex.news.saved;

import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public final class FavoriteRepository {

    private static FavoriteRepository instance;
    List<ListItem> items = new ArrayList<>();

    ApiService api;
    /**
     * Overwritten by every favorites load in SavedFragment, so only the latest call is kept.
     */
    Call<BaseResponse> pendingCall;

    private FavoriteRepository() {
        api = ApiFactory.createService(ApiService.class);
    }

    public static FavoriteRepository getInstance() {
        if (instance == null) {
            instance = new FavoriteRepository();
        }
        return instance;
    }

}
