/*
 * Fetches one page of the companies linked to a contact, parses the XML reply and records the
 * paging state in the shared ApplicationStateData. That state is stored under a key made from
 * "company_list" plus the contact id. The search id saved on each call is sent back with later
 * page requests, so page 1 must be fetched before any later page of the same contact. The caller
 * supplies "url", "contact_id" and "current_page" in the params map.
 */
package com.galrilin.orchid.business;

import com.galrilin.orchid.beans.ContactCompany;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.network.ServerConnector;
import com.galrilin.orchid.serialization.parsedBean.CustomerParsedBean;
import com.galrilin.orchid.serialization.parsers.CustomerXmlParser;
import com.galrilin.orchid.utilities.AppLog;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.NodeList;

public final class ContactCompanyService extends BaseBal {

	private List<ContactCompany> contactCompanies;
	private ApplicationStateData appState;

	public ContactCompanyService() {
		appState = ApplicationStateData.getInstance();
	}

	public final List<ContactCompany> fetchContactCompanies(Login _login,
			HashMap<String, String> params) throws ServiceException, ConnectionException {

		String url = params.get("url");
		String contactId = params.get("contact_id");
		String currentPage = params.get("current_page");

		List<NameValuePair> nvp = createParams(_login, "getContactCompanies");
		nvp.add(new BasicNameValuePair("contactInternalId", contactId));
		// current_page is compared as a string, so it must be present. Only exactly "1" starts a
		// new search; any other value, such as "3", asks for that page and reuses the cached
		// search id.
		if (!currentPage.equals("1")) {
			nvp.add(new BasicNameValuePair("page", currentPage));
			nvp.add(new BasicNameValuePair("searchId", appState
					.getCachedString("company_list" + contactId)));
		}

		NodeList nodelist = ServerConnector.getInstance().requestXml(url, nvp);
		if (nodelist != null) {
			AppLog.verbose("ContactCompanyBAL", "nodelist is not null");
		}

		CustomerXmlParser parser = CustomerXmlParser.getInstance();
		CustomerParsedBean parsedBean = parser
				.parseContactCompanyResponse(nodelist);
		contactCompanies = parsedBean.getContactCompanyList();

		// The search id, the raw count and the page count are all keyed by contact, so the paging
		// of different contacts stays separate.
		appState.putCachedString("company_list" + contactId,
				parsedBean.getSearchId());
		// The count text must be a decimal integer, or parseInt throws NumberFormatException after
		// the search id has already been cached.
		int count = Integer.parseInt(parsedBean.getCount());
		appState.putExtra("company_list" + contactId,
				parsedBean.getCount());
		// A zero count stores "0" as the page count instead of the parsed pages value.
		if (count > 0) {
			String _pages = parsedBean.getPages();
			appState.putTempString("company_list" + contactId, _pages);
		} else {
			appState.putTempString("company_list" + contactId, "0");
		}

		return contactCompanies;
	}
}
