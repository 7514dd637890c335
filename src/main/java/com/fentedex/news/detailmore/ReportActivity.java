/*
 * Reads the item's id, type, channel and detail flag from the launch intent and passes them to
 * whichever first page it creates; finishing skips the exit animation.
 */
package com.fentedex.news.detailmore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.fentedex.news.base.BaseActivity;
import com.transsnet.news.more.R;

/**
 * Host activity with no layout of its own. It adds MoreDialogFragment (or the page named by the
 * "page" extra) into android.R.id.content, and later pages replace one another in that same
 * container.
 */
public class ReportActivity extends BaseActivity {

    private String contentId;
    private int contentType;
    private String channelId;
    private boolean isNewsDetail = true;

    /**
     * Launches the host from any activity with the extras onCreate reads; no page extra is set, so
     * the options menu shows first.
     */
    public static void startReport(Activity item, String contentId, int contentType, String channelId, boolean isNewsDetail) {
        Intent intent = new Intent(item, ReportActivity.class);
        intent.putExtra("contentId", contentId);
        intent.putExtra("contentType", contentType);
        intent.putExtra("channelId", channelId);
        intent.putExtra("isNewsDetail", isNewsDetail);
        item.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        contentId = intent.getStringExtra("contentId");
        // A missing type falls back to 0, which the pages treat as news.
        contentType = intent.getIntExtra("contentType", 0);
        channelId = intent.getStringExtra("channelId");
        isNewsDetail = intent.getBooleanExtra("isNewsDetail", true);
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager restores the pages itself, so adding another would
        // stack a second copy on top.
        if (savedInstanceState != null) {
            return;
        }

        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        Fragment dialogFragment = MoreDialogFragment.newInstance(contentId, contentType, channelId, isNewsDetail);
        // ReportDialog opens this host straight at the page picked in its own sheet.
        String page = intent.getStringExtra("page");
        // Compares the page extra with each fragment's TAG; a missing or unknown value keeps the
        // options menu.
        if (NotInterestFragment.TAG.equals(page)) {
            dialogFragment = NotInterestFragment.newInstance(contentId, contentType, channelId);
        } else if (ReportReasonDialog.TAG.equals(page)) {
            dialogFragment = ReportReasonDialog.newInstance(contentId, contentType, channelId);
        }
        fragmentTransaction.add(android.R.id.content, dialogFragment);
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                R.anim.slide_in_left, R.anim.slide_out_right);
        // commitAllowingStateLoss does not throw if state was already saved, the same as the other
        // page transactions here.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animations make the activity close without a transition.
        overridePendingTransition(0, 0);
    }
}
