/*
 * Routes in-app URIs with the morebuzz scheme to detail screens and declines http and https links.
 * The String overload parses and delegates to the Uri overload, which switches on the host, reads
 * query parameters, reports a push-click analytics event for articles and videos, and starts the
 * matching activity. Activities are started from the activity ForegroundTracker last saw resumed,
 * or from the application context in a new task when there is none. That lookup requires
 * ForegroundTracker.init to have run first. verifyUri accepts any URI with the morebuzz scheme
 * without checking its host.
 */
package com.fentedex.news.router;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.fentedex.news.App;
import com.fentedex.news.activity.MessageActivity;
import com.fentedex.news.analytics.AnalyticsHelper;
import com.fentedex.news.comment.RepliesActivity;
import com.fentedex.news.newsdetail.NewsDetailActivity;
import com.fentedex.news.util.UrlUtils;
import com.fentedex.news.videodetail.VideoDetailActivity;
import com.netease.tech.uibus.UIRouter;

import java.util.Map;

public final class MoreBuzzUriRouter implements UIRouter {

    @Override
    public final boolean openUri(String uri, Bundle bundle) {
        // A null or empty string returns false without parsing.
        if (!TextUtils.isEmpty(uri)) {
            return openUri(Uri.parse(uri), bundle);
        }
        return false;
    }

    @Override
    public final boolean openUri(Uri uri, Bundle bundle) {
        // skip http, https
        String scheme = uri.getScheme();
        // Web links are declined here so they are left for other handling; the comparison is
        // case-sensitive and a null scheme falls through.
        if ("http".equals(scheme) || "https".equals(scheme)) {
            return false;
        }

        Context context = App.getContext();
        boolean open = false;
        // Any other scheme, or a host not matched below, leaves open false.
        if ("morebuzz".equals(uri.getScheme())) {
            String host = uri.getHost();
            // A null host is mapped to "" because switching on a null String throws a
            // NullPointerException.
            switch (host == null ? "" : host) {
                // 普通新闻详情
                case "news_article_detail":
                    // Under a monkey test run the link is reported as handled without opening
                    // anything.
                    if (ActivityManager.isUserAMonkey()) {
                        return true;
                    }
                    // The return value is unused; getInstance throws IllegalStateException if
                    // ForegroundTracker was never initialised, so routing stops before any
                    // activity is started.
                    ForegroundTracker.getInstance();
                    Activity activity= ForegroundTracker.getCurrentActivity();
                    Map<String, String> cmd = UrlUtils.getQueryParameters(uri);
                    String id = cmd.get("id");
                    // With no id, or an empty one, nothing is reported or opened and the method
                    // returns false.
                    if (!TextUtils.isEmpty(id)) {
                        AnalyticsHelper.reportNewsEvent(id, "0", "action_push_click", "push_normal_daily_click");

                        // Same choice as the startActivity helper, written out inline.
                        if (activity != null) {
                            Intent intent = new Intent(activity,
                                    NewsDetailActivity.class);
                            intent.putExtra("key_news_id", id);
                            activity.startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, NewsDetailActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("key_news_id", id);
                            context.startActivity(intent);
                        }
                        open = true;
                    }
                    break;
                // 普通视频详情
                case "news_video_detail":
                    if (ActivityManager.isUserAMonkey()) {
                        return true;
                    }
                    ForegroundTracker.getInstance();
                    Activity activity2 = ForegroundTracker.getCurrentActivity();
                    Map<String, String> cmd2 = UrlUtils.getQueryParameters(uri);
                    String id2 = cmd2.get("id");
                    if (!TextUtils.isEmpty(id2)) {
                        // Reported with "1" where the article branch passes "0"; the other
                        // arguments match.
                        AnalyticsHelper.reportNewsEvent(id2, "1", "action_push_click", "push_normal_daily_click");

                        Intent intent = new Intent(context, VideoDetailActivity.class);
                        intent.putExtra("videoId", id2);
                        startActivity(activity2, intent);
                        open = true;
                    }
                    break;
                case "replies_detail":
                    if (ActivityManager.isUserAMonkey()) {
                        return true;
                    }

                    ForegroundTracker.getInstance();
                    Activity activity3 = ForegroundTracker.getCurrentActivity();
                    Map<String, String> parameters = UrlUtils.getQueryParameters(uri);
                    String postId = parameters.get("postId");
                    String commentId = parameters.get("commentId");
                    // Unlike the other cases, which break with open still false, this returns
                    // false at once when either parameter is missing.
                    if (TextUtils.isEmpty(postId) || TextUtils.isEmpty(commentId)) {
                        return false;
                    }

                    Intent intent = new Intent(context, RepliesActivity.class);
                    intent.putExtra("key_post_id", postId);
                    intent.putExtra("key_comment_id", commentId);
                    startActivity(activity3, intent);
                    open = true;
                    break;
                // Takes no query parameters; it always opens MessageActivity with the
                // language_not_match extra set.
                case "language_not_match":
                    if (ActivityManager.isUserAMonkey()) {
                        return true;
                    }
                    ForegroundTracker.getInstance();
                    Activity activity4 = ForegroundTracker.getCurrentActivity();
                    Intent intent2 = new Intent(context, MessageActivity.class);
                    intent2.putExtra("language_not_match", true);
                    startActivity(activity4, intent2);
                    open = true;
                    break;
            }
        }

        // True only when one of the cases started an activity.
        return open;
    }

    /**
     * Starts from the activity in front, or, with none resumed yet (a cold start from a
     * notification), from the app context in a new task.
     */
    private static void startActivity(Activity activity, Intent intent) {
        if (activity != null) {
            activity.startActivity(intent);
        } else {
            // setFlags replaces any flags already on the intent; none of the callers set any
            // before this call.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.getContext().startActivity(intent);
        }
    }

    @Override
    public final boolean verifyUri(Uri uri) {
        // Only the scheme is checked, so a verified URI with an unknown host still makes openUri
        // return false.
        if (uri == null) {
            return false;
        }

        return "morebuzz".equals(uri.getScheme());
    }
}
