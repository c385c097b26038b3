/*
 * Turns a VideoMeasurement into a VideoFullInfo, attaches that info to the measurement, passes it
 * to a vMOS model and copies the four returned scores back onto the measurement.
 * calculateScoreAndUpdateInfo drives the chain, getVideoFullInfoAndUpdateVideoMeasurementInfo
 * stores the info, getVideoFullInfo does the conversion, and getUvMosCodeProfile supplies the
 * profile code. Times and bitrate are divided by 1000, the codec name and mime type become integer
 * codes, and the measured resolution becomes a tier. Missing or non-positive inputs become -1,
 * except codec, profile and resolution, which fall back to H264, MAIN and 720p or 360p. The only
 * shared state is a lazily created singleton.
 */
package com.huawei.mlab;

import android.media.MediaCodecInfo;

import com.raltatia.datacollection.measurements.video.VideoMeasurement;

public class UvMosCalculator {
    private static final String TAG = "UvMosCalculator";

    private static final String VIDEO_AVC = "video/avc";
    private static final String VIDEO_HEVC = "video/hevc";
    private static final String VIDEO_MP4V_ES = "video/mp4v-es";
    private static final String VIDEO_3GPP = "video/3gpp";
    private static final String VIDEO_X_VND_ON2_VP8 = "video/x-vnd.on2.vp8";
    private static final String VIDEO_X_VND_ON2_VP9 = "video/x-vnd.on2.vp9";

    /**
     * Positions in the array returned by calculateVMOSScores, in the order overall, quality,
     * stalling, loading.
     */
    private static final int UVMOS_SCORE_INDEX = 0;
    private static final int UVMOS_QUALITY_SCORE_INDEX = 1;
    private static final int UVMOS_STALLING_SCORE_INDEX = 2;
    private static final int UVMOS_LOADING_SCORE_INDEX = 3;
    /**
     * Sentinels written into VideoFullInfo when the measured value is missing or not positive.
     */
    private static final int BITRATE_NOT_SET = -1;
    private static final int VIDEO_PLAY_DURATION_NOT_SET = -1;
    private static final int STALLTIME_RATIO_VALUE_NOT_SET = -1;
    private static final int BUFFER_TIME_VALUE_NOT_SET = -1;


    /**
     * Substrings searched for in the upper-cased codec name; a name matching none of them, such as
     * VP8, falls to H264.
     */
    private static final String H264 = "H264";
    private static final String HEVC = "HEVC";
    private static final String VP9 = "VP9";
    private static final String H263 = "H263";
    private static final String MP4 = "MP4";
    private static UvMosCalculator sInstance;

    /**
     * Creates the instance on first call; the class holds no other state, so every caller shares
     * one object.
     */
    public static UvMosCalculator getInstance() {
        if (sInstance == null) {
            sInstance = new UvMosCalculator();
        }
        return sInstance;
    }

    /**
     * Calculate uvmos score with videoMeasurement model
     *
     * @param measurement videoMeasurement to convert to
     * @param vmosModel vmos model to get the scores
     */
    public void calculateScoreAndUpdateInfo(VideoMeasurement measurement, vMOS vmosModel) {
        VideoFullInfo uvmosVideoFullInfo = getVideoFullInfoAndUpdateVideoMeasurementInfo(measurement);
        double[] scores = vmosModel.calculateVMOSScores(uvmosVideoFullInfo);
        // Anything other than exactly four scores leaves the score fields unchanged, although the
        // VideoFullInfo is already attached to the measurement by then.
        if (scores == null || scores.length != 4) {
            return;
        }
        measurement.setUvMosScore(scores[UVMOS_SCORE_INDEX]);
        measurement.setUvMosQualityScore(scores[UVMOS_QUALITY_SCORE_INDEX]);
        measurement.setUvMosStallingScore(scores[UVMOS_STALLING_SCORE_INDEX]);
        measurement.setUvMosLoadingScore(scores[UVMOS_LOADING_SCORE_INDEX]);
    }

