/*
 * Shows a refresh row whose text carries a refresh icon. When the row is tapped,
 * RefreshClickListener calls reload, which retries the presenter's load.
 */
package com.fentedex.news.feed.holder;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.content.res.AppCompatResources;
import android.view.View;
import android.widget.TextView;

import com.fentedex.news.base.BaseFragment;
import com.transsnet.news.more.R;

public final class RefreshViewHolder extends NewsViewHolder<RefreshData> {

    private TextView refreshText;

    public RefreshViewHolder(@NonNull Activity activity, @NonNull BaseFragment fragment, @NonNull View itemView) {
        super(activity, fragment, itemView);
    }

    @Override
    public void bindData() {
        // AppCompatResources resolves the drawable. The relative setter puts it at the end side of
        // the text: right in left-to-right layouts and left in right-to-left ones.
        Drawable image = AppCompatResources.getDrawable(activity, R.drawable.ic_refresh);
        refreshText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, image, null);
    }

    @Override
    public void initViews(@NonNull View itemView) {
        refreshText = itemView.findViewById(R.id.mid_refresh_text);
        itemView.setOnClickListener(new RefreshClickListener(this));
    }

    final void reload() {
        presenter.retry();
    }

}
