/*
 * Turns SOAP response DOM nodes into QuoteParsedBean results for three response shapes: a paged
 * quote search, a single quote, and a list of quote line items. Each public entry point expects a
 * NodeList holding exactly one response element, walks that element's direct children by node
 * name, and copies their text into the bean. A status child of "false" stops parsing with a
 * ServiceException built from the text of the next child. Record-level mapping is delegated to
 * parseQuote and parseQuoteItem, which ignore child names they do not know.
 */
package com.galrilin.orchid.serialization.parsers;

import com.galrilin.orchid.beans.Quote;
import com.galrilin.orchid.beans.QuoteItem;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.serialization.parsedBean.QuoteParsedBean;
import com.galrilin.orchid.utilities.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class QuoteXmlParser {
	/**
	 * Class.toString() yields "class " followed by the fully qualified name, and that text becomes
	 * the log tag.
	 */
	private static final String logTag = QuoteXmlParser.class.toString();

	/**
	 * Builds one Quote from a quote element; any other node, such as a whitespace text node,
	 * yields an empty Quote with no fields set.
	 */
	private static Quote parseQuote(Node quoteNode) {
		Quote quote = new Quote();

		if (quoteNode.getNodeName().equals("quote")) {
			NodeList quoteNodeList = quoteNode.getChildNodes();
			String nodeName;
			String nodeValue;

			for (int i = 0; i < quoteNodeList.getLength(); i++) {
				nodeName = quoteNodeList.item(i).getNodeName();
				// Values are trimmed, so indentation around element text does not reach the Quote,
				// and a repeated child name overwrites the earlier value.
				nodeValue = quoteNodeList.item(i).getTextContent().trim();

				if (nodeName.equals("internalId")) {
					quote.setInternalId(nodeValue);
				}

				else if (nodeName.equals("tranId")) {
					quote.setTransactionId(nodeValue);
				}

				else if (nodeName.equals("entity")) {
					quote.setEntity(nodeValue);
				}

				else if (nodeName.equals("entityInternalId")) {
					quote.setEntityInternalId(nodeValue);
				}

				else if (nodeName.equals("entityStatus")) {
					quote.setEntityStatus(nodeValue);
				}

				else if (nodeName.equals("probability")) {
					quote.setProbability(nodeValue);
				}

				else if (nodeName.equals("department")) {
					quote.setDepartment(nodeValue);
				}

				else if (nodeName.equals("class")) {
					quote.setQuoteClass(nodeValue);
				}

				else if (nodeName.equals("billingSchedule")) {
					quote.setBillingSchedule(nodeValue);
				}

				else if (nodeName.equals("memo")) {
					quote.setMemo(nodeValue);
				}

				else if (nodeName.equals("discountTotal")) {
					quote.setDiscountTotal(nodeValue);
				}

				else if (nodeName.equals("taxTotal")) {
					quote.setTaxTotal(nodeValue);
				}

				else if (nodeName.equals("total")) {
					quote.setTotal(nodeValue);
				}

				else if (nodeName.equals("shippingCost")) {
					quote.setShippingCost(nodeValue);
				}

				else if (nodeName.equals("tranDate")) {
					quote.setTransactionDate(nodeValue);
				}

				else if (nodeName.equals("dueDate")) {
					quote.setDueDate(nodeValue);
				}

				else if (nodeName.equals("expectedCloseDate")) {
					quote.setExpectedCloseDate(nodeValue);
				}

				else if (nodeName.equals("entityStatusId")) {
					quote.setEntityStatusId(nodeValue);
				}

				else if (nodeName.equals("status")) {
					quote.setStatus(nodeValue);
				}

				else if (nodeName.equals("salesRep")) {
					quote.setSalesRep(nodeValue);
				}
				
				else if (nodeName.equals("salesRepInternalId")) {
					quote.setSalesRepId(nodeValue);
				}
				
				else if (nodeName.equals("customFields")) {
					AppLog.verbose(logTag, "Parsing Custom Fields for customer : " + quote.getInternalId());
					quote.setCustomFields(CustomFieldParser.parseCustomFields(quoteNodeList.item(i)));

					AppLog.verbose(logTag, "Custom Fields for customer : " + quote.getInternalId() + " : "
							+ quote.getCustomFields());
				}
			}

		}

		return quote;
	}

	/**
	 * For example, children status "true", pages "3", searchId "s1", number "25" and a list of two
	 * quote elements give status "true", pages "3", count "25" and two Quotes. If the NodeList
	 * length is not exactly 1, nothing is read and the bean keeps a null status, "0" for pages and
	 * count, and an empty quoteList.
	 */
	public static QuoteParsedBean parseQuoteSearchResponse(NodeList soapResponseList) throws ServiceException {
		QuoteParsedBean quoteResponse = new QuoteParsedBean();
		List<Quote> quoteList = new ArrayList<Quote>();

		if (soapResponseList.getLength() == 1) {
			NodeList parentNodeList = soapResponseList.item(0).getChildNodes();
			String nodeName;

			for (int i = 0, n = parentNodeList.getLength(); i < n; i++) {
				nodeName = parentNodeList.item(i).getNodeName();

				if (nodeName.equals("status")) {
					String status = parentNodeList.item(i).getTextContent();

					// The untrimmed text is compared case-insensitively, so "FALSE" throws but a
					// value with surrounding whitespace does not; the message comes from the child
					// right after status.
					if (status.equalsIgnoreCase("false")) {
						throw new ServiceException(parentNodeList.item(i + 1).getTextContent());
					} else {
						quoteResponse.setStatus(status);
					}
				}

				else if (nodeName.equals("pages")) {
					String pages = parentNodeList.item(i).getTextContent();
					quoteResponse.setPages(pages);
				}

				else if (nodeName.equals("searchId")) {
					String searchId = parentNodeList.item(i).getTextContent();
					quoteResponse.setSearchId(searchId);
				}

				else if (nodeName.equals("number")) {
					// The count is read from the element named number and stored as text.
					String count = parentNodeList.item(i).getTextContent();
					quoteResponse.setCount(count);
				}

				else if (nodeName.equals("list")) {
					NodeList quoteNodelist = parentNodeList.item(i).getChildNodes();

					// Every child of list goes to parseQuote without a name check, so a non-quote
					// child adds an empty Quote, and a second list element appends to the same
					// quoteList.
					for (int j = 0; j < quoteNodelist.getLength(); j++) {
						Quote quote = parseQuote(quoteNodelist.item(j));
						quoteList.add(quote);
					}
				}
			}
		}

		// Set even when nothing was parsed, so getQuoteList returns an empty list rather than null
		// after this call.
		quoteResponse.setQuoteList(quoteList);
		return quoteResponse;
	}

	/**
	 * Builds one QuoteItem from an item element, trimming each value; any other node name gives an
	 * empty QuoteItem.
	 */
	private static QuoteItem parseQuoteItem(Node quoteItemNode) {
		QuoteItem quoteItem = new QuoteItem();

		if (quoteItemNode.getNodeName().equals("item")) {
			NodeList quoteItemNodeList = quoteItemNode.getChildNodes();
			String nodeName;
			String nodeValue;

			for (int i = 0; i < quoteItemNodeList.getLength(); i++) {
				nodeName = quoteItemNodeList.item(i).getNodeName();
				nodeValue = quoteItemNodeList.item(i).getTextContent().trim();

				if (nodeName.equals("itemInternalId")) {
					quoteItem.setInternalId(nodeValue);
				}

				else if (nodeName.equals("itemName")) {
					quoteItem.setItemName(nodeValue);
				}

				else if (nodeName.equals("quantity")) {
					quoteItem.setQuantity(nodeValue);
				}

				else if (nodeName.equals("rate")) {
					quoteItem.setRate(nodeValue);
				}

				else if (nodeName.equals("amount")) {
					quoteItem.setAmount(nodeValue);
				}

				else if (nodeName.equals("description")) {
					quoteItem.setDescription(nodeValue);
				}
			}
		}

		return quoteItem;
	}

	/**
	 * Checks status and turns each quote child into quoteInstance, so when several appear the last
	 * one wins; quoteList and quoteItemList stay null.
	 */
	public static QuoteParsedBean parseQuoteResponse(NodeList soapResponse) throws ServiceException {
		// Declared outside the loop so the false-status branch can advance it with ++i to read the
		// following child.
		int i = 0;
		QuoteParsedBean quoteResponse = new QuoteParsedBean();

		if (soapResponse.getLength() == 1) {
			NodeList parentQuoteNodeList = soapResponse.item(0).getChildNodes();

			for (int n = parentQuoteNodeList.getLength(); i < n; i++) {
				String nodeName = parentQuoteNodeList.item(i).getNodeName();

				if (nodeName.equals("status")) {
					String status = parentQuoteNodeList.item(i).getTextContent();

					if (status.equalsIgnoreCase("false")) {
						throw new ServiceException(parentQuoteNodeList.item(++i).getTextContent());
					} else {
						quoteResponse.setStatus(status);
					}
				}

				else if (nodeName.equals("quote")) {
					Quote quote = parseQuote(parentQuoteNodeList.item(i));
					quoteResponse.setQuoteInstance(quote);
				}

			}
		}

		return quoteResponse;
	}

	/**
	 * With no list child, or a NodeList whose length is not 1, quoteItemList stays null in the
	 * returned bean.
	 */
	public static QuoteParsedBean parseQuoteItemListResponse(NodeList soapResponse) throws ServiceException {
		QuoteParsedBean quoteResponse = new QuoteParsedBean();

		if (soapResponse.getLength() == 1) {
			NodeList quoteParentNodeList = soapResponse.item(0).getChildNodes();
			String nodeName;

		
			for (int i = 0, n = quoteParentNodeList.getLength(); i < n; i++) {
				nodeName = quoteParentNodeList.item(i).getNodeName();

				if (nodeName.equals("status")) {
					String status = quoteParentNodeList.item(i).getTextContent();

					if (status.equalsIgnoreCase("false")) {
						throw new ServiceException(quoteParentNodeList.item(i + 1).getTextContent());

					} else {
						quoteResponse.setStatus(status);
					}
				}

				else if (nodeName.equals("list")) {
					// A new list is built for each list element, so a later list element replaces
					// the items of an earlier one.
					List<QuoteItem> quoteItemList = new ArrayList<QuoteItem>();
					NodeList parentQuoteItemNodeList = quoteParentNodeList.item(i).getChildNodes();

					for (int p = 0; p < parentQuoteItemNodeList.getLength(); p++) {
						// Only children named item are parsed, so whitespace text nodes are
						// skipped; for list children item, text, item the result holds two
						// QuoteItems.
						if (parentQuoteItemNodeList.item(p).getNodeName().equals("item")) {
							QuoteItem quoteItem = parseQuoteItem(parentQuoteItemNodeList.item(p));
							quoteItemList.add(quoteItem);
						}
					}

					quoteResponse.setQuoteItemList(quoteItemList);
				}
			}
		}

		return quoteResponse;
	}
}
