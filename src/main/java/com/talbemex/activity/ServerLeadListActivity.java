/*
 * Supplies the lead-specific pieces that ServerCustomerListActivity asks for: the list key, the
 * "getLeads" action name, the server call, the detail screen and the title.
 */
package com.talbemex.activity;

import com.galrilin.orchid.business.CustomerBal;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;

import java.util.HashMap;

import org.w3c.dom.NodeList;

/**
 * Server-side lead search, keyed "server_lead".
 */
public class ServerLeadListActivity extends ServerCustomerListActivity {

	@Override
	protected final String getListKey() {
		return "server_lead";
	}

	@Override
	protected final String getAction() {
		return "getLeads";
	}

	@Override
	protected final NodeList fetchServerItems(CustomerBal bal, HashMap<String, String> params) throws ServiceException, ConnectionException {
		// Uses the login field inherited from the parent, so login must already be set when a
		// fetch runs; the nodes come back unconverted.
		return bal.fetchServerLeads(login, params);
	}

	@Override
	protected final Class<?> getDetailClass() {
		return LeadDetailActivity.class;
	}

	@Override
	protected final String getTopBarText() {
		return "Lead List";
	}
}
