/*
 * Drives the bottom bar of the article and video detail screens: share buttons, a like toggle, and
 * a follow label with its follow button. setArticleBean or setVideoBean fills the shared state:
 * circle id, like flag and count, share text and image, and follow label. The single onClick then
 * routes each tap by view id. A like tap sends a request and, once it answers, stores the new flag
 * and announces it through a local broadcast. A follow tap goes through FollowManager and mirrors
 * the result into FollowCache. setActivity must be called before share, like or follow-label taps,
 * because those branches use the activity.
 */
package com.fentedex.news.widget.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentedex.news.data.CircleBaseResponse;
import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.data.ListVideo;
import com.fentedex.news.locale.CountryUtils;
import com.fentedex.news.followlabel.FollowLabelActivity;
import com.fentedex.news.followlabel.FollowManager;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.newsdetail.ArticleState;
import com.fentedex.news.userdata.FollowCache;
import com.fentedex.news.util.CountFormatter;
import com.fentedex.news.util.DrawableUtils;
import com.fentedex.news.service.ImageLoader;
import com.fentedex.news.util.ServiceLocator;
import com.fentedex.news.util.ShareUtils;
import com.fentedex.news.videodetail.model.VideoBean;
import com.fentedex.news.widget.FollowButton;
import com.transsnet.news.more.R;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 详情和视频详情界面的底部类似like的部分
 */

public class ShareLikeRegionView extends RelativeLayout implements View.OnClickListener {
    public ImageView facebookButton;
    public ImageView whatsappButton;
    public ImageView twitterButton;
    public ImageView moreButton;
    private ImageView likeIcon;
    private TextView likeCountText;
    /**
     * Host used to launch share intents, the share dialog, the follow-label screen and the local
     * broadcast; it stays null until setActivity runs.
     */
    FragmentActivity activity;
    /**
     * Set from the article or video topicId and sent as the circle id in each like request.
     */
    private String circleId;
    /**
     * Id of the article's first follow label, used by the follow button and by the follow-label
     * screen.
     */
    private String followId;
    private int likeCount;
    private LinearLayout likeContainer;
    private ImageView followLabelIcon;
    private TextView followLabelName;
    private View followContainer;
    /**
     * Current like state; a tap asks for the opposite value, and this flag changes only when the
     * server answers.
     */
    boolean liked;
    FollowButton followButton;
    /**
     * The latest like request, kept so a new tap can cancel one still in flight.
     */
    private Call<CircleBaseResponse> likeCall;
    /**
     * Text handed to every share target; for articles it ends with a newline.
     */
    private String shareUrl;
    private String shareImageUrl;
    /**
     * First follow label of the current article, written into FollowCache after a follow or
     * unfollow succeeds.
     */
    FollowLabelData followLabel;

    public ShareLikeRegionView(Context context) {
        this(context, null);
    }

    public ShareLikeRegionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareLikeRegionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The layout is inflated with this view as parent, so every findViewById below searches
        // this view's children.
        inflate(getContext(), R.layout.layout_share, this);
        facebookButton = findViewById(R.id.img_share_facebook);
        whatsappButton = findViewById(R.id.img_share_whatsapp);
        twitterButton = findViewById(R.id.img_share_twitter);
        facebookButton.setOnClickListener(this);
        whatsappButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        moreButton = findViewById(R.id.img_share_more);
        moreButton.setOnClickListener(this);

        likeIcon = findViewById(R.id.img_like);
        likeIcon.setOnClickListener(this);
        likeCountText = findViewById(R.id.tv_like_count);
        likeContainer = findViewById(R.id.like_container);
        likeContainer.setOnClickListener(this);
        followButton = findViewById(R.id.top_follow_btn);
        followButton.setOnClickListener(this);

