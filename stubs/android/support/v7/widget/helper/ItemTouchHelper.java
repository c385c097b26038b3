// Stand-in for the support library's ItemTouchHelper, with its Callback and SimpleCallback: swipes only. A
// sideways drag moves the item under the finger; let go past a third of its width, it calls the callback's
// onSwiped.
package android.support.v7.widget.helper;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class ItemTouchHelper {
    public static final int LEFT = 4;
    public static final int RIGHT = 8;

    private final Callback callback;

    public ItemTouchHelper(Callback callback) {
        this.callback = callback;
    }

    public void attachToRecyclerView(final RecyclerView recyclerView) {
        final int slop = ViewConfiguration.get(recyclerView.getContext()).getScaledTouchSlop();
        recyclerView.addOnItemTouchListener(new View.OnTouchListener() {
            private float downX;
            private float downY;
            private View item;
            private boolean swiping;

            @Override
            public boolean onTouch(View view, MotionEvent e) {
                switch (e.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = e.getX();
                        downY = e.getY();
                        item = null;
                        swiping = false;
                        for (int k = 0; k < recyclerView.getChildCount(); k++) {
                            View child = recyclerView.getChildAt(k);
                            if (downY >= child.getTop() && downY < child.getBottom()) {
                                item = child;
                            }
                        }
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        float dx = e.getX() - downX;
                        if (!swiping && item != null && callback.swipeDirs() != 0 && Math.abs(dx) > slop
                                && Math.abs(dx) > Math.abs(e.getY() - downY)) {
                            // the list and the item stop following this gesture
                            MotionEvent cancel = MotionEvent.obtain(e);
                            cancel.setAction(MotionEvent.ACTION_CANCEL);
                            recyclerView.dispatchTouchEvent(cancel);
                            cancel.recycle();
                            if (recyclerView.getParent() != null) {
                                recyclerView.getParent().requestDisallowInterceptTouchEvent(true);
                            }
                            swiping = true;
                        }
                        if (swiping) {
                            item.setTranslationX(dx);
                        }
                        return swiping;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (!swiping) {
                            return false;
                        }
                        swiping = false;
                        float distance = e.getX() - downX;
                        int direction = distance < 0 ? LEFT : RIGHT;
                        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(item);
                        if (e.getActionMasked() == MotionEvent.ACTION_UP && holder != null
                                && Math.abs(distance) > item.getWidth() / 3f
                                && (callback.swipeDirs() & direction) != 0) {
                            callback.onSwiped(holder, direction);
                        } else {
                            item.setTranslationX(0);
                        }
                        return true;
                    default:
                        return swiping;
                }
            }
        });
    }

    public abstract static class Callback {
        public abstract boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                RecyclerView.ViewHolder target);

        public abstract void onSwiped(RecyclerView.ViewHolder viewHolder, int direction);

        int swipeDirs() {
            return 0;
        }
    }

    public abstract static class SimpleCallback extends Callback {
        private final int swipeDirs;

        public SimpleCallback(int dragDirs, int swipeDirs) {
            this.swipeDirs = swipeDirs;
        }

        @Override
        int swipeDirs() {
            return swipeDirs;
        }
    }
}
