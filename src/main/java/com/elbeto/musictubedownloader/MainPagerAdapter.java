/*
 * Supplies the two pages of the main pager, both built from the activity's current tab.
 */
package com.elbeto.musictubedownloader;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.elbeto.data.VideoListType;

public class MainPagerAdapter extends FragmentPagerAdapter {

    final int pageCount = 2;
    final MainActivity activity;

    public MainPagerAdapter(MainActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int index) {
        // Index 0 is the uploaded-videos page; any other index, which with a count of two means
        // index 1, shows the channel's playlists.
        VideoListType type = index == 0 ? VideoListType.CHANNEL_UPLOADED_VIDEOS : VideoListType.CHANNEL_PLAYLISTS;
        return ChannelVideosFragment.newInstance(type, activity.currentTab.getMusicChannelId(), activity.currentTab.getMusicChannelName());
    }

    @Override
    public int getCount() {
        return pageCount;
    }
}
