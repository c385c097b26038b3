/*
 * Runs MasterLogin.verifyAccessToken with three callbacks that only count their calls, and checks
 * which one fires for someone who never signed in, for a stored token the server accepts, and for
 * a refused token with a Google token to exchange. State lives in MasterLogin's statics and the
 * "default" shared preferences, so setUp clears the statics and each test seeds the preferences.
 * The cases that reach the server wait on the main looper until success counts.
 */
package com.raltatia.wifi.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The token check WifiDetail runs before acting for the user (MasterLogin.verifyAccessToken). */
@RunWith(RobolectricTestRunner.class)
public class MasterLoginTest {

    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("default", Context.MODE_PRIVATE);
        // Both cached tokens are static, so each is nulled by reflection to keep one test's token
        // out of the next.
        for (String name : new String[] {"accessToken", "googleToken"}) {
            Field field = MasterLogin.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Reset to false the same way, so no test inherits it already set.
        Field checked = MasterLogin.class.getDeclaredField("checkedThisSession");
        checked.setAccessible(true);
        checked.set(null, false);
    }

    /**
     * Registers a random new account over plain HttpURLConnection, apart from ApiConfig, and
     * returns the key at content.token.key of the JSON reply. On an error status getInputStream
     * throws IOException, so a refused registration fails the test right here.
     */
    private static String register() throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL("https://api.backend.example/v1/auth/register/").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = post.getOutputStream()) {
            out.write(new JSONObject().put("email", UUID.randomUUID() + "@users.example").put("password", "secret-1")
                    .put("fullname", "Checker").toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = post.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONObject("content").getJSONObject("token").getString("key");
        }
    }

    /**
     * Loops while the counter is still zero, for at most 30 seconds of wall time: each round runs
     * main-looper tasks due within 100 ms of Robolectric's clock, then sleeps 50 ms so background
     * threads can post their results. On timeout it just returns, and the asserts that follow
     * fail.
     */
    private void waitFor(AtomicInteger counter) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        while (counter.get() == 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private static Runnable count(final AtomicInteger counter) {
        return new Runnable() {
            @Override
            public void run() {
                counter.incrementAndGet();
            }
        };
    }

    @Test
    public void someoneWhoNeverSignedInIsSentToSignInAtOnce() {
        AtomicInteger resolve = new AtomicInteger(), failure = new AtomicInteger(), success = new AtomicInteger();
        // No wait is needed: for a user who never signed in, resolve must have fired before
        // verifyAccessToken returns.
        new MasterLogin().verifyAccessToken(context, count(resolve), count(failure), count(success));
        assertEquals(1, resolve.get());
        assertEquals(0, success.get());
    }

    @Test
    public void aTokenTheServerAcceptsLetsTheActionGoOn() throws Exception {
        String token = register();
        // commit writes synchronously, so the values are stored before verifyAccessToken runs.
        prefs.edit().putBoolean("never_signed_in", false).putString("access_token", token).commit();
        AtomicInteger resolve = new AtomicInteger(), failure = new AtomicInteger(), success = new AtomicInteger();

        new MasterLogin().verifyAccessToken(context, count(resolve), count(failure), count(success));
        waitFor(success);

        assertEquals(1, success.get());
        // The sum is 0 only if neither resolve nor failure fired.
        assertEquals(0, resolve.get() + failure.get());
        assertEquals(token, MasterLogin.getAccessToken());
    }

    @Test
    public void aRefusedTokenIsExchangedForANewOneThroughTheGoogleAccount() throws Exception {
        prefs.edit().putBoolean("never_signed_in", false).putString("access_token", "revoked-token").commit();
        Field google = MasterLogin.class.getDeclaredField("googleToken");
        google.setAccessible(true);
        // A random address gives a different Google account on each run.
        google.set(null, "google-account:" + UUID.randomUUID() + "@gmail.example");
        AtomicInteger resolve = new AtomicInteger(), failure = new AtomicInteger(), success = new AtomicInteger();

        new MasterLogin().verifyAccessToken(context, count(resolve), count(failure), count(success));
        waitFor(success);

        assertEquals(1, success.get());
        String renewed = prefs.getString("access_token", "");
        assertNotEquals("revoked-token", renewed);
        assertTrue(renewed.length() > 0);
        assertEquals(renewed, MasterLogin.getAccessToken());
    }
}
