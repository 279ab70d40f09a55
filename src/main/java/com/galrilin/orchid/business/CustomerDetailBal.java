/*
 * Fetches one customer's detail record by internal id through the "getCustomerDetails" action and
 * parses the reply into a CustomerInfo.
 */
package com.galrilin.orchid.business;

import com.galrilin.orchid.beans.CustomerInfo;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.network.ServerConnector;
import com.galrilin.orchid.serialization.parsers.CustomerXmlParser;
import com.galrilin.orchid.utilities.AppLog;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.NodeList;

public final class CustomerDetailBal extends BaseBal {

	/**
	 * Holds the most recent parsed result from fetchCustomerInfo.
	 */
	private CustomerInfo customerInfo;

	public final CustomerInfo fetchCustomerInfo(String customerId,Login login) throws ServiceException, ConnectionException {

		List<NameValuePair> nvps = createParams(login, "getCustomerDetails");
		nvps.add(new BasicNameValuePair("customerInternalId", customerId));

		NodeList elements = ServerConnector.getInstance().fetchNodeList("https://crm-service.example/live_3_4/index.php?",nvps);
		if (elements != null) {
			AppLog.verbose("CustomerDetailBAL", "nodelist is not null");
		}
		CustomerXmlParser parser = CustomerXmlParser.getInstance();

		// The parser's bean is used directly, and getCustomerInfo gives null when the reply
		// carried no customer.
		customerInfo = parser.parseCustomerInfoResponse(elements).getCustomerInfo();
		if (customerInfo != null) {
			return customerInfo;
		}

		// When no customer was parsed, a new empty CustomerInfo is returned, so this method itself
		// never returns null.
		return new CustomerInfo();
	}

}
