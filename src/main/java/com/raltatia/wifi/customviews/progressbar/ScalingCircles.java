/*
 * Draws three circles in a row that grow from half to full size and back each second, while the
 * whole host view spins through a full turn per second. One animator writes the shared scale that
 * draw reads; the other animates the view's own rotation property, so setView must come before
 * createAnimators.
 */
package com.raltatia.wifi.customviews.progressbar;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class ScalingCircles extends BaseIndicator {

    private float scale = 0.5F;

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // The radius is a tenth of the width by integer division, and the centres sit three radii
        // apart; e.g. a 100 px view gives radius 10 and centres at 20, 50 and 80. Scaling after
        // translating shrinks each circle about its own centre.
        float radius = getViewWidth() / 10;
        float x = getViewWidth() / 2;
        float y = getViewHeight() / 2;
        canvas.save();
        canvas.translate(x - radius * 2 - radius, y);
        canvas.scale(scale, scale);
        canvas.drawCircle(0, 0, radius, paint);
        canvas.restore();

        canvas.save();
        canvas.translate(x, y);
        canvas.scale(scale, scale);
        canvas.drawCircle(0, 0, radius, paint);
        canvas.restore();

        canvas.save();
        canvas.translate(x + radius * 2 + radius, y);
        canvas.scale(scale, scale);
        canvas.drawCircle(0, 0, radius, paint);
        canvas.restore();
    }

    @Override
    public List<Animator> createAnimators() {
        List<Animator> animators = new ArrayList<>();
        ValueAnimator scaleAnim = ValueAnimator.ofFloat(0.5f, 1, 0.5f);
        scaleAnim.setDuration(1000);
        scaleAnim.setRepeatCount(-1);
        scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scale = (Float) animation.getAnimatedValue();
                invalidateView();
            }
        });
        scaleAnim.start();

        ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(getView(), "rotation", 0, 180, 360);
        rotateAnim.setDuration(1000);
        rotateAnim.setRepeatCount(-1);
        rotateAnim.start();

        animators.add(scaleAnim);
        animators.add(rotateAnim);
        return animators;
    }
}
