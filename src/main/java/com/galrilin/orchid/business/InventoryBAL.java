package com.galrilin.orchid.business;

import com.galrilin.orchid.beans.InventoryItem;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.network.ServerConnector;
import com.galrilin.orchid.serialization.parsedBean.InventoryItemParsedBean;
import com.galrilin.orchid.serialization.parsers.InventoryItemParser;

import java.io.InputStream;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Business layer for fetching inventory item pages from the server and recording the paging state
 * in ApplicationStateData.
 */
public class InventoryBAL extends BaseBal {

	/**
	 * the TAG string for logging.
	 */
	private static final String logTag = InventoryBAL.class.getName();

	/** the application state data. */
	private ApplicationStateData appState;


	public InventoryBAL() {
		appState = ApplicationStateData.getInstance();
	}

	
	/**
	 * performs the actual transaction to get inventory item list from the server.
	 * 
	 * @param loginBean
	 *            the login info.
	 * @return the list of inventory items
	 * @throws ServiceException 
	 */
	public final List<InventoryItem> getInventoryItems(Login loginBean, int pageToFetch)
			throws ServiceException, ConnectionException {

		List<NameValuePair> paramsList = createParamsWithRole(loginBean, true, "getInventoryItems");
		// Page 1 starts a new search; any later page sends the page number plus the searchId
		// cached by the previous call, so pages must be fetched after page 1.
		if (pageToFetch != 1) {
			paramsList.add(new BasicNameValuePair("page", (String.valueOf(pageToFetch))));
			paramsList.add(new BasicNameValuePair("searchId", appState.getCachedString("local_inventory_items_list")));
		}
		
		InputStream is = ServerConnector.getInstance().fetchStream(
				"https://api.example/live_3_4/index.php?", paramsList);
		
		//parsed bean containing the inventory item list.
		InventoryItemParsedBean partnerAcountTypeRespnseBean = InventoryItemParser.parseInventoryItems(is);	

		// These keys are what the next call for page 2 or later reads back, so they are
		// overwritten on every call, including page 1.
		appState.putCachedString("local_inventory_items_list", partnerAcountTypeRespnseBean.getSearchId());
		appState.putExtra("local_inventory_items_list", partnerAcountTypeRespnseBean.getCount());
		
		// getCount() is parsed as an int here, so a missing or non-numeric count throws
		// NumberFormatException after the searchId has already been cached.
		if(Integer.parseInt(partnerAcountTypeRespnseBean.getCount()) > 0){			
			appState.putTempString("local_inventory_items_list",partnerAcountTypeRespnseBean.getPages());
		}else{
			// With zero results the page count is stored as "0" rather than whatever the server
			// returned.
			appState.putTempString("local_inventory_items_list","0");
		}
		appState.getDbAdapter().setInventoryItemCount(partnerAcountTypeRespnseBean.getCount(),loginBean);
		//return the inventory items parsed from server response
		return partnerAcountTypeRespnseBean.getInventoryItemsList();

	}

	/**
	 * Same request as getInventoryItems with an extra itemId filter. Its results and searchId are
	 * stored under "server_inventory_item".
	 */
	public final List<InventoryItem> getServerInventoryItem(Login loginBean, String inventoryItemId,
			int pageToFetch) throws ServiceException, ConnectionException {

		List<NameValuePair> paramsList = createParamsWithRole(loginBean, true, "getInventoryItems");
		paramsList.add(new BasicNameValuePair("itemId",inventoryItemId));
		
		if (pageToFetch != 1) {
			paramsList.add(new BasicNameValuePair("page", String.valueOf(pageToFetch)));
			paramsList.add(new BasicNameValuePair("searchId", appState.getCachedString("server_inventory_item")));
		}
		

		InputStream is = ServerConnector.getInstance().fetchStream(
				"https://api.example/live_3_4/index.php?", paramsList);

		//parsed bean containing the inventory item list.
		InventoryItemParsedBean partnerAcountTypeRespnseBean = InventoryItemParser.parseInventoryItems(is);		

		appState.putCachedString("server_inventory_item", partnerAcountTypeRespnseBean.getSearchId());
		appState.putExtra("server_inventory_item", partnerAcountTypeRespnseBean.getCount());
		
		if(Integer.parseInt(partnerAcountTypeRespnseBean.getCount()) > 0){			
			appState.putTempString("server_inventory_item",partnerAcountTypeRespnseBean.getPages());
		}else{
			appState.putTempString("server_inventory_item","0");
		}

		//return the inventory items parsed from server response
		return partnerAcountTypeRespnseBean.getInventoryItemsList();

	}

}
