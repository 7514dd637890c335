/*
 * Handles the answer to a like or unlike request for one reply row. liked is the comment's state
 * when the request was sent. On a result of 100, the comment's like flag and count are flipped in
 * place and the row at the captured position is redrawn. Failures and other results leave the row
 * unchanged.
 */
package com.fentedex.news.comment;

import android.text.TextUtils;

import com.fentedex.news.data.CircleBaseResponse;
import com.fentedex.news.data.Comment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class ReplyLikeCallback implements Callback<CircleBaseResponse> {
    final RepliesAdapter.ReplyHolder holder;
    final Comment comment;
    final boolean liked;
    final int position;

    ReplyLikeCallback(RepliesAdapter.ReplyHolder holder, Comment comment, boolean liked, int position) {
        this.holder = holder;
        this.comment = comment;
        this.liked = liked;
        this.position = position;
    }

    @Override
    public void onResponse(Call<CircleBaseResponse> call, Response<CircleBaseResponse> response) {
        // Nothing is updated once the screen is finishing or the call was cancelled.
        if (holder.adapter.activity.isFinishing() || call.isCanceled())
            return;
        if (response.isSuccessful() && response.body() != null && response.body().result == 100) {
            // likeCount is kept as a string. "5" with liked true becomes "4" and like "0", and
            // with liked false it becomes "6" and like "1". An empty or missing count counts as 0.
            Integer integer = TextUtils.isEmpty(comment.likeCount) ? 0 : Integer.valueOf(comment.likeCount);
            int likeCount = integer.intValue();
            if (liked){
                likeCount = likeCount -1;
            }else {
                likeCount = likeCount +1;
            }

            String count = String.valueOf(likeCount);
            String likeValue = liked ? "0" : "1";
            comment.likeCount = count;
            comment.like = likeValue;
            // position was captured when the request started, so it names the row as it stood
            // then.
            holder.adapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onFailure(Call<CircleBaseResponse> call, Throwable throwable) {
    }
}
