/*
 * Client for Calendar API v3 over the google-api-client JSON stack, created through Builder with a
 * transport and a JSON factory. events() returns an Events factory whose methods build list,
 * insert, update and delete requests for events. Each request is passed through the client's
 * initialize hook before it is returned, so the caller sets its own options afterwards and then
 * executes. Requests are inner classes bound to this client through Calendar2.this. The other
 * resource classes have no members.
 */
package com.google.api.calendar;

import com.google.api.calendar.v3.model.Event;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.googleapis.services.GoogleClient;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpMethod;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.json.JsonHttpClient;
import com.google.api.client.http.json.JsonHttpRequestInitializer;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.Key;

import java.io.IOException;

public final class Calendar2 extends GoogleClient {

  @Key private String alt;

  @Key private String fields;

  @Deprecated private String applicationName;
  @Deprecated private String rootUrl = "https://www.googleapis.com";
  @Deprecated private String servicePath = "/calendar/v3/";

  @Key private String key;

  @Key private String oauthToken;

  @Key private Boolean prettyPrint;

  @Key private String quotaUser;

  @Key private String userIp;

  public static Builder newBuilder(
      HttpTransport transport, JsonFactory jsonFactory) {
    return new Builder(transport, jsonFactory);
  }

  /**
   * Package-private, so instances come from Builder.build.
   */
  Calendar2(HttpTransport transport,
      JsonHttpRequestInitializer jsonHttpRequestInitializer,
      HttpRequestInitializer httpRequestInitializer,
      JsonFactory jsonFactory,
      String baseUrl,
      String applicationName) {
    super(transport, jsonHttpRequestInitializer, httpRequestInitializer,
        jsonFactory, baseUrl, applicationName);
  }

  @Deprecated public final Acl acl = new Acl();

  public final class Acl {
  }

  @Deprecated public final CalendarList calendarList = new CalendarList();

  public final class CalendarList {
  }

  @Deprecated public final Calendars calendars = new Calendars();

  public final class Calendars {
  }

  @Deprecated public final Channels channels = new Channels();

  public final class Channels {
  }

  @Deprecated public final Colors colors = new Colors();

  public final class Colors {
  }

  @Deprecated public final Freebusy freebusy = new Freebusy();

  public final class Freebusy {
  }

  @Deprecated public final Events events = new Events();

  /**
   * Returns a new Events factory on each call; the factories hold no state of their own.
   */
  public Events events() {
    return new Events();
  }

  public final class Events {

    public ListRequest list(String calendarId) throws IOException {
      ListRequest listRequest = new ListRequest(calendarId);
      // Applies the client's per-request initialization before the caller sets parameters, so
      // later settings on the request win.
      initialize(listRequest);
      return listRequest;
    }

    public Insert insert(String calendarId, Event content) throws IOException {
      Insert insert = new Insert(calendarId, content);
      initialize(insert);
      return insert;
    }

    public Update update(String calendarId, String eventId, Event content) throws IOException {
      Update update = new Update(calendarId, eventId, content);
      initialize(update);
      return update;
    }

    public Delete delete(String calendarId, String eventId) throws IOException {
      Delete delete = new Delete(calendarId, eventId);
      initialize(delete);
      return delete;
    }

    public class ListRequest extends CalendarRequest {
      @Key("calendarId") private String calendarId;

      @Key("iCalUID") private String iCalUID;
      @Key("maxAttendees") private Integer maxAttendees;
      @Key("maxResults") private Integer maxResults;
      @Key("orderBy") private String orderBy;
      @Key("pageToken") private String pageToken;
      @Key("q") private String q;
      @Key("showDeleted") private Boolean showDeleted;
      @Key("showHiddenInvitations") private Boolean showHiddenInvitations;
      @Key("singleEvents") private Boolean singleEvents;
      @Key("timeMax") private String timeMax;
      @Key("timeMin") private String timeMin;
      @Key("timeZone") private String timeZone;
      @Key("updatedMin") private String updatedMin;

      private ListRequest(String calendarId) {
        super(Calendar2.this, HttpMethod.GET, "calendars/{calendarId}/events", null);
        this.calendarId = calendarId;
      }

      /**
       * Pass the page token from a previous response to fetch the next page of events; returns
       * this for chaining.
       */
      public ListRequest withPageToken(String pageToken) {
        this.pageToken = pageToken;
        return this;
      }

      /**
       * Sends the GET, parses the JSON body into an Events model and attaches the HTTP response
       * headers to it.
       */
      public com.google.api.calendar.v3.model.Events executeAndParse()
          throws IOException {
        HttpResponse response = executeUnparsed();
        com.google.api.calendar.v3.model.Events events =
            response.parseAs(com.google.api.calendar.v3.model.Events.class);
        events.setResponseHeaders(response.getHeaders());
        return events;
      }
    }

