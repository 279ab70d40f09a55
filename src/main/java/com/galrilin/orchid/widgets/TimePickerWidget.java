/*
 * Provides a TimePicker that snaps the minute to 0, 15, 30 or 45. Each change reaches
 * timeChangedListener, which infers the direction of the step by comparing the raw minute with
 * snappedMinute and then writes back the snapped value. While it writes, it swaps in
 * noOpTimeListener so its own setCurrentMinute and setCurrentHour calls don't re-enter it, and
 * afterwards it reinstalls itself. The constructors register the listener and keep child views
 * from taking focus.
 */
package com.galrilin.orchid.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TimePicker;

public class TimePickerWidget extends TimePicker {

    /**
     * The last snapped minute, 0 to 45 in steps of 15; it is kept between callbacks to tell an
     * increment from a decrement.
     */
    private int snappedMinute = 0;
    private TimePicker.OnTimeChangedListener noOpTimeListener = new TimePicker.OnTimeChangedListener() {
	@Override
	public final void onTimeChanged(TimePicker view, int hourOfDay,
		int minute) {
	    // Ignores changes while the minute is being snapped
	}
    };

    public TimePickerWidget(Context context) {
	super(context);
	this.setOnTimeChangedListener(timeChangedListener);
	// Child views cannot take focus; the picker itself receives it.
	this.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
    }

    public TimePickerWidget(Context context, AttributeSet attrs) {
	super(context, attrs);
	this.setOnTimeChangedListener(timeChangedListener);
	this.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
    }

    public TimePickerWidget(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	this.setOnTimeChangedListener(timeChangedListener);
	this.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * A field initializer runs before each constructor body, so this is already set when the
     * constructors register it.
     */
    TimePicker.OnTimeChangedListener timeChangedListener = new TimePicker.OnTimeChangedListener() {
	@Override
	public final void onTimeChanged(TimePicker view, int hourOfDay,
		int minute) {
	    view.setOnTimeChangedListener(noOpTimeListener);
	    if (minute == 0) {
		// A raw 0 always snaps to 0.
		snappedMinute = 0;
	    } else if (minute != snappedMinute) {
		if (minute == 59) {
		    // 59 comes from stepping down past 0, so the minute wraps to 45; the hour is not
		    // changed on this path.
		    snappedMinute = 45; // 0,15,30,45 are snap values
		} else if (minute >= snappedMinute) {
		    // Stepping up: for example, 15 raised to 16 becomes 30.
		    snappedMinute += 15;
		    if ((snappedMinute % 60) == 0) {
			// From 45, a step up reaches 60, so the hour goes up by one and the minute becomes 0.
			setCurrentHour(getCurrentHour() + 1);
			snappedMinute = 0;
		    }
		} else {
		    // Stepping down: for example, 30 lowered to 29 becomes 15.
		    snappedMinute -= 15;
		}
	    }
	    view.setCurrentMinute(snappedMinute);
	    // Reinstalls the real listener only after both writes, so the snapped values aren't
	    // snapped again.
	    view.setOnTimeChangedListener(timeChangedListener);
	}
    };

    public final void resetTime() {
	// Cleared first, so callbacks from the two setters start from 0.
	snappedMinute = 0;
	setCurrentHour(0);
	setCurrentMinute(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	// The key handlers only log at info level and then defer to TimePicker.
	Log.i("TimePickerWidget", "onKeyDown Function");
	return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
	Log.i("TimePickerWidget", "onKeyMultiple Function");

	return super.onKeyMultiple(keyCode, repeatCount, event);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
	Log.i("TimePickerWidget", "onKeyMultiple Function");

	return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
	Log.i("TimePickerWidget", "onKeyMultiple Function");
	return super.onKeyUp(keyCode, event);
    }

    @Override
    public void setCurrentMinute(Integer currentMinute) {
	super.setCurrentMinute(currentMinute);
    }
}
