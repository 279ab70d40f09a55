/*
 * Supplies the prospect-specific pieces that ServerCustomerListActivity asks for: the list key,
 * the "getProspects" action name, the server call, the detail screen and the title.
 */
package com.talbemex.activity;

import com.galrilin.orchid.business.CustomerBal;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;

import java.util.HashMap;

import org.w3c.dom.NodeList;

/**
 * Server-side prospect search, keyed "server_prospect".
 */
public class ServerProspectListActivity extends ServerCustomerListActivity {

	@Override
	protected final String getListKey() {
		return "server_prospect";
	}

	@Override
	protected final String getAction() {
		return "getProspects";
	}

	@Override
	protected final NodeList fetchServerItems(CustomerBal bal, HashMap<String, String> params) throws ServiceException, ConnectionException {
		// Relies on the login field inherited from the parent, which must be set before this runs;
		// the server's nodes are returned as they are.
		return bal.fetchServerProspects(login, params);
	}

	@Override
	protected final Class<?> getDetailClass() {
		return ProspectDetailActivity.class;
	}

	@Override
	protected final String getTopBarText() {
		return "Prospect List";
	}
}
