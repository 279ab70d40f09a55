/*
 * Static factory for translate animations that slide views in or out along an edge, bounce them,
 * or fade them in. Two helpers start a given animation on a view and forward every listener
 * callback. animateAndShow makes the view visible before starting, and animateAndHide sets it to
 * GONE after the end callback. Sizes relative to the parent move the view by whole parent widths
 * or heights, sizes relative to self move it by its own height, and bounceSlideInFromLeft uses raw
 * pixels.
 */
package com.galrilin.orchid.effects;

import android.app.Activity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;

import java.util.Timer;

public final class AnimationFactory
{
	private static int instanceCount = 0;

	private static Timer timer = null;

	/**
	 * Moves the view up by one of its own heights over 500 ms, speeding up as it goes.
	 */
	public static Animation slideOutToTop()
	{
		TranslateAnimation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
		anim.setDuration(500);
		anim.setInterpolator(new AccelerateInterpolator());

		return anim;
	}

	/**
	 * Replaces any listener already on the animation; listener must be non-null because every
	 * callback forwards to it. The view is hidden only after listener.onAnimationEnd returns.
	 */
	public static void animateAndHide(final View target, Animation anim,
			final Animation.AnimationListener listener)
	{
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public final void onAnimationEnd(Animation arg0)
			{
				listener.onAnimationEnd(arg0);
				target.setVisibility(View.GONE);
			}

			@Override
			public final void onAnimationRepeat(Animation arg0)
			{
				listener.onAnimationRepeat(arg0);
			}

			@Override
			public final void onAnimationStart(Animation arg0)
			{
				listener.onAnimationStart(arg0);
			}
		});

		target.startAnimation(anim);
	}

	/**
	 * Starts one full parent width to the right and ends in place, over 400 ms.
	 */
	public static Animation slideInFromRight()
	{
		TranslateAnimation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
		anim.setDuration(400);
		anim.setInterpolator(new AccelerateInterpolator());

		return anim;
	}

	/**
	 * Mirror of slideInFromRight: ends one parent width to the right.
	 */
	public static Animation slideOutRight()
	{
		TranslateAnimation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1,
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
		anim.setDuration(400);
		anim.setInterpolator(new AccelerateInterpolator());

		return anim;
	}

	/**
	 * The default exit slides to the left.
	 */
	public static Animation slideOutDefault()
	{
		return slideOutLeft();
	}

	/**
	 * Ends one parent width to the left, over 500 ms.
	 */
	public static Animation slideOutLeft()
	{
		TranslateAnimation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, -1,
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
		anim.setDuration(500);
		anim.setInterpolator(new AccelerateInterpolator());

		return anim;
	}

	/**
	 * Starts one of the view's own heights above its place and drops in over 750 ms.
	 */
	public static Animation slideInFromTop()
	{
		TranslateAnimation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
		anim.setDuration(750);
		anim.setInterpolator(new AccelerateInterpolator());

		return anim;
	}

	public static Animation bounceSlideInFromLeft()
	{
		// Uses absolute pixels: the view starts 100 px left of its place, and the bounce
		// interpolator settles it there within 500 ms.
		TranslateAnimation transportAnimation = new TranslateAnimation(-100, 0,
				0, 0);
		transportAnimation.setInterpolator(new BounceInterpolator());
		transportAnimation.setDuration(500);

		return transportAnimation;
	}

	/**
	 * Drops the view by one full parent height over 1000 ms, bouncing at the end.
	 */
	public static Animation bounceSlideDown()
	{
		TranslateAnimation halfAshBounce = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1);
		halfAshBounce.setInterpolator(new BounceInterpolator());
		halfAshBounce.setDuration(1000);
		return halfAshBounce;
	}

	/**
	 * Loads the platform's own fade-in resource.
	 */
	public static Animation fadeIn(Activity activity)
	{
		return AnimationUtils
				.loadAnimation(activity, android.R.anim.fade_in);
	}

	/**
	 * The view is made visible before the animation starts so that it is drawn from the first
	 * frame. Listener must be non-null.
	 */
	public static void animateAndShow(View target, Animation anim,
			final Animation.AnimationListener listener)
	{
		target.setVisibility(View.VISIBLE);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public final void onAnimationEnd(Animation arg0)
			{
				listener.onAnimationEnd(arg0);
			}

			@Override
			public final void onAnimationRepeat(Animation arg0)
			{
				listener.onAnimationRepeat(arg0);
			}

			@Override
			public final void onAnimationStart(Animation arg0)
			{
				listener.onAnimationStart(arg0);
			}
		});

		target.startAnimation(anim);
	}
}
