/*
 * Keeps lists of maps as one JSON file per key in a cache_store directory inside the app's files
 * directory, each read and written whole through one shared Jackson ObjectMapper. init must run
 * before any other call, since it sets both storeDir and downloadPath. The list methods are
 * synchronized on the class, so each call is atomic on its own, but a getList followed by putList
 * is not.
 */
package com.elbeto.json;

import android.content.Context;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lists of maps kept by key as JSON files in the app's private storage, and the download directory.
 * MTDApp calls init at start.
 */
public class CacheStore {

	/**
	 * The download directory inside the app's data directory. DownloadService creates it.
	 */
	public static String downloadPath;

	private static File storeDir;
	private static final ObjectMapper mapper = new ObjectMapper();

	/**
	 * Jackson TypeReference to List<Map<String, Object>>, the type CacheStore reads lists with.
	 */
	private static final class MapListType extends TypeReference<List<Map<String, Object>>> {
	}

	public static void init(Context context) {
		storeDir = new File(context.getFilesDir(), "cache_store");
		// mkdirs also returns quietly when the directory already exists, and its result is not
		// checked.
		storeDir.mkdirs();
		downloadPath = context.getApplicationInfo().dataDir + File.separator + "downloads";
	}

	private static File fileFor(String key) {
		// For example, the key download_video_cache_map maps to download_video_cache_map.json in
		// storeDir.
		return new File(storeDir, key + ".json");
	}

	/**
	 * Never null: a key with nothing stored, or a file that can't be read, gives a new empty list.
	 */
	public static synchronized List<Map<String, Object>> getList(String key) {
		File file = fileFor(key);
		if (file.exists()) {
			try {
				// A new MapListType carries the generic element type, so the values come back as
				// maps.
				return mapper.readValue(file, new MapListType());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return new ArrayList<Map<String, Object>>();
	}

	public static synchronized void putList(String key, List<Map<String, Object>> list) {
		try {
			// Overwrites the whole file. A failure is only printed, so the caller cannot detect
			// it.
			mapper.writeValue(fileFor(key), list);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static synchronized void remove(String key) {
		fileFor(key).delete();
	}

	/**
	 * True when a downloaded file for this video id is in downloadPath.
	 */
	public static boolean isCached(String videoId) {
		return new File(downloadPath, videoId).exists();
	}

	public static String getCachedUrl(String videoId) {
		// Builds the path without checking that the file exists; isCached does that check.
		return new File(downloadPath, videoId).getPath();
	}
}
