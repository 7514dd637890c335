package com.news.player.cache;

import android.content.Context;

import com.google.android.exoplayer2.l.i;
import com.google.android.exoplayer2.m.ah;

public class CacheDataSourceFactory {

    public static final String TAG = "b";
    //缓存管理器
    public VideoCacheHolder holder;
    //数据源
    public i.a_2 dataSourceFactory;

    /**
     * Overwrites the shared holder's context and userAgent, so the most recently built factory's
     * values win.
     */
    public CacheDataSourceFactory(Context context) {
        this.holder = VideoCacheHolder.getInstance(context);
        //默认的user-agent
        this.holder.userAgent = ah.a(this.holder.context, "moreNews");
    }
}
