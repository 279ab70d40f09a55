/*
 * Stand-in for the Google Calendar API v3 model, which no registry serves in a form that fits
 * google-api-client 1.6.0-beta (Central's google-api-services-calendar starts later and uses
 * another package). JSON model on GenericJson with the v3 field names; only the members the app
 * calls. The start or end of an event: a date-time with its time zone, or a date for all-day
 * events.
 */
package com.google.api.calendar.v3.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.DateTime;
import com.google.api.client.util.Key;

public final class EventDateTime extends GenericJson {
	/** All-day date, "yyyy-mm-dd". */
	@Key
	private String date;

	@Key
	private DateTime dateTime;

	@Key
	private String timeZone;

	public EventDateTime setDate(String date) {
		this.date = date;
		return this;
	}

	public EventDateTime setDateTime(DateTime dateTime) {
		this.dateTime = dateTime;
		return this;
	}

	public EventDateTime setTimeZone(String timeZone) {
		this.timeZone = timeZone;
		return this;
	}
}
