package com.fentedex.news.service;

import android.app.Notification;
import android.content.Context;
import android.widget.ImageView;
import android.widget.RemoteViews;

/**
 * GlideImageLoader implements this contract, and for an empty or null url both of its methods do
 * nothing.
 */
@Deprecated
public interface ImageLoader {
    /**
     * 加载图片至ImageView
     * @param context context
     * @param url url
     * @param imageView ImageView
     * @param loadPlaceholder placeholder
     * @param errorPlaceholder error placeholder
     */
    void loadImage(Context context, String url, ImageView imageView, int loadPlaceholder, int errorPlaceholder);

    /**
     * 加载推送图片
     * @param context context
     * @param url url
     * @param remoteView remoteView
     * @param resId notification id
     * @param notification notification
     */
    void loadNotificationImage(Context context,
                                    String url,
                                    RemoteViews remoteView,
                                    int resId,
                                    Notification notification);
}
