package com.galrilin.orchid.business;

import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.beans.Quote;
import com.galrilin.orchid.beans.QuoteItem;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.network.ServerConnector;
import com.galrilin.orchid.serialization.parsedBean.QuoteParsedBean;
import com.galrilin.orchid.serialization.parsers.QuoteXmlParser;
import com.galrilin.orchid.utilities.AppLog;
import com.galrilin.orchid.utilities.CustomFieldUtils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.NodeList;

public final class QuoteBal extends BaseBal {

	/**
	 * Variable to acquire the instance of the application state class, which is
	 * used to store application data such as quote search IDs, counts and
	 * page counts.
	 */
	private ApplicationStateData applicationState = ApplicationStateData
			.getInstance();

	/**
	 * Method to get the list of quotes from the server
	 * 
	 * @param login
	 *            : user credentials
	 * @param linkValue
	 *            : page number to be fetched
	 * @return : list of quotes
	 * @throws ServiceException
	 * @throws ConnectionException
	 */
	public final List<Quote> getQuotes(Login login, Integer linkValue)
			throws ServiceException, ConnectionException {

		List<NameValuePair> params = createParams(login, "getQuotes");

		if (linkValue > 1) {
			params.add(new BasicNameValuePair("page", linkValue
					.toString()));

			params.add(new BasicNameValuePair("searchId", applicationState
					.getCachedString("local_quote")));
		}

		NodeList responseNodeList = ServerConnector.getInstance().fetchNodes(
				"https://crm-api.example/live_3_4/index.php?", params);

		if (responseNodeList != null) {
			AppLog.verbose("QuoteBAL", "nodelist is not null");
		}

		QuoteParsedBean quoteList = QuoteXmlParser
				.parseQuoteSearchResponse(responseNodeList);

		applicationState.putCachedString(
				"local_quote",
				quoteList.getSearchId());

		int quoteCount = Integer.parseInt(quoteList.getCount());

		if (quoteCount > 0) {

			applicationState.putTempString(
					"local_quote",
					quoteList.getPages());
		} else {

			applicationState.putTempString(
					"local_quote", "0");
		}

		applicationState.getDbAdapter().setQuoteCount(quoteList.getCount(),
				login);

		return quoteList.getQuoteList();
	}

	/**
	 * Method to get the list of quotes for a specific customer
	 * 
	 * @param login
	 *            : user credentials
	 * @param customerId
	 *            : ID of customer
	 * @param linkValue
	 *            page number to be fetched
	 * @return : list of quotes related to the given customer
	 * @throws ServiceException
	 * @throws ConnectionException
	 */
	public final List<Quote> getCustomerQuotes(Login login,
			String customerId, Integer linkValue) throws ServiceException,
			ConnectionException {

		List<NameValuePair> params = createParams(login, "getQuotes");

		params.add(new BasicNameValuePair("customer", customerId));

		if (linkValue > 1) {
			params.add(new BasicNameValuePair("page", linkValue
					.toString()));

			params.add(new BasicNameValuePair("searchId", applicationState
					.getCachedString("sub_nav_quote" + customerId)));
		}

		NodeList responseNodeList = ServerConnector.getInstance().fetchNodes(
				"https://crm-api.example/live_3_4/index.php?", params);

		if (responseNodeList != null) {
			AppLog.verbose("QuoteBAL", "nodelist is not null");
		}

		QuoteParsedBean quoteList = QuoteXmlParser
				.parseQuoteSearchResponse(responseNodeList);

		applicationState.putCachedString(
				"sub_nav_quote" + customerId,
				quoteList.getSearchId());

		int quoteCount = Integer.parseInt(quoteList.getCount());

		if (quoteCount > 0) {

			applicationState.putTempString(
					"sub_nav_quote" + customerId,
					quoteList.getPages());
		} else {
			applicationState.putTempString(
					"sub_nav_quote" + customerId, "0");
		}

		return quoteList.getQuoteList();
	}

