package com.fentedex.news.data;

/**
 * One ad: its image and the link it opens.
 */
public class Ads {
    public String imgUrl;
    public String linkUrl;
}
