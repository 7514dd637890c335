package com.fentedex.news.feed.holder;

import com.fentedex.news.data.BaseData;

/**
 * Data item for the refresh row, carrying no fields and only type -1.
 */
public final class RefreshData extends BaseData {

    @Override
    public int getType() {
        return -1;
    }
}
