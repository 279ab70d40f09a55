/*
 * Decodes the GET answer as UTF-8; parameters with a null value are left out, and an empty list
 * still yields a URL ending in "?".
 */
package com.galrilin.orchid.network;

import com.galrilin.orchid.errors.ConnectionException;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * GET sibling of ServerConnector: appends "?" and the encoded parameters to the URL and returns the
 * body of the answer. The URL is rewritten as ServerConnector does.
 */
public class HttpRequestHelper {

	public String doGet(String url, List<NameValuePair> params) throws ConnectionException, UnsupportedEncodingException {
		// Passing false to send makes the request a GET.
		return new String(ServerConnector.getInstance().send(url, params, false), "UTF-8");
	}
}
