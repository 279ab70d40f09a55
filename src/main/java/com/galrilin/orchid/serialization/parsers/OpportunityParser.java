/*
 * Reads DOM replies from the opportunity service into OpportunityParsedBean objects. A reply holds
 * either a list of opportunities, a list of win/loss reasons, or a single opportunity. The three
 * public methods share one pattern: they read only when the node list holds exactly one root, walk
 * its children, throw ServiceException on a false status, and copy pages, searchId and number as
 * text. parseOpportunity maps opportunity fields, line items and custom fields, and
 * parseWinLossReason maps reasons. All values stay strings, with no number or date conversion
 * here.
 */
package com.galrilin.orchid.serialization.parsers;

import com.galrilin.orchid.beans.Opportunity;
import com.galrilin.orchid.beans.OpportunityItem;
import com.galrilin.orchid.beans.WinLossReason;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.serialization.parsedBean.OpportunityParsedBean;
import com.galrilin.orchid.utilities.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * Parser  with utility functions to parse XML response from opportunity module
 * 
 */
public abstract class OpportunityParser {

	/**
	 * Class.toString gives "class " followed by the full class name, and that string becomes the
	 * tag on the verbose log lines below.
	 */
	private static final String logTag = OpportunityParser.class.toString();
	
	/**
	 * Any node not named "opportunity" gives an empty Opportunity; the list parser skips such
	 * nodes, so whitespace text nodes between entries are not added.
	 */
	private static Opportunity parseOpportunity(Node opportunityNode) {
		// Field values are trimmed and matched by exact child name, and unknown names are ignored.
		// Setters run in document order, so a repeated child name is applied once per occurrence.
		Opportunity opportunity = new Opportunity();
		if (opportunityNode.getNodeName().equals("opportunity")) {
			NodeList opportunityDetail = opportunityNode.getChildNodes();
		
			for (int i = 0; i < opportunityDetail.getLength(); i++) {
				String fieldName = opportunityDetail.item(i).getNodeName();
				// getTextContent gathers all text below the child, so for items and customFields
				// this value holds their nested text. The branches for those two names read the
				// child node itself instead.
				String fieldValue = opportunityDetail.item(i).getTextContent().trim();

				if (fieldName.equals("salesRep")) {
					opportunity.setSalesRepresentative(fieldValue);
				} else if (fieldName.equals("salesRepInternalId")) {
					opportunity.setSalesRepId(fieldValue);
				} else if (fieldName.equals("probability")) {
					opportunity.setProbability(fieldValue);
				} else if (fieldName.equals("daysOpen")) {
					opportunity.setDaysOpen(fieldValue);
				} else if (fieldName.equals("currencyName")) {
					opportunity.setCurrencyName(fieldValue);
				} else if (fieldName.equals("exchangeRate")) {
					opportunity.setExchangeRate(fieldValue);
				} else if (fieldName.equals("projectedTotal")) {
					opportunity.setProjectedTotal(fieldValue);
				} else if (fieldName.equals("rangeLow")) {
					opportunity.setRangeLow(fieldValue);
				} else if (fieldName.equals("rangeHigh")) {
					opportunity.setRangeHigh(fieldValue);
				} else if (fieldName.equals("weightedTotal")) {
					opportunity.setWeightedTotal(fieldValue);
				} else if (fieldName.equals("isBudgetApproved")) {
					opportunity.setIsBudgetApproved(fieldValue);
				} else if (fieldName.equals("status")) {
					opportunity.setStatus(fieldValue);
				} else if (fieldName.equals("entityStatus")) {
					opportunity.setEntityStatus(fieldValue);
				} else if (fieldName.equals("companyName")) {
					opportunity.setCompanyName(fieldValue);
				} else if (fieldName.equals("leadSource")) {
					opportunity.setLeadSource(fieldValue);
				} else if (fieldName.equals("actionItem")) {
					opportunity.setActionItem(fieldValue);
				} else if (fieldName.equals("number")) {
					opportunity.setOpportunityNumber(fieldValue);
				} else if (fieldName.equals("winLossReason")) {
					opportunity.setWinLossReason(fieldValue);
				} else if (fieldName.equals("winLossReasonId")) {
					opportunity.setWinLossReasonId(fieldValue);
				} else if (fieldName.equals("partner")) {
					opportunity.setPartner(fieldValue);
				} else if (fieldName.equals("memo")) {
					opportunity.setDetails(fieldValue);
				} else if (fieldName.equals("internalId")) {
					opportunity.setInternalId(fieldValue);
				} else if (fieldName.equals("createdDate")) {
					opportunity.setCreatedDate(fieldValue);
				} else if (fieldName.equals("expectedCloseDate")) {
					opportunity.setExpectedCloseDate(fieldValue);
				} else if (fieldName.equals("entityStatusId")) {
					opportunity.setStatusId(fieldValue);
				} else if (fieldName.equals("title")) {
					opportunity.setTitle(fieldValue);
				} else if (fieldName.equals("companyInternalId")) {
					opportunity.setCompanyInternalId(fieldValue);
				} else if (fieldName.equals("salesRepInternalId")) {
					opportunity.setSalesRepId(fieldValue);
				} else if (fieldName.equals("items")) {
					// Only children named item become OpportunityItem entries, so whitespace text
					// between them is skipped. For example, three item nodes give a list of three.
					NodeList items = opportunityDetail.item(i).getChildNodes();
					List<OpportunityItem> opportunityItems = new ArrayList<OpportunityItem>();
					
					for (int j = 0; j < items.getLength(); j++) {
						String itemValue = items.item(j).getNodeName();
						if(itemValue.equals("item")) {
							NodeList itemDetails = items.item(j).getChildNodes();
							OpportunityItem oi = new OpportunityItem();
							
							for (int k = 0; k < itemDetails.getLength(); k++) {
								String itemDetailName = itemDetails.item(k).getNodeName();
								// Item values are trimmed like the opportunity fields and kept as
								// text, so quantity, rate and amount are not checked as numbers
								// here.
								String itemDetailValue = itemDetails.item(k).getTextContent().trim();
								
								if(itemDetailName.equals("itemInternalId")) {
									oi.setInternalId(itemDetailValue);
								} else if(itemDetailName.equals("itemName")) {
									oi.setItemName(itemDetailValue);
								} else if(itemDetailName.equals("quantity")) {
									oi.setQuantity(itemDetailValue);
								} else if(itemDetailName.equals("rate")) {
									oi.setRate(itemDetailValue);
								} else if(itemDetailName.equals("amount")) {
									oi.setAmount(itemDetailValue);
								} else if(itemDetailName.equals("description")) {
									oi.setDescription(itemDetailValue);
								}								
							}
							opportunityItems.add(oi);
						}						
					}
					opportunity.setItems(opportunityItems);
										
				} else if (fieldName.equals("customFields")) {
					
					// The logged internal id is present only if internalId came before
					// customFields among the siblings, because fields are set in document order.
					AppLog.verbose(logTag,"Parsing Custom Fields for customer : " + opportunity.getInternalId());
					
					// The whole customFields node is handed to CustomFieldParser, and its result
					// is stored on the opportunity as is.
					opportunity.setCustomFields(CustomFieldParser.parseCustomFields(opportunityDetail.item(i)));
					
					AppLog.verbose(logTag,"Custom Fields for customer : " + opportunity.getInternalId() +  " : " + opportunity.getCustomFields());
				}				
			}
		}
		return opportunity;
	}

