/*
 * Base for the animated shapes drawn by the progress bar view. A subclass builds its animators and
 * paints from fields that those animators update, while this class holds the host view and the
 * animator list. The host must call setView before any size, invalidate or getView use. It must
 * also call initAnimators before performAction has any effect.
 */
package com.raltatia.wifi.customviews.progressbar;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.List;

public abstract class BaseIndicator {

    private View view;
    private List<Animator> animators;

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public int getViewWidth() {
        return view.getWidth();
    }

    public int getViewHeight() {
        return view.getHeight();
    }

    /**
     * postInvalidate queues a redraw from any thread, so animator update callbacks can call it
     * directly.
     */
    public void invalidateView() {
        view.postInvalidate();
    }

    public void initAnimators() {
        animators = createAnimators();
    }

    /**
     * Does nothing until initAnimators has run. START starts only idle animators, and END and
     * CANCEL touch only running ones, so repeating an action changes nothing.
     */
    public void performAction(AnimationAction animationAction) {
        if (animators == null) {
            return;
        }

        int size = animators.size();
        for (int i = 0; i < size; i++) {
            Animator animator = animators.get(i);
            boolean isRunning = animator.isRunning();
            switch (animationAction) {
                case START:
                    if (!isRunning) {
                        animator.start();
                    }
                    break;
                case END:
                    if (isRunning) {
                        animator.end();
                    }
                    break;
                case CANCEL:
                    if (isRunning) {
                        animator.cancel();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public enum AnimationAction {
        START,
        END,
        CANCEL
    }

    public abstract List<Animator> createAnimators();

    public abstract void draw(Canvas canvas, Paint paint);

}
