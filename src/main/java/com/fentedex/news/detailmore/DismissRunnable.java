/*
 * Posted with a delay by SaveCallback.onSuccess; when it runs, it finishes the host activity
 * through the callback's fragment.
 */
package com.fentedex.news.detailmore;

final class DismissRunnable implements Runnable {
    final SaveCallback callback;

    DismissRunnable(SaveCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        callback.fragment.closeHost();
    }
}
