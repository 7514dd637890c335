/*
 * Row data with no fields, reported as item type -4.
 */
package com.fentedex.news.feed.holder;

import com.fentedex.news.data.BaseData;

public final class PlaceholderData extends BaseData {

    @Override
    public final int getType() {
        return -4;
    }
}
