/*
 * Builds request parameters for customer, prospect and lead calls, sends them through
 * ServerConnector and returns either raw XML node lists or parsed Customer objects. Each method
 * starts from createParams with the login and an action name, appends name-value pairs, then calls
 * fetchNodeList. saveCustomer also parses the reply and, on success, copies the saved record into
 * the local database that ApplicationStateData holds. searchCustomers keeps the isSearched flag
 * between calls, so a filtered search on one call changes whether later calls on the same instance
 * send the cached paging id.
 */
package com.galrilin.orchid.business;

import com.galrilin.orchid.beans.Customer;
import com.galrilin.orchid.beans.CustomerInfo;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.database.DBAdapter;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.network.ServerConnector;
import com.galrilin.orchid.serialization.parsedBean.CustomerParsedBean;
import com.galrilin.orchid.serialization.parsers.CustomerXmlParser;
import com.galrilin.orchid.utilities.AppLog;
import com.galrilin.orchid.utilities.CustomFieldUtils;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.NodeList;

public final class CustomerBal extends BaseBal {

	/**
	 * Shared application singleton that supplies the local database adapter and the cached search
	 * ids used for paging.
	 */
	private ApplicationStateData appState = ApplicationStateData.getInstance();
	/**
	 * Once set to true it stays true until a later searchData carries an "is_searched" entry.
	 * While it is true, searchCustomers sends no page or searchId.
	 */
	private boolean isSearched;

	/**
	 * Static, so it touches no instance state. The "companyName" entry of searchData is forwarded
	 * unchanged as the companyName parameter, and the action and url entries choose the server
	 * call.
	 */
	public static List<Customer> listCustomers(Login login,
			HashMap<String, String> searchData, boolean includeIndividuals,
			boolean includeLeads) throws ServiceException, ConnectionException {
		String appClassName = searchData.get("companyName");
		String action = searchData.get("action");
		String url = searchData.get("url");

		List<NameValuePair> nvps = createParams(login, action);
		// Concatenating with "" turns each boolean flag into the text "true" or "false".
		nvps.add(new BasicNameValuePair("includeIndividuals", includeIndividuals + ""));
		nvps.add(new BasicNameValuePair("includeLeads", includeLeads + ""));
		nvps.add(new BasicNameValuePair("companyName", appClassName));

		NodeList elements = ServerConnector.getInstance().fetchNodeList(
				url,
				nvps);

		// Logging only. A null node list still goes to the parser unchanged.
		if (elements != null) {

			AppLog.verbose("CustomerBAL", "nodelist is not null");
		}

		CustomerXmlParser customerParser = CustomerXmlParser.getInstance();
		// Builds the Customer list from elements named "server_company".
		return customerParser.parseServerCompanies(elements, "server_company");

	}


