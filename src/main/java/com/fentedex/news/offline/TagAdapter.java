package com.fentedex.news.offline;

import android.view.View;

import java.util.List;

/**
 * Supplies the tag views of a {@link FlowLayout}: one view per item of the list.
 */
public abstract class TagAdapter {

    private final List datas;

    public TagAdapter(List datas) {
        this.datas = datas;
    }

    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    public Object getItem(int position) {
        return datas.get(position);
    }

    public abstract View getView(FlowLayout parent, Object item);
}
