package com.galrilin.orchid.utilities;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talbemex.activity.R;

import java.util.Arrays;

public final class RequiredFieldValidator {

	/**
	 * Checks the shown child groups of the given group for fields that are
	 * left blank.
	 * 
	 * @return false as soon as a blank field is found
	 */
	public static boolean validateRequiredFields(Context mContext,
			ViewGroup group, int... ignoreTag) {
		// With no shown container children this stays false, so an empty group fails the check.
		boolean bReturn = false;
		for (int i = 0; i < group.getChildCount(); i++) {
			View childAt = group.getChildAt(i);
			// Only container children are checked; each one is cast to ViewGroup.
			if (childAt instanceof ViewGroup) {
				if (childAt.isShown()) {
					bReturn = findEmptyField(mContext, (ViewGroup) childAt,
							ignoreTag);
					if (bReturn == false) {
						break;
					}
				}
			}
		}
		return bReturn;
	}

	/**
	 * Focuses and shakes the first visible, non-ignored empty button or edit
	 * field.
	 * 
	 * @return false if an empty field was found or the check failed
	 */
	private static boolean findEmptyField(Context mContext,
			ViewGroup viewParent, int... ignoreTag) {
		try {
			// binarySearch needs ignoreTag sorted ascending
			Arrays.sort(ignoreTag);
			for (int i = 0; i < viewParent.getChildCount(); i++) {
				View child = viewParent.getChildAt(i);
				int keyId = child.getId();
				int index = Arrays.binarySearch(ignoreTag, keyId);
				if (child.getVisibility() != View.GONE && (index < 0)) {

					if (child instanceof Button || child instanceof EditText) {
						// Only direct children are checked, not nested groups.
						if (((TextView) child).getText().toString().length() == 0) {

							FocusHelper.requestFocusView(child);
							child.startAnimation(AnimationUtils.loadAnimation(
									mContext, R.anim.shake));
							return false;
						}

					}
				}
			}
			return true;
		} catch (Exception e) {
		}
		// Any exception is treated as a failed check.
		return false;
	}
}
