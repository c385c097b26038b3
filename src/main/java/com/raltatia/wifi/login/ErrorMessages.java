/*
 * Maps server error codes to display text. loadMessages must run with a Context to fill a static,
 * read-only map from string resources; after that, getMessage and getMessageOf look codes up in
 * it.
 */
package com.raltatia.wifi.login;

import android.content.Context;

import com.raltatia.wifi.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ErrorMessages {

    /**
     * Stays null until loadMessages runs, and each later call replaces the whole map.
     */
    private static Map<String, String> messages;

    public static void loadMessages(Context context) {
        Map<String, String> localMessages = new HashMap<>();
        localMessages.put("ERR_EMAILUSED", context.getString(R.string.ERR_EMAILUSED));
        localMessages.put("ERR_PARAM_EMAIL_INVALID", context.getString(R.string.ERR_PARAM_EMAIL_INVALID));
        localMessages.put("ERR_GOOGLE_LINK_USEDBYME", context.getString(R.string.ERR_PARAM_EMAIL_INVALID));
        localMessages.put("ERR_QUERYPARAM_ATTRIBUTE_INVALID", context.getString(R.string.ERR_QUERYPARAM_ATTRIBUTE_INVALID));
        localMessages.put("ERR_VOTE_DUPLICATE", context.getString(R.string.ERR_VOTE_DUPLICATE));
        localMessages.put("ERR_PARAM_VOTE_INVALID", "To be done");
        localMessages.put("ERR_FEEDBACK_INVALID", "To be done");
        messages = Collections.unmodifiableMap(localMessages);
    }

    /**
     * Falls back to "Error: " plus the code when the map isn't loaded or the code is null or
     * unknown. For example, "ERR_X" gives "Error: ERR_X" and a null code gives "Error: null".
     */
    public static String getMessage(String code) {
        String error = "Error: " + code;
        if (messages != null && code != null && messages.containsKey(code)) {
            error = messages.get(code);
        }
        return error;
    }

    /**
     * The message of a server reply: its error code's, else the server's detail; null when it has
     * neither.
     */
    public static String getMessageOf(String response) {
        String errorCode = ApiConfig.getErrorCode(response);
        return errorCode != null ? getMessage(errorCode) : ApiConfig.getErrorDetail(response);
    }
}
