/*
 * Stand-in for the Google Calendar API v3 model, which no registry serves in a form that fits
 * google-api-client 1.6.0-beta. JSON model on GenericJson with the v3 field names; only the
 * members the app calls. One attendee of an event.
 */
package com.google.api.calendar.v3.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

public final class EventAttendee extends GenericJson {
	@Key
	private String displayName;

	@Key
	private String email;

	@Key
	private Boolean optional;

	/** "needsAction", "declined", "tentative" or "accepted". */
	@Key
	private String responseStatus;

	public EventAttendee setDisplayName(String displayName) {
		this.displayName = displayName;
		return this;
	}

	public EventAttendee setEmail(String email) {
		this.email = email;
		return this;
	}

	public EventAttendee setOptional(Boolean optional) {
		this.optional = optional;
		return this;
	}

	public EventAttendee setResponseStatus(String responseStatus) {
		this.responseStatus = responseStatus;
		return this;
	}
}
