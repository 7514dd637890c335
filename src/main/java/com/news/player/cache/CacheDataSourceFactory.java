package com.news.player.cache;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Util;

/**
 * Holds the shared video cache holder and the cache-backed data source factory that
 * PlaybackController builds on first use.
 */
public class CacheDataSourceFactory {

    public static final String TAG = "b";
    //缓存管理器
    public VideoCacheHolder cacheHolder;
    //数据源
    public DataSource.Factory mediaFactory;

    /**
     * Overwrites the shared holder's context and userAgent, so the most recently built factory's
     * values win.
     */
    public CacheDataSourceFactory(Context context) {
        this.cacheHolder = VideoCacheHolder.getInstance(context);
        //默认的user-agent
        this.cacheHolder.userAgent = Util.getUserAgent(this.cacheHolder.context, "moreNews");
    }
}
