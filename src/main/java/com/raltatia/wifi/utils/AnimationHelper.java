/*
 * Runs show and hide transitions on Android views and loads circular avatar images into
 * ImageViews. The slide and fade builders animate translationY and alpha as property animators,
 * while fadeIn and fadeOut play XML view animations; the array helpers apply one change to each
 * view in turn. Visibility is set next to each animation (before it, on its start or on its end),
 * so the final state holds even when an animation is skipped or given zero duration. The image
 * loaders hide the target first and reveal it from Picasso's callback, falling back to a grey
 * profile drawable when there is no source or loading fails.
 */
package com.raltatia.wifi.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.raltatia.wifi.R;
import com.raltatia.wifi.callbacks.CompletionListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class AnimationHelper {

	// Slide in the container above viewBelow. Fade in viewBelow if animateBelow == true
	public static void slideIn(final View viewAbove, View viewBelow, boolean animateBelow) {
		// The view is made visible first so the slide can be seen; it moves from one full height
		// below its resting place up to 0 over 200 ms. If the view has not been laid out yet,
		// getHeight() is 0 and the slide covers no distance.
		viewAbove.setVisibility(View.VISIBLE);
		ObjectAnimator moveUp = ObjectAnimator.ofFloat(viewAbove, "translationY", viewAbove.getHeight(), 0).setDuration(200);

		AnimatorSet set = new AnimatorSet();
		// The fade is added only when asked for and a view exists; a null viewBelow with
		// animateBelow true just slides.
		if (animateBelow && viewBelow != null) {
			set.playTogether(moveUp, fadeInAnimator(viewBelow));
		} else {
			set.play(moveUp);
		}
		set.start();
	}

	// Slide the container down out of view. Fade out viewBelow if animateBelow == true
	public static void slideOut(final View viewAbove, View viewBelow, boolean animateBelow) {
		// The view stays VISIBLE at the end, only shifted down by its own height, so it is moved
		// out of place rather than hidden.
		viewAbove.setVisibility(View.VISIBLE);
		ObjectAnimator moveDown = ObjectAnimator.ofFloat(viewAbove, "translationY", 0, viewAbove.getHeight()).setDuration(200);

		AnimatorSet set = new AnimatorSet();
		if (animateBelow && viewBelow != null) {
			set.playTogether(moveDown, fadeOutAnimator(viewBelow));
		} else {
			set.play(moveDown);
		}
		set.start();
	}

	/**
	 * Builds but does not start an alpha 0 to 1 animator, so the caller controls timing, for
	 * example inside an AnimatorSet. The view becomes visible when the animation starts, not when
	 * it is built.
	 */
	public static ObjectAnimator fadeInAnimator(final View view) {
		ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);

		fadeIn.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
				view.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animator) {
			}

			@Override
			public void onAnimationCancel(Animator animator) {
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
			}
		});

		// A view that is already visible gets zero duration, so it jumps straight to full alpha
		// instead of blinking out and fading back in.
		if (view.getVisibility() == View.VISIBLE) {
			fadeIn.setDuration(0);
		}
		return fadeIn;
	}

	/**
	 * Builds an unstarted alpha 1 to 0 animator whose end listener sets INVISIBLE, so the view
	 * keeps its layout space.
	 */
	public static ObjectAnimator fadeOutAnimator(final View view) {
		ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);

		fadeOut.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				view.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationCancel(Animator animator) {
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
			}
		});

		// An already invisible view gets zero duration, so no visible fade runs.
		if (view.getVisibility() == View.INVISIBLE) {
			fadeOut.setDuration(0);
		}
		return fadeOut;
	}

	/**
	 * Does nothing if the view is already VISIBLE, so repeated calls do not restart the fade.
	 */
	public static void fadeIn(final View view, final Context context) {
		if (view.getVisibility() != View.VISIBLE) {
			view.setVisibility(View.VISIBLE);
			view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.mainfadein));
		}
	}

	/**
	 * Visibility is set before the animation starts, so the view ends hidden whether or not the
	 * animation runs to its end.
	 */
	public static void fadeOut(final View view, final Context context) {
		view.setVisibility(View.INVISIBLE);
		view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.mainfadeout));
	}

	/**
	 * Same as fadeOut but with GONE, so the view also gives up its layout space.
	 */
	public static void fadeOutAndHide(final View view, final Context context) {
		view.setVisibility(View.GONE);
		view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.mainfadeout));
	}

	/**
	 * Hides each view with GONE and no animation; visibleValue is passed only to fill the
	 * signature.
	 */
	public static void hideViews(final View[] views) {
		applyVisibility(views, false, false, View.VISIBLE, View.GONE);
	}

	public static void applyVisibility(final View[] views, boolean visible, boolean animate, final int visibleValue, final int invisibleValue) {
		for (View view : views) {
			// On API levels above 10, a view already in the target state is skipped so it is not
			// animated again. For example, visible true with visibleValue VISIBLE passes over
			// views that are already VISIBLE.
			if (Build.VERSION.SDK_INT > 10 && view.getVisibility() == (visible ? visibleValue : invisibleValue)) {
				continue;
			}

			// Visibility changes at once; the optional 1000 ms alpha tween then runs on a view
			// already in its final state, 0 to 1 when showing and 1 to 0 when hiding.
			view.setVisibility(visible ? visibleValue : invisibleValue);

			if (animate) {
				ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", visible ? 0f : 1f, visible ? 1f : 0f).setDuration(1000);
				alpha.start();
			}
		}
	}

	/**
	 * Hides with INVISIBLE rather than GONE, keeping layout space.
	 */
	public static void applyVisibilityWithAlpha(final View[] views, boolean visible, boolean animate) {
		applyVisibility(views, visible, animate, View.VISIBLE, View.INVISIBLE);
	}

	public static void fadeInViews(int durationMillis, final View[] views) {
		fadeInViewsWithCallback(durationMillis, views, null);
	}

	/**
	 * A view already at alpha 1 is only made visible, with no animation and no callback for it.
	 * The callback fires once for each view that is animated, so three faded views call it three
	 * times.
	 */
	public static void fadeInViewsWithCallback(int durationMillis, final View[] views, final CompletionListener callback) {
		for (final View view : views) {
			if (view.getAlpha() == 1) {
				view.setVisibility(View.VISIBLE);
			} else {
				ObjectAnimator fadein = new ObjectAnimator();
				fadein = ObjectAnimator.ofFloat(view, "alpha", 0, 1);

				if (callback != null) {
					fadein.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animator) {
							view.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationEnd(Animator animator) {
							callback.onComplete();
						}

						@Override
						public void onAnimationCancel(Animator animator) {
						}

						@Override
						public void onAnimationRepeat(Animator animator) {
						}
					});
				} else {
					fadein.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animator) {
							view.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationEnd(Animator animator) {}

						@Override
						public void onAnimationCancel(Animator animator) {}

						@Override
						public void onAnimationRepeat(Animator animator) {}
					});
				}

				fadein.setDuration(durationMillis).start();
			}
		}
	}

	public static void fadeOutViews(int durationMillis, final View views[]) {
		fadeOutViewsWithCallback(durationMillis, views, null);
	}

	/**
	 * Views already at alpha 0 are made VISIBLE without animation; others fade from 1 to 0 and
	 * keep their visibility, so they remain VISIBLE at alpha 0. The callback fires once for each
	 * animated view.
	 */
	public static void fadeOutViewsWithCallback(int durationMillis, final View views[], final CompletionListener callback) {
		for (final View view : views) {
			if (view.getAlpha() == 0f) {
				view.setVisibility(View.VISIBLE);
			} else {
				ObjectAnimator fadeout = new ObjectAnimator();
				fadeout = ObjectAnimator.ofFloat(view, "alpha", 1, 0);

				if (callback != null) {
					fadeout.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animator) {
						}

						@Override
						public void onAnimationEnd(Animator animator) {
							callback.onComplete();
						}

						@Override
						public void onAnimationCancel(Animator animator) {
						}

						@Override
						public void onAnimationRepeat(Animator animator) {
						}
					});
				} else {
					fadeout.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animator) {}

						@Override
						public void onAnimationEnd(Animator animator) {}

						@Override
						public void onAnimationCancel(Animator animator) {}

						@Override
						public void onAnimationRepeat(Animator animator) {}
					});
				}

				fadeout.setDuration(durationMillis).start();
			}
		}
	}

	/**
	 * The view is hidden and its background cleared first, so an old placeholder does not show
	 * while the image loads. The image is fitted to the view and cropped to a circle; on error the
	 * grey profile drawable is set as the background before the view reappears.
	 */
	public static void loadImageUrl(Context context, final ImageView view, String imageUrl) {
		view.setVisibility(View.INVISIBLE);
		view.setBackgroundResource(0);

		// Null and empty URLs skip Picasso and show the placeholder at once.
		if (imageUrl != null && !imageUrl.isEmpty()) {
			Picasso picasso = Picasso.with(context);
			picasso.setIndicatorsEnabled(false);
			picasso.load(imageUrl).fit().transform(new CircleTransform(40, false)).into(view, new Callback() {
				@Override
				public void onSuccess() {
					view.setVisibility(View.VISIBLE);
				}

				@Override
				public void onError() {
					view.setBackgroundResource(R.drawable.ic_user_profile_grey);
					view.setVisibility(View.VISIBLE);
				}
			});
		} else {
			view.setBackgroundResource(R.drawable.ic_user_profile_grey);
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same flow as loadImageUrl but with a drawable resource; an id of 0 counts as no image and
	 * shows the placeholder.
	 */
	public static void loadImageResource(Context context, final ImageView view, int imageId) {
		view.setVisibility(View.INVISIBLE);
		view.setBackgroundResource(0);

		if (imageId != 0) {
			Picasso picasso = Picasso.with(context);
			picasso.setIndicatorsEnabled(false);
			picasso.load(imageId).fit().transform(new CircleTransform(40, false)).into(view, new Callback() {
				@Override
				public void onSuccess() {
					view.setVisibility(View.VISIBLE);
				}

				@Override
				public void onError() {
					view.setBackgroundResource(R.drawable.ic_user_profile_grey);
					view.setVisibility(View.VISIBLE);
				}
			});
		} else {
			view.setBackgroundResource(R.drawable.ic_user_profile_grey);
			view.setVisibility(View.VISIBLE);
		}
	}
}
