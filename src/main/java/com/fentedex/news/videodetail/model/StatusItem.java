package com.fentedex.news.videodetail.model;

/**
 * Status row that carries a single status code: -1 no related videos, -3 no comments, -4 comments
 * failed, -7 video failed, -8 related videos failed.
 */
public final class StatusItem {

    public int code;
}
