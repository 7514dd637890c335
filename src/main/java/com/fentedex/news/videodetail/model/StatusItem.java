package com.fentedex.news.videodetail.model;

/**
 * Status row that carries a single count, which starts at 0.
 */
public final class StatusItem {

    public int count;
}
