package com.fentedex.news.offline;

import android.content.Intent;
import android.os.Bundle;

import com.fentedex.news.base.BaseActivity;
import com.transsnet.news.more.R;

import java.util.ArrayList;

/**
 * Offline settings: picks the channels and the article count to download. The choice is stored by
 * the {@link DownloadPanel} and returned as key_selected_list and key_selected_article_unit.
 */
public class OfflineSettingsActivity extends BaseActivity implements DownloadPanel.Callback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_settings);
        setTitle(R.string.offline_settings);

        ArrayList<OfflineArticle> channels = getIntent().getParcelableArrayListExtra("key_channel_list");
        DownloadPanel panel = findViewById(R.id.download_panel);
        panel.setChannels(channels == null ? new ArrayList<OfflineArticle>() : channels, true);
        panel.setClickListener(this);
    }

    @Override
    public void onSelectionChanged(ArrayList<OfflineArticle> selectedItems, int articleUnit) {
        Intent data = new Intent();
        data.putParcelableArrayListExtra("key_selected_list", selectedItems);
        data.putExtra("key_selected_article_unit", articleUnit);
        setResult(RESULT_OK, data);
        finish();
    }
}
