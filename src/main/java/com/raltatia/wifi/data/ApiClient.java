/*
 * Builds and runs OkHttp requests against the app's API and turns each reply into a JSONObject, or
 * null when the URL is malformed or the body is not JSON. Public entry points parse a path into a
 * URL and hand it to one of three workers. executeRequest and executeRawRequest take the token
 * from the caller, while getObject reads it from ApiConfig and throws ResponseException on 401 or
 * 403. uploadPictureToUrl sends an image as a multipart PUT. All of them share the one static
 * OkHttpClient from getClient, so its timeouts and analytics hook apply to every call, and every
 * call blocks until the response arrives.
 */
package com.raltatia.wifi.data;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import android.content.Context;
import android.net.Uri;

import com.raltatia.wifi.MyApplication;
import com.raltatia.wifi.login.ApiConfig;
import com.raltatia.wifi.utils.MessageUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Static helpers that perform HTTP requests against the API, sharing one lazily built client.
 */

public class ApiClient {

    /**
     * Marker types with no fields or message. getObject throws ResponseException when the server
     * refuses the request (401 or 403), which callers take as "login required".
     */
    public static class RequestException extends Exception {
    }

    public static class ResponseException extends Exception {
    }

    /**
     * Shared by every request; it stays null until the first getClient call, and each worker
     * reassigns it from getClient before use.
     */
    private static OkHttpClient client = null;

    private static final String TAG = ApiClient.class.getSimpleName();
    /**
     * Content type of the single image part that uploadPictureToUrl sends.
     */
    private static final MediaType pngType = MediaType.parse("image/png");

    /**
     * Returns null without any network call when path is not a valid URL; otherwise it returns the
     * upload's own result, which is also null on any failure.
     */
    public static JSONObject uploadPicture(Context context, String path, Uri imageUri, String token) {
        URL url = null;

        try {
            url = new URL(path);
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
            return null;
        }
        return uploadPictureToUrl(context, url, imageUri, token);
    }

    /**
     * Uses the token passed in rather than the stored one; a malformed path returns null instead
     * of throwing.
     */
    public static JSONObject sendRequest(String path, String method, Object requestBody, String token, boolean tokenPresent) throws IOException, ResponseException, RequestException {
        URL url = null;
        try {
            url = new URL(path);
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
            return null;
        }
        return executeRequest(url, method, requestBody, token, tokenPresent);
    }

    /**
     * Like sendRequest but goes through executeRawRequest, which parses the body for every status
     * code and logs it in full.
     */
    public static JSONObject sendRequestRaw(String path, String method, Object requestBody, String token, boolean tokenPresent) throws IOException {
        URL url = null;
        try {
            url = new URL(path);
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
            return null;
        }
        return executeRawRequest(url, method, requestBody, token, tokenPresent);
    }

    /**
     * A malformed path returns null; network errors and ResponseException from getObject reach the
     * caller.
     */
    public static JSONObject postObject(Context context, String path, Object object, boolean tokenPresent) throws IOException, ResponseException, RequestException {
        URL url = null;
        JSONObject jsonObject = null;
        String method = null;

        try {
            url = new URL(path);

            // A null object keeps method null, which getObject treats as a GET, so postObject(ctx,
            // path, null, true) fetches rather than posts.
            if (object != null) {
                method = "POST";
            }

        } catch (MalformedURLException e1) {
            e1.printStackTrace();
            return jsonObject;
        }
        jsonObject = getObject(context, url, method, object, tokenPresent);
        return jsonObject;
    }

    /**
     * postRequest and postData make the same call: a POST through getObject with the stored token.
     */
    public static JSONObject postRequest(Context context, URL url, Object object, boolean tokenPresent) throws IOException, ResponseException, RequestException {
        return getObject(context, url, "POST", object, tokenPresent);
    }

    public static JSONObject postData(Context context, URL url, Object data, boolean tokenPresent) throws IOException, ResponseException, RequestException {
        return getObject(context, url, "POST", data, tokenPresent);
    }

    /**
     * A null object turns this into a GET, since getObject sends a body only when both payload and
     * method are given.
     */
    public static JSONObject patchRequest(Context context, URL url, Object object, boolean tokenPresent) throws IOException, ResponseException, RequestException {
        return getObject(context, url, "PATCH", object, tokenPresent);
    }

    /**
     * Unlike getJson, a reply that is not JSON comes back as null rather than as RequestException.
     */
    public static JSONObject getRequest(Context context, URL url, boolean tokenPresent) throws IOException, ResponseException, RequestException {
        return getObject(context, url, null, null, tokenPresent);
    }

