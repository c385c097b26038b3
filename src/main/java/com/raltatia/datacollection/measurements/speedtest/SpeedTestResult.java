/*
 * Holds the samples of one speed test, meaning latency per host plus download and upload byte
 * counts with their timings, and turns them into the values of one database row. Fields are
 * package-private and are filled either directly or through the synchronized setters, each of
 * which updates a single last value and appends to a growing series. getValue derives each Metric
 * from this state, either directly or through static helpers that compute interval speeds, trimmed
 * means, medians and success rates. toContentValues walks every Metric in declaration order and
 * hands each column name and value to DatabaseUtil. The Metric enum also serves as the schema,
 * giving each column its name, type and version code for getKeys and toKeyString.
 */
package com.raltatia.datacollection.measurements.speedtest;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.MeasurementLauncher;
import com.raltatia.datacollection.measurements.callbacks.Measurement;
import com.raltatia.datacollection.measurements.callbacks.ResultProvider;
import com.raltatia.datacollection.schedules.EventScheduler;
import com.raltatia.datacollection.storage.ColumnDefinition;
import com.raltatia.datacollection.storage.DatabaseUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class SpeedTestResult implements Measurement, ResultProvider {
    /**
     * Numbered latency columns index into this list by the digit in their name, and Metric only
     * declares indices 0 to 4. The list must be assigned before getValue reads such a column,
     * because its size is read without a null check.
     */
    List<SpeedTestResult.LatencyHost> latencyHosts;
    /**
     * Serves every SP_HTTP_LAT_C_ column. While it is null, getValue returns null for each of
     * those columns.
     */
    SpeedTestResult.LatencyHost cLatencyHost;
    int minSamples;
    int maxSamples;
    private final ArrayList<Float> samples = new ArrayList();
    /**
     * Entries here and in downloadTimes are paired by index. intervalSpeeds takes differences
     * between neighbouring pairs, so each entry is read as a running total at a later moment than
     * the one before.
     */
    private final List<Long> downloadSizes = new ArrayList();
    private final List<Long> downloadTimes = new ArrayList();
    /**
     * Filled by setBufferedUploadTime and paired with uploadTimes from setUploadTime. Upload
     * speeds and series use these only in OS_TRAFFIC mode.
     */
    final List<Long> uploadSizes = new ArrayList();
    private final List<Long> uploadTimes = new ArrayList();
    /**
     * Filled by setBufferedUploadSize and paired with bufferedUploadTimes from
     * setBufferedUploadTime2.
     */
    final List<Long> bufferedUploadSizes = new ArrayList();
    private final List<Long> bufferedUploadTimes = new ArrayList();
    int downloadThreads;
    String downloadIp;
    String uploadIp;
    private long downloadSize;
    /**
     * These three counters start at 0 and change only through recordMax, so they never decrease.
     */
    private int downloadUnreliable;
    private int uploadUnreliable;
    private int latencyUnreliable;
    /**
     * Stays at the constructor's -1 until assigned, and getValue reports it unchanged.
     */
    long downloadTimeToStart;
    long uploadTimeToStart;
    /**
     * Holds the last value passed to setDownloadTime. SP_DL_SPEED divides by it and reports -1
     * while it is 0.
     */
    long downloadTime;
    long uploadSize;
    long uploadTime;
    long bufferedUploadSize;
    long bufferedUploadTime;
    String downloadHost;
    int uploadThreads;
    private boolean dirty;
    private boolean uploadDirty;
    private boolean downloadDirty;
    String downloadCdnUrl;
    String uploadCdnUrl;
    String uploadHost;
    /**
     * Decides whether the upload columns read the plain series (OS_TRAFFIC) or report -1 and the
     * buffered series.
     */
    SpeedTestResult.TrafficMode trafficMode;

    /**
     * Averages only the positive samples, so failed attempts stored as zero or negative are left
     * out; returns -1 when none are positive. The running total is a double, so each addition keeps
     * the fraction: 1.5 and 2.5 give 4 / 2 = 2.
     */
    private static float meanPositive(List<Float> numbers) {
        long count = 0L;
        double total = 0.0D;
        for(Float boxed : numbers) {
            float number = boxed;
            if(number > 0.0F) {
                ++count;
                total += number;
            }
        }

        if(count == 0L) {
            return -1.0F;
        } else {
            return (float)total / (float)count;
        }
    }

    /**
     * Returns the share of samples above zero. For example, [10, 0, 20, -1] gives 2 / 4 = 0.5. A
     * null or empty list gives -1.
     */
    private static float successRate(List<Float> samples) {
        if(samples != null && !samples.isEmpty()) {
            float successfulCount = 0.0F;

            for(Float number : samples) {
                successfulCount = number.floatValue() > 0.0F?successfulCount + 1.0F:successfulCount;
            }

            return successfulCount / (float)samples.size();
        } else {
            return -1.0F;
        }
    }

    /**
     * Unlike meanPositive, this keeps non-positive values, so a list of failures such as [-1, -1]
     * gives -1. A null or empty list also gives -1.
     */
    private static float maxValue(List<Float> samples) {
        if(samples != null && samples.size() != 0) {
            return (float)Collections.max(samples);
        } else {
            return -1.0F;
        }
    }

    /**
     * Skips only negative values, so a zero counts here although meanPositive ignores it. For
     * example, [-1, 30, 12] gives 12. If no value is non-negative, the start value 3.4028235E38F
     * (Float.MAX_VALUE) is returned.
     */
    private static float minValue(List<Float> samples) {
        if(samples != null && samples.size() != 0) {
            float min = 3.4028235E38F;

            for(Float boxed : samples) {
                float current = boxed.floatValue();
                if(current >= 0.0F && current < min) {
                    min = current;
                }
            }

            return min;
        } else {
            return -1.0F;
        }
    }

    /**
     * Strings start empty and the time-to-start values start at -1, so unset fields are stored as
     * "" or -1. cdnNameFor therefore sees "" rather than null and returns "unknown". latencyHosts
     * and cLatencyHost are left null.
     */
    public SpeedTestResult() {
        this.downloadCdnUrl = "";
        this.uploadCdnUrl = "";
        this.downloadIp = "";
        this.uploadIp = "";
        this.downloadHost = "";
        this.uploadHost = "";
        this.trafficMode = SpeedTestResult.TrafficMode.OS_TRAFFIC;
        this.downloadTimeToStart = -1L;
        this.uploadTimeToStart = -1L;
        this.dirty = false;
        this.uploadDirty = false;
        this.downloadDirty = false;
    }

    /**
     * Calls this() first so that all the defaults above still apply, then stores the sample
     * bounds.
     */
    public SpeedTestResult(int minSamples, int maxSamples) {
        this();
        this.minSamples = minSamples;
        this.maxSamples = maxSamples;
    }

    // 50 gives the median; any other value gives the mean with that percentage trimmed from both ends
    private static synchronized float percentile(List<Float> li, int percentile) {
        // Empty input gives 0 in both modes, unlike the -1 the other helpers return.
        if(li.isEmpty()) {
            return 0.0F;
        } else {
            // Sorting a copy leaves the caller's list in its original order. Because the method is
            // static synchronized, every call shares the class lock.
            Object[] sorted = li.toArray();
            int count = sorted.length;
            Arrays.sort(sorted);

            int minIndex;
            if(percentile == 50) {
                // For 4 values minIndex is 2, so the result averages sorted[1] and sorted[2]. For
                // 5 values it is sorted[2].
                minIndex = (int)Math.floor((double)((float)count / 2.0F));
                if(count % 2 == 0) {
                    float lower = ((Float)sorted[minIndex - 1]).floatValue();
                    float upper = ((Float)sorted[minIndex]).floatValue();
                    return (lower + upper) / 2.0F;
                } else {
                    return ((Float)sorted[minIndex]).floatValue();
                }
            } else {
                // With percentile 10 and 10 values, minIndex is 1 and maxIndex is 9, so indices 1
                // to 8 are averaged. With 5 values, floor(0.5) = 0, so nothing is trimmed.
                minIndex = (int)Math.floor((double)((float)(count * percentile) / 100.0F));
                int maxIndex = count - minIndex;
                float sum = 0.0F;
                int used = 0;

                for(int i = minIndex; i < maxIndex; ++i) {
                    sum += ((Float)sorted[i]).floatValue();
                    ++used;
                }

                return used == 0?0.0F:sum / (float)used;
            }
        }
    }

    /**
     * Converts paired cumulative sizes and times into one speed per interval, in size units per
     * time unit.
     */
    private static List<Float> intervalSpeeds(List<Long> sizes, List<Long> times) {
        ArrayList results = new ArrayList();
        int sizesLength = sizes.size();
        // A null element in either list, or an empty sizes list, gives an empty result. If the
        // lengths differ, only the shorter length is used.
        if(!sizes.contains((Object)null) && !times.contains((Object)null) && sizesLength != 0) {
            int timesLength = times.size();
            if(sizesLength != timesLength) {
                sizesLength = Math.min(sizesLength, timesLength);
            }

            if(sizesLength == 0) {
                return results;
            } else {
                // The first interval is measured from zero, and it is left out when its time is
                // not positive.
                if(times.get(0).longValue() > 0L) {
                    results.add(Float.valueOf((float)sizes.get(0).longValue() / (float)times.get(0).longValue()));
                }

                if(sizesLength == 1) {
                    return results;
                } else {
                    long lastSize = 0L;
                    long lastTime = 0L;

                    // The baseline moves to entry i-1 only when time has strictly advanced, so an
                    // interval with no time gain is measured from the older baseline. Sizes [100,
                    // 300, 600] with times [10, 10, 30] give 100/10 = 10, then (300-0)/(10-0) =
                    // 30, then (600-300)/(30-10) = 15.
                    for(int i = 1; i < sizesLength; ++i) {
                        if(times.get(i).longValue() - times.get(i - 1).longValue() > 0L) {
                            lastSize = sizes.get(i - 1).longValue();
                            lastTime = times.get(i - 1).longValue();
                        }

                        results.add(Float.valueOf((float)(sizes.get(i).longValue() - lastSize) / (float)(times.get(i).longValue() - lastTime)));
                    }

                    return results;
                }
            }
        } else {
            return results;
        }
    }

    /**
     * Keeps the largest value seen for the chosen direction. Because the counters start at 0, a
     * negative newMax leaves them unchanged.
     */
    final void recordMax(int newMax, SpeedTestResult.TestDirection path) {
        switch(path) {
            case LATENCY:
                this.latencyUnreliable = Math.max(this.latencyUnreliable, newMax);
                break;
            case DOWNLOAD:
                this.downloadUnreliable = Math.max(this.downloadUnreliable, newMax);
                break;
            case UPLOAD:
                this.uploadUnreliable = Math.max(this.uploadUnreliable, newMax);
        }

    }

    /**
     * Interval speeds are trimmed 10% at each end, averaged, multiplied by 8 and rounded. For
     * example, intervals [10, 20, …, 90, 1000] drop 10 and 1000, the mean is 55, and the result is
     * 440.
     */
    public long getDownloadSpeedTrimmed() {
        return Math.round(8.0F * percentile(intervalSpeeds(this.downloadSizes, this.downloadTimes), 10));
    }

    public final long getUploadSpeedTrimmed() {
        return Math.round(8.0F * percentile(intervalSpeeds(this.uploadSizes, this.uploadTimes), 10));
    }

    final long getBufferedUploadSpeedTrimmed() {
        return Math.round(8.0F * percentile(intervalSpeeds(this.bufferedUploadSizes, this.bufferedUploadTimes), 10));
    }

    /**
     * Writes the downloadSize field used by SP_DL_SPEED and appends to the downloadSizes series
     * used by the trimmed speed. Like the other setters, it locks this instance so that concurrent
     * appends cannot interleave.
     */
    final synchronized void setUploadSize(long finalSize) {
        this.downloadSize = finalSize;
        this.downloadSizes.add(Long.valueOf(finalSize));
    }

    /**
     * Stores the last time for SP_DL_SPEED and appends it to the series. SP_DL_TIME reads the
     * series, so both stay equal after each call.
     */
    final synchronized void setDownloadTime(long ms) {
        this.downloadDirty = false;
        this.downloadTime = ms;
        this.downloadTimes.add(Long.valueOf(ms));
    }

    /**
     * Pairs with setBufferedUploadTime, which supplies the matching uploadSizes entry.
     */
    final synchronized void setUploadTime(long ms) {
        this.uploadTime = ms;
        this.uploadTimes.add(Long.valueOf(ms));
        this.uploadDirty = false;
    }

    /**
     * Despite its name, this sets uploadSize and appends to uploadSizes, the plain upload series.
     */
    final synchronized void setBufferedUploadTime(long finalBytes) {
        this.uploadSize = finalBytes;
        this.uploadSizes.add(Long.valueOf(finalBytes));
    }

    /**
     * Supplies the buffered upload time that SP_UL_SPEED_BUFF divides by. At 0, that column
     * reports -1.
     */
    final synchronized void setBufferedUploadTime2(long overallTime) {
        this.bufferedUploadTime = overallTime;
        this.bufferedUploadTimes.add(Long.valueOf(overallTime));
        this.uploadDirty = false;
    }

    /**
     * Its entries pair by index with those from setBufferedUploadTime2 in
     * getBufferedUploadSpeedTrimmed.
     */
    final synchronized void setBufferedUploadSize(long finalSize) {
        this.bufferedUploadSize = finalSize;
        this.bufferedUploadSizes.add(Long.valueOf(finalSize));
    }

    /**
     * Checks exact string matches in order, then one substring match last, and returns "unknown"
     * for anything else, including the constructor's "".
     */
    private static String cdnNameFor(String url) {
        return url.equals("http://upload-bucket.example")?"S3":(url.equals("http://cdn-one.example")?"cloudfront":(url.equals("http://google.com")?"google":(url.equals("https://facebook.com")?"fb":(url.equals("https://www.facebook.com")?"fb":(url.equals("www.youtube.com")?"youtube":(url.equals("http://cdn-two.example/data.zip")?"akamai":(url.equals("http://storage-bucket.example/data.zip")?"ggc":(url.equals("http://cdn-three.example/data.zip")?"cloudfront":(url.equals("http://cdn-four.example/100mb.bin")?"akamai":(url.contains("cdn-five.example")?"akamai":"unknown"))))))))));
    }

    /**
     * Passes every Metric to DatabaseUtil, so the version code of each constant takes part in
     * building the statements.
     */
    public static List<String> getKeys(int version, int latencyHosts, String extra, DatabaseUtil.DatabaseConfig databaseConfig) {
        return DatabaseUtil.buildAlterStatements(version, latencyHosts, extra, SpeedTestResult.Metric.values(), databaseConfig);
    }

    /**
     * Builds the column definitions from all Metric constants in declaration order.
     */
    public static String toKeyString(DatabaseUtil.DatabaseConfig databaseConfig) {
        return DatabaseUtil.buildColumnDefinitions(SpeedTestResult.Metric.values(), databaseConfig);
    }

    /**
     * Computes the stored value of one column. Latency columns are resolved by parsing the name;
     * every other column is handled by the switch on the Metric constant.
     */
    private Object getValue(ColumnDefinition key) {
        String keyStr = key.toString();
        SpeedTestResult.LatencyHost latencyHost = null;
        // latency columns are named SP_HTTP_LAT_<host index or C>_<field>
        if(keyStr.startsWith("SP_HTTP_LAT_")) {
            if(keyStr.contains("_C_")) {
                latencyHost = this.cLatencyHost;
            } else {
                // Only a single digit between underscores is found, so "SP_HTTP_LAT_3_MEAN" yields
                // "_3_" and host index 3.
                Pattern pattern = Pattern.compile("_[0-9]_");
                Matcher matcher = pattern.matcher(keyStr);
                Integer hostPosition = null;
                if(matcher.find()) {
                    hostPosition = Integer.valueOf(Integer.parseInt(matcher.group(0).replace("_", "")));
                }

                // An index past the end of the list leaves latencyHost null, and the column then
                // gets null.
                if(hostPosition != null && this.latencyHosts.size() > hostPosition.intValue()) {
                    latencyHost = (SpeedTestResult.LatencyHost)this.latencyHosts.get(hostPosition.intValue());
                }
            }

            if(latencyHost == null) {
                return null;
            }

            // The suffixes do not overlap, since "MEDIAN" does not end with "MEAN", so the order
            // of these checks does not change which branch matches.
            if(keyStr.endsWith("NAME")) {
                return latencyHost.name;
            }

            if(keyStr.endsWith("URL")) {
                return latencyHost.url;
            }

            if(keyStr.endsWith("MEAN")) {
                return Float.valueOf(meanPositive(latencyHost.latencies));
            }

            if(keyStr.endsWith("MEDIAN")) {
                // The median is rounded to a whole number but kept as a Float. For example, [12.4,
                // 15.6] gives 14.0, and an empty list gives -1.
                return latencyHost.latencies != null && latencyHost.latencies.size() != 0?Float.valueOf((float)Math.round(percentile(latencyHost.latencies, 50))):Float.valueOf(-1.0F);
            }

            if(keyStr.endsWith("SUCC")) {
                return Float.valueOf(successRate(latencyHost.latencies));
            }

            if(keyStr.endsWith("MAX")) {
                // Math.round of a float returns an int, which is boxed as Integer to match the
                // column type.
                return Integer.valueOf(Math.round(maxValue(latencyHost.latencies)));
            }

            if(keyStr.endsWith("MIN")) {
                return Integer.valueOf(Math.round(minValue(latencyHost.latencies)));
            }

            if(keyStr.endsWith("FULL")) {
                return toJson(latencyHost.latencies);
            }

            if(keyStr.endsWith("NR")) {
                return Integer.valueOf(latencyHost.latencies.size());
            }

            if(keyStr.endsWith("IP")) {
                return latencyHost.ip;
            }

            if(keyStr.endsWith("HOST")) {
                return latencyHost.host;
            }
        }

        // Any key that is not a latency column must be a Metric, or this cast throws
        // ClassCastException.
        SpeedTestResult.Metric metricKey = (SpeedTestResult.Metric)key;
        switch(metricKey) {
            case SP_LAT_UNRELIABLE:
                return Integer.valueOf(this.latencyUnreliable);
            case SP_DL_TTS:
                return Long.valueOf(this.downloadTimeToStart);
            case SP_DL_SPEED:
                // The result is 8 × size / time, rounded. A size of 1,000,000 over a time of 2000
                // gives 4000. A time of 0 gives -1 instead of a division.
                Number downloadSpeed = this.downloadTime == 0L?Long.valueOf(-1L):Long.valueOf((long)Math.round((float)(8L * this.downloadSize) / (float)this.downloadTime));
                return downloadSpeed;
            case SP_DL_SPEED_TRIMMED:
                return Long.valueOf(this.getDownloadSpeedTrimmed());
            case SP_DL_SIZE:
                return Long.valueOf(this.downloadSize);
            case SP_DL_TIME:
                // Reports the last recorded time, or null if nothing has been recorded yet.
                return this.downloadTimes != null && this.downloadTimes.size() != 0?(Long)this.downloadTimes.get(this.downloadTimes.size() - 1):null;
            case SP_DL_FILESIZES:
                return toJson(this.downloadSizes);
            case SP_DL_TIMES:
                return toJson(this.downloadTimes);
            case SP_CDN:
                return cdnNameFor(this.downloadCdnUrl);
            case SP_DL_IP:
                return this.downloadIp;
            case SP_DL_HOST:
                return this.downloadHost;
            case SP_DL_THREADS:
                return Integer.valueOf(this.downloadThreads);
            case SP_DL_UNRELIABLE:
                return Integer.valueOf(this.downloadUnreliable);
            case SP_UL_TTS:
                return Long.valueOf(this.uploadTimeToStart);
            case SP_UL_SPEED:
                // Outside OS_TRAFFIC mode this is -1 even when upload data exists. Both branches
                // box to Long.
                Number speed = this.trafficMode == SpeedTestResult.TrafficMode.OS_TRAFFIC && this.uploadTime != 0L?Long.valueOf((long)Math.round((float)(8L * this.uploadSize) / (float)this.uploadTime)):-1L;
                return speed;
            case SP_UL_SPEED_TRIMMED:
                return this.trafficMode == SpeedTestResult.TrafficMode.OS_TRAFFIC?Long.valueOf(this.getUploadSpeedTrimmed()):-1L;
            case SP_UL_SPEED_BUFF:
                // Unlike the plain upload speed, this does not depend on trafficMode.
                Number bufferedSpeed = this.bufferedUploadTime != 0L?Long.valueOf((long)Math.round((float)(8L * this.bufferedUploadSize) / (float)this.bufferedUploadTime)):-1L;
                return bufferedSpeed;
            case SP_UL_SPEED_TRIMMED_BUFF:
                return Long.valueOf(this.getBufferedUploadSpeedTrimmed());
            case SP_UL_SIZE:
                return Long.valueOf(this.uploadSize);
            case SP_UL_TIME:
                return this.uploadTimes != null && this.uploadTimes.size() != 0?(Long)this.uploadTimes.get(this.uploadTimes.size() - 1):null;
            case SP_UL_FILESIZES:
                // The series is chosen by mode: uploadSizes in OS_TRAFFIC mode,
                // bufferedUploadSizes otherwise.
                return toJson(this.trafficMode == SpeedTestResult.TrafficMode.OS_TRAFFIC?this.uploadSizes:this.bufferedUploadSizes);
            case SP_UL_TIMES:
                return toJson(this.trafficMode == SpeedTestResult.TrafficMode.OS_TRAFFIC?this.uploadTimes:this.bufferedUploadTimes);
            case SP_UL_IP:
                return this.uploadIp;
            case SP_UL_HOST:
                return this.uploadHost;
            case SP_UL_THREADS:
                return Integer.valueOf(this.uploadThreads);
            case SP_UL_CDN:
                return cdnNameFor(this.uploadCdnUrl);
            case SP_UL_UNRELIABLE:
                return Integer.valueOf(this.uploadUnreliable);
            case SP_UL_MONITOR_TYPE:
                return Integer.valueOf(this.trafficMode.code);
            // A new non-latency Metric constant with no case here is stored as null.
            default:
                return null;
        }
    }

    /**
     * Serialises a list through JSONArray. The latency lists are copy-on-write and cannot throw
     * here, but the other series are plain ArrayLists.
     */
    private static String toJson(List<?> li) {
        String result = "";

        try {
            JSONArray array = new JSONArray(li);
            result = array.toString();
        } catch (ConcurrentModificationException e) {
            // the list changed while being serialised; an empty string is returned instead
        }
        return result;
    }

    @Override
    public final ContentValues toContentValues(ContentValues values) {
        ContentValues v = values;
        SpeedTestResult.Metric[] metrics = SpeedTestResult.Metric.values();
        int count = metrics.length;

        for(int index = 0; index < count; ++index) {
            SpeedTestResult.Metric metric = metrics[index];
            DatabaseUtil.putValue(v, metric.getColumnName(), this.getValue(metric));
        }

        return v;
    }

    @Override
    public final ContentValues toContentValues(ContentValues values, MeasurementLauncher.TestMarker testMarker) {
        SpeedTestResult.Metric[] metrics = SpeedTestResult.Metric.values();
        int count = metrics.length;

        for(int index = 0; index < count; ++index) {
            SpeedTestResult.Metric v = metrics[index];
            DatabaseUtil.putValue(values, v.getColumnName() + testMarker.marker, this.getValue(v));
        }

        return values;
    }

    @Override
    public final EventScheduler.RoutineEvent getRoutineEvent() {
        return EventScheduler.RoutineEvent.EMPTY;
    }

    /**
     * Selects which counter recordMax raises.
     */
    static enum TestDirection {
        LATENCY,
        DOWNLOAD,
        UPLOAD;

        private TestDirection() {
        }
    }

    /**
     * The code is what SP_UL_MONITOR_TYPE stores: 0 for the buffer mode and 1 for OS_TRAFFIC.
     */
    static enum TrafficMode {
        SENT_TO_BUFFER_OR_REC_FROM_BUFFER(0),
        OS_TRAFFIC(1);

        final int code;

        private TrafficMode(int code) {
            this.code = code;
        }
    }

    /**
     * Holds one latency target and its samples. getValue reads its fields for the NAME, URL, IP
     * and HOST columns.
     */
    static class LatencyHost {
        /**
         * Copy-on-write iteration works on a snapshot, so readers such as toJson and the
         * statistics see a fixed list while samples are being added.
         */
        final List<Float> latencies = new CopyOnWriteArrayList();
        String name;
        String url;
        String ip;
        String host;

        LatencyHost() {
        }
    }

    /**
     * Each constant is one column. Its name is the column name, valueClass is the column type and
     * code is the version. getValue depends on the SP_HTTP_LAT_<digit or C>_<suffix> naming
     * pattern.
     */
    public static enum Metric implements ColumnDefinition {
        SP_HTTP_LAT_0_NAME(3001000, String.class),
        SP_HTTP_LAT_0_URL(3001000, String.class),
        SP_HTTP_LAT_0_MEAN(3001000, Float.class),
        SP_HTTP_LAT_0_MEDIAN(3006000, Float.class),
        SP_HTTP_LAT_0_SUCC(3001000, Float.class),
        SP_HTTP_LAT_0_MAX(3001000, Integer.class),
        SP_HTTP_LAT_0_MIN(3001000, Integer.class),
        SP_HTTP_LAT_0_FULL(3001000, JSONArray.class),
        SP_HTTP_LAT_0_NR(3001000, Integer.class),
        SP_HTTP_LAT_0_IP(3001000, String.class),
        SP_HTTP_LAT_0_HOST(3001000, String.class),
        SP_HTTP_LAT_1_NAME(3001000, String.class),
        SP_HTTP_LAT_1_URL(3001000, String.class),
        SP_HTTP_LAT_1_MEAN(3001000, Float.class),
        SP_HTTP_LAT_1_MEDIAN(3006000, Float.class),
        SP_HTTP_LAT_1_SUCC(3001000, Float.class),
        SP_HTTP_LAT_1_MAX(3001000, Integer.class),
        SP_HTTP_LAT_1_MIN(3001000, Integer.class),
        SP_HTTP_LAT_1_FULL(3001000, JSONArray.class),
        SP_HTTP_LAT_1_NR(3001000, Integer.class),
        SP_HTTP_LAT_1_IP(3001000, String.class),
        SP_HTTP_LAT_1_HOST(3001000, String.class),
        SP_HTTP_LAT_2_NAME(3001000, String.class),
        SP_HTTP_LAT_2_URL(3001000, String.class),
        SP_HTTP_LAT_2_MEAN(3001000, Float.class),
        SP_HTTP_LAT_2_MEDIAN(3006000, Float.class),
        SP_HTTP_LAT_2_SUCC(3001000, Float.class),
        SP_HTTP_LAT_2_MAX(3001000, Integer.class),
        SP_HTTP_LAT_2_MIN(3001000, Integer.class),
        SP_HTTP_LAT_2_FULL(3001000, JSONArray.class),
        SP_HTTP_LAT_2_NR(3001000, Integer.class),
        SP_HTTP_LAT_2_IP(3001000, String.class),
        SP_HTTP_LAT_2_HOST(3001000, String.class),
        SP_HTTP_LAT_3_NAME(3001000, String.class),
        SP_HTTP_LAT_3_URL(3001000, String.class),
        SP_HTTP_LAT_3_MEAN(3001000, Float.class),
        SP_HTTP_LAT_3_MEDIAN(3006000, Float.class),
        SP_HTTP_LAT_3_SUCC(3001000, Float.class),
        SP_HTTP_LAT_3_MAX(3001000, Integer.class),
        SP_HTTP_LAT_3_MIN(3001000, Integer.class),
        SP_HTTP_LAT_3_FULL(3001000, JSONArray.class),
        SP_HTTP_LAT_3_NR(3001000, Integer.class),
        SP_HTTP_LAT_3_IP(3001000, String.class),
        SP_HTTP_LAT_3_HOST(3001000, String.class),
        SP_HTTP_LAT_4_NAME(3001000, String.class),
        SP_HTTP_LAT_4_URL(3001000, String.class),
        SP_HTTP_LAT_4_MEAN(3001000, Float.class),
        SP_HTTP_LAT_4_MEDIAN(3006000, Float.class),
        SP_HTTP_LAT_4_SUCC(3001000, Float.class),
        SP_HTTP_LAT_4_MAX(3001000, Integer.class),
        SP_HTTP_LAT_4_MIN(3001000, Integer.class),
        SP_HTTP_LAT_4_FULL(3001000, JSONArray.class),
        SP_HTTP_LAT_4_NR(3001000, Integer.class),
        SP_HTTP_LAT_4_IP(3001000, String.class),
        SP_HTTP_LAT_4_HOST(3001000, String.class),
        SP_HTTP_LAT_C_NAME(3001000, String.class),
        SP_HTTP_LAT_C_URL(3001000, String.class),
        SP_HTTP_LAT_C_MEAN(3001000, Float.class),
        SP_HTTP_LAT_C_MEDIAN(3006000, Float.class),
        SP_HTTP_LAT_C_SUCC(3001000, Float.class),
        SP_HTTP_LAT_C_MAX(3001000, Integer.class),
        SP_HTTP_LAT_C_MIN(3001000, Integer.class),
        SP_HTTP_LAT_C_FULL(3001000, JSONArray.class),
        SP_HTTP_LAT_C_NR(3001000, Integer.class),
        SP_HTTP_LAT_C_IP(3001000, String.class),
        SP_HTTP_LAT_C_HOST(3001000, String.class),
        SP_LAT_UNRELIABLE(3002000, Integer.class),
        SP_DL_TTS(3002000, Integer.class),
        SP_DL_SPEED(3000000, Double.class),
        SP_DL_SPEED_TRIMMED(3000000, Double.class),
        SP_DL_SIZE(3000000, Integer.class),
        SP_DL_TIME(3000000, Integer.class),
        SP_DL_FILESIZES(3001000, JSONArray.class),
        SP_DL_TIMES(3001000, JSONArray.class),
        SP_DL_THREADS(3000000, String.class),
        SP_DL_IP(3000000, String.class),
        SP_DL_HOST(3000000, String.class),
        SP_CDN(3000000, String.class),
        SP_DL_UNRELIABLE(3002000, Integer.class),
        SP_UL_TTS(3002000, Integer.class),
        SP_UL_SPEED(3000000, Double.class),
        SP_UL_SPEED_TRIMMED(3000000, Double.class),
        SP_UL_SPEED_BUFF(3018000, Double.class),
        SP_UL_SPEED_TRIMMED_BUFF(3018000, Double.class),
        SP_UL_SIZE(3000000, Integer.class),
        SP_UL_TIME(3000000, Integer.class),
        SP_UL_FILESIZES(3001000, JSONArray.class),
        SP_UL_TIMES(3001000, JSONArray.class),
        SP_UL_THREADS(3000000, String.class),
        SP_UL_IP(3000000, String.class),
        SP_UL_HOST(3000000, String.class),
        SP_UL_CDN(3010000, String.class),
        SP_UL_UNRELIABLE(3002000, Integer.class),
        SP_UL_MONITOR_TYPE(3017000, Integer.class);

        final Class valueClass;
        final int code;

        /**
         * The arguments are in the order code first, then class, which is the reverse of the field
         * order.
         */
        private Metric(int code, Class valueClass) {
            this.valueClass = valueClass;
            this.code = code;
        }

        @Override
        public final String getColumnName() {
            // Returns the constant's name, so renaming a constant renames its database column.
            return this.name();
        }

        @Override
        public final Class getColumnType() {
            return this.valueClass;
        }

        @Override
        public final int getVersion() {
            // Returns the code given in the constant's declaration.
            return this.code;
        }
    }
}
