/*
 * Holds the app's backend settings, the signed-in user's stored session data and the helpers that
 * call the backend. A mutable static server type picks one of several base URLs, and every request
 * helper reads it when called, so loadServerType should run before the first request if a stored
 * choice must apply. Session values such as the access token and profile fields live in the
 * private "default" SharedPreferences file and are written with synchronous commits. Request
 * helpers build a JSON body and hand it to ApiClient through sendRequest or sendRequestRaw, and
 * each returns the response as a JSON string. The getStatusCode, getStatus, getErrorCode and
 * getErrorDetail methods then read the "meta" object of that string.
 */
package com.raltatia.wifi.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.raltatia.wifi.data.ApiClient;
import com.raltatia.wifi.models.LocationQuery;
import com.raltatia.wifi.models.NetworkInfo2;
import com.raltatia.wifi.utils.MessageUtils;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import static com.raltatia.wifi.login.ApiConfig.ApiAction.*;

/**
 * Server configuration, stored user session data and API request helpers.
 */
public class ApiConfig {

    private static final String TAG = ApiConfig.class.getSimpleName();

    /**
     * Shared by all threads and callers; changing it redirects every later request and URL
     * builder, since none of them caches a base URL.
     */
    public static ServerType serverType = ServerType.PRODUCTION;

    /**
     * Reads the stored name and turns it back into a constant with valueOf. When nothing is
     * stored, the current value's name is the default, so the type stays unchanged. A stored
     * string that matches no constant makes valueOf throw IllegalArgumentException, which is not
     * caught here.
     */
    public static void loadServerType(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("default", Context.MODE_PRIVATE);
        String string = prefs.getString("server_type", serverType.toString());

        ServerType type = ServerType.valueOf(string);
        serverType = type;

        MessageUtils.logTagged(TAG, "Server from config: " + serverType.toString());
    }

    /**
     * Maps each server type to its versioned base URL. Every base ends with "/", so callers append
     * relative paths such as "auth/login/" with no separator.
     */
    private static String getBaseUrl(ServerType type) {
        String url = null;
        switch (type) {
            case PRODUCTION:
                url = "https://api.backend.example/v1/";
                break;
            case STAGING:
                url = "https://api-staging.backend.example/v1/";
                break;
            case INTEGRATION:
                url = "https://api-integration.backend.example/v1/";
                break;
            case INTEGRATION_WITH_ERROR_CODES:
                url = "https://api-integration-error-codes.backend.example/v1/";
                break;
            case TESTING:
                url = "https://api-testing.backend.example/v1/";
                break;
            default:
                url = "https://api.backend.example/v1/";
        }
        return url;
    }

    public static String getBaseUrl() {
        return getBaseUrl(serverType);
    }

    /**
     * Joins the base URL for the given type with the path of the action. Several actions share a
     * path and differ only in the HTTP method chosen by their caller: favourites get, add and
     * remove all use "auth/user/favourites/". All six hotspot password actions return "hotspots/",
     * and callers append the hotspot and password segments. Every current ApiAction has a case, so
     * the initial value is returned only for a constant added without one.
     */
    public static String getActionUrl(ServerType type, ApiAction action) {

        Log.d(TAG, "====getEmailServer");
        String url = "https://api-staging.backend.example/v1/";

        switch (action) {
            case ACTION_REGISTER:
                url = getBaseUrl(type) + "auth/register/";
                break;
            case ACTION_LOGIN:
                url = getBaseUrl(type) + "auth/login/";
                break;
            case ACTION_LOGOUT:
                url = getBaseUrl(type) + "auth/logout/";
                break;
            case ACTION_UPDATE_USER:
                url = getBaseUrl(type) + "auth/user/";
                break;
            case ACTION_GET_USER:
                url = getBaseUrl(type) + "auth/user/";
                break;
            case ACTION_GET_HOTSPOT_INFO:
                url = getBaseUrl(type) + "hotspots/";
                break;
            case ACTION_UPDATE_PROFILE_PICTURE:
                url = getBaseUrl(type) + "auth/user/picture/";
                break;
            case ACTION_UPDATE_PASSWORD:
                url = getBaseUrl(type) + "auth/password/change/";
                break;
            case ACTION_RESET_PASSWORD:
                url = getBaseUrl(type) + "auth/password/reset/";
                break;
            case ACTION_GET_LEADERBOARD:
                url = getBaseUrl(type) + "rankings/";
                break;
            case ACTION_GET_FAVOURITES:
                url = getBaseUrl(type) + "auth/user/favourites/";
                break;
            case ACTION_ADD_FAVOURITE:
                url = getBaseUrl(type) + "auth/user/favourites/";
                break;
            case ACTION_REMOVE_FAVOURITE:
                url = getBaseUrl(type) + "auth/user/favourites/";
                break;
            case ACTION_HOTSPOT_PASSWORD_ADD:
            case ACTION_HOTSPOT_PASSWORD_GET:
            case ACTION_HOTSPOT_PASSWORD_UPVOTE:
            case ACTION_HOTSPOT_PASSWORD_DOWNVOTE:
            case ACTION_HOTSPOT_PASSWORD_OPT_OUT:
            case ACTION_HOTSPOT_PASSWORD_CONNECTION_RESULT:
                url = getBaseUrl(type) + "hotspots/";
                break;

        }
        return url;
    }





