package com.fentedex.news.userdata;

import java.util.List;

/**
 * Stores the de-duplicated follow list once the merge of remote follows completes.
 */
final class FollowSyncConsumer implements io.reactivex.functions.BiConsumer {
    static final io.reactivex.functions.BiConsumer instance = new FollowSyncConsumer();

    private FollowSyncConsumer() {}

    /**
     * Writes the merged list through FollowCache, which also broadcasts the change.
     */
    @Override
    public final void accept(Object results, Object error) throws Exception {
        if (error != null) {
            return;
        }
        FollowCache.persistFollowList((List) results);
    }
}
