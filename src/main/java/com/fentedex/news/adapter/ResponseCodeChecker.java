package com.fentedex.news.adapter;

import com.fentedex.news.data.BaseResponse;

final class ResponseCodeChecker implements c.b.d.f {
    static final c.b.d.f INSTANCE = new ResponseCodeChecker();

    private ResponseCodeChecker() {
    }

    @Override
    public final void a(Object obj) {
        // Any bizCode other than 10000 fails the stream with "code err".
        if (((BaseResponse)obj).bizCode != 10000) {
            throw new RuntimeException("code err");
        }

    }
}
