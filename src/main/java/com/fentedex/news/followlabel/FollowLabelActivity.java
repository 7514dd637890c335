/*
 * Shows one followed topic: a header row with its logo, name and follow state, then a first page
 * of its articles, with a sticky top bar that appears after scrolling. The label id comes from the
 * launching intent. The detail request runs first and only on success starts the article request,
 * so the header is at row 0 before any article row is added. Follow and unfollow go through the
 * FollowManager singleton and, on success, update the top button, the header row and the local
 * FollowCache together. onResume re-reads FollowCache, and onDestroy cancels both pending network
 * calls.
 */
package com.fentedex.news.followlabel;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.base.BaseActivity;
import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.followlabel.FollowManager.FollowCallback;
import com.fentedex.news.locale.CountryUtils;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.service.ImageLoader;
import com.fentedex.news.userdata.FollowCache;
import com.fentedex.news.util.ServiceLocator;
import com.fentedex.news.util.ShareUtils;
import com.fentedex.news.widget.FollowButton;
import com.fentedex.news.widget.LoadingView;
import com.transsnet.news.more.R;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FollowLabelActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The adapter's item list holds the label header at index 0, then article rows, then at most
     * one footer or status row per load.
     */
    FollowArticleAdapter adapter;
    /**
     * Page size sent with the first article request; a page that comes back this full gets a
     * "more" footer row.
     */
    private final int pageSize = 50;
    /**
     * Null until the detail request succeeds; share, onResume and the follow callbacks all read
     * it.
     */
    FollowLabelData label;
    @Nullable
    private Call<BaseResponse<FollowLabelData>> followDetailCall;
    @Nullable
    private Call<BaseResponse<List<ListArticle>>> followArticlesCall;
    /**
     * Taken from the "followId" intent extra; retry, the article request and both follow calls all
     * use it.
     */
    String labelId;
    private LinearLayoutManager layoutManager;
    private LinearLayout topContainer;
    FollowButton followButton;
    private LoadingView loadingView;
    private ImageLoader followService;
    private RecyclerView listView;
    private ImageView topIcon;
    private TextView topName;
    private ApiService apiService;

    /**
     * Services are obtained at construction, before onCreate runs, so they are ready when the
     * first request is made.
     */
    public FollowLabelActivity() {
        this.followService = ServiceLocator.getService(ImageLoader.class);
        this.apiService = ApiFactory.createService(ApiService.class);
    }

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_follow_label);
        this.topContainer = this.findViewById(R.id.follow_top_container);
        this.followButton = this.findViewById(R.id.top_follow_btn);
        this.topIcon = this.findViewById(R.id.follow_label_top_icon);
        this.topName = this.findViewById(R.id.follow_label_top_name);
        this.loadingView = this.findViewById(R.id.loading_view);
        // Tapping the loading view reruns the whole detail load, and with it the article load.
        this.loadingView.setOnClickListener(new RetryClickListener(this));
        this.listView = this.findViewById(R.id.follow_label_list);
        // The list starts empty; rows are added only once the detail response arrives.
        this.adapter = new FollowArticleAdapter(this, new LinkedList());
        this.layoutManager = new LinearLayoutManager(this);
        this.listView.setLayoutManager(this.layoutManager);
        this.listView.setAdapter(this.adapter);
        // The listener reveals the top bar only after the list has scrolled past the header row
        // plus a margin.
        this.listView.addOnScrollListener(new TopHeaderScrollListener(this.topContainer));
        this.findViewById(R.id.follow_label_back).setOnClickListener(this);
        this.findViewById(R.id.follow_label_share).setOnClickListener(this);
        this.followButton.setOnClickListener(this);
        // Hidden at start so that only the header row inside the list shows the label until the
        // user scrolls.
        this.topContainer.setVisibility(View.GONE);
        if (this.getIntent() != null) {
            this.labelId = this.getIntent().getStringExtra("followId");
        }

        // With a missing or empty id no request is sent, so the screen keeps its empty list and
        // never leaves its initial loading view state.
        if (!TextUtils.isEmpty(this.labelId)) {
            this.adapter.followId = this.labelId;
            this.loadFollowDetail(this.labelId);
        }

    }

    /**
     * Follow state may have changed on another screen, so the button and header row are refreshed
     * from the local cache on each resume once the label is known.
     */
    protected void onResume() {
        super.onResume();
        if (this.label != null) {
            boolean isFollowed = FollowCache.loadFollowCache().contains(this.label);
            this.followButton.setFollowed(isFollowed);
            this.adapter.setFollowed(isFollowed);
            // Row 0 is the label header added by loadFollowDetail.
            this.adapter.notifyItemChanged(0);
        }

    }

    /**
     * The target state of the current follow tap; the failure callbacks read it to put the button
     * back to its state from before the tap.
     */
    boolean pendingFollow;

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.follow_label_back:
                super.onBackPressed();
                return;
            case R.id.follow_label_share:
                FragmentManager fragmentManager = this.getSupportFragmentManager();
                // Share text is the localized share line naming the label, a newline, then the
                // site address with a topic path that carries the current language and country.
                // Without a loaded label only the newline and the bare site address are shared.
                StringBuilder builder = new StringBuilder();
                if (this.label != null) {
                    builder.append(this.getString(R.string.follow_label_share_default, this.label.name));
                }

                builder.append("\n");
                builder.append("https://www.news-site.example/");
                if (this.label != null) {
                    builder.append("topic/" + this.label.id + String.format("?lang=%s&country=%s", CountryUtils.getLanguage(), CountryUtils.getCountryCode()) + "\n");
                }

                ShareUtils.showShareDialog(fragmentManager, builder.toString(), null);
                return;
            case R.id.top_follow_btn:
                // The target is the opposite of the button's current state, so a tap on an
                // unfollowed label follows it and vice versa.
                this.pendingFollow = !this.followButton.followed;
                this.followButton.showLoading();
                if (this.pendingFollow) {
                    // On success the button, the header row and FollowCache are set from the flag
                    // that FollowManager echoes back, which here is true.
                    FollowManager.getInstance().follow(this.labelId, this.pendingFollow, new FollowCallback() {
                        public final void onSuccess(boolean isFollow) {
                            FollowLabelActivity.this.followButton.setFollowed(isFollow);
                            FollowLabelActivity.this.adapter.setFollowed(isFollow);
                            FollowLabelActivity.this.adapter.notifyItemChanged(0);
                            if (isFollow) {
                                FollowCache.follow(label);
                            } else {
                                FollowCache.unfollow(label);
                            }
                        }

                        public final void onFailure() {
                            // Restores the state from before the tap, the inverse of the requested
                            // one.
                            FollowLabelActivity.this.followButton.setFollowed(!pendingFollow);
                        }
                    });
                } else {
                    // The flag passed here is false, so a successful unfollow comes back as
                    // onSuccess(false) and removes the label from FollowCache.
                    FollowManager.getInstance().unfollow(this.labelId, this.pendingFollow, new FollowCallback() {
                        public final void onSuccess(boolean isFollow) {
                            FollowLabelActivity.this.followButton.setFollowed(isFollow);
                            FollowLabelActivity.this.adapter.setFollowed(isFollow);
                            FollowLabelActivity.this.adapter.notifyItemChanged(0);
                            if (isFollow) {
                                FollowCache.follow(label);
                            } else {
                                FollowCache.unfollow(label);
                            }
                        }

                        public final void onFailure() {
                            FollowLabelActivity.this.followButton.setFollowed(!pendingFollow);
                        }
                    });
                }
        }
    }

    /**
     * Only the top button is changed; the header row in the adapter keeps its own follow state.
     */
    public final void setFollowed(boolean isFollowed) {
        this.followButton.setFollowed(isFollowed);
    }

    /**
     * Cancelling makes the callbacks return early on their isCanceled check, so they stop updating
     * views of a destroyed activity.
     */
    protected void onDestroy() {
        if (this.followDetailCall != null) {
            this.followDetailCall.cancel();
        }
        if (this.followArticlesCall != null) {
            this.followArticlesCall.cancel();
        }
        super.onDestroy();
    }

    /**
     * Shows the loading state, fetches the label detail and, on success, fills the top bar, sets
     * the follow state, inserts the header row and then starts loadArticles.
     */
    final void loadFollowDetail(String followId) {
        this.loadingView.showLoadingState(null);
        this.followDetailCall = this.apiService.getFollowDetail(followId);
        this.followDetailCall.enqueue(new Callback<BaseResponse<FollowLabelData>>() {
            public final void onResponse(Call<BaseResponse<FollowLabelData>> call, Response<BaseResponse<FollowLabelData>> response) {
                // Late responses after cancel or while the activity is finishing are dropped
                // without touching the views.
                if (!call.isCanceled() && !FollowLabelActivity.this.isFinishing()) {
                    FollowLabelActivity.this.loadingView.hide();
                    if (response.isSuccessful() && response.body() != null) {
                        BaseResponse baseResponse = response.body();
                        // A successful HTTP response with any other bizCode, or with null data,
                        // only hides the loading view; no header row is added and no articles are
                        // requested.
                        if (baseResponse.bizCode == 10000) {
                            if (baseResponse.data != null) {
                                label = (FollowLabelData) baseResponse.data;
                                FollowListItem listItem = new FollowListItem();
                                listItem.type = 0;
                                listItem.data = label;
                                // The same default drawable serves as both placeholder and error
                                // image for the logo.
                                followService.loadImage(FollowLabelActivity.this, label.logo, topIcon, R.drawable.ic_follow_default, R.drawable.ic_follow_default);
                                topName.setText(label.name);
                                // Signed-out users have no server-side follow state, so the local
                                // cache decides; signed-in users get the server's isFollowed flag.
                                if (AccountHelper.getInstance().getAccount() == null) {
                                    boolean isFollowed = FollowCache.loadFollowCache().contains(label);
                                    followButton.setFollowed(isFollowed);
                                } else {
                                    followButton.setFollowed(label.isFollowed);
                                }
                                // The header row has type 0 and carries the label itself as its
                                // data.
                                adapter.addItem(0, listItem);
                                // Articles are requested only after the header exists, which keeps
                                // the header at index 0.
                                loadArticles();
                            }
                        }

                    } else {
                        // An HTTP error or a null body shows the error state, and tapping it
                        // retries through RetryClickListener.
                        loadingView.showErrorState(0, null, null);
                    }
                }
            }

            // Transport failures show the same error state unless the call was cancelled.
            public final void onFailure(Call<BaseResponse<FollowLabelData>> call, Throwable t) {
                if (!call.isCanceled()) {
                    FollowLabelActivity.this.loadingView.showErrorState(0, null, null);
                }
            }
        });
    }

    /**
     * Requests the first page of articles and appends their rows after the header, ending with a
     * footer or a status row.
     */
    public final void loadArticles() {
        this.loadingView.showLoadingState(null);
        // The literal "first" and pageSize are sent as the second and third arguments of
        // getFollowArticles.
        this.followArticlesCall = this.apiService.getFollowArticles(this.labelId, "first", this.pageSize);
        this.followArticlesCall.enqueue(new Callback<BaseResponse<List<ListArticle>>>() {
            public final void onResponse(Call<BaseResponse<List<ListArticle>>> call, Response<BaseResponse<List<ListArticle>>> response) {
                if (!call.isCanceled() && !FollowLabelActivity.this.isFinishing()) {
                    FollowLabelActivity.this.loadingView.hide();
                    if (response.isSuccessful() && response.body() != null) {
                        BaseResponse baseResponse = response.body();
                        if (baseResponse != null && baseResponse.data != null) {
                            List articles = (List) baseResponse.data;
                            Iterator iterator = articles.iterator();

                            // Each article is stamped with the time this page arrived.
                            while (iterator.hasNext()) {
                                ListArticle article = (ListArticle) iterator.next();
                                article.updateTime = System.currentTimeMillis();
                            }

                            List items = new LinkedList();
                            FollowListItem listItem;
                            if (articles.size() > 0) {
                                Iterator iterator2 = articles.iterator();

                                while (iterator2.hasNext()) {
                                    ListArticle article = (ListArticle) iterator2.next();
                                    FollowListItem listItem2 = new FollowListItem();
                                    // showStyle 0 and 1 both map to row type 1 and style 2 maps to
                                    // type 2. Any other style skips the article, because the
                                    // continue in the default branch moves on to the next article.
                                    switch (article.showStyle) {
                                        case 0:
                                        case 1:
                                            listItem2.type = 1;
                                            break;
                                        case 2:
                                            listItem2.type = 2;
                                            break;
                                        default:
                                            continue;
                                    }

                                    listItem2.data = article;
                                    items.add(listItem2);
                                }

                                // Footer rules use the raw response size, including skipped
                                // articles. For example, 50 articles of which 2 have an unknown
                                // style give 48 rows plus a type 5 footer. With 12 articles the
                                // footer has type 4, and with 5 articles no footer is added.
                                if (articles.size() >= pageSize) {
                                    listItem = new FollowListItem();
                                    listItem.type = 5;
                                    listItem.data = 5;
                                    items.add(listItem);
                                } else if (articles.size() >= 10 && articles.size() < pageSize) {
                                    listItem = new FollowListItem();
                                    listItem.type = 4;
                                    items.add(listItem);
                                }
                            } else {
                                // An empty page adds a single type 3 status row with data -1.
                                listItem = new FollowListItem<>();
                                listItem.type = 3;
                                listItem.data = -1;
                                items.add(listItem);
                            }

                            // Drop a trailing empty/error placeholder before appending new rows
                            List<FollowListItem> dataItems = FollowLabelActivity.this.adapter.items;
                            // Needs at least two rows, the header plus a possible trailing status
                            // row. Only a type 3 row whose data is -1 or -2 is removed.
                            if (dataItems != null && dataItems.size() >= 2) {
                                FollowListItem lastItem = dataItems.get(dataItems.size() - 1);
                                int itemType = (Integer) lastItem.data;
                                if ((itemType == -1 || itemType == -2) && lastItem.type == 3) {
                                    dataItems.remove(dataItems.size() - 1);
                                }
                            }

                            // New rows go at the current end, after the header and any rows
                            // already present.
                            FollowLabelActivity.this.adapter.addItems(FollowLabelActivity.this.adapter.getItemCount(), items);
                            FollowLabelActivity.this.adapter.notifyDataSetChanged();
                        }

                    } else {
                        // The HTTP-error path first drops an earlier status row in the same way as
                        // the success path.
                        List<FollowListItem> dataItems = FollowLabelActivity.this.adapter.items;
                        if (dataItems != null && dataItems.size() >= 2) {
                            FollowListItem lastItem = dataItems.get(dataItems.size() - 1);
                            int itemType = (Integer) lastItem.data;
                            if ((itemType == -1 || itemType == -2) && lastItem.type == 3) {
                                dataItems.remove(dataItems.size() - 1);
                            }
                        }

                        // A type 3 row with data -2 marks the failed load at the end of the list.
                        FollowListItem listItem = new FollowListItem<>();
                        listItem.type = 3;
                        listItem.data = -2;
                        FollowLabelActivity.this.adapter.addItem(FollowLabelActivity.this.adapter.getItemCount(), listItem);
                        FollowLabelActivity.this.adapter.notifyDataSetChanged();
                    }
                }
            }

            // A transport failure gives the same -2 status row as an HTTP error, and is skipped
            // when cancelled or finishing.
            public final void onFailure(Call<BaseResponse<List<ListArticle>>> call, Throwable t) {
                if (!call.isCanceled() && !FollowLabelActivity.this.isFinishing()) {
                    FollowLabelActivity.this.loadingView.hide();
                    List<FollowListItem> items = FollowLabelActivity.this.adapter.items;
                    if (items != null && items.size() >= 2) {
                        FollowListItem lastItem = items.get(items.size() - 1);
                        int itemType = (Integer) lastItem.data;
                        if ((itemType == -1 || itemType == -2) && lastItem.type == 3) {
                            items.remove(items.size() - 1);
                        }
                    }

                    FollowListItem listItem = new FollowListItem<>();
                    listItem.type = 3;
                    listItem.data = -2;
                    FollowLabelActivity.this.adapter.addItem(FollowLabelActivity.this.adapter.getItemCount(), listItem);
                    FollowLabelActivity.this.adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
