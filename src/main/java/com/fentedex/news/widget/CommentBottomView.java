/*
 * Bottom action bar for an article or video detail screen: it inflates a layout with a write
 * button, a comment count, and like, save and share controls, and routes each tap. A host first
 * calls setActivity and then setArticleCommentData or setVideoCommentData. Those setters fill
 * contentId, topicId, contentType and the share text, then re-read the saved state. Likes go to
 * the circleLike endpoint through one shared Retrofit call, and each confirmed change is broadcast
 * in-process as action_like_status. Saving requires a login, updates the server and then the local
 * FavoriteManager list, and toggles the saved flag that refreshSavedState draws.
 */
package com.fentedex.news.widget;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.content.res.AppCompatResources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentedex.news.App;
import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.data.CircleBaseResponse;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.data.ListVideo;
import com.fentedex.news.detailmore.FirstSaveActivity;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.newsdetail.CommentInputActivity;
import com.fentedex.news.newsdetail.NewsDetailActivity;
import com.fentedex.news.saved.LoadCallback;
import com.fentedex.news.service.AccountHandler;
import com.fentedex.news.userdata.FavoriteManager;
import com.fentedex.news.util.CountFormatter;
import com.fentedex.news.util.ShareUtils;
import com.fentedex.news.videodetail.VideoDetailActivity;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.transsnet.news.more.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Comment bottom view, include save, share, like of post.
 */
public class CommentBottomView extends RelativeLayout implements View.OnClickListener, LoadCallback {
    private TextView commentCountView;
    private View commentContainer;
    LikeButton likeButton;
    private ImageView saveButton;
    private ImageView shareButton;
    FragmentActivity activity;

    private ListArticle articleData;
    private ListVideo videoData;
    String contentId;
    private String topicId;
    /**
     * 0 for an article and 1 for a video. It picks the favorite lookup in refreshSavedState, is
     * sent as a string to FavoriteManager, and chooses the to_reply_name extra.
     */
    int contentType;
    /**
     * Mirror of the favorite state for contentId. The save click requests its negation and flips
     * it only after the server call succeeds.
     */
    boolean saved;

    private String coverUrl;
    /**
     * The content's web link plus a trailing newline, built by the data setters and handed to the
     * share dialog.
     */
    private String shareText;
    /**
     * Only one like request is kept at a time: each toggle cancels the previous call, and the
     * isCanceled check then ignores any late reply from it.
     */
    private Call<CircleBaseResponse> likeCall;


    public CommentBottomView(Context context) {
        this(context, null);
    }

    public CommentBottomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflates into this view itself, so the findViewById calls below search the inflated
        // children.
        inflate(getContext(), R.layout.layout_comment_bottom, this);
        findViewById(R.id.write_btn).setOnClickListener(this);
        commentCountView = findViewById(R.id.comment_count);
        commentContainer = findViewById(R.id.comment_container);

