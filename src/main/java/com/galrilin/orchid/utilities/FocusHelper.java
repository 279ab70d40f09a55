package com.galrilin.orchid.utilities;

import android.os.Looper;
import android.view.View;
import android.widget.Button;

public final class FocusHelper {
	/**
	 * Lets a view take focus even if it is not focusable, then restores its flags if it did not
	 * take focus.
	 * Looper.prepare() throws if the thread already has a looper, which is ignored.
	 */
	public static void requestFocusView(View view) {
		try {
			Looper.prepare();
		} catch (Exception ignore) {
		}
		boolean curFocusable = view.isFocusable();
		boolean curFocusableTouch = view.isFocusableInTouchMode();
		view.setFocusableInTouchMode(true);
		view.setFocusable(true);
		// Clears focus first so the request below applies again even if the view already has
		// focus.
		view.clearFocus();
		if (!view.requestFocus()) {
			view.setFocusable(curFocusable);
			view.setFocusableInTouchMode(curFocusableTouch);
		}
	}

	/**
	 * Same as requestFocusView but with no clearFocus, so a button that already has focus keeps
	 * it.
	 */
	public static void requestFocusButton(Button view) {
		try {
			Looper.prepare();
		} catch (Exception ignore) {
		}

		boolean curFocusable = view.isFocusable();
		boolean curFocusableTouch = view.isFocusableInTouchMode();
		view.setFocusableInTouchMode(true);
		view.setFocusable(true);
		view.requestFocus();
		view.setFocusable(curFocusable);
		view.setFocusableInTouchMode(curFocusableTouch);
	}
}
