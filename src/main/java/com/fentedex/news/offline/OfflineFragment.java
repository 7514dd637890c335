/*
 * Hosts two tabs, the offline article list and the saved items, in a ViewPager tied to a
 * TabLayout. The view is inflated once and reused on later onCreateView calls. currentTab records
 * the chosen tab, so showSavedTab can pick the Saved tab before or after the view exists. When the
 * fragment is shown again with Saved selected, the saved list is refreshed. Hiding the fragment
 * pauses video playback.
 */
package com.fentedex.news.offline;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentedex.news.base.BaseFragment;
import com.fentedex.news.saved.SavedFragment;
import com.news.player.controller.VideoPlayerManager;
import com.transsnet.news.more.R;

import java.util.ArrayList;
import java.util.List;

public final class OfflineFragment extends BaseFragment implements TabLayout.OnTabSelectedListener, View.OnClickListener {

    public static OfflineFragment newInstance() {
        OfflineFragment fragment = new OfflineFragment();
        return fragment;
    }

    protected View rootView;
    private LayoutInflater inflater;
    private OfflineFragmentPagerAdapter pagerAdapter;
    protected ViewPager viewPager;
    protected List<Fragment> fragments;
    protected List<String> titles;
    private TabLayout tabLayout;
    public SavedFragment savedFragment;

    private int currentTab;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater the, ViewGroup container, Bundle savedInstanceState) {
        // reuse the already created view, detached from its previous parent
        if (rootView != null) {
            // A returned view must not still have a parent, or adding it to the new container
            // throws IllegalStateException.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }

        inflater = LayoutInflater.from(getContext());
        rootView = inflater.inflate(R.layout.fragment_offline, container, false);

        viewPager = rootView.findViewById(R.id.view_pager);
        tabLayout = rootView.findViewById(R.id.offline_tab);

        fragments = new ArrayList<>();
        titles = new ArrayList<>();

        // Tab order matters: index 0 is offline and index 1 is saved, and both onHiddenChanged and
        // showSavedTab rely on this.
        OfflineSubFragment offlineSubFragment = new OfflineSubFragment();
        offlineSubFragment.setArguments(new Bundle());
        fragments.add(offlineSubFragment);
        savedFragment = new SavedFragment();
        fragments.add(savedFragment);

        // Titles are added in the same order as the fragments they label.
        titles.add(getContext().getString(R.string.offline));
        titles.add(getContext().getString(R.string.saved));

        pagerAdapter = new OfflineFragmentPagerAdapter(getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(this);

        // Applies a tab chosen by showSavedTab before the view was created. currentTab otherwise
        // starts at 0, the offline tab.
        viewPager.setCurrentItem(currentTab);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        int position = tabLayout.getSelectedTabPosition();
        // Refreshes Saved only when the fragment becomes visible again and tab 1 is the selected
        // one.
        if (!hidden && savedFragment != null && position == 1) {
            savedFragment.refreshView();
        }
        // Any hide pauses the shared video player once the Saved fragment exists, whichever tab is
        // selected.
        if (hidden && null != savedFragment) VideoPlayerManager.getInstance().pause();
    }

    public void showSavedTab() {
        // Stored first, so the choice is kept until onCreateView if the pager does not exist yet.
        currentTab = 1;
        if (viewPager != null) {
            viewPager.setCurrentItem(currentTab);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Keeps currentTab matching the tab the user last picked.
        currentTab = tab.getPosition();
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
