package com.fentedex.news.adapter;

import c.b.d.f;

final class CommentUpdateConsumer implements f {
    private final BaseNewsListPresenter presenter;

    CommentUpdateConsumer(BaseNewsListPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Receives the index from updateCommentCount and redraws that row.
     */
    @Override
    public final void a(Object position) {
        presenter.adapter.notifyItemChanged((int) position);
    }
}
