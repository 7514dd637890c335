package com.fentedex.news.base;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Item animator of the app's lists: the default fades and moves, shortened so inserted comments
 * and share targets appear without holding up the next scroll.
 */
public class NewsItemAnimator extends DefaultItemAnimator {

    public NewsItemAnimator() {
        setAddDuration(120);
        setRemoveDuration(120);
        setMoveDuration(200);
        setChangeDuration(200);
    }
}
