/*
 * Shows a notice screen whose single OK button closes it, leaving with the push_bottom_out
 * animation.
 */
package com.fentedex.news.detailmore;

import android.os.Bundle;
import android.view.View;

import com.fentedex.news.base.BaseActivity;
import com.transsnet.news.more.R;

/**
 * Shown once, after the first successful save: tells where saved items are kept.
 */
public class FirstSaveActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_save);
        findViewById(R.id.first_save_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    /**
     * Overridden so every call to finish, from the button or elsewhere, plays the exit animation.
     * The 0 gives the screen revealed underneath no enter animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.push_bottom_out);
    }
}
