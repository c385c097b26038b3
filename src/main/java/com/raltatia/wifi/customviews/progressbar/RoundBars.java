/*
 * Draws five rounded vertical bars across the view whose heights pulse between full and 40% in a
 * wave from left to right. Each animator writes its bar's vertical scale into the scales array
 * that draw reads.
 */
package com.raltatia.wifi.customviews.progressbar;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class RoundBars extends BaseIndicator
{

    /**
     * Package-private so FastRoundBars can write into it; one entry per bar, left to right.
     */
    float[] scales = new float[] {1, 1, 1, 1, 1};

    @Override
    public void draw(Canvas canvas, Paint paint)
    {
        // The width is split into 11 units by integer division, and bar i is centred at unit
        // 2i+1.5. E.g. a 110 px wide view gives 10 px units and centres at 15, 35, 55, 75 and 95,
        // each bar 10 px wide and 0.8 of the view's height tall.
        float translateX = getViewWidth() / 11;
        float translateY = getViewHeight() / 2;
        float rect_left = -translateX / 2;
        float rect_top = -getViewHeight() / 2.5f;
        float rect_right = translateX / 2;
        float rect_bottom = getViewHeight() / 2.5f;

        for (int i = 0; i < 5; i++)
        {
            canvas.save();
            canvas.translate(translateX * (i * 2 + 2) - translateX / 2, translateY);
            // The rectangle sits around the translated origin, so scaling y shrinks a bar toward
            // the vertical centre. Save and restore keep each bar's transform from reaching the
            // next bar.
            canvas.scale(1, scales[i]);
            RectF rectF = new RectF(rect_left, rect_top, rect_right, rect_bottom);
            canvas.drawRoundRect(rectF, 5.0f, 5.0f, paint);
            canvas.restore();
        }
    }

    @Override
    public List<Animator> createAnimators()
    {
        List<Animator> animators = new ArrayList<>();
        long[] delays = new long[] {100, 200, 300, 400, 500};
        for (int i = 0; i < 5; i++)
        {
            final int index = i;
            ValueAnimator scaleYAnim = ValueAnimator.ofFloat(1, 0.4f, 1);
            scaleYAnim.setDuration(1000);
            scaleYAnim.setRepeatCount(-1);
            scaleYAnim.setStartDelay(delays[i]);
            scaleYAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator animation)
                {
                    scales[index] = (float) animation.getAnimatedValue();
                    invalidateView();
                }
            });
            scaleYAnim.start();
            animators.add(scaleYAnim);
        }
        return animators;
    }
}
