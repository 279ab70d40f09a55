package com.galrilin.orchid.business;

import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.beans.Opportunity;
import com.galrilin.orchid.beans.WinLossReason;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.network.ServerConnector;
import com.galrilin.orchid.serialization.parsedBean.OpportunityParsedBean;
import com.galrilin.orchid.serialization.parsers.OpportunityParser;
import com.galrilin.orchid.utilities.AppLog;
import com.galrilin.orchid.utilities.CustomFieldUtils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.NodeList;

public final class OpportunityBal extends BaseBal {

	/**
	 * Variable to acquire the instance of the application state class, which is
	 * used to store application data such as opportunity search IDs, counts
	 * and page counts.
	 */
	private ApplicationStateData applicationState = ApplicationStateData
			.getInstance();
	
	/**
	 * Method to fetch the list of opportunities
	 * 
	 * @param login
	 *            : user credentials
	 * @param linkValue
	 *            : page number to be fetched
	 * @return : List of opportunities
	 * @throws ServiceException
	 * @throws ConnectionException
	 */
	public final List<Opportunity> getOpportunities(Login login, int linkValue)
			throws ServiceException, ConnectionException {

		List<NameValuePair> params = createParams(login, "getOpportunities");

		if (linkValue == 1) {
		} else {
			params.add(new BasicNameValuePair(
					"page", String.valueOf(linkValue)));

			params.add(new BasicNameValuePair(
					"searchId", applicationState
							.getCachedString("local_opportunity")));
		}
		NodeList responseNodeList = ServerConnector.getInstance().fetchNodes(
				"https://crm-api.example/live_3_4/index.php?", params);

		if (responseNodeList != null) {
			AppLog.verbose("OpportunityBAL", "nodelist is not null");
		}

		OpportunityParsedBean opp = OpportunityParser
				.parseOpportunityResponse(responseNodeList);

		applicationState.putCachedString(
				"local_opportunity",
				opp.getSearchId());

		applicationState.putExtra(
				"local_opportunity",
				opp.getCount());

		if (opp.getCount().equals("0")) {
			applicationState.putTempString(
					"local_opportunity", "0");
		} else {

			applicationState.putTempString(
					"local_opportunity",
					opp.getPages());
		}

		applicationState.getDbAdapter().setOpportunityCount(opp.getCount(), login);
		return opp.getOpportunityList();
	}

	/**
	 * Method to get customer opportunities related to a particular customer
	 * 
	 * @param login
	 *            : user credentials
	 * @param customerInternalId
	 *            : internal ID of customer
	 * @param linkValue
	 *            : page number to be displayed
	 * @return : list of opportunities related to given customer
	 * @throws ServiceException
	 * @throws ConnectionException
	 */
	public final List<Opportunity> getCustomerOpportunities(Login login,
			String customerInternalId, int linkValue)
			throws ServiceException, ConnectionException {

		List<NameValuePair> params = createParams(login, "getOpportunities");

		params.add(new BasicNameValuePair("customer", customerInternalId));

		if (linkValue == 1) {
		} else {
			params.add(new BasicNameValuePair("page", String.valueOf(linkValue)));

			params.add(new BasicNameValuePair("searchId", applicationState
					.getCachedString("sub_nav_oppor" + customerInternalId)));
		}
		NodeList responseNodeList = ServerConnector.getInstance().fetchNodes(
				"https://crm-api.example/live_3_4/index.php?", params);

		if (responseNodeList != null) {
			AppLog.verbose("OpportunityBAL", "nodelist is not null");
		}

		OpportunityParsedBean oppList = OpportunityParser
				.parseOpportunityResponse(responseNodeList);

		applicationState.putCachedString(
				"sub_nav_oppor" + customerInternalId,
				oppList.getSearchId());

		applicationState.putExtra(
				"sub_nav_oppor" + customerInternalId,
				oppList.getCount());

		if (oppList.getCount().equals("0")) {
			applicationState.putTempString(
					"sub_nav_oppor" + customerInternalId, "0");
		} else {

			applicationState.putTempString(
					"sub_nav_oppor" + customerInternalId,
					oppList.getPages());
		}

		return oppList.getOpportunityList();
	}

