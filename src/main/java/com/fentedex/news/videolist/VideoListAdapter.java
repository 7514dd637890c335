/*
 * Binds a list of ListVideo rows to inline video players and routes taps on them. Each
 * VideoItemHolder builds its own PlaybackControl once, and bind() points that player at the
 * current video, fills the text and icons, and switches between the inline player and a static
 * no-picture layout according to picMode, which VideoListFragment's receiver updates. bind()
 * stores the video as the row's tag so that onClick can read it back. A click opens
 * VideoDetailActivity, shares the video or passes back to the player manager. Views, completions
 * and clicks are reported to NewsDataService in bundles built by buildActionBundle.
 */
package com.fentedex.news.videolist;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentedex.news.abtest.AppConfig;
import com.fentedex.news.appinfo.AppInfo;
import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.data.ListVideo;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.storage.DeviceInfo;
import com.news.player.util.DisplayUtils;
import com.fentedex.news.util.ServiceLocator;
import com.fentedex.news.util.ShareUtils;
import com.fentedex.news.videodetail.VideoDetailActivity;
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

public final class VideoListAdapter extends RecyclerView.Adapter {

    private FragmentActivity activity;
    /**
     * Shared with VideoListFragment, which replaces, appends to and removes from this list
     * directly and then notifies the adapter.
     */
    List<ListVideo> videos;
    /**
     * Every upload checks this for null first, so a missing service only skips reporting.
     */
    private NewsDataService newsDataService;
    /**
     * Passed unchanged to adjustLayout as its third argument.
     */
    private int sourceId = 202;
    private ApiService apiService;
    /**
     * VideoListFragment sets this to itself, and its pending-feedback step calls it after removing
     * a row.
     */
    VideoListAdapter.OnVideoSelectedListener listener;
    /** The player of the row that last opened the detail page, which continues it on return. */
    PlaybackControl detailPlayer;
    /**
     * True in no-picture mode: rows show a static image, title and duration instead of the inline
     * player, and the whole row opens the detail page. The value is read once here and refreshed
     * by the fragment's PicModeReceiver.
     */
    boolean picMode = AppConfig.isNoPicMode();

    public VideoListAdapter(FragmentActivity activity, List<ListVideo> videos) {
        this.activity = activity;
        this.videos = videos;
        newsDataService = ServiceLocator.getService(NewsDataService.class);
        apiService = ApiFactory.createService(ApiService.class);
    }

