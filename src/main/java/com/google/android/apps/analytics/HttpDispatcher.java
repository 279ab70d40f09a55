/*
 * Sends analytics hits to one HTTP host from a dedicated Looper thread. dispatchHits posts a
 * HitSender runnable to that thread's Handler. The runnable writes up to batchSize requests over
 * the shared HttpConnection, then reads the responses back. The ConnectionListener callbacks that
 * fire during that read update responseCode and batchSize and remove each acknowledged hit from
 * the sender's queue. startDispatching must run before dispatchHits, or hits are dropped. When the
 * dispatcher's dry-run flag is set, no socket is opened and each hit is acknowledged straight
 * away.
 */
package com.google.android.apps.analytics;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.io.IOException;
import java.net.Socket;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpEntityEnclosingRequest;

/**
 * Sends hits to the Google Analytics server on a background thread.
 *
 */
final class HttpDispatcher implements Dispatcher {
  /**
   * All of this state is read and written on this thread, inside HitSender.run and the listener
   * callbacks it triggers; only handler is touched from another thread.
   */
  private static final class DispatcherThread extends HandlerThread {
    private class ConnectionListener implements HttpConnection.ResponseListener {
      /**
       * Once the server closes a connection, every later round sends one request per connection.
       * Nothing resets batchSize to 30 for the life of this thread.
       */
      @Override public void onConnectionClose() {
        batchSize = 1;
      }

      @Override public void onBadStatus(int status) {
        // Stored so the next round can back off on 500 or 503; HttpConnection closes the
        // connection right after this call.
        responseCode = status;
      }

      @Override public void onResponseOk() {
        // Responses come back in request order, so the head of the current sender's queue is the
        // hit just acknowledged; polling removes it and reports its id.
        responseCode = 200;
        if (currentSender != null) {
          Hit hit = currentSender.nextHit();
          if (hit != null) {
            callback.hitDispatched(hit.hitId);
          }
        }
      }
    }

    /**
     * One batch of hits; the queue shrinks as the listener acknowledges hits, so whatever is left
     * after run ends was never confirmed.
     */
    private final class HitSender implements Runnable {
      private final LinkedList<Hit> pending;

      public HitSender(Hit[] hits) {
        pending = new LinkedList<Hit>();
        Collections.addAll(pending, hits);
      }

      public Hit nextHit() {
        return pending.poll();
      }

