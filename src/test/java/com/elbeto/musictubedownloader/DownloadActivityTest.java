/*
 * Robolectric tests of the downloads screen, run against the site that VideoSite.start() opens
 * once for the whole class and a DownloadService bound before each test. A test seeds
 * download_video_cache_map through cache(), may add DownloadItem tasks straight into the service's
 * task list, and then opens DownloadActivity with open(). The helpers row, titles, bar and choose
 * all read rows by child index after advancing the main looper, so the list has laid out its
 * current children. Every controller a test opens is recorded in opened and torn down in @After,
 * before the service is destroyed.
 */
package com.elbeto.musictubedownloader;

import static com.elbeto.musictubedownloader.VideoPlayerTest.feed;
import static stub.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elbeto.data.DataUtils;
import com.elbeto.download.DownloadItem;
import com.elbeto.download.DownloadService;
import com.elbeto.download.TaskStatus;
import com.elbeto.json.CacheStore;
import com.elbeto.musictube_free.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stub.Services;
import stub.VideoSite;
import stub.VideoSiteServer;

// tall enough for every row to be laid out
@Config(qualifiers = "w400dp-h1400dp")
@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {

    private static VideoSiteServer site;
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<DownloadService> downloads;
    /**
     * Includes the VideoPlayer controller opened in the second test, so the player is also paused,
     * stopped and destroyed after the test.
     */
    private final ArrayList<ActivityController<? extends BaseActivity>> opened = new ArrayList<>();
    /**
     * Refreshed before each test. Feed position n holds "Acoustic Session" n+1: cache(2, 1, 0)
     * reads back as 03, 02, 01.
     */
    private ArrayList<Bundle> videos;

    @BeforeClass
    public static void startSite() throws Exception {
        site = VideoSite.start();
    }

    @AfterClass
    public static void stopSite() {
        site.stop();
    }

    @Before
    public void bindDownloadService() throws Exception {
        downloads = Services.bindDownloadService();
        videos = feed("acoustichall");
        // A zero delay serves media at full speed. Only the first test slows it, and it restores
        // the value itself.
        site.mediaChunkDelayMs = 0;
    }

    @After
    public void closeScreensAndService() {
        // Screens are closed before the service is destroyed, in the order they were opened.
        for (ActivityController<? extends BaseActivity> screen : opened) {
            screen.pause().stop().destroy();
        }
        downloads.destroy();
    }

    /** Keeps these feed entries in download_video_cache_map, in this order. */
    private void cache(int... positions) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int position : positions) {
            list.add(DataUtils.bundleToVideoMap(videos.get(position)));
        }
        // The list is stored in argument order, which is the order the screen shows unless a sort
        // preference overrides it.
        CacheStore.putList("download_video_cache_map", list);
    }

    private DownloadActivity open() throws Exception {
        ActivityController<DownloadActivity> screen = Robolectric.buildActivity(DownloadActivity.class).setup();
        opened.add(screen);
        // Either outcome ends the wait. An adapter means there are rows to show, and a visible
        // indicator means there are none.
        waitFor(() -> screen.get().adapter != null || screen.get().emptyIndicator.getVisibility() == View.VISIBLE);
        return screen.get();
    }

    /** A row as the list lays it out on the next frame. */
    private static View row(DownloadActivity screen, int position) {
        // Idling 20 ms runs the pending layout, so getChildAt returns the row for the current
        // data. Child index equals list position only because the tall screen qualifier keeps
        // every row on screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return screen.listView.getChildAt(position);
    }

    private static List<String> titles(DownloadActivity screen) {
        List<String> titles = new ArrayList<>();
        // getCount comes from the adapter, and each row call idles the looper again before
        // reading.
        for (int i = 0; i < screen.listView.getCount(); i++) {
            titles.add(((TextView) row(screen, i).findViewById(R.id.video_title)).getText().toString());
        }
        return titles;
    }

    private static ProgressBar bar(DownloadActivity screen, int position) {
        return row(screen, position).findViewById(R.id.video_download_pb);
    }

    private static void choose(DownloadActivity screen, int position, int itemId) {
        // The row's option view opens a popup. ShadowPopupMenu returns the latest one shown, and
        // its listener is called directly with the chosen item. An item id missing from that menu
        // makes findItem return null.
        row(screen, position).findViewById(R.id.video_option).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
    }

    @Test
    public void theScreenListsTheDownloadsWithTheirLiveProgress() throws Exception {
        cache(2, 1, 0);
        DownloadItem paused = new DownloadItem("ah002", "Acoustic Session 02");
        paused.status = TaskStatus.Paused;
        paused.bytesRead = 30;
        paused.totalBytes = 100;
        // The task is added without enqueue, so nothing is fetched and it stays Paused with 30 of
        // 100 bytes read. Row 1 shows this as secondary progress 30.
        downloads.get().getTasks().add(paused);
        DownloadActivity screen = open();
        assertEquals(Arrays.asList("Acoustic Session 03", "Acoustic Session 02", "Acoustic Session 01"), titles(screen));
        // Rows with no task, here sessions 03 and 01, hide their bar.
        assertEquals(View.GONE, bar(screen, 0).getVisibility());
        assertEquals(30, bar(screen, 1).getSecondaryProgress());
        assertEquals(View.GONE, bar(screen, 2).getVisibility());

        // a download of the first entry: its bar follows the progress, then goes when complete
        site.mediaChunkDelayMs = 100;
        downloads.get().enqueue(new DownloadItem("ah003", "Acoustic Session 03"), true);
        waitFor(() -> {
            // Each poll advances the main looper 700 ms, so progress updates posted to the UI are
            // handled before the bar is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
            return bar(screen, 0).getVisibility() == View.VISIBLE && bar(screen, 0).getProgress() > 0;
        });
        // With the delay back at zero, the download finishes and the completed row hides its bar
        // again.
        site.mediaChunkDelayMs = 0;
        waitFor(() -> bar(screen, 0).getVisibility() == View.GONE);
    }

    @Test
    public void theStoredOrderAppliesATapPlaysTheFileAndNoDownloadsShowsTheIndicator() throws Exception {
        // Nothing is cached yet, so this screen shows only the no_download indicator and hides the
        // list.
        DownloadActivity empty = open();
        assertEquals(app.getString(R.string.no_download), empty.emptyIndicator.getText().toString());
        assertEquals(View.GONE, empty.listView.getVisibility());

        cache(1, 2, 0);
        // The sort preference overrides the cached order 02, 03, 01 and gives 03, 02, 01. commit()
        // writes it before the screen reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("collection_sort_type", "ReverseAlphabetical").commit();
        DownloadActivity screen = open();
        assertEquals(Arrays.asList("Acoustic Session 03", "Acoustic Session 02", "Acoustic Session 01"), titles(screen));

        // a tap on a finished download plays its file (the site is not asked) in the player's offline mode
        new File(CacheStore.downloadPath, "ah002").createNewFile();
        // Clearing the log means the later check sees only requests made by the tap and the
        // player.
        site.requests.clear();
        screen.listView.performItemClick(row(screen, 1), 1, 1);
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertTrue(play.getBooleanExtra("video_offline_flag", false));
        // Tapping row 1 passes position 1 and the whole list in display order.
        assertEquals(1, play.getIntExtra("video_play_position", -1));
        ArrayList<Bundle> list = play.getParcelableArrayListExtra("video_play_list");
        assertEquals(Arrays.asList("ah003", "ah002", "ah001"),
                Arrays.asList(list.get(0).getString("video_id"), list.get(1).getString("video_id"), list.get(2).getString("video_id")));
        // A 10000 ms duration lets the shadow media player prepare the local file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        ActivityController<VideoPlayer> player = Robolectric.buildActivity(VideoPlayer.class, play).setup();
        opened.add(player);
        waitFor(() -> player.get().prepared);
        // No get_video_info request shows that the player used the file on disk.
        assertFalse(site.requests.toString().contains("get_video_info"));
    }

    @Test
    public void theRowMenuSharesPlaysExportsPausesResumesAndDeletes() throws Exception {
        // The cached order 01, 02, 03 is shown as is. The ah003 file marks row 2 as finished, and
        // row 1 gets a Running task.
        cache(0, 1, 2);
        new File(CacheStore.downloadPath, "ah003").createNewFile();
        DownloadItem running = new DownloadItem("ah002", "Acoustic Session 02");
        running.generateId();
        running.status = TaskStatus.Running;
        downloads.get().getTasks().add(running);
        DownloadActivity screen = open();

        choose(screen, 0, R.id.video_feed_share);
        // Share starts a chooser, and its inner EXTRA_INTENT carries a short link built from the
        // row's video id.
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://youtu.be/ah001", send.getStringExtra(Intent.EXTRA_TEXT));

        // Clearing the list makes getNextStartedService return the background-play start.
        shadowOf(app).clearStartedServices();
        choose(screen, 2, R.id.video_feed_bgplay);
        Intent background = shadowOf(app).getNextStartedService();
        assertTrue(background.getBooleanExtra("bg_offline_flag", false));
        // Row 2 is sent as position 2 of the list, with the offline flag set because its file
        // exists.
        assertEquals(2, background.getIntExtra("bg_video_position_in_list", -1));

        // the free edition: a toast and the pro edition's page, nothing exported
        choose(screen, 0, R.id.video_feed_export);
        assertEquals(app.getString(R.string.export_not_iap), ShadowToast.getTextOfLatestToast());
        assertEquals("market://details?id=com.elbeto.musictube", shadowOf(app).getNextStartedActivity().getDataString());

        choose(screen, 1, R.id.video_feed_pause);
        // Pausing changes the same DownloadItem object held by the service, and the toast quotes
        // its title.
        assertEquals(TaskStatus.Paused, running.status);
        assertEquals("Paused \"Acoustic Session 02\"", ShadowToast.getTextOfLatestToast());
        choose(screen, 1, R.id.video_feed_resume);
        assertEquals("Resumed \"Acoustic Session 02\"", ShadowToast.getTextOfLatestToast());
        // After resume the task runs to completion and leaves the task list. The file then has
        // exactly the bytes the site serves for ah002 at size 22.
        waitFor(() -> downloads.get().findTask("ah002") == null);
        assertEquals(VideoSiteServer.mediaBytes("ah002", 22).length, new File(CacheStore.downloadPath, "ah002").length());

        choose(screen, 2, R.id.video_feed_delete);
        // Deleting row 2 (ah003) removes its row, its file and its cache entry, leaving two.
        assertEquals(Arrays.asList("Acoustic Session 01", "Acoustic Session 02"), titles(screen));
        assertFalse(new File(CacheStore.downloadPath, "ah003").exists());
        assertEquals(2, CacheStore.getList("download_video_cache_map").size());

        // a row without a title pauses too
        Map<String, Object> untitled = DataUtils.bundleToVideoMap(videos.get(3));
        // Without a title the toast shows empty quotes, so a missing title is shown as an empty
        // string.
        untitled.remove("video_title");
        CacheStore.putList("download_video_cache_map", new ArrayList<>(List.of(untitled)));
        DownloadItem other = new DownloadItem("ah004", null);
        other.generateId();
        other.status = TaskStatus.Running;
        downloads.get().getTasks().add(other);
        // A fresh screen is opened because the cache was replaced. Its only row pauses the ah004
        // task.
        choose(open(), 0, R.id.video_feed_pause);
        assertEquals("Paused \"\"", ShadowToast.getTextOfLatestToast());
    }
}
