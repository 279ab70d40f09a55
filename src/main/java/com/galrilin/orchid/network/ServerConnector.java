/*
 * Every public request method goes through send, which reads the whole answer into memory before
 * returning, so the connection is already closed when a stream or node list reaches the caller.
 * The four XML methods differ only in name and generic bounds and all parse the same way; the
 * stream and string methods skip parsing. HTTP status 400 and above becomes ConnectionException,
 * and so do transport failures, while an answer that is not XML becomes ServiceException. The one
 * shared instance is created lazily under the class lock.
 */
package com.galrilin.orchid.network;

import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.utilities.AppLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.NameValuePair;
import org.w3c.dom.NodeList;

/**
 * Sends requests to the server: the parameters are posted form-urlencoded in UTF-8 and the answer
 * is returned as a stream, as text or as the DOM node list of the answer, which holds the root
 * element.
 *
 * When the system property "orchid.server" is set (e.g. http://127.0.0.1:8080), scheme, host and
 * port of every URL are replaced by it; path and query are kept.
 */
public class ServerConnector {

	private static final String TAG = "ServerConnector";

	private static ServerConnector instance;

	public static synchronized ServerConnector getInstance() {
		if (instance == null)
			instance = new ServerConnector();
		return instance;
	}

	public static ServerConnector getClient() {
		return getInstance();
	}

	public InputStream requestStream(String url, List<? extends NameValuePair> params) throws ServiceException, ConnectionException {
		return new ByteArrayInputStream(send(url, params, true));
	}

	public NodeList requestNodeList(String url, List<NameValuePair> params) throws ServiceException, ConnectionException {
		return parse(send(url, params, true));
	}

	public NodeList requestXml(String url, List<? extends NameValuePair> params) throws ServiceException, ConnectionException {
		return parse(send(url, params, true));
	}

	public NodeList fetchNodeList(String url, List<NameValuePair> params) throws ServiceException, ConnectionException {
		return parse(send(url, params, true));
	}

	public NodeList fetchNodes(String url, List<NameValuePair> params) throws ServiceException, ConnectionException {
		return parse(send(url, params, true));
	}

	public InputStream fetchStream(String url, List<NameValuePair> params) throws ConnectionException {
		return new ByteArrayInputStream(send(url, params, true));
	}

	public String doPost(String url, List<NameValuePair> params) throws ConnectionException {
		try {
			return new String(send(url, params, true), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Only the UTF-8 decoding can fail here, because send has already finished.
			throw new ConnectionException(e.getMessage(), e);
		}
	}

	public String post(String url, List<NameValuePair> params) throws ConnectionException {
		return doPost(url, params);
	}

	/**
	 * Sends the parameters to url, as a form body (post) or appended after "?" (get), and returns
	 * the body of the answer.
	 */
	byte[] send(String url, List<? extends NameValuePair> params, boolean post) throws ConnectionException {
		// Declared outside the try so that finally can disconnect it on every path.
		HttpURLConnection connection = null;
		try {
			// Encoded once and used either as the body or as the query string.
			String query = encodeParams(params);
			// For GET the "?" is appended even when the query is empty, and rewriting comes
			// afterwards, so the override keeps the full query.
			String target = rewriteUrl(post ? url : url + "?" + query);
			AppLog.debug(TAG, (post ? "POST " : "GET ") + target);
			connection = (HttpURLConnection) new URL(target).openConnection();
			if (post) {
				// setFixedLengthStreamingMode needs the byte length, not the character count; e.g.
				// "é" is one char but two UTF-8 bytes.
				byte[] body = query.getBytes("UTF-8");
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				connection.setFixedLengthStreamingMode(body.length);
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = connection.getResponseCode();
			// This ConnectionException is not an IOException, so it skips the catch below and
			// leaves through finally.
			if (code >= 400) {
				AppLog.error(TAG, "Server answered HTTP " + code + " for " + target);
				throw new ConnectionException("Server answered HTTP " + code);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			// Copies in 8 KB chunks until read returns -1 at the end of the stream.
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1)
				answer.write(buffer, 0, count);
			in.close();
			return answer.toByteArray();
		} catch (IOException e) {
			// Logs the url as given, before any rewriting.
			AppLog.errorWithError(TAG, "Request to " + url + " failed", e);
			throw new ConnectionException(e.getMessage(), e);
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	/**
	 * Returns the Document's own child nodes; any parser failure, including an empty body, becomes
	 * ServiceException.
	 */
	private static NodeList parse(byte[] answer) throws ServiceException {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(answer)).getChildNodes();
		} catch (Exception e) {
			AppLog.errorWithError(TAG, "Unexpected response from server", e);
			throw new ServiceException("Unexpected response from server", e);
		}
	}

	/**
	 * Skips pairs with a null value and joins the rest with "&", URL-encoding both name and value.
	 * Example: a="x y", b=null, c="1&2" gives a=x+y&c=1%262.
	 */
	private static String encodeParams(List<? extends NameValuePair> params) throws UnsupportedEncodingException {
		StringBuilder query = new StringBuilder();
		for (NameValuePair pair : params) {
			if (pair.getValue() == null)
				continue;
			if (query.length() > 0)
				query.append('&');
			query.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}
		return query.toString();
	}

	/**
	 * Takes the path and query from url through getFile and places them under the override's
	 * scheme, host and port. A server value without a port gives port -1, which leaves the port
	 * out of the result.
	 */
	private static String rewriteUrl(String url) throws IOException {
		String server = System.getProperty("orchid.server");
		if (server == null || server.length() == 0)
			return url;
		URL base = new URL(server);
		return new URL(base.getProtocol(), base.getHost(), base.getPort(), new URL(url).getFile()).toString();
	}
}
