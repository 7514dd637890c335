package com.fentedex.news.adapter;

import com.fentedex.news.data.BaseResponse;

final class ResponseFlattener implements c.b.d.g {
    static final c.b.d.g INSTANCE = new ResponseFlattener();

    private ResponseFlattener() {
    }

    @Override
    public final Object a(Object obj) {
        // Emits each data element separately. data must be Iterable or the cast throws.
        return c.b.l.fromIterable((Iterable) ((BaseResponse)obj).data);
    }
}
