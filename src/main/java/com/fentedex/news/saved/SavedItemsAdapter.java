/*
 * Binds a list of saved items into a RecyclerView and picks one of seven row layouts from each
 * item's type: an inline video player, articles with one, up to three or a large latest-style
 * picture, an edit/cancel header row, and two rows that bind nothing. Every holder extends
 * BaseViewHolder, so onBindViewHolder only forwards the position to that holder's bindData. All
 * holders read the adapter's shared editMode and allSelected flags and report selection through an
 * optional SelectionListener. The header row flips editMode and rebinds everything. Outside edit
 * mode, taps open the video or article detail screens, share actions or report screens, and two
 * paths upload an analytics bundle to NewsDataService.
 */
package com.fentedex.news.saved;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentedex.news.adapter.ReportDialog;
import com.fentedex.news.appinfo.AppInfo;
import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.abtest.AppConfig;
import com.fentedex.news.locale.CountryUtils;
import com.fentedex.news.data.ListArticle;
import com.fentedex.news.data.ListVideo;
import com.fentedex.news.detailmore.ReportActivity;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.newsdetail.NewsDetailActivity;
import com.fentedex.news.service.ImageLoader;
import com.fentedex.news.storage.DeviceInfo;
import com.news.player.util.DisplayUtils;
import com.fentedex.news.util.ServiceLocator;
import com.fentedex.news.util.ShareUtils;
import com.fentedex.news.util.TimeAgoUtils;
import com.fentedex.news.videodetail.VideoDetailActivity;
import com.fentedex.news.widget.AspectRatioFrameLayout;
import com.fentedex.news.widget.CircleImageView;
import com.bumptech.glide.Glide;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.netease.plugin.datacollection.service.NewsDataService;
import com.news.player.controller.PlaybackControl;
import com.news.player.controller.VideoPlayerManager;
import com.news.player.listener.ReadyListener;
import com.news.player.widget.BaseVideoView;
import com.transsnet.news.more.R;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;

/**
 * Holds one shared list reference, the flags every row reads when it binds, and the services the
 * rows use. Rows are rebound with notifyDataSetChanged when the list or edit mode changes.
 */
public final class SavedItemsAdapter extends RecyclerView.Adapter {
    /**
     * Set to the row's player view when a video detail screen is opened for result from the author
     * area or the comment view.
     */
    private BaseVideoView currentVideoView;
    /**
     * URL of the video whose detail screen was most recently opened from a video row, set in both
     * the hasFeature path and the for-result path.
     */
    private String lastVideoUrl;
    /**
     * The list reference handed to the constructor; setItems refills this same list, so the
     * caller's list changes with it.
     */
    private List<ListItem> items;
    /**
     * Context for drawables, detail screens, share actions and the device id lookup.
     */
    private FragmentActivity activity;
    /**
     * Loads article pictures and publisher logos, with ic_default or default_latest_news as the
     * placeholder and error image.
     */
    private ImageLoader favorService = ServiceLocator.getService(ImageLoader.class);
    private ApiService apiService = ApiFactory.createService(ApiService.class);
    /**
     * Passed to BaseVideoView.adjustLayout together with the video's height and width, only when
     * both are nonzero.
     */
    private int maxImageWidth = 202;
    /**
     * Shared by every row. When true, rows show a checkbox, taps toggle selection instead of
     * opening content, and video playback is turned off.
     */
    boolean editMode;
    /**
     * Makes every edit-mode row start checked when bound. Within this class it is only ever set
     * back to false, on any selection toggle and on every edit mode switch.
     */
    boolean allSelected;
    /**
     * Optional; every use is behind a null check. Without a listener, rows still flip their
     * checkbox but nothing is reported.
     */
    SelectionListener selectionListener;
    /**
     * Read once from AppConfig.isNoPicMode() when the adapter is constructed. When true, pictures
     * and the inline player are hidden and text-only views are shown; a later change in AppConfig
     * does not reach this adapter.
     */
    boolean hasFeature = AppConfig.isNoPicMode();
    /**
     * May be null; both upload sites check it before they build a bundle.
     */
    private NewsDataService newsDataService = ServiceLocator.getService(NewsDataService.class);
    /**
     * View type for OtherViewHolder; types 0 to 5 are matched as literals in onCreateViewHolder.
     */
    private static final int TYPE_OTHER = -1;

    /**
     * Stores the list reference as given, without copying it. getItemCount tolerates a null list,
     * but setItems and the holders do not.
     */
    public SavedItemsAdapter(FragmentActivity activity, List<ListItem> items) {
        this.activity = activity;
        this.items = items;
    }

