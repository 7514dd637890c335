package com.fentedex.news;

import com.transsnet.news.more.R;

/**
 * Holder of the styleable arrays the widgets read by position; each points at the generated
 * array of res/values/attrs_widgets.xml.
 */
public final class ArticleListContract {

    private ArticleListContract() {
    }

    /**
     * Styleables of CommonListView, FollowButton, LoadingView, EmojiconEditText and
     * LineTextViewPanel.
     */
    public static final class EmojiconStyleable {
        public static final int[] common_list_view = R.styleable.common_list_view;
        public static final int[] FollowButton = R.styleable.FollowButton;
        public static final int[] LoadingView = R.styleable.LoadingView;
        public static final int[] Emojicon = R.styleable.Emojicon;
        public static final int[] listRowView = R.styleable.listRowView;

        private EmojiconStyleable() {
        }
    }
}
