/*
 * Fetches the custom field definitions from the service, saves them to the local database and
 * tells CustomFieldUi that they changed. The XML response is parsed inline: a "false" status
 * raises a ServiceException with the message from the following node, and each child of the "list"
 * element becomes one CustomField.
 */
package com.galrilin.orchid.business;

import com.galrilin.orchid.beans.CustomField;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.database.DBAdapter;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.network.ServerConnector;
import com.galrilin.orchid.serialization.parsedBean.CustomFieldParsedBean;
import com.galrilin.orchid.serialization.parsers.CustomFieldParser;
import com.galrilin.orchid.utilities.AppLog;
import com.galrilin.orchid.utilities.CustomFieldUi;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class CustomFieldService extends BaseBal {

	/**
	 * Returns the fetched fields, or null when the server returned no response or no parsed list
	 * was produced.
	 */
	public final List<CustomField> fetchCustomFields(Login _login) throws ServiceException, ConnectionException {

		AppLog.verbose(getClass().toString(), "Fetching all custom fields");
		List<NameValuePair> _nvps = createParams(_login, "getCustomFields");
		_nvps.add(new BasicNameValuePair("listType", "7"));


		String url = "https://service.example/live_3_4/index.php?";
		NodeList _nodeList = ServerConnector.getInstance().requestXml(url, _nvps);

		if (_nodeList != null) {
			AppLog.verbose("CustomFieldsBAL", "nodelist is not null");
		}

		CustomFieldParsedBean cfpb = new CustomFieldParsedBean();
		// Unlike the contact calls, a null response does not throw; it ends with a null result.
		if (_nodeList == null) {
			cfpb = null;
		} else {
			if (_nodeList.getLength() == 1) {
				Node item0 = _nodeList.item(0);
				NodeList childOfItem0 = item0.getChildNodes();
				int len = childOfItem0.getLength();
				for (int i = 0; i < len; i++) {
					String tagName = childOfItem0.item(i).getNodeName();
					if (tagName.equals("status")) {
						String status = childOfItem0.item(i).getTextContent();
						if (status.equals("false")) {
							// the error message is carried by the node after the status
							String msg = childOfItem0.item(i + 1)
									.getTextContent();
							throw new ServiceException(msg);
						}
						cfpb.setStatus(status);
					} else if (tagName.equals("list")) {
						Node root = childOfItem0.item(i);
						NodeList rootChildren = root.getChildNodes();
						List<CustomField> list = new ArrayList<CustomField>();
						// Every child node of the list element is passed to the parser and added,
						// whatever its type.
						for (int j = 0; j < rootChildren.getLength(); j++) {
							CustomField temp = CustomFieldParser
									.parseCustomField(rootChildren.item(j));
							list.add(temp);
						}
						cfpb.setCustomFieldList(list);
					}
				}
			}
		}

		List<CustomField> customFields = null;
		if (cfpb != null) {
			customFields = cfpb.getCustomFieldList();
			if (customFields != null) {
				// Saving happens only when a list was parsed. The sync flag is cleared before the
				// save and set after it.
				DBAdapter dbAdapter = ApplicationStateData.getInstance()
						.getDbAdapter();
				AppLog.verbose(getClass().toString(), "Done Fetching all custom fields : "
						+ customFields);
				dbAdapter.setCustomFieldSync(_login, false);
				dbAdapter.saveCustomFields(customFields, _login);
				dbAdapter.setCustomFieldSync(_login, true);

				// Called only after the save succeeds, so the UI is notified of data that is
				// already stored.
				CustomFieldUi.getInstance().markUpdated();

			}
		}



		return customFields;

	}

}
