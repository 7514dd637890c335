/*
 * Handles the install referrer broadcast. It first passes the intent to TrackingReceiver and then
 * records a promotion channel in the default shared preferences. The channel is written only when
 * africanews_channel is absent, so a later referrer never overwrites it.
 */
package com.fentedex.news.fcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.tracking.TrackingReceiver;

/**
 * 先交给TrackingReceiver处理，再根据referrer记录推广渠道
 */

public class NewsCampainTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        new TrackingReceiver().onReceive(context, intent);
        // A broadcast without a referrer extra changes nothing here.
        if (intent != null && intent.getStringExtra("referrer") != null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            String referrer = intent.getStringExtra("referrer");
            if (sharedPreferences.getString("africanews_channel", null) == null) {
                // 过长的referrer视为Google Play来源
                if (!TextUtils.isEmpty(referrer) && referrer.length() > 32) {
                    sharedPreferences.edit().putString("africanews_channel", "googleplay").apply();
                } else {
                    // Referrers of 32 characters or fewer are stored unchanged, including an empty
                    // string, while a 40-character one is stored as googleplay.
                    sharedPreferences.edit().putString("africanews_channel", referrer).apply();
                }
            }
        }
    }
}
