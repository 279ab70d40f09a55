/*
 * Stand-in for the tracker of the Google Analytics for Android SDK v1, which no registry serves,
 * with the members that the app calls.
 * Hits are kept in memory and sent every dispatch period through the project's HttpDispatcher.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public final class GoogleAnalyticsTracker {
  private static final String LOG_TAG = "UsageTracker";

  private static GoogleAnalyticsTracker instance;

  private final List<Hit> pending = new ArrayList<Hit>();
  private final Random random = new Random();
  private final int visitorId = new Random().nextInt(Integer.MAX_VALUE);
  private long nextHitId = 1;
  private String accountId;
  private long sessionStart;
  private int sessionCount;
  private int dispatchPeriod;
  private boolean anonymizeIp;
  private boolean debug;
  private boolean dispatching;
  private Dispatcher dispatcher;
  private Handler handler;

  private final Runnable dispatchRunner = new Runnable() {
    @Override
    public void run() {
      dispatch();
      if (handler != null && dispatchPeriod > 0) {
        handler.postDelayed(this, dispatchPeriod * 1000L);
      }
    }
  };

  private final Dispatcher.DispatchCallback callback = new Dispatcher.DispatchCallback() {
    @Override
    public void hitDispatched(long hitId) {
      synchronized (GoogleAnalyticsTracker.this) {
        for (Iterator<Hit> it = pending.iterator(); it.hasNext();) {
          if (it.next().hitId == hitId) {
            it.remove();
            break;
          }
        }
      }
    }

    @Override
    public void dispatchFinished() {
      synchronized (GoogleAnalyticsTracker.this) {
        dispatching = false;
      }
    }
  };

  private GoogleAnalyticsTracker() {
  }

  /** getInstance */
  public static synchronized GoogleAnalyticsTracker getInstance() {
    if (instance == null) {
      instance = new GoogleAnalyticsTracker();
    }
    return instance;
  }

  /** startNewSession: starts a session for the account and dispatches every period seconds. */
  public synchronized void startNewSession(String accountId, int dispatchPeriod, Context context) {
    this.accountId = accountId;
    this.sessionStart = System.currentTimeMillis() / 1000;
    this.sessionCount++;
    if (dispatcher == null) {
      dispatcher = new HttpDispatcher();
      dispatcher.setDryRun(AnalyticsConfig.getInstance().isDryRun());
      dispatcher.startDispatching(callback);
    }
    handler = new Handler(context.getMainLooper());
    setDispatchPeriod(dispatchPeriod);
  }

  /** setDispatchPeriod: seconds between dispatches; 0 or less stops periodic dispatching. */
  public synchronized void setDispatchPeriod(int dispatchPeriod) {
    this.dispatchPeriod = dispatchPeriod;
    if (handler != null) {
      handler.removeCallbacks(dispatchRunner);
      if (dispatchPeriod > 0) {
        handler.postDelayed(dispatchRunner, dispatchPeriod * 1000L);
      }
    }
  }

  /** trackPageView */
  public synchronized void trackPageView(String page) {
    record("utmp=" + encode(page));
  }

  /** trackEvent */
  public synchronized void trackEvent(String category, String action, String label, int value) {
    StringBuilder event = new StringBuilder("5(").append(escape(category)).append('*')
        .append(escape(action));
    if (label != null) {
      event.append('*').append(escape(label));
    }
    event.append(")(").append(value).append(')');
    record("utmt=event&utme=" + encode(event.toString()));
  }

  /** setAnonymizeIp */
  public synchronized void setAnonymizeIp(boolean anonymizeIp) {
    this.anonymizeIp = anonymizeIp;
  }

  /** setDebug */
  public synchronized void setDebug(boolean debug) {
    this.debug = debug;
  }

  /** setDryRun */
  public synchronized void setDryRun(boolean dryRun) {
    AnalyticsConfig.getInstance().setDryRun(dryRun);
    if (dispatcher != null) {
      dispatcher.setDryRun(dryRun);
    }
  }

  /**
   * Hits tracked before a session is started have no account and are dropped.
   */
  private void record(String params) {
    if (accountId == null) {
      Log.w(LOG_TAG, "No session started: hit dropped");
      return;
    }
    StringBuilder query = new StringBuilder("utmwv=4.6ma");
    query.append("&utmn=").append(random.nextInt(Integer.MAX_VALUE));
    query.append('&').append(params);
    query.append("&utmcs=UTF-8");
    query.append("&utmac=").append(encode(accountId));
    query.append("&utmcc=").append(encode("__utma=1." + visitorId + "." + sessionStart + "."
        + sessionStart + "." + sessionStart + "." + sessionCount + ";"));
    if (anonymizeIp) {
      query.append("&aip=1");
    }
    Hit hit = new Hit(nextHitId++, query.toString());
    pending.add(hit);
    if (debug) {
      Log.d(LOG_TAG, "Stored hit " + hit.hitId + ": " + hit.gifRequestParams);
    }
  }

  /**
   * Hands every stored hit to the dispatcher unless a batch is still being sent.
   */
  private synchronized void dispatch() {
    // Private here, so the app cannot force a send. The SDK's tracker offers dispatch() as a
    // public call that returns whether a dispatch began.
    if (dispatching || dispatcher == null || pending.isEmpty()) {
      return;
    }
    dispatching = true;
    if (debug) {
      Log.d(LOG_TAG, "Sending " + pending.size() + " hits");
    }
    dispatcher.dispatchHits(pending.toArray(new Hit[pending.size()]));
  }

  private static String escape(String value) {
    return value.replace("'", "'0").replace(")", "'1").replace("*", "'2").replace("!", "'3");
  }

  private static String encode(String value) {
    try {
      return URLEncoder.encode(value, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new AssertionError(e);
    }
  }
}
