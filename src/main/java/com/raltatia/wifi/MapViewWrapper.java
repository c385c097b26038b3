/*
 * A layout that forwards its touches to an anchor view while a marker's info window is shown. It
 * treats that view as if it sat centred horizontally above the marker, so the view can react to
 * touches on the rendered info window. setMapAndOffset and setMarkerAndAnchor must both have been
 * called first, and if the anchor does not handle the event, normal layout dispatch follows.
 */
package com.raltatia.wifi;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class MapViewWrapper extends RelativeLayout {
    private View anchorView;
    private Marker marker;
    private GoogleMap map;
    /**
     * Vertical gap in pixels between the marker's screen point and the anchor's bottom edge.
     */
    private int offsetY;

    public MapViewWrapper(Context context) {
        super(context);
    }

    public MapViewWrapper(Context context, AttributeSet set) {
        super(context, set);
    }

    public MapViewWrapper(Context context, AttributeSet set, int style) {
        super(context, set, style);
    }

    public void setMapAndOffset(GoogleMap map, int offsetY) {
        this.map = map;
        this.offsetY = offsetY;
    }

    public void setMarkerAndAnchor(Marker marker, View anchor) {
        this.marker = marker;
        this.anchorView = anchor;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches are forwarded only when a marker, map and anchor are all set and
        // marker.isInfoWindowShown() is true.
        boolean markerTouched =
                marker != null &&
                        marker.isInfoWindowShown() &&
                        map != null &&
                        anchorView != null;

        boolean handled = false;
        if (markerTouched) {
            Point pixelLoc = map.getProjection().toScreenLocation(marker.getPosition());
            MotionEvent offsetEv = MotionEvent.obtain(ev);
            // Example: marker at screen (300, 500), anchor 200 by 100, offsetY 20. A touch at
            // (300, 400) becomes (100, 20) in the anchor's frame.
            offsetEv.offsetLocation(
                    -pixelLoc.x + (anchorView.getWidth() / 2),
                    -pixelLoc.y + anchorView.getHeight() + offsetY);
            handled = anchorView.dispatchTouchEvent(offsetEv);
            offsetEv.recycle();
        }
        return handled || super.dispatchTouchEvent(ev);
    }
}
