/*
 * Plain holder for summary playback figures such as initial buffer time, stalling ratio, bitrate
 * and codec codes. VideoMeasurement copies all of them except videoBitrate into its metrics, and
 * toString lists all seven.
 */
package com.raltatia.datacollection.measurements.video;

public class VideoFullInfo {
    double initialBufferTime;
    double stallingRatio;
    double videoPlayDuration;
    double videoBitrate;
    int videoResolution;
    int videoCode;
    int videoCodeProfile;

    @Override
    public String toString() {
        return "VideoFullInfo{initialBufferTime=" + this.initialBufferTime + ", stallingRatio=" + this.stallingRatio + ", videoPlayDuration=" + this.videoPlayDuration + ", videoBitrate=" + this.videoBitrate + ", videoResolution=" + this.videoResolution + ", videoCode=" + this.videoCode + ", videoCodeProfile=" + this.videoCodeProfile + '}';
    }
}
