/*
 * Hosts the news channel tabs. It builds one ArticleListFragment for each channel whose show flag
 * is set, in stored order, and gives them with their channels to a ChannelPagerAdapter on an
 * RtlViewPager linked to a SlidingTabLayout. The settings button opens TabAdjustActivity with
 * request code 1000. On RESULT_OK the page and channel lists are rebuilt from ChannelItem, a new
 * adapter is installed and the chosen channel stays selected if its index is still in range.
 * Selecting a tab moves the pager without animation.
 */
package com.fentedex.news.follow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fentedex.news.activity.TabAdjustActivity;
import com.fentedex.news.adapter.ChannelPagerAdapter;
import com.fentedex.news.base.BaseFragment;
import com.fentedex.news.data.ChannelData;
import com.fentedex.news.data.ChannelItem;
import com.fentedex.news.rtlviewpager.RtlViewPager;
import com.fentedex.news.userdata.ChannelManager;
import com.fentedex.news.util.ThreadUtils;
import com.fentedex.news.widget.SlidingTabLayout;
import com.transsnet.news.more.R;

import java.util.ArrayList;
import java.util.List;

public final class ChannelPagerFragment extends BaseFragment implements View.OnClickListener,
        SlidingTabLayout.OnTabSelectListener {

    /**
     * Index-aligned with visibleChannels: page i shows the fragment at fragments[i] for the
     * channel at visibleChannels[i].
     */
    public List<Fragment> fragments = new ArrayList<>();
    private List<ChannelData> allChannels = new ArrayList<>();
    public RtlViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private ChannelPagerAdapter pagerAdapter;
    private ImageView settingsButton;

    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private List<ChannelData> visibleChannels = new ArrayList<>();
    /**
     * Set during a list build when a shown channel has the id "for_you".
     */
    private ChannelData forYouChannel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and page list are built only on the first inflation; later calls return the
        // cached root detached from its old parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_news, container, false);

        initSubviews();

        allChannels.clear();

        // Sets up the channels (the user's saved list, else the bundled one) when the in-memory
        // list is empty. If there is no context, the empty in-memory list is used.
        if (ChannelItem.getChannelItems().size() == 0 && getContext() != null) {
            ChannelManager.initChannels();
            allChannels.addAll(ChannelItem.getChannelItems());
        } else {
            allChannels.addAll(ChannelItem.getChannelItems());
        }

        fragments.clear();
        visibleChannels.clear();

        // Example: channels A (shown), B (hidden), C (shown) give two pages, A at index 0 and C at
        // index 1.
        for (ChannelData channels : allChannels) {
            if (channels.show) {
                visibleChannels.add(channels);
                if ("for_you".equals(channels.channelId)) {
                    forYouChannel = channels;
                }
                fragments.add(ArticleListFragment.newInstance(channels.channelId));
            }
        }

        pagerAdapter = new ChannelPagerAdapter(getChildFragmentManager(), fragments, visibleChannels);

        viewPager.setAdapter(pagerAdapter);
        // Keeps up to 10 pages on each side of the current one alive, so their list fragments are
        // not destroyed when the user moves between nearby tabs.
        viewPager.setOffscreenPageLimit(10);
        tabLayout.setViewPager(viewPager);

        // A new view always opens on the first tab, whatever channel was chosen before.
        viewPager.setCurrentItem(0);
        tabLayout.setOnTabSelectListener(this);

        return rootView;
    }

    private void initSubviews() {
        tabLayout = rootView.findViewById(R.id.tabLayout);
        viewPager = rootView.findViewById(R.id.news_content);
        settingsButton = rootView.findViewById(R.id.tab_settings);

        settingsButton.setOnClickListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            // Expects ChannelItem.getChosenChannel() to be a valid index into fragments; when the
            // pager is shown again, the selected list updates the activity's bars.
            Fragment selected = fragments.get(ChannelItem.getChosenChannel());
            if (selected instanceof ArticleListFragment) {
                ((ArticleListFragment) selected).updateActivityBars();
            }
        }
    }

    public static ChannelPagerFragment newInstance() {
        return new ChannelPagerFragment();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getActivity(), TabAdjustActivity.class);
        startActivityForResult(intent, 1000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rebuilds the lists the same way as onCreateView, but from ChannelItem directly, without
        // the initChannels fallback.
        if (Activity.RESULT_OK == resultCode && 1000 == requestCode) {
            allChannels.clear();
            allChannels.addAll(ChannelItem.getChannelItems());
            fragments.clear();
            visibleChannels.clear();

            for (ChannelData channels : allChannels) {
                if (channels.show) {
                    visibleChannels.add(channels);
                    if ("for_you".equals(channels.channelId)) {
                        forYouChannel = channels;
                    }
                    fragments.add(ArticleListFragment.newInstance(channels.channelId));
                }
            }
            int currentItem;
            int chosenChannel = ChannelItem.getChosenChannel();
            // Example: the chosen channel was index 5 and only 3 pages remain, so the pager opens
            // on page 0.
            if (chosenChannel < fragments.size()) {
                currentItem = chosenChannel;
            } else {
                currentItem = 0;
            }
            pagerAdapter = new ChannelPagerAdapter(getChildFragmentManager(), fragments, visibleChannels);
            viewPager.setAdapter(null);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(currentItem, false);
            tabLayout.setViewPager(viewPager);
            // The tab refresh is posted through ThreadUtils so it runs after setViewPager has
            // returned.
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    tabLayout.updateTabs();
                }
            });
        }
    }

    @Override
    public void selectTab(int position) {
        viewPager.setCurrentItem(position, false);
    }


}