    /**
     * GET for callers that tell a refused token apart (the root package's hotspot, detail and login
     * queries): 401 or 403 throws ResponseException, a reply that is no JSON RequestException.
     */
    public static JSONObject getJson(Context context, URL url, boolean tokenPresent) throws IOException, ResponseException, RequestException {
        return fetchJson(context, url, null, tokenPresent);
    }

    /**
     * Like getJson; a non-null body is POSTed as JSON.
     */
    public static JSONObject fetchJson(Context context, URL url, JSONObject body, boolean tokenPresent) throws IOException, ResponseException, RequestException {
        JSONObject reply = getObject(context, url, body != null ? "POST" : null, body, tokenPresent);
        // getObject returns null when the body does not parse, an empty body included, so
        // fetchJson either returns a non-null object or throws.
        if (reply == null) {
            throw new RequestException();
        }
        return reply;
    }

    /**
     * Builds the client on first use with 30-second connect and read timeouts and returns the same
     * instance afterwards.
     */
    private static OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient().newBuilder()
                    .connectTimeout(30000L, TimeUnit.MILLISECONDS)
                    .readTimeout(30000L, TimeUnit.MILLISECONDS)
                    .build();
            // Hands the new client to the analytics logger once, at creation; later calls reuse
            // the configured instance.
            com.raltatia.wifi.AnalyticsHolder.analyticsLogger.configure(client);
        }
        return client;
    }

    /**
     * Sends a request with the caller's token and maps the status to a result. 200 and most other
     * codes parse the body, 201 and 204 yield a substituted status object, and 404 returns null
     * after logging the status message. Parse failures are logged and give null; only I/O failures
     * propagate.
     */
    private static JSONObject executeRequest(URL url, String method, Object requestBody, String token, boolean tokenPresent) throws IOException {
        JSONObject obj = null;
        Response response = null;

        client = getClient();

        Request.Builder b = new Request.Builder();
        b.url(url);
        b.addHeader("User-Agent", "WifiMapperAndroid/1.4.011");
        b.addHeader("X-Client-ID", "YOUR_CLIENT_ID");
        b.addHeader("X-Client-Secret", "YOUR_CLIENT_SECRET");
        b.addHeader("X-Device-ID", MyApplication.deviceId);

        // The token is attached only when tokenPresent is true and the token is neither empty nor
        // the literal not-set.
        if (token != null && !token.equals("") && !token.equals("not-set") && tokenPresent) {
            b.addHeader("Authorization", "Token " + token);
        }

        if (requestBody != null && method != null) {
            MediaType mediaType;
            // A String payload is sent as XML text; anything else is sent through toString(), so a
            // JSONObject goes out as its JSON text.
            if (requestBody.getClass() == String.class) {
                mediaType = MediaType.parse("application/xml; charset=utf-8");
            } else {
                mediaType = MediaType.parse("application/json");
                b.addHeader("Content-Type", "application/json");
            }
            RequestBody body = RequestBody.create(mediaType, requestBody.toString());
            // The verb is matched case-insensitively, so post and POST select the same branch.
            if (method.equalsIgnoreCase("post")) {
                b.post(body);
            } else if (method.equalsIgnoreCase("patch")) {
                b.patch(body);
            } else if (method.equalsIgnoreCase("put")) {
                b.put(body);
            } else if (method.equalsIgnoreCase("delete")) {
                b.delete(body);
            }
            Request request = b.build();
            response = client.newCall(request).execute();

        } else if (method != null && requestBody == null) {
            // OkHttp requires a request body for POST, PATCH and PUT, so a method with no payload
            // sends an empty JSON-typed body.
            MediaType mediaType = MediaType.parse("application/json");
            b.addHeader("Content-Type", "application/json");
            RequestBody body = RequestBody.create(mediaType, "");
            if (method.equalsIgnoreCase("post")) {
                b.post(body);
            } else if (method.equalsIgnoreCase("patch")) {
                b.patch(body);
            } else if (method.equalsIgnoreCase("put")) {
                b.put(body);
            } else if (method.equalsIgnoreCase("delete")) {
                b.delete(body);
            }
            Request request = b.build();
            response = client.newCall(request).execute();
        } else {
            // No method: a plain GET.
            Request request = b.get().build();
            response = client.newCall(request).execute();
        }
        int serverResponseCode = response.code();
        MessageUtils.logMessage("Server responded with code: " + serverResponseCode);
        String emptyResponse = null;
        // 201 and 204 replies are answered with a synthetic status object whose status_code is the
        // real code. As a result, a 204 with no body still yields a non-null result.
        if ((serverResponseCode == 204) || (serverResponseCode == 201)) {
            emptyResponse = "{ meta: { \"status\": \"OK\", \"status_code\": " + serverResponseCode + "} }";
        }

        if (serverResponseCode == 200) {
            // A 200 body that fails to parse is logged and leaves the result null.
            String responseBody = response.body().string();
            try {
                obj = new JSONObject(responseBody);
            } catch (Exception e) {
                MessageUtils.logError(TAG, e);
            }
        } else if (serverResponseCode == 404) {
            try {
                // A 404 body is never read; only the status message is logged and the method
                // returns null.
                String subject = response.message();
                MessageUtils.logTagged(TAG, subject);
            } catch (Exception e) {
                MessageUtils.logError(TAG, e);
            }
        } else {
            try {
                // Other statuses, such as 400 or 500, return the server's JSON body when it
                // parses, and null otherwise.
                String responseBody = (emptyResponse != null) ? emptyResponse : response.body().string();
                //make sure we have JSON
                obj = new JSONObject(responseBody);
            } catch (Exception e) {
                MessageUtils.logError(TAG, e);
            }
        }

        // Closes the body on every path, which matters for 404, where the body was never consumed;
        // a body already read by string() is unaffected.
        response.body().close();
        return obj;
    }

    /**
     * Runs a request like executeRequest but reads and logs the body for every status, then parses
     * it as JSON. It returns null when the body does not parse.
     */
    private static JSONObject executeRawRequest(URL url, String method, Object requestBody, String token, boolean tokenPresent) throws IOException {
        JSONObject obj = null;
        Response response = null;

        client = getClient();

        Request.Builder b = new Request.Builder();
        b.url(url);
        b.addHeader("User-Agent", "WifiMapperAndroid/1.4.011");
        b.addHeader("X-Client-ID", "YOUR_CLIENT_ID");
        b.addHeader("X-Client-Secret", "YOUR_CLIENT_SECRET");
        b.addHeader("X-Device-ID", MyApplication.deviceId);

        // Unlike executeRequest, any non-empty token is attached here, including not-set.
        if (token != null && !token.equals("") && tokenPresent) {
            b.addHeader("Authorization", "Token " + token);
        }

        if (requestBody != null && method != null) {
            MediaType mediaType;
            if (requestBody.getClass() == String.class) {
                mediaType = MediaType.parse("application/xml; charset=utf-8");
            } else {
                mediaType = MediaType.parse("application/json");
                b.addHeader("Content-Type", "application/json");
            }
            RequestBody body = RequestBody.create(mediaType, requestBody.toString());
            if (method.equalsIgnoreCase("post")) {
                b.post(body);
            } else if (method.equalsIgnoreCase("patch")) {
                b.patch(body);
            } else if (method.equalsIgnoreCase("put")) {
                b.put(body);
            } else if (method.equalsIgnoreCase("delete")) {
                b.delete(body);
            }
            Request request = b.build();
            response = client.newCall(request).execute();
        } else {
            // Also reached when a method is given without a payload, so such a call is sent as a
            // GET.
            Request request = b.get().build();
            response = client.newCall(request).execute();
        }
        int serverResponseCode = response.code();
        MessageUtils.logMessage("Server responded with code: " + serverResponseCode);
        // The whole body is read into memory and logged before parsing.
        String responseBody = response.body().string();
        MessageUtils.logTagged(TAG, "server response: " + responseBody);
        String tmp = responseBody;
        // Only an empty 204 body is replaced; a 201 or any other status is parsed as sent.
        if (serverResponseCode == 204) {
            if (responseBody.length() == 0) {
                // Empty 204 body: substitute a status object
                tmp = "{ meta: { \"status\": \"OK\", \"status_code\": " + serverResponseCode + "} }";
            }
        }
        try {
            obj = new JSONObject(tmp);
        } catch (Exception e) {
            MessageUtils.logError(TAG, e);
        }
        return obj;
    }

    /**
     * Copies the stream into memory 1 KB at a time until read returns -1; the caller closes the
     * stream.
     */
    private static byte[] readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }

    /**
     * Uploads the image at imageUri as a multipart PUT and returns the parsed reply. Every
     * exception, including timeouts and an image that cannot be opened, is logged and gives null,
     * so callers cannot tell a failure from a reply that is not JSON.
     */
    public static JSONObject uploadPictureToUrl(Context context, URL url, Uri imageUri, String token) {
        JSONObject obj = null;
        Response response = null;
        try {
            client = getClient();

            byte[] iS;

            String imageUriPath = imageUri.toString();
            // An encoded colon in the URI string is turned back into a literal colon before the
            // resolver opens it; for example, image%3A12 becomes image:12.
            if (imageUriPath.contains("%3A")) {
                imageUriPath = imageUriPath.replace("%3A", ":");
            }
            Uri cleanImageUri = Uri.parse(imageUriPath);
            InputStream filePart = context.getContentResolver().openInputStream(cleanImageUri);

            try {
                // The stream is closed in finally even when reading fails, and the image is held
                // fully in memory to build the part.
                iS = readStream(filePart);
            } finally {
                filePart.close();
            }

            MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder();
            // One form-data part named picture carries the bytes typed as PNG, with a fixed file
            // name whatever the source image is.
            requestBodyBuilder.setType(MediaType.parse("multipart/form-data"))
                    .addPart(Headers.of("Content-Disposition", "form-data; name=\"picture\"; filename=\"myfile.png\""), RequestBody.create(pngType, iS));
            MultipartBody requestBody = requestBodyBuilder.build();

            Request.Builder b = new Request.Builder();
            b.url(url);
            b.addHeader("User-Agent", "WifiMapperAndroid/0.94");
            b.addHeader("X-Client-ID", "YOUR_CLIENT_ID");
            b.addHeader("X-Client-Secret", "YOUR_CLIENT_SECRET");
            b.addHeader("X-Device-ID", MyApplication.deviceId);
            b.addHeader("Content-Type", "application/octet-stream");
            // Unlike the other methods, the Authorization header is added here whatever the token
            // holds, and the User-Agent differs from the other requests.
            b.addHeader("Authorization", "Token " + token);
            b.put(requestBody);

            Request request = b.build();
            response = client.newCall(request).execute();

            int serverResponseCode = response.code();
            MessageUtils.logMessage("Server responded with code: " + serverResponseCode);
            // The reply is parsed for any status code; a body that is not JSON leaves the result
            // null.
            try {
                obj = new JSONObject(response.body().string());
            } catch (Exception e) {
                MessageUtils.logError(TAG, e);
            }
        } catch (InterruptedIOException ex) {
            MessageUtils.logError(TAG, ex);
        } catch (Exception e) {
            MessageUtils.logError(TAG, e);
        }
        return obj;
    }

    /**
     * The main request path for callers holding a Context. The token comes from ApiConfig rather
     * than from the caller, and every status other than 401 or 403 is parsed as JSON.
     */
    public static JSONObject getObject(Context context, URL url, String method, Object requestBody, boolean tokenPresent) throws IOException, ResponseException, RequestException {
        MessageUtils.logTagged(TAG, "getObjectFromUrl()");
        JSONObject obj = null;
        Response response = null;

        client = getClient();

        Request.Builder b = new Request.Builder();
        b.url(url);
        b.addHeader("User-Agent", "WifiMapperAndroid/1.4.011");
        b.addHeader("X-Client-ID", "YOUR_CLIENT_ID");
        b.addHeader("X-Client-Secret", "YOUR_CLIENT_SECRET");
        b.addHeader("X-Device-ID", MyApplication.deviceId);

        // The stored token is read fresh on every call and attached only when tokenPresent is true
        // and it is neither empty nor not-set.
        String key = ApiConfig.getAccessToken(context);
        if (key != null && !key.equals("") && !key.equals("not-set") && tokenPresent) {
            b.addHeader("Authorization", "Token " + key);
        }
        // A body is sent only when both payload and method are given; a payload without a method,
        // or a method without a payload, makes a GET.
        if (requestBody != null && method != null) {
            RequestBody body;
            if (requestBody.getClass() == String.class) {
                body = RequestBody.create(MediaType.parse("application/xml; charset=utf-8"), requestBody.toString());
            } else {
                body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestBody.toString());
                b.addHeader("Content-Type", "application/json");
            }
            if (method.equalsIgnoreCase("post")) {
                b.post(body);
            } else if (method.equalsIgnoreCase("patch")) {
                b.patch(body);
            } else if (method.equalsIgnoreCase("put")) {
                b.put(body);
            }
            Request request = b.build();
            MessageUtils.logTagged(TAG, "request " + request.toString());
            response = client.newCall(request).execute();
            MessageUtils.logTagged(TAG, "response " + response);
        } else {
            Request request = b.get().build();
            response = client.newCall(request).execute();
        }
        if (response.code() == 401 || response.code() == 403) {
            // The body is closed before throwing so the connection is released even though nothing
            // reads it.
            response.body().close();
            throw new ResponseException();
        }

        try {
            int serverResponseCode = response.code();
            String responseBody = response.body().string();
            // Every branch does the same parse, so any status, 404 and 503 included, yields the
            // server's JSON when it parses and null when it does not.
            switch (serverResponseCode) {
                case 200:
                    obj = new JSONObject(responseBody);
                    break;
                case 503:
                    obj = new JSONObject(responseBody);
                    break;
                case 404:
                    obj = new JSONObject(responseBody);
                    break;
                default:
                    obj = new JSONObject(responseBody);
            }
        } catch (Exception e) {
            MessageUtils.logError(TAG, e);
        }
        return obj;
    }
}
