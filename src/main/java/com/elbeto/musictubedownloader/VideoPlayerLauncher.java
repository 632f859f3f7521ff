/*
 * Starts the VideoPlayer activity with a list of video bundles, the index to start at and an
 * offline flag, all under fixed extra keys. FLAG_ACTIVITY_CLEAR_TOP brings an existing player back
 * to the top instead of stacking a new one. The first variant also passes a resume position and
 * never animates. The second variant optionally slides the player in.
 */
package com.elbeto.musictubedownloader;

import android.content.Intent;
import android.os.Bundle;

import com.elbeto.musictube_free.R;

import java.util.ArrayList;

public class VideoPlayerLauncher {
    
    /**
     * alreadyPlayedPosition is sent as video_already_played_position; the zero resources passed
     * after startActivity turn off the transition animation.
     */
    public static void startPlayback(BaseActivity activity,
            ArrayList<Bundle> playList, int playPosition, boolean offlineFlag, int alreadyPlayedPosition){
        Intent launchPlayerIntent = new Intent(activity, VideoPlayer.class);
        launchPlayerIntent.putParcelableArrayListExtra("video_play_list", playList);
        launchPlayerIntent.putExtra("video_play_position", playPosition);
        launchPlayerIntent.putExtra("video_offline_flag", offlineFlag);
        launchPlayerIntent.putExtra("video_already_played_position", alreadyPlayedPosition);
        launchPlayerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(launchPlayerIntent);
        activity.overridePendingTransition(0,0);
    }

    /**
     * This variant sends no resume position; showAnimation chooses a slide in from the right with
     * a fade-out, or no transition at all.
     */
    public static void startPlaybackAnimated(BaseActivity activity,
    		ArrayList<Bundle> playList, int playPosition, boolean offlineFlag, boolean showAnimation){
    	Intent launchPlayerIntent = new Intent(activity, VideoPlayer.class);
    	launchPlayerIntent.putParcelableArrayListExtra("video_play_list", playList);
    	launchPlayerIntent.putExtra("video_play_position", playPosition);
    	launchPlayerIntent.putExtra("video_offline_flag", offlineFlag);
    	launchPlayerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	activity.startActivity(launchPlayerIntent);
    	if (showAnimation)
    		activity.overridePendingTransition(R.anim.activity_scroll_from_right, R.anim.activity_fadeout);
    	else 
    		activity.overridePendingTransition(0,0);
    }

}