	/**
	 * Method to search opportunities on the server
	 * 
	 * @param login
	 *            : user credentials
	 * @param companyName
	 *            : company name
	 * @param oppStatus
	 *            : opportunity status
	 * @param page
	 *            : page number to display
	 * @return : list of opportunity returned from the search
	 * @throws ServiceException
	 * @throws ConnectionException
	 */
	public final List<Opportunity> searchOpportunities(Login login,
			String companyName, String oppStatus, Integer page)
			throws ServiceException, ConnectionException {

		List<NameValuePair> params = createParams(login, "getOpportunities");

		if (!companyName.equals("")) {
			params.add(new BasicNameValuePair("companyName", companyName));
		}
		if (!oppStatus.equals("-1")) {
			params.add(new BasicNameValuePair("oppStatus", oppStatus));
		}

		if (page > 1) {
			params.add(new BasicNameValuePair("page", page.toString()));

			params.add(new BasicNameValuePair("searchId",
					applicationState.getCachedString("server_oppor")));
		}

		NodeList responseNodeList = ServerConnector.getInstance().fetchNodes(
				"https://crm-api.example/live_3_4/index.php?", params);

		if (responseNodeList != null) {
			AppLog.verbose("OpportunityBAL", "nodelist is not null");
		}

		OpportunityParsedBean oppList = OpportunityParser
				.parseOpportunityResponse(responseNodeList);

		applicationState.putCachedString(
				"server_oppor",
				oppList.getSearchId());

		int oppCount = Integer.parseInt(oppList.getCount());

		applicationState.putExtra(
				"server_oppor",
				oppList.getCount());

		if (oppCount > 0) {

			applicationState.putTempString(
					"server_oppor",
					oppList.getPages());
		} else {
			applicationState.putTempString(
					"server_oppor", "0");
		}

		return oppList.getOpportunityList();
	}

	/**
	 * Method to add a new opportunity on the server
	 * 
	 * @param opp
	 *            : opportunity which is to be added
	 * @param login
	 *            : user credentials
	 * @return : the newly added opportunity object
	 * @throws ServiceException
	 * @throws ConnectionException
	 */
	public static Opportunity addOpportunity(Opportunity opp,
			Login login) throws ServiceException, ConnectionException {

		List<NameValuePair> params = createParams(login, "addOpportunity");

		params.add(new BasicNameValuePair("oppCompanyInternalId",
				opp.getCompanyInternalId()));

		params.add(new BasicNameValuePair("oppEntityStatus", opp.getStatusId()));

		params.add(new BasicNameValuePair("oppProbability", opp.getProbability()));

		params.add(new BasicNameValuePair("oppRangeLow", opp.getRangeLow()));

		params.add(new BasicNameValuePair("oppRangeHigh", opp.getRangeHigh()));

		params.add(new BasicNameValuePair("oppExpectedCloseDate", opp
				.getExpectedCloseDate()));

		params.add(new BasicNameValuePair("oppDetails", opp.getDetails()));

		params.add(new BasicNameValuePair("oppTitle", opp.getTitle()));

		params.add(new BasicNameValuePair("oppProjectedTotal", opp
				.getProjectedTotal()));

		params.add(new BasicNameValuePair("oppWinLossReason", opp
				.getWinLossReason()));

		CustomFieldUtils.addCustomFieldParams(opp.getCustomFields(),params);

		NodeList nodeList = ServerConnector.getInstance().fetchNodes(
				"https://crm-api.example/live_3_4/index.php?", params);
		
		OpportunityParsedBean parsedObject = OpportunityParser
				.parseSingleOpportunityResponse(nodeList);

		Opportunity oppObject = parsedObject.getOpportunityInstance();

		return oppObject;

	}

