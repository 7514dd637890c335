/*
 * Shows one news article, fetched by id from the network or read from the offline article table,
 * either as a native list (reader mode) or as the original page in a WebView (web mode). onCreate
 * and onNewIntent call loadArticle, which places a header row and, online, a like row at positions
 * 0 and 1 of displayList. It then starts three requests: recommendations, hot comments and regular
 * comments. All three share loadLatch, and whichever finishes last appends their rows to the list.
 * onResume and onPause add up reading time, which onDestroy reports, and a local broadcast
 * receiver keeps the like row and bottom bar in step with other screens.
 */
package com.fentedex.news.newsdetail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentedex.news.App;
import com.fentedex.news.analytics.AnalyticsHelper;
import com.fentedex.news.appinfo.AppInfo;
import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.base.NewsItemAnimator;
import com.fentedex.news.base.NewsScrollListener;
import com.fentedex.news.abtest.AppConfig;
import com.fentedex.news.abtest.ReaderModeConfig;
import com.fentedex.news.data.ArticleSource;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.CircleBaseResponse;
import com.fentedex.news.data.Comment;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.data.MatchPostInfoResponse;
import com.fentedex.news.data.TopicInfo;
import com.fentedex.news.db.AppDatabase;
import com.fentedex.news.db.dao.OfflineArticleListDao;
import com.fentedex.news.db.entity.Article;
import com.fentedex.news.db.entity.ArticleDetail;
import com.fentedex.news.detailmore.ReportActivity;
import com.fentedex.news.locale.CountryUtils;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.newsdetail.types.NewsContentJS;
import com.fentedex.news.storage.DeviceInfo;
import com.fentedex.news.swipeback.SwipeBackActivity;
import com.news.player.util.DisplayUtils;
import com.fentedex.news.util.DrawableUtils;
import com.fentedex.news.util.ServiceLocator;
import com.fentedex.news.util.TimeAgoUtils;
import com.fentedex.news.storage2.PrefsProvider;
import com.fentedex.news.widget.CommentBottomView;
import com.fentedex.news.widget.LoadingView;
import com.netease.plugin.datacollection.service.NewsDataService;
import com.transsnet.news.more.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives CommentAdapter's WebModeCallback calls (switch to web mode, show or leave fullscreen
 * video, hide loading) and clicks on the toolbar icons. Most state lives in package-visible fields
 * that the adapter and the load callbacks both read.
 */
public class NewsDetailActivity extends SwipeBackActivity implements CommentAdapter.WebModeCallback, View.OnClickListener {

    /**
     * Milliseconds read so far, summed from each onResume to the following onPause. It is capped
     * at 300000 only when onDestroy reports it.
     */
    private long readDuration;
    /**
     * Stays -1 until the first onResume. onDestroy uploads reading data only when this is
     * positive, so a screen that was never resumed sends nothing.
     */
    private long resumeTimestamp = -1;
    /**
     * Recommended-article rows (viewType 6) gathered before the latch opens. The refresh path in
     * loadComments also uses the size of this list to find where the comment rows begin.
     */
    public List<ListItem> recommendList = new ArrayList<>();
    /**
     * Row 0 of displayList, holding a NewsContentJS built from newsContent.
     */
    ListItem headerItem;
    /**
     * The adapter's backing list. It is mutated in place and followed by notify calls, so each
     * change here must be matched by a notify or the adapter goes out of step.
     */
    List<ListItem> displayList = new ArrayList<>();
    /**
     * Regular comment rows (viewType 3), plus a load-more row added by addCommentsToList. Each
     * successful comment response clears it before refilling.
     */
    List<ListItem> commentList = new ArrayList<>();
    /**
     * Hot comment rows (viewType 2), filled only by the hot comments request.
     */
    List<ListItem> hotCommentList = new ArrayList<>();
    // shared service for the hot comment and comment list requests
    ApiService commentApi = ApiFactory.createService(ApiService.class);
    RecyclerView recyclerView;
    /**
     * Counts the three outstanding requests for the current article. Its identity also works as a
     * generation marker: each callback captures the latch it was started with and drops its result
     * if loadLatch has since been replaced.
     */
    CountDownLatch loadLatch;
    CommentAdapter adapter;
    CommentBottomView commentBottomView;
    /**
     * State behind the like row at position 1. Only the online path creates it, and the comment
     * response, the topic info response and the like broadcast all update it.
     */
    ArticleState likeInfo;
    /**
     * Reader settings built from the loaded article. It stays null until a load succeeds and is
     * reset by onNewIntent; web mode loads its url, and the font panel is built from it.
     */
    ReaderConfig newsContent;
    LoadingView loadingView;
    String newsId;
    String topicId;
    WebView webView;
    ProgressBar progressBar;
    /**
     * True shows the RecyclerView and false the WebView. It starts from ReaderModeConfig and is
     * changed by the mode button, the font dialog, the adapter's switchToWebMode, and by sensitive
     * publishers, which force it to false.
     */
    boolean readerMode;
    /**
     * Comes from the key_offline_mode extra. When true, the article comes from the local database
     * and no network request is made for comments, likes or topic info.
     */
    boolean offlineMode;

    private ImageView textFontIcon;
    private ImageView moreIcon;
    private FrameLayout videoContainer;
    private View contentContainer;
    /**
     * Built on the first font tap in reader mode and reused afterwards. onNewIntent dismisses it
     * and sets it to null.
     */
    private PopupWindow fontPopup;
    private TextView readModeText;
    private LinearLayoutManager layoutManager;

