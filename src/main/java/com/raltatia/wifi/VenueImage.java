/*
 * Produces the bitmaps shown for a venue picture: a framed square thumbnail downloaded from the
 * image's URL, and a plain rounded square in the Wi-Fi type's colour. Each method starts its own
 * AsyncTask. It draws in doInBackground and calls the Callback from onPostExecute on the UI
 * thread. Both take their colour from WifiSimple.colorForType with the context's resources.
 * density turns the 2 dp stroke and 3 dp corner radius into pixels.
 */
package com.raltatia.wifi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.Log;

import com.raltatia.wifi.datareception.WifiSimple;

import java.io.InputStream;
import java.net.URL;

/**
 * One picture of a venue. Bitmaps are made off the UI thread and handed to the callback on it.
 */
public class VenueImage {

    public interface Callback {
        void onResponse(Bitmap bitmap);
    }

    private final Context context;
    private final String url;

    public VenueImage(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    /**
     * The picture, cropped to a square of sizePx and framed in the colour of the Wi-Fi type; a
     * picture that can't be loaded is not delivered.
     */
    public void loadTypeThumbnail(final String type, final int sizePx, final float density, final Callback callback) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    InputStream in = new URL(url).openStream();
                    Bitmap picture = BitmapFactory.decodeStream(in);
                    in.close();
                    if (picture == null) {
                        return null;
                    }
                    // The centred crop keeps the shorter side: a 400×300 picture gives side 300,
                    // cut from x 50, y 0.
                    int side = Math.min(picture.getWidth(), picture.getHeight());
                    Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2,
                            (picture.getHeight() - side) / 2, side, side);
                    Bitmap thumbnail = Bitmap.createScaledBitmap(square, sizePx, sizePx, true);
                    // The scaled bitmap is copied as a mutable ARGB_8888 bitmap so that a Canvas
                    // can draw the frame onto it.
                    Bitmap framed = thumbnail.copy(Bitmap.Config.ARGB_8888, true);
                    Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
                    frame.setStyle(Paint.Style.STROKE);
                    // The stroke is centred on the square's edges, so only about half of its width
                    // falls inside the bitmap.
                    frame.setStrokeWidth(2 * density);
                    frame.setColor(WifiSimple.colorForType(context.getResources(), type));
                    new Canvas(framed).drawRect(0, 0, sizePx, sizePx, frame);
                    return framed;
                } catch (Exception e) {
                    Log.e("VenueImage", "picture not loaded: " + url, e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    callback.onResponse(bitmap);
                }
            }
        }.execute();
    }

    /**
     * A rounded square of sizePx in the colour of the Wi-Fi type, the backing of the thumbnail.
     */
    public void loadTypeIcon(final String type, final int sizePx, final float density, final Callback callback) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                // Width and height are clamped to at least 1 because createBitmap rejects a size
                // of 0; the rounded rectangle still uses sizePx as given.
                Bitmap icon = Bitmap.createBitmap(Math.max(1, sizePx), Math.max(1, sizePx), Bitmap.Config.ARGB_8888);
                Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
                fill.setColor(WifiSimple.colorForType(context.getResources(), type));
                new Canvas(icon).drawRoundRect(new RectF(0, 0, sizePx, sizePx), 3 * density, 3 * density, fill);
                return icon;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // Unlike the thumbnail, the icon has no null check, since doInBackground here has
                // no path that returns null.
                callback.onResponse(bitmap);
            }
        }.execute();
    }
}
