/*
 * Stand-in for part of the Google Analytics for Android SDK v1, which no registry serves: one
 * recorded hit as the project's copy of HttpDispatcher reads it (hitId, gifRequestParams).
 */
package com.google.android.apps.analytics;

/**
 * One page view or event waiting to be sent; gifRequestParams is its query string without the
 * send time.
 */
final class Hit {
  final long hitId;
  final String gifRequestParams;

  Hit(long hitId, String gifRequestParams) {
    this.hitId = hitId;
    this.gifRequestParams = gifRequestParams;
  }
}
