/*
 * Loads images with Glide, either into an ImageView with loading and error placeholders, or as a
 * bitmap into a notification's RemoteViews. Null or empty URLs are ignored, which leaves the
 * target unchanged.
 */
package com.fentedex.news.service;

import android.app.Notification;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.NotificationTarget;
import com.transsnet.news.more.R;

public final class GlideImageLoader implements ImageLoader {
    @Override
    public void loadImage(Context context, String url, ImageView imageView, int loadPlaceholder, int errorPlaceholder) {
        if (!TextUtils.isEmpty(url)) {
            // RESOURCE stores the decoded image on disk rather than the original downloaded data.
            RequestOptions options = new RequestOptions()
                    .placeholder(loadPlaceholder)
                    .error(errorPlaceholder)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            Glide.with(context).load(url).apply(options).into(imageView);
        }
    }

    @Override
    public void loadNotificationImage(Context context,
                               String url,
                               RemoteViews remoteView,
                               int resId,
                               Notification notification) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Once the bitmap arrives, NotificationTarget sets it on the R.id.push_image view inside
        // remoteView and re-posts the notification under resId.
        NotificationTarget imageTarget = new NotificationTarget(context, R.id.push_image,
                remoteView, notification, resId);
        // asBitmap is required because NotificationTarget takes Bitmap resources, not drawables.
        Glide.with(context).asBitmap().load(url).into(imageTarget);
    }
}
