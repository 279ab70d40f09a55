/*
 * A Gson-mapped response wrapper holding a list of ApproveTimeSpinnerValueBean entries alongside
 * number, pages, search id and status values, all kept as strings.
 */
package com.galrilin.orchid.beans;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LocationApproveTimeBean {

	/**
	 * The JSON key is "list", mapped onto the field named lists.
	 */
	@SerializedName("list")
	private List<ApproveTimeSpinnerValueBean> lists;
	private String number, pages, searchID, status;

	public List<ApproveTimeSpinnerValueBean> getLists() {
		return lists;
	}

	public String getNumber() {
		return number;
	}

	public String getPages() {
		return pages;
	}

	public String getSearchID() {
		return searchID;
	}

	public String getStatus() {
		return status;
	}

	public void setLists(List<ApproveTimeSpinnerValueBean> lists) {
		this.lists = lists;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setPages(String pages) {
		this.pages = pages;
	}

	public void setSearchID(String searchID) {
		this.searchID = searchID;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
