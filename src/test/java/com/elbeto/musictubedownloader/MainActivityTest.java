package com.elbeto.musictubedownloader;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.Services;
import stub.VideoSite;
import stub.VideoSiteServer;
import stub.Wait;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private VideoSiteServer site;

    @Before
    public void startSite() throws Exception {
        site = VideoSite.start();
        Services.bindDownloadService();
    }

    @After
    public void stopSite() {
        site.stop();
    }

    @Test
    public void pickingAChannelShowsItsUploadsAndPlaylists() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ChannelVideosFragment uploads = (ChannelVideosFragment) activity.pagerAdapter.getItem(0);
        assertEquals("Music_Popular", activity.currentTab.getMusicChannelId());
        Wait.until(() -> page(activity, 0) != null && page(activity, 0).videos.size() == 20);
        assertEquals("Neon Nights Remix", page(activity, 0).videos.get(0).get("video_title"));

        activity.drawerList.performItemClick(null, 3, 3);
        Wait.until(() -> page(activity, 0) != null && "sunsetjazz".equals(page(activity, 0).fragmentId)
                && page(activity, 0).videos.size() == 4);
        assertEquals("Blue Evening", page(activity, 0).videos.get(0).get("video_title"));
    }

    private static ChannelVideosFragment page(MainActivity activity, int index) {
        return (ChannelVideosFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + activity.viewPager.getId() + ":" + index);
    }
}