    @Override
    public final int getItemCount() {
        // A null list counts as empty, so RecyclerView draws no rows.
        return null == videos ? 0 : videos.size();
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every view type gets the same holder. Inflating with a null parent drops the layout
        // root's params, so setItemVisibility in bind supplies RecyclerView params instead.
        return new VideoItemHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_video_list_normal, null, false));
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates VideoItemHolder.
     */
    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((VideoViewHolder) holder).bind(position);
    }

    /**
     * Base for row holders: onBindViewHolder needs only bind(position), which reads the row from
     * videos.
     */
    abstract class VideoViewHolder extends RecyclerView.ViewHolder {

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        abstract void bind(int position);
    }

    /**
     * Implemented by VideoListFragment, which turns the callback into
     * presenter.deleteVideo(contentId).
     */
    public interface OnVideoSelectedListener {
        void onVideoSelected(String contentId);
    }

    /**
     * Row holder for one video. It keeps one PlaybackControl for its whole lifetime and registers
     * itself as the click listener for the publisher area, share, comment, the three share icons
     * inside the player and the player's back button.
     */
    private final class VideoItemHolder extends VideoViewHolder implements View.OnClickListener {

        ImageView noPicImage;
        BaseVideoView videoView;
        PlaybackControl player;
        CircleImageView publisherIcon;
        LinearLayout publishContainer;
        TextView titleView;
        TextView publisherView;
        TextView favorCountView;
        TextView commentView;
        TextView shareView;
        TextView durationView;
        TextView previewDurationView;
        TextView previewTitleView;
        TextView replayTextView;
        LikeButton likeButton;
        View divider;
        ImageView facebookShare;
        ImageView whatsappShare;
        ImageView twitterShare;
        ImageView backButton;

        public VideoItemHolder(@NonNull View itemView) {
            super(itemView);

            videoView = itemView.findViewById(R.id.list_video_item);
            titleView = itemView.findViewById(R.id.video_title);
            publisherView = itemView.findViewById(R.id.video_publisher);
            favorCountView = itemView.findViewById(R.id.video_favor_cnt);
            commentView = itemView.findViewById(R.id.video_comment);
            shareView = itemView.findViewById(R.id.video_share);
            likeButton = itemView.findViewById(R.id.video_like);
            durationView = itemView.findViewById(R.id.no_pic_duration);
            publisherIcon = itemView.findViewById(R.id.publisher_icon);
            backButton = itemView.findViewById(R.id.exo_top_back);
            divider = itemView.findViewById(R.id.divider);
            publishContainer = itemView.findViewById(R.id.publish_container);

            noPicImage = itemView.findViewById(R.id.no_pic_img);
            // These views live inside the video view's own layout, so they are looked up there
            // rather than on the row.
            previewTitleView = videoView.findViewById(R.id.video_preview_title);
            previewDurationView = videoView.findViewById(R.id.preview_duration);
            replayTextView = videoView.findViewById(R.id.exo_replay_txt);
            facebookShare = videoView.findViewById(R.id.share_fb);
            twitterShare = videoView.findViewById(R.id.share_twitter);
            whatsappShare = videoView.findViewById(R.id.share_whatsapp);
            // Each holder builds its player only once and bind changes only the source, so a
            // recycled row reuses the same player for another video.
            player = new VideoPlayerManager.Builder(activity, videoView).player;
            // like state changes are not handled here
            likeButton.setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {
                }

                @Override
                public void unLiked(LikeButton likeButton) {
                }
            });

            publishContainer.setOnClickListener(this);
            shareView.setOnClickListener(this);
            commentView.setOnClickListener(this);
            facebookShare.setOnClickListener(this);
            twitterShare.setOnClickListener(this);
            whatsappShare.setOnClickListener(this);
            backButton.setOnClickListener(this);
        }

        /**
         * Reads videos[position]. A null entry returns at once and leaves the views as they were
         * last bound.
         */
        @Override
        final void bind(int position) {
            ListVideo video =  videos.get(position);
            if(video == null){
                return;
            }

            // No-picture mode hides the player and shows the static row. The else branch undoes
            // each of these changes, which a recycled holder needs because picMode may have
            // changed between binds.
            if (picMode) {
                videoView.setVisibility(View.GONE);
                noPicImage.setVisibility(View.VISIBLE);
                durationView.setVisibility(View.VISIBLE);
                // enable item click
                itemView.setOnClickListener(this);
                titleView.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
            } else {
                videoView.setVisibility(View.VISIBLE);
                noPicImage.setVisibility(View.GONE);
                durationView.setVisibility(View.GONE);
                // disable item click
                itemView.setOnClickListener(null);
                titleView.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            }

            // The share, comment and favor icons are set to 16dp squares on the start side, while
            // the replay icon keeps its intrinsic size.
            int drawableSize = DisplayUtils.dpToPx(activity, 16);
            Drawable drawableShare = AppCompatResources.getDrawable(activity, R.drawable.ic_share_list);
            drawableShare.setBounds(0, 0, drawableSize, drawableSize);
            shareView.setCompoundDrawablesRelative(drawableShare, null, null, null);

            Drawable drawableComment = AppCompatResources.getDrawable(activity, R.drawable.ic_comment_list);
            drawableComment.setBounds(0, 0, drawableSize, drawableSize);
            commentView.setCompoundDrawablesRelative(drawableComment, null, null, null);

            Drawable drawableVideo = AppCompatResources.getDrawable(activity, R.drawable.ic_news_video_replay);
            replayTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawableVideo, null, null, null);

            Drawable drawableFavor = AppCompatResources.getDrawable(activity, R.drawable.ic_favor_list);
            drawableFavor.setBounds(0, 0, drawableSize, drawableSize);
            favorCountView.setCompoundDrawablesRelative(drawableFavor, null, null, null);

            // A zero dimension gives no usable ratio, so the layout is adjusted only when both
            // height and width are nonzero.
            if (video.height != 0 && video.width != 0) {
                videoView.adjustLayout(video.height, video.width, sourceId, 0, 0);
            }

            // onClick reads the video back from this tag, so the tag must be set on every bind of
            // a recycled row.
            itemView.setTag(R.string.video_tag_key, video);
            final ListVideo v = video;
            likeButton.setTag(Integer.valueOf(position));
            // Only the string "1" counts as liked; null or any other value shows the button as
            // unliked.
            final boolean isLiked = TextUtils.equals("1", video.like);
            likeButton.setLiked(isLiked);

            // The listener is replaced on every bind and captures v, so a completion reports the
            // id of the video bound now, not of an earlier one.
            player.setPlaybackListener(new ReadyListener() {
                @Override
                public void onCompletion() {
                    // video played to the end
                    if (null != newsDataService) {
                        newsDataService.uploadNewsData(buildActionBundle(v.id, "04"));
                    }
                }
            });

            if (!TextUtils.isEmpty(video.videoUrl)) {
                player.setSource(Uri.parse(video.videoUrl));
            }
            player.setVideoTag(video.id);
            if (!TextUtils.isEmpty(video.title)) {
                player.setControlTitle(video.title);
            } else {
                player.setControlTitle("");
            }

            // Duration and size go to the player only when both are present.
            if (null != video.size && null != video.durationNum) {
                player.setDurationAndSize(video.durationNum, video.size);
            }

            // Only the first cover URL is loaded, into the player's preview image. A null or empty
            // list leaves the preview unchanged.
            if (null != video.coverUrls && video.coverUrls.size() > 0) {
                Glide.with(activity).load(video.coverUrls.get(0)).into(player.getPreview());
            }
            // When a duration exists, the static duration view keeps the visibility set by the
            // mode branch above, so it shows only in no-picture mode.
            if (!TextUtils.isEmpty(video.duration)) {
                previewDurationView.setVisibility(View.VISIBLE);
                previewDurationView.setText(video.duration);
                durationView.setText(video.duration);
            } else {
                previewDurationView.setVisibility(View.GONE);
                durationView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(video.title)) {
                titleView.setText(video.title);
                previewTitleView.setText(video.title);
            } else {
                titleView.setText("");
                previewTitleView.setText("");
            }

            // in no-picture mode an item without a title is hidden
            if (TextUtils.isEmpty(video.title) && picMode) {
                setItemVisibility(this, View.GONE);
            } else {
                setItemVisibility(this, View.VISIBLE);
            }

            // The publisher icon is always hidden. Only the name is shown, and it is empty when
            // there is no publisher.
            publisherIcon.setVisibility(View.GONE);
            if (video.publisher != null){
                publisherView.setText(video.publisher.name);
            } else {
                publisherView.setText("");
            }

            if (video.likeNum != null) {
                // Likes show as the raw number, while comments go through formatCount, so 1250
                // likes read "1250" but 1250 comments read "1.3k".
                favorCountView.setText(String.valueOf(video.likeNum));
            } else {
                favorCountView.setText("");
            }

            if (video.commentNum != null) {
                commentView.setText(formatCount(video.commentNum));
            } else {
                commentView.setText("");
            }

            // Action "01" is sent on every bind, so a rebind caused by notifyDataSetChanged or by
            // scrolling back sends it again.
            if (null != newsDataService) {
                newsDataService.uploadNewsData(buildActionBundle(video.id, "01"));
            }
        }

        /**
         * Takes the video from the row's tag, not from the clicked view, so the share icons inside
         * the player report the same video as the row. In no-picture mode every registered click,
         * share included, opens the detail page. Otherwise the clicked view's id picks the action.
         * Action "10" is sent for each click that found a video, including back.
         */
        @SuppressWarnings("WrongConstant")
        @Override
        public final void onClick(View v) {
            ListVideo video = (ListVideo) itemView.getTag(R.string.video_tag_key);
            if (video == null) {
                return;
            }

            if (picMode) {
                Intent intent = new Intent(activity, VideoDetailActivity.class);
                intent.putExtra("videoId", video.id);
                intent.putExtra("topicId", video.topicId);
                activity.startActivity(intent);

            } else {
                // Built before the switch on every click, though only the share cases use it.
                final String content = ShareUtils.buildVideoShareText(video);
                switch (v.getId()) {
                    case R.id.exo_top_back:
                        VideoPlayerManager.getInstance().handleBackPressed();
                        break;
                    case R.id.publish_container:
                    case R.id.video_comment:
                    case R.id.video_like:
                        // The current position goes to the detail page as videoPos, and this row's
                        // player is saved so that VideoListFragment.onActivityResult can put it
                        // back into VideoPlayerManager on return.
                        long position = player.getCurrentPosition();
                        detailPlayer = player;
                        Intent intent = new Intent(activity, VideoDetailActivity.class);
                        intent.putExtra("videoId", video.id);
                        intent.putExtra("topicId", video.topicId);
                        intent.putExtra("videoPos", position);
                        if (v.getId() == R.id.video_comment){
                            // open detail page to comment
                            intent.putExtra("commentClick", true);
                        }
                        // Request code 10000 is matched in VideoListFragment.onActivityResult.
                        // VideosActivity forwards the result there because the page is started on
                        // the activity.
                        activity.startActivityForResult(intent, 10000);
                        break;
                    case R.id.video_share:
                        ShareUtils.showShareDialog(activity.getSupportFragmentManager(), content, null);
                        break;
                    case R.id.share_fb:
                        // Each share icon passes its target app's package name to
                        // ShareUtils.shareText.
                        ShareUtils.shareText(activity, "com.facebook.katana", content, null);
                        break;
                    case R.id.share_twitter:
                        ShareUtils.shareText(activity, "com.twitter.android", content, null);
                        break;
                    case R.id.share_whatsapp:
                        ShareUtils.shareText(activity, "com.whatsapp", content, null);
                        break;
                    default:
                        break;
                }
            }
            if (null != newsDataService) {
                newsDataService.uploadNewsData(buildActionBundle(video.id, "10"));
            }
        }
    }

    /**
     * Builds the analytics payload sent to NewsDataService. userId is added only when
     * AccountHelper has one, and itemId and action come from the arguments. fT is always null and
     * sourceType is always "1". Only action "04", which is sent on completion, adds progress
     * "1.0".
     */
    private Bundle buildActionBundle(String itemId, String action) {
        Bundle data = new Bundle();
        if (AccountHelper.getInstance().userId != null) {
            data.putString("userId", AccountHelper.getInstance().userId);
        }
        data.putString("deviceId", DeviceInfo.getInstance().getDeviceId(activity));
        data.putString("itemId", itemId);
        data.putString("fT", null);
        data.putString("sourceType", "1");
        data.putString("action", action);
        if (action.equals("04")) {
            data.putString("progress", "1.0");
        }
        data.putString("version", AppInfo.getVersionName());
        return data;
    }

    /**
     * Hides or shows a row in a way RecyclerView honours: GONE also sets 0 by 0 params so the row
     * takes no space, and VISIBLE restores full width with wrapped height. Any other visibility,
     * such as INVISIBLE, changes nothing.
     */
    static void setItemVisibility(VideoViewHolder holder, int visibility) {
        if (visibility == View.VISIBLE) {
            holder.itemView.setVisibility(visibility);
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT));
        } else if (visibility == View.GONE) {
            holder.itemView.setVisibility(visibility);
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
        }
    }

    /**
     * Counts below 1000, negatives included, are printed as they are. Larger counts are divided by
     * 1000, which is exact because dividing by a power of ten always terminates, then rounded half
     * up to one decimal and printed with a US decimal point. For example, 1250 gives 1.25, rounds
     * to 1.3 and prints "1.3k"; 1000 gives "1.0k"; 999950 rounds to 1000.0 and prints "1000.0k".
     */
    static String formatCount(long count) {
        if (count < 1000) {
            return String.valueOf(count);
        }

        BigDecimal countDecimal = BigDecimal.valueOf(count);
        BigDecimal newsCommentsCountK = countDecimal.divide(BigDecimal.valueOf(1000));
        Float countNewsFloat = newsCommentsCountK.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        return String.format(Locale.US, "%.1f", countNewsFloat) + "k";
    }
}