        followLabelIcon = findViewById(R.id.follow_label_top_icon);
        followLabelName = findViewById(R.id.follow_label_top_name);
        followContainer = findViewById(R.id.follow_top_container);
        followContainer.setOnClickListener(this);
        findViewById(R.id.img_like).setOnClickListener(this);
    }

    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Routes each registered child tap by id; the like icon and its container share one branch, so
     * tapping either toggles the like.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_share_facebook:
                // Each direct share passes the target app's package name and the share text; only
                // the third target also receives the image URL.
                ShareUtils.shareText(activity, "com.facebook.katana", shareUrl, null);
                break;
            case R.id.img_share_whatsapp:
                ShareUtils.shareText(activity, "com.whatsapp", shareUrl, null);
                break;
            case R.id.img_share_twitter:
                ShareUtils.shareText(activity, "com.twitter.android", shareUrl, shareImageUrl);
                break;
            case R.id.img_share_more:
                // The more button opens the general share dialog instead of a single app.
                ShareUtils.showShareDialog(activity.getSupportFragmentManager(), shareUrl, null);
                break;
            case R.id.img_like:
            case R.id.like_container:
                // The requested value is the opposite of the stored flag; e.g. liked false sends
                // "1", and liked true sends "0".
                final boolean newLiked = !liked;
                // Cancelling the earlier call makes its callback see isCanceled and return, so
                // during rapid taps only the last request can change liked.
                if (likeCall != null) {
                    likeCall.cancel();
                }
                likeCall = ApiFactory.createService(ApiService.class).circleLike(circleId, null, newLiked ? "1" : "0");
                likeCall.enqueue(new Callback<CircleBaseResponse>() {
                    @Override
                    public void onResponse(Call<CircleBaseResponse> call, Response<CircleBaseResponse> response) {
                        if (call.isCanceled()) {
                            return;
                        }
                        // Only liked and the broadcast change here, and the broadcast carries
                        // key_is_from_bottom as false; the icon, colour and count on this view
                        // keep what was last bound.
                        liked = newLiked;
                        Intent intent = new Intent();
                        intent.setAction("action_like_status");
                        intent.putExtra("key_like_status", newLiked);
                        intent.putExtra("key_is_from_bottom", false);
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    }

                    @Override
                    public void onFailure(Call<CircleBaseResponse> call, Throwable t) {
                    }
                });
                break;
            case R.id.top_follow_btn: {
                // followed is the target state, the inverse of what the button shows now; the
                // button shows loading until a callback answers.
                final boolean followed = !followButton.followed;
                followButton.showLoading();
                FollowManager.FollowCallback followCallback = new FollowManager.FollowCallback() {
                    @Override
                    public void onFailure() {
                        // On failure the button goes back to its earlier state, which is the
                        // inverse of the requested one.
                        followButton.setFollowed(!followed);
                    }

                    @Override
                    public void onSuccess(boolean isFollowed) {
                        followButton.setFollowed(isFollowed);
                        // FollowCache is kept in step with each success, so setFollow can later
                        // read the followed state from the cache.
                        if (isFollowed) {
                            FollowCache.follow(followLabel);
                        } else {
                            FollowCache.unfollow(followLabel);
                        }
                    }
                };
                if (followed) {
                    FollowManager.getInstance().follow(followId, true, followCallback);
                } else {
                    FollowManager.getInstance().unfollow(followId, false, followCallback);
                }
            }
            break;
            case R.id.follow_top_container: {
                // Opens the follow-label screen for the label id that setFollow stored.
                Intent intent = new Intent(activity, FollowLabelActivity.class);
                intent.putExtra("followId", followId);
                activity.startActivity(intent);
            }
            break;
        }
    }

    /**
     * Does nothing when the article has no follow labels, so the previous label, id and container
     * visibility stay. Otherwise it shows the first label and marks the button followed when any
     * cached label equals it.
     */
    private void setFollow(ListArticle bean) {
        if (bean.follows == null || bean.follows.size() == 0) {
            return;
        }
        followLabel = bean.follows.get(0);
        boolean followed = false;
        List<FollowLabelData> cacheList = FollowCache.loadFollowCache();
        for (FollowLabelData item : cacheList) {
            if (followLabel.equals(item)) {
                followed = true;
                break;
            }
        }
        // The default avatar serves as both the placeholder and the image shown when loading
        // fails.
        ServiceLocator.getService(ImageLoader.class).loadImage(getContext(), followLabel.logo, followLabelIcon, R.drawable.ic_avatar_default, R.drawable.ic_avatar_default);
        followLabelName.setText(followLabel.name);
        followContainer.setVisibility(View.VISIBLE);
        followId = followLabel.id;
        followButton.setFollowed(followed);
    }

    /**
     * Stores the count and shows it through CountFormatter when it is positive; a zero or negative
     * count shows the like string instead.
     */
    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
        if (likeCount > 0) {
            likeCountText.setText(CountFormatter.formatCount(likeCount));
        } else {
            likeCountText.setText(getContext().getString(R.string.like));
        }

    }

    /**
     * Stores the id and the like state, then picks one colour for both the count text and the
     * tinted heart: white when liked, the other value otherwise. The container's selected state
     * follows the same flag, and the count text is set last through setLikeCount.
     */
    private void bindLikeState(String topicId, boolean liked, int likeCount) {
        this.circleId = topicId;
        this.liked = liked;
        this.likeCount = likeCount;
        int textColor = Color.parseColor(this.liked ? "#ffffff" : "#ff3a4f");
        likeCountText.setTextColor(textColor);
        Drawable icon = DrawableUtils.tintDrawable(getContext(), R.drawable.ic_news_like_full, textColor);
        likeIcon.setImageDrawable(icon);
        likeContainer.setSelected(this.liked);
        setLikeCount(this.likeCount);
    }

    /**
     * The like flag and count are read from articleState.
     */
    public void setArticleBean(ArticleState articleState) {
        // With no article nothing is bound, so the previous like, share and follow state stays.
        if (articleState.article == null) {
            return;
        }
        ListArticle bean = articleState.article;
        bindLikeState(bean.topicId, articleState.liked, articleState.likeCount);
        // The first image, if any, becomes the share image; a null or empty list leaves it null.
        shareImageUrl = (bean.imgUrls != null && bean.imgUrls.size() > 0) ? bean.imgUrls.get(0) : null;
        // The share text joins the article id with the current language and country as query
        // values, then adds a trailing newline.
        shareUrl = "https://www.news.example/article/" + bean.id + String.format("?lang=%s&country=%s", CountryUtils.getLanguage(), CountryUtils.getCountryCode()) + "\n";
        setFollow(bean);
    }

    /**
     * Binds like state and share data like setArticleBean, but the share text comes from
     * ShareUtils and the follow label is left untouched, so it keeps what an earlier article set.
     * Returns early on a null bean or a bean without a video.
     */
    public void setVideoBean(VideoBean videoBean) {
        if (videoBean == null || videoBean.video == null) {
            return;
        }
        ListVideo bean = videoBean.video;
        // The count is narrowed to int by this cast before it is bound.
        bindLikeState(bean.topicId, videoBean.liked, (int) videoBean.likeCount);
        // The first cover URL, if present, becomes the share image.
        shareImageUrl = (bean.coverUrls != null && bean.coverUrls.size() > 0) ? bean.coverUrls.get(0) : null;
        shareUrl = ShareUtils.buildVideoShareText(bean);
    }
}