	/**
	 * Method to edit opportunities on the server
	 * 
	 * @param opp
	 *            : the modified opportunity
	 * @param login
	 *            : user credentials
	 * @return : the edited opportunity object
	 * @throws ServiceException
	 * @throws ConnectionException
	 */
	public static Opportunity editOpportunity(Opportunity opp,
			Login login) throws ServiceException, ConnectionException {

		List<NameValuePair> params = createParams(login, "editOpportunity");

		params.add(new BasicNameValuePair("oppInternalId", opp
				.getInternalId()));

		params.add(new BasicNameValuePair("oppCompanyInternalId",
				opp.getCompanyInternalId()));

		params.add(new BasicNameValuePair("oppEntityStatus", opp.getStatusId()));

		params.add(new BasicNameValuePair("oppProbability", opp.getProbability()));

		params.add(new BasicNameValuePair("oppRangeLow", opp.getRangeLow()));

		params.add(new BasicNameValuePair("oppRangeHigh", opp.getRangeHigh()));

		params.add(new BasicNameValuePair("oppProjectedTotal", opp
				.getProjectedTotal()));

		params.add(new BasicNameValuePair("oppExpectedCloseDate", opp
				.getExpectedCloseDate()));

		params.add(new BasicNameValuePair("oppDetails", opp.getDetails()));

		
		params.add(new BasicNameValuePair("oppTitle", opp.getTitle()));
		
		params.add(new BasicNameValuePair("oppWinLossReason", opp
				.getWinLossReason()));
		
		CustomFieldUtils.addCustomFieldParams(opp.getCustomFields(),params);

		NodeList nodeList = ServerConnector.getInstance().fetchNodes(
				"https://crm-api.example/live_3_4/index.php?", params);

		OpportunityParsedBean parsedObject = OpportunityParser
				.parseSingleOpportunityResponse(nodeList);

		Opportunity oppObject = parsedObject.getOpportunityInstance();

		return oppObject;

	}

	/**
	 * Method to fetch list of win loss reason associated with opportunity to
	 * populate WinLossReason dropdown list.
	 * 
	 * @param login
	 *            : user credentials
	 * @return: list of win-loss reasons
	 * @throws ServiceException
	 * @throws ConnectionException
	 */
	public static List<WinLossReason> getWinLossReasonList2(Login login)
			throws ServiceException, ConnectionException {

		List<NameValuePair> params = createParams(login, "getWinLossReasonList");
			
		NodeList nodeList = ServerConnector.getInstance().fetchNodes(
				"https://crm-api.example/live_3_4/index.php?", params);

		OpportunityParsedBean parsedObject = OpportunityParser
				.parseWinLossReasonResponse(nodeList);

		List<WinLossReason> winLossReasonList = parsedObject
				.getWinLossReasonList();

		return winLossReasonList;

	}

	/**
	 * Method to get opportunity details based on internal ID.
	 * 
	 * @param opportunityInternalId
	 *            : internal ID of opportunity
	 * @param login
	 *            : user credentials
	 * @return : the required opportunity object
	 * @throws ServiceException
	 * @throws ConnectionException
	 */
	public static Opportunity getOpportunityDetails(
			String opportunityInternalId, Login login)
			throws ServiceException, ConnectionException {

		List<NameValuePair> params = createParams(login, "getOpportunityDetails");

		params.add(new BasicNameValuePair("oppInternalId",
				opportunityInternalId));

		NodeList nodeList = ServerConnector.getInstance().fetchNodes(
				"https://crm-api.example/live_3_4/index.php?", params);

		OpportunityParsedBean parsedObject = OpportunityParser
				.parseSingleOpportunityResponse(nodeList);

		Opportunity oppObject = parsedObject.getOpportunityInstance();

		return oppObject;

	}
}
