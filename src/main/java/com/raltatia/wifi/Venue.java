package com.raltatia.wifi;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The venue of a hotspot with its pictures, as the hotspot's details name them.
 */
public class Venue {
    public int imageCount;
    public List<VenueImage> images = new ArrayList<VenueImage>();

    public Venue(Context context, List<String> pictureUrls) {
        if (pictureUrls != null) {
            for (String url : pictureUrls) {
                images.add(new VenueImage(context, url));
            }
        }
        imageCount = images.size();
    }
}
