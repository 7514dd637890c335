/*
 * Builds the offline download picker from a layout: one FlowLayout of channel chips, one of
 * article-count chips and a download button. Both chip rows keep their selection in the selected
 * flag of the OfflineArticle items, which the tag listeners flip and the button reads; the count
 * row offers 10, 20 and 30 and starts from the count stored in the app prefs. A tap on the button
 * writes the chosen channel labels and count back to the prefs, then passes them to the callback.
 * setChannels has to be called before the button can be enabled, since channels starts empty.
 */
package com.fentedex.news.offline;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentedex.news.storage2.PrefsProvider;
import com.transsnet.news.more.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picker for an offline download: the channels as chips, the number of articles per channel and a
 * download button. The choice is stored in the offline settings prefs and handed to the
 * {@link Callback}.
 */
public class DownloadPanel extends LinearLayout implements View.OnClickListener {

    /** Told the channels and the article count chosen when the download button is tapped. */
    public interface Callback {
        void onSelectionChanged(ArrayList<OfflineArticle> selectedItems, int articleUnit);
    }

    /** The article counts offered per channel. */
    private static final int[] ARTICLE_UNITS = {10, 20, 30};

    private final FlowLayout channelLayout;
    private final FlowLayout unitLayout;
    private final TextView downloadButton;
    /**
     * Replaced, not copied, by setChannels; the channel tag listener indexes into it, so it must
     * be the list given to the channel layout's adapter.
     */
    private ArrayList<OfflineArticle> channels = new ArrayList<>();
    /**
     * Built once in the constructor, one item per entry of ARTICLE_UNITS and in the same order, so
     * a tag position is also an index into ARTICLE_UNITS.
     */
    private final ArrayList<OfflineArticle> units = new ArrayList<>();
    private Callback callback;

    public DownloadPanel(Context context) {
        this(context, null);
    }

    public DownloadPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.offline_download_panel, this, true);
        channelLayout = findViewById(R.id.offline_channel_tags);
        unitLayout = findViewById(R.id.offline_unit_tags);
        downloadButton = findViewById(R.id.offline_download_btn);
        downloadButton.setOnClickListener(this);

        for (int unit : ARTICLE_UNITS) {
            OfflineArticle item = new OfflineArticle();
            item.text = String.valueOf(unit);
            item.label = String.valueOf(unit);
            units.add(item);
        }
        // A stored count that is none of 10, 20 or 30 leaves no chip selected; selectedUnit then
        // falls back to 10.
        selectUnit(PrefsProvider.getAppPreferences().getInt("settins_channel_article_unit", ARTICLE_UNITS[0]));
        unitLayout.setOnTagClickListener(new FlowLayout.OnTagClickListener() {
            @Override
            public void onTagClick(View view, int position) {
                // selectUnit rebuilds the whole row, so the old chip loses its fill and the tapped
                // one gains it; the count is only stored when the button is tapped.
                selectUnit(ARTICLE_UNITS[position]);
            }
        });
        channelLayout.setOnTagClickListener(new FlowLayout.OnTagClickListener() {
            @Override
            public void onTagClick(View view, int position) {
                OfflineArticle channel = channels.get(position);
                // Only this chip's view is restyled, without rebuilding the row, and the button
                // state is checked again after each toggle.
                channel.selected = !channel.selected;
                view.setSelected(channel.selected);
                updateDownloadButton();
            }
        });
    }

    public void setClickListener(Callback callback) {
        this.callback = callback;
    }

    /**
     * Shows the channels as chips. With restoreSelection the channels stored by the last download
     * are selected (the first two when none are stored); otherwise each item keeps its own flag.
     */
    public void setChannels(ArrayList<OfflineArticle> channels, boolean restoreSelection) {
        this.channels = channels;
        if (restoreSelection) {
            List<String> savedIds = OfflineChannelPrefs.getSavedChannelIds();
            for (int i = 0; i < channels.size(); i++) {
                OfflineArticle channel = channels.get(i);
                // Saved ids are matched against each channel's label, the same field onClick
                // stores. With nothing saved, the first two channels start selected, so five
                // channels give two selected and three not.
                channel.selected = savedIds == null ? i < 2 : savedIds.contains(channel.label);
            }
        }
        channelLayout.setAdapter(new OfflineTagAdapter(channels));
        updateDownloadButton();
    }

    /**
     * Marks exactly the unit whose label equals articleUnit, then sets a new adapter so the chips
     * are rebuilt with the new flags.
     */
    private void selectUnit(int articleUnit) {
        for (OfflineArticle unit : units) {
            unit.selected = unit.label.equals(String.valueOf(articleUnit));
        }
        unitLayout.setAdapter(new OfflineTagAdapter(units));
    }

    /**
     * Returns the first selected count, or 10 when none is selected.
     */
    private int selectedUnit() {
        for (OfflineArticle unit : units) {
            if (unit.selected) {
                return Integer.parseInt(unit.label);
            }
        }
        return ARTICLE_UNITS[0];
    }

    private ArrayList<OfflineArticle> selectedChannels() {
        ArrayList<OfflineArticle> selected = new ArrayList<>();
        for (OfflineArticle channel : channels) {
            if (channel.selected) {
                selected.add(channel);
            }
        }
        return selected;
    }

    private void updateDownloadButton() {
        // The button is enabled only while one or more channels are selected.
        downloadButton.setEnabled(!selectedChannels().isEmpty());
    }

    @Override
    public void onClick(View v) {
        ArrayList<OfflineArticle> selected = selectedChannels();
        int articleUnit = selectedUnit();
        // The labels are stored comma-joined, so labels a and b become "a,b"; setChannels later
        // matches saved ids against the same labels.
        List<String> ids = new ArrayList<>();
        for (OfflineArticle channel : selected) {
            ids.add(channel.label);
        }
        // The keys are the ones the offline screen reads back, spelling included.
        PrefsProvider.getAppPreferences().edit()
                .putString("settings_channel_list", TextUtils.join(",", ids))
                .putInt("settins_channel_article_unit", articleUnit)
                .apply();
        // The prefs are written first, so they hold the choice even when no callback is set.
        if (callback != null) {
            callback.onSelectionChanged(selected, articleUnit);
        }
    }
}
