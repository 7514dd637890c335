package com.fentedex.news.util;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs an observable's work and its results on the io scheduler, for streams whose results only
 * go to storage or to the next request. Generic, so the stream keeps its element type.
 */
public final class IoToIoTransformer<T> implements ObservableTransformer<T, T> {

    private static final IoToIoTransformer<Object> INSTANCE = new IoToIoTransformer<>();

    private IoToIoTransformer() {
    }

    @SuppressWarnings("unchecked")
    public static <T> ObservableTransformer<T, T> ioToIo() {
        return (ObservableTransformer<T, T>) (ObservableTransformer<?, ?>) INSTANCE;
    }

    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        return upstream.subscribeOn(Schedulers.io()).observeOn(Schedulers.io());
    }
}
