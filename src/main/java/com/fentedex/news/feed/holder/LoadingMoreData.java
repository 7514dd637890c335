package com.fentedex.news.feed.holder;

import com.fentedex.news.data.BaseData;

/**
 * Data item for the load-more footer row, carrying no fields and only type -2.
 */
public final class LoadingMoreData extends BaseData {

    @Override
    public int getType() {
        return -2;
    }
}
