/*
 * Handles the response to a later article page for a FollowArticleAdapter. On success it turns the
 * articles into rows, records the id of the last added article in the adapter, removes the loading
 * row and appends the new rows with a footer, up to a cap on list length. On an HTTP error or a
 * transport failure it removes the loading row, shows a toast at most once until a load succeeds,
 * and appends a type 6 row. The toastShown flag is shared with the adapter, so the next successful
 * response resets it.
 */
package com.fentedex.news.followlabel;

import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.widget.ToastUtils;
import com.transsnet.news.more.R;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class MoreArticlesCallback implements Callback<BaseResponse<List<ListArticle>>> {
    final FollowArticleAdapter adapter;

    MoreArticlesCallback(FollowArticleAdapter adapter) {
        this.adapter = adapter;
    }

    public final void onResponse(Call<BaseResponse<List<ListArticle>>> call, Response<BaseResponse<List<ListArticle>>> response) {
        // Ignored once the call is cancelled or the adapter's activity is finishing.
        if (!call.isCanceled() && !adapter.activity.isFinishing()) {
            if (response.isSuccessful() && response.body() != null) {
                // Reset on any successful response, so the next failure shows its toast again.
                adapter.toastShown = false;
                BaseResponse<List<ListArticle>> rsp = response.body();
                if ((rsp != null) && (rsp.data != null)) {
                    List<ListArticle> moreArticles = rsp.data;
                    Iterator<ListArticle> iterator = moreArticles.iterator();

                    String lastId;
                    while (iterator.hasNext()) {
                        ListArticle article = iterator.next();
                        article.updateTime = System.currentTimeMillis();
                    }

                    List<FollowListItem> items = new LinkedList();
                    // lastId ends as the id of the last article that produced a row, and stays
                    // null if every style was unknown.
                    if (moreArticles.size() > 0) {
                        lastId = null;
                        for (ListArticle article : moreArticles) {
                            FollowListItem listItem = new FollowListItem();
                            switch (article.showStyle) {
                                case 0:
                                case 1:
                                    listItem.type = 1;
                                    break;
                                case 2:
                                    listItem.type = 2;
                                    break;
                                default:
                                    continue;
                            }

                            listItem.data = article;
                            items.add(listItem);
                            lastId = article.id;
                        }

                        adapter.lastArticleId = lastId;
                        // Ten or more raw articles add a type 5 row with data 5; fewer add a type
                        // 4 row.
                        if (moreArticles.size() >= 10) {
                            FollowListItem listItem = new FollowListItem<>();
                            listItem.type = 5;
                            listItem.data = 5;
                            items.add(listItem);
                        } else {
                            FollowListItem listItem = new FollowListItem();
                            listItem.type = 4;
                            items.add(listItem);
                        }
                    } else {
                        // An empty page adds only a type 4 row.
                        FollowListItem listItem = new FollowListItem<>();
                        listItem.type = 4;
                        items.add(listItem);
                    }

                    // The loading row is removed before the count for the cap below is taken.
                    FollowArticleAdapter.removeLoadingItem(adapter);
                    // Caps the list at 101 rows counting raw articles. With 95 rows and 10
                    // articles, 105 exceeds 101, so the page is dropped and only a type 4 row is
                    // appended.
                    if (adapter.getItemCount() + moreArticles.size() <= 101) {
                        adapter.addItems(adapter.getItemCount(), items);
                    } else {
                        FollowListItem listItem = new FollowListItem<>();
                        listItem.type = 4;
                        adapter.addItem(adapter.getItemCount(), listItem);
                    }

                    adapter.notifyDataSetChanged();
                }
            } else {
                // The stopped check comes before any change, so a stopped load leaves the list as
                // it is.
                if (FollowArticleAdapter.isLoadStopped(adapter)) {
                    return;
                }

                FollowArticleAdapter.removeLoadingItem(adapter);
                // toastShown limits repeated errors to one toast until a successful response
                // clears it.
                if (!adapter.toastShown) {
                    ToastUtils.makeToast(adapter.activity, adapter.activity.getText(R.string.wrong)).show();
                    adapter.toastShown = true;
                }

                // A type 6 row is appended after the loading row is removed.
                FollowListItem listItem = new FollowListItem<>();
                listItem.type = 6;
                adapter.addItem(adapter.getItemCount(), listItem);
            }

        }
    }

    /**
     * Same handling as the HTTP-error branch, but the toast uses the no_internet text.
     */
    public final void onFailure(Call<BaseResponse<List<ListArticle>>> call, Throwable t) {
        if (!call.isCanceled() && !adapter.activity.isFinishing()) {
            if (FollowArticleAdapter.isLoadStopped(adapter)) {
                return;
            }

            FollowArticleAdapter.removeLoadingItem(adapter);
            if (!adapter.toastShown) {
                ToastUtils.makeToast(adapter.activity, adapter.activity.getText(R.string.no_internet)).show();
                adapter.toastShown = true;
            }

            FollowListItem listItem = new FollowListItem<>();
            listItem.type = 6;
            adapter.addItem(adapter.getItemCount(), listItem);
        }

    }
}
