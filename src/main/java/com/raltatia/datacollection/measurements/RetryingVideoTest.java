/*
 * Resolves a video URL through a subclass-supplied fetcher before handing the result to
 * VideoTest.prepare, retrying on each not-found answer. A found response is passed on as the URL
 * and resets the failure counter. After too many misses it gives up by preparing with an empty
 * URL.
 */
package com.raltatia.datacollection.measurements;

import com.raltatia.datacollection.measurements.video.ResourceCallback;
import com.raltatia.datacollection.measurements.video.VideoResourceFetcher;

public abstract class RetryingVideoTest extends VideoTest {

    private final String baseUrl;
    /**
     * Shared by every prepare on this instance; reset to 0 after a success or after giving up.
     */
    private int failureCount;

    public RetryingVideoTest(final String baseUrl) {
        super();
        this.baseUrl = baseUrl;
    }

    @Override
    public final void prepare(final String url, final String name) {
        final VideoResourceFetcher requester = createRequester(name);
        requester.fetchResource(url, baseUrl, new ResourceCallback() {
            @Override
            public final void onFound(final String response) {
                RetryingVideoTest.super.prepare(response, name);
                failureCount = 0;
            }

            @Override
            public final void onNotFound() {
                // Counting from 0, each miss increments the counter and refetches, so the 21st
                // miss sets it to 21 and the 22nd miss finds it above 20 and gives up: 22 fetch
                // attempts in total.
                if (failureCount > 20) {
                    RetryingVideoTest.super.prepare("", name);
                    failureCount = 0;
                    return;
                }
                failureCount++;
                // Retries immediately with the same callback, so the counter carries across
                // attempts.
                requester.fetchResource(url, baseUrl, this);
            }
        });
    }

    /**
     * Subclasses supply the fetcher for the given video name.
     */
    abstract VideoResourceFetcher createRequester(String name);
}