      /**
       * Runs at most 5 rounds, each sending up to batchSize pending hits and then reading their
       * responses. For example, 70 hits with batchSize 30 all answered 200 drain in three rounds:
       * 30, 30, then 10.
       */
      @Override public void run() {
        currentSender = this;
        final int maxAttempts = 5;
        int attempt = 0;
        while (attempt < maxAttempts && pending.size() > 0) {
          try {
            long waitTime = 0;
            // After a 500 or 503 it sleeps a random whole number of seconds below backoff, then
            // doubles backoff up to a cap of 256 (2, 4, ..., 128, 256). Any other code, including
            // the initial 0, resets backoff to 2 with no wait; responseCode carries over to the
            // next batch.
            if (responseCode == 500 || responseCode == 503) {
              waitTime = (long) (Math.random() * backoff);
              if (backoff < 256) {
                backoff *= 2;
              }
            } else {
              backoff = 2;
            }
            // convert to milliseconds
            Thread.sleep(waitTime * 1000);

            // This is the dispatcher's own dry-run flag; it decides whether anything goes to the
            // network, while AnalyticsConfig's flag only controls logging.
            boolean calledFromFakeThread = dispatcher.isDryRun();

            boolean dryRunMode = AnalyticsConfig.getInstance().isDryRun();
            if (dryRunMode && calledFromFakeThread) {
                Log.v("GoogleAnalyticsTracker", "dispatching hits in dry run mode");
            }

            for (int i = 0; i < pending.size() && i < batchSize; ++i) {
              Hit h = pending.get(i);
              String urlPath = HitUrlBuilder.build(h.gifRequestParams, System.currentTimeMillis());

              HttpEntityEnclosingRequest request;
              // Splits the built URL at '?'. For example, "/g?ab" gives path "/g" and data "ab". A
              // query of one character, as in "/g?a", gives empty data.
              int q = urlPath.indexOf('?');
              String path;
              String data;
              if (q < 0) {
                path = urlPath;
                data = "";
              } else {
                if (q > 0) {
                  path = urlPath.substring(0, q);
                } else {
                  path = "";
                }
                if (q < urlPath.length() - 2) {
                  data = urlPath.substring(q + 1);
                } else {
                  data = "";
                }
              }
              // Queries under 2036 chars go as a GET of the full URL. Longer ones go as a POST to
              // "/p" plus the path, with the query as a text body, so "/g" becomes "/p/g".
              if (data.length() < 2036) {
                request = new org.apache.http.message.BasicHttpEntityEnclosingRequest("GET", urlPath);
              } else {
                request = new org.apache.http.message.BasicHttpEntityEnclosingRequest("POST", "/p" + path);
                request.addHeader("Content-Length", Integer.toString(data.length()));
                request.addHeader("Content-Type", "text/plain");
                request.setEntity(new org.apache.http.entity.StringEntity(data));
              }

              // The port is appended to the Host header only when it is not 80.
              String hostHeader = dispatcher.httpHost.getHostName();
              if (dispatcher.httpHost.getPort() != 80) {
                hostHeader += ":" + dispatcher.httpHost.getPort();
              } 
              request.addHeader("Host", hostHeader);
              request.addHeader("User-Agent", userAgent);

              if (AnalyticsConfig.getInstance().isDryRun()) {
                  StringBuffer isMsg = new StringBuffer();
                  // dump the request headers
                  Header[] allHeaders = request.getAllHeaders();
                  for (Header header : allHeaders) {
                      isMsg.append(header.toString()).append("\n");
                  }
                  isMsg.append(request.getRequestLine().toString()).append("\n");
                  
                  Log.i("GoogleAnalyticsTracker", isMsg.toString());
              }

              // An oversize hit is acknowledged as if the server had returned 200, so it is
              // reported as dispatched and dropped rather than retried.
              if (data.length() > 8192) {
                Log.w("GoogleAnalyticsTracker", "Hit too long (> 8192 bytes)--not sent");
                responseListener.onResponseOk();
              } else if (calledFromFakeThread) {
                responseListener.onResponseOk();
              } else {
                // Open a new socket if the connection is not open.
                if (connection.context == null || !connection.context.isOpen()) {
                  org.apache.http.params.BasicHttpParams params = new org.apache.http.params.BasicHttpParams();
                  Socket socket = connection.connectionFactory.createSocket();
                  socket = connection.connectionFactory.connectSocket(
                      socket, connection.host.getHostName(), connection.host.getPort(), null, 0, params);
                  socket.setReceiveBufferSize(8192);
                  connection.context.bind(socket, params);
                }
                // Requests are pipelined: every request in the round is written before any
                // response is read.
                connection.context.sendRequestHeader((org.apache.http.HttpRequest) request);
                connection.context.sendRequestEntity(request);
              }
            }
            // readResponses flushes and then reads one response for each request not yet answered.
            if (!calledFromFakeThread) {
              connection.readResponses();
            }
            attempt++;
          } catch (InterruptedException e) {
            Log.w("GoogleAnalyticsTracker", "Couldn't sleep.", e);
            break;
          } catch (IOException e) {
            Log.w("GoogleAnalyticsTracker", "Problem with socket or streams.", e);
            break;
          } catch (org.apache.http.HttpException e) {
            Log.w("GoogleAnalyticsTracker", "Problem with http streams.", e);
            break;
          }
        }
        // Runs whether the loop ended normally or by an exception, so the callback always hears
        // that the batch finished.
        connection.close();
        callback.dispatchFinished();
        currentSender = null;
      }
    }

    private long backoff;
    private final Dispatcher.DispatchCallback callback;
    private final HttpConnection connection;
    private final ConnectionListener responseListener;
    private int responseCode;
    /**
     * Volatile because onLooperPrepared writes it on this thread while enqueue reads it from the
     * caller's thread.
     */
    volatile Handler handler;
    private int batchSize;
    private final HttpDispatcher dispatcher;
    private HitSender currentSender;
    private final String userAgent;

