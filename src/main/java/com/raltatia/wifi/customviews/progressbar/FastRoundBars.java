/*
 * A quicker variant of the five bouncing bars: it keeps RoundBars' drawing and replaces only the
 * animators, which write into the inherited scales array.
 */
package com.raltatia.wifi.customviews.progressbar;

import android.animation.Animator;
import android.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

public class FastRoundBars extends RoundBars
{

    @Override
    public List<Animator> createAnimators()
    {
        List<Animator> animators = new ArrayList<>();
        // Delays mirror around the middle bar, which moves first; its neighbours follow 150 ms
        // later and the outer bars 300 ms later. Each 600 ms cycle squeezes a bar to 30% of its
        // height and back.
        long[] delays = new long[] {300, 150, 0, 150, 300};
        for (int i = 0; i < 5; i++)
        {
            final int index = i;
            ValueAnimator scaleYAnim = ValueAnimator.ofFloat(1, 0.3f, 1);
            scaleYAnim.setDuration(600);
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
