package com.elbeto.musictubedownloader;

import android.os.AsyncTask;
import android.view.View;

import com.elbeto.musictube_free.R;

import java.util.List;
import java.util.Map;

/**
 * Loads the default collection off the UI thread, then shows either the grid or the "no download"
 * indicator.
 */
class DefaultCollectionLoadTask extends AsyncTask<Void, List, Boolean>{
	
	final OldCollectionActivity activity;
	
	DefaultCollectionLoadTask(OldCollectionActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
        // loading stays true while the load runs; onCancelled and showResult set it back to
        // false.
        activity.loading = true;
        Boolean result = false;
        List<Map<String, Object>> list = PlaylistCollections.getCollectionVideos("default_collection_id");
        if (list != null && !list.isEmpty()){
	        // The grid's adapter wraps collections, so the list is handed to the main thread.
	        publishProgress(list);
	        result = true;  
        }
        return result;
        
	}

	@Override
	protected void onProgressUpdate(List... lists) {
	        List<Map<String, Object>> list = lists[0];
	        activity.collections.clear(); 
	        activity.collections.addAll(list); 
	        // Only the returned list is emptied; the entries already copied into collections stay.
	        list.clear();  
	        // The value from loadSortType becomes the sort order that is applied on the next
	        // line.
	        activity.sortType = activity.loadSortType();
	        activity.sortCollections(activity.sortType);
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		activity.loading = false;
	};
	
	@Override
	protected void onPostExecute(Boolean result) {
		showResult(result);
	}
	
	protected void showResult(Boolean result) {
		super.onPostExecute(result);
        activity.loading = false;
        if (result != null){
            // A true result with an empty collection still falls through to the indicator.
            if (result && !activity.collections.isEmpty()){
	            activity.gridView.setVisibility(View.VISIBLE);
	            activity.indicatorView.setVisibility(View.GONE);
	            activity.adapter.setItems(activity.collections);
            } else {
	            activity.indicatorView.setText(activity.getString(R.string.no_download));
	            activity.gridView.setVisibility(View.GONE);
	            activity.indicatorView.setVisibility(View.VISIBLE);
            }
        }
	}

}
