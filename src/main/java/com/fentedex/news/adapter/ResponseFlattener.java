/*
 * Stateless RxJava function that turns one response into an Observable emitting each element of
 * its data field, which must be Iterable.
 */
package com.fentedex.news.adapter;

import com.fentedex.news.data.BaseResponse;

final class ResponseFlattener implements io.reactivex.functions.Function {
    static final io.reactivex.functions.Function INSTANCE = new ResponseFlattener();

    private ResponseFlattener() {
    }

    @Override
    public final Object apply(Object response) {
        return io.reactivex.Observable.fromIterable((Iterable) ((BaseResponse)response).data);
    }
}
