/*
 * Click handler that opens MainActivity with the boolean extra "myFollowing" set to true. It does
 * nothing while the fragment is detached from an activity.
 */
package com.fentedex.news.myfollow;

import android.content.Intent;
import android.view.View;

import com.fentedex.news.activity.MainActivity;

final class OpenMainClickListener implements View.OnClickListener {
    private final FollowListFragment fragment;

    @Override
    public final void onClick(View view) {
        FollowListFragment fragment = this.fragment;
        if (fragment.getActivity() != null) {
            Intent intent = new Intent(fragment.getActivity(), MainActivity.class);
            intent.putExtra("myFollowing", true);
            fragment.getActivity().startActivity(intent);
            // Finishing after starting MainActivity removes this screen, so pressing back does not
            // return to it.
            fragment.getActivity().finish();
        }
    }

    OpenMainClickListener(FollowListFragment fragment) {
        this.fragment = fragment;
    }
}