    /**
     * Insert videoFullInfo to VideoMeasurement
     *
     * @param measurement video measurement
     * @return video full info UVMOSVideoFullInfo
     */
    public VideoFullInfo getVideoFullInfoAndUpdateVideoMeasurementInfo(VideoMeasurement measurement) {
        // getVideoFullInfo only builds the object; this wrapper is the step that stores it on the
        // measurement.
        VideoFullInfo videoFullInfo = getVideoFullInfo(measurement);
        measurement.setVideoFullInfo(videoFullInfo);
        return videoFullInfo;
    }

    VideoFullInfo getVideoFullInfo(VideoMeasurement measurement) {
        VideoFullInfo videoFullInfo = new VideoFullInfo();

        // Preparing and initial buffering times are summed, then divided by 1000, e.g. 300 + 1200
        // = 1500 gives 1.5; a zero sum gives 0.0, and only a negative sum becomes -1.
        double iniBufferTime =  measurement.getPreparingTime() + measurement.getInitialBufferingTime();
        if (iniBufferTime >= 0) {
            iniBufferTime = iniBufferTime / 1000.0;
        } else {
            iniBufferTime = BUFFER_TIME_VALUE_NOT_SET;
        }
        videoFullInfo.setInitialBufferTime(iniBufferTime);

        double videoPlayDuration = measurement.getPlayDuration();
        // The ratio uses both raw values before any division, so their units cancel, e.g. 500
        // stalled over 10000 played gives 0.05; a zero or negative play duration gives -1.
        double stallingRatio = videoPlayDuration > 0 ?
                measurement.getStallingTime() / videoPlayDuration :
                STALLTIME_RATIO_VALUE_NOT_SET;
        videoFullInfo.setStallingRatio(stallingRatio);

        videoFullInfo.setVideoPlayDuration(videoPlayDuration > 0 ?
                videoPlayDuration / 1000.0 :
                VIDEO_PLAY_DURATION_NOT_SET);

        // A positive bitrate is divided by 1000, e.g. 2500000 becomes 2500.0; zero or negative
        // becomes -1.
        double videoBitrateSi = measurement.getVideoBitrate();
        videoFullInfo.setVideoBitrate(videoBitrateSi > 0 ?
                videoBitrateSi / 1000.0 :
                BITRATE_NOT_SET);

        String videoCodecString = measurement.getVideoCodec();
        // A null or empty name defaults to H264; VIDEO_CODEC_OTHER is never chosen by this method.
        if (videoCodecString == null || videoCodecString.isEmpty()) {
            videoFullInfo.setVideoCode(UvMOSVideoCodec.VIDEO_CODEC_H264);
        } else {
            // The first matching check wins, so a name containing both MP4 and H263 maps to H263.
            videoCodecString = videoCodecString.toUpperCase();
            if (videoCodecString.contains(H263)) {
                videoFullInfo.setVideoCode(UvMOSVideoCodec.VIDEO_CODEC_H263);
            } else if (videoCodecString.contains(HEVC)) {
                videoFullInfo.setVideoCode(UvMOSVideoCodec.VIDEO_CODEC_HEVC);
            } else if (videoCodecString.contains(MP4)) {
                videoFullInfo.setVideoCode(UvMOSVideoCodec.VIDEO_CODEC_MP4);
            } else if (videoCodecString.contains(VP9)) {
                videoFullInfo.setVideoCode(UvMOSVideoCodec.VIDEO_CODEC_VP9);
            } else {
                videoFullInfo.setVideoCode(UvMOSVideoCodec.VIDEO_CODEC_H264);
            }
        }

        videoFullInfo.setVideoCodeProfile(getUvMosCodeProfile(measurement));

        int videoResolution = measurement.getVideoResolution();
        // Values from 1 to 359 map to 360p and values above 3840 map to 4K; zero and negatives
        // also get 360p here, but the switch below overwrites that.
        int tmpResolution = UvMOSVideoResolution.VIDEO_RESOLUTION_UNKNOWN;
        if (videoResolution < 360) {
            tmpResolution = UvMOSVideoResolution.VIDEO_RESOLUTION_360p;
        } else if (videoResolution > 3840) {
            tmpResolution = UvMOSVideoResolution.VIDEO_RESOLUTION_4K;
        }

        // Non-positive and non-standard resolutions fall back to 720p
        if (tmpResolution == UvMOSVideoResolution.VIDEO_RESOLUTION_UNKNOWN || videoResolution <= 0) {
            // Only the exact values 360, 480, 720, 1080, 2048 and 3840 select their own tier; e.g.
            // 1440 or 2160 fall to 720p, as do 0 and -5.
            switch (videoResolution) {
                case 360:
                    tmpResolution = UvMOSVideoResolution.VIDEO_RESOLUTION_360p;
                    break;
                case 480:
                    tmpResolution = UvMOSVideoResolution.VIDEO_RESOLUTION_480p;
                    break;
                case 720:
                    tmpResolution = UvMOSVideoResolution.VIDEO_RESOLUTION_720p;
                    break;
                case 1080:
                    tmpResolution = UvMOSVideoResolution.VIDEO_RESOLUTION_1080p;
                    break;
                case 2048:
                    tmpResolution = UvMOSVideoResolution.VIDEO_RESOLUTION_2K;
                    break;
                case 3840:
                    tmpResolution = UvMOSVideoResolution.VIDEO_RESOLUTION_4K;
                    break;
                default:
                    tmpResolution = UvMOSVideoResolution.VIDEO_RESOLUTION_720p;
                    break;
            }
        }
        videoFullInfo.setVideoResolution(tmpResolution);
        return videoFullInfo;
    }

