/*
 * Row holder that binds nothing: both initViews and bindData are empty, so the row shows only what
 * its layout shows and ignores its item.
 */
package com.fentedex.news.feed.holder;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;

import com.fentedex.news.adapter.TypedItem;
import com.fentedex.news.base.BaseFragment;

public final class EmptyViewHolder extends NewsViewHolder<TypedItem> {
    public EmptyViewHolder(@NonNull Activity activity, @NonNull BaseFragment fragment, @NonNull View rootView) {
        super(activity, fragment, rootView);
    }

    @Override
    public final void bindData() {

    }

    @Override
    public final void initViews(@NonNull View rootView) {

    }
}
