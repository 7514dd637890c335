/*
 * Applies the presenter's pending diff when it receives any value, ignoring the value itself.
 */
package com.fentedex.news.adapter;

import io.reactivex.functions.Consumer;

final class DiffDispatchConsumer implements Consumer {

    private final BaseNewsListPresenter presenter;

    DiffDispatchConsumer(BaseNewsListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void accept(Object ignored) throws Exception {
        presenter.dispatchDiff();
    }
}
