/*
 * A ListView that passes touches above its first visible row, less a spacing buffer, to a separate
 * delegate view, shifting the touch's y coordinate into that view's frame. Other touches get
 * normal list handling. setMyTouchDelegate must be called before any touch can be forwarded.
 */
package com.raltatia.wifi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class ListViewWithTouchDelegate extends ListView {
    public static final String TAG = ListViewWithTouchDelegate.class.getSimpleName();

    private View delegateView;

    public ListViewWithTouchDelegate(Context context) {
        super(context);
    }

    public ListViewWithTouchDelegate(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ListViewWithTouchDelegate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMyTouchDelegate(View map) {
        delegateView = map;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int outerTotalHeight = getHeight();
        int innerTotalHeight = 0;
        View innerView = getChildAt(0);
        innerTotalHeight = innerView != null ? innerView.getHeight() : 0;

        int spacingBuffer = (int)getResources().getDimension(R.dimen.mapviewscroll_spacebuffer);
        int headerHeight = (int)getResources().getDimension(R.dimen.current_wifi_height);

        if (innerView != null) {
            // The threshold is the bottom edge of the first visible child. Example: list height
            // 1000, child top 400 and child height 200, buffer 20, header 100. A touch at y 100 is
            // below 580, so it is sent at y = 1000 - 600 - 100 + 100 = 400.
            int currentListViewHeight = innerView.getTop() + innerTotalHeight;
            // Touches above the list content are forwarded to the delegate view
            if (ev.getY() < currentListViewHeight - spacingBuffer && delegateView != null) {
                MotionEvent delegateEv = MotionEvent.obtain(ev);
                delegateEv.setLocation(ev.getX(), outerTotalHeight - currentListViewHeight - headerHeight + ev.getY());
                boolean handled = delegateView.dispatchTouchEvent(delegateEv);
                delegateEv.recycle();
                return handled;
            } else {
                return super.dispatchTouchEvent(ev);
            }
        } else {
            // With no children the event is reported as handled without being dispatched anywhere.
            return true;
        }
    }
}