	/**
	 * type chooses the record kind: 1 is customer, 2 is prospect, 3 is lead. It is unboxed in each
	 * comparison, so it must not be null. Any other value sends no customerType and writes nothing
	 * locally, but the parsed customer is still returned. With action "editCustomer" only the
	 * internal id identifies the record; any other action sends the address fields instead.
	 */
	public final Customer saveCustomer(CustomerInfo custInfo, Login login,	String action, Integer type) throws ServiceException, ConnectionException {
		List<NameValuePair> nvps = createParams(login, action);

		// The three type branches differ only in the customerType text sent.
		if (type == 1) {
			nvps.add(new BasicNameValuePair("customerType", "customer"));
			if(action.equals("editCustomer")){
				nvps.add(new BasicNameValuePair("customerInternalId",custInfo.getInternalId()));
			} else {
				nvps.add(new BasicNameValuePair("customerAddr1", custInfo.getAddress()));
				nvps.add(new BasicNameValuePair("customerCity", custInfo.getCity()));
				nvps.add(new BasicNameValuePair("customerZip", custInfo.getZip()));
				nvps.add(new BasicNameValuePair("customerState", custInfo.getState()));
			}
		}

		if (type == 2) { // Case for prospects
			nvps.add(new BasicNameValuePair("customerType", "prospect"));
			if(action.equals("editCustomer")){
				nvps.add(new BasicNameValuePair("customerInternalId",custInfo.getInternalId()));
			} else {
				nvps.add(new BasicNameValuePair("customerAddr1", custInfo.getAddress()));
				nvps.add(new BasicNameValuePair("customerCity", custInfo.getCity()));
				nvps.add(new BasicNameValuePair("customerZip", custInfo.getZip()));
				nvps.add(new BasicNameValuePair("customerState", custInfo.getState()));
			}
		}

		if (type == 3) { // Case for leads
			nvps.add(new BasicNameValuePair("customerType", "lead"));
			if(action.equals("editCustomer")){
				nvps.add(new BasicNameValuePair("customerInternalId",custInfo.getInternalId()));
			} else {
				nvps.add(new BasicNameValuePair("customerAddr1", custInfo.getAddress()));
				nvps.add(new BasicNameValuePair("customerCity", custInfo.getCity()));
				nvps.add(new BasicNameValuePair("customerZip", custInfo.getZip()));
				nvps.add(new BasicNameValuePair("customerState", custInfo.getState()));
			}
		}

		nvps.add(new BasicNameValuePair("customerFirstName", custInfo.getFirstName()));
		nvps.add(new BasicNameValuePair("customerLastName", custInfo.getLastName()));
		nvps.add(new BasicNameValuePair("customerCompanyName", custInfo.getCompanyName()));
		nvps.add(new BasicNameValuePair("customerPhone", custInfo.getPhone()));
		nvps.add(new BasicNameValuePair("customerAltPhone", custInfo.getAlternatePhone()));
		nvps.add(new BasicNameValuePair("customerEmail", custInfo.getEmail()));
		nvps.add(new BasicNameValuePair("customerIsPerson", custInfo.getIsPerson()));
		// getIsPerson must not be null. Only the exact text "false" sends the URL; any other
		// value, including "true", sends the title.
		if (custInfo.getIsPerson().equals("false")) {
			nvps.add(new BasicNameValuePair("customerUrl", custInfo.getUrl()));
		} else {
			nvps.add(new BasicNameValuePair("customerTitle", custInfo.getTitle()));
		}
		nvps.add(new BasicNameValuePair("customerFax", custInfo.getFax()));
		nvps.add(new BasicNameValuePair("customerStatus", custInfo.getEntityStatus()));
		nvps.add(new BasicNameValuePair("customerComments", custInfo.getComments()));
		nvps.add(new BasicNameValuePair("customerHomePhone", custInfo.getHomePhone()));
		nvps.add(new BasicNameValuePair("customerMobilePhone", custInfo.getMobilePhone()));
		nvps.add(new BasicNameValuePair("customerAltEmail", custInfo.getAlternateEmail()));
		nvps.add(new BasicNameValuePair("customerInactive", custInfo.getIsInactive()));
		nvps.add(new BasicNameValuePair("customerCountry", custInfo.getCountry()));

		// Custom fields are appended after all the standard fields, in one request.
		CustomFieldUtils.addCustomFieldParams(custInfo.getCustomFields(), nvps);

		// Posts to the fixed service endpoint, not to a url taken from the caller.
		NodeList elements = ServerConnector.getInstance().fetchNodeList("https://crm-service.example/live_3_4/index.php?", nvps);
		if (elements != null) {

			AppLog.verbose("CustomerBAL", "nodelist is not null");
		}

		CustomerXmlParser customerParser = CustomerXmlParser.getInstance();
		CustomerParsedBean customerParsedBean = customerParser
				.parseCustomerResult(elements);
		// A null customer here means the server did not accept the save.
		Customer customer = customerParsedBean.getCustomer();

		// The local database is written only after the server returned a customer, so no local row
		// exists for a save the server refused. Each row records the user's role internal id and
		// the user id as text.
		if (customer != null) {
			DBAdapter adapter = appState.getDbAdapter();
			if (type == 1) { // save customers in db
				adapter.saveCustomer(customer,
						login.getUserRoleInternalId(), login
								.getUserId().toString());
			}

			if (type == 2) { // save prospect in the db if data is posted to 
				//the server successfully
				adapter.insertProspect(customer,
						login.getUserRoleInternalId(), login
								.getUserId().toString());
			}
			if (type == 3) { // save leads in db if data is posted to the server
				//successfully
				adapter.insertLead(customer,
						login.getUserRoleInternalId(),
						login.getUserId().toString());
			}

			return customer;
		} else {

			String message = customerParsedBean.getErrorInfo().getErrorDescription();
			// A null, empty or whitespace-only description, for example "  " which trims to "", is
			// replaced by the generic message.
			if (message == null || message.trim().equals("")) {
				message = "An unexpected response was returned from the server, or the "
						+ "server is unavailable. Please try again later. "
						+ "Please try re-login if problem persists.";
			}
			throw new ServiceException(message);
		}
	}

	/**
	 * Returns the raw node list so the caller can parse it. It is synchronized because it reads
	 * and writes the isSearched field.
	 */
	public final synchronized NodeList searchCustomers(Login login, HashMap<String, String> searchData) throws ServiceException, ConnectionException {

		String customerName = searchData.get("customer_name");
		String customerStatus = searchData.get("customer_status");
		String action = searchData.get("action");
		String url = searchData.get("url");
		String searched = searchData.get("is_searched");
		String currentPage = searchData.get("current_page");

		// Any value other than "true", ignoring case, parses to false. For example, "false" clears
		// a flag left by an earlier filtered search.
		if (searched != null) {
			isSearched = Boolean.parseBoolean(searched);
		}

		List<NameValuePair> nvps = createParams(login, action);

		// An empty name adds no filter and leaves the flag as it is.
		if (customerName != null && !customerName.equals("")) {
			nvps.add(new BasicNameValuePair("customerName", customerName));
			isSearched = true;
		}
		// Any non-null status, even an empty one, counts as a filtered search.
		if (customerStatus != null) {
			nvps.add(new BasicNameValuePair("customerStatus", customerStatus));
			isSearched = true;
		}
		// add the old search id
		if (action.equals("getCustomers")) {
			// The cached id only continues an unfiltered listing. For example, a name of "Acme"
			// sets isSearched, so no page or searchId is sent and the server starts a new result
			// set. Each action has its own cache key, and an action outside the three listed sends
			// no paging.
			if (!isSearched && appState.getCachedStrings().containsKey("local_customer")) {

				nvps.add(new BasicNameValuePair("page", currentPage));
				nvps.add(new BasicNameValuePair("searchId",
						(String) appState.getCachedStrings().get("local_customer")));
			}

		} 
		else if (action.equals("getProspects")) {
			if (!isSearched && appState.getCachedStrings().containsKey("local_prospect")) {
				nvps.add(new BasicNameValuePair("page", currentPage));
				nvps.add(new BasicNameValuePair("searchId", (String) appState.getCachedStrings().get("local_prospect")));
			}
		}  
		else if (action.equals("getLeads")) {
			if (!isSearched && appState.getCachedStrings().containsKey("local_lead")) {
				nvps.add(new BasicNameValuePair("page", currentPage));
				nvps.add(new BasicNameValuePair("searchId",(String) appState.getCachedStrings().get("local_lead")));
			}
		}

		NodeList elements = ServerConnector.getInstance().fetchNodeList(url, nvps);

		if (elements != null) {

			AppLog.verbose("CustomerBAL", "nodelist is not null");
		}
		return elements;

	}