    public enum ServerType {
        PRODUCTION,
        STAGING,
        INTEGRATION,
        INTEGRATION_WITH_ERROR_CODES,
        TESTING
    }

    /**
     * Each constant needs a case in getActionUrl, or it falls back to that method's initial URL.
     */
    public enum ApiAction {

        ACTION_REGISTER,
        ACTION_LOGIN,
        ACTION_LOGOUT,
        ACTION_UPDATE_USER,
        ACTION_GET_USER,
        ACTION_UPDATE_PROFILE_PICTURE,
        ACTION_UPDATE_PASSWORD,
        ACTION_RESET_PASSWORD,
        ACTION_GET_LEADERBOARD,
        ACTION_GET_FAVOURITES,
        ACTION_GET_HOTSPOT_INFO,
        ACTION_ADD_FAVOURITE,
        ACTION_REMOVE_FAVOURITE,
        ACTION_HOTSPOT_PASSWORD_ADD,
        ACTION_HOTSPOT_PASSWORD_GET,
        ACTION_HOTSPOT_PASSWORD_UPVOTE,
        ACTION_HOTSPOT_PASSWORD_DOWNVOTE,
        ACTION_HOTSPOT_PASSWORD_OPT_OUT,
        ACTION_HOTSPOT_PASSWORD_CONNECTION_RESULT;
    }

    /**
     * Way of login: by email or by Google+.
     */
    public enum LoginMethod {
        LOGIN_BY_EMAIL,
        LOGIN_BY_GPLUS,
    }

