/*
 * Carries quote results filled by QuoteXmlParser: parseQuoteSearchResponse sets quoteList,
 * parseQuoteResponse sets quoteInstance and parseQuoteItemListResponse sets quoteItemList, and
 * each leaves the other two null.
 */
package com.galrilin.orchid.serialization.parsedBean;

import com.galrilin.orchid.beans.Quote;
import com.galrilin.orchid.beans.QuoteItem;

import java.util.List;

public class QuoteParsedBean extends BaseParsedBean {
	private List<Quote> quoteList;
	private List<QuoteItem> quoteItemList;
	/**
	 * Null until set; the parser leaves it null when the response has no quote node.
	 */
	private Quote quoteInstance;

	public Quote getQuoteInstance() {
		return quoteInstance;
	}

	public List<QuoteItem> getQuoteItemList() {
		return quoteItemList;
	}

	public List<Quote> getQuoteList() {
		return quoteList;
	}

	public void setQuoteInstance(Quote quoteInstance) {
		this.quoteInstance = quoteInstance;
	}

	public void setQuoteItemList(List<QuoteItem> quoteItemList) {
		this.quoteItemList = quoteItemList;
	}

	public void setQuoteList(List<Quote> quoteList) {
		this.quoteList = quoteList;
	}

}
