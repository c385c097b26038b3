/*
 * Offers static network helpers behind a stateless singleton. One sends an HTTP `HEAD` request to
 * learn whether a URL answers with a success code. Another signs a request body with HMAC-SHA256
 * under a base64 key and adds the uppercase hex digest and a fixed version number as OkHttp
 * headers.
 */
package com.raltatia.datacollection.storage;

import okhttp3.Request;
import okio.ByteString;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class RequestSigner {

    private static final RequestSigner INSTANCE = new RequestSigner();

    public static RequestSigner getInstance() {
        return INSTANCE;
    }

    private RequestSigner() {
    }

    /**
     * Sends a `HEAD` request with one-second connect and read timeouts and returns the status
     * code, or -1 on I/O or index errors. The connection is always disconnected.
     */
    private static int fetchResponseCode(final String httpUrl) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(httpUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(1000);
            connection.setReadTimeout(1000);
            connection.setRequestMethod("HEAD");
            return connection.getResponseCode();
        } catch (IOException e) {
            return -1;
        } catch (ArrayIndexOutOfBoundsException e) {
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static boolean isSuccessfulUrl(final String httpUrl) {
        final int responseCode = fetchResponseCode(httpUrl);
        // The -1 failure code falls outside this range, so an unreachable URL counts as
        // unsuccessful.
        return responseCode >= 200 && responseCode < 299;
    }

    /**
     * The `X-hmac` header carries the hex HMAC of `dataArray`, keyed by `signature`, which is read
     * as base64 text.
     */
    public static void addSignatureHeaders(final byte[] dataArray, final Request.Builder requestBuilder, final String signature) {
        requestBuilder.addHeader("X-hmac", hmacSha256Hex(dataArray, signature));
        requestBuilder.addHeader("X-hmac-version", "2");
    }

    @SuppressWarnings("SpellCheckingInspection")
    public static String hmacSha256Hex(final byte[] data, final String base64Key) {

        try {
            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
            // The key arrives as base64 text and is decoded to raw bytes before building the key
            // spec.
            byte[] raw = ByteString.decodeBase64(base64Key).toByteArray();
            SecretKeySpec secret_key = new SecretKeySpec(raw, "HmacSHA256");
            sha256_HMAC.init(secret_key);

            char[] hash = toHex(sha256_HMAC.doFinal(data));
            return new String(hash);
        } catch (NoSuchAlgorithmException ignored) {
        } catch (InvalidKeyException ignored) {
        }
        // When the algorithm or key is rejected, an empty string is returned, so the header is
        // still added but with an empty value.
        return "";
    }

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Emits two uppercase hex digits per byte, high nibble first. For example, byte -85 masks to
     * 171 and becomes "AB".
     */
    private static char[] toHex(final byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_DIGITS[v >>> 4];
            hexChars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }
        return hexChars;
    }
}
