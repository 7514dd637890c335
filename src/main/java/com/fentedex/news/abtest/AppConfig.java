/*
 * Holds app-wide settings in static state: flags and ad fields kept in app preferences, plus two
 * server-driven lookups, a set of publisher ids and a map from news id to title. fetchConfig fills
 * both lookups. It first loads the cached publisher list, then asks the config service for two
 * keys and reads the answer by position: index 0 for publishers, index 1 for latest news. The
 * lookup methods only read the in-memory maps, so they answer false or null until a fetch has
 * filled them. Setting no-pic mode updates the cached flag and the stored value, and notifies
 * local receivers.
 */
package com.fentedex.news.abtest;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.fentedex.news.App;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.locale.CountryUtils;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.storage2.PrefsProvider;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class AppConfig {

    /**
     * Used as a set: every value is "1" and only the keys are ever looked up.
     */
    private static HashMap<String, String> sensitivePublishers = new HashMap<>();
    /**
     * Kept only in memory and never persisted, so it is empty after each start until a fetch
     * succeeds.
     */
    private static HashMap<String, String> latestNewsTitles = new HashMap<>();
    /**
     * Created once when the class loads and shared by every fetchConfig call.
     */
    private static ApiService apiService = ApiFactory.createService(ApiService.class);

    private static final String PREF_KEY_NO_PIC_MODE = "no_pic_mode";
    private static final String ACTION_PIC_MODE = "action_pic_mode";

    /**
     * Read once when the class loads, and later reads come from this field. The preference has to
     * be changed through setNoPicMode, or the field and the stored value will differ.
     */
    private static boolean noPicMode = PrefsProvider.getAppPreferences().getBoolean(PREF_KEY_NO_PIC_MODE, false);

    public static boolean isNoPicMode() {
        return noPicMode;
    }

    public static void setNoPicMode(boolean noPicMode) {
        AppConfig.noPicMode = noPicMode;
        // The field is updated before the asynchronous apply, so isNoPicMode returns the new value
        // at once.
        PrefsProvider.getAppPreferences().edit().putBoolean(PREF_KEY_NO_PIC_MODE, noPicMode).apply();
        Intent intent = new Intent();
        intent.setAction(ACTION_PIC_MODE);
        // The intent carries only the action and no extras, so a receiver learns the new state by
        // calling isNoPicMode.
        LocalBroadcastManager.getInstance(App.context).sendBroadcast(intent);
    }

    /**
     * The video-list test: whether related videos use the alternative row (type 3) instead of the
     * standard one. Off unless the stored test flag "alternative_video_item" is set.
     */
    public static boolean useAlternativeVideoItem() {
        return PrefsProvider.getAppPreferences().getBoolean("alternative_video_item", false);
    }

    public static String getCurrentVersion() {
        // Falls back to "0.0.0" when no version has been stored yet.
        return PrefsProvider.getAppPreferences().getString("current_version", "0.0.0");
    }

    public static void setCurrentVersion(String version) {
        PrefsProvider.getAppPreferences().edit().putString("current_version", version).apply();
    }

    private static final String KEY_LIST_AD_IMG = "list_ad_img";
    private static final String KEY_LIST_AD_LINK = "list_ad_link";
    private static final String KEY_LIST_AD_SHOW = "list_ad_show";

    public static String getListAdImg() {
        // Returns an empty string, not null, when unset; isListAdShow likewise defaults to false.
        return PrefsProvider.getAppPreferences().getString(KEY_LIST_AD_IMG, "");
    }

    public static String getListAdLink() {
        return PrefsProvider.getAppPreferences().getString(KEY_LIST_AD_LINK, "");
    }

    public static void setListAdImg(String img) {
        PrefsProvider.getAppPreferences().edit().putString(KEY_LIST_AD_IMG, img).apply();
    }

    public static void setListAdLink(String link) {
        PrefsProvider.getAppPreferences().edit().putString(KEY_LIST_AD_LINK, link).apply();
    }

    public static void setListAdShow(boolean show) {
        PrefsProvider.getAppPreferences().edit().putBoolean(KEY_LIST_AD_SHOW, show).apply();
    }

    public static boolean isListAdShow() {
        return PrefsProvider.getAppPreferences().getBoolean(KEY_LIST_AD_SHOW, false);
    }


    // value is a '|'-separated list of publisher ids
    private static void parseSensitivePublishers(String value){
        // Only adds ids and never removes any, so a caller that wants to replace the set clears
        // the map first. For example, "12||34|" yields the keys 12 and 34, and the empty segments
        // are skipped.
        if (!TextUtils.isEmpty(value)) {
            String[] ids = value.split("\\|");
            for (int i = 0; i < ids.length; i++) {
                if (!TextUtils.isEmpty(ids[i])) {
                    sensitivePublishers.put(ids[i], "1");
                }
            }
        }

    }

    public static void fetchConfig() {
        // The cached value is parsed before the request so that lookups work before or without a
        // network answer. This parse adds to the current map without clearing it.
        if (App.preferenceStore != null) {
            String publishers = App.preferenceStore.getString("sensitive_publisher", null);
            if (publishers != null) {
               parseSensitivePublishers(publishers);
            }
        }
        // The request body is a JSON array of two lookups that differ only in configKey. The order
        // here fixes the order in which the response elements are read below.
        JSONArray paramsJsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appId", "common");
            jsonObject.put("namespace", "application");
            jsonObject.put("operId", CountryUtils.getChannelId());
            jsonObject.put("configKey", "sensitivePublisher");
        } catch (JSONException ignored) {
        }
        paramsJsonArray.put(jsonObject);
        JSONObject jsonObject2 = new JSONObject();
        try {
            jsonObject2.put("appId", "common");
            jsonObject2.put("namespace", "application");
            jsonObject2.put("operId", CountryUtils.getChannelId());
            jsonObject2.put("configKey", "latest_news_ids");
        } catch (JSONException ignored) {
        }
        paramsJsonArray.put(jsonObject2);
        // onFailure does nothing, so a network error leaves both maps and the stored publisher
        // string as they were.
        apiService.getCommonConfig(paramsJsonArray.toString()).enqueue(new Callback<BaseResponse<JsonArray>>() {
            @Override
            public void onResponse(Call<BaseResponse<JsonArray>> call, Response<BaseResponse<JsonArray>> response) {
                if (response.isSuccessful()) {
                    BaseResponse<JsonArray> responseBody = response.body();
                    // Only a successful body with bizCode 10000 and at least one element is
                    // applied. Anything else keeps the previous state of both maps.
                    if (responseBody != null && responseBody.bizCode == 10000 && responseBody.data != null && responseBody.data.size() > 0){
                        JsonArray jsonArray = responseBody.data;

                        // Element 0 answers the sensitivePublisher lookup.
                        JsonObject object1 = jsonArray.get(0).getAsJsonObject();
                        if (object1.get("configValue") != null) {
                            String configValue = object1.get("configValue").getAsString();
                            // An empty value, like a missing one below, clears the set and stores
                            // "". The cached parse at the next start turns that into no ids.
                            if (TextUtils.isEmpty(configValue)) {
                                sensitivePublishers.clear();
                                if (App.preferenceStore != null) {
                                    App.preferenceStore.putString("sensitive_publisher", "");
                                }
                            } else {
                                // The set is cleared first because parseSensitivePublishers only
                                // adds. The raw string is stored so the next fetchConfig can start
                                // from it.
                                sensitivePublishers.clear();
                                parseSensitivePublishers(configValue);
                                if (App.preferenceStore != null) {
                                    App.preferenceStore.putString("sensitive_publisher", configValue);
                                }
                            }
                        } else {
                            sensitivePublishers.clear();
                            if (App.preferenceStore != null) {
                                App.preferenceStore.putString("sensitive_publisher", "");
                            }
                        }
                        // Latest news is read only when a second element came back. With just one
                        // element, the titles map keeps its old contents.
                        if (jsonArray.size() > 1) {
                            try {
                                JsonObject object2 = jsonArray.get(1).getAsJsonObject();
                                if (object2.get("configValue") != null) {
                                    String configValue = object2.getAsJsonPrimitive("configValue").getAsString();
                                    if (TextUtils.isEmpty(configValue)) {
                                        latestNewsTitles.clear();
                                    } else {
                                        // configValue is itself a JSON string holding objects with
                                        // id and title. For example, [{"id":"a1","title":"Hi"}]
                                        // fills the map as {a1=Hi}.
                                        JsonArray jsonArray1 = new JsonParser().parse(configValue).getAsJsonArray();
                                        JsonObject jsonObject;
                                        if (jsonArray1 != null) {
                                            latestNewsTitles.clear();
                                            for (int i=0;i<jsonArray1.size();i++){
                                                jsonObject = jsonArray1.get(i).getAsJsonObject();
                                                String newsId = jsonObject.get("id").getAsString();
                                                String title = jsonObject.get("title").getAsString();
                                                latestNewsTitles.put(newsId, title);
                                            }
                                        }
                                    }
                                } else {
                                    latestNewsTitles.clear();
                                }
                            } catch (Exception e) {
                                // Any parse error, such as a value that is not an array or an item
                                // without id or title, empties the whole map instead of keeping a
                                // partial list.
                                latestNewsTitles.clear();
                            }
                        }
                    }

                }
            }

            @Override
            public void onFailure(Call<BaseResponse<JsonArray>> call, Throwable t) {
            }
        });
    }

    public static boolean isSensitivePublisher(String publisherId){
        // Null or empty ids are never treated as sensitive.
        if (TextUtils.isEmpty(publisherId)) {
            return false;
        } else {
            return sensitivePublishers.containsKey(publisherId);
        }
    }

    public static boolean isLatestNewsId(String newsId) {
        return !TextUtils.isEmpty(newsId) && latestNewsTitles.containsKey(newsId);
    }

    public static String getLatestNewsTitle(String newsId) {
        // Returns null for any id not in the map, so callers check isLatestNewsId first or handle
        // null.
        return latestNewsTitles.get(newsId);
    }
}
