/*
 * Row data holding a list of follow labels, reported to the adapter as item type -5.
 */
package com.fentedex.news.feed.holder;

import com.fentedex.news.data.BaseData;
import com.fentedex.news.data.FollowLabelData;

import java.util.List;

public final class FollowLabelListData extends BaseData {

    public List<FollowLabelData> follows;

    @Override
    public final int getType() {
        return -5;
    }
}
