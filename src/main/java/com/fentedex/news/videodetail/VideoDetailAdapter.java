/*
 * Turns the list of DetailItem rows into views: onCreateViewHolder picks a holder class by view
 * type, and onBindViewHolder dispatches on that class and casts each row's value. Comment rows
 * send like toggles through apiService to LikeCallback and pass reply taps to ReplyClickListener.
 * The "more comments" row loads the next page of latest comments when it binds, inserting the page
 * just above itself and removing itself after a short page. A like tap and a more-comments load
 * both send topicId as it stands at that moment.
 */
package com.fentedex.news.videodetail;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fentedex.news.data.Comment;
import com.fentedex.news.data.MatchPostInfoResponse;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.util.TimeAgoUtils;
import com.fentedex.news.videodetail.model.CommentItem;
import com.fentedex.news.videodetail.model.DetailItem;
import com.fentedex.news.videodetail.model.MoreCommentsItem;
import com.fentedex.news.videodetail.model.StatusItem;
import com.fentedex.news.videodetail.model.VideoBean;
import com.fentedex.news.videodetail.model.VideoInfoItem;
import com.fentedex.news.videodetail.model.VideoItemInfo;
import com.fentedex.news.widget.base.ShareLikeRegionView;
import com.transsnet.news.more.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Rows of the video detail page, one view type per DetailItem.viewType: 0 info, 1 like and share, 2
 * and 3 related video, 4 hot and 5 latest comment, 6 "more comments", 7 status. The activity
 * inserts rows with addItems/addItem and sends the notify calls itself.
 */
