/*
 * Shows the country list screen, locked to portrait, with an adapter filled from CountryUtils and
 * sorted by CountryAdapter.compareSelected before the first draw. The backdrop layout and the back
 * icon both go through onBackPressed, so the blockBack flag can stop every way of leaving except a
 * direct finish call. Closing the screen never plays an exit animation.
 */
package com.fentedex.news.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fentedex.news.adapter.CountryAdapter;
import com.fentedex.news.base.BaseActivity;
import com.fentedex.news.data.Country;
import com.fentedex.news.guide.SpacingItemDecoration;
import com.fentedex.news.locale.CountryUtils;
import com.news.player.util.DisplayUtils;
import com.transsnet.news.more.R;

import java.util.ArrayList;
import java.util.Collections;

public class CountryManagerActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView countryList;
    // While set, back presses are ignored.
    public boolean blockBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_manager);

        try {
            // Any exception from the portrait request is swallowed, so the screen still opens in
            // whatever orientation it has.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ignored) {
        }

        this.countryList = findViewById(R.id.country_list);
        this.findViewById(R.id.constraintLayout).setOnClickListener(this);
        this.findViewById(R.id.img_back).setOnClickListener(this);

        CountryAdapter adapter = new CountryAdapter(this);
        // The 8 dp spacing values are converted to pixels for the current display before the
        // decoration gets them.
        countryList.addItemDecoration(new SpacingItemDecoration(DisplayUtils.dpToPx(this, 8), DisplayUtils.dpToPx(this, 8), 0));
        countryList.setAdapter(adapter);
        ArrayList<Country> countries = CountryUtils.getCountries(this);
        // The adapter's own list is cleared, refilled and sorted before notifyDataSetChanged, so
        // the first layout already shows the sorted order.
        adapter.countries.clear();
        adapter.countries.addAll(countries);
        Collections.sort(adapter.countries, CountryAdapter::compareSelected);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both views are routed through onBackPressed rather than finish, so blockBack applies to
        // them too.
        if (id == R.id.constraintLayout || id == R.id.img_back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        if (blockBack) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations after finishing turns off the exit transition.
        this.overridePendingTransition(0, 0);
    }
}
