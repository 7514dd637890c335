package com.fentedex.news.feed.holder;

import com.fentedex.news.data.BaseData;
import com.fentedex.news.data.ListArticle;

import java.util.List;

/**
 * Feed item holding a group of articles shown in a nested list.
 */
public final class ArticleListData extends BaseData {
    public List<ListArticle> articles;
    public boolean enabled = true;
    // Set once the slide-in animation has been played for this item
    public boolean animated;

    @Override
    public int getType() {
        // View type id for this group row. It must differ from -1 and -2 used here.
        return -6;
    }
}
