/*
 * Plays a playlist of media entries in the background as a started service and shows an ongoing
 * notification whose buttons send commands back to this same service. Each start intent carries an
 * integer "bg_cmd" that onStartCommand dispatches on. A start command stores the playlist, index
 * and seek offset, then calls playSource. playSource either prepares a given URL or has
 * VideoUrlLoader resolve one and call back into it. onPrepared seeks and starts playback, and
 * onCompletion advances with nextBundle and resolves the next entry. The player, playlist, index
 * and notification views are shared by all of these paths, and initNotification must run in
 * onCreate before any of them touch the notification.
 */
package com.elbeto.bgplay;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.app.Notification;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.elbeto.musictube_free.R;
import com.elbeto.musictubedownloader.MainActivity;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class BackgroundPlaying extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    /**
     * The one player reused for every entry; playSource resets it before each new source.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Every notify and cancel uses this id, so each update replaces the single ongoing
     * notification instead of adding another.
     */
    private int notificationId = 321;
    private NotificationManager notificationManager;
    private Notification.Builder notificationBuilder;
    private LayoutInflater layoutInflater;
    /**
     * Changed in place by the show*State methods and setNotificationText; a change only appears
     * after notify rebuilds from notificationBuilder.
     */
    private RemoteViews notificationViews;

    /**
     * Offset in milliseconds, applied once in onPrepared and then set to -1, so later entries
     * start from the beginning; zero or negative means no seek.
     */
    private int seekPosition;

    /**
     * Index into playlist of the entry now playing; nextBundle moves it and command 1 inserts
     * right after it.
     */
    private int currentIndex;
    private ArrayList<Bundle> playlist = new ArrayList<>();
    private boolean offlineMode = false;

    /**
     * Drives the command 2 toggle; set true in onPrepared and false on pause and while the next
     * entry is being resolved.
     */
    private boolean isPlaying = false;

    /**
     * Puts the notification in its waiting state (spinner shown, pause button hidden) with the
     * entry title; used by the start command and by VideoUrlLoader before resolving a URL.
     */
    final void setNotificationText(String text) {
        showWaitingState();
        notificationViews.setTextViewText(R.id.nbp_text, text);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    /**
     * A null or empty URL hands the bundle to VideoUrlLoader, which resolves a URL and calls this
     * method again with it. Otherwise the source is set and prepared asynchronously, and
     * onPrepared starts playback. Failures are only printed, so the notification stays in its
     * waiting state.
     */
    final void playSource(String videoUrl, Bundle bundle) {

        try {
            // reset returns the player to its idle state so setDataSource is allowed again; if
            // reset throws, a new player takes its place.
            mediaPlayer.reset();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            mediaPlayer = new MediaPlayer();
        }

        if (videoUrl == null || videoUrl.equals("")) {
            new VideoUrlLoader(this, bundle)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            try {
                // Files under the app's private data directory are passed by file descriptor,
                // because the media framework reads the source outside this process. The player
                // keeps its own duplicate of the descriptor.
                if (videoUrl.startsWith(getApplicationInfo().dataDir)) {
                    FileInputStream stream = new FileInputStream(videoUrl);
                    mediaPlayer.setDataSource(stream.getFD());
                    stream.close();
                } else {
                    mediaPlayer.setDataSource(videoUrl);
                }
                // Only a player whose source was set is prepared.
                mediaPlayer.prepareAsync();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the notification layout and wires three click targets to PendingIntents that restart
     * this service with commands 2, 3 and 5. The request codes 0, 1 and 2 keep them apart, because
     * intents that differ only in extras would otherwise match as one PendingIntent and share the
     * first one's extras.
     */
    private void initNotification() {
        // Devices from one manufacturer, except one model, get an alternative layout; the rest of
        // the code uses the same view ids with either layout.
        if (Build.MANUFACTURER.equals("Amazon") && !Build.MODEL.equals("SD4930UR"))
            notificationViews = new RemoteViews(getPackageName(), R.layout.notification_bg_play_amz);
        else
            notificationViews = new RemoteViews(getPackageName(), R.layout.notification_bg_play_normal);

        // command 2: pause / resume
        Intent pauseIntent = new Intent(this, BackgroundPlaying.class);
        pauseIntent.putExtra("bg_cmd", 2);
        PendingIntent pausePi = PendingIntent.getService(this, 0, pauseIntent, 0);
        notificationViews.setOnClickPendingIntent(R.id.nbp_pause_resume, pausePi);

        // command 3: return to the app
        Intent textIntent = new Intent(this, BackgroundPlaying.class);
        textIntent.putExtra("bg_cmd", 3);
        PendingIntent textPi = PendingIntent.getService(this, 1, textIntent, 0);
        notificationViews.setOnClickPendingIntent(R.id.nbp_text, textPi);

        // command 5: stop with a message
        Intent stopIntent = new Intent(this, BackgroundPlaying.class);
        stopIntent.putExtra("bg_cmd", 5);
        PendingIntent stopPi = PendingIntent.getService(this, 2, stopIntent, 0);
        notificationViews.setOnClickPendingIntent(R.id.nbp_icon, stopPi);

        // Ongoing, so the user cannot swipe it away while playback runs; build() is called again
        // on each notify so view changes show.
        notificationBuilder = new Notification.Builder(this)
                .setContent(notificationViews)
                .setOngoing(true)
                .setSmallIcon(R.drawable.ic_notification);

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    /**
     * While no source is prepared, the pause/resume button is hidden, so command 2 cannot be sent
     * from the notification.
     */
    private void showWaitingState() {
        notificationViews.setViewVisibility(R.id.nbp_waiting, View.VISIBLE);
        notificationViews.setViewVisibility(R.id.nbp_pause_resume, View.GONE);
    }

    /**
     * Shows the pause icon, because tapping the button while playing sends command 2, which
     * pauses.
     */
    private void showPlayingState() {
        notificationViews.setViewVisibility(R.id.nbp_waiting, View.GONE);
        notificationViews.setImageViewResource(R.id.nbp_pause_resume, R.drawable.player_pause);
        notificationViews.setViewVisibility(R.id.nbp_pause_resume, View.VISIBLE);
    }

    /**
     * Shows the play icon, because the same button now resumes.
     */
    private void showPausedState() {
        notificationViews.setViewVisibility(R.id.nbp_waiting, View.GONE);
        notificationViews.setImageViewResource(R.id.nbp_pause_resume, R.drawable.player_play);
        notificationViews.setViewVisibility(R.id.nbp_pause_resume, View.VISIBLE);
    }

    /**
     * Listeners are attached before any prepare so that onPrepared and onCompletion reach this
     * service. The notification is built here because every command path uses notificationViews.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);

        layoutInflater = LayoutInflater.from(this);
        initNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky service restarted by the system gets a null intent with no command, so it stops
        // instead of resuming.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }

        Bundle extras = intent.getExtras();
        if (extras == null) {
            stopSelf();
            return START_NOT_STICKY;
        }

        // Codes: 0 start, 1 insert, 2 pause/resume, 3 return to the app, 4 stop, 5 stop with a
        // message; any other value skips the switch and keeps the service sticky.
        int command = extras.getInt("bg_cmd");

        switch (command) {
            case 0: // start playback
                String videoUrl = extras.getString("bg_video_url");
                // Replaces the whole playlist; the given index must lie inside it, or get throws.
                playlist = extras.getParcelableArrayList("bg_bundle_list");
                currentIndex = extras.getInt("bg_video_position_in_list");
                Bundle bundle = playlist.get(currentIndex);
                seekPosition = extras.getInt("bg_play_position");
                offlineMode = extras.getBoolean("bg_offline_flag");
                setNotificationText(bundle.getString("video_title"));
                playSource(videoUrl, bundle);
                break;
            case 1: // insert videos after the current one
                ArrayList<Bundle> bundles = (ArrayList<Bundle>) extras.getSerializable("bg_insert_video");
                // With 3 entries and currentIndex 2, the new bundles are appended. With
                // currentIndex 0 they take positions 1 onward and the old entries 1 and 2 shift
                // behind them, so the inserted ones play next. Duplicates are not filtered.
                if (currentIndex == playlist.size() - 1) {
                    playlist.addAll(bundles);
                } else {
                    playlist.addAll(currentIndex + 1, bundles);
                }
                break;
            case 2: // pause / resume
                Log.d("BackgroundPlayingService", "RESUME AND PAUSE, isPlaying: " + isPlaying);
                if (isPlaying) {
                    showPausedState();
                    notificationManager.notify(notificationId, notificationBuilder.build());
                    mediaPlayer.pause();
                    isPlaying = false;
                } else {
                    showPlayingState();
                    notificationManager.notify(notificationId, notificationBuilder.build());
                    mediaPlayer.start();
                    isPlaying = true;
                }
                break;
            case 3: // return to the app
                returnToApp();
                return START_NOT_STICKY;
            case 5: // stopped from the notification, falls through to stop
                Toast.makeText(this, getString(R.string.bgplay_stopped), Toast.LENGTH_LONG).show();
            case 4: // stop
                stopPlayback();
                // Not sticky, so the system does not recreate a service that was stopped on
                // purpose.
                return START_NOT_STICKY;
        }

        return START_STICKY;
    }

    /**
     * stop throws when the player is idle or still preparing; catching it lets the cancel, release
     * and stopSelf steps still run.
     */
    private void stopPlayback() {
        try {
            mediaPlayer.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        notificationManager.cancel(notificationId);
        mediaPlayer.release();
        stopSelf();
    }

    /**
     * Hands the playlist, index, offline flag and position to MainActivity so it can continue from
     * there, then shuts down the same way stopPlayback does.
     */
    private void returnToApp() {
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK is required to start an activity from a service; CLEAR_TOP reuses an existing
        // MainActivity and removes activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("open_app_to_download", false);
        intent.putExtra("bg_bundle_list", playlist);
        intent.putExtra("bg_video_position_in_list", currentIndex);
        intent.putExtra("bg_offline_flag", offlineMode);
        if (mediaPlayer == null) {
            intent.putExtra("bg_play_position", -1);
        } else {
            int additionalPosition;
            int currentPosition;
            try {
                currentPosition = mediaPlayer.getCurrentPosition();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                currentPosition = 0;
            }
            // The position is rewound 100 ms when that stays positive: 5000 becomes 4900, while 80
            // stays 80. A player that throws here reports 0.
            if ((currentPosition - (additionalPosition = 100)) > 0) {
                intent.putExtra("bg_play_position", currentPosition - additionalPosition);
            } else {
                intent.putExtra("bg_play_position", currentPosition);
            }
        }
        // The activity is started before the player is stopped, so the position above came from
        // the live player.
        startActivity(intent);

        try {
            mediaPlayer.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        notificationManager.cancel(notificationId);
        mediaPlayer.release();
        stopSelf();
    }

    /**
     * The seek comes before start so playback begins at the stored offset, which is only the first
     * source prepared after a start command.
     */
    @Override
    public void onPrepared(MediaPlayer player) {
        if (seekPosition > 0) {
            mediaPlayer.seekTo(seekPosition);
            seekPosition = -1;
        }
        showPlayingState();
        notificationManager.notify(notificationId, notificationBuilder.build());
        mediaPlayer.start();
        isPlaying = true;
    }

    /**
     * Advances currentIndex and wraps to 0 after the last entry: with 3 entries, 0 becomes 1 and 2
     * becomes 0. Returns null only for a null or empty playlist, leaving the index unchanged.
     */
    public Bundle nextBundle() {
        Bundle bundle = null;
        if (playlist != null && !playlist.isEmpty()) {
            if (currentIndex >= playlist.size() - 1) {
                currentIndex = 0;
            } else {
                currentIndex++;
            }
            bundle = playlist.get(currentIndex);
        }

        return bundle;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // A null result means there is no playlist, so playback stops with an error message;
        // otherwise the list loops endlessly.
        Bundle bundle = nextBundle();
        if (bundle == null) {
            Toast.makeText(this, getString(R.string.bg_unkown_error), Toast.LENGTH_SHORT).show();
            stopPlayback();
        } else {
            new VideoUrlLoader(this, bundle).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            isPlaying = false;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only by start intents.
        return null;
    }

    @Override
    public void onDestroy() {
        // Removes the notification on every destroy path, including a system stop.
        notificationManager.cancel(notificationId);
        super.onDestroy();
    }
}
