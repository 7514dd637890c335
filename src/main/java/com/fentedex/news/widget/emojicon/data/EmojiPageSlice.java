package com.fentedex.news.widget.emojicon.data;

import java.util.List;

/**
 * One pager page of emojis: the group it belongs to and its index inside that group.
 */
public final class EmojiPageSlice {
    public List<Emoji> emojis;
    public int group;
    public int pageIndex;
}
