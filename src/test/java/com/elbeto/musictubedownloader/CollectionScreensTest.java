/*
 * Exercises the collection screens through PlaylistCollections, which holds the data they read and
 * write. The screens are VideoPlayer's collection button, OldCollectionActivity for the default
 * collection, CollectionActivity listing playlists and CollectionPlaylistActivity for one
 * playlist. Each test seeds collections directly, builds an activity with Robolectric and waits
 * for its load. It then clicks rows, menus and dialogs and checks both the store and what the
 * adapter shows. Clicks post work to the main looper, so helpers drain it after each action.
 * Background playback is checked through the started-service intents and their bg_cmd and
 * bg_bundle_list extras.
 */
package com.elbeto.musictubedownloader;

import static stub.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupMenu;

import com.elbeto.bgplay.BackgroundPlaying;
import com.elbeto.data.DataUtils;
import com.elbeto.musictube_free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stub.Services;

@RunWith(RobolectricTestRunner.class)
public class CollectionScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** BaseActivity binds DownloadService; these screens only need the binding to succeed. */
    @Before
    public void registerDownloadService() {
        Services.bindDownloadService();
    }

    /**
     * Every key is present (empty strings), so conversions that drop incomplete maps keep this
     * one. The id is also the title, so titles show the sort order.
     */
    private static Map<String, Object> video(String id) {
        Map<String, Object> video = new HashMap<String, Object>();
        for (String key : new String[] {"video_website_url", "video_duration", "video_pic", "video_author",
                "video_published_time", "video_view_count", "video_likes_num", "video_dislikes_num"}) {
            video.put(key, "");
        }
        video.put("video_id", id);
        video.put("video_title", id);
        return video;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }


    /**
     * Reads one key from each adapter item in display order; items must be maps.
     */
    private static List<Object> shown(GridView grid, String key) {
        List<Object> values = new ArrayList<Object>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            values.add(((Map) grid.getAdapter().getItem(i)).get(key));
        }
        return values;
    }

    /** Types a title into the playlist dialog and presses OK. */
    private static void enterTitle(String title) {
        // Works on the latest AlertDialog, so it must be called right after the title dialog
        // opens. The title field is the first child of the dialog's customPanel.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.customPanel)).getChildAt(0)).setText(title);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Opens a row's option menu and picks an item. */
    private static void rowMenu(GridView grid, int row, int optionButton, int item) {
        // Builds a fresh view for the row and clicks its option button, which opens a PopupMenu.
        // The chosen item is handed straight to that menu's click listener.
        grid.getAdapter().getView(row, null, grid).findViewById(optionButton).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        idle();
    }

    private Intent nextService() {
        // Each call takes the next started-service intent off the queue, in start order.
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void thePlayersCollectionButtonAddsToTheDefaultCollectionAndToANewPlaylist() {
        ArrayList<Bundle> list = new ArrayList<Bundle>();
        // The player reads its queue from the "video_play_list" extra as a list of video Bundles.
        list.add(DataUtils.mapToVideoBundle(video("v1")));
        Intent intent = new Intent(app, VideoPlayer.class).putParcelableArrayListExtra("video_play_list", list);
        VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, intent).setup().get();
        View collectionButton = player.findViewById(R.id.video_collection);

        collectionButton.performClick();
        // Entry 0 is the default collection; the video is not in it yet, so the click adds it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(PlaylistCollections.containsVideo("v1", "default_collection_id"));

        // the new-playlist entry comes last, after the default collection
        collectionButton.performClick();
        // With one collection present, entry 1 is the new-playlist entry, which opens the title
        // dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        enterTitle("Road trip");
        // The default collection is entry 0, so the new playlist is entry 1.
        Map<String, Object> created = PlaylistCollections.getCollections(player).get(1);
        assertEquals("Road trip", created.get("playlist_title"));
        assertTrue(PlaylistCollections.containsVideo("v1", created.get("playlist_id").toString()));

        // picking a collection the video is in takes it out
        collectionButton.performClick();
        // The same entry as the first click, so this time the video is taken out.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertFalse(PlaylistCollections.containsVideo("v1", "default_collection_id"));
    }

    @Test
    public void defaultCollectionSortsFourWaysAndKeepsTheOrderAcrossARestart() throws Exception {
        for (String id : new String[] {"Bravo", "alpha", "Charlie"}) {
            // Added in the order Bravo, alpha, Charlie; chronological shows them newest first.
            PlaylistCollections.addVideoToCollection(app, video(id), "default_collection_id", "Favorites");
        }
        ActivityController<OldCollectionActivity> controller = Robolectric.buildActivity(OldCollectionActivity.class).setup();
        final OldCollectionActivity activity = controller.get();
        // Loading is asynchronous; both the count and the loading flag must settle before the grid
        // is read.
        waitFor(() -> activity.gridView.getAdapter().getCount() == 3 && !activity.loading);
        // chronological by default: the last added first
        assertEquals(Arrays.asList("Charlie", "alpha", "Bravo"), shown(activity.gridView, "video_title"));

        shadowOf(activity).clickMenuItem(R.id.action_sort_al);
        // Alphabetical order is case-sensitive: upper-case B and C sort before lower-case a.
        assertEquals(Arrays.asList("Bravo", "Charlie", "alpha"), shown(activity.gridView, "video_title"));
        shadowOf(activity).clickMenuItem(R.id.action_sort_re_time);
        // Reverse chronological order puts the first added first.
        assertEquals(Arrays.asList("Bravo", "alpha", "Charlie"), shown(activity.gridView, "video_title"));
        shadowOf(activity).clickMenuItem(R.id.action_sort_time);
        assertEquals(Arrays.asList("Charlie", "alpha", "Bravo"), shown(activity.gridView, "video_title"));
        shadowOf(activity).clickMenuItem(R.id.action_sort_re_al);
        // Reverse alphabetical, still case-sensitive: alpha, then Charlie, then Bravo.
        assertEquals(Arrays.asList("alpha", "Charlie", "Bravo"), shown(activity.gridView, "video_title"));
        // the chosen order's item is disabled
        Menu menu = new PopupMenu(activity, activity.gridView).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.action_sort_re_al).isEnabled());
        assertTrue(menu.findItem(R.id.action_sort_al).isEnabled());

        // The first instance is fully torn down, so the order the new one shows must come from
        // stored state.
        controller.pause().stop().destroy();
        final OldCollectionActivity restarted = Robolectric.buildActivity(OldCollectionActivity.class).setup().get();
        waitFor(() -> restarted.gridView.getAdapter().getCount() == 3 && !restarted.loading);
        assertEquals(Arrays.asList("alpha", "Charlie", "Bravo"), shown(restarted.gridView, "video_title"));
    }

    @Test
    public void theDefaultCollectionReachesTheGridOnTheMainThread() throws Exception {
        List<Runnable> background = new ArrayList<Runnable>();
        // The background parts of AsyncTasks are collected instead of run, so the test decides
        // when they execute.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        PlaylistCollections.addVideoToCollection(app, video("v1"), "default_collection_id", "Favorites");
        OldCollectionActivity activity = Robolectric.buildActivity(OldCollectionActivity.class).setup().get();
        // the load's background part runs; the list the grid shows is changed only on the main thread
        for (Runnable work : background) {
            work.run();
        }
        // Running the background work alone leaves collections empty; the grid fills only once the
        // main-looper step posted from it runs.
        assertTrue(activity.collections.isEmpty());
        idle();
        assertEquals(Arrays.asList("v1"), shown(activity.gridView, "video_id"));
    }

    @Test
    public void collectionsListOpensRenamesPlaysInTheBackgroundAndDeletes() throws Exception {
        PlaylistCollections.createPlaylist("p1", "Rock", "");
        PlaylistCollections.addVideoToCollection(app, video("v1"), "p1", "Rock");
        final CollectionActivity activity = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        // Two rows: the default collection at 0 and playlist p1 at 1.
        waitFor(() -> activity.gridView.getAdapter().getCount() == 2 && !activity.loading);
        // Clears the services started during setup, so nextService sees only the ones the clicks
        // below start.
        shadowOf(app).clearStartedServices();

        // Row 0, the default collection, opens OldCollectionActivity; a playlist row opens
        // CollectionPlaylistActivity with that playlist's id and title.
        activity.gridView.performItemClick(null, 0, 0);
        assertEquals(OldCollectionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.gridView.performItemClick(null, 1, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(CollectionPlaylistActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("p1", opened.getStringExtra("playlist_id"));
        assertEquals("Rock", opened.getStringExtra("playlist_title"));

        rowMenu(activity.gridView, 1, R.id.playlist_option, R.id.playlist_feed_rename);
        enterTitle("Jazz");
        assertEquals("Jazz", PlaylistCollections.getCollections(activity).get(1).get("playlist_title"));
        // Renaming updates both the store and the row already on screen.
        assertEquals("Jazz", shown(activity.gridView, "playlist_title").get(1));

        rowMenu(activity.gridView, 1, R.id.playlist_option, R.id.playlist_feed_bgplay);
        Intent started = nextService();
        // With nothing playing, the command goes out at once as 0, the same value the replace
        // button sends later. The list holds the playlist's one video.
        assertEquals(0, started.getIntExtra("bg_cmd", -1));
        assertEquals(1, ((List) started.getSerializableExtra("bg_bundle_list")).size());
        // while playback runs: the negative button appends, the positive one replaces
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, BackgroundPlaying.class);
        // A running BackgroundPlaying service is faked, which makes the menu ask through a dialog
        // before sending.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        rowMenu(activity.gridView, 1, R.id.playlist_option, R.id.playlist_feed_bgplay);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, nextService().getIntExtra("bg_cmd", -1));
        rowMenu(activity.gridView, 1, R.id.playlist_option, R.id.playlist_feed_bgplay);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, nextService().getIntExtra("bg_cmd", -1));

        // deleting the last playlist goes back to the default collection's screen
        rowMenu(activity.gridView, 1, R.id.playlist_option, R.id.playlist_feed_delete);
        // Deleting p1 brings the count to 0, which sends the screen back to OldCollectionActivity
        // and finishes this one.
        assertEquals(0, PlaylistCollections.getCollectionCount());
        assertEquals(OldCollectionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void playlistVideosAreSortedSharedPlayedInTheBackgroundAndRemoved() throws Exception {
        PlaylistCollections.createPlaylist("p1", "Rock", "");
        PlaylistCollections.addVideoToCollection(app, video("b"), "p1", "Rock");
        PlaylistCollections.addVideoToCollection(app, video("a"), "p1", "Rock");
        // The screen reads the sort preference when it loads; ReverseAlphabetical on ids a and b
        // gives b, then a.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("collection_sort_type", "ReverseAlphabetical").commit();
        Intent intent = new Intent(app, CollectionPlaylistActivity.class).putExtra("playlist_id", "p1")
                .putExtra("playlist_title", "Rock");
        final CollectionPlaylistActivity activity = Robolectric.buildActivity(CollectionPlaylistActivity.class, intent).setup().get();
        waitFor(() -> activity.listView.getAdapter().getCount() == 2 && !activity.loading);
        assertEquals(Arrays.asList("b", "a"), shown(activity.listView, "video_id"));
        shadowOf(app).clearStartedServices();

        rowMenu(activity.listView, 0, R.id.video_option, R.id.video_feed_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text is a short video link built from the row's id.
        assertEquals("http://youtu.be/b", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        rowMenu(activity.listView, 0, R.id.video_option, R.id.video_feed_bgplay);
        Intent started = nextService();
        assertEquals(0, started.getIntExtra("bg_cmd", -1));
        // Playing from a row queues the whole playlist, two videos, not just that row.
        assertEquals(2, ((List) started.getSerializableExtra("bg_bundle_list")).size());

        rowMenu(activity.listView, 0, R.id.video_option, R.id.video_feed_remove);
        assertFalse(PlaylistCollections.containsVideo("b", "p1"));
        // Removal updates the list at once, leaving only a.
        assertEquals(Arrays.asList("a"), shown(activity.listView, "video_id"));
    }
}
