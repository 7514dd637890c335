/*
 * Keeps the user's ordered channel list as JSON in app preferences under "user_channel" and
 * publishes it to ChannelItem. initChannels decides what to use at startup. On an app version
 * change it merges the bundled per-country asset list into the saved list through mergeChannels.
 * Otherwise it keeps the saved list, falling back to the asset list when none is saved.
 * syncChannels later fetches the server list and skips the work when its MD5 matches the
 * "channel_code" hash of the last applied sync; otherwise it rebuilds the list with the same
 * locked, user-order and new-channel rules. The singleton's constructor only strips a "follow"
 * entry from the saved list.
 */
package com.fentedex.news.userdata;

import android.content.Context;
import android.text.TextUtils;

import com.fentedex.news.App;
import com.fentedex.news.abtest.AppConfig;
import com.fentedex.news.appinfo.AppInfo;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.ChannelData;
import com.fentedex.news.data.ChannelItem;
import com.fentedex.news.data.Version;
import com.fentedex.news.locale.CountryUtils;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.storage.LocalStore;
import com.fentedex.news.storage2.PrefsProvider;
import com.fentedex.news.util.ResourceIdUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChannelManager {
    /**
     * Created lazily by getInstance; volatile so the double-checked null test there sees a fully
     * built object.
     */
    public static volatile ChannelManager instance = null;
    private static Gson gson = new Gson();

    private ChannelManager() {
        // An absent key yields an empty string, which Gson parses to null, hence the null check
        // below.
        String personInfo = PrefsProvider.getAppPreferences().getString("user_channel", "");

        List<ChannelData> channelDatas = gson.fromJson(personInfo, new TypeToken<List<ChannelData>>() {
        }.getType());
        if (channelDatas != null && channelDatas.size() > 0) {
            for (ChannelData channelData : channelDatas) {
                if ("follow".equals(channelData.channelId)) {
                    // The loop breaks right after the removal, so the iterator never advances over
                    // the changed list and only the first "follow" entry is dropped; commit()
                    // writes synchronously, unlike the apply() used elsewhere.
                    channelDatas.remove(channelData);
                    PrefsProvider.getAppPreferences().edit().putString("user_channel", gson.toJson(channelDatas)).commit();
                    break;
                }
            }

        }
    }

    /**
     * Double-checked locking: the outer test skips the lock once the instance exists, and the
     * inner one stops two threads that both saw null from building two instances.
     */
    public static ChannelManager getInstance() {
        if (instance == null) {
            synchronized (ChannelManager.class) {
                if (instance == null) {
                    instance = new ChannelManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the bundled asset whose name is built from the current country code, expecting a root
     * object whose "data" array holds channelId, channelName, lock, imgUrl and resId for each
     * entry.
     */
    public static List<ChannelData> loadStoredChannels(Context context) {
        List<ChannelData> channelDataList = new ArrayList<>();

        String rawString = null;
        try {
            InputStream open = context.getResources().getAssets().open("stored_channels_"+CountryUtils.getCountryCode()+".json");
            byte[] bytes = LocalStore.readBytes(open);
            // Bytes are decoded with the platform default charset.
            rawString = new String(bytes);
            open.close();



        } catch (IOException ex) {
        }

        try {
            JSONObject root = new JSONObject(rawString);
            JSONArray array = root.getJSONArray("data");
            int length = array.length();
            for (int i = 0; i < length; ++i) {
                JSONObject object = array.getJSONObject(i);
                ChannelData channelData = new ChannelData(object.getString("channelId"),
                        object.getString("channelName"),
                        object.getBoolean("lock"),
                        object.getString("imgUrl"));
                // resId in the asset is a resource name, turned into a numeric id by name.
                channelData.resId = ResourceIdUtils.getIdByName(object.getString("resId"));
                channelDataList.add(channelData);
            }
        } catch (Exception ex) {
        }

        return channelDataList;
    }



    /**
     * Runs asynchronously. Every rejection path calls the empty onFailure, so a failed, unchanged
     * or empty response leaves the saved list and hash untouched.
     */
    public final void syncChannels() {
        ApiFactory.createService(ApiService.class).getChannels("1")
                .enqueue(new Callback<BaseResponse<List<ChannelData>>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<List<ChannelData>>> call, Response<BaseResponse<List<ChannelData>>> response) {
                        if (call.isCanceled()) {
                            return;
                        }

                        // Only HTTP success with a body whose bizCode is 10000 counts; anything
                        // else is treated as failure.
                        if (!response.isSuccessful() || response.body() == null || response.body().bizCode != 10000) {
                            onFailure(call, null);
                            return;
                        }

                        List<ChannelData> localData = response.body().data;
                        if(localData!=null&&localData.size()>0){
                            int size = localData.size();
                            for(int i=0;i<size;i++){
                                // Drops the first "follow" entry, as the constructor does for the
                                // saved list; the break keeps the indexes valid after the removal.
                                if("follow".equals(localData.get(i).channelId)){
                                    localData.remove(i);
                                    break;
                                }
                            }
                        }
                        if (localData == null || localData.size() <= 0) {
                            onFailure(call, null);
                            return;
                        }


                        // The hash covers id, lock, name and imgUrl in server order, so a reorder
                        // or any change to those fields forces a rebuild, while identical data is
                        // skipped.
                        String md5String = computeChannelHash(localData);
                        String code = getChannelCode();

                        if (md5String.equals(code)) {
                            onFailure(call, null);
                            return;
                        }

                        int size = localData.size();

                        List<ChannelData> userDataList = loadUserChannels();

                        // Locked channels first, then the user's unlocked ones, then new unlocked channels
                        List<ChannelData> channelDataList = new ArrayList<>();
                        // Locked channels keep server order, and those the user never had are
                        // flagged isNew.
                        for (int i = 0; i < size; i++) {
                            if (localData.get(i).lock) {
                                if (!containsChannel(localData.get(i), userDataList)) {
                                    localData.get(i).isNew = true;
                                }
                                channelDataList.add(localData.get(i));
                            }
                        }

                        int userShow = 0;
                        // Counts the user's visible channels before filtering, including ones the
                        // server no longer offers.
                        for (ChannelData userChannel : userDataList) {
                            if (userChannel.show)
                                userShow++;

                            // A user channel is kept, in the user's order and with the server's
                            // name, only if the server still lists it as unlocked. Channels that
                            // vanished are dropped, and channels now locked were already added by
                            // the loop above.
                            if (updateChannelName(userChannel, localData)) {
                                userChannel.lock = false;
                                channelDataList.add(userChannel);
                            }
                        }

                        // Unlocked channels new to the user are inserted at their server index
                        // when the list is long enough, else appended.
                        for (int i = 0; i < size; i++) {
                            if (!localData.get(i).lock && !containsChannel(localData.get(i), userDataList)) {
                                localData.get(i).isNew = true;

                                if (i >= channelDataList.size())
                                    channelDataList.add(localData.get(i));
                                else
                                    channelDataList.add(i, localData.get(i));
                            }
                        }

                        // Example: server [A locked, B, C, D] and saved [B shown, X shown, C
                        // hidden] give [A, B, C] after two passes, since X is gone. D is new at
                        // index 3 and appended, giving [A, B, C, D]. userShow is 2, so A and B are
                        // shown and C and D hidden. With no visible user channels, the first
                        // server-count entries are shown.
                        if (userShow != 0)
                            size = userShow;

                        for (int i = 0; i < channelDataList.size(); i++) {
                            if (i < size) {
                                channelDataList.get(i).show = true;
                            } else {
                                channelDataList.get(i).show = false;
                            }
                        }

                        // The hash is stored last, so it only marks a list that has been published
                        // and saved.
                        ChannelItem.setChannelItems(channelDataList);
                        saveUserChannels(channelDataList);
                        setChannelCode(md5String);
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<List<ChannelData>>> call, Throwable t) {
                    }
                });
    }

    /**
     * Matches by channelId; entries in channels with an empty id never match.
     */
    private static boolean containsChannel(ChannelData channel, List<ChannelData> channels) {
        for (ChannelData channelData : channels) {
            if (!TextUtils.isEmpty(channelData.channelId) && channelData.channelId.equals(channel.channelId))
                return true;
        }
        return false;
    }

    /**
     * Copies the name from the first unlocked entry with the same id and reports whether one was
     * found; locked matches count as absent.
     */
    private static boolean updateChannelName(ChannelData channel, List<ChannelData> channels) {
        for (ChannelData channelData : channels) {
            if (!TextUtils.isEmpty(channelData.channelId) && channelData.channelId.equals(channel.channelId)
                    && !channelData.lock) {
                channel.channelName = channelData.channelName;
                return true;
            }
        }
        return false;
    }

    /**
     * Fields are joined with no separator before hashing; show and isNew are left out, so
     * visibility changes do not alter the hash.
     */
    public static String computeChannelHash(List<ChannelData> channels) {
        StringBuilder sb = new StringBuilder();
        for (ChannelData channelData : channels) {
            sb.append(channelData.channelId)
                    .append(channelData.lock)
                    .append(channelData.channelName)
                    .append(channelData.imgUrl);
        }
        return LocalStore.md5(sb.toString());
    }

    /**
     * Empty when no sync has been applied, or after initChannels cleared it on a version change.
     */
    public static String getChannelCode() {
        return PrefsProvider.getAppPreferences().getString("channel_code", "");
    }

    public static void setChannelCode(String code) {
        PrefsProvider.getAppPreferences().edit().putString("channel_code", code).apply();
    }

    public static void saveUserChannels(List<ChannelData> channels) {
        PrefsProvider.getAppPreferences().edit().putString("user_channel", gson.toJson(channels)).apply();
    }

    /**
     * Parses a fresh list on every call, so callers may change it freely; an absent key gives an
     * empty list.
     */
    private static List<ChannelData> loadUserChannels() {
        String personInfo = PrefsProvider.getAppPreferences().getString("user_channel", "");

        List<ChannelData> channelDatas = gson.fromJson(personInfo, new TypeToken<List<ChannelData>>() {
        }.getType());
        if (channelDatas == null)
            return new ArrayList<>();
        return channelDatas;
    }

    /**
     * When the running version is newer than the recorded one, it records the new version, merges
     * the bundled list into the saved one and clears the hash so the next syncChannels is not
     * skipped.
     */
    public static void initChannels() {
        Version lastVersion = new Version(AppInfo.getVersionName(), 0);
        Version savedVersion = new Version(AppConfig.getCurrentVersion(), 1);

        if (lastVersion.compareTo(savedVersion) > 0) {
            AppConfig.setCurrentVersion(AppInfo.getVersionName());
            mergeChannels();
            setChannelCode("");
            return;
        }

        List<ChannelData> storedChannels = loadStoredChannels(App.instance);
        List<ChannelData> localChannels = loadUserChannels();

        // Bundled channels are all marked visible, which only matters when no saved list exists.
        for (ChannelData channel : storedChannels)
            channel.show = true;

        // A saved list wins over the bundled one and is not rewritten.
        if (localChannels.size() != 0) {
            ChannelItem.setChannelItems(localChannels);
            return;
        } else {
            ChannelItem.setChannelItems(storedChannels);
            saveUserChannels(storedChannels);
        }
    }

    /**
     * Applies the same ordering and visibility rules as syncChannels to the bundled asset list,
     * but neither strips "follow" nor checks the hash.
     */
    public static void mergeChannels() {
        List<ChannelData> newChannels = loadStoredChannels(App.instance);
        List<ChannelData> oldChannels = loadUserChannels();

        int size = newChannels.size();
        // With no saved list, isNew marking is suppressed so a first install shows nothing as new.
        boolean isFirst = oldChannels.size() == 0;

        List<ChannelData> channelDataList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            if (newChannels.get(i).lock) {
                if (!containsChannel(newChannels.get(i), oldChannels) && !isFirst) {
                    newChannels.get(i).isNew = true;
                }
                channelDataList.add(newChannels.get(i));
            }
        }

        int userShow = 0;
        for (ChannelData userChannel : oldChannels) {
            if (userChannel.show)
                userShow++;

            if (updateChannelName(userChannel, newChannels)) {
                userChannel.lock = false;
                channelDataList.add(userChannel);
            }
        }

        for (int i = 0; i < size; i++) {
            if (!newChannels.get(i).lock && !containsChannel(newChannels.get(i), oldChannels)) {
                if (!isFirst) {
                    newChannels.get(i).isNew = true;
                }

                if (i >= channelDataList.size())
                    channelDataList.add(newChannels.get(i));
                else
                    channelDataList.add(i, newChannels.get(i));
            }
        }

        // If the user had no visible channels, or no saved list, the first newChannels.size()
        // entries are shown.
        if (userShow != 0)
            size = userShow;

        for (int i = 0; i < channelDataList.size(); i++) {
            if (i < size) {
                channelDataList.get(i).show = true;
            } else {
                channelDataList.get(i).show = false;
            }
        }

        ChannelItem.setChannelItems(channelDataList);
        saveUserChannels(channelDataList);
    }

}
