package com.fentedex.news.util;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs an observable's work on the io scheduler and delivers its results on the main thread.
 * Generic, so the stream keeps its element type through compose().
 */
public final class IoSchedulerTransformer<T> implements ObservableTransformer<T, T> {

    private static final IoSchedulerTransformer<Object> INSTANCE = new IoSchedulerTransformer<>();

    private IoSchedulerTransformer() {
    }

    @SuppressWarnings("unchecked")
    public static <T> ObservableTransformer<T, T> ioToMainThreadScheduler() {
        return (ObservableTransformer<T, T>) (ObservableTransformer<?, ?>) INSTANCE;
    }

    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
