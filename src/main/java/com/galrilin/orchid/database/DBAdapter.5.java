package com.galrilin.orchid.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.galrilin.orchid.beans.CalendarDBResult;
import com.galrilin.orchid.beans.Case;
import com.galrilin.orchid.beans.CaseIssue;
import com.galrilin.orchid.beans.Contact;
import com.galrilin.orchid.beans.ContactCompany;
import com.galrilin.orchid.beans.CustomField;
import com.galrilin.orchid.beans.Customer;
import com.galrilin.orchid.beans.CustomerStatus;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.beans.Opportunity;
import com.galrilin.orchid.beans.PhoneCall;
import com.galrilin.orchid.beans.Quote;
import com.galrilin.orchid.beans.QuoteItem;
import com.galrilin.orchid.beans.Task;
import com.galrilin.orchid.beans.UserAccount;
import com.galrilin.orchid.beans.WinLossReason;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.constants.DbMode;
import com.galrilin.orchid.utilities.AppLog;
import com.galrilin.orchid.utilities.TextHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public final class DBAdapter {
	private static DBAdapter instance;
	private SQLiteDatabase database;
	private NetsuiteDbHelper helper;

	public void insertOrUpdateUserAccounts(List<UserAccount> accounts, String userId) {
	    AppLog.debug("DBAdapter", "insertOrUpdateUserAccounts");
		openDatabase(DbMode.writeMode);
		if (accounts != null) {
			for (UserAccount account: accounts) {
			        String id = account.getAccountId();
			        String[] whereArgs = {id,userId};
				    // The database is reopened for each account because commitTransaction at the
				    // end of every iteration ends the current write session.
				    openDatabase(DbMode.writeMode);
				    ContentValues cv = new ContentValues();
				    cv.put("accountId", account.getAccountId());
	                cv.put("accountName", account.getAccountName());
	                cv.put("user_id", userId);
	                cv.put("webservicesDomain",account.getWebservicesDomain());
					// An account row is identified by accountId together with user_id, so the same
					// account under two users is stored twice; existing rows are updated in place
					// rather than duplicated.
					if (rowExists("accounts_table", "accountId", "accountId = ? AND user_id = ?", whereArgs)) {
					    AppLog.debug("DBAdapter", "insertOrUpdateUserAccount: update");
						database.update("accounts_table", cv, "accountId = ? AND user_id = ?", whereArgs);
					} else {
					    AppLog.debug("DBAdapter", "insertOrUpdateUserAccount: insert");
						database.insert("accounts_table", null, cv);
					}
					// Roles are saved within the same write session as the account row, before it
					// is committed.
					saveUserRolesForAccount(account.getUserRoles(), userId);
				    commitTransaction();
			    }
		    }
		    // Runs even when accounts is null, closing the session opened at the top.
		    commitTransaction();
	}

	public void insertWinLossReasons(List<WinLossReason> winlossReasons, String role_id, Integer user_id){
        openDatabase(DbMode.writeMode);
        // A single ContentValues is reused; every key is overwritten on each pass, so no value
        // leaks between reasons. winlossReasons must not be null.
        ContentValues cv = new ContentValues();

        for(WinLossReason reason : winlossReasons)
        {
            cv.put("role_id", role_id);
            cv.put("user_id", user_id);
            cv.put("reason_id", reason.getReasonId());
            cv.put("reason", reason.getReason());
            database.insert("win_loss_reason", null, cv);
        }
        commitTransaction();
    }

    /*
	 * Saves each of the given cases for the role and user.
	 */
    public void insertCases(List<Case> case_list,String role_id,String user_id) {
		openDatabase(DbMode.writeMode);
		if(case_list != null){
			for(Case caseObj: case_list){
	    		saveCase(caseObj, role_id, user_id);
	    	}
		}
	    commitTransaction();
	}

	public void insertContactCompanies(List<ContactCompany> contactCompanies, String contact_id, String user_id, String role_id) {
		openDatabase(DbMode.writeMode);
        // One ContentValues serves every company; all keys are set on each pass. contactCompanies
        // must not be null or the loop throws.
        ContentValues cv = new ContentValues();
            for (ContactCompany contactCompany : contactCompanies) {
			cv.put("access", contactCompany.getAccess());
			cv.put ("access_role", contactCompany.getAccessRole());
			cv.put("address",contactCompany.getAddress());
			cv.put("balance", contactCompany.getBalance());
			cv.put("category", contactCompany.getCategory());
			cv.put("click_stream", contactCompany.getClickstream());
			cv.put("credit_hold_overwrite",contactCompany.getCreditHoldOverride());
			cv.put("date_created",contactCompany.getDateCreated());
			cv.put("days_overdue",contactCompany.getDaysOverdue());
			cv.put("deposit_balance",contactCompany.getDepositBalance());
			cv.put("email_preference",contactCompany.getEmailPreference());
			cv.put("email_transactions",contactCompany.getEmailTransactions());
			cv.put("entity_status",contactCompany.getEntityStatus());
			cv.put("fax",contactCompany.getFax());
			cv.put("fax_transactions", contactCompany.getFaxTransactions());
			cv.put("first_visit", contactCompany.getFirstVisit());
			cv.put("global_subscription_status",contactCompany.getGlobalsubscriptionstatus());
			cv.put("is_budget_approved", contactCompany.getIsBudgetApproved());
			cv.put("keywords", contactCompany.getKeywords());
			cv.put("last_page_visited", contactCompany.getLastpagevisited());
			cv.put("last_visit",contactCompany.getLastVisit());
			cv.put("lead_source",contactCompany.getLeadSource());
			cv.put("name", contactCompany.getName());
			cv.put("overdue_balance", contactCompany.getOverdueBalance());
			cv.put("partner", contactCompany.getPartner());
			cv.put("phone",contactCompany.getPhone());
			cv.put("print_transactions", contactCompany.getPrintTransactions());
			cv.put("sales_rep", contactCompany.getSalesRep());
			cv.put("ship_complete", contactCompany.getShipComplete());
			cv.put("taxable", contactCompany.getTaxable());
			cv.put("unbilled_orders", contactCompany.getUnbilledOrders());
			cv.put("url", contactCompany.getUrl());
			cv.put("visits", contactCompany.getVisits());
			cv.put("web_lead", contactCompany.getWebLead());
			cv.put("territory", contactCompany.getTerritory());
			cv.put("title", contactCompany.getTitle());
			cv.put("print_on_check_as", contactCompany.getPrintOnCheckAs());
			cv.put("alternate_phone", contactCompany.getAlternatePhone());
			cv.put("home_phone", contactCompany.getHomePhone());
			cv.put("mobile_phone", contactCompany.getMobilePhone());
			cv.put("alternate_email", contactCompany.getAlternateEmail());
			cv.put("language", contactCompany.getLanguage());
			cv.put("comments", contactCompany.getComments());
			cv.put("terms", contactCompany.getTerms());
			cv.put("price_level", contactCompany.getPriceLevel());
			cv.put("currency", contactCompany.getCurrency());
			cv.put("start_date", contactCompany.getStartDate());
			cv.put("shipping_item", contactCompany.getShippingItems());
			cv.put("estimated_budget", contactCompany.getEstimatedBudget());
			cv.put("sales_readiness", contactCompany.getSalesReadiness());
			cv.put("buying_reason", contactCompany.getBuyingReason());
			cv.put("buying_time_frame", contactCompany.getBuyingTimeFrame());
			cv.put("is_person", contactCompany.getIsPerson());
			cv.put("lastModifiedDate",contactCompany.getLastModifiedDate());
			cv.put("isInactive", contactCompany.getIsInactive());

			cv.put("contact_id", contact_id);
			// company_name duplicates the value already stored under "name".
			cv.put("company_name", contactCompany.getName());
			cv.put("email", contactCompany.getEmail());
			cv.put("role_id", role_id);
			cv.put("user_id", user_id);
			cv.put("internal_id", contactCompany.getInternalId());
			database.insert("contact_company", null, cv);
		}
		commitTransaction();
	}

	public void setAnalyticsPermitted(boolean value){
		// Stored with empty user and role, so the flag is shared by every login on the device.
		storeBooleanValue("", "", "is_analytics_permitted", value);
	}

	public boolean isAnalyticsPermitted(){
		String permitted=getMetaValue("", "", "is_analytics_permitted");
		// An unset or empty value defaults to permitted; otherwise only the text "true", ignoring
		// case, parses as true.
		return permitted != null && permitted.length() > 0 ? new Boolean(permitted) : true;
	}

	public int getTabIndex(Login login, String tab_index, int default_value){
		// Keys are scoped per user and role, with the tab name appended to "tab_index_".
		String meta_value=getMetaValue(login.getUserId().toString(), login.getUserRoleInternalId(), "tab_index_"+tab_index);
		// A stored value that is not an integer throws NumberFormatException; an absent one
		// returns default_value.
		return meta_value != null && meta_value.length() > 0 ? new Integer(meta_value) : default_value;
	}

	public PhoneCall getPhoneCall(String phone_call_id) {
		PhoneCall phoneCall = null;
		openDatabase(DbMode.readMode);
		String where = "internal_id = ?";
		Cursor cursor = database.query("phone_call",
				RecordMapper.phoneCallColumns(), where, new String[] { phone_call_id }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				phoneCall = RecordMapper.phoneCallFromCursor(cursor);
				// Contacts are looked up for the globally stored login, not for a login passed in;
				// that login must be set before this call.
				phoneCall.setContactList(findPhoneCallContacts(ApplicationStateData.getInstance().getLogin(), phoneCall));
			}
		}
		// Cursor.close is called outside the null check, so a null cursor would still throw here.
		cursor.close();
		commitTransaction();
		return phoneCall;
	}

	public List<CustomerStatus> getCustomerStatuses() {
		openDatabase(DbMode.readMode);
		List<CustomerStatus> customerStatuslist = new ArrayList<CustomerStatus>();
		Cursor cursor = database.query("customer_status", new String[] {
		        "internal_id", "status_name","stage"
        }, null, null, null, null, null);
		
		if (cursor.moveToFirst()) {
	        do{
	        	CustomerStatus customerStatusObj = new CustomerStatus();
	        	customerStatusObj.setInternalId(cursor.getString(0));
	        	customerStatusObj.setName(cursor.getString(1));
	        	customerStatusObj.setStage(cursor.getString(2));
	        	customerStatuslist.add(customerStatusObj);
	        }while (cursor.moveToNext());
	    }

		cursor.close();
		commitTransaction();
		return customerStatuslist;
	}
	
	public List<Customer> getCustomers(Login login, int pageNumber, Map<String, List<String>> queryRestrictions) {	
		// Offset is (pageNumber - 1) * 25, for example page 3 gives 75; pageNumber is 1-based.
		int offset = (pageNumber - 1) * 25;
        return queryCustomers(login, "customers", offset, true, queryRestrictions);
	}
	
	public List<Customer> getCustomersByStatus(Login login, String status_name, Map<String, List<String>> queryRestrictions) {
        return searchCustomers(login, status_name, "prospects", queryRestrictions);
	}

	public void setFirstNavigationLaunch(Login login, boolean value){
		storeBooleanValue(login.getUserId().toString(), "", "is_first_navigation_launch", value);
	}

	public void insertCustomerRecord(Integer user_id, String role_id){
		// Despite its name this only deletes the user's stored customers for the role.
		deleteCustomer(user_id,role_id,"customers");
	}

	public void setOpportunityCount(String count, Login login){
		openDatabase(DbMode.writeMode);
		ContentValues cv = new ContentValues();
		cv.put("opportunity_count",count);
		cv.put("role_id", login.getUserRoleInternalId());
		cv.put("user_id", login.getUserId());
		// Bind order is user_id then role_id, matching the clause below. The row holds all
		// counters, so the update only overwrites opportunity_count and the keys.
		String[] whereArgs = new String[] { String.valueOf(login.getUserId()), login.getUserRoleInternalId() };
		Cursor cursor = database.query("record_count_meta", new String[] {
				"opportunity_count"
		}, "user_id= ? AND role_id= ?", whereArgs, null, null, null);
		// Upsert: the existence query decides between update and insert, keeping one row per user
		// and role.
		if(cursor.moveToFirst()){
			database.update("record_count_meta",cv,"user_id= ? AND role_id= ?",whereArgs);
		}
		else{database.insert("record_count_meta",null,cv);}

		cursor.close();
		commitTransaction();
	}

	public List<CustomField> getCustomFields(String role_id,String user_id) {
		openDatabase(DbMode.readMode);
		List<CustomField> customFieldList = new ArrayList<CustomField>();
		Cursor cursor = database.query("custom_field", RecordMapper.customFieldColumns(), "role_id= ? AND user_id= ?", new String[] {role_id, user_id}, null, null, null);
		if (cursor.moveToFirst()) {
			do{
				customFieldList.add(RecordMapper.customFieldFromCursor(cursor));
			}
			while (cursor.moveToNext());
		}

		cursor.close();
		commitTransaction();
		return customFieldList;
	}

	public List<QuoteItem> getQuoteItems(String role_id, String user_id, String quote_id) {
		openDatabase(DbMode.readMode);
		List<QuoteItem> quoteItemList = new ArrayList<QuoteItem>();

		String where="user_id=? AND role_id=? AND quote_id=?";

		Cursor cursor = database.query("quote_item", new String[] {
				"internal_id", "item_name", "quantity","rate","amount","description"
		}, where, new String[] { user_id, role_id, quote_id }, null, null, null);

		if (cursor.moveToFirst()) {
			do{
				QuoteItem quoteItemObj = new QuoteItem();
				quoteItemObj.setInternalId(cursor.getString(0));
				quoteItemObj.setItemName((cursor.getString(1)));
				quoteItemObj.setQuantity((cursor.getString(2)));
				quoteItemObj.setRate((cursor.getString(3)));
				quoteItemObj.setAmount((cursor.getString(4)));
				quoteItemObj.setDescription((cursor.getString(5)));

				quoteItemList.add(quoteItemObj);
			}

			while (cursor.moveToNext ());
		}
		cursor.close();
		commitTransaction();
		return quoteItemList;
	}

	public List<Case> getCases(String internal_id,String user_role_id,String user_id,int pageNumber,boolean pagination,Map<String, List<String>> queryRestrictions) {
		// pageNumber is 1-based; page 1 gives offset 0, and page 0 would give a negative offset.
		int offset = (pageNumber -1) * 25;
        openDatabase(DbMode.readMode);
        String where = "";
        List<String> whereArgs = new ArrayList<String>();
		if(internal_id !=null){
			where += "company_internal_id=? AND ";
			whereArgs.add(internal_id);
		}
		where += "role_id=? AND user_id=? ";
		whereArgs.add(user_role_id);
		whereArgs.add(user_id);

		where = buildWhereClause(where, queryRestrictions, "cases");

		// The limit is "offset, 24", so each page returns at most 24 rows while offset advances by
		// 25; page 2 starts at row 25. The final sort reorders the page in memory after the SQL
		// ordering.
		Cursor cursor = database.query("cases_table", RecordMapper.caseColumns(), where, whereArgs.toArray(new String[whereArgs.size()]), null, null, pagination?"UPPER(title)":null, offset + ", 24");
		
		List<Case> case_list = new ArrayList<Case>();
		
		if (cursor.moveToFirst()) {
			do{
				Case caseObj = RecordMapper.caseFromCursor(cursor);
				caseObj.setCustomFields(loadCustomFields(caseObj.getInternalId(), user_role_id, user_id, "case_custom_field", "case_id"));
				case_list.add(caseObj);
			}
			while (cursor.moveToNext());
		}

		cursor.close();
		commitTransaction();
		Collections.sort(case_list);
		return case_list;
	}

	public List<Quote> getQuotes(String internal_id,String user_role_id,String user_id, Map<String, List<String>> queryRestrictions){
		openDatabase(DbMode.readMode);
		String where = "";
		List<String> whereArgs = new ArrayList<String>();
		if(internal_id!=null){
			where = "entity_internal_id= ? AND ";
			whereArgs.add(internal_id);
		}
		where += "role_id=? AND user_id=?";
		whereArgs.add(user_role_id);
		whereArgs.add(user_id);
		
		where = buildWhereClause(where, queryRestrictions, "quote");

        Cursor cursor = database.query("quote", RecordMapper.quoteColumns(), where, whereArgs.toArray(new String[whereArgs.size()]), null, null, "entity");

		List<Quote> quotes_list = new ArrayList<Quote>();
		
		if (cursor.moveToFirst()) {
	    	do{
	    		Quote quoteObj = RecordMapper.quoteFromCursor(cursor);
	    		quoteObj.setCustomFields(loadCustomFields(quoteObj.getInternalId(), user_role_id, user_id, "quote_custom_field", "quote_id"));
	    		quotes_list.add(quoteObj);
	    	}
	    	while(cursor.moveToNext());
	    }

	    cursor.close();
	    commitTransaction();
	    return quotes_list;
	}

	public void insertProspect(Customer customer, String role_id, String user_id){
		saveCustomer(customer, role_id, user_id, "prospects");
	}

	public void syncContacts(Login login){
		// The contact sync flag is always set to true here.
		clearUserData(login, "contact_sync", true);
	}

	public List<CustomerStatus> getActiveCustomerStatuses() {
		openDatabase(DbMode.readMode);
		List<CustomerStatus> customerStatuslist = new ArrayList<CustomerStatus>();
		Cursor cursor = database.query("customer_status", new String[] {
				"internal_id", "status_name", "stage"
		}, "stage='_customer'", null, null, null, null);

		if (cursor.moveToFirst()) {
			do{
				CustomerStatus customerStatusObj = new CustomerStatus();
				customerStatusObj.setInternalId(cursor.getString(0));
				customerStatusObj.setName(cursor.getString(1));
				customerStatusObj.setStage(cursor.getString(2));
				customerStatuslist.add(customerStatusObj);
			}while (cursor.moveToNext());
		}

		cursor.close();
		commitTransaction();
		return customerStatuslist;
	}

	public List<Customer> getProspects(Login login, int pageNumber, Map<String, List<String>> queryRestrictions) {
		// Same 1-based paging as getCustomers; prospects are queried with the fourth argument
		// false where customers pass true.
		int offset = (pageNumber - 1) * 25;
        return queryCustomers(login, "prospects", offset, false, queryRestrictions);
	}
		
	public List<Customer> getLeadsByStatus(Login login, String status_name, Map<String, List<String>> queryRestrictions) {
        return searchCustomers(login, status_name, "leads", queryRestrictions);
	}

	public void insertLead(Customer customer, String role_id, String user_id){
		saveCustomer(customer, role_id, user_id, "leads");
	}

	public void setFirstLaunch(Login login){
		// first_launch is stored as false for the user, so after this call the app no longer
		// treats the launch as the first.
		storeBooleanValue(login.getUserId().toString(),"","first_launch",false);
	}

	public List<CaseIssue> getCaseIssues(String user_id,String role_id) {
		openDatabase(DbMode.readMode);
		List<CaseIssue> case_issuelist = new ArrayList<CaseIssue>();
		String where = "user_id=? AND role_id=?";
		Cursor cursor = database.query("case_issue_look_up", new String[] {
				"internal_id", "issue_name"
		}, where, new String[] { user_id, role_id }, null, null, null);

		if (cursor.moveToFirst()) {
			do{
				CaseIssue caseIssueObj = new CaseIssue();
				caseIssueObj.setInternalId(cursor.getString(0));
				caseIssueObj.setName(cursor.getString(1));
				case_issuelist.add(caseIssueObj);
				
			}while (cursor.moveToNext());
		}

		cursor.close();
		commitTransaction();
		return case_issuelist;
	}

	public void setHasSynced(Login login, String field) {
		clearUserData(login, "has_synced_"+field,true);
	}

	public List<Opportunity> getOpportunities(String internal_id,String user_role_id,String user_id,int pageNumber, boolean pagination, Map<String, List<String>> queryRestrictions) {
		int offset = (pageNumber -1) * 25;
        openDatabase(DbMode.readMode);
        String where = "";
        List<String> whereArgs = new ArrayList<String>();
		if(internal_id!=null){
			where += "company_internal_id=? AND ";
			whereArgs.add(internal_id);
		}
		where += "role_id=? AND user_id=? ";
		whereArgs.add(user_role_id);
		whereArgs.add(user_id);

        where = buildWhereClause(where, queryRestrictions, "opportunities");

        // Same paging as cases: offset steps by 25 but at most 24 rows are fetched per page,
        // ordered case-insensitively by company name only when pagination is on.
        Cursor cursor = database.query("opportunity", RecordMapper.opportunityColumns(), where, whereArgs.toArray(new String[whereArgs.size()]), null, null, pagination?"UPPER(company_name)":null, (offset)+ ", " + 24);
		
		List<Opportunity> opportunitylist = new ArrayList<Opportunity>();
		
		if (cursor.moveToFirst()) {
	    	do{
	    		Opportunity opportunityObj = RecordMapper.opportunityFromCursor(cursor);
	    		// Items and custom fields are loaded per row, so each opportunity costs extra
	    		// queries while the cursor is still open.
	    		opportunityObj.setItems(getOpportunityItems(user_role_id, user_id, opportunityObj.getInternalId()));
	    		opportunityObj.setCustomFields(loadCustomFields(opportunityObj.getInternalId(), user_role_id, user_id, "opportunity_custom_field", "opportunity_id"));
		    	opportunitylist.add(opportunityObj);
		    }
	    	while(cursor.moveToNext());
	    }

	    cursor.close();
	    commitTransaction();
	    return opportunitylist;
	}

	public List<Contact> getContacts(String internal_id,String user_role_id,String user_id, Map<String, List<String>> queryRestrictions){
		openDatabase(DbMode.readMode);
		String where = "";
		List<String> whereArgs = new ArrayList<String>();
		if(internal_id!=null){
			where = "company_internal_id= ? AND ";
			whereArgs.add(internal_id);
		}
		where += "role_id=? AND user_id=?";
		whereArgs.add(user_role_id);
		whereArgs.add(user_id);

        where = buildWhereClause(where, queryRestrictions, "contacts");

        Cursor cursor = database.query("contact", RecordMapper.contactColumns(), where, whereArgs.toArray(new String[whereArgs.size()]), null, null, "entity_id");

		List<Contact> contact_list = new ArrayList<Contact>();
		
		if (cursor.moveToFirst()) {
	    	do{
				Contact contactObj = RecordMapper.contactFromCursor(cursor);
				contactObj.setCustomFields(loadCustomFields(contactObj.getInternalId(), user_role_id, user_id, "contact_custom_field", "contact_id"));
				contact_list.add(contactObj);
	    	}
	    	while (cursor.moveToNext());
	    }

	    cursor.close();
	    commitTransaction();
	    return contact_list;
	}

	/*
	 * Inserts the given quote items, each linked to the given opportunity id,
	 * role and user.
	 */
	public void insertQuoteItems(List<QuoteItem> quote_list,String opportunity_id,String role_id,String user_id){
		// No openDatabase or commitTransaction here: the caller must already hold the database
		// open in write mode, and the inserts join its session.
		ContentValues cv = new ContentValues();
		for(QuoteItem obj : quote_list){
			cv = new ContentValues();
    		cv.put("opportunity_id", opportunity_id);
    		cv.put("item_name", obj.getItemName());
    		cv.put("quantity", obj.getQuantity());
    		cv.put("rate", obj.getRate());
    		cv.put("amount",obj.getAmount());
    		cv.put("description", obj.getDescription());
    		cv.put("role_id", role_id);
    		cv.put("user_id", user_id);
    		cv.put("internal_id", obj.getInternalId());
    		database.insert("quote_item", null, cv);
    	}
	}

	public void setCountryListSync(Login login, boolean value) {
		clearUserData(login, "country_list_sync", value);
	}

	/**
	 * Despite its name this deletes the stored prospects for the user and role.
	 */
	public void insertProspectRecord(Integer user_id, String role_id){
		deleteCustomer(user_id, role_id, "prospects");
	}

	public void setInventoryItemCount(String count, Login login){
		openDatabase(DbMode.writeMode);
		ContentValues cv = new ContentValues();
		cv.put("inventory_item_count",count);
		cv.put("role_id", login.getUserRoleInternalId());
		cv.put("user_id", login.getUserId());
		// Same upsert on the shared record_count_meta row, touching only inventory_item_count.
		String[] whereArgs = new String[] { String.valueOf(login.getUserId()), login.getUserRoleInternalId() };
		Cursor cursor = database.query("record_count_meta", new String[] {
				"inventory_item_count"
		}, "user_id= ? AND role_id= ?", whereArgs, null, null, null);
		if(cursor.moveToFirst()){
			database.update("record_count_meta",cv,"user_id= ? AND role_id= ?",whereArgs);
		}
		else{database.insert("record_count_meta",null,cv);}

		cursor.close();
		commitTransaction();
	}

	public void setWebservicesDomain(String domain, Integer user_id){
		openDatabase(DbMode.writeMode);
		ContentValues cv = new ContentValues();
		cv.put("webservicesDomain", domain);
		database.update("users_table", cv, "id=?", new String[] { String.valueOf(user_id) });
		commitTransaction();
	}
	
	public void setUserAccountId(String accountId, Integer user_id){
		openDatabase(DbMode.writeMode);
    	ContentValues cv = new ContentValues();
    	cv.put("accountId", accountId);
    	database.update("users_table", cv, "id=?", new String[] { String.valueOf(user_id) });
    	commitTransaction();
	}

	/**
	 * Deletes the prospect list tied to the given company id; nothing is inserted.
	 */
	public void insertProspectRecordForCompany(String internal_id, Integer user_id,String role_id){
		deleteCustomerList(internal_id,user_id,role_id,"prospects");
	}

	public void insertLeadRecordForCompany(String internal_id, Integer user_id,String role_id){
		deleteCustomerList(internal_id,user_id,role_id,"leads");
	}

	public void deleteContactCompanies(String user_id, String role_id, String contact_id){
		openDatabase(DbMode.writeMode);
		database.delete("contact_company", "user_id=? AND role_id=? AND contact_id=?", new String[] { user_id, role_id, contact_id });
		commitTransaction();
	}

	/*
	 * Saves each of the given contacts for the user and role.
	 */
	public void insertContacts(List<Contact> contact_list, String user_id, String role_id){
    	openDatabase(DbMode.writeMode);
    	if(contact_list!=null){
    		for(Contact contactObj: contact_list){
	    		saveContact(contactObj, user_id, role_id);
	    	}
    	}
	    commitTransaction();
	}

	public boolean hasSynced(Login login, String field) {
		// Any stored text other than "true" (ignoring case), including none at all, reads as not
		// synced.
		return Boolean.valueOf(buildUserRoleFilter(login, "has_synced_"+field));
	}

	public boolean deleteCalendarEventsNotIn(Login login, List<String> eventIds) {
		// The ids are spliced into the SQL text by joinQuoted rather than bound as arguments; only
		// role and user are bound. Rows whose internal_id is in the list are kept, all others for
		// this role and user are deleted.
		String where = "internal_id NOT IN ( " + joinQuoted(eventIds) + " ) AND role_id = ? AND user_id = ?";
		String[] args = new String[] { login.getUserRoleInternalId(), TextHelper.toStringOrNull(login.getUserId()) };
		int count;
		
		openDatabase(DbMode.writeMode);
		count = database.delete("calendar_events", where, args);
        commitTransaction();
        
        // Returns true only when at least one row was removed, so callers can tell whether
        // anything changed.
        return count > 0;
	}

    public int[][] getCalendarEventCounts(Login login, Date dateRangeStart, Date dateRangeEnd) {
        // One row per day of month (index = DAY_OF_MONTH - 1, so 0..30) and one column per result
        // type ordinal; the second dimension of 3 assumes the type enum has exactly three
        // constants, and a fourth would throw ArrayIndexOutOfBounds.
        int[][] counts = new int[31][3];
        List<CalendarDBResult> list = new ArrayList<CalendarDBResult>();
        Calendar date = Calendar.getInstance();

        // Events, tasks and phone calls are merged before counting, so each day's row holds a
        // separate tally per source type.
        list.addAll(loadCalendarEvents(login, dateRangeStart, dateRangeEnd));
        list.addAll(loadTasks(login, dateRangeStart, dateRangeEnd));
        list.addAll(loadPhoneCalls(login, dateRangeStart, dateRangeEnd));

        for (CalendarDBResult row: list) {
        	date.setTime(row.getDate());
        	// Only the day of month is used, so the date range passed in must lie within a single
        	// month; events on the 5th of two different months would both land in counts[4].
        	counts[date.get(Calendar.DAY_OF_MONTH)-1][row.getType().ordinal()]++;
        }

        return counts;
    }

	public Task getTask(String task_id) {
		Task task = null;
		openDatabase(DbMode.readMode);
		String where = "internal_id = ?";
		Cursor cursor = database.query("task",
				RecordMapper.taskColumns(), where, new String[] { task_id }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				task = RecordMapper.taskFromCursor(cursor);
				// As with phone calls, contacts come from the login held in application state.
				task.setContactList(loadTaskContacts(ApplicationStateData.getInstance().getLogin(), task));
			}
		}
		cursor.close();
		commitTransaction();
		return task;
	}
}
