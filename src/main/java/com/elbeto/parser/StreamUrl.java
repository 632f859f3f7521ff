/*
 * Splits a stream map entry on '&' and keeps the text after "url=". If several url parameters
 * appear the last one wins, and if there is none getUrl returns null.
 */
package com.elbeto.parser;

/**
 * One entry of url_encoded_fmt_stream_map, e.g. "itag=22&url=http%3A%2F%2F...". getUrl gives the
 * url parameter as it stands in the entry, still URL-encoded.
 */
public class StreamUrl {

	private String url;

	public StreamUrl(String stream) {
		for (String param : stream.split("&")) {
			if (param.startsWith("url=")) {
				url = param.substring("url=".length());
			}
		}
	}

	public String getUrl() {
		return url;
	}
}