    /**
     * Get code profile
     * @param measurement video measurement
     * @return uvmos code profile, default main profile
     */
    private int getUvMosCodeProfile(VideoMeasurement measurement) {
        // MAIN is the default, and only the AVC, VP9 and 3GPP mime types can change it.
        int r = UvMOSVideoCodec.Profile.MAIN;
        String mime = measurement.getVideoMimeType();
        // This check comes before the switch because switching on a null String throws
        // NullPointerException.
        if (mime == null || mime.isEmpty()) {
            return UvMOSVideoCodec.Profile.MAIN;
        }
        int profile = measurement.getVideoCodecProfile();
        // String switch cases compare with equals, so matching is exact and case-sensitive; e.g.
        // "VIDEO/AVC" reaches the default and yields MAIN.
        switch (mime) {
            case VIDEO_AVC:
                switch (profile) {
                    case MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline:
                        r = UvMOSVideoCodec.Profile.BASE;
                        break;
                    case MediaCodecInfo.CodecProfileLevel.AVCProfileMain:
                        break;
                    case MediaCodecInfo.CodecProfileLevel.AVCProfileHigh:
                        r = UvMOSVideoCodec.Profile.HIGH;
                        break;
                    // Any AVC profile other than baseline or main is scored as HIGH.
                    default:
                        r = UvMOSVideoCodec.Profile.HIGH;
                }
                break;
            // HEVC, MPEG-4 and VP8 keep MAIN whatever profile value is reported.
            case VIDEO_HEVC:
                break;
            case VIDEO_MP4V_ES:
                switch (profile) {
                    case MediaCodecInfo.CodecProfileLevel.MPEG4ProfileMain:
                        break;
                    default:
                        break;
                }
                break;
            case VIDEO_X_VND_ON2_VP9:
                // VP9 is scored as HIGH regardless of the reported profile.
                r = UvMOSVideoCodec.Profile.HIGH;
                break;
            case VIDEO_X_VND_ON2_VP8:
                switch (profile) {
                    case MediaCodecInfo.CodecProfileLevel.VP8ProfileMain:
                        break;
                    default:
                        break;
                }
                break;
            case VIDEO_3GPP:
                switch (profile) {
                    case MediaCodecInfo.CodecProfileLevel.H263ProfileBaseline:
                        // Only the H.263 baseline profile drops to BASE; other 3GPP profiles stay
                        // MAIN.
                        r = UvMOSVideoCodec.Profile.BASE;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return r;
    }

}
