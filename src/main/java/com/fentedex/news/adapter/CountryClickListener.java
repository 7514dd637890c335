/*
 * Handles a tap on a country row. Tapping the current country returns to the main screen on the
 * first channel. Tapping another one stores it as country and language, marks it selected and
 * rebuilds the channels. It also clears cached articles, the channel cache and follow data in the
 * background, and logs out accounts without a third-party provider. After a delay it restarts the
 * main activity in a fresh task.
 */
package com.fentedex.news.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.fentedex.news.App;
import com.fentedex.news.activity.CountryManagerActivity;
import com.fentedex.news.activity.MainActivity;
import com.fentedex.news.auth.AccountHelper;
import com.fentedex.news.data.ChannelItem;
import com.fentedex.news.data.Country;
import com.fentedex.news.db.AppDatabase;
import com.fentedex.news.locale.CountryUtils;
import com.fentedex.news.userdata.ChannelManager;
import com.fentedex.news.userdata.FollowCache;
import com.fentedex.news.util.ThreadUtils;

final class CountryClickListener implements View.OnClickListener {
        final CountryAdapter.CountryViewHolder holder;
        final Country country;

        CountryClickListener(CountryAdapter.CountryViewHolder holder, Country country) {
            this.holder = holder;
            this.country = country;
        }

        @Override
        public final void onClick(View v) {
            holder.adapter.enabled = false; // enabled=false 禁止点击

            if (country.selected) {
                holder.adapter.activity.blockBack = false;
                CountryManagerActivity activity = holder.adapter.activity;
                activity.blockBack = false;
                Intent intent = new Intent(activity, MainActivity.class);
                intent.putExtra("default_channel_item", 0);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The chosen channel is reset to index 0, matching the extra passed to
                // MainActivity.
                ChannelItem.setChosenChannel(0);
                activity.startActivity(intent);
                activity.finish();
                return;
            }

            CountryUtils.setCountryAndLanguage(country.countryCodeName, country.languageCodeName);
            // With blockBack set, the adapter's rebind shows the progress bar on the selected row.
            // It is cleared again only when the delayed restart runs.
            holder.adapter.activity.blockBack = true;
            // Only the tapped country stays selected. Since enabled is now false,
            // notifyDataSetChanged redraws every row disabled, with float views over the others.
            for (Country c : holder.adapter.countries) {
                c.selected = false;
            }

            country.selected = true;
            holder.adapter.notifyDataSetChanged();

            ChannelManager.getInstance();
            ChannelManager.mergeChannels();
            ChannelManager.getInstance().syncChannels();
            // Stored articles, the chosen channel, the channel cache preferences and the follow
            // data are cleared off the main thread.
            ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    AppDatabase.getInstance().cachedListArticleDao.deleteAll();
                    ChannelItem.setChosenChannel(0);
                    App.instance.
                            getSharedPreferences("africa_news_channel_cache", Context.MODE_PRIVATE)
                            .edit()
                            .clear()
                            .apply();

                    FollowCache.saveFollowCache("");
                    FollowCache.clearDeviceFollows();
                }
            });

            if (!AccountHelper.getInstance().thirdPartyInfo.hasProvider()) {
                AccountHelper.getInstance().logout();
            }
            // Runs 3000 ms later. The new task replaces the whole back stack, the intent carries
            // select_country = true, and the Arabic locale setting follows the language stored
            // above.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(holder.adapter.activity, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("select_country", true);
                    holder.adapter.activity.startActivity(intent);
                    holder.adapter.activity.blockBack = false;
                    CountryUtils.setArabicLocale("ar".equals(CountryUtils.getLanguage()));
                }
            }, 3000);

        }
    }
