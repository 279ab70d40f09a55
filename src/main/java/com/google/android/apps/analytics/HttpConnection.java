package com.google.android.apps.analytics;

import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpConnectionMetrics;
import org.apache.http.HttpException;
import org.apache.http.HttpVersion;
import org.apache.http.impl.DefaultHttpClientConnection;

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

  DefaultHttpClientConnection context;
  org.apache.http.HttpHost host;
  ResponseListener listener;
  org.apache.http.conn.scheme.SocketFactory connectionFactory;
  boolean keepAlive;
  int statusCode;

  public HttpConnection(org.apache.http.HttpHost host) {
    this(host, new org.apache.http.conn.scheme.PlainSocketFactory());
  }

  private HttpConnection(org.apache.http.HttpHost host, org.apache.http.conn.scheme.SocketFactory connectionFactory) {
    this.context = new DefaultHttpClientConnection();
    this.host = host;
    this.keepAlive = true;
    this.connectionFactory = connectionFactory;
  }

  /**
   * Errors while closing are swallowed because the connection is abandoned anyway.
   */
  private void closeQuietly() {
    try {
      if (context != null && context.isOpen()) {
        context.close();
      }
    } catch (IOException e) {
      // Ignored
    }
  }

  /**
   * Reads one response per request sent on this connection, stopping early on a bad status or a
   * "Connection: close".
   */
  public void readResponses() throws IOException, HttpException {
    context.flush();
    HttpConnectionMetrics connectionMetrics = context.getMetrics();

    while (connectionMetrics.getResponseCount() < connectionMetrics.getRequestCount()) {
      org.apache.http.HttpResponse response = context.receiveResponseHeader();

      // A protocol version below HTTP/1.1 is treated like "Connection: close", so
      // keep-alive is turned off.
      if (!response.getStatusLine().getProtocolVersion().greaterEquals(HttpVersion.HTTP_1_1)) {
        listener.onConnectionClose();
        keepAlive = false;
      }

      org.apache.http.Header[] httpHeaders = response.getHeaders("Connection");
      if (null != httpHeaders) {
        for (org.apache.http.Header header : httpHeaders) {
          if ("close".equalsIgnoreCase(header.getValue())) {
            listener.onConnectionClose();
            keepAlive = false;
          }
        }
      }

      statusCode = response.getStatusLine().getStatusCode();
      // The remaining responses on this connection are not read; their hits stay pending and are
      // resent on the next pass.
      if (statusCode != 200) {
        listener.onBadStatus(statusCode);
        // We have to close the connection.
        closeQuietly();
        return;
      }
      // The entity must be consumed before the next response can be read on the same stream.
      context.receiveResponseEntity(response);
      org.apache.http.util.EntityUtils.consume(response.getEntity());

      listener.onResponseOk();
      if (AnalyticsConfig.getInstance().isDryRun()) {
          Log.v("GoogleAnalyticsTracker", "HTTP Response Code: " + response.getStatusLine().getStatusCode());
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
