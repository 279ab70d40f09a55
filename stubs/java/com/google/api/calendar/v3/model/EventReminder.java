/*
 * Stand-in for the Google Calendar API v3 model, which no registry serves in a form that fits
 * google-api-client 1.6.0-beta. JSON model on GenericJson with the v3 field names; only the
 * members the app calls. One reminder override of an event.
 */
package com.google.api.calendar.v3.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class EventReminder extends GenericJson {
	/** "email", "sms" or "popup". */
	@Key
	private String method;

	/** Minutes before the start of the event. */
	@Key
	private Integer minutes;

	public EventReminder setMethod(String method) {
		this.method = method;
		return this;
	}

	public EventReminder setMinutes(Integer minutes) {
		this.minutes = minutes;
		return this;
	}
}
