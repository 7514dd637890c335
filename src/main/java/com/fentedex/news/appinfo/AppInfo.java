/*
 * Holds app-wide identity values in static fields that init fills once: package name, version name
 * from manifest meta-data, version code, channel and patch id. The channel comes from a channel
 * map in the file found by ChannelFileLocator, is overridden by a value saved in default shared
 * preferences, falls back to "more", and is then saved back. The getters substitute defaults for
 * empty values, getUserAgent joins them into one string, and isTestMode lazily reads a flag from a
 * bundled properties resource. Until init runs, the getters return only fallbacks or null.
 */
package com.fentedex.news.appinfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.fentedex.news.storage.ChannelFileLocator;
import com.fentedex.news.storage.DeviceIdProvider;
import com.apkchannel.reader.core.ChannelInfo;
import com.apkchannel.reader.core.ChannelReader;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Properties;

public class AppInfo {
    private static Context appContext;
    private static String versionName;
    private static String channel;
    private static String packageName;
    private static String apkChannel;
    private static String versionCode;
    private static String fallbackChannel = "more";
    private static String cdnHost = "www.cdnmore.com";
    private static String patchId;
    private static Boolean testMode;

    public static void init(Context context) {
        appContext = context;
        try {
            PackageManager packageManager = context.getPackageManager();
            packageName = context.getPackageName();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // Concatenating with an empty string turns an absent key into the text "null", which
            // getVersionName's empty check does not catch.
            versionName = "" + appInfo.metaData.get("com.fentedex.news.VersionName");
            versionCode = "" + packageManager.getPackageInfo(context.getPackageName(), 0).versionCode;
            String path = ChannelFileLocator.getFilePath(context);
            ChannelInfo info = null;
            if (!TextUtils.isEmpty(path)) {
                Map<String, String> extraInfo = ChannelReader.readChannelMap(new File(path));
                if (extraInfo != null) {
                    String channelName = extraInfo.get("channel");
                    // The channel key is removed so the extras map handed to ChannelInfo holds
                    // only the remaining entries.
                    extraInfo.remove("channel");
                    info = new ChannelInfo(channelName, extraInfo);
                } else {
                    info = null;
                }
            }

            channel = (info != null) ? info.channel : null;
            new StringBuilder("channel=").append(channel);
            // Keeps the APK's own channel before the preference override below replaces channel.
            apkChannel = channel;

            // A channel saved in preferences takes precedence over the one read from the APK
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            channel = sharedPreferences.getString("africanews_channel", channel);
            if (TextUtils.isEmpty(channel)) {
                channel = fallbackChannel;
            }
            try {
                patchId = appInfo.metaData.getString("PATCH_ID");
            } catch (Exception e) {

            }
            // Saving the resolved channel means a later launch reads it back at the line above, so
            // the first stored value wins even if the APK is replaced with one that carries
            // another channel.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("africanews_channel", channel);
            editor.commit();

        } catch (Exception e) {
            // Any failure leaves the fields unset, so the getters fall back to "unknown" or "more"
            // and versionCode stays null.
            e.printStackTrace();
            return;
        }
    }

    public static String getVersionName() {
        if (TextUtils.isEmpty(versionName)) {
            return "unknown";
        }
        return versionName;
    }

    /**
     * The empty check also covers the case where init never ran or failed before setting channel.
     */
    public static String getChannel() {
        if (TextUtils.isEmpty(channel)) {
            channel = fallbackChannel;
        }
        return channel;
    }

    public static String getApkChannel() {
        if (TextUtils.isEmpty(apkChannel)) {
            apkChannel = fallbackChannel;
        }
        return apkChannel;
    }

    public static String getVersionCode() {
        return versionCode;
    }

    /**
     * Build values are URL-encoded, so a model such as "Pixel 7" becomes "Pixel+7" and each token
     * stays separated by single spaces. If encoding fails, the partly built string is still
     * returned.
     */
    public static String getUserAgent() {
        StringBuilder userAgent = new StringBuilder();
        userAgent.append(" company/more");
        userAgent.append(" client/more");
        try {
            userAgent.append(" version/" + getVersionName());
            userAgent.append(" build/" + versionCode);
            userAgent.append(" android/" + URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8"));
            userAgent.append(" manufacturer/" + URLEncoder.encode(Build.MANUFACTURER, "UTF-8"));
            userAgent.append(" model/" + URLEncoder.encode(Build.MODEL, "UTF-8"));
            userAgent.append(" channel/" + getChannel());
            userAgent.append(" deviceId/" + DeviceIdProvider.getDeviceId());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return userAgent.toString();
    }

    public static boolean isTestMode() {
        // A null field means the resource has not been read yet. After the first call the result
        // is cached.
        if (testMode == null) {
            InputStream is = AppInfo.class.getResourceAsStream("/assets/config.properties");
            Properties properties = new Properties();
            try {
                properties.load(is);
                testMode =Boolean.parseBoolean(properties.getProperty("test"));
            } catch (Exception e) {
                // A missing resource gives a null stream, which makes load throw, so test mode is
                // cached as false. A missing "test" key also parses to false.
                return testMode = false;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return testMode.booleanValue();
    }
}
