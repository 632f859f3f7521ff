/*
 * Builds the command intents that BackgroundPlaying's onStartCommand reads, using the same
 * "bg_cmd" codes and extra keys, and starts the service with them. Starting, inserting into the
 * queue and stopping each send one intent. Starting and inserting also show a centered toast.
 * isRunning reports whether the service is among the running services.
 */
package com.elbeto.bgplay;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.elbeto.data.DataUtils;
import com.elbeto.musictube_free.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PlaybackController {

    public static void stop(Context ctx) {
        Intent intent = new Intent(ctx, BackgroundPlaying.class);
        intent.putExtra("bg_cmd", 4);
        ctx.startService(intent);
    }

    public static void insertVideo(Context ctx, Bundle bundle) {
        ArrayList<Bundle> bundles = new ArrayList<>();
        bundles.add(bundle);
        insertVideos(ctx, bundles);
    }

    /**
     * The list goes as a Serializable extra because the service reads it with getSerializable; the
     * service then inserts it right after its current entry.
     */
    public static void insertVideos(Context ctx, ArrayList<Bundle> bundles) {

        Intent startServiceIntent = new Intent(ctx, BackgroundPlaying.class);
        startServiceIntent.putExtra("bg_insert_video", bundles);
        startServiceIntent.putExtra("bg_cmd", 1);
        ctx.startService(startServiceIntent);

        Toast animToast = Toast.makeText(ctx, ctx.getString(R.string.bgplay_added_into_queue),
                Toast.LENGTH_SHORT);
        animToast.setGravity(Gravity.CENTER, 0, 0);
        animToast.show();
    }

    /**
     * Sends command 0. A null or empty mediaUrl makes the service resolve the URL itself.
     * videoPositionInList must index into bundles, and a playPosition above 0 is a seek in
     * milliseconds.
     */
    public static void start(Context ctx, ArrayList<Bundle> bundles,
                             int videoPositionInList, int playPosition, String mediaUrl, boolean offlineFlag) {

        Intent bsIntent = new Intent(ctx, BackgroundPlaying.class);
        bsIntent.putExtra("bg_bundle_list", bundles);
        bsIntent.putExtra("bg_video_position_in_list", videoPositionInList);
        bsIntent.putExtra("bg_play_position", playPosition);
        bsIntent.putExtra("bg_video_url", mediaUrl);
        bsIntent.putExtra("bg_offline_flag", offlineFlag);
        bsIntent.putExtra("bg_cmd", 0);
        ctx.startService(bsIntent);

        Toast animToast = Toast.makeText(ctx, ctx.getString(R.string.bg_play_start), Toast.LENGTH_SHORT);
        animToast.setGravity(Gravity.CENTER, 0, 0);
        animToast.show();
    }

    public static void start(Context ctx, List<Map<String, Object>> mapList, int currentVideoIndex,
                             int seekPosition, String resourceUrl, boolean playingLocalResource) {
        start(ctx, DataUtils.mapListToBundles(mapList), currentVideoIndex, seekPosition, resourceUrl, playingLocalResource);
    }

    /**
     * Matches on the service's fully qualified class name and returns true at the first match.
     */
    public static boolean isRunning(Context ctx) {
        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (BackgroundPlaying.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
