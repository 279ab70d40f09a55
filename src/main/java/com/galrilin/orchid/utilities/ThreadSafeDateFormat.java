/*
 * Wraps one SimpleDateFormat and synchronises every method on the wrapper, so a single instance
 * can be shared between threads. The formatter uses the device's default time zone on each call
 * until setTimeZone is called. That call sets customTimeZone, which fixes the zone from then on.
 */
package com.galrilin.orchid.utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class ThreadSafeDateFormat {
	private SimpleDateFormat format;
	private boolean customTimeZone;

	public ThreadSafeDateFormat() {
		format = new SimpleDateFormat();
	}

	public ThreadSafeDateFormat(String pattern) {
		format = new SimpleDateFormat(pattern);
	}

	private void applyDefaultTimeZone() {
		if (!customTimeZone) {
			format.setTimeZone(TimeZone.getDefault());
		}
	}

	public final synchronized String formatDate(final Date date) {
		// Unless a zone was set, the default zone is applied again on each call, so the current device zone is used.
		this.applyDefaultTimeZone();
		return format.format(date);
	}

	public final synchronized Date parseDate(final String date) throws ParseException {
		this.applyDefaultTimeZone();
		return format.parse(date);
	}

	public final synchronized void setTimeZone(final TimeZone timeZone) {
		format.setTimeZone(timeZone);
		customTimeZone = true;
	}

	@Override
	public final synchronized Object clone() {
		// Returns a copy of the wrapped SimpleDateFormat, not a new wrapper.
		return format.clone();
	}

	@Override
	public final synchronized boolean equals(final Object obj) {
		// Equality and the hash code delegate to the wrapped formatter.
		return format.equals(obj);
	}

	@Override
	public final synchronized int hashCode() {
		return format.hashCode();
	}

	@Override
	public final synchronized String toString() {
		return format.toString();
	}
}
