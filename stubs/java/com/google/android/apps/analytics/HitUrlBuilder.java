/*
 * Stand-in for part of the Google Analytics for Android SDK v1, which no registry serves: builds
 * the request path of a hit for the project's copy of HttpDispatcher.
 */
package com.google.android.apps.analytics;

/**
 * Turns a hit's query string into the path of the tracking GIF request.
 */
final class HitUrlBuilder {
  private HitUrlBuilder() {
  }

  /**
   * Returns "/__utm.gif?" with the hit's parameters and the send time (utmht, in milliseconds).
   */
  static String build(String gifRequestParams, long sendTime) {
    return "/__utm.gif?" + gifRequestParams + "&utmht=" + sendTime;
  }
}
