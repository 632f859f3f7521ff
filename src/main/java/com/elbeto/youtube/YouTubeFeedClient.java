/*
 * Builds request URLs for the video site's JSON feeds and reads the entry array out of each
 * response. The feeds are: most popular music, a user's uploads or playlists, a single playlist,
 * and a music search. Each public getter calls its private request method, which fetches the URL
 * with fetchText and parses the body as a JSONObject; the getter then extracts feed.entry.
 * fetchText, which VideoUrlResolver also uses, passes each URL through siteUrl, so a system
 * property can switch the host. Network and JSON failures are caught and logged, and reach callers
 * only as null.
 */
package com.elbeto.youtube;

import android.util.Log;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YouTubeFeedClient {

    /**
     * The setting that points the feeds and the video info at another host, e.g.
     * "http://127.0.0.1:8090" for the video-site stand-in in stubs/. Unset, the hosts named in the
     * URLs are used.
     */
    public static final String SITE_URL_PROPERTY = "videosite.url";

    static String siteUrl(String url) {
        String base = System.getProperty(SITE_URL_PROPERTY);
        return base == null ? url : url.replaceFirst("^https://[^/]+", base);
    }

    private static JSONObject requestMostPopularMusic(int offset, int count) {
        JSONObject json = null;
        String url = "https://gdata.youtube.com/feeds/api/standardfeeds/";
        // An empty country leaves out the country segment. For country "DE", the path becomes
        // ".../standardfeeds/DE/most_popular_Music?...".
        if (Locale.getDefault().getCountry() == null || Locale.getDefault().getCountry().isEmpty()) {
            url = url.concat("most_popular_Music?v=2&alt=json&time=this_week");
        } else {
            url = url.concat(Locale.getDefault().getCountry() + "/most_popular_Music?v=2&alt=json&time=this_week");
        }
        // offset and count go into start-index and max-results without any range check.
        url = url.concat("&start-index=" + offset + "&max-results=" + count);

        Log.i("YouTubeApi", url);

		String doc = null;
		try {
			doc = YouTubeFeedClient.fetchText(url);
			if (doc != null) {
				json = new JSONObject(doc);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return json;
    }

    private static JSONObject requestUploads(int offset, int count, String userName) {
        JSONObject json = null;
        // userName is inserted without encoding, so it must already be URL-safe; a '/' or '?' in
        // it would change the path.
        String url = "https://gdata.youtube.com/feeds/api/users/" + userName + "/uploads";
        url = url.concat("?v=2&alt=json&");
        url = url.concat("start-index=" + offset + "&max-results=" + count);

        Log.i("YouTubeApi", url);

		String doc = null;
		try {
			doc = YouTubeFeedClient.fetchText(url);
			if (doc != null) {
				json = new JSONObject(doc);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return json;
    }

    private static JSONObject requestPlaylist(int offset, int count, String playlistId) {
        JSONObject json = null;
        // playlistId is likewise inserted without encoding.
        String url = "https://gdata.youtube.com/feeds/api/playlists/" + playlistId;

        url = url.concat("?v=2&alt=json&");
        url = url.concat("start-index=" + offset + "&max-results=" + count);

        Log.i("YouTubeApi", url);

		String doc = null;
		try {
			doc = YouTubeFeedClient.fetchText(url);
			if (doc != null) {
				json = new JSONObject(doc);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return json;
    }

    private static JSONObject requestUserPlaylists(int offset, int count, String userName) {
        JSONObject json = null;
        String url = "https://gdata.youtube.com/feeds/api/users/" + userName + "/playlists";
        url = url.concat("?v=2&alt=json&");
        url = url.concat("start-index=" + offset + "&max-results=" + count);

		String doc = null;
		try {
			doc = YouTubeFeedClient.fetchText(url);
			if (doc != null) {
				json = new JSONObject(doc);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return json;
    }

    private static JSONObject requestVideoSearch(int offset, int count, String query) {
        JSONObject json = null;
        String url = "https://gdata.youtube.com/feeds/api/videos?q=";

		// The one-argument URLEncoder.encode uses the platform default charset and turns spaces
		// into '+'. A null query throws NullPointerException, which the JSONException handler does
		// not catch.
		url = url.concat(URLEncoder.encode(query) + "&v=2&alt=json&");
		url = url.concat("start-index=" + offset + "&max-results=" + count + "&category=Music");

		Log.d("YouTubeApi", url);

		String doc = null;
		try {
			doc = YouTubeFeedClient.fetchText(url);
			if (doc != null) {
				json = new JSONObject(doc);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return json;
    }

	public static String fetchText(String url) {
		String doc = null;
		// A new client is built for every call and shut down in finally, so no connection is
		// reused between requests.
		HttpClient client = new DefaultHttpClient();
		try {
			HttpGet get = new HttpGet(siteUrl(url));
			// The status code is not checked, so the body the server sends, even with an error
			// status, is read as the document.
			HttpResponse response = client.execute(get);

			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			doc = IOUtils.toString(is, "utf8");
		} catch (Exception e) {
			// Any exception, such as a missing entity or an unreachable host, is logged at verbose
			// level and leaves doc null.
			Log.v("YouTubeApi","failed to execute http get",e);
		} finally {
			// Closes the call's connection and its response stream.
			client.getConnectionManager().shutdown();
		}
		return doc;
	}

	/**
	 * Returns null when the fetch or parse fails, or when the object lacks feed or feed.entry,
	 * because getJSONObject and getJSONArray throw JSONException for missing keys. The four other
	 * getters behave the same way.
	 */
	public static JSONArray getMostPopularMusic(int offset, int count) {
		JSONObject json = requestMostPopularMusic(offset, count);
		if (json != null) {
			try {
				return json.getJSONObject("feed").getJSONArray("entry");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static JSONArray getUploads(int offset, int count, String userName) {
		JSONObject json = requestUploads(offset, count, userName);
		if (json != null) {
			try {
				return json.getJSONObject("feed").getJSONArray("entry");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static JSONArray getPlaylist(int offset, int count, String playlistId) {
		JSONObject json = requestPlaylist(offset, count, playlistId);
		if (json != null) {
			try {
				return json.getJSONObject("feed").getJSONArray("entry");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static JSONArray getUserPlaylists(int offset, int count, String userName) {
		JSONObject json = requestUserPlaylists(offset, count, userName);
		if (json != null) {
			try {
				return json.getJSONObject("feed").getJSONArray("entry");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static JSONArray searchVideos(int offset, int count, String query) {
		JSONObject json = requestVideoSearch(offset, count, query);
		if (json != null) {
			try {
				return json.getJSONObject("feed").getJSONArray("entry");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
