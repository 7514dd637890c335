/*
 * Shows one comment and its replies in a window that takes most of the screen height. onCreate
 * reads the post id, comment id and an optional reply count from the intent. loadReplies then
 * fetches the thread and rebuilds the list: the parent comment first, then its replies, then a
 * paging footer. Pull-to-refresh and a successfully sent reply both reload through loadReplies,
 * which cancels any earlier request so only the newest answer updates the views. Writing a reply
 * goes through login and CommentInputActivity, and once a reply succeeds, finish reports it to the
 * caller.
 */
package com.fentedex.news.comment;

import android.accounts.Account;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.base.BaseActivity;
import com.fentedex.news.base.NewsItemAnimator;
import com.fentedex.news.data.Comment;
import com.fentedex.news.data.CommentBaseData;
import com.fentedex.news.data.MatchPostInfoResponse;
import com.fentedex.news.data.RecentComment;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.newsdetail.CommentInputActivity;
import com.fentedex.news.newsdetail.CommentPageInfo;
import com.fentedex.news.service.AccountHandler;
import com.fentedex.news.service.ImageLoader;
import com.fentedex.news.util.DrawableUtils;
import com.fentedex.news.util.ServiceLocator;
import com.fentedex.news.util.StringFormatUtils;
import com.fentedex.news.widget.CircleImageView;
import com.fentedex.news.widget.LoadingViewNew;
import com.transsnet.news.more.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class RepliesActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private ApiService apiService = ApiFactory.createService(ApiService.class);
    private RecyclerView recyclerView;
    private RepliesAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private LoadingViewNew loadingView;
    private String postId;
    private String commentId;
    private String replyerUserId;
    private ArrayList<CommentBaseData> replies = new ArrayList<>();
    private TextView editWriteButton;
    private RelativeLayout editContainer;
    private String replyToName;
    private Call<MatchPostInfoResponse> commentCall;
    private View emptyReplies;
    private TextView backTitle;
    private ImageView defaultImage;
    private CircleImageView avatarImage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Any exception from locking portrait is ignored, so the screen opens unlocked instead
            // of failing.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ignored) {
        }

        setContentView(R.layout.activity_replies);

        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenHeight = metrics.heightPixels;
        // The window is full width and 60/64 of the display height in integer pixels. A 1920 px
        // display gives 1920 * 60 / 64 = 1800 px.
        int h = screenHeight * 60 / 64;
        params.height = h;
        window.setAttributes(params);

        postId = getIntent().getStringExtra("key_post_id");
        commentId = getIntent().getStringExtra("key_comment_id");
        // Defaults to 0 when the extra is absent. The title is then left for the loaded comment's
        // replyCnt to set.
        int replyNum = getIntent().getIntExtra("key_total_reply", 0);

        recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new NewsItemAnimator());

        swipeRefresh = findViewById(R.id.swipe);
        swipeRefresh.setOnRefreshListener(this);

        loadingView = findViewById(R.id.loading_view);
        // Tapping the loading view retries with the full-screen loader rather than the swipe
        // spinner.
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadReplies(false);
            }
        });

        findViewById(R.id.back_icon).setOnClickListener(this);

        editContainer = findViewById(R.id.edit_container);
        editWriteButton = findViewById(R.id.edit_write_btn);
        Drawable tintDrawable = DrawableUtils.tintDrawable(this, R.drawable.edit, Color.parseColor("#353a45"));
        editWriteButton.setCompoundDrawablesRelativeWithIntrinsicBounds(tintDrawable, null, null, null);
        editWriteButton.setOnClickListener(this);

        emptyReplies = findViewById(R.id.empty_replies);

        defaultImage = findViewById(R.id.default_img);
        avatarImage = findViewById(R.id.avatar_img);
        backTitle = findViewById(R.id.back_title);

        // Without an account the default avatar is shown. With an account, the avatar is fetched
        // only when an image loader is registered and the URL is non-empty; otherwise nothing is
        // set here.
        if (AccountHelper.getInstance().getAccount() == null) {
            avatarImage.setImageResource(R.drawable.ic_avatar_default);
        } else {
            String avatarUrl = AccountHelper.getInstance().getAvatarUrl();
            ImageLoader imageLoader = ServiceLocator.getService(ImageLoader.class);
            if (imageLoader != null && !TextUtils.isEmpty(avatarUrl)) {
                imageLoader.loadImage(avatarImage.getContext(), avatarUrl, avatarImage, R.drawable.ic_avatar_default, R.drawable.ic_avatar_default);
            }
        }

        if (replyNum != 0) {
            showReplyCount(replyNum);
        }

        // The load starts before the input screen opens, so the replies fill in behind it.
        loadReplies(false);
        boolean showComment = getIntent().getBooleanExtra("key_show_comment", false);
        if (showComment) {
            // With the name taken from the intent, replyToName is non-empty, so the response will
            // neither overwrite it nor change the input bar.
            replyToName = getIntent().getStringExtra("key_to_reply_name");
            openCommentInput();
        }
    }

    private void showReplyCount(int replyCount) {
        // A count above 1 shows the formatted count, exactly 1 shows the single-reply text, and 0
        // or less shows the no-reply text. The empty-replies prompt is hidden only for counts
        // above 1, so a count of 1 still shows it.
        if (replyCount > 1) {
            backTitle.setText(StringFormatUtils.formatString(this, R.string.reply_num, replyCount));
        } else {
            if (replyCount == 1) {
                backTitle.setText(R.string.single_reply);
            } else {
                backTitle.setText(R.string.no_reply);
            }
        }
        if (replyCount > 1) {
            emptyReplies.setVisibility(View.GONE);
        } else {
            emptyReplies.setVisibility(View.VISIBLE);
        }
    }

    /**
     * showLoading true is the pull-to-refresh path: the swipe spinner shows, and a failure only
     * shows a toast. showLoading false uses the full loading view and shows its error state on
     * failure.
     */
    private void loadReplies(final boolean showLoading) {
        if (commentCall != null) {
            // A cancelled call's callbacks return early through isCanceled, so an older answer
            // cannot overwrite a newer one.
            commentCall.cancel();
        }
        if (showLoading) {
            swipeRefresh.setRefreshing(true);
        } else {
            loadingView.showLoading();
        }
        commentCall = apiService.getAllComments(postId, commentId, null, "3");
        commentCall.enqueue(new retrofit2.Callback<MatchPostInfoResponse>() {
            @Override
            public void onResponse(Call<MatchPostInfoResponse> call, Response<MatchPostInfoResponse> response) {
                if (isFinishing() || call.isCanceled()) {
                    return;
                }

                loadingView.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);

                if (response.isSuccessful()) {
                    MatchPostInfoResponse info = response.body();
                    if (info != null && info.result == 100) {
                        // The list is rebuilt from scratch on every successful load.
                        replies.clear();
                        if (info.comment != null) {
                            // The reply target is taken from the response only if the intent gave
                            // none, and the input bar's visibility is set only in that case.
                            if (TextUtils.isEmpty(replyToName)) {
                                replyToName = info.comment.replyerNickName;
                                if (!TextUtils.isEmpty(replyToName)) {
                                    editWriteButton.setText(getString(R.string.reply_to_prefix, replyToName));
                                    editContainer.setVisibility(View.VISIBLE);
                                } else {
                                    editContainer.setVisibility(View.GONE);
                                }
                            }

                            replyerUserId = info.comment.replyerUserId;
                            // The parent comment becomes row 0, and its replyCnt sets the title.
                            RecentComment comment = new RecentComment();
                            comment.comments = info.comment;
                            comment.baseCommentId = info.comment.commentId;
                            replies.add(comment);
                            showReplyCount(info.comment.replyCnt);
                        }
                        List<CommentBaseData> allComments = new ArrayList<>();
                        if (info.post != null && info.post.comments != null) {
                            int i = 0;
                            for (Comment temp : info.post.comments) {
                                RecentComment c = new RecentComment();
                                c.comments = temp;
                                c.baseCommentId = temp.commentId;
                                allComments.add(c);
                                // isFirst is true only for the first reply in the response.
                                c.isFirst = i == 0;
                                i += 1;
                            }

                            if (allComments.size() > 0) {
                                replies.addAll(allComments);
                            }
                        }
                        // Reached only when neither a parent comment nor any reply came back. The
                        // method returns before the adapter is touched, so an existing adapter
                        // keeps its previous rows.
                        if (replies.size() == 0) {
                            loadingView.showEmpty(getString(R.string.no_comments_available));
                            Drawable emptyDrawable = AppCompatResources.getDrawable(RepliesActivity.this, R.drawable.search_no_results);
                            loadingView.showEmpty(emptyDrawable, "");
                            loadingView.setRetryListener(null);
                            loadingView.setRetryListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadReplies(false);
                                }
                            });
                            editContainer.setVisibility(View.GONE);
                            return;
                        } else {
                            // A size above 1 means at least one reply was added, since a lone
                            // parent or a lone reply gives size 1. allComments is therefore
                            // non-empty, and reading its last item stays in range.
                            if (replies.size() > 1) {
                                CommentPageInfo pageInfo = new CommentPageInfo();
                                // 20 or more replies in this answer set hasMore, while 19 do not.
                                // The footer also records the last reply id and the parent comment
                                // id.
                                pageInfo.hasMore = allComments.size() >= 20;
                                pageInfo.lastCommentId = ((RecentComment) allComments.get(allComments.size() - 1)).comments.commentId;
                                pageInfo.baseCommentId = commentId;
                                replies.add(pageInfo);
                                emptyReplies.setVisibility(View.GONE);
                            } else {
                                emptyReplies.setVisibility(View.VISIBLE);
                                // This is the only place the prompt gets a click listener, and
                                // onClick sends that click to the reply input.
                                emptyReplies.setOnClickListener(RepliesActivity.this);
                            }
                        }
                        // The adapter is created on the first successful load. Later loads hand it
                        // the new list and scroll back to the top.
                        if (adapter == null) {
                            adapter = new RepliesAdapter(RepliesActivity.this, info.currentUserId, postId, commentId, replies);
                            recyclerView.setAdapter(adapter);
                        } else {
                            adapter.setData(replies, info.currentUserId);
                            recyclerView.smoothScrollToPosition(0);
                        }
                    } else {
                        // A result other than 100 and an HTTP error both go through onFailure with
                        // a null throwable.
                        onFailure(call, null);
                    }
                } else {
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<MatchPostInfoResponse> call, Throwable t) {
                if (isFinishing() || call.isCanceled()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                if (showLoading) {
                    Toast.makeText(RepliesActivity.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                } else {
                    loadingView.showError();
                    loadingView.setRetryListener(null);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_icon) {
            super.onBackPressed();
        } else if (id == R.id.edit_write_btn || id == R.id.empty_replies) {
            openCommentInput();
        }
    }

    private void openCommentInput() {
        // The input screen opens only if login yields an account; a null account leaves this
        // screen unchanged.
        AccountHelper.getInstance().login(this, new AccountHandler() {
            @Override
            public void handleAccount(Account account) {
                if (account != null) {
                    Intent intent = new Intent(RepliesActivity.this, CommentInputActivity.class);
                    intent.putExtra("to_reply_name", replyToName);
                    intent.putExtra("key_post_id", postId);
                    intent.putExtra("key_comment_id", commentId);
                    // Request code 123 is the one matched in onActivityResult.
                    startActivityForResult(intent, 123);
                }
            }
        });
    }

    /**
     * Once set, this is never cleared, so finish reports success even if a later reload fails.
     */
    boolean replyPosted;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 123) {
            // Set only when the input screen reports a sent reply. finish() then reports
            // key_send_succeed to the caller.
            if (resultCode == RESULT_OK && data != null) {
                boolean success = data.getBooleanExtra("key_send_succeed", false);
                if (success) {
                    replyPosted = true;
                    // The reload uses the swipe spinner, so the list stays visible while the new
                    // reply is fetched.
                    loadReplies(true);
                }
            }
        }
    }

    @Override
    public void finish() {
        // Because finish is overridden, the result is set however this screen closes. With no
        // posted reply, no result is set at all.
        if (replyPosted) {
            Intent intent = new Intent();
            intent.putExtra("key_send_succeed", true);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh takes the spinner path, so a failure shows only a toast.
        loadReplies(true);
    }
}
