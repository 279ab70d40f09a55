/*
 * Stand-in for part of the Google Analytics for Android SDK v1, which no registry serves: the
 * process-wide settings the project's copies of HttpDispatcher and HttpConnection read.
 */
package com.google.android.apps.analytics;

/**
 * Holds the dry-run setting; in dry-run mode requests and responses are logged.
 */
final class AnalyticsConfig {
  private static final AnalyticsConfig instance = new AnalyticsConfig();

  private volatile boolean dryRun;

  private AnalyticsConfig() {
  }

  static AnalyticsConfig getInstance() {
    return instance;
  }

  boolean isDryRun() {
    return dryRun;
  }

  void setDryRun(boolean dryRun) {
    this.dryRun = dryRun;
  }
}
