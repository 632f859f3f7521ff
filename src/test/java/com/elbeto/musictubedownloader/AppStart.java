/*
 * Launches MainActivity while a VideoSite server runs and a DownloadService binding is registered,
 * then waits until both tab pages have finished loading. It prints the drawer channels, the video
 * rows of tab 0 and the playlist rows of tab 1. Then it draws the window into a PNG and stops the
 * site. The pages are looked up through the fragment manager by their pager tags, and both must
 * exist and be past loading before anything is read.
 */
package com.elbeto.musictubedownloader;

import static stub.Wait.waitFor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.elbeto.data.module.DrawerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.Map;

import stub.Services;
import stub.VideoSite;
import stub.VideoSiteServer;

/**
 * The app's start command (see README): runs MainActivity in Robolectric against the video-site
 * stand-in, prints the drawer's channels and what each tab lists, and saves a screenshot to
 * target/main-screen.png. Surefire's normal run leaves it out; name it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        VideoSiteServer site = VideoSite.start();
        // Registered before setup(), which runs the activity's creation at once.
        Services.bindDownloadService();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // page() returns null until the pager has added that fragment, so the null check comes
        // before the loading flag.
        waitFor(() -> page(activity, 0) != null && !page(activity, 0).loading
                && page(activity, 1) != null && !page(activity, 1).loading);

        System.out.println("Drawer:");
        for (DrawerItem channel : activity.drawerItems) {
            System.out.println("  " + channel.getMusicChannelName());
        }
        System.out.println("Tab " + activity.getActionBar().getTabAt(0).getText() + ":");
        // Tab 0 rows are video maps; the tab 1 loop below reads playlist keys instead.
        for (Map<String, Object> video : page(activity, 0).videos) {
            System.out.println("  " + video.get("video_title") + " (" + video.get("video_author") + ", "
                    + video.get("video_duration") + ")");
        }
        System.out.println("Tab " + activity.getActionBar().getTabAt(1).getText() + ":");
        for (Map<String, Object> playlist : page(activity, 1).videos) {
            System.out.println("  " + playlist.get("playlist_title") + " (" + playlist.get("playlist_count_hint") + ")");
        }

        Thread.sleep(1000);
        waitFor(() -> true);
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the laid-out size of the decor view; NATIVE graphics mode makes drawing
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/main-screen.png");
        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: target/main-screen.png");
        site.stop();
    }

    /**
     * Builds the tag "android:switcher:<pager id>:<index>" that FragmentPagerAdapter gives its
     * pages, and casts what it finds.
     */
    private static ChannelVideosFragment page(MainActivity activity, int index) {
        return (ChannelVideosFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + activity.viewPager.getId() + ":" + index);
    }
}