    private DispatcherThread(Dispatcher.DispatchCallback callback, String userAgent, HttpDispatcher dispatcher) {
      this(callback, new HttpConnection(dispatcher.httpHost), userAgent, dispatcher);
    }

    private DispatcherThread(
        Dispatcher.DispatchCallback callback, HttpConnection connection, String userAgent,
        HttpDispatcher dispatcher) {
      super("DispatcherThread");
      // Up to 30 pipelined requests per round until the server first signals that it will close
      // the connection.
      this.batchSize = 30;
      this.currentSender = null;
      this.callback = callback;
      this.connection = connection;
      this.userAgent = userAgent;
      this.responseListener = new ConnectionListener();
      this.connection.listener = responseListener;
      this.dispatcher = dispatcher;
    }

    /**
     * Hits posted before the looper has created the Handler are silently dropped.
     */
    public void enqueue(Hit[] hits) {
      if (handler != null) {
        // Post the hits to this thread's own queue so they are sent in the
        // background.
        handler.post(new HitSender(hits));
      }
    }

    /**
     * Runs on the new thread before its loop starts, so the Handler binds to this thread's Looper.
     */
    @Override protected void onLooperPrepared() {
      handler = new Handler();
    }
  }

  private DispatcherThread dispatcherThread;
  private final org.apache.http.HttpHost httpHost;
  private final String userAgent;
  private boolean dryRun = false;

  public HttpDispatcher() {
    this("GoogleAnalytics", "1.4.2");
  }

  public HttpDispatcher(String clientName, String clientVersion) {
    this(clientName, clientVersion, "www.google-analytics.com");
  }

  private HttpDispatcher(String clientName, String clientVersion, String hostname) {
    // A non-empty "orchid.server" system property replaces the given host name; otherwise the
    // given host is used on port 80.
    String server = System.getProperty("orchid.server");
    this.httpHost = (server == null || server.length() == 0)
        ? new org.apache.http.HttpHost(hostname, 80) : withDefaultPort(org.apache.http.HttpHost.create(server));

    // With language "en" and country "us", this gives "GoogleAnalytics/1.4.2 (Linux; U; Android
    // <release>; en-us; <model> Build/<id>)".
    String versionStr = "%s/%s (Linux; U; Android %s; %s-%s; %s Build/%s)";
    Locale locale = Locale.getDefault();
    String lang = locale.getLanguage() != null ? locale.getLanguage().toLowerCase() : "en";
    String country = locale.getCountry() != null ? locale.getCountry().toLowerCase() : "";
    this.userAgent = String.format(
        versionStr, clientName, clientVersion, Build.VERSION.RELEASE, lang, country, Build.MODEL,
        Build.ID);
  }

  private static org.apache.http.HttpHost withDefaultPort(org.apache.http.HttpHost host) {
    // HttpHost reports -1 when no port was given; it is replaced by 80 and the scheme is kept.
    if (host.getPort() < 0) {
      return new org.apache.http.HttpHost(host.getHostName(), 80, host.getSchemeName());
    }
    return host;
  }

  @Override public void startDispatching(Dispatcher.DispatchCallback callback) {
    // If another background thread was running, stop it.
    if (dispatcherThread != null && dispatcherThread.getLooper() != null) {
      // Quitting the old Looper discards HitSenders still waiting in its queue. Each new thread
      // gets a fresh HttpConnection.
      dispatcherThread.getLooper().quit();
      dispatcherThread = null;
    }

    // Start a backgound thread for sending hits to the server.
    dispatcherThread = new DispatcherThread(callback, this.userAgent, this);
    dispatcherThread.start();
  }

  @Override public void setDryRun(boolean dryRun) {
    this.dryRun = dryRun;
  }

  @Override public void dispatchHits(Hit[] hits) {
    // Hits are dropped if startDispatching has not yet been called.
    if (dispatcherThread != null) {
      dispatcherThread.enqueue(hits);
    }
  }

  public boolean isDryRun() {
    return this.dryRun;
  }
}
