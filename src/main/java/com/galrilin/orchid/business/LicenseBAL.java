/*
 * Wraps the license actions of one fixed server endpoint. Each public method builds its parameters
 * with createParams from BaseBal plus its own fields, posts them through
 * ServerConnector.fetchNodeList, and hands the node list to LicenseParser.parseLicenseResponse.
 * The confirm, cancel and register methods then write to the BillingDbAdapter from
 * ApplicationStateData.getFeatureHelper, but only when the parsed bean is non-null, reports
 * success and has status "true"; otherwise the local records stay as they were.
 * getLicenseStatusForKey wraps a single key in a list and delegates to getLicenseStatus. The class
 * holds no fields, so nothing carries over from one call to the next.
 */
package com.galrilin.orchid.business;

import com.galrilin.orchid.beans.LocalLicense;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.database.BillingDbAdapter;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.network.ServerConnector;
import com.galrilin.orchid.serialization.parsedBean.LicenseResponseBean;
import com.galrilin.orchid.serialization.parsers.LicenseParser;
import com.galrilin.orchid.utilities.AppLog;
import com.galrilin.orchid.utilities.LicenseParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.NodeList;

/**
 * Final and stateless: every method works only with its arguments, the shared singletons and the
 * server reply.
 */
public final class LicenseBAL extends BaseBal {

	// fetch license costs for an existing customer
	public final LicenseResponseBean fetchLicenseOptions(Login loginBean)
			throws ServiceException,  ConnectionException {
		AppLog.verbose(getClass().toString(), "Getting License Options from server");
		List<NameValuePair> paramsList = createParams(loginBean, "getLicenseOptions");
		// Domain and company come from the login bean itself, so loginBean must be non-null here,
		// as in the other methods that read it.
		paramsList.add(new BasicNameValuePair("domain", loginBean.getUserDomain()));
		paramsList.add(new BasicNameValuePair("company", loginBean.getUserCompany()));
		NodeList response = ServerConnector.getInstance().fetchNodeList("https://api.example/live_3_4/index.php?", paramsList);

		// A null response is only skipped in the log and is still passed to the parser, so how a
		// missing reply surfaces depends on LicenseParser.
		if (response != null) {
			AppLog.verbose("LicenseBAL", "nodelist is not null");
		}
		return LicenseParser.parseLicenseResponse(response);
	}


	public final LicenseResponseBean confirmLicenseRegistration(
			Login loginBean, LocalLicense currentLicense) 
					throws ServiceException,  ConnectionException {
		AppLog.verbose(getClass().toString(), "Confirming License Registration");
		List<NameValuePair> paramsList = createParams(loginBean, "confirmRegistrationWithCard");
		paramsList.add(new BasicNameValuePair("adminEmail", loginBean.getUserName()));
		paramsList.add(new BasicNameValuePair("companyName", currentLicense.getCompany()));
		paramsList.add(new BasicNameValuePair("domain", currentLicense.getDomain()));
		paramsList.add(new BasicNameValuePair("registrationId", currentLicense.getId()));
		paramsList.add(new BasicNameValuePair("key", currentLicense.getLicenseKey()));
		paramsList.add(new BasicNameValuePair("cardLicenseId", "-1"));
		// setting card count
		String cardCount = currentLicense.getComplimentaryCards();
		// The cardCount parameter is always sent: a null or empty complimentary card count becomes
		// "0", so null gives "0" and "5" gives "5".
		if (cardCount != null && !cardCount.equals("")) {
			paramsList.add(new BasicNameValuePair("cardCount", cardCount));
		} else {
			paramsList.add(new BasicNameValuePair("cardCount", "0"));
		}
		NodeList response = ServerConnector.getInstance().fetchNodeList("https://api.example/live_3_4/index.php?", paramsList);

		if (response != null) {
			AppLog.verbose("LicenseBAL", "nodelist is not null");
		}
		// parse response
		LicenseResponseBean bean = LicenseParser
				.parseLicenseResponse(response);
		// if status is true, parse the node list
		if (bean != null && bean.isSuccess()
				&& bean.getStatus().equals("true")) {
			// cast bean data to local objects
			LocalLicense user = bean.getLocalLicense();
			// The admin license may be absent from the response, which decides which of the two
			// database paths below runs.
			LocalLicense admin = bean.getAdminLicense();
			// open connection to db
			BillingDbAdapter db = ApplicationStateData.getInstance().getFeatureHelper();
			currentLicense.setRegistrationPending(false);
			db.saveLicense(user);
			// With an admin license in the response, both licenses are saved. Without one, the
			// saved user license is linked to the login's user name instead.
			if(admin != null) {
				admin.setRegistrationPending(false);
				db.saveLicense(admin);
			}
			else {
				db.addLicenseUser(user, loginBean.getUserName());
			}
			// This runs after the saves on every successful confirmation, whichever branch ran
			// above.
			db.removeUserLicenses(loginBean.getUserName());
		}
		// return parsed bean
		return bean;
	}

