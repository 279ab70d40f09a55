/*
 * Wraps a calendar object behind one abstract view of its date, internal id, title and item type,
 * so events, tasks and phone calls can be handled alike. The static factory picks the subclass
 * from the object's runtime type.
 */
package com.galrilin.orchid.beans;

import java.util.Date;

public abstract class CalendarDBResult<T extends CalendarObject> {

	public enum CalendarItemType {
		EVENT, TASK, PHONE_CALL
	};

	private T object;

	public CalendarDBResult(T object) {
		this.object = object;
	}

	/**
	 * Tests CalendarEvent, then Task, then PhoneCall. It returns null for a null argument, because
	 * instanceof is false for null, and also for any other CalendarObject subtype.
	 */
	public static CalendarDBResult<? extends CalendarObject> getCalendarDBResult(CalendarObject calendarObject) {
		CalendarDBResult<? extends CalendarObject> result = null;
		if (calendarObject instanceof CalendarEvent) {
			result = new CalendarEventDBResult((CalendarEvent) calendarObject);
		} else if (calendarObject instanceof Task) {
			result = new TaskDBResult((Task) calendarObject);
		} else if (calendarObject instanceof PhoneCall) {
			result = new PhoneCallDBResult((PhoneCall) calendarObject);
		}
		return result;
	}

	public abstract Date getDate();

	public abstract String getInternalId();

	public T getObject() {
		return object;
	}

	public abstract String getTitle();

	public abstract CalendarItemType getType();

	public void setObject(T object) {
		this.object = object;
	}

}
