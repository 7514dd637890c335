/*
 * Reader settings for one article; the font size level is read from the app preferences key
 * font_size and defaults to 1.
 */
package com.fentedex.news.newsdetail;

import com.fentedex.news.storage2.PrefsProvider;

public final class ReaderConfig {
    public int fontSize = 1;
    public String title;
    public String summary;
    public String category;
    public String source;
    public String contentUrl;
    public String publishTime;
    String url;

    public ReaderConfig() {
        fontSize = PrefsProvider.getAppPreferences().getInt("font_size", 1);
    }
}
