package com.raltatia.wifi.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * An animation that changes the height of a view
 */
public class HeightAnimation extends Animation {

	protected final View view;
	protected final int startHeight;
	protected float heightDelta;

	/**
	 * Initialize this animation with the target view and the range.
	 * 
	 * @param view
	 *            view to animate, assumed to be laid out already
	 * @param startHeight height at the start of the animation
	 * @param endHeight height at the end of the animation
	 */
	public HeightAnimation(View view, int startHeight, int endHeight) {

		this.view = view;
		this.startHeight = startHeight;
		// Stored as a delta so each frame is startHeight plus a fraction of it, e.g. 100→300 at
		// 0.5 gives 200.
		this.heightDelta = (endHeight - startHeight);
	}

	/**
	 * Returns true to be expected that the bounds of the view will be modified.
	 */
	@Override
	public boolean willChangeBounds() {
		return true;
	}

	/**
	 * Sets the view's height for the given interpolated time.
	 */
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation transformation) {
		// A slight optimization is possible here.  Since we are working
		//with absolute offsets, we could choose to only apply the difference
		//between the previous transformation and the new one.
		view.getLayoutParams().height = (int) (startHeight + heightDelta * interpolatedTime);
		// Needed for the new layout height to take effect on each frame.
		view.requestLayout();
	}
}
