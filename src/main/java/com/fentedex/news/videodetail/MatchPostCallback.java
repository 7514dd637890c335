/*
 * Handles the post-info response, the second of the two requests sharing the repository's comment
 * latch with CommentsCallback. On a successful body it records the post's comment count, like
 * state and like count in the repository, and adds the post's comments as view-type-5 rows to
 * postCommentList. Whichever of the two callbacks brings the latch to zero hands both lists to
 * onDataLoaded, or calls onError when that last one is a failure.
 */
package com.fentedex.news.videodetail;

import android.text.TextUtils;

import com.fentedex.news.data.Comment;
import com.fentedex.news.data.MatchPostInfoResponse;
import com.fentedex.news.videodetail.model.CommentItem;
import com.fentedex.news.videodetail.model.DetailItem;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class MatchPostCallback implements Callback<MatchPostInfoResponse> {

    final VideoDetailRepository repository;
    final VideoDetailCallback callback;

    MatchPostCallback(VideoDetailRepository repository, VideoDetailCallback callback) {
        this.repository = repository;
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<MatchPostInfoResponse> call, Response<MatchPostInfoResponse> response) {
        // Counted down before the cancel check, so a cancelled call still releases its share
        // without reporting.
        repository.commentLatch.countDown();
        if (call.isCanceled()) {
            return;
        }
        if (response.isSuccessful()) {
            MatchPostInfoResponse base = response.body();
            if (base != null && base.isSuccessful() && base.post != null) {
                // An empty comment count becomes 0; any other text is parsed as a decimal int.
                if (TextUtils.isEmpty(base.post.commentCount)) {
                    repository.commentCount = 0;
                } else {
                    repository.commentCount = Integer.parseInt(base.post.commentCount);
                }
                // Only the exact string "1" counts as liked; null or any other value sets liked to
                // false.
                repository.liked = TextUtils.equals("1", base.post.like);
                // likeCount changes only for non-empty, all-digit text; otherwise it keeps its
                // earlier value, which reset() does not clear.
                if (!TextUtils.isEmpty(base.post.likeCount) && TextUtils.isDigitsOnly(base.post.likeCount)) {
                    repository.likeCount = Integer.valueOf(base.post.likeCount);
                }
                // As in CommentsCallback, only the first comment in this response is flagged
                // first; two comments give true then false.
                if (base.post.comments != null) {
                    boolean first = true;
                    for (Comment comment : base.post.comments) {
                        DetailItem<CommentItem> item = new DetailItem<>();
                        CommentItem itemInfo = new CommentItem();
                        item.viewType = 5;
                        item.value = itemInfo;
                        itemInfo.comment = comment;
                        if (first) {
                            itemInfo.first = true;
                            first = false;
                        }
                        repository.postCommentList.add(item);
                    }
                }
            }
        }
        if (repository.commentLatch.getCount() == 0) {
            callback.onDataLoaded(repository.commentList, repository.postCommentList);
        }
    }

    @Override
    public void onFailure(Call<MatchPostInfoResponse> call, Throwable t) {
        repository.commentLatch.countDown();
        if (repository.commentLatch.getCount() == 0) {
            callback.onError();
        }
    }
}
