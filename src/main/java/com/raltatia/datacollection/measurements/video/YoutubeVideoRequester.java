package com.raltatia.datacollection.measurements.video;

import com.raltatia.datacollection.storage.RequestSigner;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Finds a playable stream URL in a video info page (a URL-encoded query string whose
 * url_encoded_fmt_stream_map lists the streams), preferring the stream of the wanted quality.
 */
public class YoutubeVideoRequester extends VideoResourceFetcher {

    private final String quality;

    public YoutubeVideoRequester(String quality) {
        this.quality = quality;
    }

    @Override
    public final String resolveUrl(String page) {
        String streamMap = parameter(page, "url_encoded_fmt_stream_map");
        if (streamMap == null) {
            return "";
        }
        String first = "";
        for (String stream : streamMap.split(",")) {
            String url = parameter(stream, "url");
            if (url == null) {
                continue;
            }
            RequestSigner.getInstance();
            if (!RequestSigner.isSuccessfulUrl(url)) {
                continue;
            }
            if (quality != null && quality.equalsIgnoreCase(parameter(stream, "quality"))) {
                return url;
            }
            if (first.isEmpty()) {
                first = url;
            }
        }
        return first;
    }

    /**
     * The decoded value of the key in a query string, or null.
     */
    private static String parameter(String query, String key) {
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(key)) {
                try {
                    return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    return null;
                }
            }
        }
        return null;
    }
}
