/*
 * Runs a paged video search off the main thread and merges the results into the search activity's
 * list. The constructor marks the activity as loading and starts the refresh spinner.
 * doInBackground then reads the query and page number and asks YouTubeFeedClient for 20 results.
 * On the main thread, showResults either shows the no-results message or turns each JSON object
 * into a VideoInfo and appends its values to the shared results list before refreshing the
 * adapter. The activity's loading flag goes back to false on each outcome, including cancellation.
 */
package com.elbeto.musictubedownloader;

import android.os.AsyncTask;
import android.view.View;

import com.elbeto.youtube.YouTubeFeedClient;
import com.elbeto.parser.VideoInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SearchResultLoadTask extends AsyncTask<String, Void, JSONArray>{

	final SearchResultActivity activity;
    private boolean clearExisting = false;
    
    /**
     * When clear is true, this page replaces the current results; otherwise it is appended. The
     * constructor touches views, so the task must be created on the main thread.
     */
    SearchResultLoadTask(SearchResultActivity activity, boolean clear){
        this.activity = activity;
        this.clearExisting = clear;
        this.activity.loading = true;
        this.activity.pullToRefresh.setRefreshing(true);
    }
    
	@Override
	protected JSONArray doInBackground(String... params) {
		return fetchPage(params);
	}

	/**
	 * params[0] is the query and params[1] is the page number as a decimal string; a non-numeric
	 * page makes parseInt throw NumberFormatException.
	 */
	protected JSONArray fetchPage(String... params){
        JSONArray jsonArray;
        String query = params[0];
        int page = Integer.parseInt(params[1]);
        jsonArray = YouTubeFeedClient.searchVideos(page, 20, query);
        return jsonArray;
    }

    @Override
    protected void onPostExecute(JSONArray jsonArray) {
        showResults(jsonArray);
    }
    
    @Override
    protected void onCancelled() {
    	activity.pullToRefresh.setRefreshComplete();
        activity.loading = false;
    }

    public void showResults(JSONArray jsonArray){
        super.onPostExecute(jsonArray);
        if (jsonArray == null){
                activity.pullToRefresh.setRefreshComplete();
        		activity.emptyIndicator.setText(activity.noResultsMessage);
        		activity.loading = false;
        		// The indicator appears only when nothing is listed yet, so an empty later page
        		// keeps earlier results on screen.
        		if (activity.results.isEmpty()) {
					activity.emptyIndicator.setVisibility(View.VISIBLE);
				}
        } else if (jsonArray.length() == 0){    
                activity.pullToRefresh.setRefreshComplete();
        		activity.emptyIndicator.setText(activity.noResultsMessage);
        		if (activity.results.isEmpty()) {
					activity.emptyIndicator.setVisibility(View.VISIBLE);
				}
        		activity.loading = false ; 
        }else {
            activity.emptyIndicator.setVisibility(View.INVISIBLE);
            // This is the raw array length, counted before parsing, so it includes any entries
            // that later fail to parse.
            activity.lastLoadCount = jsonArray.length();
            if (clearExisting) 
            	activity.results.clear();
        	ArrayList<VideoInfo> videos = new ArrayList<VideoInfo>();
        	JSONObject resultObject;
			// A JSONException stops parsing at the bad element, but videos parsed before it are
			// still added below.
			try {
				int i, length = jsonArray.length();
				for (i = 0; i < length; i++) {
					resultObject = jsonArray.getJSONObject(i);
					videos.add(new VideoInfo(resultObject));
				}
			} catch (JSONException e) {
				e.printStackTrace();
	        	this.activity.loading = false;
			}
            
			for (VideoInfo v : videos) {
				activity.results.add(v.getValues());
			}
			videos.clear();
			activity.adapter.setItems(activity.results);
            activity.pullToRefresh.setRefreshComplete();
        	this.activity.loading = false;
			
        }
    }
}
