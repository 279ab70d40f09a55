/*
 * Fetches, searches and saves contacts against the remote service, exchanging request parameter
 * lists for XML responses. Each method builds its parameters with the inherited createParams,
 * sends them through the ServerConnector singleton, and turns a null response into a
 * ServiceException with a generic message. The three list methods share a paging contract held in
 * the ApplicationStateData singleton: each call caches the server's search id and page count under
 * a key, and any request for a page above 1 sends that cached search id back. Page 1 therefore has
 * to be fetched first for each key. Saved contacts are also written to the local database.
 */
package com.galrilin.orchid.business;

import com.galrilin.orchid.beans.Contact;
import com.galrilin.orchid.beans.ContactInfo;
import com.galrilin.orchid.beans.CustomFieldData;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.network.ServerConnector;
import com.galrilin.orchid.serialization.parsedBean.ContactParsedBean;
import com.galrilin.orchid.serialization.parsers.ContactResponseParser;
import com.galrilin.orchid.serialization.parsers.CustomFieldParser;
import com.galrilin.orchid.utilities.AppLog;
import com.galrilin.orchid.utilities.CustomFieldUtils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class ContactService extends BaseBal {

	/**
	 * Process-wide state singleton, fetched once in the constructor; the list methods keep search
	 * ids and page counts in it between calls.
	 */
	private ApplicationStateData appState;
	/**
	 * Result of the most recent fetchContactInfo call, replaced on every call.
	 */
	private ContactInfo lastContactInfo;

	public ContactService() {
		appState = ApplicationStateData.getInstance();
	}

	/**
	 * Sends every field of contactInfo under the given action, parses the contact returned by the
	 * server and stores it locally before returning it. A status of "false" in the response
	 * becomes a ServiceException carrying the server's message.
	 */
	public final Contact saveContact(ContactInfo contactInfo, Login login,
			String action) throws ServiceException, ConnectionException {
		List<NameValuePair> pairs = createParams(login, action);
		// Only the "editContact" action names the existing record by its internal id; every other
		// action leaves this parameter out.
		if (action.equals("editContact")) {
			pairs.add(new BasicNameValuePair("contactInternalId",
					contactInfo.getInternalId()));
		}
		pairs.add(new BasicNameValuePair("contactId", contactInfo.getContactId()));
		pairs.add(new BasicNameValuePair("contactFirstName", contactInfo.getFirstName()));
		pairs.add(new BasicNameValuePair("contactLastName", contactInfo.getLastName()));
		pairs.add(new BasicNameValuePair("contactEmail", contactInfo.getEmail()));
		pairs.add(new BasicNameValuePair("contactAltEmail", contactInfo.getAlternateEmail()));
		pairs.add(new BasicNameValuePair("contactTitle", contactInfo.getTitle()));
		pairs.add(new BasicNameValuePair("contactPhone", contactInfo.getPhone()));
		pairs.add(new BasicNameValuePair("contactOfficePhone", contactInfo.getOfficePhone()));
		pairs.add(new BasicNameValuePair("contactMobilePhone", contactInfo.getMobilePhone()));
		pairs.add(new BasicNameValuePair("contactHomePhone", contactInfo.getHomePhone()));
		pairs.add(new BasicNameValuePair("contactFax", contactInfo.getFax()));
		pairs.add(new BasicNameValuePair("contactComments", contactInfo.getComments()));
		pairs.add(new BasicNameValuePair("contactAddr1", contactInfo.getAddress()));
		pairs.add(new BasicNameValuePair("contactCity", contactInfo.getCity()));
		pairs.add(new BasicNameValuePair("contactState", contactInfo.getState()));
		pairs.add(new BasicNameValuePair("contactZip", contactInfo.getZip()));
		pairs.add(new BasicNameValuePair("contactTitle", contactInfo.getTitle()));
		// The company is sent as its internal id, not its display name.
		pairs.add(new BasicNameValuePair("contactCompany", contactInfo
				.getCompanyInternalId()));
		pairs.add(new BasicNameValuePair("contactCountry", contactInfo.getCountry()));

		// Custom field values are appended to the same list, after the standard fields.
		CustomFieldUtils.addCustomFieldParams(contactInfo.getCustomFields(),
				pairs);

		String url = "https://service.example/live_3_4/index.php?";
		NodeList nodelist = ServerConnector.getInstance().requestXml(url, pairs);
		if (nodelist == null) {
			throw new ServiceException(
					"An unexpected response was returned from the server, or the server is unavailable. Please try again later. Please try re-login if problem persists.");
		} else {
			AppLog.verbose("ContactInfoBAL", "nodelist is not null");
		}

		ContactParsedBean parsedBean = new ContactParsedBean();
		// Only a response with exactly one root element is read; any other shape leaves the bean
		// empty. Child nodes whose name is neither "status" nor "contact", such as whitespace
		// text, fall through both branches.
		if (nodelist != null && nodelist.getLength() == 1) {
			NodeList rootNode = nodelist.item(0).getChildNodes();
			int rootChilds = rootNode.getLength();
			for (int i = 0; (i < rootChilds); i++) {
				String tagName = rootNode.item(i).getNodeName();
				if (tagName.equals("status")) {
					String status = rootNode.item(i).getTextContent();
					// The match is exact, so only the text "false" aborts here; any other status
					// text is stored as it is.
					if (status.equals("false")) {
						// the error message is carried by the node after the status
						String msg = rootNode.item(++i).getTextContent();
						throw new ServiceException(msg);
					}
					parsedBean.setStatus(status);
				} else if (tagName.equals("contact")) {
					Node node = rootNode.item(i);
					Contact temp = ContactResponseParser.parseContact(node);
					parsedBean.setContact(temp);
				}
			}
		}
		Contact _contact = parsedBean.getContact();
		// The local copy is saved with the login's user role internal id and its user id as a
		// string.
		appState.getDbAdapter().saveContact(_contact, login.getUserRoleInternalId(), login.getUserId().toString());
		return _contact;
	}

	/**
	 * Requests one contact by internal id and copies each recognised child element of the returned
	 * contact into a new ContactInfo. The result is also kept in lastContactInfo.
	 */
	public final ContactInfo fetchContactInfo(String contactId, Login login)
			throws ServiceException, ConnectionException {
		List<NameValuePair> pairs = createParams(login, "getContactDetails");
		pairs.add(new BasicNameValuePair("contactInternalId", contactId));

		String url = "https://service.example/live_3_4/index.php?";
		NodeList nodeList = ServerConnector.getInstance().requestXml(url, pairs);
		if (nodeList == null) {
			throw new ServiceException(
					"An unexpected response was returned from the server, or the server is unavailable. Please try again later. Please try re-login if problem persists.");
		} else {
			AppLog.verbose("ContactDetailBAL", "nodelist is not null");
		}

		ContactParsedBean contactParsedBean = new ContactParsedBean();
		if (nodeList == null) {
			contactParsedBean = null;
		} else {
			if (nodeList.getLength() == 1) {
				Node rootNode = nodeList.item(0);
				NodeList rootChildren = rootNode.getChildNodes();
				int rootLength = rootChildren.getLength();
				for (int i = 0; i < rootLength; i++) {
					String tagName = rootChildren.item(i).getNodeName();
					if (tagName.equals("status")) {
						// Boolean.parseBoolean returns true only for "true" in any letter case.
						// Any other status text, for example "0", therefore raises a
						// ServiceException with the next node's text.
						if (!Boolean.parseBoolean(rootChildren.item(i)
								.getTextContent())) {
							// the error message is carried by the node after the status
							String msg = rootChildren.item(++i).getTextContent();
							throw new ServiceException(msg);
						}
					} else if (tagName.equals("contact")) {
						ContactInfo contactInfo = new ContactInfo();
						NodeList contactNode = rootChildren.item(i)
								.getChildNodes();
						int size = contactNode.getLength();
						// Whitespace text nodes are named "#text" and match no branch, so they are
						// skipped. Every value is trimmed before it is set.
						for (int k = 0; k < size; k++) {
							String nodeName = contactNode.item(k).getNodeName();
							String value = contactNode.item(k).getTextContent()
									.trim();
							if (nodeName.equals("entityId")) {
								contactInfo.setContactId(value);
							} else if (nodeName.equals("firstName")) {
								contactInfo.setFirstName(value);
							} else if (nodeName.equals("lastName")) {
								contactInfo.setLastName(value);
							} else if (nodeName.equals("title")) {
								contactInfo.setTitle(value);
							} else if (nodeName.equals("phone")) {
								contactInfo.setPhone(value);
							} else if (nodeName.equals("fax")) {
								contactInfo.setFax(value);
							} else if (nodeName.equals("email")) {
								contactInfo.setEmail(value);
							} else if (nodeName.equals("altEmail")) {
								contactInfo.setAlternateEmail(value);
							} else if (nodeName.equals("officePhone")) {
								contactInfo.setOfficePhone(value);
							} else if (nodeName.equals("homePhone")) {
								contactInfo.setHomePhone(value);
							} else if (nodeName.equals("mobilePhone")) {
								contactInfo.setMobilePhone(value);
							} else if (nodeName.equals("comments")) {
								contactInfo.setComments(value);
							} else if (nodeName.equals("company")) {
								contactInfo.setCompany(value);
							} else if (nodeName
									.equals("companyInternalId")) {
								contactInfo.setCompanyInternalId(value);
							} else if (nodeName
									.equals("customFields")) {
								// Custom fields are parsed from the whole element, not from its
								// text.
								List<CustomFieldData> customFieldList = CustomFieldParser
										.parseCustomFields(
												contactNode.item(k));
								contactInfo.setCustomFields(customFieldList);
							}

						}
						contactParsedBean.setContactInfo(contactInfo);
					}
				}
			}
		}

		lastContactInfo = contactParsedBean.getContactInfo();
		return lastContactInfo;
	}

	/**
	 * Fetches one page of the unfiltered contact list. The page count is recorded under
	 * "local_contact" and the total count in the database.
	 */
	public final List<Contact> fetchContacts(Login _login, Integer _page)
			throws ServiceException, ConnectionException {
		List<NameValuePair> _nvp = createParams(_login, "getContactList");

		// Page 1 starts a new search with no search id. Later pages resend the id that the
		// previous call cached under "local_contact".
		if (_page > 1) {
			_nvp.add(new BasicNameValuePair("page", _page.toString()));
			_nvp.add(new BasicNameValuePair("searchId", appState
					.getCachedString("local_contact")));
		}
		String url = "https://service.example/live_3_4/index.php?";
		NodeList _nodeList = ServerConnector.getInstance().requestXml(url, _nvp);

		if (_nodeList == null) {
			throw new ServiceException(
					"An unexpected response was returned from the server, or the server is unavailable. Please try again later. Please try re-login if problem persists.");
		} else {
			AppLog.verbose("ContactBAL", "nodelist is not null");
		}

		ContactParsedBean parsedBean = ContactResponseParser
				.parseContactSearchResponse(_nodeList);
		List<Contact> list = parsedBean.getContactList();

		// The cached search id is replaced on every call. Integer.parseInt throws
		// NumberFormatException when the reported count is null or not numeric.
		appState.putCachedString("local_contact",
				parsedBean.getSearchId());
		int count = Integer.parseInt(parsedBean.getCount());
		// A count of 0 stores "0" as the page count. Otherwise the server's pages value is stored,
		// for example pages "3" for a count of 60.
		if (count > 0) {
			String _pages = parsedBean.getPages();
			appState.putTempString("local_contact", _pages);
		} else {
			appState.putTempString("local_contact", "0");
		}

		// The total is saved for this login as the string the server returned.
		appState.getDbAdapter().setRecordCount(parsedBean.getCount(),
				_login);

		return list;
	}

	/**
	 * Same paging as fetchContacts, limited to one customer. Every key is suffixed with the
	 * customer id: for customer "42" the key is "sub_nav_contact42", so each customer pages
	 * through its own search.
	 */
	public final List<Contact> fetchContactsByCustomer(Login login,
			String customerInternalId, Integer page) throws ServiceException,
					ConnectionException {
		List<NameValuePair> pairs = createParams(login, "getContactList");
		pairs.add(new BasicNameValuePair("customer", customerInternalId));

		if (page > 1) {
			pairs.add(new BasicNameValuePair("page", page.toString()));
			pairs.add(new BasicNameValuePair("searchId",
					appState.getCachedString("sub_nav_contact" + customerInternalId)));
		}

		String url = "https://service.example/live_3_4/index.php?";
		NodeList nodes = ServerConnector.getInstance().requestXml(url, pairs);

		if (nodes == null) {
			throw new ServiceException(
					"An unexpected response was returned from the server, or the server is unavailable. Please try again later. Please try re-login if problem persists.");
		} else {
			AppLog.verbose("ContactBAL", "nodelist is not null");
		}

		ContactParsedBean parsedBean = ContactResponseParser
				.parseContactSearchResponse(nodes);
		List<Contact> contacts = parsedBean.getContactList();

		appState.putCachedString("sub_nav_contact" + customerInternalId, parsedBean.getSearchId());
		int count = Integer.parseInt(parsedBean.getCount());
		if (count > 0) {
			appState.putTempString("sub_nav_contact" + customerInternalId, parsedBean.getPages());
		} else {
			appState.putTempString("sub_nav_contact" + customerInternalId, "0");
		}

		return contacts;
	}

	/**
	 * Searches contacts by name under the "server_contact" key, which is separate from the
	 * "local_contact" key of fetchContacts. A name search and the unfiltered list therefore page
	 * independently.
	 */
	public final List<Contact> searchContacts(Login _login,
			String _contactName, Integer _page) throws ServiceException,
					ConnectionException {
		List<NameValuePair> _nvp = createParams(_login, "getContactList");
		_nvp.add(new BasicNameValuePair("contactName", _contactName));

		if (_page > 1) {
			_nvp.add(new BasicNameValuePair("page", _page.toString()));
			_nvp.add(new BasicNameValuePair("searchId", appState
					.getCachedString("server_contact")));
		}

		String url = "https://service.example/live_3_4/index.php?";
		NodeList _nodeList = ServerConnector.getInstance().requestXml(url, _nvp);

		if (_nodeList == null) {
			throw new ServiceException(
					"An unexpected response was returned from the server, or the server is unavailable. Please try again later. Please try re-login if problem persists.");
		} else {
			AppLog.verbose("ContactBAL", "nodelist is not null");
		}

		ContactParsedBean parsedBean = ContactResponseParser
				.parseContactSearchResponse(_nodeList);
		List<Contact> list = parsedBean.getContactList();

		appState.putCachedString("server_contact",
				parsedBean.getSearchId());
		int count = Integer.parseInt(parsedBean.getCount());
		// The raw count string is also stored with putExtra under the same key, alongside the page
		// count set below.
		appState.putExtra("server_contact", parsedBean.getCount());
		if (count > 0) {
			String _pages = parsedBean.getPages();
			appState.putTempString("server_contact", _pages);
		} else {
			appState.putTempString("server_contact", "0");
		}

		return list;
	}

}
