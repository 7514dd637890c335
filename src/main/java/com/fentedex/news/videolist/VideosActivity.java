/*
 * Hosts VideoListFragment in R.id.list, reusing one that the fragment manager already holds,
 * attaches a new VideoListPresenter to it on every creation, and forwards activity results to it.
 */
package com.fentedex.news.videolist;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.fentedex.news.base.BaseActivity;
import com.transsnet.news.more.R;

public class VideosActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);

        // After a recreation the fragment manager restores the fragment, so a new one is added
        // only when none exists.
        VideoListFragment fragment = (VideoListFragment) getSupportFragmentManager().findFragmentById(R.id.list);
        if (fragment == null) {
            fragment = new VideoListFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.list, fragment).commit();
        }
        new VideoListPresenter(fragment);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The adapter calls startActivityForResult on this activity, so the detail page's result
        // arrives here and must be passed on to the fragment.
        getSupportFragmentManager().findFragmentById(R.id.list).onActivityResult(requestCode, resultCode, data);
    }
}
