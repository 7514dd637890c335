/*
 * Shows a feed-list advertisement whose image and link come from AppConfig. bindData loads the
 * image. A tap on the image opens the configured link through UIBusService. The close button turns
 * the list ad off in AppConfig and asks the presenter to drop this row.
 */
package com.fentedex.news.feed.holder;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.fentedex.news.abtest.AppConfig;
import com.fentedex.news.base.BaseFragment;
import com.fentedex.news.util.ServiceLocator;
import com.netease.tech.uibus.UIBusService;
import com.transsnet.news.more.R;

public final class AdViewHolder extends NewsViewHolder<AdData> implements View.OnClickListener {

    private View adView;
    private ImageView adImage;
    private ImageView closeButton;

    public AdViewHolder(@NonNull Activity activity, @NonNull BaseFragment fragment, @NonNull View itemView) {
        super(activity, fragment, itemView);
    }

    @Override
    public void bindData() {
        // Both checks must pass; an empty image URL or a disabled ad flag leaves the ImageView
        // untouched, with no placeholder loaded.
        if (!TextUtils.isEmpty(AppConfig.getListAdImg())&&AppConfig.isListAdShow()) {
            followService.loadImage(activity, AppConfig.getListAdImg(),
                    adImage, R.drawable.feed_ad_load, R.drawable.feed_ad_load);
        }
    }

    @Override
    public void initViews(@NonNull View itemView) {
        adView = itemView.findViewById(R.id.ad_view);
        adImage = itemView.findViewById(R.id.list_ad);
        adImage.setOnClickListener(this);
        closeButton = itemView.findViewById(R.id.close_ad);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_ad:
                // Clearing the flag first means any later bind skips loading the image, and the
                // row is then removed at its current adapter position.
                AppConfig.setListAdShow(false);
                presenter.removeItem(getAdapterPosition(), item);
                break;
            case R.id.list_ad:
                if (!TextUtils.isEmpty(AppConfig.getListAdImg()) && !TextUtils.isEmpty(AppConfig.getListAdLink())) {
                    // The link opens only when both the image URL and the link are non-empty, so
                    // tapping an ad with no configured image does nothing.
                    ServiceLocator.getService(UIBusService.class).openUri(AppConfig.getListAdLink(), null);
                }
                break;
        }
    }
}
