/*
 * Turns a video id into a direct stream URL. It fetches the video-info text through
 * YouTubeFeedClient.fetchText, splits it into decoded key/value pairs, and pairs the
 * comma-separated format list with the stream map by position. It then walks a fixed chain of
 * format numbers until one is listed, and decodes and returns the stream URL at that position.
 * Callers get null on failure, and a string starting with "reason=" when the response has no
 * format list.
 */
package com.elbeto.youtube;

import com.elbeto.parser.NumericId;
import com.elbeto.parser.StreamUrl;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoUrlResolver {

    /**
     * Steps one place up the chain 13, 17, 18, 22, 37. For example, 18 gives 22, because 18 sits
     * at index 2 and index 1 holds 22. The top value 37 and any value outside the chain come back
     * unchanged, and that is what ends the callers' loops.
     */
    public static int getHigherItag(int current) {
        int[] items = new int[]{37, 22, 18, 17, 13};
        int itag = current;
        for (int i = items.length - 1; i >= 0; i--) {
            if (current == items[i] && i > 0) {
                itag = items[i - 1];
            }
        }
        return itag;
    }

    /**
     * Works like getHigherItag on the reversed chain: 22 gives 18, 17 gives 13, and 13 or any
     * unknown value is returned as is.
     */
    public static int getLowerItag(int current) {
        int[] items = new int[]{13, 17, 18, 22, 37};
        int itag = current;
        for (int i = items.length - 1; i >= 0; i--) {
            if (current == items[i] && i > 0) {
                itag = items[i - 1];
            }
        }
        return itag;
    }

    /**
     * Prefers the lowest listed format, trying 13, 17, 18, 22 and then 37; if none of these is
     * listed, the result is null.
     */
    public static String getVideoUrl(String video_id) {
    	int iLookupPriorityFormat = 13;
    	String firstUrl = null;

    	String url="https://www.youtube.com/get_video_info?video_id=" + video_id + "&el=vevo&el=embedded&asv=3&sts=15902";


    	String doc = YouTubeFeedClient.fetchText(url);


		if (doc == null) return null;

		// Parses the body as a query string. A part with no '=' or with an empty value splits into
		// one element and is dropped. For "a=b=c" only "b" is kept, and a repeated key keeps its
		// last value.
		String[] parts = doc.split("&");
		Map<String, String> params = new HashMap<String, String>();

		for (int i = 0; i < parts.length; i++) {

			String[] pair = parts[i].split("=");
			if (pair != null && pair.length >= 2)
				params.put(pair[0], decodeUrl(pair[1]));
		}

		// "fmt_list" gives the list of available formats,
		// "url_encoded_fmt_stream_map" stores a url for every format
		// both will have the same number of entries.
		if (!params.containsKey("fmt_list")) {
		String reason = params.containsKey("reason") ? params.get("reason") :
			params.containsKey("ypc_video_rental_bar_text") ? params.get("ypc_video_rental_bar_text") :
				"This video cannot be played for some unkown reason.";
		return "reason=" + reason;
	}

	// The value was already decoded once when it was stored, so this second pass turns any escapes
	// still left in it into characters.
	String fmt_list = decodeUrl(params.get("fmt_list"));
	String[] fmt_list_array = fmt_list.split(",");

	List<NumericId> availableFormats = new ArrayList<NumericId>();

	for (String format : fmt_list_array) {
		// Order matters: a format's index here selects the stream at the same index below, and
		// contains and indexOf compare through NumericId.equals.
		availableFormats.add(new NumericId(format));
	}

			// extract url information
			String url_encoded_fmt_stream_map = params.get("url_encoded_fmt_stream_map");
			if (url_encoded_fmt_stream_map != null) {
				String[] streams = url_encoded_fmt_stream_map.split(",");
				List<StreamUrl> supportedStreamUrls = new ArrayList<StreamUrl>();
				for (String stream : streams) {
					StreamUrl streamUrl = new StreamUrl(stream);
					supportedStreamUrls.add(streamUrl);
				}

				NumericId priorityFormat = new NumericId(iLookupPriorityFormat);
				// With 18 and 22 listed, 13 and 17 miss and 18 matches. With nothing listed, the
				// walk climbs to 37, getHigherItag returns 37 again, and the break ends the loop.
				while (!availableFormats.contains(priorityFormat)) {
					int itag = priorityFormat.getValue();
					int newItag = getHigherItag(itag);

					// do not allow endless loops
					if (itag == newItag)
						break;
					priorityFormat = new NumericId(newItag);
				}
				// indexOf gives -1 when the loop stopped on an unlisted format, which leaves the
				// result null. If the stream list is shorter than the format list, get throws
				// IndexOutOfBoundsException.
				int format_index = availableFormats.indexOf(priorityFormat);
				if (format_index >= 0) {
					StreamUrl streamUrl = supportedStreamUrls.get(format_index);
					firstUrl = decodeUrl(streamUrl.getUrl());
				}
			}
		return firstUrl;
    }
    
    /**
     * Fetches and parses exactly as the one-argument overload does; only the starting format and
     * the direction of the fallback differ.
     */
    public static String getVideoUrl(String video_id, boolean hd) {
    	String firstUrl = null;

    	String url="https://www.youtube.com/get_video_info?video_id=" + video_id + "&el=vevo&el=embedded&asv=3&sts=15902";


    	String doc = YouTubeFeedClient.fetchText(url);


		if (doc == null) return null;

		String[] parts = doc.split("&");
		Map<String, String> params = new HashMap<String, String>();

		for (int i = 0; i < parts.length; i++) {

			String[] pair = parts[i].split("=");
			if (pair != null && pair.length >= 2)
				params.put(pair[0], decodeUrl(pair[1]));
		}

		// "fmt_list" gives the list of available formats,
		// "url_encoded_fmt_stream_map" stores a url for every format
		// both will have the same number of entries.
		if (!params.containsKey("fmt_list")) {
		String reason = params.containsKey("reason") ? params.get("reason") :
			params.containsKey("ypc_video_rental_bar_text") ? params.get("ypc_video_rental_bar_text") :
				"This video cannot be played for some unkown reason.";
		return "reason=" + reason;
	}

	String fmt_list = decodeUrl(params.get("fmt_list"));
	String[] fmt_list_array = fmt_list.split(",");

	List<NumericId> availableFormats = new ArrayList<NumericId>();

	for (String format : fmt_list_array) {
		availableFormats.add(new NumericId(format));
	}

			// extract url information
			String url_encoded_fmt_stream_map = params.get("url_encoded_fmt_stream_map");
			if (url_encoded_fmt_stream_map != null) {
				String[] streams = url_encoded_fmt_stream_map.split(",");
				List<StreamUrl> supportedStreamUrls = new ArrayList<StreamUrl>();
				for (String stream : streams) {
					StreamUrl streamUrl = new StreamUrl(stream);
					supportedStreamUrls.add(streamUrl);
				}

				// Starts at 22 or 18 and steps down, so with hd=true and 22 missing, 18, 17
				// and then 13 are tried in turn.
				NumericId priorityFormat = new NumericId(hd ? 22 : 18);
				while (!availableFormats.contains(priorityFormat)) {
					int itag = priorityFormat.getValue();
					int newItag = getLowerItag(itag);

					// do not allow endless loops
					if (itag == newItag)
						break;
					priorityFormat = new NumericId(newItag);
				}
				int format_index = availableFormats.indexOf(priorityFormat);
				if (format_index >= 0) {
					StreamUrl streamUrl = supportedStreamUrls.get(format_index);
					firstUrl = decodeUrl(streamUrl.getUrl());
				}
			}
		return firstUrl;
    }

    /**
     * Decodes percent escapes and '+' as UTF-8. Null input gives null, and any decoding error,
     * such as a malformed escape, is swallowed and also gives null.
     */
    public static String decodeUrl(String value) {
    	String decoded = null;
    	if (value != null) {
			try {
				decoded = URLDecoder.decode(value, "utf8");
			} catch (Exception e) {
				 // Shouldn't happen being utf8 a standard encoding
			}
		}
		return decoded;
    }
}
