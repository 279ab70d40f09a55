/*
 * Adapts a CalendarEvent to CalendarDBResult, using its start date as the date, passing through
 * its id and title, and always reporting EVENT.
 */
package com.galrilin.orchid.beans;

import java.util.Date;

public class CalendarEventDBResult extends CalendarDBResult<CalendarEvent> {

	public CalendarEventDBResult(CalendarEvent object) {
		super(object);
	}

	@Override
	public Date getDate() {
		// Returns the event's start date; when no event is wrapped, getObject returns null and
		// this call throws.
		return getObject().getStartDate();
	}

	@Override
	public String getInternalId() {
		return getObject().getInternalId();
	}

	@Override
	public String getTitle() {
		return getObject().getTitle();
	}

	@Override
	public CalendarItemType getType() {
		return CalendarItemType.EVENT;
	}

}
