/*
 * Holds a row's post id, a Retrofit call returning MatchPostInfoResponse, and loading and loaded
 * flags.
 */
package com.fentedex.news.videodetail.model;

import com.fentedex.news.data.MatchPostInfoResponse;

import retrofit2.Call;

public final class MoreCommentsItem {

    public String postId;
    public Call<MatchPostInfoResponse> call;
    public boolean loading;
    public boolean loaded;
}
