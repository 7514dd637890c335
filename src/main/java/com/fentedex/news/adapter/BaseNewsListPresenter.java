/*
 * Keeps one channel's article list and feeds it to a RecyclerView adapter through three lists.
 * articles is the model, displayedItems is what the adapter reads, and previousItems is a snapshot
 * used as the old side of each DiffUtil pass. Almost every update follows the same order: copy
 * displayedItems into previousItems, rebuild displayedItems from articles through the
 * onListUpdated and onListDecorated hooks, append a LoadingMoreData footer, then diff and dispatch
 * to the adapter. loadNewer puts fetched articles at the front and loadOlder adds them at the end,
 * each guarded by its own flag. setAdapter must be called before any update is dispatched.
 */
package com.fentedex.news.adapter;

import android.annotation.SuppressLint;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;

import com.fentedex.news.App;
import com.fentedex.news.feed.holder.ArticleListData;
import com.fentedex.news.feed.holder.LoadingMoreData;
import com.fentedex.news.feed.holder.NewsViewHolder;
import com.fentedex.news.feed.holder.RefreshData;
import com.fentedex.news.analytics.AnalyticsHelper;
import com.fentedex.news.abtest.AppConfig;
import com.fentedex.news.data.BaseData;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.util.IoSchedulerTransformer;
import com.fentedex.news.util.NetworkUtils;
import com.fentedex.news.util.ThreadUtils;
import com.transsnet.news.more.R;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import io.reactivex.Observable;

public class BaseNewsListPresenter implements ChannelContract.ChannelView {

    /**
     * Created in the constructor as an ArticleRepository bound to channelId; every fetch and cache
     * read goes through it.
     */
    protected final ChannelContract.ArticleDataSource dataSource;
    protected ChannelContract.LoadingView2 view;
    RecyclerView.Adapter adapter;
    /**
     * Model rows: fetched articles, related-news rows inserted by onArticleClick, and the
     * loadingFooter marker.
     */
    protected List<BaseData> articles = new ArrayList<>();
    /**
     * Rows the adapter sees through getItem, getCount and getItemType. Whenever it is non-empty
     * after a rebuild, it ends with one LoadingMoreData.
     */
    protected List<BaseData> displayedItems = new ArrayList<>();
    /**
     * Only meaningful between a snapshot and the following calculateDiff; it is overwritten at the
     * start of each update.
     */
    List<BaseData> previousItems = new ArrayList<>();
    /**
     * Set by refresh, so the next successful loadNewer rebuilds articles from the cache plus the
     * fetched items instead of only prepending.
     */
    boolean isFirstLoad = true;
    String channelId = "";
    /**
     * Goes false while a loadOlder request is pending and back to true in either callback.
     */
    boolean canLoadOlder = true;

    /**
     * Stops a second loadNewer from starting until the current one succeeds or fails.
     */
    boolean isLoading = false;

    /**
     * The same instance is reused on every load, so articles.remove(loadingFooter) finds the
     * marker left by the previous loadNewer.
     */
    RefreshData loadingFooter = new RefreshData();

    public BaseNewsListPresenter(ChannelContract.LoadingView2 view, String channel) {
        this.view = view;
        channelId = channel;
        dataSource = new ArticleRepository(channelId);
    }

