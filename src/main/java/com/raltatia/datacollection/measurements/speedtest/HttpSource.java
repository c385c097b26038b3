/*
 * Declares what a speed-test HTTP endpoint offers: a connection to open, plus its URL and host.
 */
package com.raltatia.datacollection.measurements.speedtest;

import java.net.HttpURLConnection;

interface HttpSource {
    HttpURLConnection openConnection();

    String getUrl();

    String getHost();
}
