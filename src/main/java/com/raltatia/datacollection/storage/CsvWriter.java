/*
 * Creates a time-stamped CSV file in an app folder on external storage when constructed, and
 * `writeCursor` writes a `Cursor`'s column names and rows into it. Each value is quoted by the
 * inner `CsvRowWriter`. The file and stream are set up only in the constructor, and `writeCursor`
 * closes the stream, so each instance writes one cursor. If the folder, file or stream cannot be
 * set up, `rowWriter` stays null and `writeCursor` writes nothing.
 */
package com.raltatia.datacollection.storage;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;

import com.raltatia.datacollection.AppResources;
import com.raltatia.datacollection.measurements.cell.LocationMeasurement;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

public class CsvWriter {

    private final Context context;
    private final String prefix;

    /**
     * Both stay null unless every setup step in the constructor succeeds.
     */
    private File file;
    private CsvRowWriter rowWriter;

    public CsvWriter(final Context context, final String prefix) {
        this.context = context;
        this.prefix = prefix;

        // Only a writable external storage root leads to file setup; otherwise the writer is left
        // inert.
        if(Environment.getExternalStorageDirectory().canWrite()) {

            File exportDir = new File(Environment.getExternalStorageDirectory() + "/"
                    + context.getResources().getString(AppResources.StringIds.app_directory_name) + "/");
            // The folder is reused if it already exists and created otherwise; if `mkdir` fails,
            // no file is set up.
            if (exportDir.exists() || exportDir.mkdir()) {
                // The name is the prefix, an underscore, the current date-time in the default
                // locale's format, and ".csv".
                String filenameUgly = this.prefix + "_"
                 + DateFormat.getDateTimeInstance().format(new Date()) + ".csv";
                // Spaces become underscores, colons are dropped and slashes become dashes in the
                // locale-formatted date-time so it can be used as a file name.
                String filenameClean = filenameUgly.replaceAll(" ", "_").replaceAll(":","").replaceAll("/", "-");
                file = new File(exportDir, filenameClean);

                try {
                    // A failure here is ignored because opening the `FileOutputStream` below also
                    // creates the file.
                    file.createNewFile();
                } catch (IOException e) {
                }
                try {
                    // If the stream cannot be opened, `rowWriter` stays null and later writes are
                    // skipped.
                    FileOutputStream fstream = new FileOutputStream(file);
                    BufferedOutputStream stream = new BufferedOutputStream(fstream);
                    rowWriter = new CsvRowWriter(stream);
                } catch (FileNotFoundException e) {
                }
            }
        }
    }

    /**
     * Writes a header row of column names, then rows from the first row on, and then flushes and
     * closes the stream. An `IOException` can come only from ending a row or from flush and close,
     * since value writes swallow their errors.
     */
    public final void writeCursor(Cursor cursor) throws IOException {
        int columns = cursor.getColumnCount();
        if (rowWriter != null) {
            for (int i = 0; i < columns; i++) {
                // The last column is written without a trailing comma, so each row has exactly one
                // separator between each pair of values.
                rowWriter.writeValue(cursor.getColumnName(i), i == columns - 1);
            }
            rowWriter.endRow();
            cursor.moveToFirst();
            int rows = cursor.getCount();
            while (cursor.getPosition() < rows) {
                String s;
                for (int i = 0; i < columns; i++) {
                    // Latitude and longitude columns are read with `getDouble` so their full
                    // precision reaches the file.
                    if (cursor.getColumnName(i).equals(LocationMeasurement.LocationField.LATITUDE.name())
                        || cursor.getColumnName(i).equals(LocationMeasurement.LocationField.LONGITUDE.name())) {
                        s = "" + cursor.getDouble(i);
                    } else {
                        // `getType` needs API level 11, so older devices read every other column
                        // as a string. Other float columns go through `getFloat`, which narrows
                        // the value to float precision.
                        if (Build.VERSION.SDK_INT > 10 && cursor.getType(i) == Cursor.FIELD_TYPE_FLOAT) {
                            s = "" + cursor.getFloat(i);
                        } else {
                            s = cursor.getString(i);
                        }
                    }
                    rowWriter.writeValue(s, i == columns - 1);
                }
                rowWriter.endRow();
                cursor.moveToNext();
            }
            // push buffered rows to the file
            rowWriter.stream.flush();
            // Closing here makes the instance single-use: a later `writeCursor` call would write
            // to a closed stream.
            rowWriter.stream.close();
        }
    }

    /**
     * Wraps the buffered stream and encodes values and row ends as bytes in the platform default
     * charset.
     */
    class CsvRowWriter {

        final BufferedOutputStream stream;

        public CsvRowWriter(BufferedOutputStream stream) {
            this.stream = stream;
        }

        public final void endRow() throws IOException {
            // Rows end with a bare newline and no carriage return.
            stream.write("\n".getBytes());
        }

        /**
         * Write errors are swallowed here, unlike endRow which throws. A null value is written as
         * the text null; quotes inside a value are doubled.
         */
        public final void writeValue(final String value, final boolean endLine) {
            try {
                // For example, the value he said "hi" that is not last on its line is written as
                // "he said ""hi""", with the comma.
                stream.write(
                        (new StringBuilder("\"")
                                .append(String.valueOf(value).replace("\"", "\"\""))
                                .append("\"")
                                .append(endLine ? "" : ",")
                        ).toString().getBytes());
            } catch (Exception ignore) {

            }
        }
    }
}