        likeButton = findViewById(R.id.like);
        likeButton.setLikeDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_news_like_voted));
        likeButton.setUnlikeDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.ic_news_like));
        saveButton = findViewById(R.id.save);
        shareButton = findViewById(R.id.share);

        commentContainer.setOnClickListener(this);
        likeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton button) {
                // Cancelling first means that after quick like, unlike, like taps, only the last
                // request's reply updates the button and sends a broadcast.
                if (likeCall != null) {
                    likeCall.cancel();
                    likeCall = null;
                }
                // Sends "1" here for like and "0" in unLiked below for unlike, with topicId as the
                // target.
                likeCall = ApiFactory.createService(ApiService.class).circleLike(topicId, null, "1");//like

                likeCall.enqueue(new Callback<CircleBaseResponse>() {
                    @Override
                    public void onResponse(Call<CircleBaseResponse> call, Response<CircleBaseResponse> response) {
                        // activity must already be set through setActivity. Replies that arrive
                        // once the screen is finishing, or that belong to a cancelled call, are
                        // dropped.
                        if (!activity.isFinishing() && !call.isCanceled()) {
                            // Only a successful HTTP reply whose body result equals 100 confirms
                            // the change; any other reply leaves the button as it is.
                            if (response.isSuccessful() && response.body() != null && response.body().result == 100) {
                                likeButton.setLiked(true);
                                Intent intent = new Intent();
                                intent.setAction("action_like_status");
                                intent.putExtra("key_like_status", true);
                                // Other receivers of action_like_status in the same process get
                                // the new state in key_like_status.
                                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CircleBaseResponse> call, Throwable t) {
                        // A network failure puts the button back to unliked, the state it had
                        // before this like tap.
                        likeButton.setLiked(false);
                    }
                });
            }

            @Override
            public void unLiked(LikeButton button) {
                if (likeCall != null) {
                    likeCall.cancel();
                    likeCall = null;
                }
                likeCall = ApiFactory.createService(ApiService.class).circleLike(topicId, null, "0");
                likeCall.enqueue(new Callback<CircleBaseResponse>() {
                    @Override
                    public void onResponse(Call<CircleBaseResponse> call, Response<CircleBaseResponse> response) {
                        if (!activity.isFinishing() && !call.isCanceled()) {
                            if (response.isSuccessful() && response.body() != null && response.body().result == 100) {
                                likeButton.setLiked(false);
                                Intent intent = new Intent();
                                intent.setAction("action_like_status");
                                intent.putExtra("key_like_status", false);
                                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CircleBaseResponse> call, Throwable t) {
                        // Mirrors the like path: a failed unlike restores the liked state.
                        likeButton.setLiked(true);
                    }
                });
            }
        });
        saveButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        // Runs before any content is set, so it reads with contentType 0 and a null contentId. The
        // data setters call it again with real values.
        refreshSavedState();
    }

    /**
     * Binds an article with contentType 0, the article link as share text, and the first image as
     * coverUrl when imgUrls has any entries. If imgUrls is null or empty, coverUrl keeps its
     * previous value. It ends by re-reading the saved state for the new id.
     */
    public void setArticleCommentData(@NonNull ListArticle listArticle) {
        articleData = listArticle;
        contentId = listArticle.id;
        topicId = listArticle.topicId;
        contentType = 0;

        String original = "https://www.newsportal.example/article/"
                + listArticle.id;
        StringBuilder sb = new StringBuilder();
        if (listArticle.imgUrls != null && listArticle.imgUrls.size() > 0) {
            coverUrl = listArticle.imgUrls.get(0);
        }
        shareText = sb.append(original).append("\n").toString();
        refreshSavedState();
    }

    /**
     * Same binding as for articles, but with contentType 1, the video link and the first cover
     * image.
     */
    public void setVideoCommentData(@NonNull ListVideo listVideo) {
        videoData = listVideo;
        contentId = listVideo.id;
        contentType = 1;
        topicId = listVideo.topicId;


        String original = "https://www.newsportal.example/video/"
                + listVideo.id;
        StringBuilder sb = new StringBuilder();
        if (listVideo.coverUrls != null && listVideo.coverUrls.size() > 0) {
            coverUrl = listVideo.coverUrls.get(0);
        }
        shareText = sb.append(original).append("\n").toString();
        refreshSavedState();
    }

    /**
     * Looks up the favorite state in the news or video list of FavoriteManager, chosen by
     * contentType. It then swaps the save icon between the red saved drawable and the plain one.
     */
    public final void refreshSavedState() {
        if (contentType == 0) {
            saved = FavoriteManager.getInstance().isNewsFavorite(contentId);
        } else {
            saved = FavoriteManager.getInstance().isVideoFavorite(contentId);
        }
        Drawable drawable = AppCompatResources.getDrawable(getContext(), saved ? R.drawable.ic_saved_red : R.drawable.ic_saved);
        saveButton.setImageDrawable(drawable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                // The favorite update runs only after login hands back a non-null account; a null
                // account ends the click with no change.
                AccountHelper.getInstance().login(activity, new AccountHandler() {
                    @Override
                    public void handleAccount(Account account) {
                        if (account != null) {
                            // Requests the opposite of the current state, with contentType sent as
                            // "0" or "1".
                            FavoriteManager.getInstance().updateFavorite(!saved, contentId, String.valueOf(contentType), new LoadCallback() {
                                @Override
                                public void onSuccess() {
                                    // The local flag and FavoriteManager's cached list change only
                                    // on server success, so a failed request leaves both as they
                                    // were.
                                    saved = !saved;
                                    if (saved) {
                                        FavoriteManager.getInstance().addFavorite(String.valueOf(contentType), contentId);
                                    } else {
                                        FavoriteManager.getInstance().removeFavorite(String.valueOf(contentType), contentId);
                                    }

                                    // firstSaved defaults to true, so the first successful save
                                    // opens FirstSaveActivity once. The flag is cleared even when
                                    // activity is null. Removals and later saves show a saved or
                                    // removed toast instead.
                                    if (App.preferenceStore.getBoolean("firstSaved", true) && saved) {  // first saved
                                        if (activity != null) {
                                            Intent intent = new Intent(activity, FirstSaveActivity.class);
                                            activity.startActivity(intent);
                                            activity.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
                                        }
                                        App.preferenceStore.setBoolean("firstSaved", false);
                                    } else {
                                        if (activity != null) {
                                            ToastUtils.makeText(activity, activity.getString(saved ? R.string.saved : R.string.removed)).show();
                                        }
                                    }
                                }

                                @Override
                                public void onLoaded(Object data) {

                                }  // need to do nothing

                                @Override
                                public void onError() {
                                    ToastUtils.makeText(activity, activity.getString(R.string.failed)).show();
                                }
                            });
                        }
                    }
                });
                break;
            case R.id.share:
                ShareUtils.showShareDialog(activity.getSupportFragmentManager(), shareText, null);
                break;
            case R.id.write_btn:
                if (activity instanceof VideoDetailActivity) {
                    ((VideoDetailActivity) activity).resumePending = true;
                }
                int to_reply_name = 0;//新闻
                if (contentType == 1) {
                    to_reply_name = 1;//视频
                }
                // The input screen receives the content kind and topicId as its post id. It
                // returns to the host's onActivityResult with request code 123.
                Intent intent = new Intent(activity, CommentInputActivity.class);
                intent.putExtra("to_reply_name", to_reply_name);
                intent.putExtra("key_post_id", topicId);
                activity.startActivityForResult(intent, 123);
                break;
            case R.id.comment_container:
                // A news host scrolls to position 2 plus the recommendation count; for example,
                // with three recommended items it scrolls to 5. A video host uses its own
                // scrollToComments, and any other host does nothing.
                if (activity instanceof NewsDetailActivity) {
                    ((NewsDetailActivity) activity).scrollToPosition(2 + ((NewsDetailActivity) activity).recommendList.size());
                } else if (activity instanceof VideoDetailActivity) {
                    ((VideoDetailActivity) activity).scrollToComments();
                }
                break;
        }
    }

    /**
     * The view's own LoadCallback methods do nothing; the save flow passes its own anonymous
     * callback instead.
     */
    @Override
    public final void onSuccess() {

    }

    @Override
    public final void onLoaded(Object o) {

    }

    @Override
    public final void onError() {

    }

    public void setCountTv(int count) {
        // Zero or negative counts hide the label; positive ones are shown through CountFormatter.
        if (count > 0) {
            String c = CountFormatter.formatCount(count);
            commentCountView.setVisibility(VISIBLE);
            commentCountView.setText(c);
        } else {
            commentCountView.setVisibility(GONE);
        }

    }

    /**
     * Must be called before any tap or like reply, since those paths use activity for contexts,
     * the fragment manager and lifecycle checks.
     */
    public void setActivity(FragmentActivity mActivity) {
        activity = mActivity;
    }

    public void setLikeStatus(boolean likeStatus) {
        likeButton.setLiked(likeStatus);
    }
}
