/*
 * Every public method wraps its request in a CalendarCall and hands it to execute. execute builds
 * a fresh client and runs the call; on a 401 it asks OAuthManager for a new token and runs the
 * call once more with a new client. Any IOException left over, including one from the retry, is
 * logged and rethrown as CalendarException. Each client reads the token when it is built and
 * installs SERVER_OVERRIDE on its requests, so the property is read again for every request.
 */
package com.galrilin.orchid.utilities;

import android.content.Context;
import android.os.Handler;

import com.google.api.calendar.Calendar2;
import com.google.api.calendar.v3.model.Event;
import com.google.api.calendar.v3.model.Events;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpExecuteInterceptor;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates, updates, deletes and lists events of a Google calendar (Calendar API v3) with the
 * token OAuthManager holds. When the system property "orchid.server" is set (e.g.
 * http://127.0.0.1:8080), scheme, host and port of the API's base URL
 * https://www.googleapis.com/calendar/v3/ are replaced by it; the path is kept.
 */
public final class CalendarEvents {
	private static final String logTag = "CalendarEvents";

	/**
	 * Any failure of a calendar call; the cause holds the transport or HTTP error.
	 */
	public static final class CalendarException extends IOException {
		private static final long serialVersionUID = 1L;

		public CalendarException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/**
	 * One call on the calendar client; run again with a new client after a token refresh.
	 */
	private interface CalendarCall<T> {
		T run(Calendar2 calendar) throws IOException;
	}

	private CalendarEvents() {
	}

	/**
	 * Adds the event to the calendar and returns it as the server stored it.
	 */
	public static Event createEvent(final Event event, final String calendarId, Context context,
			Handler handler) throws CalendarException {
		return execute("create event", new CalendarCall<Event>() {
			@Override
			public Event run(Calendar2 calendar) throws IOException {
				return calendar.events().insert(calendarId, event).executeAndParse();
			}
		}, context, handler);
	}

	/**
	 * Replaces the stored event of the same id and returns it as the server stored it.
	 */
	public static Event updateEvent(final Event event, final String calendarId, Context context,
			Handler handler) throws CalendarException {
		return execute("update event", new CalendarCall<Event>() {
			@Override
			public Event run(Calendar2 calendar) throws IOException {
				// The event's own id selects the stored event, so the event must have one.
				return calendar.events().update(calendarId, event.getId(), event).executeAndParse();
			}
		}, context, handler);
	}

	/**
	 * Removes the event from the calendar and returns the event given.
	 */
	public static Event deleteEvent(final Event event, final String calendarId, Context context,
			Handler handler) throws CalendarException {
		return execute("delete event", new CalendarCall<Event>() {
			@Override
			public Event run(Calendar2 calendar) throws IOException {
				// A delete returns nothing, so the given event is returned unchanged.
				calendar.events().delete(calendarId, event.getId()).executeAndIgnore();
				return event;
			}
		}, context, handler);
	}

	/**
	 * Lists every event of the calendar, following the pages of the list; the result holds the
	 * items of all pages.
	 */
	public static Events fetchAllEvents(final String calendarId, Context context, Handler handler)
			throws CalendarException {
		return execute("fetch events", new CalendarCall<Events>() {
			@Override
			public Events run(Calendar2 calendar) throws IOException {
				// Collects items across all pages; the first page supplies the other fields of the
				// result.
				List<Event> items = new ArrayList<Event>();
				Events first = null;
				String pageToken = null;
				do {
					// The first request goes out with a null page token, which starts the list
					// from the beginning.
					Events page = calendar.events().list(calendarId).withPageToken(pageToken)
							.executeAndParse();
					if (first == null) {
						first = page;
					}
					// A page without items adds nothing instead of failing.
					if (page.getItems() != null) {
						items.addAll(page.getItems());
					}
					pageToken = page.getNextPageToken();
				} while (pageToken != null);
				// first cannot be null here, since the loop body always runs at least once.
				first.setItems(items);
				return first;
			}
		}, context, handler);
	}

	/**
	 * Runs the call; when the server refuses the token (401), a new token is requested once and
	 * the call repeated.
	 */
	private static <T> T execute(String what, CalendarCall<T> call, Context context,
			Handler handler) throws CalendarException {
		try {
			// The inner try catches only the HTTP error of the first attempt; failures of the
			// retry fall to the outer catch, so the token is never refreshed twice.
			try {
				return call.run(buildClient());
			} catch (HttpResponseException e) {
				// Any status other than 401, or a login that fails, rethrows the first error
				// unchanged.
				if (e.getResponse().getStatusCode() != 401
						|| !OAuthManager.login(true, context, handler)) {
					throw e;
				}
				AppLog.info(logTag, "Token refreshed, retrying " + what);
				// A new client is built so that the refreshed token is read.
				return call.run(buildClient());
			}
		} catch (IOException e) {
			AppLog.errorWithError(logTag, "Could not " + what, e);
			throw new CalendarException("Could not " + what + ": " + e.getMessage(), e);
		}
	}

	private static Calendar2 buildClient() {
		// Read once, so a token change after the build does not reach this client.
		final String authToken = OAuthManager.getAuthToken();
		return Calendar2.newBuilder(new NetHttpTransport(), new GsonFactory())
				.withHttpRequestInitializer(new HttpRequestInitializer() {
					@Override
					public void initialize(HttpRequest request) {
						request.getHeaders().setAuthorization("Bearer " + authToken);
						// The interceptor runs on every request this client sends.
						request.setInterceptor(SERVER_OVERRIDE);
					}
				}).build();
	}

	/**
	 * Points the request at the "orchid.server" base when that property is set.
	 */
	private static final HttpExecuteInterceptor SERVER_OVERRIDE = new HttpExecuteInterceptor() {
		@Override
		public void intercept(HttpRequest request) throws IOException {
			// Read on every request, so a change to the property takes effect on the next request.
			String server = System.getProperty("orchid.server");
			if (server == null || server.length() == 0) {
				return;
			}
			URL base = new URL(server);
			GenericUrl url = request.getUrl();
			url.setScheme(base.getProtocol());
			url.setHost(base.getHost());
			// Only scheme, host and port change while path and query stay; a base without a port
			// gives -1, GenericUrl's value for no explicit port.
			url.setPort(base.getPort());
		}
	};
}