    /**
     * POSTs the event as the JSON request body to the calendar's events collection.
     */
    public class Insert extends CalendarRequest {
      @Key("calendarId") private String calendarId;

      @Key("sendNotifications") private Boolean sendNotifications;

      private Event body;

      private Insert(String calendarId, Event content) {
        super(Calendar2.this, HttpMethod.POST, "calendars/{calendarId}/events",
            content);
        this.calendarId = calendarId;
        this.body = content;
      }

      /**
       * Becomes the sendNotifications query parameter; null leaves it out.
       */
      public Insert withSendNotifications(Boolean shouldSendNotifications) {
        this.sendNotifications = shouldSendNotifications;
        return this;
      }

      /**
       * Parses the created event returned by the server and attaches the response headers.
       */
      public Event executeAndParse() throws IOException {
        HttpResponse response = executeUnparsed();
        Event event = response.parseAs(Event.class);
        event.setResponseHeaders(response.getHeaders());
        return event;
      }
    }

    /** Updates the entire contents of an existing event. */
    public class Update extends CalendarRequest {
      @Key("calendarId") private String calendarId;
      @Key("eventId") private String eventId;

      @Key("sendNotifications") private Boolean sendNotifications;

      private Event body;

      private Update(String calendarId, String eventId, Event content) {
        // PUT replaces the whole stored event with content; both ids fill the URI template.
        super(Calendar2.this, HttpMethod.PUT, "calendars/{calendarId}/events/{eventId}",
            content);
        this.calendarId = calendarId;
        this.eventId = eventId;
        this.body = content;
      }

      public Event executeAndParse() throws IOException {
        HttpResponse response = executeUnparsed();
        Event event = response.parseAs(Event.class);
        event.setResponseHeaders(response.getHeaders());
        return event;
      }
    }

    /**
     * Sends a DELETE with no body for one event.
     */
    public class Delete extends CalendarRequest {
      @Key("calendarId") private String calendarId;
      @Key("eventId") private String eventId;

      @Key("sendNotifications") private Boolean sendNotifications;

      private Delete(String calendarId, String eventId) {
        super(Calendar2.this, HttpMethod.DELETE, "calendars/{calendarId}/events/{eventId}", null);
        this.calendarId = calendarId;
        this.eventId = eventId;
      }

      public void executeAndIgnore() throws IOException {
        // The response body is not parsed; ignore() closes its content.
        executeUnparsed().ignore();
      }
    }
  }

  /**
   * The base URL is fixed to the Calendar v3 endpoint. The with* methods return this Builder type
   * for chaining, while the set* overrides return the JsonHttpClient.Builder type.
   */
  public static final class Builder extends GoogleClient.Builder {

    Builder(HttpTransport transport, JsonFactory jsonFactory) {
      super(transport, jsonFactory, new GenericUrl("https://www.googleapis.com/calendar/v3/"));
    }

    public Builder withHttpRequestInitializer(
        HttpRequestInitializer httpRequestInitializer) {
      super.setHttpRequestInitializer(httpRequestInitializer);
      return this;
    }

    public Builder withJsonHttpRequestInitializer(
        JsonHttpRequestInitializer jsonHttpRequestInitializer) {
      super.setJsonHttpRequestInitializer(jsonHttpRequestInitializer);
      return this;
    }

    public Builder withApplicationName(String applicationName) {
      super.setApplicationName(applicationName);
      return this;
    }

    @Override
    public Calendar2 build() {
      // Snapshots the builder's current settings; later builder changes do not affect the built
      // client.
      return new Calendar2(getTransport(),
          getJsonHttpRequestInitializer(),
          getHttpRequestInitializer(),
          getJsonFactory(),
          getBaseUrl().build(),
          getApplicationName());
    }

    @Override
    public JsonHttpClient.Builder setApplicationName(String applicationName) {
      super.setApplicationName(applicationName);
      return this;
    }

    @Override
    public JsonHttpClient.Builder setHttpRequestInitializer(
        HttpRequestInitializer httpRequestInitializer) {
      super.setHttpRequestInitializer(httpRequestInitializer);
      return this;
    }

    @Override
    public JsonHttpClient.Builder setJsonHttpRequestInitializer(
        JsonHttpRequestInitializer jsonHttpRequestInitializer) {
      super.setJsonHttpRequestInitializer(jsonHttpRequestInitializer);
      return this;
    }
  }

  @Override
  public String getApplicationName() {
    // Returns the local applicationName field when it is non-null; otherwise returns the name
    // given at construction.
    return (applicationName == null) ? super.getApplicationName() : applicationName;
  }

  @Override
  public String getBaseUrl() {
    // With the default values, rootUrl plus servicePath equals the standard endpoint, so the URL
    // given to the constructor is returned. Only different values replace it.
    String baseUrl = rootUrl + servicePath;
    if ("https://www.googleapis.com/calendar/v3/".equals(baseUrl)) {
      return super.getBaseUrl();
    }
    return baseUrl;
  }
}
