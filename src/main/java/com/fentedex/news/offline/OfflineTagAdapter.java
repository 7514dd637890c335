/*
 * Turns each OfflineArticle in the list into an ItemPanel that shows its text, with the panel's
 * selected state taken from the article's selected flag. Every item must be an OfflineArticle, or
 * the cast fails.
 */
package com.fentedex.news.offline;

import android.view.View;

import java.util.List;

public final class OfflineTagAdapter extends TagAdapter {

    public OfflineTagAdapter(List datas) {
        super(datas);
    }

    @Override
    public View getView(FlowLayout parent, Object item) {
        OfflineArticle data = (OfflineArticle) item;
        ItemPanel view = new ItemPanel(parent.getContext());
        view.setText(data.text);
        view.setSelected(data.selected);

        return view;
    }
}