    /**
     * Refills the adapter's existing list in place and rebinds all rows. Passing the very list
     * given to the constructor empties it, because clear runs before addAll reads from it.
     */
    public final void setItems(List<ListItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        // A null list shows zero rows.
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public final int getItemViewType(int position) {
        // The item's type field is used directly as the view type, so it has to be one of the
        // values handled in onCreateViewHolder.
        ListItem item = items.get(position);
        return item.type;
    }

    @Override
    @NonNull
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Types -1, 0, 3, 4 and 5 inflate with a null root, so the layout's own root layout
        // parameters are dropped. Types 1 and 2 pass parent with attachToRoot false, so their root
        // parameters are kept.
        switch (viewType) {
            case TYPE_OTHER:
                return new OtherViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_saved_other, null, false));
            case 0:
                return new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_saved_video_normal, null, false));
            case 1:
                return new SinglePicViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_saved_single_pic_article, parent, false));
            case 2:
                return new MultiPicViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_saved_multi_pic_article, parent, false));
            case 3:
                return new EditViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_saved_edit, null, false));
            case 4:
                return new LoadViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_saved_load, null, false));
            case 5:
                return new LatestPicViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.saved_latest_pic, null, false));
        }
        return null;
    }

    /**
     * Row for type -1; binding leaves its inflated layout as it is.
     */
    private final class OtherViewHolder extends BaseViewHolder implements View.OnClickListener {
        public OtherViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        final void bindData(int position) {

        }

        @Override
        public final void onClick(View v) {
        }
    }

    /**
     * Every holder that onCreateViewHolder creates extends BaseViewHolder, so this cast holds for
     * each view type it handles.
     */
    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((BaseViewHolder) holder).bindData(position);
    }

    /**
     * Implemented outside this class and owns the set of selected items. bindData queries it for
     * each row's check state, toggles report to it, and the header row notifies it on every mode
     * switch.
     */
    public interface SelectionListener {
        /**
         * Asked for each row while binding in edit mode; when a listener is set, its answer
         * overrides allSelected.
         */
        boolean isItemSelected(String contentId);

        /**
         * Called after the checkbox has been flipped, with its new state, the item's id and its
         * contentType as the cell type.
         */
        void onItemChecked(boolean checked, String contentId, int cellType);

        /**
         * Called after editMode has been flipped and allSelected cleared, and before the rows are
         * rebound.
         */
        void onEditModeChanged();
    }

    /**
     * Common base so onBindViewHolder can forward the position without knowing the concrete row
     * type.
     */
    public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        abstract void bindData(int position);
    }

    /**
     * Saved-video row: an inline BaseVideoView player driven by a PlaybackControl, plus title,
     * publisher, like, comment and share views. This holder is the click listener for the title,
     * the author area, the comment and share views and three share icons, and onClick dispatches
     * on the id of the view that was tapped.
     */
    private final class VideoViewHolder extends BaseViewHolder implements View.OnClickListener {
        CheckBox checkBox;
        BaseVideoView videoView;
        TextView titleView;
        TextView publisherView;
        TextView favorCountView;
        TextView commentView;
        TextView shareView;

        CircleImageView publisherIcon;
        TextView previewDurationView;
        View rightGapView;
        TextView noPicDurationView;
        PlaybackControl videoPresenter;
        TextView replayTextView;
        LikeButton likeButton;
        LinearLayout authorContainer;
        FrameLayout previewContainer;
        TextView previewTitleView;
        ImageView facebookShareView;
        ImageView twitterShareView;
        ImageView whatsappShareView;

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.saved_check);
            videoView = itemView.findViewById(R.id.list_video_item);
            titleView = itemView.findViewById(R.id.video_title);
            publisherView = itemView.findViewById(R.id.video_publisher);
            favorCountView = itemView.findViewById(R.id.video_favor_cnt);
            commentView = itemView.findViewById(R.id.video_comment);
            shareView = itemView.findViewById(R.id.video_share);
            // Duration, replay text, preview title and the share icons sit inside the player view,
            // so they are looked up from videoView and not from itemView.
            previewDurationView = videoView.findViewById(R.id.preview_duration);
            rightGapView = itemView.findViewById(R.id.right_gap);
            noPicDurationView = itemView.findViewById(R.id.no_pic_duration);
            replayTextView = videoView.findViewById(R.id.exo_replay_txt);
            likeButton = itemView.findViewById(R.id.saved_video_like);
            publisherIcon = itemView.findViewById(R.id.publisher_icon);
            authorContainer = itemView.findViewById(R.id.author_container);
            previewContainer = itemView.findViewById(R.id.exo_preview_container_id);
            previewTitleView = videoView.findViewById(R.id.video_preview_title);
            facebookShareView = videoView.findViewById(R.id.share_fb);
            twitterShareView = videoView.findViewById(R.id.share_twitter);
            whatsappShareView = videoView.findViewById(R.id.share_whatsapp);
            // One player controller per holder, reused for every video this row binds.
            videoPresenter = new VideoPlayerManager.Builder(activity, videoView).player;
            likeButton.setOnLikeListener(new OnLikeListener() {
                @Override
                public final void liked(final LikeButton likeButton) {
                }

                @Override
                public final void unLiked(LikeButton likeButton) {

                }
            });
            // These views share one handler. In edit mode a tap on any of them toggles the
            // checkbox, just like a tap on the row.
            shareView.setOnClickListener(this);
            commentView.setOnClickListener(this);
            titleView.setOnClickListener(this);
            authorContainer.setOnClickListener(this);
            facebookShareView.setOnClickListener(this);
            twitterShareView.setOnClickListener(this);
            whatsappShareView.setOnClickListener(this);
        }

        @Override
        final void bindData(int position) {
            // A null data field leaves the row as it was last bound.
            ListVideo video = (ListVideo) items.get(position).data;
            if (video == null) {
                return;
            }
            // onClick reads this plain tag in edit mode; outside edit mode it reads the keyed tag
            // set further down.
            itemView.setTag(video);
            // Text-only variant: the player is hidden, a separate duration label and the title are
            // shown, and the like button stops taking taps.
            if (hasFeature) {
                videoView.setVisibility(View.GONE);
                noPicDurationView.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
                likeButton.setClickable(false);
            } else {
                videoView.setVisibility(View.VISIBLE);
                noPicDurationView.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
                likeButton.setClickable(true);
            }
            // Playback is allowed only outside edit mode. In edit mode allSelected checks the box
            // first, and then a non-null listener's answer replaces it: with allSelected true and
            // isItemSelected false, the box ends up unchecked.
            if (!editMode) {
                videoPresenter.setCanPlay(true);
                checkBox.setVisibility(View.GONE);
                rightGapView.setVisibility(View.VISIBLE);
            } else {
                rightGapView.setVisibility(View.GONE);
                videoPresenter.setCanPlay(false);
                checkBox.setVisibility(View.VISIBLE);
                if (allSelected) {
                    checkBox.setChecked(true);
                }
                if (selectionListener != null) {
                    if (selectionListener.isItemSelected(video.id)) {
                        checkBox.setChecked(true);
                    } else {
                        checkBox.setChecked(false);
                    }
                }
            }
            // Row-level taps reach onClick in edit mode and in the text-only variant. Otherwise
            // the row itself ignores taps, only its child views react, and the preview stays
            // clickable for the player.
            if (editMode) {
                itemView.setOnClickListener(this);
                previewContainer.setClickable(false);
            } else {
                previewContainer.setClickable(true);
                if (hasFeature) {
                    itemView.setOnClickListener(this);
                } else {
                    itemView.setOnClickListener(null);
                }
            }
            // setCompoundDrawablesRelative draws each drawable at its current bounds, so every
            // icon is set to a 16dp square first. The replay icon instead uses its intrinsic size
            // through the WithIntrinsicBounds call.
            int size = DisplayUtils.dpToPx(activity, 16);
            Drawable shareDrawable = AppCompatResources.getDrawable(activity, R.drawable.ic_share_list);
            shareDrawable.setBounds(0, 0, size, size);
            shareView.setCompoundDrawablesRelative(shareDrawable, null, null, null);
            Drawable commentDrawable = AppCompatResources.getDrawable(activity, R.drawable.ic_comment_list);
            commentDrawable.setBounds(0, 0, size, size);
            commentView.setCompoundDrawablesRelative(commentDrawable, null, null, null);
            Drawable replayDrawable = AppCompatResources.getDrawable(activity, R.drawable.ic_news_video_replay);
            replayTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(replayDrawable, null, null, null);
            Drawable likeDrawable = AppCompatResources.getDrawable(activity, R.drawable.ic_favor_list);
            likeDrawable.setBounds(0, 0, size, size);
            favorCountView.setCompoundDrawablesRelative(likeDrawable, null, null, null);
            // A zero height or width skips the resize, so the player keeps its size from the
            // previous binding or from the layout.
            if (video.height != 0 && video.width != 0) {
                videoView.adjustLayout(video.height, video.width, maxImageWidth, 16, 10);
            }
            // setTag with a key needs an application resource id, so a string resource id serves
            // as the key.
            itemView.setTag(R.string.video_tag_key, video);
            // The like button carries the adapter position it was bound at.
            likeButton.setTag(position);
            // Only the exact string 1 counts as liked; null or any other value shows the button
            // unliked.
            boolean isLiked = TextUtils.equals("1", video.like);
            likeButton.setLiked(isLiked);
            // Duration and size go to the player only when both are present.
            if (video.size != null && video.durationNum != null) {
                videoPresenter.setDurationAndSize(video.durationNum.longValue(), video.size.longValue());
            }
            // Once the video has played to the end, a play event with referrer "save" is uploaded.
            // userId is added only when the account has one.
            videoPresenter.setPlaybackListener(new ReadyListener() {
                @Override
                public final void onCompletion() {
                    if (newsDataService != null) {
                        Bundle arg = new Bundle();
                        if (AccountHelper.getInstance().userId != null) {
                            arg.putString("userId", AccountHelper.getInstance().userId);
                        }
                        // The device id, channel id and app version are read when playback
                        // completes, not when the row is bound.
                        arg.putString("deviceId", DeviceInfo.getInstance().getDeviceId(activity));
                        arg.putString("itemId", video.id);
                        arg.putString("fT", null);
                        arg.putString("sourceType", "1");
                        arg.putString("action", "04");
                        arg.putString("progress", "1.0");
                        arg.putString("operId", CountryUtils.getChannelId());
                        arg.putString("referrer", "save");
                        arg.putString("version", AppInfo.getVersionName());
                        newsDataService.uploadNewsData(arg);
                    }
                }
            });
            // Source and tag are set on every bind because the controller is reused across videos.
            // videoUrl must not be null here, since Uri.parse rejects null.
            videoPresenter.setSource(Uri.parse(video.videoUrl));
            videoPresenter.setVideoTag(video.id);
            // A null or empty title becomes an empty string, so a reused player does not keep the
            // previous video's title.
            if (!TextUtils.isEmpty(video.title)) {
                videoPresenter.setControlTitle(video.title);
            } else {
                videoPresenter.setControlTitle("");
            }
            // Only the first cover URL is used; Glide loads it into the player's preview image.
            if (video.coverUrls != null && video.coverUrls.size() > 0) {
                Glide.with(activity).load(video.coverUrls.get(0))
                        .into(videoPresenter.getPreview());
            }
            Drawable d = AppCompatResources.getDrawable(activity, R.drawable.ic_no_picture_video);
            noPicDurationView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, d, null, null);
            // This runs after the visibility branch above, so an empty duration hides the
            // text-only label even in the text-only variant. A duration that is present leaves
            // that label as the variant set it.
            if (!TextUtils.isEmpty(video.duration)) {
                previewDurationView.setVisibility(View.VISIBLE);
                previewDurationView.setText(video.duration);
                noPicDurationView.setText(video.duration);
            } else {
                previewDurationView.setVisibility(View.GONE);
                noPicDurationView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(video.title)) {
                titleView.setText(video.title);
                previewTitleView.setText(video.title);
            } else {
                titleView.setText("");
                previewTitleView.setText("");
            }
            // Only the publisher name is shown here; the publisher icon is hidden at the end of
            // every bind.
            if (video.publisher != null) {
                publisherView.setText(video.publisher.name);
            } else {
                publisherView.setText("");
            }
            if (video.likeNum != null) {
                favorCountView.setText(String.valueOf(video.likeNum));
            } else {
                favorCountView.setText("");
            }
            // Counts of 1000 and up are shown in thousands with one decimal, rounded half up: 1234
            // gives 1.234, which rounds to 1.2 and shows as 1.2k, and 1250 shows as 1.3k. Dividing
            // by 1000 always gives a terminating decimal, so divide without a MathContext cannot
            // throw.
            if (video.commentNum != null) {
                if (video.commentNum < 1000) {
                    commentView.setText(String.valueOf(video.commentNum));
                } else {
                    BigDecimal b = BigDecimal.valueOf(video.commentNum);
                    BigDecimal c = BigDecimal.valueOf(1000);
                    float result = b.divide(c).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    commentView.setText(String.format(Locale.US, "%.1f", result) + "k");
                }
            } else {
                commentView.setText("");
            }
            // Hidden on every bind, whatever the publisher data holds.
            publisherIcon.setVisibility(View.GONE);
        }

        /**
         * Handles taps from the row and its child views. In edit mode every tap, on any of these
         * views, toggles the checkbox and reports it. Outside edit mode the text-only variant
         * always opens the video detail screen; otherwise the tapped view's id chooses the action.
         */
        @Override
        public final void onClick(View v) {
            int vid = v.getId();
            if (editMode) {
                // Keeps the player from starting while the row is being selected. A single toggle
                // clears allSelected, so later rebinds depend only on the listener's answers.
                videoPresenter.setCanPlay(false);
                allSelected = false;
                checkBox.setChecked(!checkBox.isChecked());
                if (selectionListener != null) {
                    // Reads the plain tag set in bindData; contentType goes to the listener as the
                    // cell type.
                    ListVideo contentWrapper = (ListVideo) itemView.getTag();
                    selectionListener.onItemChecked(checkBox.isChecked(), contentWrapper.id,
                            contentWrapper.contentType);
                }
            } else {
                videoPresenter.setCanPlay(true);
                ListVideo video = (ListVideo) itemView.getTag(R.string.video_tag_key);
                // The share text is built for every tap outside edit mode, even when no share
                // action follows.
                String shareTitle = ShareUtils.buildVideoShareText(video);
                // Text-only variant: opens the detail screen with the topic and video ids but no
                // playback position, and does not wait for a result.
                if (hasFeature) {
                    Intent intent = new Intent(activity, VideoDetailActivity.class);
                    intent.putExtra("topicId", video.topicId);
                    intent.putExtra("videoId", video.id);
                    activity.startActivity(intent);
                    lastVideoUrl = video.videoUrl;
                    return;
                }
                // Opening from the author area or the comments passes the playback position to the
                // detail screen. The view is kept in currentVideoView and the URL in lastVideoUrl.
                if (vid == R.id.author_container || vid == R.id.video_comment) {
                    // The position is read from this row's controller at tap time and passed as
                    // videoPos; a tap on the comment view also sets commentClick.
                    long pos = videoPresenter.getCurrentPosition();
                    Intent intent = new Intent(activity, VideoDetailActivity.class);
                    intent.putExtra("videoId", video.id);
                    intent.putExtra("videoPos", pos);
                    intent.putExtra("topicId", video.topicId);
                    if (vid == R.id.video_comment) {
                        intent.putExtra("commentClick", true);
                    }
                    // Started for result with request code 9515, so the activity's result handler
                    // receives that code.
                    activity.startActivityForResult(intent, 9515);
                    currentVideoView = videoView;
                    lastVideoUrl = video.videoUrl;
                } else if (vid == R.id.video_share) {
                    // The share button opens the share dialog. Each share icon passes its target
                    // app's package name to ShareUtils.shareText with the same text.
                    ShareUtils.showShareDialog(activity.getSupportFragmentManager(), shareTitle, null);
                } else if (vid == R.id.share_fb) {
                    ShareUtils.shareText(activity, "com.facebook.katana", shareTitle, null);
                } else if (vid == R.id.share_whatsapp) {
                    ShareUtils.shareText(activity, "com.whatsapp", shareTitle, null);
                } else if (vid == R.id.share_twitter) {
                    ShareUtils.shareText(activity, "com.twitter.android", shareTitle, null);
                }
            }
        }
    }

    /**
     * Article row with at most one picture, plus the title, publisher name and logo, relative time
     * and comment count. Both the row and the not-interest icon send their taps to onClick.
     */
    private final class SinglePicViewHolder extends BaseViewHolder implements View.OnClickListener {
        private CheckBox checkBox;
        private TextView titleView;
        private ImageView picView;
        private TextView sourceView;
        private TextView publishTimeView;
        private TextView commentNumView;
        private ImageView notInterestView;
        private View rightGapView;
        private ImageView logoView;

        SinglePicViewHolder(View v) {
            super(v);
            checkBox = v.findViewById(R.id.saved_check);
            titleView = v.findViewById(com.facebook.R.id.title);
            picView = v.findViewById(R.id.pic);
            sourceView = v.findViewById(R.id.source);
            publishTimeView = v.findViewById(R.id.publish_time);
            commentNumView = v.findViewById(R.id.comment_num);
            notInterestView = v.findViewById(R.id.not_interest);
            rightGapView = v.findViewById(R.id.right_gap);
            logoView = v.findViewById(R.id.logo_img);
            notInterestView.setOnClickListener(this);
            v.setOnClickListener(this);
        }

        @Override
        final void bindData(int position) {
            // The picture is cleared and hidden first, so a recycled row does not show the
            // previous article's image when this article has none.
            picView.setImageDrawable(null);
            picView.setVisibility(View.GONE);
            ListArticle article1;
            ListItem item1 = items.get(position);
            // For type 1, data is expected to be a ListArticle; a null value fails on the first
            // field read.
            article1 = (ListArticle) item1.data;
            itemView.setTag(article1);
            // Same check rule as the video row: allSelected checks the box first, and then a
            // non-null listener decides it.
            if (editMode) {
                checkBox.setVisibility(View.VISIBLE);
                rightGapView.setVisibility(View.GONE);
                if (allSelected) {
                    checkBox.setChecked(true);
                }
                if (selectionListener != null) {
                    if (selectionListener.isItemSelected(article1.id)) {
                        checkBox.setChecked(true);
                    } else {
                        checkBox.setChecked(false);
                    }
                }
            } else {
                checkBox.setVisibility(View.GONE);
                rightGapView.setVisibility(View.VISIBLE);
            }
            itemView.setTag(article1);
            titleView.setText(article1.title);
            // The picture shows only when hasFeature is false, showStyle is nonzero and at least
            // one image URL exists; only the first URL is loaded.
            if (hasFeature || article1.showStyle == 0) {
                picView.setVisibility(View.GONE);
            } else if (article1.imgUrls != null && article1.imgUrls.size() > 0) {
                picView.setVisibility(View.VISIBLE);
                favorService.loadImage(picView.getContext(), article1.imgUrls.get(0), picView, R.drawable.ic_default, R.drawable.ic_default);
            }
            // With a publisher, the name is shown, and the logo only when its URL is non-empty.
            // Without a publisher, both are hidden.
            if (article1.publisher != null) {
                sourceView.setVisibility(View.VISIBLE);
                logoView.setVisibility(View.VISIBLE);
                sourceView.setText(article1.publisher.name);
                if (!TextUtils.isEmpty(article1.publisher.logo)){
                    logoView.setVisibility(View.VISIBLE);
                    favorService.loadImage(logoView.getContext(),article1.publisher.logo, logoView, R.drawable.ic_default, R.drawable.ic_default);
                }else{
                    logoView.setVisibility(View.GONE);
                }
            } else {
                sourceView.setVisibility(View.GONE);
                logoView.setVisibility(View.GONE);
            }
            // updateTime goes to TimeAgoUtils with false as its second argument.
            publishTimeView.setText(TimeAgoUtils.getRelativeTime(article1.updateTime,false));
            // Same thousands format as the video row: 999 shows as 999, while 999950 becomes
            // 999.95, rounds half up to 1000.0 and shows as 1000.0k. Negative counts fall into the
            // first branch.
            long n = article1.commentNum;
            if (n < 1000L) {
                commentNumView.setText(String.valueOf(n));
            } else {
                BigDecimal b = BigDecimal.valueOf(n);
                BigDecimal c = BigDecimal.valueOf(1000L);
                float result = b.divide(c).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                commentNumView.setText(String.format(Locale.US, "%.1f", result) + "k");
            }
        }

        /**
         * In edit mode any tap, including one on the not-interest icon, toggles the box.
         */
        @Override
        public final void onClick(View v) {
            if (editMode) {
                allSelected = false;
                checkBox.setChecked(!checkBox.isChecked());
                if (selectionListener != null) {
                    ListArticle contentWrapper = (ListArticle) itemView.getTag();
                    selectionListener.onItemChecked(checkBox.isChecked(), contentWrapper.id,
                            contentWrapper.contentType);
                }
            } else {
                // Outside edit mode, the not-interest icon opens a ReportDialog with the article
                // id. Any other tap comes from the row, whose own tag holds the article.
                int id = v.getId();
                if (id == R.id.not_interest) {
                    Bundle extra = new Bundle();
                    extra.putString("itemId", ((ListArticle) itemView.getTag()).id);

                    // 显示不喜欢对话框
                    ReportDialog d = new ReportDialog(activity, extra);
                    d.show();
                } else {
                    // v is the row here, so its tag is the article set in bindData; the detail
                    // screen receives the article's id and like count.
                    ListArticle article = (ListArticle) v.getTag();
                    Intent intent = new Intent(activity, NewsDetailActivity.class);
                    intent.putExtra("key_news_id", article.id);
                    intent.putExtra("key_like_number", article.likeNum);
                    activity.startActivity(intent);
                }
            }
        }
    }

    /**
     * Article row with up to three pictures. Binding and clicks follow the single-picture row and
     * differ only in the picture strip.
     */
    private final class MultiPicViewHolder extends BaseViewHolder implements View.OnClickListener {
        private CheckBox checkBox;
        private TextView titleView;
        private ImageView image1View;
        private ImageView image2View;
        private ImageView image3View;
        private TextView sourceView;
        private TextView publishTimeView;
        private TextView commentNumView;
        private ImageView notInterestView;
        private View picListView;
        private View rightGapView;
        private ImageView logoView;

        MultiPicViewHolder(View v) {
            super(v);
            checkBox = v.findViewById(R.id.saved_check);
            titleView = v.findViewById(com.facebook.R.id.title);
            picListView = v.findViewById(R.id.pic_list);
            image1View = v.findViewById(R.id.image_1);
            image2View = v.findViewById(R.id.image_2);
            image3View = v.findViewById(R.id.image_3);
            sourceView = v.findViewById(R.id.source);
            publishTimeView = v.findViewById(R.id.publish_time);
            commentNumView = v.findViewById(R.id.comment_num);
            notInterestView = v.findViewById(R.id.not_interest);
            rightGapView = v.findViewById(R.id.right_gap);
            logoView = v.findViewById(R.id.logo_img);
            notInterestView.setOnClickListener(this);
            v.setOnClickListener(this);
        }

        @Override
        final void bindData(int position) {
            ListArticle article1;
            ListItem item1 = items.get(position);
            article1 = (ListArticle) item1.data;
            itemView.setTag(article1);
            if (editMode) {
                checkBox.setVisibility(View.VISIBLE);
                rightGapView.setVisibility(View.GONE);
                if (allSelected) {
                    checkBox.setChecked(true);
                }
                if (selectionListener != null) {
                    if (selectionListener.isItemSelected(article1.id)) {
                        checkBox.setChecked(true);
                    } else {
                        checkBox.setChecked(false);
                    }
                }
            } else {
                checkBox.setVisibility(View.GONE);
                rightGapView.setVisibility(View.VISIBLE);
            }
            itemView.setTag(article1);
            titleView.setText(article1.title);
            // The text-only variant hides all three pictures. With at least one URL, all three
            // views are shown and the first URL is loaded into the first view.
            if (hasFeature) {
                image1View.setVisibility(View.GONE);
                image2View.setVisibility(View.GONE);
                image3View.setVisibility(View.GONE);
            } else if (article1.imgUrls != null && article1.imgUrls.size() > 0) {
                image1View.setVisibility(View.VISIBLE);
                image2View.setVisibility(View.VISIBLE);
                image3View.setVisibility(View.VISIBLE);
                favorService.loadImage(image1View.getContext(), article1.imgUrls.get(0), image1View, R.drawable.ic_default, R.drawable.ic_default);
                // Indexes 1 and 2 are loaded only when present; a missing picture is cleared so a
                // recycled row does not keep the previous row's image.
                if (article1.imgUrls.size() > 1) {
                    favorService.loadImage(image2View.getContext(), article1.imgUrls.get(1), image2View, R.drawable.ic_default, R.drawable.ic_default);
                } else {
                    image2View.setImageDrawable(null);
                }
                if (article1.imgUrls.size() > 2) {
                    favorService.loadImage(image3View.getContext(), article1.imgUrls.get(2), image3View, R.drawable.ic_default, R.drawable.ic_default);
                } else {
                    image3View.setImageDrawable(null);
                }
            }
            // Publisher name and logo follow the same rule as in the single-picture row.
            if (article1.publisher != null) {

                sourceView.setVisibility(View.VISIBLE);
                logoView.setVisibility(View.VISIBLE);
                sourceView.setText(article1.publisher.name);
                if (!TextUtils.isEmpty(article1.publisher.logo)){
                    logoView.setVisibility(View.VISIBLE);
                    favorService.loadImage(logoView.getContext(),article1.publisher.logo, logoView, R.drawable.ic_default, R.drawable.ic_default);
                }else{
                    logoView.setVisibility(View.GONE);
                }
            } else {
                sourceView.setVisibility(View.GONE);
                logoView.setVisibility(View.GONE);
            }

            publishTimeView.setText(TimeAgoUtils.getRelativeTime(article1.updateTime,false));
            // Same thousands format as the other rows; for example, 12345 becomes 12.345, which
            // rounds to 12.3 and shows as 12.3k.
            long n = article1.commentNum;
            if (n < 1000L) {
                commentNumView.setText(String.valueOf(n));
            } else {
                BigDecimal b = BigDecimal.valueOf(n);
                BigDecimal c = BigDecimal.valueOf(1000L);
                float result = b.divide(c).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                commentNumView.setText(String.format(Locale.US, "%.1f", result) + "k");
            }
        }

        /**
         * In edit mode any tap toggles the box. Otherwise the not-interest icon opens a
         * ReportDialog, and a tap on the row opens NewsDetailActivity with the article taken from
         * the row's tag.
         */
        @Override
        public final void onClick(View v) {
            if (editMode) {
                allSelected = false;
                checkBox.setChecked(!checkBox.isChecked());
                if (selectionListener != null) {
                    ListArticle contentWrapper = (ListArticle) itemView.getTag();
                    selectionListener.onItemChecked(checkBox.isChecked(), contentWrapper.id,
                            contentWrapper.contentType);
                }
            } else {
                int i = v.getId();
                if (i == R.id.not_interest) {
                    Bundle extra = new Bundle();
                    extra.putString("itemId", ((ListArticle) itemView.getTag()).id);

                    // 显示不喜欢对话框
                    ReportDialog d = new ReportDialog(activity, extra);
                    d.show();
                } else {
                    ListArticle article = (ListArticle) v.getTag();
                    Intent intent = new Intent(activity, NewsDetailActivity.class);
                    intent.putExtra("key_news_id", article.id);
                    intent.putExtra("key_like_number", article.likeNum);
                    activity.startActivity(intent);
                }
            }
        }
    }


    /**
     * Header row whose label switches between edit and cancel. Its tap is the only place in this
     * class that changes editMode.
     */
    private final class EditViewHolder extends BaseViewHolder implements View.OnClickListener {

        TextView editView;

        public EditViewHolder(@NonNull View itemView) {
            super(itemView);
            editView = itemView.findViewById(R.id.saved_edit);
            itemView.setOnClickListener(this);
        }

        @Override
        final void bindData(int position) {
            // Outside edit mode the header shows a grey edit label with a 16dp settings icon. The
            // icon's bounds are set first because setCompoundDrawablesRelative draws at those
            // bounds. In edit mode the icon is removed and the label becomes a dark cancel.
            if (!editMode) {
                int size = DisplayUtils.dpToPx(activity, 16);
                Drawable settingsIcon = ContextCompat.getDrawable(activity, R.drawable.ic_saved_setting);
                settingsIcon.setBounds(0, 0, size, size);
                editView.setCompoundDrawablesRelative(settingsIcon, null, null, null);
                editView.setTextColor(Color.parseColor("#9ca0ab"));
                editView.setText(activity.getString(R.string.edit));
            } else {
                editView.setCompoundDrawablesRelative(null, null, null, null);
                editView.setTextColor(Color.parseColor("#353a45"));
                editView.setText(activity.getString(R.string.cancel));
            }
        }

        @Override
        public final void onClick(View v) {
            // The flag is flipped and allSelected cleared before the listener is told and the rows
            // are rebound, so both see the new mode. notifyDataSetChanged makes every row redraw
            // its checkbox and the header redraw its label.
            editMode = !editMode;
            allSelected = false;
            if (selectionListener != null) {
                selectionListener.onEditModeChanged();
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Row for type 4; binding leaves the inflated layout as it is.
     */
    private final class LoadViewHolder extends BaseViewHolder implements View.OnClickListener {

        public LoadViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        final void bindData(int position) {

        }

        @Override
        public final void onClick(View v) {

        }
    }

    /**
     * Article row with one large picture or, when there is no picture, an alternate text-only
     * title block. Unlike the other article rows, its not-interest icon opens ReportActivity, and
     * a tap on the row uploads an analytics event before opening the detail screen.
     */
    private final class LatestPicViewHolder extends BaseViewHolder implements View.OnClickListener {
        private TextView titleView;
        private View anchorView;
        private CircleImageView picView;
        private RelativeLayout altTopLayout;
        private CircleImageView floatView;
        private TextView title1View;
        private ConstraintLayout topLayout;
        private AspectRatioFrameLayout picContainer;
        private ImageView logoView;
        private TextView sourceView;
        private TextView publishTimeView;
        private TextView commentNumView;
        private ImageView notInterestView;
        private View rightGapView;
        private CheckBox checkBox;

        LatestPicViewHolder(View v) {
            super(v);
            titleView = v.findViewById(com.facebook.R.id.title);
            topLayout = v.findViewById(R.id.top_layout_container);
            title1View = v.findViewById(R.id.title_1);
            altTopLayout = v.findViewById(R.id.top_layout_container_1);
            // The alternate block starts hidden; bindData chooses between it and the main block on
            // every bind.
            altTopLayout.setVisibility(View.GONE);
            picView = v.findViewById(R.id.pic);
            floatView = v.findViewById(R.id.float_view);
            logoView =  v.findViewById(R.id.logo_img);
            sourceView = v.findViewById(R.id.source);
            publishTimeView = v.findViewById(R.id.publish_time);
            commentNumView = v.findViewById(R.id.comment_num);
            notInterestView = v.findViewById(R.id.not_interest);
            anchorView = v.findViewById(R.id.anchor);
            picContainer = v.findViewById(R.id.pic_container);
            // Fixed aspect ratio for the picture container, set once per holder.
            picContainer.setAspectRatio(0.5609756F);
            checkBox = v.findViewById(R.id.saved_check);
            rightGapView = v.findViewById(R.id.right_gap);
            notInterestView.setOnClickListener(this);
            v.setOnClickListener(this);
        }

        @Override
        final void bindData(int position) {
            ListItem item = items.get(position);
            final ListArticle newsItem = (ListArticle) item.data;
            itemView.setTag(newsItem);
            // The not-interest icon carries the article too, because onClick reads the tag from
            // whichever view was tapped.
            notInterestView.setTag(newsItem);
            titleView.setText(newsItem.title);
            // Both title views get the text, so either block is ready when bindData switches
            // between them.
            title1View.setText(newsItem.title);
            if (editMode) {
                checkBox.setVisibility(View.VISIBLE);
                rightGapView.setVisibility(View.GONE);
                if (allSelected) {
                    checkBox.setChecked(true);
                }
                if (selectionListener != null) {
                    if (selectionListener.isItemSelected(newsItem.id)) {
                        checkBox.setChecked(true);
                    } else {
                        checkBox.setChecked(false);
                    }
                }
            } else {
                checkBox.setVisibility(View.GONE);
                rightGapView.setVisibility(View.VISIBLE);
            }

            // The picture block is used only when hasFeature is false and at least one image URL
            // exists; isClicked then shows the overlay view. Otherwise the alternate block shows,
            // and isClicked picks a grey title color over a dark one.
            if (!hasFeature && newsItem.imgUrls != null && newsItem.imgUrls.size() != 0) {
                altTopLayout.setVisibility(View.GONE);
                topLayout.setVisibility(View.VISIBLE);
                if (newsItem.isClicked) {
                    floatView.setVisibility(View.VISIBLE);
                } else {
                    floatView.setVisibility(View.GONE);
                }
                picContainer.setVisibility(View.VISIBLE);
                // Only the first URL is loaded, with default_latest_news as the placeholder and
                // error image.
                favorService.loadImage(picView.getContext(), newsItem.imgUrls.get(0), picView, R.drawable.default_latest_news, R.drawable.default_latest_news);
            } else {
                altTopLayout.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.GONE);
                picContainer.setVisibility(View.GONE);
                if (newsItem.isClicked) {
                    title1View.setTextColor(Color.parseColor("#9ca0ab"));
                } else {
                    title1View.setTextColor(Color.parseColor("#1b1e25"));
                }
            }

            // Publisher name and logo follow the same rule as in the other article rows.
            if (newsItem.publisher != null) {
                sourceView.setVisibility(View.VISIBLE);
                logoView.setVisibility(View.VISIBLE);
                sourceView.setText(newsItem.publisher.name);
                if (!TextUtils.isEmpty(newsItem.publisher.logo)){
                    logoView.setVisibility(View.VISIBLE);
                    favorService.loadImage(logoView.getContext(),newsItem.publisher.logo, logoView, R.drawable.ic_default, R.drawable.ic_default);
                }else{
                    logoView.setVisibility(View.GONE);
                }
            } else {
                sourceView.setVisibility(View.GONE);
                logoView.setVisibility(View.GONE);
            }
            publishTimeView.setText(TimeAgoUtils.getRelativeTime(newsItem.updateTime,false));
            // Same thousands format as the other rows; for example, 1050 becomes 1.05, which
            // rounds half up to 1.1 and shows as 1.1k.
            long n = newsItem.commentNum;
            if (n < 1000L) {
                commentNumView.setText(String.valueOf(n));
            } else {
                BigDecimal b = BigDecimal.valueOf(n);
                BigDecimal c = BigDecimal.valueOf(1000L);
                float result = b.divide(c).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                commentNumView.setText(String.format(Locale.US, "%.1f", result) + "k");
            }
        }

        @Override
        public final void onClick(View v) {
            // The tag is read before the mode check. The row and the icon both hold the article,
            // so either tap resolves to the same item.
            ListArticle article = (ListArticle) v.getTag();
            if (editMode) {
                allSelected = false;
                checkBox.setChecked(!checkBox.isChecked());
                if (selectionListener != null) {
                    selectionListener.onItemChecked(checkBox.isChecked(), article.id,
                            article.contentType);
                }
            } else {
                int id = v.getId();
                if (id == R.id.not_interest) {
                    // Opens the report screen with the article id and the fixed arguments 0, null
                    // and false.
                    ReportActivity.startReport(activity, article.id, 0, null, false);
                } else {
                    // The upload happens before the detail screen opens. The bundle matches the
                    // video completion bundle except that action is 10 and there is no progress
                    // field.
                    if (newsDataService != null) {
                        Bundle arg = new Bundle();
                        if (AccountHelper.getInstance().userId != null) {
                            arg.putString("userId", AccountHelper.getInstance().userId);
                        }
                        arg.putString("deviceId", DeviceInfo.getInstance().getDeviceId(activity));
                        arg.putString("itemId", article.id);
                        arg.putString("fT", null);
                        arg.putString("sourceType", "1");
                        arg.putString("action", "10");
                        arg.putString("operId", CountryUtils.getChannelId());
                        arg.putString("referrer", "save");
                        arg.putString("version", AppInfo.getVersionName());
                        newsDataService.uploadNewsData(arg);
                    }

                    Intent intent = new Intent(activity, NewsDetailActivity.class);
                    intent.putExtra("key_news_id", article.id);
                    intent.putExtra("key_like_number", article.likeNum);
                    activity.startActivity(intent);
                }
            }
        }
    }
}
