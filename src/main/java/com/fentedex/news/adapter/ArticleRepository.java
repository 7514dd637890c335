/*
 * Loads one channel's article list, related articles, ad settings and follow labels from the
 * network and passes results to the nested callback interfaces. The channel ID given to the
 * constructor is both the list request parameter and the SharedPreferences key that
 * getCachedArticles reads and CacheArticlesTask writes. fetchArticles and loadRecommendLabels run
 * RxJava chains, while fetchRelated, loadAds and loadTopicLabels enqueue Retrofit calls. loadAds
 * reports through AppConfig rather than its callback. The related, topic and recommend paths
 * deliver data only when the body's bizCode is 10000.
 */
package com.fentedex.news.adapter;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fentedex.news.abtest.AppConfig;
import com.fentedex.news.data.AdSpots;
import com.fentedex.news.data.Ads;
import com.fentedex.news.data.AdsData;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.db.AppDatabase;
import com.fentedex.news.db.dao.CachedListArticleDao;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.locale.CountryUtils;
import com.fentedex.news.util.IoSchedulerTransformer;
import com.fentedex.news.storage2.PrefsProvider;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class ArticleRepository implements ChannelContract.ArticleDataSource {

    private ApiService apiService = ApiFactory.createService(ApiService.class);
    int page;
    /**
     * The channel ID. It is package-private because CacheArticlesTask reads it as the preferences
     * key, so a list stored there is the one getCachedArticles returns for the same channel.
     */
    String cacheKey;

    private CachedListArticleDao articleDao;

    public ArticleRepository(String channelId) {
        this.cacheKey = channelId;
        articleDao = AppDatabase.getInstance().cachedListArticleDao;
    }

    public interface ArticleListCallback {
        void onArticlesLoaded(List<ListArticle> articles);
        void onLoadFailed(Throwable throwable);
    }

    public interface AdsCallback {
    }

    public interface RecommendCallback {
        void onRecommendLoaded(List<FollowLabelData> data);
    }

    public interface TopicLabelCallback {
        void onTopicsLoaded(List<FollowLabelData> data);
    }

    @Override
    @SuppressLint("CheckResult")
    public void fetchArticles(final ArticleListCallback callback) {
        // Requests the channel's list and passes each response to the checker in doOnNext. flatMap
        // then replaces the response with the items the flattener emits, each item is mapped by
        // the timestamper, and the validator drops the items it rejects. toList gathers the
        // survivors, so ArticleLoadCallback receives the whole page as one list rather than item
        // by item.
        apiService.getListArticle(cacheKey, null)
                .compose(IoSchedulerTransformer.ioToMainThreadScheduler())
                .doOnNext(ResponseCodeChecker.INSTANCE)
                .flatMap(ResponseFlattener.INSTANCE)
                .map(ArticleTimestamper.INSTANCE)
                .filter(ArticleValidator.INSTANCE)
                .toList()
                .subscribe(new ArticleLoadCallback(this, callback));
    }

    @Override
    public List<ListArticle> getCachedArticles() {
        SharedPreferences sharedPreferences = PrefsProvider.getChannelCachePreferences();
        String json = sharedPreferences.getString(cacheKey, "");
        Gson gson = new Gson();
        List<ListArticle> cachedArticles = gson.fromJson(json, new TypeToken<List<ListArticle>>(){}.getType());
        // A null parse result, as when nothing usable is stored under the key, becomes a new empty
        // list, so callers never receive null.
        if(cachedArticles == null) {
            return new ArrayList<>();
        }
        return cachedArticles;
    }

    @Override
    public void loadAds(final AdsCallback callback) {
        // Builds the request body {"adSpots":[{"spotId":"ListAd"}]}, which asks for the single
        // list-ad spot.
        JSONObject jsonObject = new JSONObject();

        try {
            JSONArray spotArray = new JSONArray();
            JSONObject spotObject = new JSONObject();

            spotObject.put("spotId", "ListAd");
            spotArray.put(spotObject);

            jsonObject.put("adSpots", spotArray);
        } catch (JSONException e) {

        }

        // The call is enqueued, so loadAds returns before AppConfig changes. Results reach readers
        // only through the AppConfig list-ad values.
        ApiFactory.createService(ApiService.class).getAdsList(jsonObject.toString()).enqueue(new retrofit2.Callback<BaseResponse<AdsData>>() {
            @Override
            public void onResponse(Call<BaseResponse<AdsData>> call, Response<BaseResponse<AdsData>> response) {
                if (response.isSuccessful()) {
                    BaseResponse<AdsData> res = response.body();
                    // A missing body, data or spot list, or an empty spot list, returns without
                    // touching AppConfig, so the previous ad settings stay. HTTP errors and
                    // network failures leave them in place too.
                    if (res == null || res.data == null || res.data.adSpots == null
                            || res.data.adSpots.isEmpty()) {return;}
                    AdSpots spot = res.data.adSpots.get(0);
                    if (spot == null) {return;}
                    Ads ads = spot.getFirstAd();
                    if (ads != null) {
                        // Settings are rewritten only when a non-empty image URL differs from the
                        // stored one. For example, with image A stored, a response carrying A
                        // changes nothing, not even the show flag. A response carrying B stores B,
                        // sets the show flag to true and stores B's link.
                        if (!TextUtils.isEmpty(ads.imgUrl) && !ads.imgUrl.equals(AppConfig.getListAdImg())) {
                            AppConfig.setListAdImg(ads.imgUrl);
                            AppConfig.setListAdShow(true);
                            AppConfig.setListAdLink(ads.linkUrl);

                        }
                    }else {
                        // If the first spot has no ad, the image and link are cleared and the list
                        // ad is turned off.
                        AppConfig.setListAdImg(null);
                        AppConfig.setListAdShow(false);
                        AppConfig.setListAdLink(null);
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<AdsData>> call, Throwable throwable) {

            }
        });

    }

    @Override
    public void fetchRelated(String id, final ArticleListCallback callback) {
        ApiService apiService = ApiFactory.createService(ApiService.class);
        Call<BaseResponse<List<ListArticle>>> listCall = apiService.getRecommendArticles(id);
        listCall.enqueue(new Callback<BaseResponse<List<ListArticle>>>() {
            @Override
            @SuppressLint("CheckResult")
            public void onResponse(Call<BaseResponse<List<ListArticle>>> call, Response<BaseResponse<List<ListArticle>>> response) {
                // Only an HTTP success whose body has bizCode 10000 reaches onArticlesLoaded.
                // Network failures go to onLoadFailed below, and other responses call neither
                // method.
                if (response.isSuccessful() && response.body() != null && response.body().bizCode == 10000) {
                    List<ListArticle> res = response.body().data;
                    // A null data list counts as an empty result and is delivered at once, without
                    // the image filter.
                    if (res == null) {
                        callback.onArticlesLoaded(new ArrayList<ListArticle>());
                        return;
                    }
                    // keep only articles that have at least one image
                    io.reactivex.Observable.fromIterable(res)
                            .compose(IoSchedulerTransformer.ioToMainThreadScheduler())
                            .filter(listArticle -> listArticle.imgUrls != null
                                    && listArticle.imgUrls.size() > 0)
                            .toList()
                            .subscribe(new ArticleLoadConsumer(callback));
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<List<ListArticle>>> call, Throwable t) {
                callback.onLoadFailed(t);
            }
        });
    }

    @Override
    public void loadTopicLabels(final TopicLabelCallback callback) {
        // The request is a one-element array asking for the app_channel_topics config under the
        // common app and application namespace, scoped by the channel ID from CountryUtils.
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appId", "common");
            jsonObject.put("namespace", "application");
            jsonObject.put("operId", CountryUtils.getChannelId());
            jsonObject.put("configKey", "app_channel_topics");
        } catch (JSONException e) {

        }
        jsonArray.put(jsonObject);
        apiService.getCommonConfig(jsonArray.toString())
                .enqueue(new Callback<BaseResponse<JsonArray>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<JsonArray>> call, Response<BaseResponse<JsonArray>> response) {
                        if (response.isSuccessful()) {
                            BaseResponse<JsonArray> res = response.body();
                            if (res != null && res.bizCode == 10000 && res.data != null) {
                                List<FollowLabelData> list = new ArrayList<>();
                                JsonArray array = res.data;
                                // Only the first config entry is read. An empty array, or an entry
                                // without configValue, returns without calling the callback.
                                if (array.size() == 0) {
                                    return;
                                }
                                JsonObject object = array.get(0).getAsJsonObject();
                                JsonElement configValue = object.get("configValue");
                                if (configValue == null) {
                                    return;
                                }
                                // configValue is itself a JSON string, so it is parsed a second
                                // time with org.json to reach the topic list under the "football"
                                // key.
                                String jsonValue = configValue.getAsString();
                                try {
                                    JSONObject ob = new JSONObject(jsonValue);
                                    JSONArray arr = ob.getJSONArray("football");
                                    // Each entry needs topicId, iconUrl and displayName. getString
                                    // throws JSONException when one is missing, which drops the
                                    // whole list and skips the callback. An empty football array
                                    // delivers an empty list.
                                    for (int i = 0; i < arr.length(); i++) {
                                        JSONObject subObject = arr.getJSONObject(i);
                                        String topicId = subObject.getString("topicId");
                                        String iconUrl = subObject.getString("iconUrl");
                                        String displayName = subObject.getString("displayName");
                                        FollowLabelData followLabelData = new FollowLabelData();
                                        followLabelData.setLogo(iconUrl);
                                        followLabelData.setId(topicId);
                                        followLabelData.setDisplayName(displayName);
                                        list.add(followLabelData);
                                    }
                                    callback.onTopicsLoaded(list);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<JsonArray>> call, Throwable throwable) {
                    }
                });
    }

    @Override
    public void loadRecommendLabels(final RecommendCallback callback) {
        // Asks for recommended follows with the arguments "forYou" and 10. Errors are ignored.
        apiService.recommendFollows("forYou",10)
                .compose(IoSchedulerTransformer.ioToMainThreadScheduler())
                .subscribe(new io.reactivex.Observer() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        // The Observer is raw, so each emission is cast to BaseResponse here. Only
                        // bizCode 10000 passes its data on, as an unchecked List.
                        BaseResponse response = (BaseResponse) o;
                        if (response.bizCode == 10000) {
                            callback.onRecommendLoaded((List) response.data);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
