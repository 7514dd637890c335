/*
 * Handles a tap on a country row. It locks the list, shows progress on the tapped row at once, and
 * stores the country and language. It then marks the country selected and the activity
 * initialized, rebinds all rows, sets up channels and asks the activity to show an ad.
 */
package com.fentedex.news.adapter;

import android.view.View;

import com.fentedex.news.userdata.ChannelManager;
import com.fentedex.news.data.Country;
import com.fentedex.news.locale.CountryUtils;

final class CountryClickListener2 implements View.OnClickListener {
    private final CountryAdapter2.CountryViewHolder holder;
    private final Country country;

    CountryClickListener2(CountryAdapter2.CountryViewHolder holder, Country country) {
        this.holder = holder;
        this.country = country;
    }

    @Override
    public final void onClick(View v) {
        CountryAdapter2.CountryViewHolder holder = this.holder;
        Country country = this.country;

        holder.adapter.selectable =  false;
        // Changing visibility directly gives feedback on the tapped row before the full rebind
        // below runs.
        holder.progress.setVisibility(View.VISIBLE);
        holder.arrow.setVisibility(View.GONE);
        CountryUtils.setCountryAndLanguage(country.countryCodeName, country.languageCodeName);

        country.selected = true;
        holder.adapter.activity.initialized = true;
        holder.adapter.notifyDataSetChanged();
        ChannelManager.getInstance();
        ChannelManager.initChannels();
        holder.adapter.activity.showAd();
    }
}
