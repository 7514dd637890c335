/*
 * Base class for feed row holders. The constructor calls initViews, and bind pulls the row's item,
 * channel and presenter from a ChannelContract.ChannelView before calling bindData. It also opens
 * an article and reports clicks and exposures to NewsDataService, using a process-wide cache to
 * report each article's exposure once. Because initViews runs inside the superclass constructor,
 * field initializers in a subclass run after it and would overwrite anything initViews assigned to
 * those fields.
 */
package com.fentedex.news.feed.holder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.fentedex.news.App;
import com.fentedex.news.adapter.ChannelContract;
import com.fentedex.news.adapter.TypedItem;
import com.fentedex.news.analytics.AnalyticsHelper;
import com.fentedex.news.appinfo.AppInfo;
import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.abtest.AppConfig;
import com.fentedex.news.locale.CountryUtils;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.newsdetail.NewsDetailActivity;
import com.fentedex.news.service.ImageLoader;
import com.fentedex.news.storage.DeviceInfo;
import com.fentedex.news.util.ServiceLocator;
import com.netease.plugin.datacollection.service.NewsDataService;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class NewsViewHolder<T extends TypedItem> extends RecyclerView.ViewHolder {
    protected T item;
    protected String channelId;
    protected ChannelContract.ChannelView presenter;
    protected Fragment fragment;
    protected Activity activity;
    protected boolean abTestEnabled;
    protected ImageLoader followService = ServiceLocator.getService(ImageLoader.class);
    protected NewsDataService dataService = ServiceLocator.getService(NewsDataService.class);
    /**
     * Static, so it is shared by every holder. It maps article ids to the action already reported
     * and keeps at most 1000 ids.
     */
    private static UploadedIdCache<String, String> uploadedIds = new UploadedIdCache<>();

    public NewsViewHolder(@NonNull Activity activity, @NonNull Fragment fragment, @NonNull View rootView) {
        super(rootView);
        this.fragment = fragment;
        this.activity = activity;
        initViews(rootView);
    }

    public abstract void initViews(@NonNull View rootView);

    public final void bind(int position, ChannelContract.ChannelView presenter) {
        // Unchecked cast: the adapter must create a holder whose T matches the type of the row at
        // this position, or a ClassCastException surfaces where the item is used.
        item = (T) (presenter.getItem(position));
        abTestEnabled = AppConfig.isNoPicMode();
        channelId = presenter.getChannelId();
        this.presenter = presenter;
        bindData();
    }


    public abstract void bindData();

    public void onPositionBound(int position) {

    }

    /**
     * Counts below 1000 are shown as they are. Otherwise the count is divided by 1000 and rounded
     * half-up to one decimal. Example: 1250 gives 1.25, then 1.3, then "1.3k", while 999 stays
     * "999". Dividing by 1000 always terminates, so divide needs no MathContext.
     */
    static String formatCount(int commentNum) {
        if (commentNum < 1000) {
            return String.valueOf(commentNum);
        }

        BigDecimal m = BigDecimal.valueOf(commentNum);

        m = m.divide(BigDecimal.valueOf(1000)).setScale(1, BigDecimal.ROUND_HALF_UP);

        return String.format(Locale.US, "%.1f", m.floatValue()) + "k";
    }

    /**
     * Only ids that AppConfig.isLatestNewsId flags are logged. The variant comes from the
     * latest_news_a preference, which is false when unset.
     */
    protected static void trackAbEvent(String id) {

        if (AppConfig.isLatestNewsId(id)) {
            boolean isA = App.preferenceStore.getBoolean("latest_news_a", false);
            if (isA) {
                AnalyticsHelper.logEvent("event_a_click");
            } else {
                AnalyticsHelper.logEvent("event_b_click");
            }
        }
    }

    final void openArticle(ListArticle article) {
        article.isClicked = true;
        String articleId = article.id;

        // Click reports use action "10" with the default referrer, for the follow channel or the
        // channel list.
        if (dataService != null) {
            Bundle bundle = buildReportBundle(article, "10", null);
            dataService.uploadNewsData(bundle);
        }

        trackAbEvent(article.id);

        AnalyticsHelper.logEvent("news_clicked", "channel", channelId);
        Intent intent = new Intent(activity, NewsDetailActivity.class);
        intent.putExtra("key_news_id", article.id);
        intent.putExtra("channel_id", channelId);
        intent.putExtra("key_like_number", article.likeNum);
        intent.putExtra("article", article);
        // Started through the fragment, so result code 123 is delivered to the fragment's
        // onActivityResult.
        fragment.startActivityForResult(intent, 123);
    }

    /**
     * 数据上报
     */
    protected final void reportExposure(ListArticle article) {
        reportExposureWithReferrer(article, null);
    }

    protected final void reportExposureWithReferrer(ListArticle article, String referrer) {

        if (article == null || dataService == null) {
            return;
        }

        // An id is reported once while it stays in the cache. After 1000 newer ids evict it, it
        // can be reported again.
        if (!uploadedIds.containsKey(article.id)) {
            String action = uploadedIds.get(article.id);
            Bundle bundle;
            if (action != null && action.equals("01")) {
                bundle = null;
            } else {
                uploadedIds.put(article.id, "01");
                bundle = buildReportBundle(article, "01", referrer);
            }


            if (bundle != null) {
                dataService.uploadNewsData(bundle);
            }
        }
    }

    /**
     * userId is added only while an account id exists. For the follow channel, the article's
     * follow label ids are joined with commas, for example ids a, b and c give "a,b,c". A null
     * triggerType becomes follow_list or channel_list depending on the channel.
     */
    protected final Bundle buildReportBundle(ListArticle article, String action, String triggerType) {

        String articleId = article.id;

        Bundle bundle = new Bundle();
        if (AccountHelper.getInstance().userId != null) {
            bundle.putString("userId", AccountHelper.getInstance().userId);
        }

        String deviceId = DeviceInfo.getInstance().getDeviceId(activity);
        bundle.putString("deviceId", deviceId);
        bundle.putString("itemId", articleId);
        bundle.putString("fT", channelId);
        bundle.putString("sourceType", "0");
        bundle.putString("action", action);
        bundle.putString("operId", CountryUtils.getChannelId());
        bundle.putString("version", AppInfo.getVersionName());

        if ("follow".equals(channelId)) {

            List<FollowLabelData> labelDatas = article.follows;

            if (labelDatas != null && labelDatas.size() > 0) {
                StringBuilder follow = new StringBuilder();
                follow.append(labelDatas.get(0).id);
                for (int i = 1; i < labelDatas.size(); ++i) {
                    follow.append(",").append(labelDatas.get(i).id);
                }
                bundle.putString("follow", follow.toString());
            }

            if (triggerType == null) {
                triggerType = "follow_list";
            }

            bundle.putString("referrer", triggerType);

        } else {

            if (triggerType == null) {
                triggerType = "channel_list";
            }

            bundle.putString("referrer", triggerType);

        }

        return bundle;
    }

    private static final class UploadedIdCache<K, V> extends LinkedHashMap<K, V> {
        private int maxSize = 1000;

        public UploadedIdCache() {
            // accessOrder false keeps insertion order, so removeEldestEntry evicts the
            // first-reported id once the size passes maxSize.
            super(100, 0.75f, false);
        }

        @Override
        protected final boolean removeEldestEntry(Map.Entry<K, V> eldest) {
            return size() > maxSize;
        }
    }

    /**
     * The title is replaced only for flagged ids in variant a with a non-empty override. The show
     * event is logged on every call, so every bind of such an article logs once.
     */
    static String getDisplayTitle(ListArticle article) {
        String title = article.title;
        if (AppConfig.isLatestNewsId(article.id)) {
            boolean isA = App.preferenceStore.getBoolean("latest_news_a", false);
            if (isA) {
                String newTitle = AppConfig.getLatestNewsTitle(article.id);
                if (!TextUtils.isEmpty(newTitle)) {
                    title = newTitle;
                }
            }
            AnalyticsHelper.logEvent(isA ? "event_a_show" : "event_b_show");
        }
        return title;
    }
}
