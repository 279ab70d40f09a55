/*
 * Shared helpers for the business classes. createParamsWithRole builds the common request
 * parameter list from the login's credentials, account, role and service domain, plus the app
 * version and the device type. openResponseReader wraps a connector response stream in a UTF-8
 * reader. Subclasses start each request from createParams and then append their own
 * action-specific pairs.
 */
package com.galrilin.orchid.business;

import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.network.ServerConnector;
import com.galrilin.orchid.utilities.AppLog;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BaseBal {
	/**
	 * Asks the given connector for the response stream and decodes it as UTF-8. The null check
	 * below only decides whether to log; it does not change what is passed to the reader or what
	 * is returned.
	 */
	protected static Reader openResponseReader(ServerConnector cntr, String url, List<NameValuePair> params) throws ServiceException, ConnectionException {
		InputStream in = cntr.requestStream(url, params);
        if(in != null) {
            AppLog.verbose("EventsBAL", "Get response InputStream");
        }
		try {
			return new InputStreamReader(in, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new ServiceException("Unexpected response from server", e);
		}
	}

	/**
	 * Same as createParamsWithRole with sendRole true, so the role pair is always appended.
	 */
	protected static List<NameValuePair> createParams(Login account, String action) {
		return createParamsWithRole(account, true, action);
	}
	
	/**
	 * Pairs are added in a fixed order, with action first. The returned ArrayList is mutable and
	 * belongs to the caller, who appends request-specific pairs after these. With sendRole false
	 * the list holds seven pairs; otherwise it holds eight.
	 */
	protected static List<NameValuePair> createParamsWithRole(Login account, boolean sendRole, String action) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("action", action));
		params.add(new BasicNameValuePair("email", account.getUserName()));
		params.add(new BasicNameValuePair("password", account.getPassword()));
		params.add(new BasicNameValuePair("account", account.getAccount()));
		params.add(new BasicNameValuePair("version", ApplicationStateData.getInstance().getVersionName()));
		params.add(new BasicNameValuePair("device", "Android"));
		params.add(new BasicNameValuePair("webservice_url", account.getWebservicesDomain()));
		if(sendRole)
			params.add(new BasicNameValuePair("role", account.getUserRoleInternalId()));
		return params;
	}
}
