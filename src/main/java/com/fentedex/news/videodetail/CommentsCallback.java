/*
 * Turns the comment-list response into view-type-4 rows added to the shared repository's
 * commentList, then reports through VideoDetailCallback once the repository's comment latch
 * reaches zero. MatchPostCallback counts down the same latch, so whichever of the two finishes
 * last hands both commentList and postCommentList over together.
 */
package com.fentedex.news.videodetail;

import com.fentedex.news.data.CircleBaseResponse;
import com.fentedex.news.data.Comment;
import com.fentedex.news.videodetail.model.CommentItem;
import com.fentedex.news.videodetail.model.DetailItem;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class CommentsCallback implements Callback<CircleBaseResponse<List<Comment>>> {

    final VideoDetailRepository repository;
    final VideoDetailCallback callback;

    CommentsCallback(VideoDetailRepository repository, VideoDetailCallback callback) {
        this.repository = repository;
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<CircleBaseResponse<List<Comment>>> call, Response<CircleBaseResponse<List<Comment>>> response) {
        // Counted down before the cancel check, so a cancelled call still uses up its share of the
        // latch but never reports.
        repository.commentLatch.countDown();
        if (call.isCanceled()) {
            return;
        }
        if (response.isSuccessful()) {
            CircleBaseResponse<List<Comment>> base = response.body();
            if (base != null && base.isSuccessful() && base.data != null) {
                // Only the first comment of this response is flagged; three comments give first
                // flags true, false, false.
                boolean first = true;
                for (Comment comment : base.data) {
                    DetailItem<CommentItem> item = new DetailItem<>();
                    CommentItem itemInfo = new CommentItem();
                    item.viewType = 4;
                    item.value = itemInfo;
                    itemInfo.comment = comment;
                    if (first) {
                        itemInfo.first = true;
                        first = false;
                    }
                    repository.commentList.add(item);
                }
            }
        }
        // Reached only after the other request has also counted down, so both lists hold whatever
        // each callback stored.
        if (repository.commentLatch.getCount() == 0) {
            callback.onDataLoaded(repository.commentList, repository.postCommentList);
        }
    }

    @Override
    public void onFailure(Call<CircleBaseResponse<List<Comment>>> call, Throwable t) {
        // A failure calls onError only if it brings the count to zero; if it comes first, the
        // other callback later calls onDataLoaded instead.
        repository.commentLatch.countDown();
        if (repository.commentLatch.getCount() == 0) {
            callback.onError();
        }
    }

}
