/*
 * Reads a whole input stream as UTF-8 text into a string, 1024 characters at a time, and closes
 * the stream in the finally block even when reading fails.
 */
package com.raltatia.datacollection.storage;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public class StreamReader {

    public static String readStreamToString(InputStream is) {
        Reader reader;
        Writer writer = new StringWriter();

        char[] buffer = new char[1024];
        try {
            reader = new BufferedReader(
                    new InputStreamReader(is, "UTF-8"));
            int n;
            // read returns -1 at end of stream, and each write copies only the n characters
            // actually read.
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } catch (Exception e) {
            // Return whatever has been read so far.
        } finally {
            StreamUtils.closeSilently(is);
        }
        return writer.toString();
    }
}
