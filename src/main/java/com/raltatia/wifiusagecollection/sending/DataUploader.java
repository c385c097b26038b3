/*
 * Builds and sends one multipart/form-data POST of readings with OkHttp. Calls must go in order:
 * prepare, then addRow for each row, then flush or sendAndParse. prepare creates both builders,
 * and the other methods dereference them, so they fail on null if it was not called first. flush
 * builds the request from whatever parts have been queued. sendAndParse wraps flush and reduces
 * the JSON reply to its "result" field and the HTTP status.
 */
package com.raltatia.wifiusagecollection.sending;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import android.util.Log;

import com.raltatia.wifiusagecollection.SettingsHolder;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class DataUploader {
    MultipartBody.Builder multipartBuilder;
    Request.Builder requestBuilder;

	private static boolean initialized = false;

    public class PostLimitException extends Throwable {
	}

	public DataUploader() {
		initialized = false;
	}

	/**
	 * Starts a fresh request and a fresh body on each call, so parts from an earlier batch are
	 * dropped. The body always opens with the fixed handshake and version_code parts, before any
	 * rows.
	 */
	public void prepare(String url) {
		requestBuilder = new Request.Builder()
                .url(url)
				.addHeader("Connection", "Keep-Alive")
				.addHeader("Charset", "UTF-8");
        multipartBuilder = new MultipartBody.Builder("*****++++++************++++++++++++");
        multipartBuilder.setType(MediaType.parse("multipart/form-data"))
                .addPart(Headers.of("Content-Disposition", "form-data; name=\"handshake\""), RequestBody
                        .create(null, "HANDSHAKE_PLACEHOLDER"))
                .addPart(Headers.of("Content-Disposition", "form-data; name=\"version_code\""), RequestBody
                        .create(null, "1.4.700"));
	}

	public void addRow(String stringer) {
		Log.d("PostToStaircase3_2", "addToPost");
        // Every row uses the same field name, row[], so the rows go out as one repeated
        // array-style field in the order they were added.
        multipartBuilder.addPart(Headers.of("Content-Disposition", "form-data; name=\"row[]\""), RequestBody.create(null, stringer));
	}

	public Response flush() throws IOException {
		Log.d("PostToStaircase3_2", "flush");

        OkHttpClient client = new OkHttpClient();
        client.newBuilder()
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS);
        // Gives the configured settings a chance to act on the client before the request runs.
        SettingsHolder.settings.configure(client);
        Request request = requestBuilder.post(multipartBuilder.build()).build();
        // execute() blocks the calling thread until the response arrives, so Android requires this
        // to run off the main thread.
        return client.newCall(request).execute();
	}

	public UploadResult sendAndParse() throws IOException, JSONException {
        Response response = flush();
        // string() reads the whole response body at once. A reply that is not a JSON object makes
        // this throw JSONException.
        JSONObject jObject = new JSONObject(response.body().string());
        // Concatenating with "" turns any JSON type into text, so a numeric 1 becomes "1", which
        // is what WifiDataSender compares against. A missing key makes get throw JSONException.
        String result = "" + jObject.get("result");
        return new UploadResult(result, response.code());
	}
}
