/*
 * Shows the R.string.no_internet toast for the fragment when run. It reads the fragment's
 * activity, so it must run while the fragment is attached.
 */
package com.fentedex.news.follow;

import com.fentedex.news.widget.ToastUtils;
import com.transsnet.news.more.R;

final class ShowToastRunnable2 implements Runnable {
    private final FollowArticleListFragment fragment;
    private final int messageResId;
    ShowToastRunnable2(FollowArticleListFragment fragment) {
        this.fragment = fragment;
        this.messageResId = R.string.no_internet;
    }

    @Override
    public final void run() {
        FollowArticleListFragment fragment = this.fragment;
        String toastMessage = fragment.getActivity().getString(this.messageResId);
        ToastUtils.makeText(fragment.getContext(), toastMessage).show();
    }
}