    private String channelId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_news_detail);

        // Read before the views are wired so that the visibility branch further down starts in the
        // configured mode.
        readerMode = ReaderModeConfig.isReaderMode();

        // The caller receives RESULT_OK with the launching intent, and its extras, unless
        // setResult is called again; no other call to it appears here.
        setResult(Activity.RESULT_OK, getIntent());

        videoContainer = findViewById(R.id.videoContainer);
        contentContainer = findViewById(R.id.content_container);

        findViewById(R.id.img_back).setOnClickListener(this);
        textFontIcon = findViewById(R.id.text_font);
        textFontIcon.setOnClickListener(this);
        moreIcon = findViewById(R.id.img_more);
        moreIcon.setOnClickListener(this);
        findViewById(R.id.img_more).setOnClickListener(this);
        recyclerView = findViewById(R.id.detail_recycler_view);

        recyclerView.setItemAnimator(new NewsItemAnimator());
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // This animator replaces the one set just above. With change animations off,
        // notifyItemChanged(1) redraws the like row without a cross-fade.
        NewsItemAnimator animator = new NewsItemAnimator();
        animator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(animator);
        recyclerView.addOnScrollListener(new NewsScrollListener());

        readModeText =  findViewById(R.id.tv_read_mode);
        readModeText.setOnClickListener(this);
        Drawable drawable = DrawableUtils.tintDrawable(this, R.drawable.ic_check_circle, Color.BLACK);
        // setCompoundDrawablesRelative uses the drawable's own bounds, unlike the
        // WithIntrinsicBounds variant, so without this 8dp square the check icon would not be
        // drawn at a usable size.
        drawable.setBounds(0, 0, DisplayUtils.dpToPx(this, 8), DisplayUtils.dpToPx(this, 8));
        readModeText.setCompoundDrawablesRelative(null, null, drawable, null);

        // Kept disabled until an article has loaded, because the mode toggle and the font panel
        // rely on newsContent and adapter.
        setModeButtonsEnabled(false);

        commentBottomView = findViewById(R.id.bottom_comment_view);
        commentBottomView.setActivity(this);

        loadingView = findViewById(R.id.loading_view);
        // Tapping the loading view, for example in its error state, runs the whole load again.
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadArticle();
            }
        });
        progressBar = findViewById(R.id.progressBar);

        webView = findViewById(R.id.web_mode_web_view);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // From 70% progress on, the bar and the loading view are hidden before the page
                // finishes. For example, at 45 the bar shows 45; at 70 or 100 both are hidden.
                if (newProgress >= 70) {
                    progressBar.setVisibility(View.GONE);
                    loadingView.hide();
                } else {
                    progressBar.setProgress(newProgress);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });

        // Read here only to adjust the layout. loadArticle reads the extra again for each load.
        offlineMode = getIntent().getBooleanExtra("key_offline_mode", false);
        if (offlineMode) {
            // The cast assumes the font icon's parent is a RelativeLayout. The 14dp end margin
            // applies in offline mode, where loadArticle hides the more icon.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textFontIcon.getLayoutParams();
            params.setMarginEnd(DisplayUtils.dpToPx(this, 14));
            textFontIcon.setLayoutParams(params);
        }
        // Matches updateModeViews, except that it does not scroll or load a url, since no article
        // exists yet.
        if (readerMode) {
            readModeText.setText(getString(R.string.reader_mode));
            webView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            if (!offlineMode) {
                commentBottomView.setVisibility(View.VISIBLE);
            }
        } else {
            readModeText.setText(getString(R.string.web_mode));
            commentBottomView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        loadArticle();
    }

    /**
     * Switches the three toolbar controls together. They are disabled while a load is pending and
     * enabled once one succeeds.
     */
    private void setModeButtonsEnabled(boolean enabled) {
        readModeText.setEnabled(enabled);
        textFontIcon.setEnabled(enabled);
        moreIcon.setEnabled(enabled);
    }

    /**
     * Applies readerMode to the views. It runs after each load, each mode toggle and in
     * onNewIntent, and it scrolls the list to the top whenever reader mode is shown.
     */
    public final void updateModeViews() {
        if (readerMode) {
            scrollToPosition(0);
            readModeText.setText(getString(R.string.reader_mode));
            webView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // The bottom comment bar never appears offline, because there is no comment backend to
            // post to.
            if (!offlineMode) {
                commentBottomView.setVisibility(View.VISIBLE);
            }
        } else {
            readModeText.setText(getString(R.string.web_mode));
            commentBottomView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            // Web mode loads the original article url each time it is shown, once an article is
            // loaded.
            if (newsContent != null) {
                webView.loadUrl(newsContent.url);
            }
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without this, loadArticle would keep reading the old intent's key_news_id.
        setIntent(intent);
        readerMode = ReaderModeConfig.isReaderMode();
        // Cleared so that updateModeViews below, in web mode, does not reload the previous
        // article's url.
        newsContent = null;
        // The old article's callbacks hold another latch and are dropped.
        loadLatch = new CountDownLatch(3);
        setModeButtonsEnabled(false);
        // Dropped so that the next font tap builds a new panel with the new article's newsContent
        // and adapter.
        if (fontPopup != null) {
            fontPopup.dismiss();
            fontPopup = null;
        }
        updateModeViews();

        // All four lists are emptied. The loaders append the new header, like row and tail into
        // the same displayList the old adapter holds, until a new adapter replaces it.
        recommendList.clear();
        commentList.clear();
        hotCommentList.clear();
        displayList.clear();
        if (adapter != null)
        adapter.notifyDataSetChanged();
        commentBottomView.setVisibility(View.GONE);
        if (adapter != null)
        adapter.notifyDataSetChanged();

        loadArticle();
    }

    /**
     * Loads the article named by the current intent. Offline, an AsyncTask reads it from the
     * database; online, a Retrofit call fetches it. Both paths build the header and adapter and
     * then apply the mode views. A missing or empty key_news_id closes the screen.
     */
    public final void loadArticle() {
        newsId = getIntent().getStringExtra("key_news_id");
        channelId = getIntent().getStringExtra("channel_id");
        if (TextUtils.isEmpty(newsId)) {
            finish();
            return;
        }

        // Read again for each load, because onNewIntent may switch between offline and online
        // articles.
        offlineMode = getIntent().getBooleanExtra("key_offline_mode", false);

        if (offlineMode) {
            // Database access runs in doInBackground, off the main thread. The list views are only
            // touched in onPreExecute and onPostExecute, which run on the main thread.
            new AsyncTask<Void, Void, ArticleDetail>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    loadingView.showLoadingState("");
                }

                @Override
                protected ArticleDetail doInBackground(Void[] params) {
                    OfflineArticleListDao offlineArticleListDao = AppDatabase.getInstance().offlineArticleListDao;
                    List articleList = offlineArticleListDao.queryBuilder()
                            .where(OfflineArticleListDao.Properties.articleId.eq(newsId))
                            .orderAsc(OfflineArticleListDao.Properties.id)
                            .list();
                    if (articleList != null && articleList.size() > 0) {
                        Article article = (Article) articleList.get(0);
                        ArticleDetail detail = new ArticleDetail();
                        detail.articleId = article.articleId;
                        detail.title = article.articleTitle;
                        detail.body = article.body;
                        detail.source = article.source;
                        detail.postTime = article.updateTime;
                        detail.originUrl = article.originUrl;
                        detail.logo = article.logoImgUrl;
                        // Marks the stored article with isRed and writes it back, but only the
                        // first time, so repeated opens do not rewrite the row.
                        if (!article.isRed) {
                            article.isRed = true;
                            offlineArticleListDao.update(article);
                        }
                        return detail;
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(ArticleDetail detail) {
                    super.onPostExecute(detail);
                    if (detail != null) {
                        // The offline detail is converted to a ListArticle so that the header and
                        // adapter setup below match the online path field for field.
                        ListArticle article = new ListArticle();
                        article.id = detail.articleId;
                        article.title = detail.title;
                        article.body = detail.body;
                        article.originUrl = detail.originUrl;
                        article.postTime = detail.postTime;
                        ArticleSource source = new ArticleSource();
                        source.name = detail.source;
                        source.logo = detail.logo;
                        article.publisher = source;
                        headerItem = new ListItem();
                        headerItem.viewType = 1;
                        newsContent = new ReaderConfig();
                        newsContent.summary = article.body;
                        PrefsProvider.getAppPreferences().getBoolean("no_pic_mode", false);
                        newsContent.title = article.title;
                        newsContent.source = article.publisher != null ? article.publisher.name : null;
                        newsContent.url = article.originUrl;
                        // The header renders through a bundled HTML template; the article text
                        // travels in summary, not through this url.
                        newsContent.contentUrl = "file:///android_asset/news_template/news_template.html";
                        // category carries the publisher logo, or null when there is no publisher
                        // or the logo is empty.
                        newsContent.category = article.publisher != null && !TextUtils.isEmpty(article.publisher.logo) ? article.publisher.logo : null;
                        newsContent.publishTime = TimeAgoUtils.getRelativeTime(article.postTime, true);
                        headerItem.data = new NewsContentJS(newsContent);
                        displayList.add(0, headerItem);

                        if (!offlineMode) {
                            if (article.publisher != null && AppConfig.isSensitivePublisher(article.publisher.name)) {
                                readerMode = false;
                            }

                            likeInfo = new ArticleState();
                            ListItem li = new ListItem();
                            li.viewType = 5;
                            likeInfo.article = article;
                            li.data = likeInfo;
                            displayList.add(1, li);
                        }
                        topicId = article.topicId;
                        commentBottomView.setArticleCommentData(article);

                        // The adapter gets displayList itself, not a copy, which is why later
                        // appends to that list are followed by notify calls.
                        adapter = new CommentAdapter(article.getId(), NewsDetailActivity.this, displayList, topicId, offlineMode);
                        recyclerView.setAdapter(adapter);
                        // Lets the adapter call back for web-mode switching, fullscreen video and
                        // hiding the loading view.
                        adapter.callback = NewsDetailActivity.this;

                        if (!offlineMode) {
                            loadLatch = new CountDownLatch(3);
                            ApiService apiService = ApiFactory.createService(ApiService.class);
                            apiService.getRecommendArticles(newsId).enqueue(new Callback<BaseResponse<List<ListArticle>>>() {
                                @Override
                                public void onResponse(Call<BaseResponse<List<ListArticle>>> call, Response<BaseResponse<List<ListArticle>>> response) {
                                    loadLatch.countDown();
                                    if (isFinishing() || call.isCanceled()) {
                                        return;
                                    }
                                    if (response != null && response.isSuccessful() && response.body() != null && response.body().bizCode == 10000) {
                                        List<ListArticle> articleList = response.body().data;
                                        for (ListArticle item : articleList) {
                                            ListItem li = new ListItem();
                                            li.data = item;
                                            li.viewType = 6;
                                            recommendList.add(li);
                                        }
                                    }
                                    if (loadLatch.getCount() == 0) {
                                        if (recommendList.size() > 0) {
                                            displayList.addAll(recommendList);
                                        }
                                        boolean noComments = true;// no comments!
                                        if (hotCommentList.size() > 0) {
                                            displayList.addAll(hotCommentList);
                                            noComments = false;
                                        }

                                        if (commentList.size() > 0) {
                                            addCommentsToList();
                                            noComments = false;
                                        }

                                        if (noComments) {
                                            ListItem item = new ListItem();
                                            item.viewType = 7;
                                            displayList.add(item);
                                        }

                                        if (adapter != null) {
                                            adapter.notifyItemRangeInserted(2, displayList.size() - 2);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<BaseResponse<List<ListArticle>>> call, Throwable t) {
                                    if (isFinishing() || call.isCanceled()) {
                                        return;
                                    }
                                    loadLatch.countDown();
                                    if (loadLatch.getCount() == 0) {
                                        if (recommendList.size() > 0) {
                                            displayList.addAll(recommendList);
                                        }
                                        boolean noComments = true;// no comments!
                                        if (hotCommentList.size() > 0) {
                                            displayList.addAll(hotCommentList);
                                            noComments = false;
                                        }

                                        if (commentList.size() > 0) {
                                            addCommentsToList();
                                            noComments = false;
                                        }

                                        if (noComments) {
                                            ListItem item = new ListItem();
                                            item.viewType = 7;
                                            displayList.add(item);
                                        }

                                        if (adapter != null) {
                                            adapter.notifyItemRangeInserted(2, displayList.size() - 2);
                                        }
                                    }
                                }
                            });

                            commentApi.getHotComments(topicId).enqueue(new Callback<CircleBaseResponse<List<Comment>>>() {
                                @Override
                                public void onResponse(Call<CircleBaseResponse<List<Comment>>> call, Response<CircleBaseResponse<List<Comment>>> response) {
                                    loadLatch.countDown();
                                    if (isFinishing() || call.isCanceled()) {
                                        return;
                                    }
                                    if (response.isSuccessful()) {
                                        CircleBaseResponse<List<Comment>> result = response.body();
                                        if (result != null && result.result == 100 && result.data != null) {
                                            List<Comment> comments = result.data;
                                            boolean expand = true;
                                            for (Comment comment : comments) {
                                                ListItem item = new ListItem();
                                                item.viewType = 2;
                                                CommentItem ci = new CommentItem();
                                                ci.comment = comment;

                                                item.data = ci;
                                                if (expand) {
                                                    ci.expanded = true;
                                                    expand = false;
                                                }
                                                hotCommentList.add(item);
                                            }
                                        }
                                    }

                                    if (loadLatch.getCount() == 0) {
                                        if (recommendList.size() > 0) {
                                            displayList.addAll(recommendList);
                                        }
                                        boolean noComments = true;// no comments!
                                        if (hotCommentList.size() > 0) {
                                            displayList.addAll(hotCommentList);
                                            noComments = false;
                                        }

                                        if (commentList.size() > 0) {
                                            addCommentsToList();
                                            noComments = false;
                                        }

                                        if (noComments) {
                                            ListItem item = new ListItem();
                                            item.viewType = 7;
                                            displayList.add(item);
                                        }

                                        if (adapter != null) {
                                            adapter.notifyItemRangeInserted(2, displayList.size() - 2);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<CircleBaseResponse<List<Comment>>> call, Throwable t) {
                                    loadLatch.countDown();
                                    if (loadLatch.getCount() == 0) {
                                        if (recommendList.size() > 0) {
                                            displayList.addAll(recommendList);
                                        }
                                        boolean noComments = true;// no comments!
                                        if (hotCommentList.size() > 0) {
                                            displayList.addAll(hotCommentList);
                                            noComments = false;
                                        }

                                        if (commentList.size() > 0) {
                                            addCommentsToList();
                                            noComments = false;
                                        }

                                        if (noComments) {
                                            ListItem item = new ListItem();
                                            item.viewType = 7;
                                            displayList.add(item);
                                        }

                                        if (adapter != null) {
                                            adapter.notifyItemRangeInserted(2, displayList.size() - 2);
                                        }
                                    }
                                }
                            });

                            loadComments(false);
                        }

                        // Runs only after the AsyncTask delivers, so newsContent exists here and
                        // web mode can load the article's original url.
                        updateModeViews();
                        commentBottomView.setVisibility(!offlineMode && readerMode ? View.VISIBLE : View.GONE);
                        setModeButtonsEnabled(true);
                        if (article != null && article.publisher != null) {
                            AnalyticsHelper.logEvent("news_detail_src", "publisher", article.publisher.name);
                        }
                    } else {
                        // No offline row matched newsId.
                        loadingView.showEmptyState(null, null);
                    }
                }
            }.execute();
            // These run right after execute(), before the background read finishes. Offline mode
            // hides the mode toggle, the comment bar and the report icon.
            readModeText.setVisibility(View.GONE);
            commentBottomView.setVisibility(View.GONE);
            moreIcon.setVisibility(View.GONE);
            return;
        }
        moreIcon.setVisibility(View.VISIBLE);
        loadingView.showLoadingState("");
        ApiService apiService = ApiFactory.createService(ApiService.class);
        // Online path. The whole screen is built inside this callback, which Retrofit delivers on
        // the Android main thread.
        apiService.getArticleDetail(newsId).enqueue(new Callback<BaseResponse<ListArticle>>() {
            @Override
            public void onResponse(Call<BaseResponse<ListArticle>> call, Response<BaseResponse<ListArticle>> response) {
                // A closing activity or a cancelled call leaves the views as they are.
                if (isFinishing() || call.isCanceled()) {
                    return;
                }
                // Only an HTTP success with a body whose bizCode is 10000 counts as success. Any
                // other response goes to onFailure below and shows the error state.
                if (response.isSuccessful() && response.body() != null && response.body().bizCode == 10000) {
                    ListArticle article = response.body().data;
                    // A reply with no id or no body text shows the empty state, not the error
                    // state.
                    if (article == null || TextUtils.isEmpty(article.id) || TextUtils.isEmpty(article.body)) {
                        loadingView.showEmptyState(null, null);
                        return;
                    }

                    // The header row always goes to position 0, and the like row added below goes
                    // to position 1. notifyItemRangeInserted(2, ...) and notifyItemChanged(1) rely
                    // on this order.
                    headerItem = new ListItem();
                    headerItem.viewType = 1;
                    newsContent = new ReaderConfig();
                    newsContent.summary = article.body;
                    PrefsProvider.getAppPreferences().getBoolean("no_pic_mode", false);
                    newsContent.title = article.title;
                    newsContent.source = article.publisher != null ? article.publisher.name : null;
                    newsContent.url = article.originUrl;
                    newsContent.contentUrl = "file:///android_asset/news_template/news_template.html";
                    newsContent.category = article.publisher != null && !TextUtils.isEmpty(article.publisher.logo) ? article.publisher.logo : null;
                    newsContent.publishTime = TimeAgoUtils.getRelativeTime(article.postTime, true);
                    headerItem.data = new NewsContentJS(newsContent);
                    displayList.add(0, headerItem);

                    if (!offlineMode) {
                        // Articles from sensitive publishers always open in web mode. The flag is
                        // only applied to the views when updateModeViews runs further down.
                        if (article.publisher != null && AppConfig.isSensitivePublisher(article.publisher.name)) {
                            readerMode = false;
                        }

                        // The like row starts with only the article set. loadComments fills in
                        // liked and likeCount, and onResume's topic info request updates the
                        // count.
                        likeInfo = new ArticleState();
                        ListItem li = new ListItem();
                        li.viewType = 5;
                        likeInfo.article = article;
                        li.data = likeInfo;
                        displayList.add(1, li);
                    }
                    // topicId keys both the hot comments and the comments requests below.
                    topicId = article.topicId;
                    commentBottomView.setArticleCommentData(article);


                    adapter = new CommentAdapter(article.getId(), NewsDetailActivity.this, displayList, topicId, offlineMode);
                    recyclerView.setAdapter(adapter);
                    adapter.callback = NewsDetailActivity.this;

                    if (!offlineMode) {
                        // The count of 3 covers the recommend request, the hot comments request
                        // and loadComments(false). The local copy lets each callback tell whether
                        // onNewIntent or a later load has replaced the latch.
                        loadLatch = new CountDownLatch(3);
                        final CountDownLatch latch = loadLatch;
                        ApiService apiService = ApiFactory.createService(ApiService.class);
                        apiService.getRecommendArticles(newsId).enqueue(new Callback<BaseResponse<List<ListArticle>>>() {
                            @Override
                            public void onResponse(Call<BaseResponse<List<ListArticle>>> call, Response<BaseResponse<List<ListArticle>>> response) {
                                // The result belongs to an article that has since been replaced,
                                // so it must not be added to the current list.
                                if (latch != loadLatch) {
                                    return;
                                }
                                // The count drops whether or not the response is usable, so an
                                // empty or failed recommend reply still lets the other two
                                // requests complete the list.
                                loadLatch.countDown();
                                if (isFinishing() || call.isCanceled()) {
                                    return;
                                }
                                if (response != null && response.isSuccessful() && response.body() != null && response.body().bizCode == 10000) {
                                    List<ListArticle> articleList = response.body().data;
                                    for (ListArticle item : articleList) {
                                        ListItem li = new ListItem();
                                        li.data = item;
                                        li.viewType = 6;
                                        recommendList.add(li);
                                    }
                                }
                                // Only the third callback to finish sees zero and builds the tail.
                                // Appending in a fixed order, recommendations then hot comments
                                // then comments, keeps the layout the same whichever request
                                // finishes last.
                                if (loadLatch.getCount() == 0) {
                                    if (recommendList.size() > 0) {
                                        displayList.addAll(recommendList);
                                    }
                                    boolean noComments = true;// no comments!
                                    if (hotCommentList.size() > 0) {
                                        displayList.addAll(hotCommentList);
                                        noComments = false;
                                    }

                                    if (commentList.size() > 0) {
                                        addCommentsToList();
                                        noComments = false;
                                    }

                                    // Added only when there are neither hot nor regular comments,
                                    // so the list ends with a row of viewType 7 instead of
                                    // nothing.
                                    if (noComments) {
                                        ListItem item = new ListItem();
                                        item.viewType = 7;
                                        displayList.add(item);
                                    }

                                    // Everything after the header and like rows is new. For
                                    // example, 3 recommendations, 2 hot comments and 5 comments
                                    // give a list of 12, and 10 rows are inserted from position 2.
                                    if (adapter != null) {
                                        adapter.notifyItemRangeInserted(2, displayList.size() - 2);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<BaseResponse<List<ListArticle>>> call, Throwable t) {
                                if (latch != loadLatch) {
                                    return;
                                }
                                if (isFinishing() || call.isCanceled()) {
                                    return;
                                }
                                loadLatch.countDown();
                                if (loadLatch.getCount() == 0) {
                                    if (recommendList.size() > 0) {
                                        displayList.addAll(recommendList);
                                    }
                                    boolean noComments = true;// no comments!
                                    if (hotCommentList.size() > 0) {
                                        displayList.addAll(hotCommentList);
                                        noComments = false;
                                    }

                                    if (commentList.size() > 0) {
                                        addCommentsToList();
                                        noComments = false;
                                    }

                                    if (noComments) {
                                        ListItem item = new ListItem();
                                        item.viewType = 7;
                                        displayList.add(item);
                                    }

                                    if (adapter != null) {
                                        adapter.notifyItemRangeInserted(2, displayList.size() - 2);
                                    }
                                }
                            }
                        });

                        // Uses the shared commentApi field rather than a freshly created service.
                        commentApi.getHotComments(topicId).enqueue(new Callback<CircleBaseResponse<List<Comment>>>() {
                            @Override
                            public void onResponse(Call<CircleBaseResponse<List<Comment>>> call, Response<CircleBaseResponse<List<Comment>>> response) {
                                if (latch != loadLatch) {
                                    return;
                                }
                                loadLatch.countDown();
                                if (isFinishing() || call.isCanceled()) {
                                    return;
                                }
                                if (response.isSuccessful()) {
                                    CircleBaseResponse<List<Comment>> result = response.body();
                                    // A result code of 100 with a data list is the only accepted
                                    // hot comment reply. Anything else leaves hotCommentList
                                    // empty, but the latch still counts down.
                                    if (result != null && result.result == 100 && result.data != null) {
                                        List<Comment> comments = result.data;
                                        // Only the first hot comment starts expanded. With three
                                        // hot comments, the first has expanded true and the other
                                        // two keep the CommentItem default.
                                        boolean expand = true;
                                        for (Comment comment : comments) {
                                            ListItem item = new ListItem();
                                            item.viewType = 2;
                                            CommentItem ci = new CommentItem();
                                            ci.comment = comment;

                                            item.data = ci;
                                            if (expand) {
                                                ci.expanded = true;
                                                expand = false;
                                            }
                                            hotCommentList.add(item);
                                        }
                                    }
                                }

                                if (loadLatch.getCount() == 0) {
                                    if (recommendList.size() > 0) {
                                        displayList.addAll(recommendList);
                                    }
                                    boolean noComments = true;// no comments!
                                    if (hotCommentList.size() > 0) {
                                        displayList.addAll(hotCommentList);
                                        noComments = false;
                                    }

                                    if (commentList.size() > 0) {
                                        addCommentsToList();
                                        noComments = false;
                                    }

                                    if (noComments) {
                                        ListItem item = new ListItem();
                                        item.viewType = 7;
                                        displayList.add(item);
                                    }

                                    if (adapter != null) {
                                        adapter.notifyItemRangeInserted(2, displayList.size() - 2);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<CircleBaseResponse<List<Comment>>> call, Throwable t) {
                                // Drops failures from calls that belong to a replaced article, the
                                // same check the success path makes.
                                if (latch != loadLatch) {
                                    return;
                                }
                                loadLatch.countDown();
                                if (loadLatch.getCount() == 0) {
                                    if (recommendList.size() > 0) {
                                        displayList.addAll(recommendList);
                                    }
                                    boolean noComments = true;// no comments!
                                    if (hotCommentList.size() > 0) {
                                        displayList.addAll(hotCommentList);
                                        noComments = false;
                                    }

                                    if (commentList.size() > 0) {
                                        addCommentsToList();
                                        noComments = false;
                                    }

                                    if (noComments) {
                                        ListItem item = new ListItem();
                                        item.viewType = 7;
                                        displayList.add(item);
                                    }

                                    if (adapter != null) {
                                        adapter.notifyItemRangeInserted(2, displayList.size() - 2);
                                    }
                                }
                            }
                        });

                        // The third participant in the latch. It captures the same loadLatch that
                        // was set just above.
                        loadComments(false);
                    }

                    // In web mode this loads the original url now that newsContent is set, and in
                    // reader mode it scrolls to the header.
                    updateModeViews();
                    commentBottomView.setVisibility(!offlineMode && readerMode ? View.VISIBLE : View.GONE);
                    // newsContent and adapter now exist, so the font panel and mode toggle can use
                    // them.
                    setModeButtonsEnabled(true);
                    if (article != null && article.publisher != null) {
                        AnalyticsHelper.logEvent("news_detail_src", "publisher", article.publisher.name);
                    }

                } else { // sth wrong
                    // Sends unusable responses to the same error state as network failures. The
                    // null Throwable is never read there.
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<ListArticle>> call, Throwable t) {
                if (isFinishing() || call.isCanceled()) {
                    return;
                }

                // error  state
                loadingView.showErrorState(0, null, null);
            }
        });
    }

    /**
     * Fetches the topic's comments along with the comment count and like data. With refresh false
     * it is the third latch request of an initial load; with refresh true, after a comment is
     * posted, it ignores the latch and rebuilds the comment rows at the end of the list.
     */
    final void loadComments(final boolean refresh) {
        final CountDownLatch latch = loadLatch;
        commentApi.getAllComments(topicId, null, null, "3").enqueue(new Callback<MatchPostInfoResponse>() {
            @Override
            public void onResponse(Call<MatchPostInfoResponse> call, Response<MatchPostInfoResponse> response) {
                // Only initial loads check for staleness, since a refresh always belongs to the
                // article on screen.
                if (!refresh && latch != loadLatch) {
                    return;
                }
                if (!refresh) {
                    loadLatch.countDown();
                }

                if (isFinishing() || call.isCanceled()) {
                    return;
                }

                if (response.isSuccessful()) {
                    MatchPostInfoResponse result = response.body();
                    if (result != null && result.result == 100 && result.post != null) {
                        // Cleared first, so a refresh replaces the earlier comments instead of
                        // adding to them.
                        commentList.clear();
                        // An empty commentCount counts as 0. The value goes to the bottom bar and
                        // to the broadcast below.
                        int number = TextUtils.isEmpty(result.post.commentCount) ? 0 : Integer.parseInt(result.post.commentCount);
                        commentBottomView.setCountTv(number);

                        // Sends the new count and this article's id to any local receiver
                        // registered for action_comment_numbers.
                        Intent intent = new Intent();
                        intent.setAction("action_comment_numbers");
                        intent.putExtra("key_comment_numbers", number);
                        intent.putExtra("key_article_id", newsId);
                        LocalBroadcastManager.getInstance(NewsDetailActivity.this).sendBroadcast(intent);
                        // Row 1 is the like row, so only that row is redrawn.
                        boolean liked = TextUtils.equals("1", result.post.like);
                        commentBottomView.setLikeStatus(liked);
                        // likeInfo is assigned in loadArticle before loadComments is first called,
                        // on the online path.
                        likeInfo.liked = liked;
                        // Accepts only digits. "12" gives 12, while "" or "-3" gives 0, because
                        // isDigitsOnly rejects the minus sign.
                        int likeCount = TextUtils.isEmpty(result.post.likeCount) || !TextUtils.isDigitsOnly(result.post.likeCount) ? 0 : Integer.valueOf(result.post.likeCount);
                        likeInfo.likeCount = likeCount;
                        if (adapter != null) {
                            adapter.notifyItemChanged(1);
                        }

                        if (result.post.comments != null) {
                            // As with hot comments, only the first regular comment starts
                            // expanded.
                            boolean expand = true;
                            for (Comment comment : result.post.comments) {
                                ListItem item = new ListItem();
                                // viewType 3 marks regular comments, viewType 2 hot ones, so the
                                // adapter can tell the two groups apart.
                                item.viewType = 3;
                                CommentItem ci = new CommentItem();
                                ci.comment = comment;

                                if (expand) {
                                    ci.expanded = true;
                                    expand = false;
                                }
                                item.data = ci;
                                commentList.add(item);
                            }
                        }
                        if (refresh) {
                            // Counts the rows after the header, like row, recommendations and hot
                            // comments, which are the old comment rows. For example, 12 rows with
                            // 3 recommendations and 2 hot comments gives 12-3-2-2 = 5 rows to
                            // remove from the end.
                            int size = displayList.size() - recommendList.size() - hotCommentList.size() - 2;
                            for (; size > 0; size--) {
                                displayList.remove(displayList.size() - 1);
                            }
                            addCommentsToList();
                            // The number of comment rows may change, so the whole list is rebound
                            // instead of a range.
                            adapter.notifyDataSetChanged();
                            // Scrolls to the first comment row. With 3 recommendations and 2 hot
                            // comments that is position 7.
                            scrollToPosition(2 + recommendList.size() + hotCommentList.size());
                        }
                    }
                }

                // The tail is built here on initial loads only. A refresh has already rebuilt it
                // above.
                if (!refresh && loadLatch.getCount() == 0) {
                    if (recommendList.size() > 0) {
                        displayList.addAll(recommendList);
                    }
                    boolean noComments = true;// no comments!
                    if (hotCommentList.size() > 0) {
                        displayList.addAll(hotCommentList);
                        noComments = false;
                    }

                    if (commentList.size() > 0) {
                        addCommentsToList();
                        noComments = false;
                    }

                    if (noComments) {
                        ListItem item = new ListItem();
                        item.viewType = 7;
                        displayList.add(item);
                    }

                    if (adapter != null) {
                        adapter.notifyItemRangeInserted(2, displayList.size() - 2);
                    }
                }
            }

            @Override
            public void onFailure(Call<MatchPostInfoResponse> call, Throwable t) {
                // Results for a replaced article are dropped, as in the success path.
                if (!refresh && latch != loadLatch) {
                    return;
                }
                loadLatch.countDown();
                if (isFinishing() || call.isCanceled()) {
                    return;
                }
                // A failed comment request still lets the last finisher build the tail, with no
                // regular comments, so the viewType 7 row appears if the hot comments are also
                // empty.
                if (!refresh && loadLatch.getCount() == 0) {
                    if (recommendList.size() > 0) {
                        displayList.addAll(recommendList);
                    }
                    boolean noComments = true;// no comments!
                    if (hotCommentList.size() > 0) {
                        displayList.addAll(hotCommentList);
                        noComments = false;
                    }

                    if (commentList.size() > 0) {
                        addCommentsToList();
                        noComments = false;
                    }

                    if (noComments) {
                        ListItem item = new ListItem();
                        item.viewType = 7;
                        displayList.add(item);
                    }

                    if (adapter != null) {
                        adapter.notifyItemRangeInserted(2, displayList.size() - 2);
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (readerMode) {
            finish();
        } else {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Adds the time since the matching onResume.
        readDuration += System.currentTimeMillis() - resumeTimestamp;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeTimestamp = System.currentTimeMillis();

        // In reader mode the article's WebView sits inside the header row. It is found by id and
        // resumed; if the row is not bound the lookup returns null and nothing happens.
        if (readerMode) {
            WebView webView = null;
            try {
                webView = recyclerView.findViewById(R.id.news_detail_web);
            } catch (Exception e) {
            }
            if (webView != null) {
                webView.onResume();
            }
        }
        // Offline articles have no topic info or like state to refresh, and no receiver is
        // registered for them.
        if (offlineMode) {
            return;
        }

        // topic info
        ApiService service = ApiFactory.createService(ApiService.class);
        // Refreshes the like count on every resume, so likes made on other screens show up when
        // the user returns.
        service.getTopicInfo(0, newsId).enqueue(new Callback<BaseResponse<TopicInfo>>() {
            @Override
            public void onResponse(Call<BaseResponse<TopicInfo>> call, Response<BaseResponse<TopicInfo>> response) {
                if (response.isSuccessful() && response.body() != null && response.body().bizCode == 10000) {
                    TopicInfo info = response.body().data;
                    // Nothing is updated until an article has loaded and created likeInfo and the
                    // adapter.
                    if (info != null && likeInfo != null && adapter != null) {
                        likeInfo.likeCount = info.likeNum;
                        adapter.notifyItemChanged(1);
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<TopicInfo>> call, Throwable t) {

            }
        });
        // The receiver object is created once and reused. It is registered on each resume and
        // unregistered in onStop.
        if (actionReceiver == null) {
            actionReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction() == null) {
                        return;
                    }
                    switch (intent.getAction()) {
                        case "action_like_status":
                            boolean fromBottom = intent.getBooleanExtra("key_is_from_bottom", true);
                            boolean like = intent.getBooleanExtra("key_like_status", false);
                            // Ignores a repeated state and ignores an unlike when the count is
                            // already 0, so the count never goes below zero. For example, liked
                            // false with count 5 and like true gives 6; liked true with count 0
                            // and like false is ignored.
                            if (likeInfo.liked == like || !like && likeInfo.likeCount <= 0) {
                                break;
                            }
                            likeInfo.liked = like;
                            if (like) {
                                likeInfo.likeCount++;
                            } else {
                                likeInfo.likeCount--;
                            }

                            if (adapter != null) {
                                adapter.notifyItemChanged(1);
                            }
                            // When the change came from somewhere other than the bottom bar, the
                            // bar's like icon is updated to match. key_is_from_bottom defaults to
                            // true.
                            if (!fromBottom) {
                                commentBottomView.setLikeStatus(likeInfo.liked);
                            }
                            break;
                        case "action_favorite_list":
                            // Lets the bottom bar re-read whether this article is saved after a
                            // favourites change.
                            commentBottomView.refreshSavedState();
                            break;
                    }
                }
            };
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_favorite_list");
        filter.addAction("action_like_status");
        // LocalBroadcastManager keeps one instance per process, so registering through
        // App.instance here and unregistering through the activity in onStop reach the same
        // manager.
        LocalBroadcastManager.getInstance(App.instance).registerReceiver(actionReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (actionReceiver != null) {
            LocalBroadcastManager.getInstance(NewsDetailActivity.this).unregisterReceiver(actionReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (resumeTimestamp > 0) {
            Bundle ext = new Bundle();
            if (AccountHelper.getInstance().userId != null) {
                ext.putString("userId", AccountHelper.getInstance().userId);
            }
            ext.putString("deviceId", DeviceInfo.getInstance().getDeviceId(NewsDetailActivity.this));
            ext.putString("itemId", newsId);
            ext.putString("fT", channelId);
            // The reported read time is capped at 300000 ms. For example, 420000 ms read is sent
            // as "300000", and 95000 ms as "95000".
            ext.putString("readTime", String.valueOf(readDuration > 300000L ? 300000L : readDuration));
            ext.putString("progress", "1.0");
            ext.putString("sourceType", "0");
            ext.putString("action", "03");
            ext.putString("operId", CountryUtils.getChannelId());
            ext.putString("version", AppInfo.getVersionName());
            // The upload happens only if ServiceLocator supplies a NewsDataService.
            NewsDataService dataService = ServiceLocator.getService(NewsDataService.class);
            if (dataService != null) {
                dataService.uploadNewsData(ext);
            }
        }
        // The same cap is applied before logging in whole seconds. For example, 420000 ms logs
        // 300, and 4500 ms logs 4 because of integer division.
        if (readDuration > 300000L) {
            readDuration = 300000L;
        }
        AnalyticsHelper.logEvent("news_detail", "time", readDuration / 1000);

        // Looks up the header row's WebView, which is only present if that row is still attached.
        WebView webView = null;
        try {
            webView = recyclerView.findViewById(R.id.news_detail_web);
        } catch (Exception e) {
        }

        // WebViews are not destroyed on Xiaomi devices
        if (!"xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            if (webView != null) {
                webView.destroy();
            }

            // Also destroys the web-mode WebView held by the activity, which is separate from the
            // one inside the header row.
            NewsDetailActivity.this.webView.destroy();
        }
    }

    private BroadcastReceiver actionReceiver;

    /**
     * Treats 20 or more comments as a full page and adds a load-more row (viewType 4) holding the
     * last comment's id, then appends commentList to displayList. For example, 20 comments become
     * 21 rows, while 19 comments become 19 rows with no load-more row.
     */
    final void addCommentsToList() {
        if (commentList.size() >= 20) { // full page, add load more
            CommentPageInfo item = new CommentPageInfo();
            // The cast depends on commentList holding only comment rows at this point, which is
            // true right after it has been filled from a response.
            CommentItem endItem = (CommentItem) commentList.get(commentList.size() - 1).data;
            item.hasMore = true;
            // The id of the last comment received, kept in the load-more row.
            item.lastCommentId = endItem.comment.commentId;
            ListItem li = new ListItem();
            li.data = item;
            li.viewType = 4;
            commentList.add(li);
        }
        displayList.addAll(commentList);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 123:
                if (resultCode == Activity.RESULT_OK && data != null && data.getBooleanExtra("key_send_succeed", false)) {
                    loadComments(true);
                }
                break;
        }
    }

    @Override
    public final void switchToWebMode() {
        readerMode = false;
        updateModeViews();
    }

    @Override
    public void onShowCustomView(View view) {
        // Fullscreen video forces landscape and takes over the whole screen, with the article
        // content hidden behind the video container.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        videoContainer.setVisibility(View.VISIBLE);
        videoContainer.addView(view);
        contentContainer.setVisibility(View.GONE);
    }

    @Override
    public final void exitFullscreen() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        videoContainer.removeAllViews();
        contentContainer.setVisibility(View.VISIBLE);
        videoContainer.setVisibility(View.GONE);
    }

    @Override
    public final void hideLoading() {
        loadingView.hide();
    }

    /**
     * An offset of 0 puts the target row at the top of the list, not just anywhere on screen.
     */
    public final void scrollToPosition(int position) {
        layoutManager.scrollToPositionWithOffset(position, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                // Calls the superclass onBackPressed directly, so the back icon skips the WebView
                // history step that the hardware back key takes in web mode.
                super.onBackPressed();
                break;
            case R.id.img_more:
                ReportActivity.startReport(this, newsId, 0, channelId, true);
                break;
            case R.id.tv_read_mode:
                // Repeated fast taps are ignored, so one burst of taps cannot flip the mode back
                // and forth.
                if (TimeAgoUtils.isFastClick()) {
                    return;
                }
                readerMode = !readerMode;
                updateModeViews();
                break;
            case R.id.text_font:
                // In web mode the font icon offers a dialog to switch to reader mode, since font
                // size only affects the reader layout.
                if (!readerMode) {
                    ReaderSwitchDialog dialog = new ReaderSwitchDialog(this);
                    dialog.listener = new ReaderSwitchDialog.Callback2() {
                        @Override
                        public void onConfirm() {
                            readerMode = true;
                            updateModeViews();
                        }

                        @Override
                        public void onCancel() {
                        }
                    };
                    dialog.show();
                } else {
                    // The popup is built once per article and reused on later taps. It keeps the
                    // panel created with that article's newsContent and adapter.
                    if (fontPopup != null) {
                        fontPopup.showAsDropDown(textFontIcon);
                    } else {
                        // The panel receives newsContent and the adapter so it can apply a new
                        // size to the rendered article.
                        FontSizePanel sizePanel = new FontSizePanel(NewsDetailActivity.this, newsContent, adapter);
                        if (offlineMode) {
                            sizePanel.setBackgroundResource(R.drawable.pop_news_detail_font_size_offline);
                        } else {
                            sizePanel.setBackgroundResource(R.drawable.pop_news_details_font_size);
                        }

                        // The last constructor argument makes the 276x90dp popup focusable from
                        // the start.
                        fontPopup = new PopupWindow(sizePanel, DisplayUtils.dpToPx(this, 276), DisplayUtils.dpToPx(this, 90), true);
                        // A background drawable lets the popup close on outside touches on older
                        // platform versions, where a PopupWindow without one does not.
                        fontPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        fontPopup.showAsDropDown(textFontIcon);
                        fontPopup.setFocusable(true);
                        fontPopup.setOutsideTouchable(true);
                    }
                }
                break;
        }
    }
}
