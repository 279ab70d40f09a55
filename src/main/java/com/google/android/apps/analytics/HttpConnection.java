package com.google.android.apps.analytics;

import android.util.Log;

import java.io.IOException;

import org.apache.a.f.c_2;
import org.apache.a.i_2;
import org.apache.a.u;
import org.apache.a.z;

/**
 * Holds the apache http connection to the analytics host and reads back the
 * responses to the requests sent over it.
 *
 */
final class HttpConnection {
  interface ResponseListener {
    /**
     * Indicates that the connection is closed.
     */
    void onConnectionClose();

    /**
     * Indicates that the server did not respond with a http 200 OK.
     */
    void onBadStatus(int status);

    /**
     * Indicates that a 200 OK response has been read back from the server.
     */
    void onResponseOk();
  }

  c_2 context;
  org.apache.a.m host;
  ResponseListener listener;
  org.apache.a.c.c.f connectionFactory;
  boolean keepAlive;
  int statusCode;

  public HttpConnection(org.apache.a.m host) {
    this(host, new org.apache.a.c.c.c((byte) 0));
  }

  private HttpConnection(org.apache.a.m host, org.apache.a.c.c.f connectionFactory) {
    this.context = new c_2();
    this.host = host;
    this.keepAlive = true;
    this.connectionFactory = connectionFactory;
  }

  /**
   * Errors while closing are swallowed because the connection is abandoned anyway.
   */
  private void closeQuietly() {
    try {
      if (context != null && context.d()) {
        context.c();
      }
    } catch (IOException e) {
      // Ignored
    }
  }

  /**
   * Reads one response per request sent on this connection, stopping early on a bad status or a
   * "Connection: close".
   */
  public void readResponses() throws IOException, z {
    context.b_();
    i_2 connectionMetrics = context.m();

    while (connectionMetrics.b() < connectionMetrics.a()) {
      org.apache.a.r response = context.a();

      // A protocol version below the constant u.c is treated like "Connection: close", so
      // keep-alive is turned off.
      if (!response.a().a().a(u.c)) {
        listener.onConnectionClose();
        keepAlive = false;
      }

      org.apache.a.c_2[] httpHeaders = response.getHeaders("Connection");
      if (null != httpHeaders) {
        for (org.apache.a.c_2 header : httpHeaders) {
          if ("close".equalsIgnoreCase(header.d())) {
            listener.onConnectionClose();
            keepAlive = false;
          }
        }
      }

      statusCode = response.a().b();
      // The remaining responses on this connection are not read; their hits stay pending and are
      // resent on the next pass.
      if (statusCode != 200) {
        listener.onBadStatus(statusCode);
        // We have to close the connection.
        closeQuietly();
        return;
      }
      // The entity must be consumed before the next response can be read on the same stream.
      context.a(response);
      response.b().consumeContent();

      listener.onResponseOk();
      if (AnalyticsConfig.getInstance().isDryRun()) {
          Log.v("GoogleAnalyticsTracker", "HTTP Response Code: " + response.a().b());
      }

      if (!keepAlive) {
        closeQuietly();
        return;
      }
    }
  }

  public void close() {
    closeQuietly();
  }
}
