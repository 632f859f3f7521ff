/*
 * Robolectric tests of the main screen's channel browsing. Each test starts its own site, binds a
 * DownloadService, opens MainActivity and waits until the first page holds 20 videos. Pages are
 * ViewPager fragments found by tag, with page 0 holding uploads and page 1 holding playlists.
 * pickChannel clicks a drawer entry and waits until both pages have loaded for the chosen channel.
 * Tests then read fragment fields, grid adapters and the site's request log.
 */
package com.elbeto.musictubedownloader;

import static stub.Gestures.pullDown;
import static stub.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;

import com.elbeto.musictube_free.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;

import stub.Services;
import stub.VideoSite;
import stub.VideoSiteServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private VideoSiteServer site;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        site = VideoSite.start();
        Services.bindDownloadService();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 20 is one page of the feed. A later page brings the first channel's list to 25.
        waitFor(() -> page(0) != null && page(0).videos.size() == 20);
    }

    @After
    public void stopSite() {
        site.stop();
    }

    private ChannelVideosFragment page(int index) {
        // This is the tag format FragmentPagerAdapter gives its pages, so the lookup returns null
        // until the pager has created that page.
        return (ChannelVideosFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + activity.viewPager.getId() + ":" + index);
    }

    private void pickChannel(final int position, final String channelId) throws Exception {
        // The view may be null here, and the position doubles as the id. Drawer position 1 is
        // acoustichall and 3 is sunsetjazz.
        activity.drawerList.performItemClick(null, position, position);
        // Matching fragmentId matters as well as the loading flags, since page 0 may still show
        // the previous channel while idle.
        waitFor(() -> page(0) != null && channelId.equals(page(0).fragmentId) && !page(0).loading
                && page(1) != null && !page(1).loading);
    }

    @Test
    public void pickingAChannelShowsItsUploadsAndPlaylists() throws Exception {
        assertEquals("Neon Nights Remix", page(0).videos.get(0).get("video_title"));

        pickChannel(1, "acoustichall");
        assertEquals("Acoustic Hall", activity.getActionBar().getTitle());
        assertEquals(20, page(0).videos.size());
        assertEquals("Acoustic Session 01", page(0).videos.get(0).get("video_title"));
        assertEquals("Live at the Hall", page(1).videos.get(0).get("playlist_title"));
        assertEquals(2, page(1).getGridView().getCount());
        assertEquals("Live at the Hall", cellText(page(1), R.id.playlist_title));

        pickChannel(3, "sunsetjazz");
        // sunsetjazz has 4 uploads and no playlists, so page 1 shows its indicator.
        assertEquals(4, page(0).videos.size());
        assertEquals(View.VISIBLE, page(1).indicator.getVisibility());
        assertEquals(activity.getString(R.string.no_playlists), page(1).indicator.getText().toString());
    }

    /** A text of the first cell, as the grid's adapter draws it. */
    private static String cellText(ChannelVideosFragment page, int id) {
        GridView grid = page.getGridView();
        // Passing a null convertView makes the adapter build a fresh cell, so no layout pass is
        // needed.
        return ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(id)).getText().toString();
    }

    @Test
    public void withTheSiteStoppedANewLaunchShowsTheCachedFirstPage() throws Exception {
        // With the site stopped every fetch fails, so the 20 entries expected are the ones the
        // @Before launch fetched and stored.
        site.stop();
        // background work runs at once, so the cache is read just where the fragment starts it
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A visible indicator also ends the wait, so a failed cache read ends here and is then
        // reported by the assertions.
        waitFor(() -> page(0) != null && !page(0).loading
                && (page(0).getGridView().getCount() > 0 || page(0).indicator.getVisibility() == View.VISIBLE));
        assertEquals(20, page(0).getGridView().getCount());
        assertEquals("Neon Nights Remix", cellText(page(0), R.id.video_title));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        pickChannel(1, "acoustichall");
        // Selecting the last of 20 cells reaches the end of the grid, which fetches 5 more for a
        // total of 25.
        page(0).getGridView().setSelection(19);
        waitFor(() -> page(0).videos.size() == 25);
        assertEquals("Acoustic Session 25", page(0).videos.get(24).get("video_title"));
    }

    @Test
    public void pullingTheGridDownFetchesTheFeedAgain() throws Exception {
        pickChannel(3, "sunsetjazz");
        // Requests are counted first, so fetchedUploadsSince only scans those made by the pull.
        int before = site.requests.size();
        pullDown(page(0).pullLayout);
        waitFor(() -> !page(0).loading && fetchedUploadsSince(before));
        // A refresh replaces the list rather than adding to it, so the count stays at 4.
        assertEquals(4, page(0).videos.size());
    }

    private boolean fetchedUploadsSince(int index) {
        // The subList covers only the requests logged from index onward.
        for (String request : site.requests.subList(index, site.requests.size())) {
            if (request.contains("/users/sunsetjazz/uploads")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aChannelsPlaylistOpensWithItsVideos() throws Exception {
        pickChannel(1, "acoustichall");
        // The first playlist cell opens PlaylistVideosActivity with that playlist's id.
        page(1).getGridView().performItemClick(null, 0, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlaylistVideosActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("PLah-live", opened.getStringExtra("playlist_id"));

        // The started intent is replayed into a real activity, whose fragment in
        // playlist_video_container loads 5 videos.
        PlaylistVideosActivity playlist = Robolectric.buildActivity(PlaylistVideosActivity.class, opened).setup().get();
        final ChannelVideosFragment videos = (ChannelVideosFragment) playlist.getSupportFragmentManager()
                .findFragmentById(R.id.playlist_video_container);
        waitFor(() -> videos.videos.size() == 5);
        assertEquals("Live at the Hall", playlist.getActionBar().getTitle());
        assertEquals("ah001", videos.videos.get(0).get("video_id"));
    }

    @Test
    public void menuAndIntentsOpenTheirScreens() {
        // A PopupMenu provides a real Menu for the activity to inflate into. setQuery with submit
        // set to true fires the search.
        Menu menu = new PopupMenu(activity, null).getMenu();
        activity.onCreateOptionsMenu(menu);
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("neon", true);
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEARCH, search.getAction());
        assertEquals("neon", search.getStringExtra(SearchManager.QUERY));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_downloads));
        assertEquals(DownloadActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // With no user playlists, collections opens OldCollectionActivity. After createPlaylist it
        // opens CollectionActivity.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_collections));
        assertEquals(OldCollectionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        PlaylistCollections.createPlaylist("p1", "Road trip", "");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_collections));
        assertEquals(CollectionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // BackgroundPlaying's return to the app reopens the player at its position.
        ArrayList<Bundle> list = new ArrayList<Bundle>();
        list.add(new Bundle());
        Intent back = new Intent(activity, MainActivity.class).putExtra("bg_bundle_list", list)
                .putExtra("bg_video_position_in_list", 0).putExtra("bg_play_position", 4200);
        Robolectric.buildActivity(MainActivity.class, back).setup();
        // The new MainActivity's start is recorded on the application shadow rather than on the
        // first activity, so it is read there.
        Intent player = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals(4200, player.getIntExtra("video_already_played_position", 0));

        // the download notification's content intent lands on the downloads
        Robolectric.buildActivity(MainActivity.class, new Intent(activity, MainActivity.class)
                .putExtra("open_app_to_download", true)).setup();
        assertEquals(DownloadActivity.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
