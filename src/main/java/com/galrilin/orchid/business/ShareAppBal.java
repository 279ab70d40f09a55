/*
 * Sends two kinds of request to the server: a mail that shares the app, and a fetch of the
 * employee list offered for sharing. Each method builds its parameters with createParams, opens
 * the response as a reader, parses the XML with an XStream limited by restrictTypes, and returns
 * the parsed bean only when its status reads "true". A parse error or a failed status is turned
 * into a ServiceException.
 */
package com.galrilin.orchid.business;

import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.network.ServerConnector;
import com.galrilin.orchid.serialization.factory.XStreamFactory;
import com.galrilin.orchid.serialization.parsedBean.SendMailParsedBean;
import com.galrilin.orchid.serialization.parsedBean.ShareFriendsParsedBean;
import com.galrilin.orchid.utilities.AppLog;
import com.thoughtworks.xstream.XStream;

import java.io.Reader;
import java.util.List;

import org.apache.http.NameValuePair;

public final class ShareAppBal extends BaseBal{

	public static SendMailParsedBean shareApp(Login login, String to,
			String title, String message) throws ServiceException,
			ConnectionException {
		List<NameValuePair> params = createParams(login,
				"shareApp");
		
		
		params.add(new org.apache.http.message.BasicNameValuePair(
				"displayName", login.getDisplayName()));
		
		params.add(new org.apache.http.message.BasicNameValuePair(
				"message", message));
		
		params.add(new org.apache.http.message.BasicNameValuePair("to",
				to));
		
		params.add(new org.apache.http.message.BasicNameValuePair(
				"title", title));
		
		// A null reader here only skips the log line below; it does not stop the call from going
		// on to parsing.
		Reader responseReader = openResponseReader(ServerConnector.getInstance(), "https://crm-api.example/live_3_4/index.php?",
				params);
		
		if(responseReader != null){
			AppLog.verbose("ShareFriendsBAL", "Get response InputStream");
		}
		
		
		XStream xs = XStreamFactory
				.forClass(SendMailParsedBean.class);
		// This must run before fromXML, so that deserialization can only create classes under the
		// application's own package.
		restrictTypes(xs);
		
		SendMailParsedBean parsedObject = null;
		
		
		// Any exception from parsing becomes the same generic ServiceException, and the original
		// cause is not kept.
		try {

			parsedObject = (SendMailParsedBean) xs
					.fromXML(responseReader);
		
		} catch (Exception e) {

			throw new ServiceException(
					"An unexpected response was returned from the server, or the server is unavailable. Please try again later. Please try re-login if problem persists.");
		}
		
		// Calling equals on the literal means a missing status, which is null, counts as a failure
		// instead of throwing.
		boolean isStatus = "true".equals(parsedObject.getStatus());
		
		if (isStatus == false) {
			String errorMessage = parsedObject.getMessage();

			// A null message, or one that trims to empty (for example "  "), is replaced by the
			// generic text.
			if (errorMessage == null
					|| errorMessage.trim().equals(
							"")) {
						errorMessage = "An unexpected response was returned from the server, or the server is unavailable. Please try again later. Please try re-login if problem persists.";
			}

			throw new ServiceException(errorMessage);

		} else {
			return parsedObject;
		}
		
	}
	
	/**
	 * Follows the same steps as shareApp but sends only the login parameters.
	 */
	public static ShareFriendsParsedBean getShareEmployeeList(Login login)
			throws ServiceException, ConnectionException {

		List<NameValuePair> params = createParams(login,
				"getShareAppEmployeeList");

		Reader responseReader = openResponseReader(ServerConnector.getInstance(), "https://crm-api.example/live_3_4/index.php?",
				params);

		if (responseReader != null) {
			AppLog.verbose("ShareFriendsBAL", "Get response InputStream");
		}

		XStream xs = XStreamFactory
				.forClass(ShareFriendsParsedBean.class);
		restrictTypes(xs);

		ShareFriendsParsedBean parsedObject = null;

		try {

			parsedObject = (ShareFriendsParsedBean) xs.fromXML(responseReader);

		} catch (Exception e) {

			throw new ServiceException(
					"An unexpected response was returned from the server, or the server is unavailable. Please try again later. Please try re-login if problem persists.");
		}

		boolean isStatus = "true".equals(parsedObject.getStatus());

		if (isStatus == false) {
			String errorMessage = parsedObject.getMessage();

			if (errorMessage == null
					|| errorMessage.trim()
							.equals("")) {
				errorMessage = "An unexpected response was returned from the server, or the server is unavailable. Please try again later. Please try re-login if problem persists.";
			}

			throw new ServiceException(errorMessage);

		} else {
			return parsedObject;
		}

	}

	/**
	 * Default security is applied first, then the wildcard allows types. "**" matches the package
	 * and all of its subpackages.
	 */
	private static void restrictTypes(XStream xs) {
		XStream.setupDefaultSecurity(xs);
		xs.allowTypesByWildcard(new String[] { "com.galrilin.orchid.**" });
	}

}
