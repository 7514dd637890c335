package com.fentedex.news.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.fentedex.news.data.ListVideo;
import com.fentedex.news.locale.CountryUtils;
import com.fentedex.news.newsdetail.share.ShareDialog;

/**
 * Sharing of articles, videos and topics: straight to one app by package, or through the app's
 * share panel.
 */
public final class ShareUtils {

    private ShareUtils() {
    }

    /** The video's title, then its page link with the current language and country. */
    public static String buildVideoShareText(ListVideo video) {
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(video.title)) {
            text.append(video.title).append("\n");
        }
        text.append("https://www.news.example/video/").append(video.id)
                .append("?lang=").append(CountryUtils.getLanguage())
                .append("&country=").append(CountryUtils.getCountryCode())
                .append("\n");
        return text.toString();
    }

    /**
     * Sends the text to the app with the given package; the image link, when given, goes on its
     * own line after the text. Without that app installed the system chooser opens instead.
     */
    public static void shareText(Activity activity, String packageName, String text, String imageUrl) {
        String body = TextUtils.isEmpty(imageUrl) ? text : text + "\n" + imageUrl;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.setPackage(packageName);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setPackage(null);
            activity.startActivity(Intent.createChooser(intent, null));
        }
    }

    /** Opens the share panel with the text; title becomes the share subject. */
    public static void showShareDialog(FragmentManager fragmentManager, String text, String title) {
        ShareDialog.newInstance(text, title).show(fragmentManager, "share_dialog");
    }
}
