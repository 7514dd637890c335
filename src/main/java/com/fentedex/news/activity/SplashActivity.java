package com.fentedex.news.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.fentedex.news.adapter.CountryAdapter2;
import com.fentedex.news.base.BaseActivity;
import com.fentedex.news.locale.CountryUtils;
import com.fentedex.news.userdata.ChannelManager;
import com.transsnet.news.more.R;

/**
 * The launcher. On the first run (no country stored yet) it shows the country list; a pick saves
 * the country, sets up the channels and calls showAd. Later starts set up the channels and go on
 * at once. A push tap arrives here with the extra "url", which goes on to MainActivity as its data.
 */
public class SplashActivity extends BaseActivity {

    /** Set once a country has been picked in the list; the list then masks the other rows. */
    public boolean initialized;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ("none".equals(CountryUtils.getCountryCode())) {
            setContentView(R.layout.activity_splash);
            RecyclerView countryList = findViewById(R.id.country_list);
            countryList.setLayoutManager(new LinearLayoutManager(this));
            CountryAdapter2 adapter = new CountryAdapter2(this);
            adapter.countries.addAll(CountryUtils.getCountries(this));
            countryList.setAdapter(adapter);
            return;
        }
        ChannelManager.initChannels();
        showAd();
    }

    /**
     * The start-up ad's turn; the app has no splash ad source, so this goes on to the main screen,
     * carrying a push's url as the data MainActivity opens.
     */
    public void showAd() {
        Intent main = new Intent(this, MainActivity.class);
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            main.setData(Uri.parse(url));
        }
        startActivity(main);
        finish();
    }
}