	public final LicenseResponseBean cancelLicenseRegistration(
			Login loginBean, LocalLicense currentLicense, String reason)
			throws ServiceException, ConnectionException {
		AppLog.verbose(getClass().toString(), "Cancelling License Registration");
		List<NameValuePair> paramsList = createParams(loginBean, "cancelRegistration");
		paramsList.add(new BasicNameValuePair("adminEmail", loginBean.getUserName()));
		paramsList.add(new BasicNameValuePair("companyName", currentLicense.getCompany()));
		paramsList.add(new BasicNameValuePair("domain", currentLicense.getDomain()));
		paramsList.add(new BasicNameValuePair("registrationId", currentLicense.getId()));
		paramsList.add(new BasicNameValuePair("key", currentLicense.getLicenseKey()));
		paramsList.add(new BasicNameValuePair("sendEmail", "true"));
		paramsList.add(new BasicNameValuePair("reason", reason));

		NodeList response = ServerConnector.getInstance().fetchNodeList("https://api.example/live_3_4/index.php?", paramsList);

		if (response != null) {
			AppLog.verbose("LicenseBAL", "nodelist is not null");
		}
		// parse response
		LicenseResponseBean bean = LicenseParser.parseLicenseResponse(response);
		// The stored license is deleted only when the server confirms the cancellation. Any other
		// result, including a null bean, leaves the local record in place.
		if(bean != null && bean.isSuccess() && bean.getStatus().equals("true")) {
			// open connection to db
			BillingDbAdapter db = ApplicationStateData.getInstance().getFeatureHelper();
			// delete current license record
			db.deleteLicense(currentLicense);
		}
		//return parsed bean
		return bean;
	}

	/**
	 * Builds a one-off license whose company is set to the domain name, then checks it with
	 * autoAdd true and getTrial false.
	 */
	public final LicenseResponseBean getLicenseStatusForKey(Login login, String domainName, String licenseKey)
			throws ServiceException, ConnectionException {
		// create license and add to list
		LocalLicense license = new LocalLicense();
		license.setDomain(domainName);
		license.setCompany(domainName);
		license.setLicenseKey(licenseKey);
		List<LocalLicense> licenses = new ArrayList<LocalLicense>();
		licenses.add(license);
		return getLicenseStatus(login, licenses, true, false);
	}

	/**
	 * cardCountToUse is not sent in this request. It is only stored as the saved license's
	 * complimentary card count, which confirmLicenseRegistration reads back from the license it is
	 * given.
	 */
	public final LicenseResponseBean performLicenseRegistration(Login loginBean, String domain, String licenseIdToUse, String cardCountToUse)
			throws ServiceException, ConnectionException {
		AppLog.verbose(getClass().toString(), "Performing License Registration");
		List<NameValuePair> paramsList = createParams(loginBean, "performRegistration");
		paramsList.add(new BasicNameValuePair("adminEmail", loginBean.getUserName()));
		paramsList.add(new BasicNameValuePair("companyName", domain));
		paramsList.add(new BasicNameValuePair("domain", domain));
		paramsList.add(new BasicNameValuePair("licenseId", licenseIdToUse));

		NodeList response = ServerConnector.getInstance().fetchNodeList("https://api.example/live_3_4/index.php?", paramsList);

		if (response != null) {
			AppLog.verbose("LicenseBAL", "nodelist is not null");
		}
		// parse response
		LicenseResponseBean bean = LicenseParser.parseLicenseResponse(response);
		// if status is true, parse the node list
		if (bean != null && bean.isSuccess() && bean.getStatus().equals("true")) {
			// cast bean data to local objects
			LocalLicense license = bean.getLocalLicense();
			// open connection to db
			BillingDbAdapter db = ApplicationStateData.getInstance().getFeatureHelper();
			// The license from the response is stored as pending and not yet sent. Only the
			// success path writes to the database, so a failed request stores nothing.
			license.setRegistrationPending(true);
			license.setSentToServer(false);
			license.setComplimentaryCards(cardCountToUse);
			db.saveLicense(license);
		}
		// return parsed bean
		return bean;
	}

	public final LicenseResponseBean getLicenseStatus(Login loginBean, List<LocalLicense> licenses, boolean autoAdd, boolean getTrial)
			throws ServiceException, ConnectionException {
		AppLog.verbose(getClass().toString(), "Fetching license status");
		List<NameValuePair> paramsList = createParams(loginBean, "getLicenseStatus");
		// Each boolean is turned into the string "true" or "false" by concatenation.
		paramsList.add(new BasicNameValuePair("autoAdd", autoAdd + ""));
		paramsList.add(new BasicNameValuePair("getTrial", getTrial + ""));

		// put local license in request params
		LicenseParams.addLicenseParams(licenses, paramsList);
		NodeList response = ServerConnector.getInstance().fetchNodeList("https://api.example/live_3_4/index.php?", paramsList);

		if (response != null) {
			AppLog.verbose("LicenseBAL", "nodelist is not null");
		}
		return LicenseParser.parseLicenseResponse(response);

	}

}
