/*
 * Applies a precomputed DiffUtil result to the owning presenter's adapter when run, turning the
 * diff into insert, remove, move and change notifications.
 */
package com.fentedex.news.adapter;

import android.support.v7.util.DiffUtil;

final class DiffDispatchRunnable implements Runnable {

    private final BaseNewsListPresenter owner;
    private final DiffUtil.DiffResult diffResult;

    DiffDispatchRunnable(BaseNewsListPresenter owner, DiffUtil.DiffResult diffResult) {
        this.owner = owner;
        this.diffResult = diffResult;
    }

    @Override
    public final void run() {
        this.diffResult.dispatchUpdatesTo(this.owner.adapter);
    }

}