	/**
	 * Unlike searchCustomers, it keeps no search flag. Page and searchId are sent whenever
	 * "server_customer" is cached, even when name or status filters are also sent.
	 */
	public final NodeList fetchServerCustomers(Login login, HashMap<String, String> searchData) throws ServiceException, ConnectionException {

		String customerName = searchData.get("customer_name");
		String customerStatus = searchData.get("customer_status");
		String action = searchData.get("action");
		String url = searchData.get("url");
		String currentPage = searchData.get("current_page");

		List<NameValuePair> nvps = createParams(login, action);

		if (customerName != null && !customerName.equals("")) {
			nvps.add(new BasicNameValuePair("customerName", customerName));
		}
		if (customerStatus != null) {
			nvps.add(new BasicNameValuePair("customerStatus", customerStatus));
		}

		// The cached id under "server_customer" decides whether the request continues an earlier
		// server listing.
		if (appState.getCachedStrings().containsKey("server_customer")) {

			nvps.add(new BasicNameValuePair("page", currentPage));

			nvps.add(new BasicNameValuePair("searchId",
					(String) appState.getCachedStrings().get("server_customer")));
		}

		NodeList elements = ServerConnector.getInstance().fetchNodeList(url, nvps);

		if (elements != null) {

			AppLog.verbose("CustomerBAL", "nodelist is not null");
		}
		return elements;

	}



	/**
	 * Same request building as fetchServerCustomers, but it continues paging from the id cached
	 * under "server_prospect".
	 */
	public final NodeList fetchServerProspects(Login login, HashMap<String, String> searchData) throws ServiceException, ConnectionException {
		String customerName = searchData.get("customer_name");
		String customerStatus = searchData.get("customer_status");
		String action = searchData.get("action");
		String url = searchData.get("url");
		String currentPage = searchData.get("current_page");

		List<NameValuePair> nvps = createParams(login, action);

		if (customerName != null && !customerName.equals("")) {
			nvps.add(new BasicNameValuePair("customerName", customerName));
		}

		if (customerStatus != null) {
			nvps.add(new BasicNameValuePair("customerStatus", customerStatus));
		}

		if (appState.getCachedStrings().containsKey("server_prospect")) {

			nvps.add(new BasicNameValuePair("page", currentPage));

			nvps.add(new BasicNameValuePair("searchId",
					(String) appState.getCachedStrings().get("server_prospect")));

		}
		NodeList elements = ServerConnector.getInstance().fetchNodeList(url, nvps);

		if (elements != null) {

			AppLog.verbose("CustomerBAL", "nodelist is not null");
		}
		return elements;

	}

	/**
	 * Same request building as fetchServerCustomers, but it continues paging from the id cached
	 * under "server_lead".
	 */
	public final NodeList fetchServerLeads(Login login, HashMap<String, String> searchData) throws ServiceException, ConnectionException {

		String customerName = searchData.get("customer_name");
		String customerStatus = searchData.get("customer_status");
		String action = searchData.get("action");
		String url = searchData.get("url");
		String currentPage = searchData.get("current_page");

		List<NameValuePair> nvps = createParams(login, action);

		if (customerName != null && !customerName.equals("")) {
			nvps.add(new BasicNameValuePair("customerName", customerName));
		}

		if (customerStatus != null) {
			nvps.add(new BasicNameValuePair("customerStatus", customerStatus));
		}
		if (appState.getCachedStrings().containsKey("server_lead")) {

			nvps.add(new BasicNameValuePair("page", currentPage));
			nvps.add(new BasicNameValuePair("searchId",
					(String) appState.getCachedStrings().get("server_lead")));

		}

		NodeList elements = ServerConnector.getInstance().fetchNodeList(url, nvps);

		if (elements != null) {

			AppLog.verbose("CustomerBAL", "nodelist is not null");
		}
		return elements;

	}

	

}
