/*
 * Carries customer results on top of the inherited envelope fields: lists of customers, contact
 * companies and customer statuses, plus a single Customer and a CustomerInfo.
 */
package com.galrilin.orchid.serialization.parsedBean;

import com.galrilin.orchid.beans.ContactCompany;
import com.galrilin.orchid.beans.Customer;
import com.galrilin.orchid.beans.CustomerInfo;
import com.galrilin.orchid.beans.CustomerStatus;

import java.util.List;

public class CustomerParsedBean extends BaseParsedBean{
	private List<Customer> customerList;
	private List<ContactCompany> contactCompanyList;
	private List<CustomerStatus> customerStatusList;
	private CustomerInfo customerInfo;
	/**
	 * All five fields start null and change only through their setters, so reading a list that was
	 * never set gives null rather than an empty list.
	 */
	private Customer customer;
	
	public List<ContactCompany> getContactCompanyList() {
		return contactCompanyList;
	}
	
	public Customer getCustomer() {
		return customer;
	}
	
	public CustomerInfo getCustomerInfo() {
		return customerInfo;
	}
	
	public List<Customer> getCustomerList() {
		return customerList;
	}
	
	public List<CustomerStatus> getCustomerStatusList() {
		return customerStatusList;
	}

	public void setContactCompanyList(List<ContactCompany> contactCompanyList) {
		this.contactCompanyList = contactCompanyList;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setCustomerInfo(CustomerInfo customerInfo) {
		this.customerInfo = customerInfo;
	}

	/**
	 * Keeps the caller's list object itself, so later changes to that list are visible through
	 * getCustomerList.
	 */
	public void setCustomerList(List<Customer> customerList) {
		this.customerList = customerList;
	}

	public void setCustomerStatusList(List<CustomerStatus> customerStatusList) {
		this.customerStatusList = customerStatusList;
	}	
}
