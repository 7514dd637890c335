/*
 * Hides the fragment's update banner when run; posted with a 1500 ms delay after the new-articles
 * banner appears.
 */
package com.fentedex.news.follow;

import android.view.View;

final class HideToastRunnable implements Runnable {

    @Override
    public void run() {
        fragment.updateToast.setVisibility(View.GONE);
    }

    private final ArticleListFragment fragment;

    HideToastRunnable(ArticleListFragment fragment) {
        this.fragment = fragment;
    }

}
