/*
 * Panel with two buttons that step the reader font size level between 0 and 11. Each step writes
 * the level into the shared ReaderConfig, persists it under font_size in app preferences, recolors
 * both buttons and rebinds adapter position 0.
 */
package com.fentedex.news.newsdetail;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentedex.news.storage2.PrefsProvider;
import com.transsnet.news.more.R;

public final class FontSizePanel extends RelativeLayout implements View.OnClickListener {
    private ReaderConfig config;
    private TextView upScaleText, downScaleText;
    private ImageView upArrow, downArrow;
    private CommentAdapter adapter;

    /**
     * Only inflates the layout and wires the views. config is still null here, so the public
     * constructor sets it before updateFontColors reads it.
     */
    private FontSizePanel(Context context) {
        super(context);
        inflate(context, R.layout.news_font_panel, this);
        upScaleText = findViewById(R.id.up_scale);
        downScaleText = findViewById(R.id.down_scale);
        upArrow = findViewById(R.id.up_arrow);
        downArrow = findViewById(R.id.down_arrow);
        findViewById(R.id.up_container).setOnClickListener(this);
        findViewById(R.id.down_container).setOnClickListener(this);
    }

    public FontSizePanel(Context context, ReaderConfig config, CommentAdapter adapter) {
        this(context);
        this.config = config;
        this.adapter = adapter;
        updateFontColors();
    }

    /**
     * The first color marks a button whose limit has been reached; the second marks one that can
     * still step. Example: level 11 dims up, level 0 dims down, and level 5 leaves both active.
     */
    private void updateFontColors() {
        int upTextColor, downTextColor;
        if (config.fontSize >= 11){
            upTextColor = Color.parseColor("#9ca0ab");
        }else {
            upTextColor = Color.parseColor("#353a45");
        }
        upScaleText.setTextColor(upTextColor);
        upArrow.setColorFilter(upTextColor);

        if (config.fontSize <= 0){
            downTextColor = Color.parseColor("#9ca0ab");
        }else {
            downTextColor = Color.parseColor("#353a45");
        }
        downScaleText.setTextColor(downTextColor);
        downArrow.setColorFilter(downTextColor);
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.down_container:
                // A click at a limit returns before any change, which keeps the level within 0 to
                // 11. Example: from 1, pressing down stores 0 and dims the down button.
                if (config.fontSize <= 0){
                    return;
                }
                config.fontSize --;
                int fontSizeLevel = config.fontSize;
                // apply() saves asynchronously; ReaderConfig reads the same key when it is
                // created.
                PrefsProvider.getAppPreferences().edit().putInt("font_size", fontSizeLevel).apply();
                updateFontColors();
                adapter.notifyItemChanged(0);
                break;
            case R.id.up_container:
                if (config.fontSize >= 11){
                    return;
                }
                config.fontSize ++;
                int fontSizeLevel2 = config.fontSize;
                PrefsProvider.getAppPreferences().edit().putInt("font_size", fontSizeLevel2).apply();
                updateFontColors();
                adapter.notifyItemChanged(0);
                break;
        }
    }
}
