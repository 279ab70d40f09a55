/*
 * Carries calendar events on top of the inherited envelope fields: a list of events and one single
 * event.
 */
package com.galrilin.orchid.serialization.parsedBean;

import com.galrilin.orchid.beans.CalendarEvent;

import java.util.ArrayList;
import java.util.List;

public class EventsParsedBean extends BaseParsedBean {
	/**
	 * Starts as an empty list, so getCalendarEventList returns an empty list rather than null
	 * until setCalendarEventList replaces it; calendarEvent stays null until set.
	 */
	private List<CalendarEvent> calendarEventList = new ArrayList<CalendarEvent>();
	private CalendarEvent calendarEvent;

	public CalendarEvent getCalendarEvent() {
		return calendarEvent;
	}

	public List<CalendarEvent> getCalendarEventList() {
		return calendarEventList;
	}

	public void setCalendarEvent(CalendarEvent calendarEvent) {
		this.calendarEvent = calendarEvent;
	}

	public void setCalendarEventList(List<CalendarEvent> calendarEventList) {
		this.calendarEventList = calendarEventList;
	}
}
