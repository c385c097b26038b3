/*
 * Builds one multipart request to a URL the caller supplies, sends it, and reads the JSON reply.
 * Call prepare first, then addRow once per row, then flush or sendAndParse. Both builders are null
 * until prepare runs. Calling prepare again replaces them and drops any rows added earlier.
 */
package com.raltatia.wifiusagecollection.sending;

import a.aa;
import a.ab;
import a.r;
import a.u;
import a.v;
import a.w;
import a.z;

import android.util.Log;

import com.raltatia.wifiusagecollection.SettingsHolder;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class DataUploader {
    v.a_2 multipartBuilder;
    z.a_2 requestBuilder;

	private static boolean initialized = false;

    public class PostLimitException extends Throwable {
	}

	public DataUploader() {
		initialized = false;
	}

	public void prepare(String url) {
		requestBuilder = new z.a_2()
                .a(url)
				.b("Connection", "Keep-Alive")
				.b("Charset", "UTF-8");
        multipartBuilder = new v.a_2("*****++++++************++++++++++++");
        // The handshake and version_code form-data parts are added here, before any row[] part
        // that addRow adds.
        multipartBuilder.a(u.a("multipart/form-data"))
                .a(r.a("Content-Disposition", "form-data; name=\"handshake\""), aa
                        .a(null, "HANDSHAKE_PLACEHOLDER"))
                .a(r.a("Content-Disposition", "form-data; name=\"version_code\""), aa
                        .a(null, "1.4.700"));
	}

	public void addRow(String stringer) {
		Log.d("PostToStaircase3_2", "addToPost");
        multipartBuilder.a(r.a("Content-Disposition", "form-data; name=\"row[]\""), aa.a(null, stringer));
	}

	public ab flush() throws IOException {
		Log.d("PostToStaircase3_2", "flush");

        // Each flush creates a new w, applies two 60-second settings through its y() chain, and
        // passes it to SettingsHolder.settings.configure before the request is built.
        w client = new w();
        client.y()
                .b(60, TimeUnit.SECONDS)
                .a(60, TimeUnit.SECONDS);
        SettingsHolder.settings.configure(client);
        z request = requestBuilder.a(multipartBuilder.a()).b();
        return client.a(request).a();
	}

	public UploadResult sendAndParse() throws IOException, JSONException {
        ab response = flush();
        JSONObject jObject = new JSONObject(response.g().e());
        // JSONObject.get throws JSONException when the reply has no result key. The "" + prefix
        // turns a numeric result such as 1 into the string "1".
        String result = "" + jObject.get("result");
        return new UploadResult(result, response.b());
	}
}
