/*
 * Holds the emoji picker: a pager of 20-emoji slices with a row of dots for the slices of the
 * current group. setup merges the emoji tables, cuts them into slices, and groups the slices into
 * EmojiPage entries that each record a starting pager index. It then wires the adapter and the
 * page listener. Each page change maps the flat pager position back to its slice, redraws the dots
 * when the group changes, and highlights the slice's place within its group. The static
 * selectedPage carries the chosen group across all instances, and EmojiKeyboardToggle reads it
 * together with lastPage and pagesByGroup.
 */
package com.fentedex.news.widget.emojicon;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.fentedex.news.widget.emojicon.data.Emoji;
import com.fentedex.news.widget.emojicon.data.EmojiPage;
import com.fentedex.news.widget.emojicon.data.EmojiPageSlice;
import com.fentedex.news.widget.emojicon.data.EmojiconActivities;
import com.fentedex.news.widget.emojicon.data.EmojiconPeople;
import com.fentedex.news.widget.emojicon.data.SymbolEmojis;
import com.netease.tech.plugin.utils.Tools;
import com.transsnet.news.more.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EmojiSelectLayout extends LinearLayout {
    /**
     * All slices in pager order, so a pager position indexes straight into this list.
     */
    private List<EmojiPageSlice> emojiGroups;
    private EmojiPagerAdapter emojiAdapter;
    ViewPager emojiPager;
    private LinearLayout dotsLayout;
    /**
     * Keyed by group number; each entry holds its slice count and the pager position of its first
     * slice.
     */
    SparseArray<EmojiPage> pagesByGroup;
    int lastPage;
    static int selectedPage;


    public EmojiSelectLayout(Context context) {
        super(context);
        setup();
    }

    public EmojiSelectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    /**
     * Groups slices by group in list order, then gives each group the running total of slice
     * counts before it. The lookups by i - 1 and i need groups numbered 0, 1, 2 with no gaps,
     * which splitIntoPages produces. Example: groups of 7 and 3 slices give group 1 a startIndex
     * of 7.
     */
    private static SparseArray<EmojiPage> buildPageMap(List<EmojiPageSlice> emojiGroups) {
        SparseArray<EmojiPage> pages = new SparseArray<>();
        for (EmojiPageSlice slice : emojiGroups) {
            EmojiPage page = pages.get(slice.group);
            if (page != null) {
                page.sliceCount++;
                page.slices.add(slice);
            } else {
                page = new EmojiPage();
                page.group = slice.group;
                page.sliceCount = 1;
                List<EmojiPageSlice> slices = new ArrayList<>();
                slices.add(slice);
                page.slices = slices;
                pages.put(slice.group, page);
            }
        }
        if (pages.size() > 1) {
            int startIndex = 0;
            for (int i = 1; i < pages.size(); i++) {
                EmojiPage lastPage = pages.get(i - 1);
                startIndex += lastPage.sliceCount;
                EmojiPage currentPage = pages.get(i);
                currentPage.startIndex = startIndex;
            }
        }
        return pages;
    }

    /**
     * Cuts each non-empty list into slices of 20, with the last slice taking the rest; e.g. 130
     * emojis give ceil(6.5) = 7 slices, the seventh holding 10. Null or empty lists are skipped
     * before tabIndex advances, so group numbers stay consecutive. pageIndex counts slices within
     * one group, starting from 0.
     */
    private static List<EmojiPageSlice> splitIntoPages(List<List<Emoji>> emojiSet) {
        int pageSize = 20;
        int tabIndex = 0;
        List<EmojiPageSlice> slices = new ArrayList<>();
        for (int i = 0; i < emojiSet.size(); i++) {
            List<Emoji> emojis = emojiSet.get(i);
            if (emojis == null || emojis.isEmpty()) {
                continue;
            }
            int totalSize = emojis.size();
            int totalPageCount = (int) Math.ceil(totalSize / (pageSize * 1.0));

            int startIndex = 0;
            for (int j = 0; j < totalPageCount; j++) {
                EmojiPageSlice slice = new EmojiPageSlice();
                if (j == totalPageCount - 1) {
                    slice.emojis = emojis.subList(j * pageSize, totalSize);
                } else {
                    slice.emojis = emojis.subList(j * pageSize, (j + 1) * pageSize);
                }
                slice.group = tabIndex;
                slice.pageIndex = startIndex;
                startIndex++;
                slices.add(slice);
            }
            tabIndex++;
        }
        return slices;
    }

    private void setup() {
        List<List<Emoji>> emojiSet = new ArrayList<>();
        List<Emoji> mergedSet = new ArrayList<>();
        List<Emoji> empty = new ArrayList<>();
        List<Emoji> faces = Arrays.asList(EmojiconPeople.emojis);
        List<Emoji> symbols = Arrays.asList(SymbolEmojis.emojis);
        List<Emoji> activities = Arrays.asList(EmojiconActivities.emojis);

        mergedSet.addAll(faces);
        mergedSet.addAll(symbols);
        mergedSet.addAll(activities);

        emojiSet.add(mergedSet);
        // The empty list yields no slices, so every emoji lands in group 0.
        emojiSet.add(empty);
        emojiGroups = splitIntoPages(emojiSet);
        pagesByGroup = buildPageMap(emojiGroups);

        View content = LayoutInflater.from(getContext()).cloneInContext(getContext()).inflate(R.layout.emoji_select, this, false);
        emojiPager = content.findViewById(R.id.emoji_pager);
        dotsLayout = content.findViewById(R.id.dots_layout);
        addView(content);

        emojiAdapter = new EmojiPagerAdapter(getContext(), emojiGroups);
        emojiPager.setAdapter(emojiAdapter);
        // The pager listener is attached only after setCurrentItem, so the first page's dots and
        // highlight come from these direct calls. The dots must exist before handlePageSelected
        // highlights one, and selectedPage must name a group present in pagesByGroup.
        showDots(pagesByGroup.get(selectedPage));
        handlePageSelected(pagesByGroup.get(selectedPage).startIndex);
        emojiPager.setCurrentItem(pagesByGroup.get(selectedPage).startIndex);
        lastPage = selectedPage;
        emojiPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                handlePageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Takes a flat pager position. When its group differs from lastPage, it updates lastPage, the
     * shared selectedPage and the dots, then highlights the slice's pageIndex. Example: with
     * groups of 7 and 3 slices, position 8 is group 1 with pageIndex 1, so the second dot lights.
     */
    private void handlePageSelected(int position) {
        EmojiPageSlice slice = emojiGroups.get(position);
        int group = slice.group;
        if (group != lastPage) {
            EmojiPage page = pagesByGroup.get(group);
            lastPage = group;
            selectedPage = lastPage;
            showDots(page);
        }

        setPoint(slice.pageIndex);
    }

    /**
     * Adds one blank 10 dp square per slice, each with a 10 dp left margin; setPoint gives them
     * their backgrounds.
     */
    private void showDots(EmojiPage page) {
        dotsLayout.removeAllViews();
        int size = Tools.getPixelByDip(getContext(), 10);
        for (int i = 0; i < page.sliceCount; i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = size;
            dotsLayout.addView(dot, params);
        }
    }

    public View.OnClickListener getEmojiClickListener() {
        return emojiAdapter.itemClickListener;
    }

    /**
     * Passes the listener straight to the adapter, which attaches it to cells as pages are built.
     */
    public void setEmojiClickListener(OnClickListener emojiClickListener) {
        emojiAdapter.itemClickListener = emojiClickListener;
    }

    private void setPoint(int position) {
        // With one dot or none, the row is hidden but keeps its space.
        if (dotsLayout.getChildCount() <= 1) {
            dotsLayout.setVisibility(INVISIBLE);
            return;
        }
        dotsLayout.setVisibility(VISIBLE);
        for (int i = 0; i < dotsLayout.getChildCount(); i++) {
            if (i == position) {
                dotsLayout.getChildAt(i).setBackgroundResource(R.drawable.emoji_point_focus);
            } else {
                dotsLayout.getChildAt(i).setBackgroundResource(R.drawable.emoji_normal_point);
            }
        }
    }
}
