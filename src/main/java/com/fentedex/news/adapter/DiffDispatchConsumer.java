package com.fentedex.news.adapter;

import c.b.d.f;

final class DiffDispatchConsumer implements f {

    private final BaseNewsListPresenter presenter;

    DiffDispatchConsumer(BaseNewsListPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * The value is ignored. This dispatches the diff prepared by removeArticle.
     */
    @Override
    public final void a(Object ignored) throws Exception {
        presenter.dispatchDiff();
    }
}
