/*
 * Exposes fields of the current reader configuration, plus a few device and preference values, to
 * page scripts through methods marked as JavaScript-callable. The config can be swapped with
 * setNews, and each config-backed getter reads it at call time, so a config must be set before
 * scripts call them.
 */
package com.fentedex.news.newsdetail.types;

import android.util.DisplayMetrics;
import android.webkit.JavascriptInterface;

import com.fentedex.news.App;
import com.fentedex.news.newsdetail.ReaderConfig;
import com.fentedex.news.util.LayoutDirectionUtils;
import com.fentedex.news.storage2.PrefsProvider;

public class NewsContentJS {

    ReaderConfig news = null;

    public NewsContentJS(ReaderConfig newsBean) {
        news = newsBean;
    }

    public void setNews(ReaderConfig news) {
        this.news = news;
    }

    @JavascriptInterface
    public String getTitle() {
        return news.title;
    }

    @JavascriptInterface
    public String getSource() {
        // Source and body map null to an empty string, while title, time, content URL and category
        // pass null through unchanged.
        return news.source == null ? "" : news.source;
    }

    @JavascriptInterface
    public String getTime() {
        // Cuts the time at its first dot, so "10:15:30.250" becomes "10:15:30"; a string with no
        // dot, or with the dot at index 0, is returned unchanged.
        if (news.publishTime != null) {
            int index = news.publishTime.indexOf('.');
            if (index > 0) {
                return news.publishTime.substring(0, index);
            }
        }
        return news.publishTime;
    }

    @JavascriptInterface
    public String getBody() {
        return news.summary == null ? "" : news.summary;
    }

    @JavascriptInterface
    public String getContentUrl() {
        return news.contentUrl;
    }

    @JavascriptInterface
    public int getFontStyle() {
        return news.fontSize;
    }

    @JavascriptInterface
    public boolean isNoPic() {
        return PrefsProvider.getAppPreferences().getBoolean("no_pic_mode", false);
    }

    @JavascriptInterface
    public String getLogoImg() {
        return news.category;
    }

    @JavascriptInterface
    public int getScreenWidth() {
        // Returns the width in density-independent pixels, rounded: 1080 pixels at density 3.0
        // gives 360.5, which the int cast truncates to 360.
        DisplayMetrics dm = App.instance.getResources().getDisplayMetrics();
        float density = App.instance.getResources().getDisplayMetrics().density;
        return (int) ((dm.widthPixels / density) + 0.5f);
    }

    @JavascriptInterface
    public boolean isRTL() {
        return LayoutDirectionUtils.isRightToLeft(App.instance);
    }

}
