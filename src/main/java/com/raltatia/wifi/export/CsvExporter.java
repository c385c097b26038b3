/*
 * Dumps every row of a database table into a timestamped CSV file on external storage, then offers
 * that file through a share chooser. ExportTask opens the shared WifiUsageDatabase on a background
 * thread, builds a CsvExporter against it, exports the "readings" table and closes the database;
 * onPostExecute then launches the chooser. The constructor creates the file and writer and stores
 * the context and file in static fields, which onPostExecute reads, so sharing uses whatever
 * exporter was built last. Each field is written in double quotes and separated by commas, one row
 * per line.
 */
package com.raltatia.wifi.export;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.raltatia.wifi.R;
import com.raltatia.wifi.utils.MessageUtils;
import com.raltatia.wifiusagecollection.WifiUsageDatabase;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

public class CsvExporter {
    public static class ExportTask extends AsyncTask<Void, Void, Void> {
        final Context context;
        public ExportTask(Context context) {
            this.context = context;
        }
        @Override
        protected Void doInBackground(Void... params) {
            // Locks on the singleton so that opening, exporting and closing are not interleaved
            // with other code synchronizing on the same instance.
            synchronized (WifiUsageDatabase.getInstance(context)) {
                WifiUsageDatabase db = WifiUsageDatabase.getInstance(context);
                db.open();
                // An empty file name means the file is named only from "WiFiLog " and the current
                // date and time.
                CsvExporter exporter = new CsvExporter(context, WifiUsageDatabase.getInstance(context).getDatabase(),
                        "");
                exporter.export("readings");
                WifiUsageDatabase.getInstance(context).close();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            final Intent intent = new Intent(android.content.Intent.ACTION_SEND);

            intent.setType("text/plain");
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "WifiMapper data"); // $NON-NLS-1$
            intent.putExtra(android.content.Intent.EXTRA_TEXT, ""); //$NON-NLS-1$

            Environment.getExternalStorageDirectory();
            // Builds a file URI from the static outputFile set by the most recent CsvExporter
            // constructor.
            Uri uri = Uri.parse("file://" + String.valueOf(outputFile));
            intent.putExtra(android.content.Intent.EXTRA_STREAM, uri );
            // Uses the static context stored by the constructor, not the task's own context field.
            CsvExporter.context.startActivity(Intent.createChooser(intent, "Send using")); // $NON-NLS-1$
        }
    }

	private static final String logTag = CsvExporter.class.getSimpleName();
    /**
     * Static, so every new exporter overwrites it, and ExportTask.onPostExecute reads it.
     */
    private static Context context;
    private final SQLiteDatabase database;
    private CsvWriter writer;
    /**
     * Static path of the last created CSV file; it is read after the export to build the share
     * URI.
     */
    private static File outputFile;

    public CsvExporter(Context c, SQLiteDatabase database, String fileName) {
        context = c;
        this.database = database;
        // If external storage is not writable, no file is made and writer stays null, which
        // writeTable treats as nothing to write.
        if (android.os.Environment.getExternalStorageDirectory().canWrite()) {
            File sdCardDir = new File(android.os.Environment.getExternalStorageDirectory() + "/" + c.getResources().getString(R.string.app_directory_name) + "/");
            if (!sdCardDir.exists()) {
                sdCardDir.mkdir();
            }
                // Spaces become underscores and colons are dropped, so a time such as 3:04:05 PM
                // turns into 30405_PM; the date and time layout follows the device locale.
                String date = new StringBuilder("WiFiLog ").append(fileName)
                        .append(DateFormat.getDateTimeInstance().format(new Date())).append(".csv").toString()
                        .replaceAll(" ", "_")
                        .replaceAll(":","");
            outputFile = new File(sdCardDir, date);
                    try {
                        // createNewFile only creates the file if it is absent; a failure is logged
                        // and the stream is still opened below.
                        outputFile.createNewFile();
                    } catch (IOException e) {
                        MessageUtils.logTagged(logTag, "Unable to create new file");
                        e.printStackTrace();
                    }
                FileOutputStream saveFile;
                try {
                    saveFile = new FileOutputStream(outputFile);
                }
                catch (FileNotFoundException e) {
                    MessageUtils.logError(logTag, e);
                    saveFile = null;
                }
                BufferedOutputStream bwStream = new BufferedOutputStream(
                        saveFile);
                writer = new CsvWriter(bwStream);
            } else {
                MessageUtils.logTagged(logTag, "Cannot write to this SDCard");
            }

    }

    /**
     * Writes the table, then closes the writer, which flushes and closes the file; any exception
     * is printed and swallowed, so the caller gets no failure signal.
     */
    public void export(String table) {
        MessageUtils.logTagged(logTag, "Exporting Data");
        try {
            MessageUtils.logTagged(logTag, database.getPath());
            writeTable(table);
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void writeTable(String tableName) throws IOException {
        // The table name is concatenated into the SQL, so only a known table name such as
        // "readings" belongs here.
        String counterQuery = "select * from " + tableName;
        Cursor c = database.rawQuery(counterQuery, new String[] {});
        int columns = c.getColumnCount();

        // No writer means the constructor found storage unwritable, so no rows are written.
        if (writer == null) {
            return;
        } else {
            MessageUtils.logTagged(logTag, "Start exporting table " + tableName);
            // Writing headers
            for (int i = 0; i < columns; i++) {
                // The last column gets no trailing comma, so each line holds one comma fewer than
                // the column count.
                boolean isLastItem = i == columns -1;
                writer.writeField(c.getColumnName(i), isLastItem);
            }
            writer.newLine();
            // writing all values
            c.moveToFirst();
            int numRows = c.getCount();
            // Walks the rows by position, writing one line per row, until moveToNext brings the
            // position up to the row count.
            while (c.getPosition() < numRows) {
                for (int i = 0; i < columns; i++) {
                    String str = c.getString(i);
                    boolean isLastItem = i == columns -1;
                    writer.writeField(str, isLastItem);
                }
                writer.newLine();
                c.moveToNext();
            }
            c.close();
        }
    }

	/**
	 * Minimal writer that puts double quotes around each field and a comma after every field
	 * except the last in a line; the field text itself is written as is.
	 */
	class CsvWriter {
		private final BufferedOutputStream stream;

		public CsvWriter(BufferedOutputStream stream) {
			this.stream = stream;
		}

		public void close() throws IOException {
			if (stream != null) {
				stream.close();
			}
		}

		public void newLine() throws IOException {
			// getBytes uses the platform default charset, both here and for fields.
			stream.write("\n".getBytes());
		}

		public void writeField(String field, boolean isLast) {
			try {
				stream.write(
						new StringBuilder().append("\"").append(field)
								.append("\"").append(isLast?"":",").toString()
								.getBytes());
			} catch (Exception e) {
			}
		}

	}

}
