/*
 * Opens RepliesActivity for the clicked comment, passing the adapter's topicId as the post id and
 * the comment's commentId, and starts it with request code 123 so the result comes back to the
 * adapter's activity.
 */
package com.fentedex.news.videodetail;

import android.content.Intent;
import android.view.View;

import com.fentedex.news.comment.RepliesActivity;
import com.fentedex.news.data.Comment;

final class ReplyClickListener implements View.OnClickListener {

    final VideoDetailAdapter.CommentHolder holder;
    final Comment comment;

    ReplyClickListener(VideoDetailAdapter.CommentHolder holder, Comment comment) {
        this.holder = holder;
        this.comment = comment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(holder.adapter.activity, RepliesActivity.class);
        intent.putExtra("key_post_id", holder.adapter.topicId);
        intent.putExtra("key_comment_id", comment.commentId);
        holder.adapter.activity.startActivityForResult(intent, 123);
    }
}