public final class VideoDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Latest comments come in pages of this size; a shorter page is the last one. */
    private static final int COMMENT_PAGE = 20;

    /**
     * Context for inflating the like bar, Glide loads and strings, for starting activities, and
     * for dropping replies that arrive while it is finishing.
     */
    final FragmentActivity activity;
    final List<DetailItem> items;
    /** The video's post; its comments and likes are asked for under this id. */
    String topicId;
    private final ApiService apiService;

    public VideoDetailAdapter(FragmentActivity activity, List<DetailItem> items) {
        this.activity = activity;
        // Keeps the caller's list itself, not a copy, so rows added from either side land in the
        // same list; each change still needs its own notify call.
        this.items = items;
        apiService = ApiFactory.createService(ApiService.class);
    }

    public void addItems(int position, List<DetailItem> newItems) {
        items.addAll(position, newItems);
    }

    public void addItem(int position, DetailItem item) {
        items.add(position, item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row's own viewType picks the holder; values other than 0 to 5 fall to the default
        // case in onCreateViewHolder and get a StatusHolder.
        return items.get(position).viewType;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Types 2 and 3 share the related-video layout and 4 and 5 the comment layout; 6, 7 and
        // any other value get the status layout.
        switch (viewType) {
            case 0:
                return new InfoHolder(inflater.inflate(R.layout.item_video_detail_info, parent, false));
            case 1:
                // The like bar is built in code rather than inflated, so it is given full-width
                // RecyclerView layout params here.
                ShareLikeRegionView region = new ShareLikeRegionView(activity);
                region.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                region.setActivity(activity);
                return new StatsHolder(region);
            case 2:
            case 3:
                return new RelatedHolder(inflater.inflate(R.layout.item_video_detail_related, parent, false));
            case 4:
            case 5:
                return new CommentHolder(inflater.inflate(R.layout.item_video_detail_comment, parent, false));
            default:
                return new StatusHolder(inflater.inflate(R.layout.item_video_detail_status, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DetailItem item = items.get(position);
        // Dispatch follows the holder class, and each cast assumes the row's value matches its
        // viewType, so a mismatch throws ClassCastException; viewType 4 marks hot comments.
        // StatusHolder serves the last two branches, which tell a more-comments row by its value's
        // class.
        if (holder instanceof InfoHolder) {
            ((InfoHolder) holder).bind((VideoInfoItem) item.value);
        } else if (holder instanceof StatsHolder) {
            ((ShareLikeRegionView) holder.itemView).setVideoBean((VideoBean) item.value);
        } else if (holder instanceof RelatedHolder) {
            ((RelatedHolder) holder).bind((VideoItemInfo) item.value);
        } else if (holder instanceof CommentHolder) {
            ((CommentHolder) holder).bind((CommentItem) item.value, item.viewType == 4);
        } else if (item.value instanceof MoreCommentsItem) {
            ((StatusHolder) holder).bindMore(item);
        } else {
            ((StatusHolder) holder).bind((StatusItem) item.value);
        }
    }

    /** Title, publisher and age of the video. */
    final class InfoHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView source;

        InfoHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.video_detail_title);
            source = itemView.findViewById(R.id.video_detail_source);
        }

        void bind(VideoInfoItem info) {
            title.setText(info.title);
            // Publisher and age are joined with " · " only when both are present: "Daily" with a
            // three-day-old timestamp gives "Daily · 3 days ago", and with no publisher only the
            // age shows.
            StringBuilder text = new StringBuilder();
            if (!TextUtils.isEmpty(info.publisherName)) {
                text.append(info.publisherName);
            }
            // The timestamp is boxed, so a null or non-positive value leaves the age out.
            if (info.timestamp != null && info.timestamp > 0) {
                text.append(text.length() > 0 ? " · " : "").append(TimeAgoUtils.getTimeAgo(info.timestamp));
            }
            source.setText(text);
        }
    }

    /** The like and share bar (ShareLikeRegionView), bound to the page's VideoBean. */
    static final class StatsHolder extends RecyclerView.ViewHolder {
        StatsHolder(View itemView) {
            super(itemView);
        }
    }

    /** A related video; a tap opens its own detail page. */
    final class RelatedHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView cover;
        final TextView title;
        final TextView publisher;
        final TextView duration;
        /**
         * The last bound video, which onClick reads for the ids it passes on.
         */
        VideoItemInfo video;

        RelatedHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.video_related_cover);
            title = itemView.findViewById(R.id.video_related_title);
            publisher = itemView.findViewById(R.id.video_related_publisher);
            duration = itemView.findViewById(R.id.video_related_duration);
            itemView.setOnClickListener(this);
        }

        void bind(VideoItemInfo info) {
            video = info;
            title.setText(info.title);
            publisher.setText(info.publisherName);
            duration.setText(info.duration);
            if (!TextUtils.isEmpty(info.coverUrl)) {
                Glide.with(activity).load(info.coverUrl).into(cover);
            }
        }

        @Override
        public void onClick(View v) {
            // Each tap starts a new detail page for the related video, with its videoId and
            // topicId as extras.
            Intent intent = new Intent(activity, VideoDetailActivity.class);
            intent.putExtra("videoId", video.videoId);
            intent.putExtra("topicId", video.topicId);
            activity.startActivity(intent);
        }
    }

    /** A hot or latest comment: like it, or open its replies. */
    final class CommentHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final VideoDetailAdapter adapter = VideoDetailAdapter.this;
        final TextView header;
        final ImageView avatar;
        final TextView name;
        final TextView time;
        final TextView text;
        final TextView replies;
        final TextView like;
        Comment comment;

        CommentHolder(View itemView) {
            super(itemView);
            header = itemView.findViewById(R.id.video_comment_header);
            avatar = itemView.findViewById(R.id.video_comment_avatar);
            name = itemView.findViewById(R.id.video_comment_name);
            time = itemView.findViewById(R.id.video_comment_time);
            text = itemView.findViewById(R.id.video_comment_text);
            replies = itemView.findViewById(R.id.video_comment_replies);
            like = itemView.findViewById(R.id.video_comment_like);
            like.setOnClickListener(this);
        }

        void bind(CommentItem item, boolean hot) {
            comment = item.comment;
            // The section header shows only on the row marked first, with hot or latest text by
            // the flag.
            header.setVisibility(item.first ? View.VISIBLE : View.GONE);
            header.setText(hot ? R.string.video_hot_comments : R.string.video_latest_comments);
            name.setText(comment.replyerNickName);
            // A positive createTimestamp gives relative text; otherwise the server's createTime
            // text shows as it came.
            time.setText(comment.createTimestamp > 0 ? TimeAgoUtils.getTimeAgo(comment.createTimestamp) : comment.createTime);
            text.setText(comment.text);
            if (!TextUtils.isEmpty(comment.replyerAvatarUrl)) {
                Glide.with(activity).load(comment.replyerAvatarUrl).into(avatar);
            }
            // A blank like count shows "0", and the button is selected only when like is exactly
            // "1".
            like.setText(TextUtils.isEmpty(comment.likeCount) ? "0" : comment.likeCount);
            like.setSelected(TextUtils.equals("1", comment.like));
            // Exactly one reply uses its own string; any other count, zero included, fills
            // reply_num with the number.
            replies.setText(comment.replyCnt == 1 ? activity.getString(R.string.single_reply)
                    : activity.getString(R.string.reply_num, comment.replyCnt));
            // A new listener per bind keeps taps on the reply count and on the text tied to the
            // comment now shown, since holders are reused.
            ReplyClickListener replyClick = new ReplyClickListener(this, comment);
            replies.setOnClickListener(replyClick);
            text.setOnClickListener(replyClick);
        }

        @Override
        public void onClick(View v) {
            // The request flips the state: a liked comment sends "0", any other "1". LikeCallback
            // gets the state from before the tap and the adapter position at tap time.
            boolean liked = TextUtils.equals("1", comment.like);
            apiService.circleLike(topicId, comment.commentId, liked ? "0" : "1")
                    .enqueue(new LikeCallback(this, comment, liked, getAdapterPosition()));
        }
    }

    /** A status row (StatusItem.code) or the "more comments" row that loads the next page. */
    final class StatusHolder extends RecyclerView.ViewHolder {
        final TextView text;

        StatusHolder(View itemView) {
            super(itemView);
            // The whole item view is the text, so the status layout's root must be a TextView.
            text = (TextView) itemView;
        }

        void bind(StatusItem status) {
            // Clears the retry listener a failed more-comments load may have set, since the same
            // holder class serves both kinds of row.
            text.setOnClickListener(null);
            // Only codes -1, -3, -4, -7 and -8 have text; any other code leaves the row blank.
            switch (status.code) {
                case -1:
                    text.setText(R.string.video_no_related);
                    break;
                case -3:
                    text.setText(R.string.no_comments_available);
                    break;
                case -4:
                    text.setText(R.string.video_comments_failed);
                    break;
                case -7:
                    text.setText(R.string.video_load_failed);
                    break;
                case -8:
                    text.setText(R.string.video_related_failed);
                    break;
                default:
                    text.setText("");
                    break;
            }
        }

        /** Showing the row asks for the latest comments after more.postId, once per page. */
        void bindMore(final DetailItem row) {
            final MoreCommentsItem more = (MoreCommentsItem) row.value;
            text.setOnClickListener(null);
            text.setText(R.string.video_more_comments);
            // The in-flight call lives on the row's item, not the holder, so rebinding while
            // scrolling sends no second request for the same page, and a row whose last page has
            // loaded sends none.
            if (more.call != null || more.loaded) {
                return;
            }
            more.loading = true;
            more.call = apiService.getAllComments(topicId, null, more.postId, "3");
            more.call.enqueue(new Callback<MatchPostInfoResponse>() {
                @Override
                public void onResponse(Call<MatchPostInfoResponse> call, Response<MatchPostInfoResponse> response) {
                    more.loading = false;
                    // The row is looked up again because rows may have moved while the request
                    // ran; -1 means it was removed, and the reply is dropped.
                    int position = items.indexOf(row);
                    if (activity.isFinishing() || position < 0) {
                        return;
                    }
                    MatchPostInfoResponse body = response.body();
                    // A missing or failed body takes the failure path, which shows the retry text.
                    if (body == null || !body.isSuccessful()) {
                        onFailure(call, null);
                        return;
                    }
                    // A successful reply with no post or no comments becomes an empty page, which
                    // the size check below treats as the last one.
                    List<Comment> comments = body != null && body.isSuccessful() && body.post != null
                            && body.post.comments != null ? body.post.comments : new ArrayList<Comment>();
                    List<DetailItem> page = new ArrayList<>();
                    for (Comment comment : comments) {
                        DetailItem<CommentItem> item = new DetailItem<>();
                        item.viewType = 5;
                        item.value = new CommentItem();
                        item.value.comment = comment;
                        page.add(item);
                    }
                    // The page goes in at the more row's own position, pushing that row down by
                    // the page size.
                    addItems(position, page);
                    notifyItemRangeInserted(position, page.size());
                    // With the row at 12 and a short page of 7, rows 12 to 18 are inserted and the
                    // row, now at 19, is removed. A full page of 20 moves the cursor to the last
                    // comment's id and clears call, so the next bind asks for the page after it.
                    if (comments.size() < COMMENT_PAGE) {
                        more.loaded = true;
                        items.remove(row);
                        notifyItemRemoved(position + page.size());
                    } else {
                        more.postId = comments.get(comments.size() - 1).commentId;
                        more.call = null;
                    }
                }

                @Override
                public void onFailure(Call<MatchPostInfoResponse> call, Throwable t) {
                    // Clearing call lets the guard in bindMore pass again, so the retry tap below
                    // starts a new request for the same page.
                    more.loading = false;
                    more.call = null;
                    text.setText(R.string.load_failed);
                    text.setOnClickListener(v -> bindMore(row));
                }
            });
        }
    }
}
