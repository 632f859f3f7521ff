/*
 * Resolves a playable stream URL for the player's current playlist entry in the background, then
 * passes it to the player's loadSource on the main thread. It reads the playlist, position,
 * offline flag and download service from the player.
 */
package com.elbeto.musictubedownloader;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.elbeto.json.CacheStore;
import com.elbeto.youtube.VideoUrlResolver;

class VideoUrlTask extends AsyncTask<String, Integer, String>{
	final VideoPlayer player;
	
	VideoUrlTask(VideoPlayer player) {
		this.player = player;
	}
	
	@Override
	protected String doInBackground(String... params) {
        return resolveStreamUrl(params);
	}
	
	@Override
	protected void onPostExecute(String result) {
		openUrl(result);
	};
	

	/**
	 * Returns null for an empty or null playlist or a missing video_id. playPosition must be a
	 * valid index, otherwise get throws.
	 */
	protected String resolveStreamUrl(String ... params) {
		String videoId = null;
		String url = null;
		if (player.playList == null || player.playList.isEmpty())
			return url;
        final Bundle data = player.playList.get(player.playPosition);
        videoId = data.getString("video_id");
        Log.i(player.className, "videoId: " + videoId);
        if (videoId != null){

        	// The cached URL is used only when offline mode is on, the video is cached and no
        	// downloaded file exists; every other case resolves the URL online.
        	if (player.offlineFlag && CacheStore.isCached(videoId)
        			&& player.downloadService.getFilePath(videoId) == null){

        		/* offline, cached and not downloaded: play from the cache */
        		try {
        			Thread.sleep(666);
        		} catch (InterruptedException e) {
        			e.printStackTrace();
        		}
        		url = CacheStore.getCachedUrl(videoId);
        	}else{
        		// Under this network condition, the HD preference is not passed to the resolver.
        		if (player.isSecretNetworkCondition())
        			url = VideoUrlResolver.getVideoUrl(videoId);
        		else
	        		url = VideoUrlResolver.getVideoUrl(videoId, player.isPlayHdEnabled());
        	}
        }
        return url;
	}


    protected void openUrl(String result) {
        super.onPostExecute(result);
        final String url = result;
        // A null URL leaves the player untouched, and a finishing activity is not given a source.
        if (url != null){
            Log.i(player.className, "url: " + url);
            if (!player.isFinishing())
                player.loadSource(url);
        }
    }

    
}
