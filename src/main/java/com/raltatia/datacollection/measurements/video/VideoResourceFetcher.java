/*
 * Looks up a playable video URL for a video id. When online, it downloads a page whose address is
 * built from a format string and the id, passes a non-empty body to the subclass's resolveUrl(),
 * and reports through a ResourceCallback.
 */
package com.raltatia.datacollection.measurements.video;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import android.text.TextUtils;

import com.raltatia.datacollection.DataCollectionApp;
import com.raltatia.datacollection.storage.NetworkState;

import java.io.IOException;

public abstract class VideoResourceFetcher {
    /**
     * Given the non-empty page body; returning null or an empty string makes fetchResource report
     * not found.
     */
    public abstract String resolveUrl(String page);

    public final void fetchResource(String videoId, String urlFormat, ResourceCallback resourceCallback) {
        new StringBuilder("[").append(videoId).append("]");
        String result = "";
        NetworkState.getInstance(DataCollectionApp.context);
        if (NetworkState.isConnected()) {
            String page = fetchPage(videoId, urlFormat);
            new StringBuilder("getResource() called with: videoId = [").append(videoId).append("], urlFormat = [").append(urlFormat).append("]");
            if (!(TextUtils.isEmpty(page))) {
                result = resolveUrl(page);
            }
        }
        // Being offline, getting an empty page or resolving an empty URL all lead to onNotFound.
        if (!TextUtils.isEmpty(result)) {
            resourceCallback.onFound(result);
        } else {
            resourceCallback.onNotFound();
        }
    }

    private static String fetchPage(String videoId, String urlFormat) {
        String result = "";
        boolean z = !TextUtils.isEmpty(videoId);
        if (z) {
            OkHttpClient httpClient = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(String.format(urlFormat, videoId))
                    .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/39.0.2171.71 Safari/537.36 Edge/12.0").build();
            ResponseBody response = null;
            try {
                response = httpClient.newCall(request).execute().body();
                // I/O and state errors are swallowed and leave result empty, which the caller
                // treats as not found.
                result = response.string();
            } catch (IOException e) {
            } catch (IllegalStateException e) {
            } finally {
                // Closes the body whenever one was obtained, including after a failed read.
                if (response != null) {
                    response.close();
                }
            }
        }
        return result;
    }
}
