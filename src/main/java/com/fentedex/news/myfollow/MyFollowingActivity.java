/*
 * Puts a new FollowListFragment over the whole content area and registers itself as that
 * fragment's listener. OK and Cancel are then reported to the caller as the activity result, and
 * the activity finishes.
 */
package com.fentedex.news.myfollow;

import android.os.Bundle;

import com.fentedex.news.base.BaseActivity;

/**
 * "Following" from the drawer: hosts FollowListFragment and closes on its OK or Cancel.
 */
public class MyFollowingActivity extends BaseActivity implements FollowListFragment.Listener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FollowListFragment fragment = new FollowListFragment();
        // The listener is set before the commit, so the fragment has it from the start.
        fragment.setListener(this);
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .commit();
    }

    @Override
    public void onOk() {
        // A caller that started this screen for a result can tell a confirmed close from a
        // cancelled one by this code.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
