/*
 * Redraws one adapter row when it receives a position, as used by updateCommentCount.
 */
package com.fentedex.news.adapter;

import io.reactivex.functions.Consumer;

final class CommentUpdateConsumer implements Consumer {
    private final BaseNewsListPresenter presenter;

    CommentUpdateConsumer(BaseNewsListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void accept(Object position) {
        // The value must be a boxed Integer, or the cast throws.
        presenter.adapter.notifyItemChanged((int) position);
    }
}
