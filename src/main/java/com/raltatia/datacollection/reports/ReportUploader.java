/*
 * Uploads stored measurement rows to the report server in batches and deletes each batch once the
 * server accepts it. sendReportsWithRetry holds a class-wide lock, trims the table, and then loops
 * over batches. Each batch is queried, optionally copied to a CSV file, turned into report JSON,
 * gzipped and signed, posted synchronously with the shared HTTP client, and its outcome is kept in
 * an UploadRecord. UploadTask runs that method on an AsyncTask background thread, so the blocking
 * network call happens off the calling thread.
 */
package com.raltatia.datacollection.reports;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import android.Manifest;
import android.database.Cursor;
import android.os.AsyncTask;

import com.raltatia.datacollection.DataCollectionApp;
import com.raltatia.datacollection.config.ConfigHolder;
import com.raltatia.datacollection.measurements.MeasurementLauncher.MeasurementType;
import com.raltatia.datacollection.measurements.deviceinfo.DeviceInfo;
import com.raltatia.datacollection.measurements.callbacks.CursorHolder;
import com.raltatia.datacollection.permissions.FeatureGate;
import com.raltatia.datacollection.reports.UploadLog.UploadRecord;
import com.raltatia.datacollection.storage.DatabaseProvider;
import com.raltatia.datacollection.storage.DatabaseUtil;
import com.raltatia.datacollection.storage.RequestSigner;
import com.raltatia.datacollection.storage.CsvWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;

public class ReportUploader
{
    private final static Object sendLock = new Object();
    /**
     * Consecutive failed batches in the current run; this is shared by all callers but only
     * changed while sendLock is held.
     */
    private static int failureCount = 0;

    static void sendReportsWithRetry(MeasurementType type, CursorHolder store,
            DatabaseProvider callback, UploadTrigger trigger)
    {
        // A run speed of -1 or 0 skips uploading entirely, before the lock is taken.
        if (DeviceInfo.getRunSpeed() == -1 || DeviceInfo.getRunSpeed() == 0)
        {
            return;
        }

        synchronized (sendLock)
        {
            // Rows beyond the default limit are trimmed before any batch is queried.
            DatabaseUtil.trimToDefaultLimit(callback, store.getTableName());

            failureCount = 0;
            int count = -1;
            // count starts at -1 and is raised first in each pass, so at most ten batches run
            // (count 0 through 9). Two failures in a row end the run early, since a success resets
            // failureCount.
            while (count < 9 && failureCount < 2)
            {
                count++;

                UploadRecord uploadRecord = new UploadRecord();
                uploadRecord.trigger = trigger;
                uploadRecord.startTime = System.currentTimeMillis();
                uploadRecord.measurementId = store.getTableName();

                Cursor cursor = store.queryRows();
                cursor.moveToFirst();
                int totalNumRows = cursor.getCount();

                // The first pass stops only on an empty table; later passes also stop when fewer
                // than 10 rows remain, leaving that remainder for a later run.
                if (totalNumRows == 0 || (count > 0 && totalNumRows < 10))
                {
                    cursor.close();
                    break;
                }

                /** Writes a copy of the data to file, if the core/coreXSpeed test is run and storage can be written */
                boolean shouldWriteFile = false;
                boolean isCoreOrCoreXSpeed = type == MeasurementType.CORE || type == MeasurementType.CORE_X_SPEED;
                // Needs the CORE or CORE_X_SPEED type, the external-storage write permission and
                // ready storage.
                if (isCoreOrCoreXSpeed && FeatureGate.getInstance().hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && DataCollectionApp.isStorageReady())
                {
                    shouldWriteFile = true;

                }
                if (shouldWriteFile)
                {
                    CsvWriter fileWriter = new CsvWriter(DataCollectionApp.context, store.getTableName());
                    try
                    {
                        // A CSV write failure is ignored, so the upload goes ahead either way.
                        fileWriter.writeCursor(cursor);
                    }
                    catch (IOException ignored)
                    {
                    }
                }

                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

                try
                {
                    GZIPOutputStream gzipStream = new GZIPOutputStream(byteStream);
                    gzipStream.write(
                            ReportJsonBuilder.toReportJson(cursor, uploadRecord, callback).toString().getBytes("UTF-8")
                    );
                    // Closing the gzip stream writes its trailer; reading the bytes before this
                    // would give an incomplete body.
                    gzipStream.close();
                    byte[] output = byteStream.toByteArray();

                    ReportScheduler.getInstance();
                    String endpointUrl = ReportScheduler.buildEndpointUrl(type);
                    Request.Builder builder = new Request.Builder();
                    builder.url(endpointUrl);

                    builder.header("Content-Encoding", "gzip");
                    builder.header("Accept", "*/*");
                    builder.addHeader("X-CLIENT-ID", ConfigHolder.get().getClientId());
                    builder.post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), output));

                    final String signingKey = ConfigHolder.get().getSigningKey();
                    // The signature headers are computed over the gzipped bytes, the same bytes
                    // that are sent as the body.
                    RequestSigner.addSignatureHeaders(output, builder, signingKey);

                    uploadRecord.byteCount = output.length;

                    long requestStart = System.currentTimeMillis();

                    // execute() blocks until the server answers or the call fails with
                    // IOException.
                    Response response = DataCollectionApp.getHttpClient().newCall(builder.build()).execute();
                    uploadRecord.counts.add(totalNumRows);
                    uploadRecord.recordResponse(response.code());

                    /** Marks the rows as uploaded only if the request succeeded */
                    if (response.isSuccessful() && callback != null && store != null)
                    {
                        // The deleted id range comes from uploadRecord's lastId and firstId. Other
                        // responses keep the rows, so a later pass or run sends them again.
                        store.deleteRows((int) uploadRecord.lastId, (int) uploadRecord.firstId);
                        failureCount = 0;
                    }
                    else
                    {
                        failureCount ++;
                    }

                    response.close();

                    long requestFinish = System.currentTimeMillis();
                    uploadRecord.durationMs = requestFinish - requestStart;
                    uploadRecord.rowCount = totalNumRows;
                }
                catch (IOException e)
                {
                    // Network and JSON errors count as failures in the same way as an unsuccessful
                    // status, and the batch's rows stay in the table.
                    failureCount ++;
                    uploadRecord.markFailed();
                }
                catch (JSONException e)
                {
                    failureCount ++;
                    uploadRecord.markFailed();
                }
                finally
                {
                    // Runs on every path inside the try, so the record is marked done and the
                    // cursor closed even when the body was never built.
                    uploadRecord.markDone();

                    if (!cursor.isClosed())
                    {
                        cursor.close();
                    }
                }
            }
        }
    }

    public enum UploadTrigger
    {
        IMMEDIATE, STANDARD, DAILY, TEST;
    }

    /**
     * Each task calls sendReportsWithRetry on a worker thread; tasks started together still upload
     * one after another because of sendLock.
     */
    public static class UploadTask extends AsyncTask
    {
        final MeasurementType reportType;
        final CursorHolder source;
        final UploadTrigger trigger;
        final DatabaseProvider callback;

        public UploadTask(MeasurementType reportType, CursorHolder source, DatabaseProvider callback, UploadTrigger trigger)
        {
            this.source = source;
            this.reportType = reportType;
            this.trigger = trigger;
            this.callback = callback;
        }

        @Override
        protected Object doInBackground(Object[] params)
        {
            sendReportsWithRetry(reportType, source, callback, trigger);
            return null;
        }
    }
}
