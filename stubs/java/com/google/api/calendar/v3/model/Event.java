/*
 * Stand-in for the Google Calendar API v3 model, which no registry serves in a form that fits
 * google-api-client 1.6.0-beta (Central's google-api-services-calendar starts later and uses
 * another package). JSON model on GenericJson with the v3 field names; only the members the app
 * calls. One calendar event, with its creator, organizer, extended properties and reminders.
 */
package com.google.api.calendar.v3.model;

import com.google.api.client.http.HttpHeaders;
import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.util.List;
import java.util.Map;

public final class Event extends GenericJson {
	@Key
	private String id;

	/** "confirmed", "tentative" or "cancelled". */
	@Key
	private String status;

	/** Title of the event. */
	@Key
	private String summary;

	@Key
	private String description;

	@Key
	private String location;

	@Key
	private String colorId;

	/** "default", "public", "private" or "confidential". */
	@Key
	private String visibility;

	@Key
	private EventDateTime start;

	/** Exclusive end of the event. */
	@Key
	private EventDateTime end;

	@Key
	private EventDateTime originalStartTime;

	@Key
	private Creator creator;

	@Key
	private Organizer organizer;

	@Key
	private List<EventAttendee> attendees;

	/** RRULE, RDATE and EXDATE lines. */
	@Key
	private List<String> recurrence;

	@Key
	private ExtendedProperties extendedProperties;

	@Key
	private Reminders reminders;

	/** Headers of the response this event was parsed from; not part of the JSON. */
	private HttpHeaders responseHeaders;

	public String getId() {
		return id;
	}

	public String getStatus() {
		return status;
	}

	public Event setStatus(String status) {
		this.status = status;
		return this;
	}

	public String getSummary() {
		return summary;
	}

	public Event setSummary(String summary) {
		this.summary = summary;
		return this;
	}

	public Event setDescription(String description) {
		this.description = description;
		return this;
	}

	public Event setLocation(String location) {
		this.location = location;
		return this;
	}

	public Event setColorId(String colorId) {
		this.colorId = colorId;
		return this;
	}

	public Event setVisibility(String visibility) {
		this.visibility = visibility;
		return this;
	}

	public Event setStart(EventDateTime start) {
		this.start = start;
		return this;
	}

	public Event setEnd(EventDateTime end) {
		this.end = end;
		return this;
	}

	public Event setOriginalStartTime(EventDateTime originalStartTime) {
		this.originalStartTime = originalStartTime;
		return this;
	}

	public Event setCreator(Creator creator) {
		this.creator = creator;
		return this;
	}

	public Event setOrganizer(Organizer organizer) {
		this.organizer = organizer;
		return this;
	}

	public Event setAttendees(List<EventAttendee> attendees) {
		this.attendees = attendees;
		return this;
	}

	public Event setRecurrence(List<String> recurrence) {
		this.recurrence = recurrence;
		return this;
	}

	public ExtendedProperties getExtendedProperties() {
		return extendedProperties;
	}

	public Event setExtendedProperties(ExtendedProperties extendedProperties) {
		this.extendedProperties = extendedProperties;
		return this;
	}

	public Reminders getReminders() {
		return reminders;
	}

	public Event setReminders(Reminders reminders) {
		this.reminders = reminders;
		return this;
	}

	public void setResponseHeaders(HttpHeaders responseHeaders) {
		this.responseHeaders = responseHeaders;
	}

	/** Who created the event. */
	public static final class Creator extends GenericJson {
		@Key
		private String displayName;

		public Creator setDisplayName(String displayName) {
			this.displayName = displayName;
			return this;
		}
	}

	/** Who organizes the event. */
	public static final class Organizer extends GenericJson {
		@Key
		private String displayName;

		public Organizer setDisplayName(String displayName) {
			this.displayName = displayName;
			return this;
		}
	}

	/** Key/value pairs stored with the event; "private" ones are seen only by this calendar. */
	public static final class ExtendedProperties extends GenericJson {
		/**
		 * Only the private map is kept; v3 also stores a shared map of properties with the event.
		 */
		@Key("private")
		private Map<String, String> privateProperties;

		public Map<String, String> getPrivate() {
			return privateProperties;
		}

		public ExtendedProperties setPrivate(Map<String, String> privateProperties) {
			this.privateProperties = privateProperties;
			return this;
		}
	}

	/** Whether the calendar's default reminders apply, and the event's own reminders. */
	public static final class Reminders extends GenericJson {
		@Key
		private List<EventReminder> overrides;

		@Key
		private Boolean useDefault;

		public Reminders setOverrides(List<EventReminder> overrides) {
			this.overrides = overrides;
			return this;
		}

		public Reminders setUseDefault(Boolean useDefault) {
			this.useDefault = useDefault;
			return this;
		}
	}
}
