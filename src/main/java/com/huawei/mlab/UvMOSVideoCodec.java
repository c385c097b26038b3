/*
 * Integer codes for video codecs and nested codec profiles, which UvMosCalculator stores in
 * VideoFullInfo before scoring.
 */
package com.huawei.mlab;

public interface UvMOSVideoCodec {

    int VIDEO_CODEC_H264 = 0;
    int VIDEO_CODEC_HEVC = 1;
    int VIDEO_CODEC_VP9 = 2;
    int VIDEO_CODEC_H263 = 3;
    int VIDEO_CODEC_MP4 = 4;
    int VIDEO_CODEC_OTHER = 5;

    interface Profile {
        int BASE = 0;
        int MAIN = 1;
        int HIGH = 2;
    }

}