	/**
	 * Method to get quotes in from the server based on the search criteria
	 * 
	 * @param login
	 *            : user credentials
	 * @param searchKey
	 *            : search ID
	 * @param companyName
	 *            : company name
	 * @param quoteStatus
	 *            : quote status
	 * @param page
	 *            : page number to display
	 * @return : list of quotes returned by search
	 * @throws ServiceException
	 * @throws ConnectionException
	 */
	public final List<Quote> searchQuotes(Login login,
			String searchKey, String companyName, String quoteStatus,
			Integer page) throws ServiceException, ConnectionException {

		List<NameValuePair> params = createParams(login, "getQuotes");

		if (!companyName.equals("")) {
			params.add(new BasicNameValuePair("companyName", companyName));
		}
		if (!quoteStatus.equals("-1")) {
			params.add(new BasicNameValuePair(
					"quoteStatus", quoteStatus));
		}

		if (page > 1) {
			params.add(new BasicNameValuePair("page", page.toString()));

			params.add(new BasicNameValuePair("searchId", applicationState
					.getCachedString(searchKey)));
		}

		NodeList responseNodeList = ServerConnector.getInstance().fetchNodes(
				"https://crm-api.example/live_3_4/index.php?", params);

		if (responseNodeList != null) {
			AppLog.verbose("QuoteBAL", "nodelist is not null");
		}

		QuoteParsedBean quoteList = QuoteXmlParser
				.parseQuoteSearchResponse(responseNodeList);

		applicationState.putCachedString(searchKey, quoteList.getSearchId());

		int quoteCount = Integer.parseInt(quoteList.getCount());
		applicationState.putExtra(searchKey, quoteList.getCount());

		if (quoteCount > 0) {

			applicationState.putTempString(searchKey, quoteList.getPages());
		} else {
			applicationState.putTempString(searchKey, "0");
		}

		return quoteList.getQuoteList();
	}

	/**
	 * Method to edit the information about a quote object on the server
	 * 
	 * @param quote
	 *            : the edited quote object
	 * @param login
	 *            : user credentials
	 * @return : the modified quote object
	 * @throws ServiceException
	 * @throws ConnectionException
	 */
	public static Quote editQuote(Quote quote, Login login)
			throws ServiceException, ConnectionException {

		List<NameValuePair> params = createParams(login, "editQuote");

		params.add(new BasicNameValuePair("quoteInternalId", quote
				.getInternalId()));

		params.add(new BasicNameValuePair("quoteEntityId", quote
				.getEntityInternalId()));

		params.add(new BasicNameValuePair("quoteEntityStatusId", quote
				.getEntityStatusId()));

		params.add(new BasicNameValuePair("quoteProbability", quote
				.getProbability()));

		params.add(new BasicNameValuePair("quoteExpectedClose", quote
				.getExpectedCloseDate()));

		params.add(new BasicNameValuePair("quoteMemo", quote.getMemo()));

		params.add(new BasicNameValuePair("quoteTranDate", quote
				.getTransactionDate()));
		

		params.add(new BasicNameValuePair("quoteShippingCost", quote
				.getShippingCost()));
		
		
		CustomFieldUtils.addCustomFieldParams(quote.getCustomFields(),params);
		
		NodeList nodeList = ServerConnector.getInstance().fetchNodes(
				"https://crm-api.example/live_3_4/index.php?", params);

		QuoteParsedBean parsedObject = QuoteXmlParser
				.parseQuoteResponse(nodeList);

		Quote quoteObject = parsedObject.getQuoteInstance();

		return quoteObject;
	}

	/**
	 * Method to get detailed information about a quote from server
	 * 
	 * @param quoteInternalId
	 *            : internal ID of quote object
	 * @param login
	 *            : user credentials
	 * @return : required quote object
	 * @throws ServiceException
	 * @throws ConnectionException
	 */
	public static Quote getQuoteDetails(String quoteInternalId,
			Login login) throws ServiceException, ConnectionException {

		List<NameValuePair> params = createParams(login, "getQuoteDetails");

		params.add(new BasicNameValuePair("quoteInternalId",
				quoteInternalId));

		NodeList nodeList = ServerConnector.getInstance().fetchNodes(
				"https://crm-api.example/live_3_4/index.php?", params);

		QuoteParsedBean parsedObject = QuoteXmlParser
				.parseQuoteResponse(nodeList);

		Quote quoteObject = parsedObject.getQuoteInstance();

		return quoteObject;

	}
	
	/**
	 * Method to get quote items for a specific quote from server
	 * 
	 * @param quoteInternalId
	 *            : internal ID of quote object
	 * @param login
	 *            : user credentials
	 * @return : list of items of the quote
	 * @throws ServiceException
	 * @throws ConnectionException
	 */
	public static List<QuoteItem> getQuoteItems(String quoteInternalId,
			Login login) throws ServiceException, ConnectionException {

		List<NameValuePair> params = createParams(login, "getQuoteItems");

		params.add(new BasicNameValuePair("quoteInternalId",
				quoteInternalId));

		NodeList nodeList = ServerConnector.getInstance().fetchNodes(
				"https://crm-api.example/live_3_4/index.php?", params);

		QuoteParsedBean parsedObject = QuoteXmlParser
				.parseQuoteItemListResponse(nodeList);

		List<QuoteItem> quoteItemList = parsedObject.getQuoteItemList();

		return quoteItemList;

	}

}
