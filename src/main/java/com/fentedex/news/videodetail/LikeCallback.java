/*
 * Applies the result of a like or unlike request to a comment shown in VideoDetailAdapter. On
 * success it flips the comment's like flag, moves its like count by one and refreshes its row,
 * then looks for one other row holding the same commentId and copies the new values into it. The
 * liked field is the state before the request, so true means the request removed a like.
 */
package com.fentedex.news.videodetail;

import android.text.TextUtils;

import com.fentedex.news.data.CircleBaseResponse;
import com.fentedex.news.data.Comment;
import com.fentedex.news.videodetail.model.CommentItem;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class LikeCallback implements Callback<CircleBaseResponse> {

    final VideoDetailAdapter.CommentHolder holder;
    final Comment comment;
    final boolean liked;
    final int position;

    LikeCallback(VideoDetailAdapter.CommentHolder holder, Comment comment, boolean liked, int position) {
        this.holder = holder;
        this.comment = comment;
        this.liked = liked;
        this.position = position;
    }

    @Override
    public void onResponse(Call<CircleBaseResponse> call, Response<CircleBaseResponse> response) {
        // Nothing changes if the activity is finishing, the call was cancelled, or the body is
        // missing or its result is not 100; onFailure does nothing either.
        if (holder.adapter.activity.isFinishing() || call.isCanceled()) {
            return;
        }
        if (!response.isSuccessful() || response.body() == null || response.body().result != 100) {
            return;
        }
        // An empty count is taken as 0; e.g. liked=true with likeCount "5" stores likeCount "4"
        // and like "0".
        int currentLike = TextUtils.isEmpty(comment.likeCount) ? 0 : Integer.valueOf(comment.likeCount);
        String likeText;
        String currentLikeText;
        if (liked) {
            likeText = "0";
            currentLikeText = String.valueOf(--currentLike);
        } else {
            likeText = "1";
            currentLikeText = String.valueOf(++currentLike);
        }
        comment.likeCount = currentLikeText;
        comment.like = likeText;
        holder.adapter.notifyItemChanged(position);
        // Starts at index 2, skips the row already updated, and stops at the first other match, so
        // at most one duplicate row is refreshed.
        for (int i = 2; i < holder.adapter.items.size(); i++) {
            if (i != position && holder.adapter.items.get(i).value instanceof CommentItem) {
                Comment item = ((CommentItem) holder.adapter.items.get(i).value).comment;
                if (item != null && TextUtils.equals(item.commentId, comment.commentId)) {
                    item.likeCount = currentLikeText;
                    item.like = likeText;
                    holder.adapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    @Override
    public void onFailure(Call<CircleBaseResponse> call, Throwable t) {
    }
}
