/*
 * Touch listener that swaps a view between normal and pressed backgrounds and re-shows a map
 * marker's info window on each change, so a view drawn inside that window shows press feedback.
 * Subclasses get onPressStateChanged only when the delayed release after ACTION_UP changes the
 * state, not on cancel or when the touch leaves the view. The pressed flag makes repeated presses
 * or releases do nothing.
 */
package com.raltatia.wifi;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

public abstract class PressStateTouchListener implements View.OnTouchListener {
    private Marker listener;
    private final View view;
    private final Drawable normalDrawable;
    private final Drawable pressedDrawable;
    /**
     * Created with the constructing thread's looper, so the delayed release runs on that thread.
     */
    private final Handler handler = new Handler();
    private boolean pressed = false;

    public PressStateTouchListener(View view, Drawable normalDrawable, Drawable pressedDrawable) {
        this.view = view;
        this.normalDrawable = normalDrawable;
        this.pressedDrawable = pressedDrawable;
    }

    public void setListener (Marker listener) {
        this.listener = listener;
    }

    private final Runnable releaseRunnable = new Runnable() {
        @Override
        public void run() {
            if (applyReleasedState()) {
                onPressStateChanged(view, listener);
            }
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Bounds are checked against the stored view, not the dispatching view v.
        if (0 <= event.getX() && event.getX() <= view.getWidth() &&
                0 <= event.getY() && event.getY() <= view.getHeight()) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    applyPressedState();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    applyReleasedState();
                    break;
                case MotionEvent.ACTION_UP:
                    // The release waits 150 ms so the pressed background stays visible after a
                    // quick tap. The pressed flag stays true meanwhile, so another ACTION_DOWN in
                    // that window changes nothing.
                    handler.postDelayed(releaseRunnable, 150);
                    break;
            }
        } else {
            applyReleasedState();
        }
        // Returning false leaves the event unconsumed, so other handlers still receive it.
        return false;
    }

    private void applyPressedState() {
        if (!pressed) {
            pressed = true;

            handler.removeCallbacks(releaseRunnable);
            setBackgroundCompat(view, pressedDrawable);
            if (listener != null) {
                // Showing the info window again makes the map redraw it, so the changed background
                // appears. The release path does the same.
                listener.showInfoWindow();
            }
        }
    }

    private boolean applyReleasedState() {
        if (pressed) {
            pressed = false;

            handler.removeCallbacks(releaseRunnable);
            setBackgroundCompat(view, normalDrawable);
            if (listener != null) {
                listener.showInfoWindow();
            }
            return true;
        } else {
            return false;
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static void setBackgroundCompat(View view, Drawable drawable) {
        if (view == null) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            //noinspection deprecation
            view.setBackgroundDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }

    protected abstract void onPressStateChanged(View v, Marker listener);
}
