/*
 * Base type for Calendar requests: it forwards the method, URI template and body to
 * JsonHttpRequest and adds the standard query parameters.
 */
package com.google.api.calendar;

import com.google.api.client.http.HttpMethod;
import com.google.api.client.http.json.JsonHttpClient;
import com.google.api.client.http.json.JsonHttpRequest;
import com.google.api.client.util.Key;

public class CalendarRequest extends JsonHttpRequest {
  @Key private String alt;
  @Key private String fields;
  @Key private String key;
  @Key private String oauthToken;
  @Key private Boolean prettyPrint;
  @Key private String quotaUser;
  @Key private String userIp;

  public CalendarRequest(JsonHttpClient client,
      HttpMethod httpMethod, String uriTemplate, Object content) {
    super(client, httpMethod, uriTemplate, content);
  }

  /** Sets the API key sent with the request. */
  public CalendarRequest withKey(String key) {
    // Returns this for chaining.
    this.key = key;
    return this;
  }
}