	public static OpportunityParsedBean parseOpportunityResponse(NodeList nodeList) throws ServiceException {

		OpportunityParsedBean bean = new OpportunityParsedBean();
		// Any node count other than one, including zero, returns an empty bean without error.
		if (nodeList.getLength() == 1) {
			NodeList result = nodeList.item(0).getChildNodes();

			int length = result.getLength();

			for (int i = 0; i < length; i++) {
				String nodeName = result.item(i).getNodeName();

				if (nodeName.equals("status")) {
					String statusValue = result.item(i).getTextContent();
					// A false status in any letter case throws, using the next sibling's text as
					// the message and discarding whatever the bean has gathered. The reply must
					// put the message directly after status.
					if (statusValue.equalsIgnoreCase("false")) {
						String errorMessage = result.item(i + 1).getTextContent();
						throw new ServiceException(errorMessage);
					} else {

						bean.setStatus(statusValue);
					}
				} else if (nodeName.equals("pages")) {
					// Paging values are stored as raw text. Note that the child named number maps
					// to the bean's count, not to an opportunity number.
					bean.setPages(result.item(i).getTextContent());
				} else if (nodeName.equals("searchId")) {
					bean.setSearchId(result.item(i).getTextContent());
				} else if (nodeName.equals("number")) {
					bean.setCount(result.item(i).getTextContent());
				} else if (nodeName.equals("list")) {
					List<Opportunity> lstOpportunity = new ArrayList<Opportunity>();		
					NodeList opportunityList = result.item(i).getChildNodes();

					// Only "opportunity" child nodes are parsed; whitespace text and other nodes
					// are skipped.
					for (int j = 0; j < opportunityList.getLength(); j++) {
						if (!opportunityList.item(j).getNodeName().equals("opportunity")) continue;
						Opportunity o = parseOpportunity(opportunityList.item(j));
						lstOpportunity.add(o);
					}
					bean.setOpportunityList(lstOpportunity);
				}
			}
		} 

		return bean;
	}
	
