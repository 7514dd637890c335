/*
 * Stores a refresh layout reference together with X and Y offsets, both starting at zero.
 */
package com.fentedex.news.widget.pullrefreshlayout;

public final class ScrollState {

    PullRefreshLayout refreshLayout;
    int offsetX = 0;
    int offsetY = 0;

    ScrollState(PullRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }
}
