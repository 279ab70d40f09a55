/*
 * Holds the values shared by the parsed response beans: search id, status, page count, record
 * count, a message and an ErrorInfo; QuoteXmlParser fills status, pages, searchId and count from
 * SOAP child nodes.
 */
package com.galrilin.orchid.serialization.parsedBean;

import com.galrilin.orchid.beans.ErrorInfo;

public class BaseParsedBean {

	private String searchId;
	private String status;

	private ErrorInfo errorInfo;
	/**
	 * Pages and count are kept as text and default to "0" when no value is set, while the other
	 * fields start null.
	 */
	private String pages = "0";
	private String message;
	private String count = "0";

	public String getCount() {
		return count;
	}

	public ErrorInfo getErrorInfo() {
		return errorInfo;
	}

	public String getMessage() {
		return message;
	}

	public String getPages() {
		return pages;
	}

	public String getSearchId() {
		return searchId;
	}

	public String getStatus() {
		return status;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public void setErrorInfo(ErrorInfo errorInfo) {
		this.errorInfo = errorInfo;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setPages(String pages) {
		this.pages = pages;
	}

	public void setSearchId(String searchId) {
		this.searchId = searchId;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
