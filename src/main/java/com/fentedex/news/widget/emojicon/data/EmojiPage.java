package com.fentedex.news.widget.emojicon.data;

import java.util.List;

/**
 * One emoji group (tab): its slices and the pager position of its first slice.
 */
public final class EmojiPage {
    public int group;
    public int sliceCount;
    public List<EmojiPageSlice> slices;
    public int startIndex;
}
