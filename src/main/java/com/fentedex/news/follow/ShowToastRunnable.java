/*
 * Shows a ToastUtils message using the fixed no_internet string; it reads the fragment's activity
 * when it runs, so the fragment must still be attached then.
 */
package com.fentedex.news.follow;

import com.fentedex.news.widget.ToastUtils;
import com.transsnet.news.more.R;

final class ShowToastRunnable implements Runnable {

    @Override
    public void run() {
        ToastUtils.makeText(fragment.getContext(), fragment.getActivity().getString(this.messageRes)).show();
    }

    private final int messageRes;
    private final ArticleListFragment fragment;

    ShowToastRunnable(ArticleListFragment fragment) {
        this.fragment = fragment;
        this.messageRes = R.string.no_internet;
    }

}
