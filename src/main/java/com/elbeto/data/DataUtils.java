/*
 * Static helpers for the app's video data and screen. They convert video records between
 * String-keyed maps and Bundles, format durations and view counts, load the drawer channel JSON
 * from assets according to the locale, and check the device maker and connectivity. They also
 * choose a grid column count and reorder video lists by SortOrder. The map and Bundle converters
 * use the same ten video_ keys, so a map that goes through both comes back with every value as a
 * String. No method keeps state between calls.
 */
package com.elbeto.data;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;

import com.elbeto.musictube_free.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DataUtils {

	/**
	 * Returns null unless all ten video_ keys are present. Each value is stored as its toString(),
	 * so numeric counts become text in the Bundle.
	 */
	public static Bundle mapToVideoBundle(Map<String, Object> video) {
		Bundle bundle = null;

		if (video.containsKey("video_id")
				&& video.containsKey("video_title")
				&& video.containsKey("video_website_url") 
				&& video.containsKey("video_duration") 
				&& video.containsKey("video_pic") 
				&& video.containsKey("video_author")
				&& video.containsKey("video_published_time")
				&& video.containsKey("video_view_count")
				&& video.containsKey("video_likes_num") 
				&& video.containsKey("video_dislikes_num") 
				) {

			bundle = new Bundle();
			bundle.putString("video_id", video.get("video_id").toString());
			bundle.putString("video_title", video.get("video_title").toString());
			bundle.putString("video_website_url", video.get("video_website_url").toString());
			bundle.putString("video_duration", video.get("video_duration").toString());
			bundle.putString("video_pic", video.get("video_pic").toString());
			bundle.putString("video_author", video.get("video_author").toString());
			bundle.putString("video_published_time", video.get("video_published_time").toString());
			bundle.putString("video_view_count", video.get("video_view_count").toString());
			bundle.putString("video_likes_num", video.get("video_likes_num").toString());
			bundle.putString("video_dislikes_num", video.get("video_dislikes_num").toString());
		
			
		}
		return bundle;

	}

	/**
	 * Takes milliseconds. The pattern has no day field, so whole days fold into hours: 3723000 ms
	 * gives 01:02:03 and 90000000 ms gives 25:00:00.
	 */
	public static String formatDuration(long duration) {
		return org.apache.commons.lang3.time.DurationFormatUtils.formatDuration(duration, "HH:mm:ss");
	}

	/**
	 * Reads drawer_list_jp.json when the default locale's language is Japanese, and
	 * drawer_list.json otherwise. The file's lines are joined without their line breaks. If the
	 * asset cannot be opened the result is an empty string, and a failure partway through yields
	 * only what was read so far.
	 */
	public static String readDrawerListJson(Context context) {
		InputStream in = null;
		Reader reader = null;
		BufferedReader bfreader = null;
		String filename = "drawer_list.json";
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage();
		if (language.equals(Locale.JAPANESE.getLanguage())) {
			filename = "drawer_list_jp.json";
		}

		StringBuilder builder = new StringBuilder();

		try {
			in = context.getResources().getAssets()
					.open(filename, AssetManager.ACCESS_RANDOM);
			reader = new InputStreamReader(in);
			bfreader = new BufferedReader(reader);
			String line;
			while ((line = bfreader.readLine()) != null) {
				builder.append(line);
			}
		} catch (Exception e) {
			e.getMessage();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
				if (in != null) {
					in.close();
				}
				if (bfreader != null) {
					bfreader.close();
				}
			} catch (Exception e) {
				e.getMessage();
			}
		}

		return builder.toString();
	}

	/**
	 * Groups digits from the front: the first length % 3 characters form the leading group, then a
	 * comma follows every third character, and any trailing comma is trimmed. For 1234567, left is
	 * 1, which gives 1, 234 and 567, so 1,234,567. For 123456 the left == 0 branch gives 123,456.
	 * Empty input becomes 0, and strings of up to three characters come back unchanged.
	 */
	public static String addThousandSeparators(String viewCount) {
		String countText = "";
		if (viewCount.isEmpty()) {
			countText = "0";
		} else if (viewCount.equals("0")) {
			countText = viewCount;
		} else {
			char[] viewCountArray = viewCount.toCharArray();
			int left = viewCountArray.length % 3;
			StringBuffer builder = new StringBuffer();
			if (left == 0) {
				if (viewCountArray.length > 3) {
					int num = 0;
					for (int i = 0; i < viewCountArray.length; i++) {
						builder.append(viewCountArray[i]);
						num++;
						if (num == 3) {
							builder.append(",");
							num = 0;
						}
					}
				} else {
					return viewCount;
				}
			} else {
				if (viewCountArray.length > 3) {
					for (int i = 0; i < left; i++) {
						builder.append(viewCountArray[i]);
					}
					builder.append(",");
					int num = 0;
					for (int i = left; i < viewCountArray.length; i++) {
						builder.append(viewCountArray[i]);
						num++;
						if (num == 3) {
							builder.append(",");
							num = 0;
						}
					}
				} else {
					return viewCount;
				}
			}
			countText = builder.toString();
			if (countText.endsWith(",")) {
				countText = countText
						.substring(0, countText.length() - 1);
			}
		}

		return countText;
	}

	/**
	 * Maps missing any key are skipped, so the result can be shorter than the input but keeps its
	 * order.
	 */
	public static ArrayList<Bundle> mapListToBundles(
			List<Map<String, Object>> videos) {
		ArrayList<Bundle> bundles = new ArrayList<Bundle>();
		for (int i = 0; i < videos.size(); i++) {
			Map<String, Object> video = videos.get(i);
			Bundle item = mapToVideoBundle(video);
			if (item != null) {
				bundles.add(item);
			}
		}
		return bundles;
	}

	/**
	 * All ten keys are always put in the map; a key missing from the Bundle becomes a null value.
	 */
	public static Map<String, Object> bundleToVideoMap(Bundle bundle) {
		Map<String, Object> video = new HashMap<String, Object>();
		video.put("video_id", bundle.getString("video_id"));
		video.put("video_title", bundle.getString("video_title"));
		video.put("video_website_url", bundle.getString("video_website_url"));
		video.put("video_duration", bundle.getString("video_duration"));
		video.put("video_pic", bundle.getString("video_pic"));
		video.put("video_author", bundle.getString("video_author"));
		video.put("video_published_time", bundle.getString("video_published_time"));
		video.put("video_view_count", bundle.getString("video_view_count"));
		video.put("video_likes_num", bundle.getString("video_likes_num"));
		video.put("video_dislikes_num", bundle.getString("video_dislikes_num"));
		
		return video;
		
	}

	/**
	 * The comparison with Build.MANUFACTURER is exact and case-sensitive.
	 */
	public static boolean isAmazonDevice() {
		final String MANUFACTURER_AMAZON = "Amazon";
		return Build.MANUFACTURER.equals(MANUFACTURER_AMAZON);
	}

	/**
	 * True only when an active network exists and reports both connected and available.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();

		if (activeNetworkInfo == null) {
			return false;
		} else if (!activeNetworkInfo.isConnected()) {
			return false;
		} else {
			return activeNetworkInfo.isAvailable();
		}
	}

	public static int getGridColumnCount(Context context) {
		// In landscape, fall back to a single column when two would be too narrow
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Usable width is the screen width minus one half_grid_margin on each side. For
			// example, 1280 px with an 8 px margin gives 1264, or 632 px per column. That is below
			// the 730 px floor at density 2, so the method returns one column.
			int actionBarImageWidth = context.getResources()
					.getDisplayMetrics().widthPixels
					- (2 * context.getResources().getDimensionPixelSize(
							R.dimen.half_grid_margin));
			if (((actionBarImageWidth / 2)) < ((int) (365 * (context
					.getResources().getDisplayMetrics().density)))) {
				return 1;
			}
		}
		// Portrait mode, or a landscape screen wide enough for two 365 dp columns, uses the
		// grid_column resource.
		return context.getResources().getInteger(R.integer.grid_column);
	}

	/**
	 * Sorts video maps in place by video_title, or reverses them; the order they are kept in is the
	 * chronological one.
	 */
	public static void sortVideos(List<Map<String, Object>> videos, SortOrder sortOrder) {
		// String.compareTo orders by character code, so uppercase titles sort before lowercase
		// ones.
		Comparator<Map<String, Object>> byTitle = new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return a.get("video_title").toString().compareTo(b.get("video_title").toString());
			}
		};
		switch (sortOrder) {
			case Alphabetical:
				Collections.sort(videos, byTitle);
				break;
			case ReverseAlphabetical:
				Collections.sort(videos, byTitle);
				Collections.reverse(videos);
				break;
			case ReverseChronological:
				Collections.reverse(videos);
				break;
			// Chronological lands here, and the list keeps the order it came in.
			default:
				break;
		}
	}

}
