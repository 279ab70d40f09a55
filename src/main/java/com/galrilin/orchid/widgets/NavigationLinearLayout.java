/*
 * Lets a LinearLayout move one of its own children to a new position while keeping that child's
 * layout params.
 */
package com.galrilin.orchid.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class NavigationLinearLayout extends LinearLayout {
	public NavigationLinearLayout(Context context) {
		super(context);
	}

	public NavigationLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The index counts positions after the view is detached; for example, moving A to index 2 in
	 * [A, B, C] gives [B, C, A].
	 */
	public final void moveViewToIndex(View view, int index) {
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		detachViewFromParent(view);
		attachViewToParent(view, index, layoutParams);
		// Detaching and attaching alone schedule neither a redraw nor a re-measure, so both are
		// requested here.
		invalidate();
		requestLayout();
	}
}
