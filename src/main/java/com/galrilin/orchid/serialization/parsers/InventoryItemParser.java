/*
 * Turns a JSON inventory search response into an InventoryItemParsedBean, with pricing records and
 * quantities nested under each item. The whole stream is read into one string, and that string is
 * parsed twice. Gson fills the top-level bean fields. Then org.json walks the records array so
 * each item, its pricing records and their quantities can be mapped one level at a time with Gson.
 * A failed read or a false status becomes a ServiceException. A JSON structure error is only
 * printed, and the bean is returned with whatever was filled before it.
 */
package com.galrilin.orchid.serialization.parsers;

import com.galrilin.orchid.beans.InventoryItem;
import com.galrilin.orchid.beans.InventoryItemPricingRecord;
import com.galrilin.orchid.beans.InventoryQuantity;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.serialization.parsedBean.InventoryItemParsedBean;
import com.galrilin.orchid.utilities.AppLog;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class InventoryItemParser {	
	/**
	 * The stream is closed through the reader only after a full read. A caller gets either a bean
	 * or a ServiceException, never a JSONException.
	 */
	public static InventoryItemParsedBean parseInventoryItems(InputStream xhrResult) throws ServiceException {
		AppLog.debug("InventoryItemParser", "Parsing Inventory Items from JSON");
	    
		InputStreamReader isReader = new InputStreamReader(xhrResult);
	    //Creating a BufferedReader object
	    BufferedReader reader = new BufferedReader(isReader);
	    // Lines are joined with no separator, so line breaks are dropped. JSON allows no raw line
	    // break inside a string, so only whitespace between tokens is lost.
	    String completeResult = "";
	    String line = "";
	    
	    try {
			while((line = reader.readLine()) != null) {
			   completeResult = completeResult + line;
			}
			
			reader.close();
			
		} catch (IOException e) {
			e.printStackTrace();
			throw new ServiceException("An unexpected response was returned from the server, or the server is unavailable. Please try again later. Please try re-login if problem persists.");
		}
			
		Gson gson = new Gson();
	    	
		// This first pass supplies status, searchId, count and pages. The records are mapped
		// separately below from the same text.
		InventoryItemParsedBean responseBean = gson.fromJson(completeResult, InventoryItemParsedBean.class);
		
    	AppLog.debug("InventoryItemParser", "InvetoryItemParsedBean created.....");
    	
    	AppLog.debug("InventoryItemParser", "searchId: " + responseBean.getSearchId());
    	AppLog.debug("InventoryItemParser", "count: " + responseBean.getCount());
    	AppLog.debug("InventoryItemParser", "pages: " + responseBean.getPages());
    	AppLog.debug("InventoryItemParser", "status: " + responseBean.getStatus());
    	
    	AppLog.debug( "InventoryItemParser", "parsing Inventory Item JSON with Gson...." + completeResult);
    	
    	try {
	    	// The comparison is exact and case-sensitive, so only the string "false" stops
	    	// parsing. The ServiceException thrown here is not a JSONException, so it passes the
	    	// catch below and leaves the method.
	    	if (responseBean.getStatus().equals("false")) {
	    		       		
	    		String errorMessage = responseBean.getMessage();
	    		// A missing or blank server message, for example "   ", falls back to the generic
	    		// text.
	    		if(errorMessage == null || errorMessage.trim().equals("")) {
	    			errorMessage = "An unexpected response was returned from the server, or the server is unavailable. Please try again later. Please try re-login if problem persists.";
	    		}
	    		
	    		throw new ServiceException(errorMessage);
	    	}
	    	
	    	// getJSONArray throws JSONException when records is missing or is not an array. That
	    	// jumps to the catch before any list is attached to the bean.
	    	JSONObject recordsObject = new JSONObject(completeResult);
	    	JSONArray recordsArray = recordsObject.getJSONArray("records");
	    	
	    	ArrayList<InventoryItem> inventoryItems = new ArrayList<InventoryItem>();
	    	// The list is attached before it is filled, so items added later are visible through
	    	// the bean. This includes items added before a JSONException cuts the loop short.
	    	responseBean.setInventoryItemsList(inventoryItems);
	    	
	    	if(recordsArray != null) {
	    		for (int i = 0; i < recordsArray.length(); i++) {
		    		JSONObject item = recordsArray.getJSONObject(i);
		    			    		
		    		if(!item.toString().equals("")) {
		    			// Each record is turned back into JSON text and mapped by Gson on its own.
		    			// Its nested pricing data is then read separately from the org.json
		    			// object.
		    			InventoryItem inventoryItem = gson.fromJson(item.toString(), InventoryItem.class);
		    			AppLog.debug("InventoryItemParser", "parsing inventory item:" + inventoryItem.getItemId());
		    			
		    			
		    			if(inventoryItem != null) {
		    				inventoryItems.add( inventoryItem );
		    				
		    				//Parse pricing matrix
		    				if(item.has("pricingMatrix")) {
		    					// getJSONObject throws if pricingMatrix is present but not an
		    					// object. That ends parsing of this item and of every later item.
		    					JSONObject pricingMatrix = item.getJSONObject("pricingMatrix");
		    					
		    					// optJSONObject and optJSONArray return null for a missing key,
		    					// so a partial pricing matrix is skipped and later items are
		    					// still parsed.
		    					if(pricingMatrix != null && pricingMatrix.optJSONObject("pricing") != null && pricingMatrix.optJSONObject("pricing").optJSONArray("records") != null ) {
		    						// For example, a pricing.records array of two entries yields a
		    						// pricing list of two, which is set on the item only after the
		    						// loop below completes.
		    						JSONArray inventoryItemPriceRecords = pricingMatrix.getJSONObject("pricing").getJSONArray("records");	    						
		    						ArrayList<InventoryItemPricingRecord> inventoryItemPricingRecords = new ArrayList<InventoryItemPricingRecord>();
		    						
		    						
		    						for(int j = 0; j < inventoryItemPriceRecords.length(); j++) {
		    							JSONObject itemPriceRecord = inventoryItemPriceRecords.getJSONObject(j);
		    							
		    							if(!itemPriceRecord.toString().equals("")) {
		    								InventoryItemPricingRecord inventoryItemPricingRecord = gson.fromJson(itemPriceRecord.toString(), InventoryItemPricingRecord.class);
		    								
		    								inventoryItemPricingRecords.add(inventoryItemPricingRecord);
		    								
		    								// A pricing record without a priceList.price.records path
		    								// keeps no quantities.
		    								if(itemPriceRecord.optJSONObject("priceList") != null && itemPriceRecord.optJSONObject("priceList").optJSONObject("price") != null && itemPriceRecord.optJSONObject("priceList").optJSONObject("price").optJSONArray("records") != null) {
		    									// For example, three price.records entries give that
		    									// pricing record a list of three InventoryQuantity
		    									// objects.
		    									JSONArray inventoryItemQuantities = itemPriceRecord.getJSONObject("priceList").getJSONObject("price").getJSONArray("records");	    								
		    									ArrayList<InventoryQuantity> inventoryQuantities = new ArrayList<InventoryQuantity>();
		    								
		    									for(int k = 0; k < inventoryItemQuantities.length(); k++) {
		    										JSONObject quantityObj = inventoryItemQuantities.getJSONObject(k);
		    										InventoryQuantity quantity = gson.fromJson(quantityObj.toString(), InventoryQuantity.class);
		    										inventoryQuantities.add(quantity);
		    									}		    		    							
		    		    							
		    									inventoryItemPricingRecord.setQuantities(inventoryQuantities);
		    								}
		    															
		    							}
		    						}
		    						
		    						
		    						
		    						inventoryItem.setInventoryItemPricingList(inventoryItemPricingRecords);
		    					}
		    				}
		    			}
		    		}
		    	}	    	
	    	}
    	} catch (JSONException e) {
			// A structure error is only printed and the bean is still returned. A caller may
			// therefore receive a partial item list, or no list set by this method, without any
			// exception.
			e.printStackTrace();
    	}
	    
		return responseBean;
	}
}
