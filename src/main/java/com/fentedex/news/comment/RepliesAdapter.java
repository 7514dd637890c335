/*
 * Feeds a RecyclerView from one mutable list of rows in which each CommentPageInfo is a load-more
 * footer and every other row is a RecentComment wrapping a Comment. Reply taps start
 * CommentInputActivity through reply, like taps go to the API with ReplyLikeCallback updating the
 * row, and footer taps call loadMore. loadMore splices the next page into the list where the
 * footer stood and adds a fresh footer after it. The holders reach the activity, API service and
 * ids through their adapter reference.
 */
package com.fentedex.news.comment;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.news.data.Comment;
import com.fentedex.news.data.CommentBaseData;
import com.fentedex.news.data.MatchPostInfoResponse;
import com.fentedex.news.data.RecentComment;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.newsdetail.CommentInputActivity;
import com.fentedex.news.newsdetail.CommentPageInfo;
import com.fentedex.news.service.ImageLoader;
import com.fentedex.news.util.CountFormatter;
import com.fentedex.news.util.ServiceLocator;
import com.fentedex.news.widget.CircleImageView;
import com.transsnet.news.more.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Rows of the replies screen: the comment replied to, its replies, and a footer that loads more.
 */
public class RepliesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types come from getItemViewType, where only the row's class decides, not its position.
     */
    private static final int TYPE_REPLY = 0;
    private static final int TYPE_FOOTER = 1;

    final Activity activity;
    final String postId;
    final String commentId;
    /**
     * One service shared by paging in loadMore and by the like requests sent from ReplyHolder.
     */
    final ApiService apiService = ApiFactory.createService(ApiService.class);
    /**
     * loadMore edits this list in place with a remove and an insert, so the list handed in must
     * support both.
     */
    private List<CommentBaseData> data;
    private String currentUserId;

    public RepliesAdapter(Activity activity, String currentUserId, String postId, String commentId, ArrayList<CommentBaseData> data) {
        this.activity = activity;
        this.currentUserId = currentUserId;
        this.postId = postId;
        this.commentId = commentId;
        this.data = data;
    }

    /**
     * Replaces the list wholesale and redraws every row. A loadMore answer that arrives later
     * looks its footer up in the new list and is dropped when the footer is not found there.
     */
    public void setData(List<CommentBaseData> data, String currentUserId) {
        this.data = data;
        this.currentUserId = currentUserId;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Any CommentPageInfo row becomes a footer. onBindViewHolder casts every other row to
        // RecentComment, so no other CommentBaseData subclass may be put in the list.
        return data.get(position) instanceof CommentPageInfo ? TYPE_FOOTER : TYPE_REPLY;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_FOOTER) {
            return new FooterHolder(this, inflater.inflate(R.layout.item_detail_load_more, parent, false));
        }
        return new ReplyHolder(this, inflater.inflate(R.layout.item_detail_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder class mirrors the view type, so this check picks the same cast as
        // getItemViewType.
        if (holder instanceof FooterHolder) {
            ((FooterHolder) holder).bind((CommentPageInfo) data.get(position));
        } else {
            ((ReplyHolder) holder).bind((RecentComment) data.get(position), position);
        }
    }

    /** Opens the input for a reply to comment (the parent itself or one of its replies). */
    final void reply(Comment comment) {
        // The input screen always gets the post id and the parent comment id, plus the name of the
        // author being answered.
        Intent intent = new Intent(activity, CommentInputActivity.class);
        intent.putExtra("to_reply_name", comment.replyerNickName);
        intent.putExtra("key_post_id", postId);
        intent.putExtra("key_comment_id", commentId);
        // When the tapped comment is the parent itself, no target is added and the reply goes to
        // the parent. For a reply inside the thread, its author and id are added as the target.
        // Example: with parent c1, tapping reply c7 adds c7's author as to_user_id and c7 as
        // key_to_comment_id.
        if (!TextUtils.equals(comment.commentId, commentId)) {
            intent.putExtra("to_user_id", comment.replyerUserId);
            intent.putExtra("key_to_comment_id", comment.commentId);
        }
        // The input screen's result comes back to the activity's onActivityResult under request
        // code 123.
        activity.startActivityForResult(intent, 123);
    }

    /** Puts the next page of replies in place of the footer. */
    final void loadMore(final CommentPageInfo pageInfo, final TextView hint) {
        // The footer's own text shows progress. On failure it turns to retry, and because hasMore
        // is unchanged, a new tap asks for the same page again.
        hint.setText(R.string.loading);
        // The page is asked for after the footer's lastCommentId, the id of the last reply already
        // shown.
        apiService.getAllComments(postId, commentId, pageInfo.lastCommentId, "3").enqueue(new Callback<MatchPostInfoResponse>() {
            @Override
            public void onResponse(Call<MatchPostInfoResponse> call, Response<MatchPostInfoResponse> response) {
                MatchPostInfoResponse info = response.body();
                // The footer is located when the answer arrives, not when the request was sent,
                // because rows may have been replaced in between.
                int index = data.indexOf(pageInfo);
                // The answer is dropped when the screen is closing or the footer is no longer in
                // the list, as when an earlier answer for the same footer has already filled its
                // place.
                if (activity.isFinishing() || index < 0) {
                    return;
                }
                if (info == null || info.result != 100) {
                    hint.setText(R.string.retry);
                    return;
                }
                List<CommentBaseData> page = new ArrayList<>();
                if (info.post != null && info.post.comments != null) {
                    // Each returned comment is wrapped as its own base row.
                    for (Comment temp : info.post.comments) {
                        RecentComment c = new RecentComment();
                        c.comments = temp;
                        c.baseCommentId = temp.commentId;
                        page.add(c);
                    }
                }
                // The footer is taken out before the page goes in at the same index, so the new
                // rows take its place. With an empty page, no new footer follows.
                data.remove(index);
                if (page.size() > 0) {
                    CommentPageInfo next = new CommentPageInfo();
                    // Counted before the footer is added: 20 or more replies promise another page,
                    // and fewer end the thread. Example: 20 replies give a footer that loads more
                    // after the 20th reply's id, while 7 give one showing no_more_info.
                    next.hasMore = page.size() >= 20;
                    next.lastCommentId = ((RecentComment) page.get(page.size() - 1)).comments.commentId;
                    next.baseCommentId = commentId;
                    page.add(next);
                }
                data.addAll(index, page);
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<MatchPostInfoResponse> call, Throwable t) {
                hint.setText(R.string.retry);
            }
        });
    }

    /**
     * One comment row. The like answer is handled by ReplyLikeCallback.
     */
    static final class ReplyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final RepliesAdapter adapter;
        final CircleImageView avatar;
        final TextView name;
        final TextView time;
        final TextView text;
        final TextView likeCount;
        final TextView replyButton;
        /**
         * Comment and row index from the last bind; the click handler and the like callback both
         * use them.
         */
        private Comment comment;
        private int position;

        ReplyHolder(RepliesAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
            avatar = itemView.findViewById(R.id.comment_avatar);
            name = itemView.findViewById(R.id.comment_name);
            time = itemView.findViewById(R.id.comment_time);
            text = itemView.findViewById(R.id.comment_text);
            likeCount = itemView.findViewById(R.id.comment_like);
            replyButton = itemView.findViewById(R.id.comment_reply);
            // The hot badge and the nested reply panel are hidden for every row of this list.
            itemView.findViewById(R.id.comment_hot).setVisibility(View.GONE);
            itemView.findViewById(R.id.reply_panel).setVisibility(View.GONE);
            likeCount.setOnClickListener(this);
            replyButton.setOnClickListener(this);
        }

        void bind(RecentComment recent, int position) {
            this.comment = recent.comments;
            this.position = position;
            name.setText(comment.replyerNickName);
            time.setText(comment.createTime);
            // A reply addressed to someone gets the localized to_nickname_prefix with that name in
            // front of its text.
            if (!TextUtils.isEmpty(comment.toNickName)) {
                text.setText(itemView.getContext().getString(R.string.to_nickname_prefix, comment.toNickName) + comment.text);
            } else {
                text.setText(comment.text);
            }
            // Empty or non-numeric counts count as 0. A count of 0 leaves the label blank, and any
            // higher count is shown through CountFormatter.
            int likes = TextUtils.isEmpty(comment.likeCount) || !TextUtils.isDigitsOnly(comment.likeCount) ? 0 : Integer.parseInt(comment.likeCount);
            likeCount.setText(likes > 0 ? CountFormatter.formatCount(likes) : "");
            // Selected state marks the user's own like, which the server sends as like "1".
            likeCount.setSelected("1".equals(comment.like));
            ImageLoader imageLoader = ServiceLocator.getService(ImageLoader.class);
            // Falls back to the default avatar when no ImageLoader is registered or the comment
            // has no avatar url. The same default also serves as the placeholder and error image.
            if (imageLoader == null || TextUtils.isEmpty(comment.replyerAvatarUrl)) {
                avatar.setImageResource(R.drawable.ic_avatar_default);
            } else {
                imageLoader.loadImage(avatar.getContext(), comment.replyerAvatarUrl, avatar, R.drawable.ic_avatar_default, R.drawable.ic_avatar_default);
            }
        }

        @Override
        public void onClick(View v) {
            // Clicks are ignored before the first bind.
            if (comment == null) {
                return;
            }
            if (v == likeCount) {
                // The current state decides the request: a liked comment sends "0" to unlike, and
                // an unliked one sends "1". The row changes only when ReplyLikeCallback gets a
                // success.
                boolean liked = "1".equals(comment.like);
                adapter.apiService.circleLike(adapter.postId, comment.commentId, liked ? "0" : "1")
                        .enqueue(new ReplyLikeCallback(this, comment, liked, position));
            } else {
                // Any other click comes from the reply button.
                adapter.reply(comment);
            }
        }
    }

    /** The footer: loads the next page while more may follow. */
    static final class FooterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final RepliesAdapter adapter;
        final TextView hint;
        private CommentPageInfo pageInfo;

        FooterHolder(RepliesAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
            hint = itemView.findViewById(R.id.load_more_hint);
            itemView.setOnClickListener(this);
        }

        void bind(CommentPageInfo info) {
            pageInfo = info;
            hint.setText(info.hasMore ? R.string.load_more_replies : R.string.no_more_info);
        }

        @Override
        public void onClick(View v) {
            // Taps are ignored once the last page has been reached.
            if (pageInfo != null && pageInfo.hasMore) {
                adapter.loadMore(pageInfo, hint);
            }
        }
    }
}
