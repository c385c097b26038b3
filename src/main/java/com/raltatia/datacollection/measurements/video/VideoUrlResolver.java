/*
 * Picks a video link out of a page by splitting it at each "http". It keeps the first piece that
 * mentions mp4, video and the chosen quality's lookup key, and that RequestSigner.isSuccessfulUrl
 * accepts. Resolution names map to two quality levels.
 */
package com.raltatia.datacollection.measurements.video;

import com.raltatia.datacollection.storage.RequestSigner;

public class VideoUrlResolver extends VideoResourceFetcher {
    private Quality quality;

    public VideoUrlResolver(String resolution) {
        // SD and the SD_ sizes map to SD; the HD names and any other string fall through to HD. A
        // null resolution throws NullPointerException in the switch.
        switch (resolution) {
            case "SD":
            case "SD_144":
            case "SD_240":
            case "SD_360":
            case "SD_480":
                this.quality = Quality.SD;
                return;
            case "HD":
            case "HD_720":
            case "HD_1080":
            case "HD_4K":
            default:
                this.quality = Quality.HD;
        }
    }

    @Override
    public final String resolveUrl(String page) {
        for (String line : page.split("http")) {
            boolean containsPattern = (line == null || !line.contains("mp4") || !line.contains("video")) ? false : true;
            if (containsPattern) {
                containsPattern = line != null && line.contains(this.quality.lookupKey);
                if (containsPattern) {
                    final String url = "http" + line.split("\"")[0];
                    RequestSigner.getInstance();
                    if (RequestSigner.isSuccessfulUrl(url)) {
                        new StringBuilder().append(this.quality.name()).append(" = [").append(url).append("]");
                        return url;
                    }
                }
            }
        }
        // An empty string means no match, which fetchResource turns into onNotFound.
        return "";
    }

    enum Quality {
        SD("sd_src_no_ratelimit"),
        HD("hd_src_no_ratelimit");

        String lookupKey;

        Quality(String lookupKey) {
            this.lookupKey = lookupKey;
        }
    }
}
