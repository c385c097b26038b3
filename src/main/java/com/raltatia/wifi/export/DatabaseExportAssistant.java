/*
 * Exports one SQLite table to a CSV file in an app folder on external storage, then offers the
 * file through a share chooser. The constructor picks the folder and a time-stamped name and opens
 * the output. exportTable writes a header row and every data row through the nested Exporter_csv
 * writer. exporterTask runs that export off the UI thread against the shared WifiUsageDatabase and
 * then starts the share. newFile and appContext are static, so onPostExecute uses the file and
 * context left by the most recently constructed assistant.
 */
package com.raltatia.wifi.export;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.raltatia.wifi.R;
import com.raltatia.wifiusagecollection.WifiUsageDatabase;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

public class DatabaseExportAssistant {

    private final SQLiteDatabase database;
    private Exporter_csv csvExporter;
    /**
     * Set to true only after all rows are written and the writer closes without error.
     * exporterTask copies it to choose between the share chooser and a failure toast.
     */
    private boolean exported;
    private static Context appContext;

    /**
     * Static so exporterTask.onPostExecute, which holds no assistant reference, can build the
     * attachment URI from the file the last constructor made.
     */
    private static File newFile;

    public DatabaseExportAssistant(
            Context context,
            SQLiteDatabase database,
            String whyThisExport) {

        appContext = context;
        this.database = database;

        // When external storage cannot be written, no file is made and csvExporter stays null.
        // exportTable then ends in its catch block with exported still false.
        if (Environment.getExternalStorageDirectory().canWrite()) {
            String dir = Environment.getExternalStorageDirectory() + "/"
                    + context.getResources().getString(R.string.app_directory_name) + "/";

            File directory = new File(dir);
            if (!directory.exists()) {
                // mkdir makes only the last folder level, and its result is unchecked. A failure
                // surfaces when the file is created or opened below.
                directory.mkdir();
            }

            // Spaces become underscores, colons are dropped and slashes become dashes, so a time
            // part such as 10:15:30 ends up as 101530. The date text follows the device locale.
            String filename = ("WiFiLog " + whyThisExport + DateFormat.getDateTimeInstance().format(new Date()) + ".csv")
                    .replaceAll(" ", "_").replaceAll(":", "").replaceAll("/", "-");

            newFile = new File(directory, filename);

            try {
                // If a file of that name already exists, createNewFile leaves it in place, and the
                // FileOutputStream below truncates it.
                newFile.createNewFile();
            } catch (IOException e) {
                Log.e("DatabaseAssistant", "Unable to create new file");
                e.printStackTrace();
            }

            FileOutputStream plainFileOut = null;
            try {
                plainFileOut = new FileOutputStream(newFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // Because of the buffer, bytes reach the file only as the buffer fills and on close.
            // The close in exportTable is therefore what writes the last rows.
            BufferedOutputStream csv_out = new BufferedOutputStream(plainFileOut);
            csvExporter = new Exporter_csv(csv_out);
        }
        else {
            logMessage("Cannot write to this SDCard");
        }
    }

    public void exportTable(String tableName) {
        logMessage("Exporting Data");

        try {
            logMessage(database.getPath());
            writeTableRows(tableName);
            // close flushes the buffer. exported is set after it, so a failed flush counts as a
            // failed export.
            csvExporter.close();
            exported = true;
        }
        catch (Exception e) {
            e.printStackTrace();
            // Closing again here releases the stream after a partial write. Any error from this
            // close is dropped, since the export has already failed.
            if (csvExporter != null) {
                try { csvExporter.close(); } catch (Exception ignored) { }
            }
        }
    }

    private void writeTableRows(String table) throws IOException {
        // The table name is pasted into the query text as given, so it must be a bare table name.
        // The empty argument array matches the query having no placeholders.
        String query = "select * from " + table;
        Cursor cursor = database.rawQuery(query, new String[0]);
        try {
        int columnsCount = cursor.getColumnCount();

        // write column-headers fields
        if (csvExporter != null) {
            logMessage("Start exporting table " + table);

            boolean isLastField;
            // Headers are quoted like data fields, and isLastField drops the trailing comma on the
            // final column. Columns a and b give "a","b" and then a newline.
            for(int i=0; i < columnsCount; i++) {
                isLastField = i == (columnsCount-1);
                csvExporter.writeField(cursor.getColumnName(i), isLastField);
            }

            // Add newline after header-line
            csvExporter.writeNewline();


            // write all rows to csv
            cursor.moveToFirst();
            // moveToNext past the last row leaves the position equal to the count, which ends the
            // loop. For an empty table, the position after moveToFirst already equals the count of
            // zero, so only the header is written.
            int rowCount = cursor.getCount();
            while(cursor.getPosition() < rowCount) {
                for(int i=0; i < columnsCount; i++) {
                    String colString = cursor.getString(i);
                    isLastField = i == (columnsCount-1);
                    csvExporter.writeField(colString, isLastField);
                }

                // Add newline after each row
                csvExporter.writeNewline();
                cursor.moveToNext();
            }
        }
        } finally {
            // The finally block releases the cursor even when a write throws, before the exception
            // reaches exportTable.
            cursor.close();
        }
    }

    private void logMessage(String message) {
        Log.d("DatabaseAssistant", message);
    }

    public static class exporterTask extends AsyncTask<Void, Void, Void> {
        final Context context;
        private boolean exported;

        public exporterTask(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Locking on the singleton keeps other code synchronized on it from opening or closing
            // the database while the table is read.
            synchronized (WifiUsageDatabase.getInstance(context)) {
                WifiUsageDatabase.getInstance(context).open();

                DatabaseExportAssistant assistant = new DatabaseExportAssistant(context,
                        WifiUsageDatabase.getInstance(context).getDatabase(),
                        "");
                // The empty reason leaves the name as WiFiLog_ followed by the date.
                assistant.exportTable("readings");
                exported = assistant.exported;

                WifiUsageDatabase.getInstance(context).close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void Void) {
            if (!exported) {
                Toast.makeText(context, "Export failed", Toast.LENGTH_LONG).show();
                return;
            }
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            String[] recipients = {"data@export.example"};
            sendIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "WifiMapper data");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "");
            Environment.getExternalStorageDirectory();
            // The URI is built from the static newFile, so it names the file of the most recent
            // assistant.
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + newFile));
            appContext.startActivity(Intent.createChooser(sendIntent, "Send data"));
        }
    }


    class Importer {
    }

    class Exporter{
    }

    class Exporter_csv {

        /**
         * Owned by this writer; close closes it and, through it, the file.
         */
        private final BufferedOutputStream stream;

        public Exporter_csv(BufferedOutputStream stream) {
            this.stream = stream;
        }

        public void close() throws IOException {
            if (stream != null) stream.close();
        }

        public void writeNewline() throws IOException {
            stream.write("\n".getBytes());
        }

        public void writeField(String s, boolean isLastField) {
            try {
                // Every field is wrapped in double quotes, so ab not last becomes "ab",. Embedded
                // quotes are doubled. getBytes uses the platform default charset. Write errors are
                // rethrown unchecked.
                s = "\"" + String.valueOf(s).replace("\"", "\"\"") + "\"" + (isLastField ? "" : ",");
                stream.write(s.getBytes());
            }
            catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
