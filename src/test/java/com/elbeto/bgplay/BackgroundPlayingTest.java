/*
 * Robolectric tests for the background playback service against a local stub video site that is
 * started once for the class. Each test hands a feed to PlaybackController.start, builds the
 * BackgroundPlaying service from the intent that call started, then checks the ShadowMediaPlayer
 * the service created. Every media source reports a 10-second duration, so idling the main looper
 * past that plays an entry to its end.
 */
package com.elbeto.bgplay;

import static com.elbeto.musictubedownloader.VideoPlayerTest.clickNotification;
import static com.elbeto.musictubedownloader.VideoPlayerTest.feed;
import static stub.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.elbeto.musictube_free.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import stub.VideoSite;
import stub.VideoSiteServer;

@RunWith(RobolectricTestRunner.class)
public class BackgroundPlayingTest {

    /**
     * Shared by all tests; started in startSite and stopped after the last test.
     */
    private static VideoSiteServer site;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reset by the create listener to the shadow of the newest MediaPlayer, so after a skip it
     * follows the new player.
     */
    private ShadowMediaPlayer media;

    @BeforeClass
    public static void startSite() throws Exception {
        site = VideoSite.start();
    }

    @AfterClass
    public static void stopSite() {
        site.stop();
    }

    @Before
    public void tenSecondStreams() {
        // Every source reports a 10000 ms duration and a preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> media = shadow);
    }

    /** Starts background play of a channel's feed the way the lists do, with no URL yet. */
    private ServiceController<BackgroundPlaying> play(String channel, int position) throws Exception {
        PlaybackController.start(app, feed(channel), position, -1, "", false);
        // getNextStartedService takes the intent PlaybackController.start sent; create and
        // startCommand then run onCreate and onStartCommand with flags 0 and start id 1.
        return Robolectric.buildService(BackgroundPlaying.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    private static DataSource stream(String id, int itag) {
        // The stub site's /videoplayback URL for an id and itag, compared against the player's
        // data source.
        return DataSource.toDataSource(site.baseUrl() + "/videoplayback?id=" + id + "&itag=" + itag);
    }

    @Test
    public void completionPlaysTheNextEntryThatCanPlay() throws Exception {
        play("neonbeats", 3);
        waitFor(() -> media.getState() == ShadowMediaPlayer.State.STARTED);
        // Starting at position 3 of this feed must pick nb004 with itag 13.
        assertEquals(stream("nb004", 13), media.getDataSource());
        // nb004 plays to its end; nb005 answers with a reason and is skipped
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // Both the new source and the STARTED state must hold at the same time.
        waitFor(() -> stream("nb006", 17).equals(media.getDataSource()) && media.getState() == ShadowMediaPlayer.State.STARTED);
        // Shows nb005 was actually asked for rather than passed over without a request.
        assertTrue(site.requests.toString().contains("get_video_info?video_id=nb005"));
    }

    @Test
    public void aFileThatCannotBeOpenedIsNotPrepared() throws Exception {
        // The path names a file in the app's data directory that was never created.
        PlaybackController.start(app, feed("sunsetjazz"), 0, -1, app.getApplicationInfo().dataDir + "/gone.mp4", true);
        Robolectric.buildService(BackgroundPlaying.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // IDLE shows the player was left in its initial, unprepared state.
        assertEquals(ShadowMediaPlayer.State.IDLE, media.getState());
    }

    @Test
    public void theNotificationsStopEndsPlayback() throws Exception {
        ServiceController<BackgroundPlaying> background = play("sunsetjazz", 0);
        waitFor(() -> media.getState() == ShadowMediaPlayer.State.STARTED);
        clickNotification(background, R.id.nbp_icon);
        assertEquals(app.getString(R.string.bgplay_stopped), ShadowToast.getTextOfLatestToast());
        // END is the state a player reaches after release.
        assertEquals(ShadowMediaPlayer.State.END, media.getState());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Stopping removes every notification, and the service stopped itself rather than being
        // stopped from outside.
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        assertTrue(shadowOf(background.get()).isStoppedBySelf());
    }
}
