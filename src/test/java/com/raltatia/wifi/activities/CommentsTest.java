/*
 * Posts one comment on a new hotspot through the app's client, opens its details screen and checks
 * that the counter reads (1), then submits a second comment from the screen and checks both the
 * counter and the server.
 */
package com.raltatia.wifi.activities;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.raltatia.wifi.R;
import com.raltatia.wifi.data.ApiClient;
import com.raltatia.wifi.data.Hotspot2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    @Test
    public void readsTheCommentsAndPostsOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Backend.signUp(context, "Alan Turing", "secret-password");
        Hotspot2 hotspot = Backend.addHotspot(context, "StationNet", "free");
        JSONObject earlier = new JSONObject().put("text", "Fast enough for video calls.");
        // Posted while the user signed up above is signed in, before the screen opens, so the
        // screen must load it.
        ApiClient.postData(context, new URL(hotspot.getCommentsUrl()), earlier, true);

        WifiDetailsActivity activity = Backend.openDetails(context, hotspot);
        TextView counter = activity.findViewById(R.id.tvCommentCounter);
        // The counter shows the count in parentheses, so one comment reads (1).
        Backend.waitFor(() -> counter.getText().toString().equals("(1)"));
        assertEquals("(1)", counter.getText().toString());

        ((EditText) activity.findViewById(R.id.comment)).setText("Needs a code from the desk.");
        activity.findViewById(R.id.btSubmitComment).performClick();
        Backend.waitFor(() -> counter.getText().toString().equals("(2)"));
        assertEquals("(2)", counter.getText().toString());
        // The server is read too, so the second comment must be stored and not only counted on
        // screen.
        JSONArray stored = Backend.get(context, hotspot.getCommentsUrl()).getJSONArray("content");
        assertEquals(2, stored.length());
    }
}
