/*
 * Stores the labels a user follows as a JSON list in preferences under "follow_cache", and keeps a
 * second copy under "device_follow_cache". follow, unfollow, remote merges and loadDeviceFollows
 * all save through saveFollowList, which drops duplicates and sends an "action_follow_change"
 * local broadcast. addRemoteFollows hands its merged list to FollowSyncConsumer, which saves it
 * through persistFollowList. The device-cache methods copy the list into or out of the second key.
 */
package com.fentedex.news.userdata;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import io.reactivex.Observable;

import com.fentedex.news.App;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.storage2.PrefsProvider;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

public final class FollowCache {
    private static Gson gson = new Gson();

    /**
     * 注释：在本地保存用户已经关注的标签
     */
    public static void saveFollowCache(String person) {
        // Takes an already serialized JSON string and sends no broadcast.
        PrefsProvider.getAppPreferences().edit().putString("follow_cache", person).apply();
    }

    /**
     * 注释：加载用户已经关注的标签
     */
    public static List<FollowLabelData> loadFollowCache() {
        String followCache = PrefsProvider.getAppPreferences().getString("follow_cache", "");
        // An absent key gives an empty string, which Gson turns into null, so an empty list is
        // returned instead.
        List<FollowLabelData> followLabels = gson.fromJson(followCache, new TypeToken<List<FollowLabelData>>() {
        }.getType());
        if (followLabels == null)
            return new ArrayList<>();
        return followLabels;
    }

    /**
     * 注释：取消关注
     */
    public static void unfollow(FollowLabelData labelData) {
        List<FollowLabelData> followList = FollowCache.loadFollowCache();

        for (Iterator<FollowLabelData> iterator = followList.iterator(); iterator.hasNext(); ) {

            FollowLabelData s = iterator.next();
            // Matches by id and removes only the first match; entries with a null id are never
            // removed.
            if (s.getId() != null && s.getId().equals(labelData.getId())) {
                iterator.remove();
                break;
            }
        }

        saveFollowList(followList);
    }

    /**
     * 注释：更新被关注的标签数据
     */
    private static void saveFollowList(List<FollowLabelData> followList) {
        // LinkedHashSet drops duplicates, as judged by the label's equals and hashCode, while
        // keeping first-seen order.
        LinkedHashSet<FollowLabelData> linkedHashSet = new LinkedHashSet<>(followList);
        Gson gson = new Gson();
        String json = gson.toJson(linkedHashSet);
        FollowCache.saveFollowCache(json);

        Intent intent = new Intent();
        intent.setAction("action_follow_change");
        LocalBroadcastManager.getInstance(App.instance).sendBroadcast(intent);
    }


    /**
     * 注释：关注
     */
    public static void follow(FollowLabelData labelData) {
        List<FollowLabelData> followLabels = loadFollowCache();

        // Newly followed labels go to the front of the list.
        followLabels.add(0, labelData);
        saveFollowList(followLabels);
    }

    /**
     * 注释：服务端获取的关注信息
     */
    @SuppressLint("CheckResult")
    public static void addRemoteFollows(List<FollowLabelData> additions) {
        // Every incoming label is marked remote before the comparison, so the flag is part of what
        // is compared and saved.
        for (FollowLabelData labelData : additions)
            labelData.setRemote(true);

        List<FollowLabelData> localLabels = FollowCache.loadFollowCache();

        // containsAll uses equals; if every addition is already present, nothing is saved or
        // broadcast.
        if (!localLabels.containsAll(additions)) {
            localLabels.addAll(additions);
            // distinct keeps the first label for each id, so local entries win over remote ones
            // sharing an id. The stream runs synchronously and hands the list to
            // FollowSyncConsumer, which saves it unless an error arrives.
            Observable.fromIterable(localLabels).distinct(label -> label.getId()).toList().subscribe(FollowSyncConsumer.instance);
        }
    }

    /**
     * Package-private entry point through which FollowSyncConsumer saves the merged list.
     */
    static void persistFollowList(List<FollowLabelData> followList) throws Exception {
        saveFollowList(followList);
    }

    @SuppressLint("CheckResult")
    public static void loadDeviceFollows() {
        // Replaces the follow list with the device copy, or with an empty list if none was saved,
        // and broadcasts.
        String followCache = PrefsProvider.getAppPreferences().getString("device_follow_cache", "");

        List<FollowLabelData> followLabels = gson.fromJson(followCache, new TypeToken<List<FollowLabelData>>() {
        }.getType());
        if (followLabels == null)
            followLabels = new ArrayList<>();

        saveFollowList(followLabels);
    }

    public static void clearDeviceFollows() {
        PrefsProvider.getAppPreferences().edit().putString("device_follow_cache", "").apply();
    }

    public static void saveDeviceFollows() {
        // Rewrites "follow_cache" with the re-serialized list and stores the same JSON as the
        // device copy; this path bypasses saveFollowList, so no broadcast is sent.
        List<FollowLabelData> followList = loadFollowCache();
        Gson gson = new Gson();
        String json = gson.toJson(followList);
        saveFollowCache(json);

        PrefsProvider.getAppPreferences().edit().putString("device_follow_cache", json).apply();
    }
}
