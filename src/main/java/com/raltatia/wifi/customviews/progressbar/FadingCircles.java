/*
 * Animates three circles on the view's centre, each growing from nothing to nearly half the view
 * width while fading out, in a one-second loop. For each circle, createAnimators starts a scale
 * animator and an alpha animator. Their updates write into the scales and alphas arrays and call
 * invalidateView, and draw reads those arrays on each frame. Circles 1 and 2 start 200 and 400 ms
 * after circle 0, so the rings trail one another.
 */
package com.raltatia.wifi.customviews.progressbar;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class FadingCircles extends BaseIndicator {

    /**
     * Per-circle state shared by the animator listeners and draw; the starting values 1 and 255
     * mean each circle is drawn full size and opaque until its animators first update.
     */
    float[] scales = new float[]{1, 1, 1};
    int[] alphas = new int[]{255, 255, 255};

    @Override
    public void draw(Canvas canvas, Paint paint) {
        for (int i = 0; i < 3; i++) {
            // The paint's alpha is overwritten for each circle, so every circle gets its own
            // opacity.
            paint.setAlpha(alphas[i]);
            // The canvas is saved and restored around each circle, so scale i is applied
            // on its own about the centre.
            canvas.save();
            canvas.scale(scales[i], scales[i], getViewWidth() / 2, getViewHeight() / 2);
            canvas.drawCircle(getViewWidth() / 2, getViewHeight() / 2, getViewWidth() / 2 - 4, paint);
            canvas.restore();
        }
    }

    @Override
    public List<Animator> createAnimators() {
        List<Animator> animators = new ArrayList<>();
        long[] delays = new long[]{0, 200, 400};
        for (int i = 0; i < 3; i++) {
            final int index = i;

            // Scale runs linearly from 0 to 1 in 1000 ms and repeats without end, since -1 is
            // ValueAnimator.INFINITE; halfway through, circle i is drawn at half its radius.
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(0, 1);
            scaleAnim.setInterpolator(new LinearInterpolator());
            scaleAnim.setDuration(1000);
            scaleAnim.setRepeatCount(-1);
            scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scales[index] = (float) animation.getAnimatedValue();
                    invalidateView();
                }
            });
            // Both animators of a circle get the same delay, which keeps its size and fade in
            // step.
            scaleAnim.setStartDelay(delays[i]);
            scaleAnim.start();

            // Alpha falls from 255 to 0 over the same 1000 ms, so a circle has faded out just as
            // it reaches full size; at 500 ms the value is about 127.
            ValueAnimator alphaAnim = ValueAnimator.ofInt(255, 0);
            alphaAnim.setInterpolator(new LinearInterpolator());
            alphaAnim.setDuration(1000);
            alphaAnim.setRepeatCount(-1);
            alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    alphas[index] = (int) animation.getAnimatedValue();
                    invalidateView();
                }
            });
            alphaAnim.setStartDelay(delays[i]);
            alphaAnim.start();

            // Both animators are already running when they are added; the returned list holds six,
            // two per circle.
            animators.add(scaleAnim);
            animators.add(alphaAnim);
        }
        return animators;
    }
}
