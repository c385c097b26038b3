/*
 * Takes one account through ApiConfig's static calls in order: register, register the same email
 * again, log in with a wrong and then the right password, and read the user with the token the
 * login returned. Each call returns the raw response text, which the test checks through
 * getStatusCode and getErrorCode or parses as JSON, so each step relies on the one before.
 */
package com.raltatia.wifi.login;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** Registers an account and logs in through ApiConfig, against the backend stand-in the build starts. */
@RunWith(RobolectricTestRunner.class)
public class ApiConfigTest {

    @Test
    public void registersAndLogsIn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // System.nanoTime makes the email new on every run, so the first registration is not
        // refused as already used.
        String email = "user" + System.nanoTime() + "@example.com";

        String registered = ApiConfig.registerWithEmail(context, "Test User", email, "secret", "gb");
        assertEquals(registered, 201, ApiConfig.getStatusCode(registered));
        String again = ApiConfig.registerWithEmail(context, "Test User", email, "secret", "gb");
        assertEquals("ERR_EMAILUSED", ApiConfig.getErrorCode(again));

        String wrong = ApiConfig.loginWithEmail(context, email, "not the password");
        assertEquals(wrong, 400, ApiConfig.getStatusCode(wrong));
        String loggedIn = ApiConfig.loginWithEmail(context, email, "secret");
        assertEquals(loggedIn, 200, ApiConfig.getStatusCode(loggedIn));
        String token = new JSONObject(loggedIn).getJSONObject("content").getJSONObject("token").getString("key");

        String user = ApiConfig.getUser(email, token);
        assertEquals(user, 200, ApiConfig.getStatusCode(user));
        JSONObject content = new JSONObject(user).getJSONObject("content");
        assertEquals("Test User", content.getString("fullname"));
        assertEquals("gb", content.getString("country_code"));
    }
}
