/*
 * Builds the saved-items list from the favorites reply and hands it to the LoadCallback. The
 * reply's data is written back to JSON and read as an array, and each element's contentType
 * decides whether it is parsed as an article or as a video. The repository's shared items list is
 * refilled in place: a header row, then the entries in server order, then a footer row. That same
 * list object goes to onLoaded, and any unusable reply goes to onError.
 */
package com.fentedex.news.saved;

import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.data.ListVideo;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class FavoriteListCallback implements Callback<BaseResponse> {
    final FavoriteRepository repository;
    final LoadCallback callback;

    FavoriteListCallback(FavoriteRepository repository, LoadCallback callback) {
        this.repository = repository;
        this.callback = callback;
    }

    @Override public final void onResponse(Call<BaseResponse> call,
                                           Response<BaseResponse> response) {
        // A cancelled call reports nothing, neither onLoaded nor onError.
        if (call.isCanceled()) {
            return;
        }
        if (response.isSuccessful()) {
            BaseResponse result = response.body();
            if (result != null && result.bizCode == 10000 && result.data != null) {
                Gson gson = new Gson();
                // The round trip through toJson and parse lets each element's contentType be read
                // before choosing the class to deserialize it into.
                JsonArray arr = new JsonParser().parse(gson.toJson(result.data)).getAsJsonArray();
                // The old contents are dropped only once a usable reply has arrived, so a failed
                // load leaves the previous list as it was.
                repository.items.clear();
                // header
                ListItem headerItem = new ListItem();
                headerItem.type = 3;
                repository.items.add(headerItem);
                for (JsonElement e : arr) {
                    JsonObject obj = e.getAsJsonObject();
                    int type = obj.get("contentType").getAsInt();
                    // contentType 0 is an article, anything else a video
                    if (type == 0) {
                        ListArticle data = gson.fromJson(e, ListArticle.class);
                        ListItem item = new ListItem();
                        // showStyle 0 and 1 share row type 1; showStyle 3 gives type 5, and an
                        // unlisted style such as 7 gives -1.
                        if (data.showStyle == 0
                                || data.showStyle == 1) {
                            item.type = 1;
                        } else if (data.showStyle == 2) {
                            item.type = 2;
                        } else if (data.showStyle == 3) {
                            item.type = 5;
                        } else {
                            // any other style is the adapter's "other" row
                            item.type = -1;
                        }
                        item.data = data;
                        repository.items.add(item);
                    } else {
                        ListVideo data = gson.fromJson(e, ListVideo.class);
                        // A video without a videoUrl is left out, so the list may hold fewer
                        // entries than the reply.
                        if (data.videoUrl != null) {
                            ListItem item = new ListItem();
                            item.type = 0;
                            item.data = data;
                            repository.items.add(item);
                        }
                    }
                }
                // footer
                ListItem footerItem = new ListItem();
                footerItem.type = 4;
                repository.items.add(footerItem);
                callback.onLoaded(repository.items);
                return;
            }
        }

        // onFailure ignores its Throwable, so passing null simply leads to onError.
        onFailure(call, null);
    }

    @Override
    public final void onFailure(Call<BaseResponse> call, Throwable t) {
        callback.onError();
    }
}