    @Override
    public final void refresh() {
        // Set before the background cache read, so a loadNewer that completes after this call also
        // takes the first-load path.
        isFirstLoad = true;
        ThreadUtils.runInBackground(() -> {
            final List<ListArticle> list = dataSource.getCachedArticles();
            ThreadUtils.runOnUiThread(() -> {
                // An empty cache leaves every list and the loading view as they are.
                if (list.size() == 0) {
                    return;
                }
                view.hideLoadingView();
                articles.clear();
                articles.addAll(list);

                // The hooks are not run here. The diff compares against the rows currently shown.
                previousItems.clear();
                previousItems.addAll(displayedItems);
                displayedItems.clear();

                displayedItems.addAll(list);

                appendFooter(displayedItems);

                // The old side is the rows shown before the refresh, so the adapter animates only
                // the actual difference.
                DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffCallbackImpl(previousItems, displayedItems));
                result.dispatchUpdatesTo(adapter);
            });
        });
    }

    @Override
    public final BaseData getItem(int position) {
        // Positions count the footer and any decoration rows, not just articles.
        return displayedItems.get(position);
    }

    @Override
    public final void removeItem(int index, BaseData data) {
        // Removal is by equality in both lists, but the adapter is told about the index the caller
        // passed. That index must match the row's place in displayedItems.
        articles.remove(data);
        displayedItems.remove(data);
        adapter.notifyItemRemoved(index);
    }

    @Override
    public final String getChannelId() {
        return channelId;
    }

    @Override
    public void loadNewer() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        dataSource.fetchArticles(new ArticleRepository.ArticleListCallback() {
            @Override
            public final void onArticlesLoaded(List<ListArticle> listArticles) {
                AnalyticsHelper.logEvent("news_loaded_success");
                isLoading = false;

                previousItems.clear();
                previousItems.addAll(displayedItems);

                displayedItems.clear();

                // Example: 20 cached and 5 fetched gives 25 articles, with the fetched ones at
                // positions 0 to 4.
                if (isFirstLoad) {
                    isFirstLoad = false;
                    articles.clear();
                    articles.addAll(dataSource.getCachedArticles());
                    articles.addAll(0, listArticles);
                    onListUpdated(articles);
                    displayedItems.addAll(articles);
                } else {

                    // When the view asks for a refresh and something new arrived, older articles
                    // are dropped so only the fresh batch stays. An empty result keeps the old
                    // list and leaves the pending refresh in place.
                    if (view.shouldRefresh() && listArticles.size() > 0) {
                        articles.clear();
                        view.clearRefreshPending();
                    }

                    articles.addAll(0, listArticles);
                    // The count of fetched items, which is also the position just after them.
                    int index = listArticles.size();

                    // The hook runs before the marker is moved, so it sees the marker where the
                    // previous load left it.
                    onListUpdated(articles);

                    // move the refresh marker right after the newly loaded articles
                    if (index != 0) {

                        // The size is checked after the marker is removed. Example: 5 new articles
                        // and 30 in total puts the marker at position 5, between new and older
                        // items. With 8 in total, no marker is shown.
                        articles.remove(loadingFooter);
                        if (articles.size() > 10) {
                            articles.add(index, loadingFooter);
                        }

                    }

                    displayedItems.addAll(articles);

                }

                // Decoration goes into displayedItems only, so it is rebuilt on every update and
                // never stored in articles.
                onListDecorated(displayedItems);

                appendFooter(displayedItems);

                // The diff is computed before the empty or content state changes and is dispatched
                // after showNewArticlesBar.
                DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffCallbackImpl(previousItems, displayedItems));
                // Once the shown rows are decided, the loading view is hidden, or an empty state
                // is shown: onEmpty for the follow channel and an error message for every other
                // channel.
                if (articles.size() > 0) {
                    view.hideLoadingView();
                } else {
                    if ("follow".equals(channelId)) {
                        onEmpty();
                    } else {
                        view.showLoadingError(R.string.no_related_try_again);
                    }
                }
                // Called with the fetched count even when it is zero.
                view.showNewArticlesBar(true, listArticles.size());
                result.dispatchUpdatesTo(adapter);
                view.scrollToTop();
            }

            @Override
            public final void onLoadFailed(Throwable throwable) {
                AnalyticsHelper.logEvent("news_loaded_failure");
                isLoading = false;
                ThreadUtils.runInBackground(() -> {
                    List<ListArticle> list = dataSource.getCachedArticles();
                    ThreadUtils.runOnUiThread(() -> {
                        if (list.size() == 0) {
                            view.showLoadingError(R.string.article_wrong);
                        } else {
                            if (!NetworkUtils.isNetworkConnected(App.instance)) {
                                view.showNoNetworkBanner();
                            }
                        }
                    });
                });
                ThreadUtils.runOnUiThread(() -> view.showNewArticlesBar(false, 0));
            }
        });
    }

    /**
     * Hook for subclasses to edit the model list in place. The result is copied into
     * displayedItems, and changes persist in articles.
     */
    protected void onListUpdated(List<BaseData> data) {
    }

    /**
     * Hook for subclasses to add rows to the shown list only; articles is not touched.
     */
    protected void onListDecorated(List<BaseData> data) {
    }

    @Override
    public final void loadOlder(final LoadMoreCallback callback) {
        // Also a no-op before any articles exist, so scrolling an empty list never starts a fetch.
        if (!canLoadOlder || articles.size() == 0) {
            return;
        }
        canLoadOlder = false;
        // Called synchronously, before the fetch. Every other callback method is posted to the UI
        // thread.
        callback.onLoadStart();
        dataSource.fetchArticles(new ArticleRepository.ArticleListCallback() {
            @Override
            public final void onArticlesLoaded(List<ListArticle> newArticles) {
                AnalyticsHelper.logEvent("news_pull_up_success");
                canLoadOlder = true;

                // An empty result ends in onNoMore whatever the current article count. The lists
                // are left unchanged and no diff runs.
                if (newArticles.size() == 0 && articles.size() > 20) {
                    ThreadUtils.runOnUiThread(() -> callback.onNoMore());
                    return;
                }

                if (newArticles.size() == 0) {
                    ThreadUtils.runOnUiThread(() -> callback.onNoMore());
                    return;
                }

                // Posted before the rebuild, so the caller can hide its footer state while the new
                // rows are being diffed.
                ThreadUtils.runOnUiThread(() -> callback.onLoadSuccess());

                previousItems.clear();
                previousItems.addAll(displayedItems);

                displayedItems.clear();

                // Older items go at the end, after the footer marker and any related rows.
                articles.addAll(newArticles);

                onListUpdated(articles);
                displayedItems.addAll(articles);

                onListDecorated(displayedItems);

                appendFooter(displayedItems);

                DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffCallbackImpl(previousItems, displayedItems));
                // The diff is computed in the callback, and DiffDispatchRunnable is posted to the
                // UI thread to apply it.
                ThreadUtils.runOnUiThread(new DiffDispatchRunnable(BaseNewsListPresenter.this, result));
            }

            @Override
            public final void onLoadFailed(Throwable error) {
                AnalyticsHelper.logEvent("news_pull_up_failure");
                canLoadOlder = true;
                // A ConnectException gets a no-internet toast plus onNetworkError. Any other error
                // gets only onLoadError.
                if (error instanceof ConnectException) {
                    ThreadUtils.runOnUiThread(() -> {
                        view.showNoInternetToast();
                        callback.onNetworkError();
                    });
                } else {
                    ThreadUtils.runOnUiThread(() -> callback.onLoadError());
                }
            }
        });
    }

    /**
     * Lets subclasses rebuild and redisplay after changing articles themselves, through the same
     * hook, footer and diff sequence as a load.
     */
    protected final void refreshDiff() {
        previousItems.clear();
        previousItems.addAll(displayedItems);
        displayedItems.clear();
        onListUpdated(articles);
        displayedItems.addAll(articles);
        onListDecorated(displayedItems);
        appendFooter(displayedItems);
        DiffUtil.calculateDiff(new DiffCallbackImpl(previousItems, displayedItems)).dispatchUpdatesTo(adapter);
    }

    /**
     * Called instead of the error message when the follow channel ends up with no articles.
     */
    protected void onEmpty() {

    }

    @Override
    public final void retry() {
        view.resetList();
    }

    /**
     * Diffs whatever previousItems and displayedItems hold at call time. removeArticle relies on
     * that pair, through DiffDispatchConsumer, after editing both lists.
     */
    final void dispatchDiff() throws Exception {
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffCallbackImpl(previousItems, displayedItems));
        result.dispatchUpdatesTo(adapter);
    }


    /**
     * Does nothing on an empty list, so no footer ever shows alone. Because it skips a list that
     * already ends with the footer, calling it twice adds only one.
     */
    static void appendFooter(List<BaseData> list) {
        if (list.size() > 0) {
            BaseData last = list.get(list.size() - 1);
            if (!(last instanceof LoadingMoreData)) {
                list.add(new LoadingMoreData());
            }
        }
    }

    @Override
    public final int getCount() {
        return displayedItems.size();
    }


    @Override
    public final void setAdapter(RecyclerView.Adapter<NewsViewHolder> adapter) {
        this.adapter = adapter;
    }


    @SuppressLint("CheckResult")
    @Override
    public final void updateCommentCount(final String id, final int count) {
        ThreadUtils.runOnUiThread(() -> {
            int i = 0;
            for (BaseData displayedItem : displayedItems) {
                // id.equals means the id passed in must not be null. getId on the rows may be
                // null.
                if (id.equals(displayedItem.getId()) && displayedItem instanceof ListArticle) {
                    ListArticle article = (ListArticle) displayedItem;
                    article.commentNum = count;
                    break;
                }
                i++;
            }
            // Observable.just emits as soon as it is subscribed, so CommentUpdateConsumer notifies
            // the adapter in this same UI-thread task.
            Observable.just(i).subscribe(new CommentUpdateConsumer(this));
        });
    }

    @Override
    public final void onArticleClick(ListArticle article) {

        // No-pic mode skips everything, including scrollToIndex.
        if (AppConfig.isNoPicMode()) return;

        int position = displayedItems.indexOf(article);
        view.scrollToIndex(position);
        if (!article.isShowRelatedNews) {
            return;
        }

        // The article may be in displayedItems only, for example as a row added by
        // onListDecorated. In that case no related row is fetched.
        int originIndex = articles.indexOf(article);
        if (originIndex == -1) {
            return;
        }

        if (originIndex != articles.size() - 1) {
            if (articles.get(originIndex + 1).getType() == -6) {
                return;
            }
        }

        dataSource.fetchRelated(article.getId(), new ArticleRepository.ArticleListCallback() {
            @Override
            public void onArticlesLoaded(List<ListArticle> listArticles) {
                // Checked again after the fetch because the flag, the list and the article's
                // position can change while it is in flight.
                if (!article.isShowRelatedNews) {
                    return;
                }
                // Fewer than 3 results add nothing. More than 8 are cut to the first 8.
                if (listArticles.size() < 3) {
                    return;
                }

                if (listArticles.size() > 8) {
                    listArticles = listArticles.subList(0, 8);
                }
                // Repeating the neighbour check means two quick clicks on the same article still
                // insert only one related row.
                int originIndex = articles.indexOf(article);
                if (originIndex == -1) {
                    return;
                }
                if (originIndex != articles.size() - 1) {
                    if (articles.get(originIndex + 1).getType() == -6) {
                        return;
                    }
                }

                ArticleListData listData = new ArticleListData();
                listData.articles = listArticles;

                int index = articles.indexOf(article);
                articles.add(index + 1, listData);

                previousItems.clear();
                previousItems.addAll(displayedItems);

                int absIndex = displayedItems.indexOf(article);
                // Inserted straight into displayedItems instead of rebuilding, so the hooks and
                // footer logic do not run for this change.
                displayedItems.add(absIndex + 1, listData);

                DiffUtil.calculateDiff(new DiffCallbackImpl(previousItems, displayedItems)).dispatchUpdatesTo(adapter);
            }

            @Override
            public void onLoadFailed(Throwable t) {

            }
        });
    }

    @Override
    public final void clearRelatedItems() {
        if (AppConfig.isNoPicMode()) {
            Iterator<BaseData> it = articles.iterator();
            while (it.hasNext()) {
                BaseData item = it.next();
                if (item.getType() == -6) {
                    it.remove();
                }
            }

            it = displayedItems.iterator();
            while (it.hasNext()) {
                BaseData item = it.next();
                if (item.getType() == -6) {
                    it.remove();
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void collapseRelated() {
        for (BaseData item : articles) {
            if (item.getType() == -6) {
                ArticleListData listData = (ArticleListData) item;
                listData.enabled = false;
            }
        }
    }

    @Override
    public final int getItemType(int position) {
        return displayedItems.get(position).getType();
    }

    @SuppressLint("CheckResult")
    @Override
    public final void removeArticle(final String id) {
        // Every item in articles needs a non-null id here. Only the first match is removed,
        // together with a type -6 row directly after it. The snapshot is taken before the search,
        // so a missing id diffs the shown rows against themselves.
        ThreadUtils.runOnUiThread(() -> {
            previousItems.clear();
            previousItems.addAll(displayedItems);
            Iterator<BaseData> it = articles.iterator();
            while (it.hasNext()) {
                BaseData article = it.next();
                if (article.getId().equals(id)) {
                    it.remove();
                    displayedItems.remove(article);
                    if (it.hasNext()) {
                        article = it.next();
                        if (article.getType() == -6) {
                            it.remove();
                            displayedItems.remove(article);
                            break;
                        }
                    }
                    break;
                }
            }
            // The emitted value is ignored. The consumer calls dispatchDiff on the same UI-thread
            // task, comparing the snapshot above with the edited list.
            Observable.just(1).subscribe(new DiffDispatchConsumer(this));
        });
    }

    /**
     * Each loadOlder request that gets past the guard calls onLoadStart and then exactly one of
     * the other four methods.
     */
    public interface LoadMoreCallback {
        void onLoadStart();

        void onNoMore();

        void onLoadSuccess();

        void onNetworkError();

        void onLoadError();
    }
}
