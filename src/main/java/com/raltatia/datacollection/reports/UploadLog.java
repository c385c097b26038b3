package com.raltatia.datacollection.reports;

import com.raltatia.datacollection.storage.SettingsStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Bookkeeping of report uploads: the recent upload records, and when each table was last uploaded
 * successfully.
 */
public class UploadLog {

    private static final int MAX_RECORDS = 50;
    private static final LinkedList<UploadRecord> records = new LinkedList<>();

    public static List<UploadRecord> getRecords() {
        synchronized (records) {
            return Collections.unmodifiableList(new ArrayList<>(records));
        }
    }

    /**
     * When rows of the table were last uploaded successfully, 0 if never.
     */
    public static long getLastSuccessTime(String measurementId) {
        return SettingsStore.getPreferences().getLong("last_upload_" + measurementId, 0L);
    }

    /**
     * One upload request of a batch of rows.
     */
    public static class UploadRecord {
        public ReportUploader.UploadTrigger trigger;
        public long startTime;
        public String measurementId;
        public final List<Integer> counts = new ArrayList<>();
        public int byteCount;
        public long durationMs;
        public int rowCount;
        public long firstId;
        public long lastId;
        public long firstTime;
        public long lastTime;
        public int httpCode = -1;
        public boolean failed;
        public long endTime;

        public void recordResponse(int httpCode) {
            this.httpCode = httpCode;
        }

        public void markFailed() {
            failed = true;
        }

        public boolean isSuccessful() {
            return !failed && httpCode >= 200 && httpCode < 300;
        }

        /**
         * Ends the record: keeps it in the log and, for a successful upload, notes the time.
         */
        public void markDone() {
            endTime = System.currentTimeMillis();
            synchronized (records) {
                records.add(this);
                while (records.size() > MAX_RECORDS) {
                    records.removeFirst();
                }
            }
            if (isSuccessful() && measurementId != null) {
                SettingsStore.getPreferences().edit().putLong("last_upload_" + measurementId, endTime).apply();
            }
        }
    }
}
