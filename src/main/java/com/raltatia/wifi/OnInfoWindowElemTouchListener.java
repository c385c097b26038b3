/*
 * Makes a view inside a Google Maps info window react to touches. The Maps API draws info windows
 * as static images, so onTouch() hit-tests the event against the view's size, swaps the pressed
 * and normal backgrounds, and calls showInfoWindow() on the stored marker so the image is redrawn.
 * On ACTION_UP the click is posted 150 ms later and runs onElemClick() only if the press is still
 * active. setMarker() must be called before a click resolves to a marker.
 */
package com.raltatia.wifi;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

public abstract class OnInfoWindowElemTouchListener implements View.OnTouchListener {

    /**
     * Created without a Looper argument, so the listener must be built on a thread that has one,
     * such as the main thread.
     */
    private final Handler handler = new Handler();
    final View view;
    private final Runnable clickRunnable = new Runnable() {
        @Override public void run() {
            // release() returns false if a cancel or a touch outside has already ended the press,
            // so a click is dropped when that happens inside the 150 ms window.
            if (release()) {
                onElemClick(view, marker);
            }
        }
    };
    private final Drawable normalBackground;
    private final Drawable pressedBackground;

    private boolean pressed = false;
    Marker marker;

    public OnInfoWindowElemTouchListener(View view, Drawable normalBackground, Drawable pressedBackground) {
        this.view = view;
        this.normalBackground = normalBackground;
        this.pressedBackground = pressedBackground;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    @Override public boolean onTouch(View vv, MotionEvent event) {
        // Coordinates are relative to the view and both edges count as inside, e.g. x from 0 to
        // getWidth().
        if (0 <= event.getX() && event.getX() <= view.getWidth() && 0 <= event.getY() && event.getY() <= view.getHeight()) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    handlePress();
                    break;
                case MotionEvent.ACTION_UP:
                    // Run the click after a short delay
                    handler.postDelayed(clickRunnable, 150);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    release();
                    break;
                default:
                    break;
            }
        }
        else {
            // Moved outside
            release();
        }
        // Returning false leaves the event unconsumed, so other touch handling still receives it.
        return false;
    }

    private void handlePress() {
        // A second ACTION_DOWN during an active press is ignored, so a pending click is not
        // cancelled twice.
        if (pressed) {
            return;
        }
        pressed = true;
        handler.removeCallbacks(clickRunnable);
        setBackground(view, pressedBackground);
        if (marker != null) {
            // The info window is a static image, so it must be shown again for the new background
            // to appear.
            marker.showInfoWindow();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static void setBackground(View v, Drawable background) {
        if (v != null) {
            // View.setBackground() exists only from API 16; earlier versions use the deprecated
            // setBackgroundDrawable().
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                v.setBackgroundDrawable(background);
            }
            else {
                v.setBackground(background);
            }
        }
    }

    /**
     * Ends an active press: cancels any pending click, restores the normal background and redraws
     * the window. It returns whether a press was active.
     */
    final boolean release() {
        if (pressed) {
            pressed = false;
            handler.removeCallbacks(clickRunnable);
            setBackground(view, normalBackground);
            if (marker != null) {
                marker.showInfoWindow();
            }
            return true;
        }
        return false;
    }

    protected abstract void onElemClick(View view, Marker marker);
}
