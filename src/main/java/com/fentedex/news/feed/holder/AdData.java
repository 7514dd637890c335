package com.fentedex.news.feed.holder;

import com.fentedex.news.data.BaseData;

/**
 * The list-ad row of the for_you feed. Its image and link live in AppConfig, so the row carries no
 * data of its own.
 */
public final class AdData extends BaseData {

    @Override
    public int getType() {
        return -3;
    }
}
