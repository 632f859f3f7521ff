/*
 * Drives the video player screen end to end under Robolectric against the site server that
 * VideoSite.start brings up once for the class. feed builds a list of video bundles from a
 * channel's uploads, open hands that list to VideoPlayerLauncher from a MainActivity host, and
 * start builds whatever activity the launch queued. The tests then watch the shared
 * MTDApp.mediaPlayer through its shadow. Every screen built goes into opened and the download
 * service is bound before each test, so the @After step can tear both down. Timing checks follow
 * the main looper's clock: idleFor moves it forward, and assertPlayingFrom bounds playback
 * progress by it.
 */
package com.elbeto.musictubedownloader;

import static stub.Wait.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elbeto.bgplay.BackgroundPlaying;
import com.elbeto.bgplay.PlaybackController;
import com.elbeto.data.DataUtils;
import com.elbeto.download.DownloadItem;
import com.elbeto.download.DownloadService;
import com.elbeto.download.TaskStatus;
import com.elbeto.json.CacheStore;
import com.elbeto.musictube_free.R;
import com.elbeto.parser.VideoInfo;
import com.elbeto.youtube.YouTubeFeedClient;

import org.json.JSONArray;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import stub.Services;
import stub.VideoSite;
import stub.VideoSiteServer;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    private static VideoSiteServer site;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Bound fresh before each test; tests add and remove DownloadItem tasks on it directly to
     * steer whether the player skips an entry, streams it or plays the stored file.
     */
    private ServiceController<DownloadService> downloads;
    private final ArrayList<ActivityController<? extends BaseActivity>> opened = new ArrayList<>();

    @BeforeClass
    public static void startSite() throws Exception {
        site = VideoSite.start();
    }

    @AfterClass
    public static void stopSite() {
        site.stop();
    }

    @Before
    public void bindDownloadService() {
        downloads = Services.bindDownloadService();
        // every stream the stand-in serves lasts 10 s and prepares at once
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    @After
    public void closeScreensAndServices() {
        // ends the players' polling threads and the download service's thread
        for (ActivityController<? extends BaseActivity> screen : opened) {
            // Lifecycle steps run in the order the system uses, ending in destroy.
            screen.pause().stop().destroy();
        }
        downloads.destroy();
    }


    /**
     * Fetches one page of six uploads starting at entry 1 and maps each JSON entry through
     * VideoInfo and DataUtils.mapToVideoBundle into the bundle shape the player list uses. It is
     * public and static so other tests can build the same lists.
     */
    public static ArrayList<Bundle> feed(String channel) throws Exception {
        JSONArray entries = YouTubeFeedClient.getUploads(1, 6, channel);
        ArrayList<Bundle> list = new ArrayList<Bundle>();
        for (int i = 0; i < entries.length(); i++) {
            list.add(DataUtils.mapToVideoBundle(new VideoInfo(entries.getJSONObject(i)).getValues()));
        }
        return list;
    }

    /** Opens the player the way a feed does, through VideoPlayerLauncher. */
    private ActivityController<VideoPlayer> open(ArrayList<Bundle> list, int position) throws Exception {
        // The launcher only queues an intent on the application shadow; no player exists until
        // start builds the activity from that intent.
        VideoPlayerLauncher.startPlaybackAnimated(host(), list, position, false, true);
        return start(shadowOf(app).getNextStartedActivity());
    }

    private MainActivity host() {
        // setup drives the host to resumed so it can serve as the launching context.
        ActivityController<MainActivity> host = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(host);
        return host.get();
    }

    private ActivityController<VideoPlayer> start(Intent intent) {
        // Built from the launcher's intent, so the player reads the list and position from its
        // extras.
        ActivityController<VideoPlayer> player = Robolectric.buildActivity(VideoPlayer.class, intent).setup();
        opened.add(player);
        return player;
    }

    /** Playing from position since the given time: it can have moved on only as far as the host clock has. */
    private static void assertPlayingFrom(ShadowMediaPlayer media, int position, long since) {
        // With position 4000, a raw position of 4300 and 500 ms of clock since the start, played
        // is 300 and passes; a position behind the start or ahead of the clock fails.
        int played = media.getCurrentPositionRaw() - position;
        long elapsed = SystemClock.uptimeMillis() - since;
        assertTrue("played " + played + " ms in " + elapsed + " ms", played >= 0 && played <= elapsed);
    }

    private static ShadowMediaPlayer media() {
        // The player under test is the static MTDApp.mediaPlayer, so this is read again after each
        // open rather than kept.
        return shadowOf(MTDApp.mediaPlayer);
    }

    @Test
    public void videoFromAFeedIsResolvedPreparedAndPlays() throws Exception {
        open(feed("acoustichall"), 1);
        waitFor(() -> media().getState() == ShadowMediaPlayer.State.STARTED);
        // The player asks for itag 22 from the site's base URL for the entry at position 1.
        assertEquals(DataSource.toDataSource(site.baseUrl() + "/videoplayback?id=ah002&itag=22"), media().getDataSource());
        // The site records every request, which shows the video info was fetched for ah002.
        assertTrue(site.requests.toString().contains("/get_video_info?video_id=ah002"));
    }

    @Test
    public void playPauseAndSeek() throws Exception {
        VideoPlayer player = open(feed("acoustichall"), 0).get();
        waitFor(() -> media().getState() == ShadowMediaPlayer.State.STARTED);
        ImageView control = player.findViewById(R.id.video_player_control);
        // First click pauses and swaps the control to the play drawable; the second click resumes.
        control.performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, media().getState());
        assertEquals(R.drawable.player_play, shadowOf(control.getDrawable()).getCreatedFromResId());
        control.performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, media().getState());

        // a drag on the seek bar seeks once, on release
        SeekBar bar = player.findViewById(R.id.video_seekbar);
        // The bar's maximum equals the 10000 ms duration that the media info provider reports.
        assertEquals(10000, bar.getMax());
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        drag.onProgressChanged(bar, 4000, true);
        // Taken before release, so the elapsed time covers all playback after the seek.
        long released = SystemClock.uptimeMillis();
        drag.onStopTrackingTouch(bar);
        // Runs the work the release posted to the main looper, including the seek.
        shadowOf(Looper.getMainLooper()).idle();
        assertPlayingFrom(media(), 4000, released);
        // Releasing the bar clears the seeking flag.
        assertFalse(player.seeking);
    }

    @Test
    public void shareOffersTheVideosLink() throws Exception {
        VideoPlayer player = open(feed("acoustichall"), 2).get();
        player.findViewById(R.id.video_share).performClick();
        // Share goes through a chooser; the send intent it wraps sits in EXTRA_INTENT.
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://youtu.be/ah003", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Acoustic Session 03", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void aReasonAnswerShowsTheErrorDialogThatClosesThePlayer() throws Exception {
        VideoPlayer player = open(feed("neonbeats"), 4).get();
        // Resolution is not finished when open returns, so this polls until the dialog exists.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This video is not available in your country.",
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Delivers the button's dismissal and the finish it triggers.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isFinishing());
    }

    @Test
    public void completionOpensTheNextEntrySkippingUnfinishedDownloads() throws Exception {
        open(feed("acoustichall"), 0);
        waitFor(() -> media().getState() == ShadowMediaPlayer.State.STARTED);
        // ah002, the entry after position 0, is listed as a paused task that has not finished, so
        // completion must pass over it and open position 2.
        DownloadItem unfinished = new DownloadItem("ah002", "Acoustic Session 02");
        unfinished.status = TaskStatus.Paused;
        downloads.get().getTasks().add(unfinished);
        // the 10 s video plays to its end
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("video_play_position", -1));

        // a list whose only entry is still downloading plays that entry again
        open(new ArrayList<Bundle>(feed("acoustichall").subList(1, 2)), 0);
        waitFor(() -> media().getState() == ShadowMediaPlayer.State.STARTED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(0, shadowOf(app).getNextStartedActivity().getIntExtra("video_play_position", -1));
    }

    @Test
    public void aPlaybackErrorClosesThePlayerWithAMessage() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(10000, 0);
            // The error is due 2000 ms into playback; idling 3 s below passes that point.
            info.scheduleErrorAtOffset(2000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return info;
        });
        VideoPlayer player = open(feed("acoustichall"), 0).get();
        waitFor(() -> media().getState() == ShadowMediaPlayer.State.STARTED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The error shows play_unknown_error as a toast and the player finishes.
        assertEquals(app.getString(R.string.play_unknown_error), ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
    }

    /** Clicks a view of the background-play notification and delivers the command it sends. */
    public static void clickNotification(ServiceController<BackgroundPlaying> service, int viewId) {
        // Inflates the RemoteViews of notification 321 into real views and clicks viewId. A click
        // only queues a service intent on the application shadow, so that intent is then handed to
        // the service by hand as start id 2.
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        View views = shadowOf(manager).getNotification(321).contentView.apply(RuntimeEnvironment.getApplication(), null);
        views.findViewById(viewId).performClick();
        service.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 2);
    }

    @Test
    public void handToBackgroundQueuePauseResumeAndReturnToThePlayer() throws Exception {
        ArrayList<ShadowMediaPlayer> created = new ArrayList<ShadowMediaPlayer>();
        // Collects each shadow as it is created, so the last one belongs to the player the
        // background service made, not to MTDApp's.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> created.add(shadow));
        ArrayList<Bundle> list = feed("acoustichall");
        ActivityController<VideoPlayer> playerScreen = open(list, 1);
        VideoPlayer player = playerScreen.get();
        waitFor(() -> media().getState() == ShadowMediaPlayer.State.STARTED);
        // Three seconds of play so the handed position is past the start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Emptied so the next started service is the one the background button sends.
        shadowOf(app).clearStartedServices();
        long handedAt = SystemClock.uptimeMillis();
        int handed = media().getCurrentPositionRaw();
        // The background button finishes the player and sends the user to the home screen.
        player.findViewById(R.id.video_bgplay).performClick();
        assertTrue(player.isFinishing());
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        // the finished screen is closed as the system would, which stops the shared player
        playerScreen.pause().stop().destroy();
        opened.remove(playerScreen);

        // Starts BackgroundPlaying with the intent the player sent, as start id 1.
        ServiceController<BackgroundPlaying> background = Robolectric.buildService(BackgroundPlaying.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        ShadowMediaPlayer bgMedia = created.get(created.size() - 1);
        // started, and its seek to the handed position done
        waitFor(() -> bgMedia.getState() == ShadowMediaPlayer.State.STARTED && bgMedia.getCurrentPositionRaw() >= handed);
        assertEquals(media().getDataSource(), bgMedia.getDataSource());
        assertPlayingFrom(bgMedia, handed, handedAt);

        PlaybackController.insertVideos(app, feed("sunsetjazz"));
        // insertVideos only queues a service intent; this delivers it to the running service.
        background.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        clickNotification(background, R.id.nbp_pause_resume);
        assertEquals(ShadowMediaPlayer.State.PAUSED, bgMedia.getState());
        clickNotification(background, R.id.nbp_pause_resume);
        assertEquals(ShadowMediaPlayer.State.STARTED, bgMedia.getState());
        // paused again, so the position holds still
        clickNotification(background, R.id.nbp_pause_resume);

        // back in the app, the player reopens where the background left off (less 100 ms)
        int at = bgMedia.getCurrentPositionRaw();
        clickNotification(background, R.id.nbp_text);
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // The return intent carries the position 100 ms less than the paused one, the list index
        // and the queue as it now stands.
        assertEquals(at - 100, back.getIntExtra("bg_play_position", -1));
        assertEquals(1, back.getIntExtra("bg_video_position_in_list", -1));
        ArrayList<Bundle> queue = back.getParcelableArrayListExtra("bg_bundle_list");
        assertEquals("sj001", queue.get(2).getString("video_id"));
        assertEquals(10, queue.size());
        // Returning to the app makes the service stop itself.
        assertTrue(shadowOf(background.get()).isStoppedBySelf());
        long reopenedAt = SystemClock.uptimeMillis();
        // Reopens the player with the returned queue, index and offset, as the host would.
        VideoPlayerLauncher.startPlayback(player, queue, 1, false, at - 100);
        start(shadowOf(app).getNextStartedActivity());
        waitFor(() -> media().getState() == ShadowMediaPlayer.State.STARTED && media().getCurrentPositionRaw() >= at - 100);
        assertPlayingFrom(media(), at - 100, reopenedAt);
    }

    @Test
    public void offlineThePlayerTakesTheDownloadedFileOnceNoTaskIsLeft() throws Exception {
        ArrayList<Bundle> list = feed("sunsetjazz");
        // An empty file at the download path gives sj001 a stored copy, while the running task in
        // the service list still marks it unfinished.
        new File(CacheStore.downloadPath, "sj001").createNewFile();
        DownloadItem running = new DownloadItem("sj001", "Sunset 01");
        running.filePath = CacheStore.getCachedUrl("sj001");
        downloads.get().getTasks().add(running);
        MainActivity host = host();

        // still downloading: the stream is resolved
        VideoPlayerLauncher.startPlayback(host, list, 0, true, -1);
        start(shadowOf(app).getNextStartedActivity());
        waitFor(() -> media().getState() == ShadowMediaPlayer.State.STARTED);
        DataSource sj001 = DataSource.toDataSource(site.baseUrl() + "/videoplayback?id=sj001&itag=22");
        // While the task is listed, the stream URL is resolved and played instead of the file.
        assertEquals(sj001, media().getDataSource());

        // done (the task left the list): the file plays and the site is not asked
        downloads.get().getTasks().remove(running);
        site.requests.clear();
        VideoPlayerLauncher.startPlayback(host, list, 0, true, -1);
        VideoPlayer player = start(shadowOf(app).getNextStartedActivity()).get();
        // Waits for prepared rather than STARTED, since the source here is the stored file.
        waitFor(() -> player.prepared);
        assertNotEquals(sj001, media().getDataSource());
        assertFalse(site.requests.toString().contains("get_video_info"));
    }

    @Test
    public void downloadFromThePlayer() throws Exception {
        VideoPlayer player = open(feed("acoustichall"), 3).get();
        // The download button needs the player's bound download service.
        waitFor(() -> player.downloadService != null);
        player.findViewById(R.id.video_download).performClick();
        assertEquals(app.getString(R.string.adding_download_v2, "\"Acoustic Session 04\" "), ShadowToast.getTextOfLatestToast());
        // The new entry is recorded first in the download_video_cache_map list.
        assertEquals("ah004", CacheStore.getList("download_video_cache_map").get(0).get("video_id"));
        // a complete task leaves the list
        waitFor(() -> downloads.get().findTask("ah004") == null);
        assertArrayEquals(VideoSiteServer.mediaBytes("ah004", 22),
                Files.readAllBytes(new File(CacheStore.downloadPath, "ah004").toPath()));
    }
}
