/*
 * Stand-in for part of the Google Analytics for Android SDK v1, which no registry serves: the
 * dispatcher contract that the project's copy of HttpDispatcher implements. Only the members
 * HttpDispatcher and the tracker stand-in use.
 */
package com.google.android.apps.analytics;

/**
 * Sends batches of hits to the analytics host and reports each acknowledged hit.
 */
interface Dispatcher {
  /**
   * Told about each hit the server acknowledged and about the end of every batch.
   */
  interface DispatchCallback {
    void hitDispatched(long hitId);

    void dispatchFinished();
  }

  void startDispatching(DispatchCallback callback);

  void dispatchHits(Hit[] hits);

  void setDryRun(boolean dryRun);
}
