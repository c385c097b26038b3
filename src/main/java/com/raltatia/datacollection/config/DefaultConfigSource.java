/*
 * Builds the built-in key/value map as strings, which SdkConfig later parses and overlays with
 * stored values. read starts from a fixed set of defaults in a new HashMap. When a Context is
 * given, each entry of the app's default_config XML resource replaces or adds a key. A missing
 * resource or a parse or I/O failure is swallowed, so the hard-coded values still apply.
 */
package com.raltatia.datacollection.config;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.raltatia.datacollection.AppResources;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * The built-in config: the values below, overridden by the entries of the app's
 * res/xml/default_config ({@code <entry name="..." value="..."/>}) when the app ships it.
 */
public class DefaultConfigSource {

    public DefaultConfigSource() {
    }

    /**
     * Returns a new mutable map on each call, which SdkConfig relies on when it adds the stored
     * values on top.
     */
    public Map<String, String> read(Context context) {
        Map<String, String> values = new HashMap<>();
        values.put("enabled", "true");
        values.put("data_usage_interval_ms", "1000");
        values.put("cohort_id", "default");
        values.put("config_revision", "1");
        values.put("config_id", "1");
        values.put("client_id", "raltatia-android");
        values.put("signing_key", "cmFsdGF0aWEtcmVwb3J0cw==");
        values.put("video_threshold", "30");
        values.put("wifi_scan_interval_enabled", "true");
        // Interval keys are in milliseconds: 900000 ms is 15 minutes here, and below 3600000 is
        // one hour, 21600000 six hours and 43200000 twelve hours.
        values.put("wifi_scan_interval_ms", "900000");
        values.put("core_enabled", "true");
        values.put("speed_cell_enabled", "true");
        values.put("speed_wifi_enabled", "false");
        values.put("event_driven", "true");
        values.put("cell_sample_start_ms", "0");
        values.put("cell_sample_interval_ms", "60000");
        values.put("speed_test_enabled", "true");
        values.put("speed_periodic_start_ms", "3600000");
        values.put("speed_periodic_interval_ms", "21600000");
        values.put("speed_oneshot_enabled", "true");
        values.put("speed_oneshot_delay_ms", "600000");
        values.put("speed_wifi_start_ms", "3600000");
        values.put("speed_wifi_interval_ms", "43200000");
        values.put("ping_timeout_ms", "5000");
        values.put("ping_sample_count", "5");
        values.put("ping_sample_interval_ms", "200");
        values.put("connect_timeout_ms", "5000");
        values.put("manual_ping_count", "1");
        values.put("auto_ping_count", "1");
        values.put("manual_download_count", "1");
        values.put("auto_download_count", "1");
        values.put("manual_upload_count", "1");
        values.put("auto_upload_count", "1");
        values.put("ping_hosts", "https://speedtest.example/ping|speedtest");
        values.put("download_url", "https://speedtest.example/download");
        values.put("upload_url", "https://speedtest.example/upload");
        values.put("public_ip_url", "https://ip.example/");
        values.put("download_max_ms", "10000");
        values.put("upload_max_ms", "10000");
        values.put("upload_size_bytes", "2000000");
        values.put("video_test_enabled", "false");
        values.put("video_name", "video");
        values.put("video_type", "CORE_X_RALTATIA_EXOPLAYER_VIDEOTEST");
        values.put("video_url", "https://video.example/test.mp4");
        values.put("video_min_buffer_ms", "15000");
        values.put("video_max_buffer_ms", "30000");
        values.put("video_buffer_for_playback_ms", "2500");
        values.put("video_buffer_for_playback_after_rebuffer_ms", "5000");

        // With a null context only the hard-coded defaults are returned.
        if (context != null) {
            // If parsing fails midway, entries already read stay in the map and the rest of the
            // file is ignored.
            try {
                XmlResourceParser parser = context.getResources().getXml(AppResources.XmlIds.default_config);
                try {
                    // Walks every XML event until the end of the document; only start tags named
                    // entry count, and a later entry with the same name overwrites an earlier one.
                    for (int e = parser.next(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                        if (e == XmlPullParser.START_TAG && "entry".equals(parser.getName())) {
                            // Values stay unparsed strings, so a bad number here only fails later,
                            // when SdkConfig.getInt reads that key.
                            values.put(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "value"));
                        }
                    }
                } finally {
                    // Closes the parser whether the walk finishes or throws.
                    parser.close();
                }
            } catch (Resources.NotFoundException | org.xmlpull.v1.XmlPullParserException | java.io.IOException ignored) {
            }
        }
        return values;
    }
}
