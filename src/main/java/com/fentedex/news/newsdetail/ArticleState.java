/*
 * Mutable holder pairing one list article with its liked flag and like count.
 */
package com.fentedex.news.newsdetail;

import com.fentedex.news.data.ListArticle;

public final class ArticleState {

    public ListArticle article;
    public boolean liked = false;
    public int likeCount;
}
