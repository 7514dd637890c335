/*
 * Holds one shared instance whose fields the video-detail Retrofit callbacks fill in. Two latches,
 * each starting at two, decide when results are handed on: comment callbacks write commentList,
 * postCommentList, commentCount and the like fields, while video callbacks write video, videoList
 * and errorCodes. reset() restarts only the comment side; the video latch, video data and error
 * codes are set up once per instance and are not reset in this class.
 */
package com.fentedex.news.videodetail;

import com.fentedex.news.data.BaseResponse;
import com.fentedex.news.data.CircleBaseResponse;
import com.fentedex.news.data.Comment;
import com.fentedex.news.data.ListVideo;
import com.fentedex.news.data.MatchPostInfoResponse;
import com.fentedex.news.network.ApiFactory;
import com.fentedex.news.network.ApiService;
import com.fentedex.news.videodetail.model.DetailItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import retrofit2.Call;

public final class VideoDetailRepository {

    /**
     * video详情页的retrofit请求数量
     */
    private static final int REQUEST_CALL_COUNT_DETAILS_COMMENT = 2;
    /**
     * Two calls feed each latch: the video request and the video-list request.
     */
    private static final int REQUEST_CALL_COUNT_DETAILS_VIDEO = 2;

    ApiService apiService;
    CountDownLatch commentLatch;
    CountDownLatch videoLatch;

    List<DetailItem> commentList = new ArrayList<>();
    List<DetailItem> postCommentList = new ArrayList<>();
    List<DetailItem> videoList = new ArrayList<>();
    List<Integer> errorCodes = new ArrayList<>();
    ListVideo video;
    int commentCount;
    // 点赞信息
    boolean liked;
    int likeCount;

    Call<BaseResponse<ListVideo>> videoCall;
    Call<CircleBaseResponse<List<Comment>>> commentsCall;
    // video列表
    Call<BaseResponse<List<ListVideo>>> videoListCall;
    // 获取该帖子的评论
    Call<MatchPostInfoResponse> matchPostCall;

    private VideoDetailRepository() {
        apiService = ApiFactory.createService(ApiService.class);
        commentLatch = new CountDownLatch(REQUEST_CALL_COUNT_DETAILS_COMMENT);
        videoLatch = new CountDownLatch(REQUEST_CALL_COUNT_DETAILS_VIDEO);
    }

    private static VideoDetailRepository instance;

    /**
     * Creates the instance on first call and returns the same one afterwards, so every callback
     * given it shares one set of latches and lists.
     */
    public static VideoDetailRepository getInstance() {
        if (instance == null) {
            instance = new VideoDetailRepository();
        }
        return instance;
    }

    /**
     * 重置评论请求计数器，清理评论数据
     */
    public final void reset() {
        // A new latch of two is needed because a CountDownLatch cannot be re-armed; with the old
        // one already at zero, each of the next comment responses would find the count at zero and
        // report on its own.
        commentLatch = null;
        commentLatch = new CountDownLatch(REQUEST_CALL_COUNT_DETAILS_COMMENT);
        commentList.clear();
        postCommentList.clear();
        // liked and likeCount are left unchanged.
        commentCount = 0;
    }

}
