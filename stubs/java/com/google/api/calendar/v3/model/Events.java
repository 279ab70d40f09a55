/*
 * Stand-in for the Google Calendar API v3 model, which no registry serves in a form that fits
 * google-api-client 1.6.0-beta. JSON model on GenericJson with the v3 field names; only the
 * members the app calls. One page of a calendar's event list.
 */
package com.google.api.calendar.v3.model;

import com.google.api.client.http.HttpHeaders;
import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

import java.util.List;

public final class Events extends GenericJson {
	@Key
	private List<Event> items;

	@Key
	private String nextPageToken;

	/** Headers of the response this list was parsed from; not part of the JSON. */
	private HttpHeaders responseHeaders;

	public List<Event> getItems() {
		return items;
	}

	public Events setItems(List<Event> items) {
		this.items = items;
		return this;
	}

	public String getNextPageToken() {
		return nextPageToken;
	}

	public void setResponseHeaders(HttpHeaders responseHeaders) {
		this.responseHeaders = responseHeaders;
	}
}
