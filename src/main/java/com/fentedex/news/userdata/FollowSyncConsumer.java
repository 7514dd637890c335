package com.fentedex.news.userdata;

import java.util.List;

/**
 * Stores the de-duplicated follow list once the merge of remote follows completes.
 */
final class FollowSyncConsumer implements c.b.d.b_2 {
    static final c.b.d.b_2 instance = new FollowSyncConsumer();

    private FollowSyncConsumer() {}

    /**
     * Writes the merged list through FollowCache, which also broadcasts the change.
     */
    @Override
    public final void a(Object results, Object error) throws Exception {
        FollowCache.persistFollowList((List) results);
    }
}