    /**
     * A null argument is skipped instead of written, so a partial update keeps the earlier stored
     * value for that field. Returns the result of commit, which writes synchronously and reports
     * whether the write reached storage.
     */
    public static boolean saveUserDetails(Context context, String fullname, String email, String countryCode) {
        SharedPreferences prefs = context.getSharedPreferences("default", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (fullname != null) editor.putString("fullname", fullname);
        if (email != null) editor.putString("email", email);
        if (countryCode != null) editor.putString("country_code", countryCode);
        return editor.commit();
    }

    public static String getFullname(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("default", Context.MODE_PRIVATE);
        // With no stored name this returns the literal text "fullname", not null, and getEmail
        // does the same with "email". Callers cannot tell "unset" apart from a real value by
        // checking for null.
        return prefs.getString("fullname", "fullname");
    }

    public static String getEmail(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("default", Context.MODE_PRIVATE);
        return prefs.getString("email", "email");
    }

    public static String getCountryCode(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("default", Context.MODE_PRIVATE);
        // Unlike the other profile getters, this returns null when no country code was ever saved.
        return prefs.getString("country_code", null);
    }

    public static boolean saveAccessToken(Context context, String accessToken) {
        SharedPreferences prefs = context.getSharedPreferences("default", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        return editor.putString("access_token", accessToken).commit();
    }

    public static boolean saveGooglePlusUrl(Context context, String url) {
        SharedPreferences prefs = context.getSharedPreferences("default", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        return editor.putString("google_plus_url", url).commit();
    }

    public static String getGooglePlusUrl(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("default", Context.MODE_PRIVATE);
        return prefs.getString("google_plus_url", "not-set");
    }

    public static String getAccessToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("default", Context.MODE_PRIVATE);
        // "not-set" is the marker for no token. isLoggedIn checks for it, and clearAccessToken
        // writes it back.
        return prefs.getString("access_token", "not-set");
    }

    public static void clearAccessToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("default", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Writes the marker instead of removing the key, so later reads still see "not-set" and
        // isLoggedIn reports false. The commit result is dropped.
        editor.putString("access_token", "not-set").commit();
    }

    public static boolean saveGooglePlusLinked(Context context, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences("default", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        return editor.putBoolean("is_google_plus_linked", value).commit();
    }

    public static boolean isGooglePlusLinked(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("default", Context.MODE_PRIVATE);
        return prefs.getBoolean("is_google_plus_linked", false);
    }

    /**
     * Counts the user as logged in only when the stored token is neither blank nor the "not-set"
     * marker. The token's format and validity are not checked.
     */
    public static boolean isLoggedIn(Context context) {
        String biscuit = getAccessToken(context);
        return !biscuit.equals("") && !biscuit.equals("not-set");
    }

    public static boolean isLoggedWithGooglePlus(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("default", Context.MODE_PRIVATE);
        return prefs.getBoolean("logged_with_google_plus", false);
    }

    public static boolean hasJustLoggedOut(Context context) {
        SharedPreferences prefs;
        prefs = context.getSharedPreferences("default", Context.MODE_PRIVATE);
        return prefs.getBoolean("has_just_logged_out", false);
    }

    public static boolean setJustLoggedOut(Context context, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences("default", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        return editor.putBoolean("has_just_logged_out", value).commit();
    }

    public static boolean setLoggedWithGooglePlus(Context context, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences("default", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        return editor.putBoolean("logged_with_google_plus", value).commit();
    }

    public static boolean saveProfileImageUrl(Context context, String url) {
        SharedPreferences prefs = context.getSharedPreferences("default", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        return editor.putString("profile_image_url", url).commit();
    }

    public static String getProfileImageUrl(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("default", Context.MODE_PRIVATE);
        return prefs.getString("profile_image_url", "default_url");
    }

    public static long getFirstUseTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("default", Context.MODE_PRIVATE);
        // Returns 0 when the key was never written.
        return prefs.getLong("first_use_time", 0);
    }

    /**
     * Posts email, password, fullname and country_code as one JSON object to the register
     * endpoint. org.json drops a key whose value is null, so a null countryCode leaves
     * country_code out of the body instead of sending a JSON null.
     */
    public static String registerWithEmail(Context context, String fullname, String email, String password, String countryCode) throws IOException {
        MessageUtils.logTagged(TAG, "=======registerWithEmail called");

        MessageUtils.logTagged(TAG, "Using server: " + getActionUrl(serverType, ACTION_REGISTER));

        JSONObject data = new JSONObject();

        try {
            data.put("email", email);
            data.put("password", password);
            data.put("fullname", fullname);
            data.put("country_code", countryCode);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return sendRequest(context, getActionUrl(serverType, ACTION_REGISTER), data.toString());
    }

    /**
     * Sends only email and password. The response string is returned unchanged, and storing any
     * token from it is left to the caller.
     */
    public static String loginWithEmail(Context context, String email, String password) throws IOException {
        MessageUtils.logTagged(TAG, "=======loginWithEmail called");

        JSONObject data = new JSONObject();

        try {
            data.put("email", email);
            data.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return sendRequest(context, getActionUrl(serverType, ACTION_LOGIN), data.toString());
    }

    /**
     * Update user details
     */
    public static String updateUserDetails(String fullname, String email, String countryCode, String accessToken) throws IOException {
        // Sent as a PUT with the caller's token through sendRequestRaw. country_code is added only
        // when it has exactly two characters: "DE" is sent, while "DEU", "" or null leave the
        // field out, so the server keeps its stored value.
        MessageUtils.logTagged(TAG, "updateUserDetails()");
        JSONObject data = new JSONObject();
        try {
            data.put("fullname", fullname);
            data.put("email", email);
            if (countryCode != null && countryCode.length() == 2) {
                data.put("country_code", countryCode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return sendRequestRaw(getActionUrl(serverType, ACTION_UPDATE_USER), "PUT", data.toString(), accessToken);
    }

    /**
     * Wraps the path in a Uri with only the path set, with no scheme, and passes it to
     * ApiClient.uploadPicture. Any exception from the upload, including a null result reaching
     * data.toString(), is turned into the fixed {"error": ...} string. That string has no "meta"
     * object, so getStatusCode on it returns -1.
     */
    public static String updateProfilePicture(Context context, String imagePath, String accessToken) throws IOException {
        JSONObject data = null;
        String url = ApiConfig.getActionUrl(serverType, ACTION_UPDATE_PROFILE_PICTURE);
        Uri photoUri;
        String response;

        try {
            Uri.Builder builder = new Uri.Builder();
            builder.path(imagePath);
            photoUri = builder.build();
            data = ApiClient.uploadPicture(context, url, photoUri, accessToken);
            response = data.toString();
        } catch (Exception e) {
            e.printStackTrace();
            response = "{\"error\" : \"Bad response from server.\"}";
        }
        return response;
    }

    /**
     * Change user password
     */
    public static String changeUserPassword(String oldPassword, String newPassword, String accessToken) throws IOException {
        MessageUtils.logTagged(TAG, "changeUserPassword()");
        JSONObject data = new JSONObject();
        try {
            data.put("old_password", oldPassword);
            data.put("new_password", newPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return sendRequestRaw(getActionUrl(serverType, ACTION_UPDATE_PASSWORD), "POST", data.toString(), accessToken);
    }

    /**
     * Send password reset request
     */
    public static String requestPasswordReset(Context context, String email) throws IOException {
        MessageUtils.logTagged(TAG, "{ requestPasswordReset() }");
        JSONObject data = new JSONObject();
        try {
            data.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return sendRequest(context, ApiConfig.getActionUrl(serverType, ACTION_RESET_PASSWORD), data.toString());
    }


    /**
     * The email is put into a JSON body even though the method is GET. Whether that body is sent
     * is up to ApiClient.sendRequest.
     */
    public static String getUser(String email, String accessToken) throws IOException {
        String url = getActionUrl(serverType, ACTION_GET_USER);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sendRequestRaw(url, "GET", jsonObject.toString(), accessToken);
    }

    public static String getFavourites(String accessToken) throws IOException {
        String url = getActionUrl(serverType, ACTION_GET_FAVOURITES);
        // Passes a null body, so sendRequestRaw skips JSON parsing and hands null to ApiClient.
        return sendRequestRaw(url, "GET", null, accessToken);
    }

    /**
     * The favourite is named in the body as {"hotspot": id}. s stays null only if building the
     * JSON throws, and then no request is made.
     */
    public static String addFavourite(String accessToken, String hotspotId) throws IOException {
        String url = getActionUrl(serverType, ACTION_ADD_FAVOURITE);
        JSONObject data = new JSONObject();
        String s = null;
        try {
            data.put("hotspot", hotspotId);
            s = sendRequestRaw(url, "POST", data.toString(), accessToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * The hotspot id becomes the last path segment, as in ".../auth/user/favourites/42/". No body
     * is sent with the DELETE.
     */
    public static String removeFavourite(String accessToken, String hotspotId) throws IOException {
        String url = getActionUrl(serverType, ACTION_REMOVE_FAVOURITE) + hotspotId + "/";
        return sendRequestRaw(url, "DELETE", null, accessToken);
    }

    /**
     * The map must be non-null and buildHotspotInfoUrl must succeed. If it returns null,
     * url.toString() throws NullPointerException before any request is made.
     */
    public static String getHotspotInfo(Map<String, String> jsonObject, String accessToken) throws IOException {
        URL url = buildHotspotInfoUrl(jsonObject);
        return sendRequestRaw(url.toString(), "GET", null, accessToken);
    }

    public static String addHotspotPassword(String text, String accessToken, String hotspotId) throws IOException {
        // Builds ".../hotspots/{hotspotId}/passwords/" and posts {"text": text}. The same URL with
        // GET lists the passwords in getHotspotPasswords.
        String url = getActionUrl(serverType, ACTION_HOTSPOT_PASSWORD_ADD) + hotspotId + "/passwords/";
        JSONObject data = new JSONObject();
        String s = null;
        try {
            data.put("text", text);
            s = sendRequestRaw(url, "POST", data.toString(), accessToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }

    public static String getHotspotPasswords(String accessToken, String hotspotId) throws IOException {
        String url = getActionUrl(serverType, ACTION_HOTSPOT_PASSWORD_GET) + hotspotId + "/passwords/";
        return sendRequestRaw(url, "GET", null, accessToken);
    }

    /**
     * Upvote, downvote and both connection reports all PUT to
     * ".../hotspots/{hotspotId}/passwords/{passwordId}/". Only the body tells them apart: here
     * {"vote": true}, in downvotePassword {"vote": false}.
     */
    public static String upvotePassword(String accessToken, String hotspotId, String passwordId) throws IOException {
        String url = getActionUrl(serverType, ACTION_HOTSPOT_PASSWORD_UPVOTE) + hotspotId + "/passwords/" + passwordId + "/";
        JSONObject data = new JSONObject();
        String s = null;
        try {
            data.put("vote", true);
            s = sendRequestRaw(url, "PUT", data.toString(), accessToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }

    public static String downvotePassword(String accessToken, String hotspotId, String passwordId) throws IOException {
        String url = getActionUrl(serverType, ACTION_HOTSPOT_PASSWORD_DOWNVOTE) + hotspotId + "/passwords/" + passwordId + "/";
        JSONObject data = new JSONObject();
        String response = null;
        try {
            data.put("vote", false);
            response = sendRequestRaw(url, "PUT", data.toString(), accessToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }
    /**
     * Reports a result through the "connection" field rather than "vote". reportConnectionFailure
     * sends the same request with false.
     */
    public static String reportConnectionSuccess(String accessToken, String hotspotId, String passwordId) throws IOException {
        String url = getActionUrl(serverType, ACTION_HOTSPOT_PASSWORD_CONNECTION_RESULT) + hotspotId + "/passwords/" + passwordId + "/";
        JSONObject data = new JSONObject();
        String response = null;
        try {
            data.put("connection", true);
            response = sendRequestRaw(url, "PUT", data.toString(), accessToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    public static String reportConnectionFailure(String accessToken, String hotspotId, String passwordId) throws IOException {
        String url = getActionUrl(serverType, ACTION_HOTSPOT_PASSWORD_CONNECTION_RESULT) + hotspotId + "/passwords/" + passwordId + "/";
        JSONObject data = new JSONObject();
        String response = null;
        try {
            data.put("connection", false);
            response = sendRequestRaw(url, "PUT", data.toString(), accessToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Parses the body string back into a JSONObject and posts it through ApiClient.postObject. If
     * parsing fails, jsonData stays null and the post still goes out with no body. The two
     * ApiClient exceptions become the fixed {"error": ...} string, while any other exception
     * propagates to the caller.
     */
    private static String sendRequest(Context context, String url, String data) throws IOException {
        JSONObject jsonData = null;

        if (data != null) {
            try {
                jsonData = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String s;
        try {
            // A null return from postObject makes toString throw NullPointerException, which
            // neither catch block handles.
            JSONObject response = ApiClient.postObject(context, url, jsonData, false);
            s = response.toString();
        } catch (ApiClient.ResponseException e) {
            e.printStackTrace();
            s = "{\"error\" : \"Bad response from server.\"}";
        } catch (ApiClient.RequestException e) {
            e.printStackTrace();
            s = "{\"error\" : \"Bad response from server.\"}";
        }

        return s;
    }

    /**
     * Sends the request with the given HTTP method and token and catches every exception, so it
     * never throws. A failure is turned into a synthetic body {"meta": {"status_code": ...,
     * "detail": ...}}, which lets the meta readers below handle network errors and server replies
     * the same way.
     */
    private static String sendRequestRaw(String url, String operation, String data, String accessToken) {
        JSONObject jsonData = null;

        if (data != null) {
            try {
                jsonData = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String s;
        try {
            JSONObject response = ApiClient.sendRequest(url, operation, jsonData, accessToken, true);
            MessageUtils.logTagged(TAG, "Response: " + response);
            s = response.toString();
        } catch (Exception e) {
            MessageUtils.logError(TAG, e);
            if (e != null) {
                JSONObject obj = new JSONObject();
                JSONObject meta = new JSONObject();
                if (e.getCause() != null) {
                    try {
                        // status_code is filled from the cause's message as a string.
                        // getStatusCode can still read it as a number when that message is
                        // numeric: "404" parses to 404, while any other text makes getInt throw
                        // and yields -1.
                        meta.put("status_code", e.getCause().getMessage());
                    } catch (Exception e1) {
                        MessageUtils.logError(TAG, e1);
                    }
                }
                try {
                    // org.json removes the key when the value is null, so an exception with no
                    // message leaves "detail" out, and getErrorDetail then returns null.
                    meta.put("detail", e.getMessage());
                    obj.put("meta", meta);
                } catch (Exception e1) {
                    MessageUtils.logError(TAG, e1);
                }
                s = obj.toString();
            } else {
                s = "{\"error\" : \"Bad response from server.\"}";
            }
        }

        return s;
    }

    /**
     * Reads meta.status_code from a response string. It returns -2 when the string is null. It
     * returns -1 when the string is not JSON, has no "meta" object, or has no usable status_code,
     * as with the {"error": ...} fallback string.
     */
    public static int getStatusCode(String result) {
        int statusCode = -1;

        try {
            if (result == null) {
                statusCode = -2;
            } else {
                JSONObject json = new JSONObject(result);
                JSONObject meta = json.getJSONObject("meta");
                statusCode = meta.getInt("status_code");
            }
        } catch (Exception e) {
            MessageUtils.logError(TAG, e);
        }

        return statusCode;
    }

    /**
     * Returns null both when the response is null and when meta.status is missing; the error is
     * only logged. getErrorCode and getErrorDetail follow the same pattern for their keys.
     */
    public static String getStatus(String response) {
        String status = null;

        try {
            if (response != null) {
                JSONObject json = new JSONObject(response);
                JSONObject meta = json.getJSONObject("meta");
                status = meta.getString("status");
            }
        } catch (Exception e) {
            MessageUtils.logError(TAG, e);
        }

        return status;
    }

    public static String getErrorCode(String response) {
        String errorCode = null;

        try {
            if (response != null) {
                JSONObject json = new JSONObject(response);
                JSONObject meta = json.getJSONObject("meta");
                errorCode = meta.getString("error_code");
            }
        } catch (Exception e) {
            MessageUtils.logError(TAG, e);
        }

        return errorCode;
    }

    public static String getErrorDetail(String response) {
        String detail = null;

        try {
            if (response != null) {
                JSONObject json = new JSONObject(response);
                JSONObject meta = json.getJSONObject("meta");
                detail = meta.getString("detail");
            }
        } catch (Exception e) {
            MessageUtils.logError(TAG, e);
        }

        return detail;
    }

    /**
     * Builds a GET URL for the hotspots list from the query's fields. List fields add one
     * parameter per element, so two entries such as ["a", "b"] add "&type=a&type=b". Optional
     * fields are skipped when null, when 0.0, or for the two strings at 679 and 683 when empty.
     * Only those two strings are URL-encoded, and every other value is appended as its plain
     * toString form. Any exception, such as a null query or a malformed URL, is logged and the
     * method returns null.
     */
    public static URL buildHotspotsUrl(LocationQuery query) {
        URL url = null;

        try {
            StringBuilder builder = new StringBuilder();
            builder.append(getBaseUrl());
            builder.append("hotspots/");
            builder.append("?format=").append(query.getFormat());
            builder.append("&min_lng=").append(query.getAccuracy());
            builder.append("&min_lat=").append(query.getLatitude());
            builder.append("&max_lng=").append(query.getAltitude());
            builder.append("&max_lat=").append(query.getLongitude());
            builder.append("&zoom=").append(query.getRadius());

            if (query.getCategories() != null) {
                for (String category : query.getCategories()) {
                    builder.append("&type=").append(category);
                }
            }

            if (query.getFields() != null) {
                for (String field : query.getFields()) {
                    builder.append("&attribute=").append(field);
                }
            }

            if (query.getTypes() != null) {

                for (String type : query.getTypes()) {
                    builder.append("&network=").append(type);
                }
            }

            if (query.getIds() != null) {
                for (String id : query.getIds()) {
                    builder.append("&category=").append(id);
                }
            }

            if (query.getLanguage() != null) {
                builder.append("&order=").append(query.getLanguage());
            }

            if (query.getHeading() != 0.0) {
                builder.append("&location_lat=").append(query.getHeading());
            }

            if (query.getSpeed() != 0.0) {
                builder.append("&location_lng=").append(query.getSpeed());
            }

            if (query.getApiKey() != null && !query.getApiKey().isEmpty()) {
                // URLEncoder turns spaces into "+" and escapes "&" and "=", so a value like "my
                // net" cannot break the query string.
                builder.append("&bssid=").append(URLEncoder.encode(query.getApiKey(), "UTF-8"));
            }

            if (query.getSecret() != null && !query.getSecret().isEmpty()) {
                builder.append("&ssid=").append(URLEncoder.encode(query.getSecret(), "UTF-8"));
            }

            // paginate_by and device_type are always appended, even when their values are default
            // or zero.
            builder.append("&paginate_by=").append(query.getTimeout());
            builder.append("&device_type=").append(query.getPlatform());

            MessageUtils.logTagged(TAG, "queryString: " + builder.toString());


            url = new URL(builder.toString());

        } catch (Exception e) {
            MessageUtils.logError(TAG, e);
        }

        return url;
    }

    /**
     * Asks for networks near a point when one is given, and otherwise for the whole country of the
     * device locale. For example, a null latLng on a device set to en_US adds "&country_code=US".
     * Returns null if the URL cannot be built.
     */
    public static URL buildNetworksUrl(LatLng latLng, Context context) {
        try {
            StringBuilder builder = new StringBuilder();
            builder.append(getBaseUrl());
            builder.append("networks/");
            builder.append("?format=json");

            if (latLng != null) {
                builder.append("&lng=").append(latLng.longitude);
                builder.append("&lat=").append(latLng.latitude);
            } else {
                // Locale.getCountry can return an empty string, and then the parameter is sent
                // with no value.
                String countryCode = context.getResources().getConfiguration().locale.getCountry();
                builder.append("&country_code=").append(countryCode);
            }

            MessageUtils.logTagged(TAG, "queryString: " + builder.toString());

            return new URL(builder.toString());

        } catch (Exception e) {
            MessageUtils.logError(TAG, e);
        }

        return null;
    }

    /**
     * The URL starts with "?" and every parameter begins with "&". The result therefore looks like
     * ".../rankings/?&offset=20&paginate_by=10", or ends in a bare "?" when no filter is set. Each
     * filter value is added only when set: the string must be non-empty, the period must not be
     * "alltime", and the two ints must not be -1. A null filter throws inside the try block, which
     * is logged, and the method returns null.
     */
    public static URL buildLeaderboardUrl(NetworkInfo2 filter) {
        URL url = null;

        try {
            StringBuilder builder = new StringBuilder();
            builder.append(getActionUrl(serverType, ACTION_GET_LEADERBOARD)).append("?");

            if (filter.getSsid() != null && filter.getSsid().length() > 0) {
                builder.append("&country_code=").append(filter.getSsid());
            }

            if (filter.getBssid() != null && !filter.getBssid().equals("alltime")) {
                builder.append("&time_interval=").append(filter.getBssid());
            }

            if (filter.getRssi() != -1) {
                builder.append("&offset=").append(filter.getRssi());
            }

            if (filter.getChannel() != -1) {
                builder.append("&paginate_by=").append(filter.getChannel());
            }

            MessageUtils.logTagged(TAG, "queryString: " + builder.toString());

            url = new URL(builder.toString());

        } catch (Exception e) {
            MessageUtils.logError(TAG, e);
        }

        return url;
    }

    /**
     * Returns null at once for a null map. Every map entry adds a bssid/ssid pair with its key as
     * bssid and its value as ssid, both URL-encoded. The pairs follow the map's own iteration
     * order.
     */
    public static URL buildHotspotInfoUrl(Map<String, String> hotspotInfoParams) {

        if (hotspotInfoParams == null) {
            return null;
        }

        URL url = null;

        try {
            StringBuilder builder = new StringBuilder();
            builder.append(getActionUrl(serverType, ACTION_GET_HOTSPOT_INFO)).append("?format=json");
            builder.append("&visible=true");

            for (Map.Entry<String, String> entry : hotspotInfoParams.entrySet()) {
                // A null key or value reaches StringBuilder.append as a null String, which writes
                // the four letters "null" into the query.
                builder.append("&bssid=").append(entry.getKey() == null ? null : URLEncoder.encode(entry.getKey(), "UTF-8"));
                builder.append("&ssid=").append(entry.getValue() == null ? null : URLEncoder.encode(entry.getValue(), "UTF-8"));
            }

            // Fixed placeholder bounding box and zoom
            builder.append("&min_lat=-10&max_lat=-9.9999&min_lng=-20&max_lng=-19.99999&zoom=15");

            MessageUtils.logTagged(TAG, "queryString: " + builder.toString());

            // Any failure, such as an unsupported encoding or a malformed URL, is logged, and the
            // null url is returned.
            url = new URL(builder.toString());

        } catch (Exception e) {
            MessageUtils.logError(TAG, e);
        }

        return url;
    }
}
