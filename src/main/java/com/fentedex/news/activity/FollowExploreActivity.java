/*
 * Hosts a FollowRecommendFragment, created with the "Explore" argument, inside the fl_content
 * container. It always returns RESULT_OK on finish, whether the back icon or the system closes it,
 * so a caller that started it for a result always gets one.
 */
package com.fentedex.news.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fentedex.news.auth.AccountAuthActivity;
import com.fentedex.news.follow.FollowRecommendFragment;
import com.transsnet.news.more.R;

public class FollowExploreActivity extends AccountAuthActivity  {

    private AppCompatImageView backButton;
    private TextView titleView;
    private FrameLayout contentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_explore);
        backButton = findViewById(R.id.iv_back);
        titleView = findViewById(R.id.tvTitle);
        contentLayout = findViewById(R.id.fl_content);
        FollowRecommendFragment fragment = FollowRecommendFragment.newInstance("Explore");
        // replace swaps out any fragment already in fl_content, and the transaction is not added
        // to the back stack.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_content, fragment)
                .commit();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Uses plain startActivity, so no result reaches the caller when the screen is opened this
     * way.
     */
    public static void start(Context context){
        Intent intent = new Intent(context, FollowExploreActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        // An empty intent with RESULT_OK is set before every finish, so the caller sees success
        // even when the user only pressed back.
        setResult(RESULT_OK, intent);
        super.finish();
    }
}
