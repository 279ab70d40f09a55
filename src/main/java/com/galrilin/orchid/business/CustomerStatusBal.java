/*
 * Requests the list of customer statuses through the "getCustomerStatusList" action and returns
 * the list parsed from the XML reply.
 */
package com.galrilin.orchid.business;

import com.galrilin.orchid.beans.CustomerStatus;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.network.ServerConnector;
import com.galrilin.orchid.serialization.parsedBean.CustomerParsedBean;
import com.galrilin.orchid.serialization.parsers.CustomerXmlParser;
import com.galrilin.orchid.utilities.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.w3c.dom.NodeList;

public final class CustomerStatusBal extends BaseBal {

	/**
	 * Starts as an empty list and is replaced with the parsed list on each call that yields a
	 * bean.
	 */
	private List<CustomerStatus> customerStatuses;

	public CustomerStatusBal() {

		customerStatuses = new ArrayList<CustomerStatus>();

	}

	public final List<CustomerStatus> fetchCustomerStatuses(Login login) throws ServiceException, ConnectionException {

		List<NameValuePair> nvps = createParams(login,"getCustomerStatusList");
		
		NodeList elements = ServerConnector.getInstance().fetchNodeList("https://crm-service.example/live_3_4/index.php?", nvps);
		if (elements != null) {
			AppLog.verbose("CustomerStatusBAL", "nodelist is not null");
		}

		CustomerXmlParser parser = CustomerXmlParser.getInstance();
		CustomerParsedBean customerStatusPBean = parser
				.parseCustomerStatusResponse(elements);

		// When the parser returns no bean, the list from the last call is returned, or the empty
		// list on the first call.
		if (customerStatusPBean != null) {
			customerStatuses = customerStatusPBean.getCustomerStatusList();
		}
		return customerStatuses;

	}

}
