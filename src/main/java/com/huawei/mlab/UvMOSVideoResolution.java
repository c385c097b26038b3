/*
 * Integer codes for resolution tiers; UvMosCalculator maps measured resolution values onto them,
 * and -1 marks unknown.
 */
package com.huawei.mlab;

public interface UvMOSVideoResolution {
    int VIDEO_RESOLUTION_UNKNOWN = -1;
    int VIDEO_RESOLUTION_360p = 0;
    int VIDEO_RESOLUTION_480p = 1;
    int VIDEO_RESOLUTION_720p = 2;
    int VIDEO_RESOLUTION_1080p = 3;
    int VIDEO_RESOLUTION_2K = 4;
    int VIDEO_RESOLUTION_4K = 5;
}
