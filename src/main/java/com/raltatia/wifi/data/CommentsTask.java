/*
 * Loads a hotspot's comments from the API off the main thread and hands them to a callback on the
 * main thread. doInBackground builds the comments URL, optionally with a sort order, and fetches
 * the JSON. It keeps meta.extra_foursquare_comments and turns each element of content into a map
 * through Comment. onPostExecute then passes the collected list and that string on, and on any
 * failure the callback still runs with whatever was gathered.
 */
package com.raltatia.wifi.data;

import android.content.Context;
import android.os.AsyncTask;

import com.raltatia.wifi.utils.MessageUtils;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsTask extends AsyncTask<Void, Void, Void>
{
    private static final String TAG = CommentsTask.class.getSimpleName();
    private Context context;
    private Hotspot2 network;
    private CommentsCallback callback;
    /**
     * Filled in the background and read in onPostExecute; it stays empty when the request or
     * parsing fails.
     */
    private ArrayList<HashMap<String, Object>> comments;
    private String extraFoursquareComments;
    private String order;

    public CommentsTask(Context context, CommentsCallback callback, Hotspot2 network, String order)
    {
        this.comments = new ArrayList<>();
        this.network = network;
        this.callback = callback;
        this.context = context;
        this.order = order;
    }

    @Override
    protected Void doInBackground(Void[] params)
    {
        JSONObject jsonObject = null;
        URL url = null;

        try
        {
            if (order != null)
            {
                String url1 = network.buildCommentsUrl().toString();
                // A URL that already has format=json needs only an ampersand before the order. Any
                // other URL gets the format and device type parameters first, so the order
                // parameter always ends the query.
                if (url1.contains("format=json"))
                {
                    url1 += "&";
                } else
                {
                    url1 += "?format=json&device_type=android&";
                }
                url = new URL(url1 + "order=" + order);
            } else
            {
                url = network.buildCommentsUrl();
            }
            MessageUtils.logTagged(TAG, "comment_url: " + url);

            if (url == null)
            {
                return null;
            }

            jsonObject = ApiClient.getRequest(context, url, false);
        } catch (IOException e)
        {
            MessageUtils.logError(TAG, e);
        } catch (ApiClient.ResponseException e)
        {
            MessageUtils.logError(TAG, e);
        } catch (ApiClient.RequestException e)
        {
            MessageUtils.logError(TAG, e);
        }

        // A failed request leaves jsonObject null. Returning ends the task, so the callback gets
        // an empty list and a null extra string.
        if (jsonObject == null)
        {
            return null;
        }

        try
        {
            // A missing meta object or key is only logged; the comments are still read.
            JSONObject meta = jsonObject.getJSONObject("meta");
            if (meta.has("extra_foursquare_comments"))
            {
                extraFoursquareComments = meta.getString("extra_foursquare_comments");
            } else
            {
                MessageUtils.logTagged(TAG, "[!] no \"extra_foursquare_comments\" key in json");
            }
        } catch (JSONException e)
        {
            MessageUtils.logError(TAG, e);
        }

        JSONArray contentArray = null;
        try
        {
            contentArray = jsonObject.getJSONArray("content");
            MessageUtils.logTagged(TAG, contentArray.toString());
        } catch (JSONException e)
        {
            MessageUtils.logError(TAG, e);
        }
        if (contentArray == null)
        {
            return null;
        }

        // A malformed element stops the loop, but comments parsed before it remain in the list for
        // the callback.
        for (int i = 0; i < contentArray.length(); i++)
        {
            try
            {
                JSONObject commentObject = contentArray.getJSONObject(i);
                Comment comment = new Comment();
                comment.fromJson(commentObject);
                comments.add(comment.toMap());
            } catch (JSONException e)
            {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid)
    {
        if (callback != null)
        {
            callback.onCommentsLoaded(comments, extraFoursquareComments);
        }
    }

    public interface CommentsCallback
    {
        void onCommentsLoaded(ArrayList<HashMap<String, Object>> comments, String extraFoursquareComments);
    }

}
