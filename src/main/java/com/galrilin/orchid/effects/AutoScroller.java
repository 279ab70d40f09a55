/*
 * Scrolls a HorizontalScrollView slowly to the right, one pixel per tick. startWhenLaidOut waits
 * for the first layout pass to compute scrollLimit from measured widths and then calls
 * startScrolling. Every 24 ms a Timer thread posts a step to the UI thread. At the limit the timer
 * is stopped, and 500 ms later the view jumps back to the left. A finishing activity also stops
 * the timer.
 */
package com.galrilin.orchid.effects;

import android.app.Activity;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Utility to generate scrolling effect
 */
public final class AutoScroller
{
	private ViewGroup container;
	HorizontalScrollView scrollView;
	private int scrollLimit;

	private Activity activity;

	public AutoScroller(ViewGroup container, HorizontalScrollView scrollView, Activity activity)
	{
		this.container = container;
		this.scrollView = scrollView;
		this.activity = activity;
	}

	public final void startWhenLaidOut()
	{
		// The listener removes itself, so the limit is computed and scrolling started only on the
		// first layout.
		container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public final void onGlobalLayout()
			{
				container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				// The scrolling stops 512 pixels before the container's full measured width, for
				// example 1500 - 512 = 988, or at the furthest scroll offset if that comes sooner.
				scrollLimit = Math.min(container.getMeasuredWidth() - 512,
						container.getMeasuredWidth() - scrollView.getWidth());
				startScrolling();
			}
		});
	}

	private Timer timer = null;

	public final void startScrolling()
	{
		// While a timer exists, repeated calls do nothing; stopTimer clears it to allow a restart.
		if (timer == null) {
			timer = new Timer();

			final Runnable scrollRunnable = new Runnable() {

				@Override
				public final void run()
				{
					if (activity.isFinishing()) {
						stopTimer();
						return;
					}

					// Example: with the view at 987 and a limit of 988, the next position is 988,
					// which meets the limit and stops scrolling.
					scrollPosition = (int) (scrollView.getScrollX() + 1.0);

					if (scrollPosition >= scrollLimit) {
						scrollPosition = 0;
						stopTimer();
						
						// The Handler is created on the UI thread because this runnable runs
						// through runOnUiThread.
						new Handler().postDelayed(new Runnable() {

							@Override
							public final void run()
							{
								scrollView.fullScroll(HorizontalScrollView.FOCUS_LEFT);
							}
						}, 500);



					}
					else {
						scrollView.scrollTo(scrollPosition, 0);
					}
				}
			};

			if (scrollTask != null) {
				scrollTask.cancel();
				scrollTask = null;
			}

			scrollTask = new TimerTask() {

				@Override
				public final void run()
				{
					// TimerTask runs on the timer's own thread, so the view work is handed to the
					// UI thread.
					activity.runOnUiThread(scrollRunnable);
				}
			};

			// The first step comes after 24 ms and repeats every 24 ms, about 41 px per second.
			timer.schedule(scrollTask, 24, 24);
		}
	}

	/** Cancels the scroll task and its timer, so a later startScrolling starts again. */
	private void stopTimer()
	{
		if (scrollTask != null) {
			scrollTask.cancel();
		}
		if (timer != null) {
			timer.cancel();
		}
		scrollTask = null;
		timer = null;
	}

	private int scrollPosition = 0;

	private TimerTask scrollTask;

}
