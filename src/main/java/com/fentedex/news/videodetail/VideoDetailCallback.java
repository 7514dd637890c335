/*
 * Lets the repository's callbacks deliver comment data, a comment error, or video results.
 */
package com.fentedex.news.videodetail;

import java.util.List;

public interface VideoDetailCallback<P, T> {

    void onDataLoaded(P video, T list);

    void onError();

    void onAllLoaded(P video, T list, List<Integer> errorCodes);
}
