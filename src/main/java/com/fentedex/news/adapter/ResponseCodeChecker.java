/*
 * Stateless RxJava consumer, shared through INSTANCE, that throws when a response's bizCode is
 * anything but 10000, turning that response into an error in the stream.
 */
package com.fentedex.news.adapter;

import com.fentedex.news.data.BaseResponse;

final class ResponseCodeChecker implements io.reactivex.functions.Consumer {
    static final io.reactivex.functions.Consumer INSTANCE = new ResponseCodeChecker();

    private ResponseCodeChecker() {
    }

    @Override
    public final void accept(Object response) {
        if (((BaseResponse)response).bizCode != 10000) {
            throw new RuntimeException("code err");
        }

    }
}
