/*
 * Feeds a pager one page per fragment in a fixed list, titling each page with the channel at the
 * same index, so channels must hold at least as many entries as fragments.
 */
package com.fentedex.news.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.fentedex.news.data.ChannelData;

import java.util.List;

public class ChannelPagerAdapter extends FragmentStatePagerAdapter {
	private static final String TAG = "ba";

	public List<ChannelData> channels;
	private List<Fragment> fragments;

	public ChannelPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments, List<ChannelData> channels) {
		super(fragmentManager);
		this.fragments = fragments;
		this.channels = channels;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return channels.get(position).channelName;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes every notifyDataSetChanged remove all pages and recreate them
		// through getItem, so changed list contents show up instead of stale pages.
		return POSITION_NONE;
	}
}