	private static WinLossReason parseWinLossReason(Node winLossReasonNode) {
		WinLossReason winLossReason = new WinLossReason();
		// Only a node named reason is read. id and name are taken without trimming, so whitespace
		// around them stays in the values.
		if (winLossReasonNode.getNodeName().equals("reason")) {
			
			NodeList winLossReasonDetail = winLossReasonNode.getChildNodes();
			
			for (int i = 0; i < winLossReasonDetail.getLength(); i++) {
				
				String fieldName = winLossReasonDetail.item(i).getNodeName();
				
				if (fieldName.equals("id")) {
					
					winLossReason.setReasonId(winLossReasonDetail.item(i).getTextContent());
				
				} else if (fieldName.equals("name")) {
					
					winLossReason.setReason(winLossReasonDetail.item(i).getTextContent());				
				}				
			}
		}
		
		return winLossReason;
	}

	public static OpportunityParsedBean parseWinLossReasonResponse(NodeList nodeList) throws ServiceException {
		
		OpportunityParsedBean bean = new OpportunityParsedBean();
		
		// Same root rule as parseOpportunityResponse: exactly one node is required, otherwise an
		// empty bean is returned.
		if (nodeList.getLength() == 1) {
			
			NodeList result = nodeList.item(0).getChildNodes();

			int length = result.getLength();

			for (int i = 0; i < length; i++) {
				
				String nodeName = result.item(i).getNodeName();

				if (nodeName.equals("status")) {
					
					String statusValue = result.item(i).getTextContent();
					
					if (statusValue.equalsIgnoreCase("false")) {
						
						// As in the other responses, the error message must be the sibling right
						// after status.
						String errorMessage = result.item(i + 1).getTextContent();
						throw new ServiceException(errorMessage);
					} else {

						bean.setStatus(statusValue);
					}
				} else if (nodeName.equals("pages")) {
					
					bean.setPages(result.item(i).getTextContent());
				
				} else if (nodeName.equals("searchId")) {
					
					bean.setSearchId(result.item(i).getTextContent());
				
				} else if (nodeName.equals("number")) {
					
					bean.setCount(result.item(i).getTextContent());
				
				} else if (nodeName.equals("list")) {
					
					List<WinLossReason> lstWinLossReason = new ArrayList<WinLossReason>();		
					
					NodeList winLossReasonList = result.item(i).getChildNodes();				

					for (int j = 0; j < winLossReasonList.getLength(); j++) {
						
						// Unlike the opportunity list, every child is passed on and added. A
						// whitespace text node therefore adds an empty WinLossReason.
						WinLossReason winLossReason = parseWinLossReason(winLossReasonList.item(j));
						
						lstWinLossReason.add(winLossReason);
					}
					
					bean.setWinLossReasonList(lstWinLossReason);
					
				}
			}
		} 

		return bean;
	}

	public static OpportunityParsedBean parseSingleOpportunityResponse(NodeList nodeList) throws ServiceException {
		OpportunityParsedBean bean = new OpportunityParsedBean();
		// Exactly one root node is required; otherwise the bean is returned with no status and no
		// opportunity.
		if (nodeList.getLength() == 1) {
			NodeList result = nodeList.item(0).getChildNodes();

			int length = result.getLength();

			for (int i = 0; i < length; i++) {
				String nodeName = result.item(i).getNodeName();

				if (nodeName.equals("status")) {
					String statusValue = result.item(i).getTextContent();
					if (statusValue.equalsIgnoreCase("false")) {
						String errorMessage = result.item(i + 1).getTextContent();
						throw new ServiceException(errorMessage);
					} else {
						bean.setStatus(statusValue);
					}
				} else if (nodeName.equals("opportunity")) {  
					// Here the opportunity node sits directly under the root rather than inside a
					// list. If several appear, each is parsed and set in turn.
					bean.setOpportunityInstance(parseOpportunity(result.item(i)));
				}
			}
		} 

		return bean;
	}
}
