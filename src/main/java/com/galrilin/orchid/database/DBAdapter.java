/*
 * Caches synced records in a local SQLite database and reads them back, scoped in most queries by
 * the logged-in user id and role id. One shared instance holds a single SQLiteDatabase field. Most
 * public methods call openDatabase, run their queries through Android's query, insert, update and
 * delete calls, then call commitTransaction. Writes follow a check, then update or insert pattern
 * built on rowExists, and child rows such as custom fields, attendees, contacts, line items and
 * pricing records are replaced or inserted alongside their parent. List readers page by 25 rows
 * with SQLite's "offset, count" limit and extend their WHERE text through buildWhereClause. Small
 * settings live in meta_table, and per-user counters live in record_count_meta.
 */
package com.galrilin.orchid.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import com.galrilin.orchid.beans.ApproveTimeBean;
import com.galrilin.orchid.beans.BusinessCard;
import com.galrilin.orchid.beans.CalendarDBResult;
import com.galrilin.orchid.beans.CalendarEvent;
import com.galrilin.orchid.beans.CalendarEventAttendee;
import com.galrilin.orchid.beans.CalendarEventDBResult;
import com.galrilin.orchid.beans.CalendarObject;
import com.galrilin.orchid.beans.Case;
import com.galrilin.orchid.beans.CaseIssue;
import com.galrilin.orchid.beans.CasePriority;
import com.galrilin.orchid.beans.CaseStatus;
import com.galrilin.orchid.beans.CaseType;
import com.galrilin.orchid.beans.Contact;
import com.galrilin.orchid.beans.ContactCompany;
import com.galrilin.orchid.beans.CountriesData.NSCountry;
import com.galrilin.orchid.beans.CountriesData.NSState;
import com.galrilin.orchid.beans.CountriesData;
import com.galrilin.orchid.beans.CustomField;
import com.galrilin.orchid.beans.CustomFieldData;
import com.galrilin.orchid.beans.Customer;
import com.galrilin.orchid.beans.CustomerStatus;
import com.galrilin.orchid.beans.Hours;
import com.galrilin.orchid.beans.InventoryItem;
import com.galrilin.orchid.beans.InventoryItemPricingRecord;
import com.galrilin.orchid.beans.InventoryQuantity;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.beans.MyTimeTrackBean;
import com.galrilin.orchid.beans.Opportunity;
import com.galrilin.orchid.beans.OpportunityItem;
import com.galrilin.orchid.beans.OpportunityStatus;
import com.galrilin.orchid.beans.PhoneCall;
import com.galrilin.orchid.beans.PhoneCallContact;
import com.galrilin.orchid.beans.PhoneCallDBResult;
import com.galrilin.orchid.beans.Quote;
import com.galrilin.orchid.beans.QuoteItem;
import com.galrilin.orchid.beans.QuoteStatus;
import com.galrilin.orchid.beans.Task;
import com.galrilin.orchid.beans.TaskContact;
import com.galrilin.orchid.beans.TaskDBResult;
import com.galrilin.orchid.beans.UserAccount;
import com.galrilin.orchid.beans.UserRole;
import com.galrilin.orchid.beans.WinLossReason;
import com.galrilin.orchid.constants.DbMode;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.utilities.AppLog;
import com.galrilin.orchid.utilities.DateUtils;
import com.galrilin.orchid.utilities.TextHelper;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Only getInstance synchronizes; every other method works through the shared database field
 * without locking. Callers that mix reads and writes rely on openDatabase and commitTransaction to
 * decide when a transaction exists.
 */
public final class DBAdapter {
	
	/**
	 * Set on the first getInstance call and kept for as long as the class is loaded; no method
	 * clears it.
	 */
	private static DBAdapter instance;
	
	/**
	 * The context from the first getInstance call; it is only handed to the helper in the
	 * constructor, so contexts passed to later getInstance calls have no effect.
	 */
	private final Context context ;
	/** The database helper */
	private NetsuiteDbHelper helper;
	/** A link to the SQLiteDatabase */
	private SQLiteDatabase database;

		/**
		 * Child rows of tasks. loadTaskContacts reads them, insertTask adds them, and saveTask
		 * deletes and re-inserts them by task_internal_id.
		 */
		private static final String TASK_CONTACT_TABLE = "task_contact";

		/**
		 * Line items of opportunities. saveOpportunityItems inserts them, getOpportunityItems
		 * reads them by opportunity_id, and deleteOpportunities removes them.
		 */
		private static final String OPPORTUNITY_ITEM_TABLE = "opportunity_item";

		/**
		 * One row per currency and price level of an inventory item. The quantity tiers for each
		 * row are kept in the quantity table below, linked by item id, price level id and currency
		 * id.
		 */
		private static final String INVENTORY_ITEM_PRICING_RECORD_TABLE = "inventory_item_pricing_record";

		/**
		 * Quantity tiers keyed by item id, price level id and currency id, plus role and user.
		 * loadInventoryQuantities reads them and saveInventoryPricingRecords writes them.
		 */
		private static final String INVENTORY_ITEM_PRICING_QUANTITY_TABLE = "inventory_item_pricing_quantity";

		/**
		 * Also passed to buildWhereClause as the suffix for time-track and approve-time filters.
		 * Their keys therefore resolve through customers-suffixed aliases first, then through the
		 * plain key.
		 */
		private static final String CUSTOMER_TABLE = "customers";

		/**
		 * Roles per user and account. saveUserRolesForAccount writes it, and loadUserRoles and
		 * getUserRoles read the same table by its literal name.
		 */
		private static final String ROLES_TABLE = "roles_table";

	/**
	 * Holds both single and recurring events. A frequency of '_none' marks a single event; any
	 * other value marks a series that loadRecurringCalendarEvents expands into occurrences.
	 */
	private static final String CALENDAR_EVENT_TABLE = "calendar_events";
	/**
	 * Read by loadTasks and getTask. saveTask and deleteTasksExcept use the same table name as a
	 * literal.
	 */
	private static final String TASK_TABLE = "task";

	
	/**
	 * Private, so every instance comes from getInstance. The helper built here is what
	 * openDatabase later asks for a readable or writable database.
	 */
	private DBAdapter(Context context) {
		this.context = context;
		helper = new NetsuiteDbHelper(this.context);
	}
	/**
	 * Locks on the class so that two threads making the first call cannot both build an instance.
	 * The context of the first call is kept, and later arguments are ignored once the instance
	 * exists.
	 */
	public static DBAdapter getInstance(Context context) { 
		
		synchronized (DBAdapter.class) { 

			if(instance == null ) { 
				instance = new DBAdapter(context);
			}
		}
		
		return instance;
	}

	
	/**
	 * Returns the custom field definition for one field id, role and user, or null when no row
	 * matches. The id is upper-cased before matching, so it only matches definitions whose
	 * field_internal_id is stored in upper case. With manage false it neither opens nor commits,
	 * so loadCustomFields can call it while its own cursor is still open on the same connection.
	 */
	private CustomField queryCustomField(String fieldInternalId, String userId, String roleId, boolean manage){ 
		if(manage)openDatabase(DbMode.readMode);
		
		// The upper-cased id, the role id and the user id are bound in the same order as the three
		// placeholders.
		Cursor cr = database.query("custom_field", RecordMapper.customFieldColumns(), "field_internal_id = ? AND role_id = ? AND user_id = ?", new String[] { fieldInternalId.toUpperCase(), roleId, userId }, null,
				null, null);
		CustomField field = null;

		// Only the first matching row is read; any further rows with the same id, role and user
		// are ignored.
		if (cr.moveToFirst()) {
			field = RecordMapper.customFieldFromCursor(cr);
		}
		cr.close();
		// Commits only when this call also opened the database.
		if(manage) commitTransaction();
		return field;

	}

	/**
	 * Looks up one customer-shaped row by internal id in the given table for this login's user and
	 * role. It attaches the row's custom fields and returns null when nothing matches. It opens
	 * and commits on its own.
	 */
	private Customer findCustomer(Login login, String entityInternalId,
			String customerTable) {
		openDatabase(DbMode.readMode);
		// In the customer tables the user column is named id rather than user_id. The three
		// placeholders bind user id, role id and internal id in that order.
		Cursor cr = database.query(customerTable, RecordMapper.customerColumns(),
				"id= ? AND role_id= ? AND internal_id= ?",
				new String[] { login.getUserId().toString(),
						login.getUserRoleInternalId(), entityInternalId },
				null, null, null);
		Customer result = null;
		if (cr.moveToFirst()) {
			result = readCustomer(login, cr);
		}
		cr.close();
		commitTransaction();
		return result;
	}

	/**
	 * Appends filter conditions to where and returns the result. For each key, the alias is looked
	 * up first as the key plus settingsTable, then as the key alone, and keys with no alias are
	 * skipped. Values are written into the SQL as quoted literals rather than bound, so the
	 * caller's ? placeholders and argument order are unchanged. A null map, or a map whose keys
	 * have no alias or no values, returns where as it was.
	 */
	private static String buildWhereClause(String where, Map<String, List<String>> filterData, String settingsTable) {
		if(filterData!=null){
			StringBuffer sb = new StringBuffer();
			for (String key : filterData.keySet()) {
				// Example: key statuses with settingsTable customers looks up statusescustomers
				// and gets entity_status. Key salesRep with cases looks up salesRepcases and gets
				// assigned_id.
				String filterField = columnAliases.get(key+ settingsTable);
				
				// No suffixed entry exists, so the plain key is tried. For example, inactive
				// resolves to isInactive for any module.
				if(filterField == null) {
					filterField = columnAliases.get(key);
				}
				// Only the tranDate alias takes this branch and turns its values into a BETWEEN
				// range. Every other alias becomes an IN list in the else branch.
				if(filterField == "tranDate"){
					if(filterField!=null){
						List<String> values = filterData.get(key);
						// An empty or null value list adds no condition for this key.
						if(values!=null && values.size()>0){
							// Conditions after the first are joined with AND, so all filters must
							// hold together.
							if(sb.length()>0){
								sb.append(" AND ");
							}
							List<String> escaped = new ArrayList<String>();
							for (String value : values) {
								escaped.add(value != null ? value.replace("'", "''") : null);
							}
							// With the two values a and b, this appends tranDate BETWEEN 'a' AND
							// 'b', which SQLite evaluates inclusively at both ends.
							sb.append(filterField+" BETWEEN "+joinQuotedConditions(escaped));
						}
					}
				}else
					if(filterField!=null){
						List<String> values = filterData.get(key);
						// An empty or null list for a key is skipped, so it does not produce an IN
						// list that matches nothing.
						if(values!=null && values.size()>0){
							if(sb.length()>0){
								sb.append(" AND ");
							}
							// Example: alias entity_status with values 5 and 7 gives entity_status
							// IN ( '5', '7' ). The values become quoted literals through
							// joinQuoted.
							sb.append(filterField+" IN ( "+joinQuoted(values)+" )");
						}
					}
			}
			
			// Example: the where id= ? AND role_id= ? plus that condition becomes id= ? AND
			// role_id= ? AND entity_status IN ( '5', '7' ). An empty or null where is replaced by
			// the conditions alone.
			if(sb.length()>0){
				if(where!=null && where.length()>0){
					sb.insert(0, " AND ");
					sb.insert(0, where);
				}
				where = sb.toString();
			}
		}
		// Returns the original where when no condition was built.
		return where;
	}
	
	/*
	 * Maps filter keys to column names. A key may carry the module name as a suffix
	 * (e.g. "statusescases"); the plain key is used when no suffixed entry exists.
	 */
	static Map<String, String> columnAliases = new HashMap<String, String>() {
		{
		    // Keys without a module suffix apply to every caller. A suffixed entry for the same
		    // key and module takes priority over them.
		    put("inactive", "isInactive");
		    // isIndividual filters on the is_person column, which the customer tables store as the
		    // text true or false.
		    put("isIndividual", "is_person");
		    //customers
		    put("statusescustomers", "entity_status");
			// For customers, the salesRep key filters on sales_rep_id. The quote module maps the
			// same key to the same column.
			put("salesRepcustomers", "sales_rep_id");
			//cases
			put("statusescases", "status");
			// Case filters use the columns issue, priority, status and assigned_id. getCases
			// selects these with the cases suffix.
			put("issuescases", "issue");
			put("prioritycases", "priority");
			// For cases, salesRep filters on assigned_id rather than sales_rep_id.
			put("salesRepcases", "assigned_id");
			//quote
			put("statusesquote", "entity_status");
			// Quotes filter their status through entity_status, like customers do.
			put("salesRepquote", "sales_rep_id");
			//opportunities
			put("statusesopportunities", "status");
			// Opportunities filter on status and win_loss_reason with the opportunities suffix.
			put("winLossReasonopportunities", "win_loss_reason");
			put("salesRepopportunities", "sales_rep_id");
			
			// Used by getInventoryItems, which passes inventoryItems as the suffix, so its
			// inactive key resolves here before the plain entry.
			put("inactiveinventoryItems", "isInactive");
			
			// The time-track lists pass customers as the suffix. employee, approved and tranDate
			// have no customers entry, so they resolve through these plain keys.
			put("employee","employee");
			
			// The approved key filters the supervisorApproval column. It is ANDed with the fixed
			// supervisorApproval='false' in loadApproveTimes.
			put("approved", "supervisorApproval");
			
			// The only alias that buildWhereClause turns into a BETWEEN range; all others become
			// IN lists.
			put("tranDate", "tranDate");
		}
	};
	
	/**
	 * Builds business cards from a cursor by column position. The callers' cursors come from
	 * RecordMapper.entityColumns, and these indexes assume that order: position 6 is read as a
	 * blob, and positions 4 and 37 as ints. An empty cursor gives an empty list, and closing the
	 * cursor is left to the caller.
	 */
	private static List<BusinessCard> readBusinessCards(Cursor cr) {
		List<BusinessCard> businessCardList = new ArrayList<BusinessCard>();
		
		// moveToFirst returns false for an empty cursor, so no card is built and the list stays
		// empty.
		if (cr.moveToFirst()) {
			do {
				BusinessCard bc = new BusinessCard();
				bc.setInternalId(cr.getString(0));
				bc.setCreatedDate(cr.getString(1));
				bc.setStatus(cr.getString(2));
				bc.setNotificationStatus(cr.getString(3));
				bc.setUser_id(cr.getInt(4));
				bc.setUserRoleInternalId(cr.getString(5));
				bc.setPicture(cr.getBlob(6));
				bc.setEntityId(cr.getString(7));
				bc.setPhone(cr.getString(8));
				bc.setEmail(cr.getString(9));
				bc.setDefaultAddress(cr.getString(10));
				bc.setTitle(cr.getString(11));
				bc.setCompany(cr.getString(12));
				bc.setCompanyInternalId(cr.getString(13));
				bc.setAlternateEmail(cr.getString(14));
				bc.setOfficePhone(cr.getString(15));
				bc.setHomePhone(cr.getString(16));
				bc.setMobilePhone(cr.getString(17));
				bc.setComments(cr.getString(18));
				bc.setFax(cr.getString(19));
				bc.setDateCreated(cr.getString(20));
				bc.setLastModifiedDate(cr.getString(21));
				bc.setIsInactive(cr.getString(22));
				bc.setSupervisor(cr.getString(23));
				bc.setAssistant(cr.getString(24));
				bc.setSecondaryPhone(cr.getString(25));
				bc.setAssistantPhone(cr.getString(26));
				bc.setFullName(cr.getString(27));
				bc.setFirstName(cr.getString(28));
				bc.setLastName(cr.getString(29));
				bc.setMessage(cr.getString(30));
				bc.setErrorMessage(cr.getString(31));
				bc.setWeb(cr.getString(32));
				bc.setState(cr.getString(33));
				bc.setCity(cr.getString(34));
				bc.setZip(cr.getString(35));
				bc.setCountry(cr.getString(36));
				bc.setOrientation(cr.getInt(37));
				
				businessCardList.add(bc);
			} while (cr.moveToNext());
		}
		
		return businessCardList;
	}
	/**
	 * Lists occurrence dates of a recurring event that fall within startDate and endDate, both
	 * inclusive, sorted ascending. A series date starts at the series start and is stepped by
	 * period units of the frequency, with a default period of 1. The loop stops when the series
	 * date passes the end-by date, unless the series has no end, or when the previous occurrence
	 * has passed endDate. Day and week rules keep the stepped day, weekly rules may add one date
	 * per masked weekday, and monthly or yearly rules may move it to an n-th or last weekday of
	 * its month.
	 */
	private List<Date> computeRecurrenceDates(CalendarEvent calendarEvent, Date startDate, Date endDate) { 
		List<Date> dates = new ArrayList<Date>();
		
		Calendar recurrenceDate = Calendar.getInstance();
		recurrenceDate.setTime(calendarEvent.getSeriesStartDate());
		// A period that TextHelper.parseInteger returns as null falls back to 1. For example,
		// _week with period 2 steps every other week.
		Integer interval = TextHelper.parseInteger(calendarEvent.getPeriod());
		if(interval==null){
			interval = 1;
		}
		// Any frequency other than the four compared below keeps day steps.
		int field = Calendar.DAY_OF_YEAR;
		
		// Frequencies are compared without regard to case, so _Week and _week both select weekly
		// steps.
		if(calendarEvent.getFrequency().equalsIgnoreCase("_day")){
			field = Calendar.DAY_OF_YEAR;
		}else if(calendarEvent.getFrequency().equalsIgnoreCase("_week")){
			field = Calendar.WEEK_OF_YEAR;
		}else if(calendarEvent.getFrequency().equalsIgnoreCase("_month")){
			field = Calendar.MONTH;
		}else if(calendarEvent.getFrequency().equalsIgnoreCase("_year")){
			field = Calendar.YEAR;
		}
		
		// An index plus one gives Calendar's day-of-week constant, from _sunday at 1 (SUNDAY) to
		// _saturday at 7 (SATURDAY).
		final List<String> dayMax = new ArrayList<String>() {{
			add("_sunday");
			add("_monday");
			add("_tuesday");
			add("_wednesday");
			add("_thursday");
			add("_friday");
			add("_saturday");
		}};
		
		// The index is the number of whole weeks added after the first matching weekday of the
		// month. _last, at index 4, instead walks back from the end of the month.
		final List<String> weekIndices = new ArrayList<String>() {{
			add("_first");
			add("_second");
			add("_third");
			add("_fourth");
			add("_last");
		}};
	
		
		// date holds the occurrence computed on each pass. It starts at the series start so the
		// first loop check compares the series start with endDate.
		Calendar date = Calendar.getInstance();
		date.setTime(recurrenceDate.getTime());
		// With no end date, only the endDate check inside the loop ends it. Otherwise the stepped
		// series date must not pass the end-by date, inclusive.
		while(calendarEvent.isNoEndDate() || recurrenceDate.getTime().compareTo(calendarEvent.getEndByDate())<=0){  
			// date still holds the previous pass's occurrence here, so the loop stops once an
			// occurrence has passed the window's end.
			if(date.getTime().compareTo(endDate)>0){
				break;
			}
			// Each pass restarts from the stepped series date before any weekday rule moves it.
			date.setTime(recurrenceDate.getTime());
			switch (field) {
				case Calendar.YEAR:
				case Calendar.MONTH:
					// Without a recurrence weekday, monthly and yearly rules keep the stepped date
					// itself, the same day of month as the series start.
					if(calendarEvent.getRecurrenceDow()!=null){
						// index is the Calendar day-of-week constant for the rule, for example 3
						// for _tuesday.
						int index = dayMax.indexOf(calendarEvent.getRecurrenceDow()) + 1;
						date.add(Calendar.DAY_OF_MONTH, -(date.get(Calendar.DAY_OF_MONTH))+1);//Go to begining of month.
						// Walks forward to the first such weekday of the month. Example: if the
						// 1st is a Thursday and the rule is _tuesday, date becomes the 6th.
						while (date.get(Calendar.DAY_OF_WEEK) != index) {
							date.add(Calendar.DAY_OF_YEAR, 1);
						}
					
						// Without a week-in-month value, the first matching weekday of the month
						// is the occurrence.
						if(calendarEvent.getRecurrenceDowim()!=null){
							int weekIndex = weekIndices.indexOf(calendarEvent.getRecurrenceDowim());
							if(weekIndex<4){ 
								// Example: _second adds one week, moving the 6th to the 13th. The
								// break leaves the switch, and the date is still added after it.
								date.add(Calendar.WEEK_OF_MONTH, weekIndex);
								break;
							}else{
								// Last occurrence: walk back from the end of the month.
								date.set(Calendar.DAY_OF_MONTH, date.getActualMaximum(Calendar.DATE));
								// Example: in a 31-day month whose 31st is a Saturday, _last with
								// _tuesday walks back to the 27th.
								while (date.get(Calendar.DAY_OF_WEEK) != index) {
									date.add(Calendar.DAY_OF_YEAR, -1);
								}
							}
						}
					}
					break;
				case Calendar.WEEK_OF_YEAR:
					// Weekly rules with no weekday mask skip this block and use the stepped date
					// itself, added after the switch.
					if(calendarEvent.getRecurrenceDowMaskList()!=null && calendarEvent.getRecurrenceDowMaskList().size()>0){
						for (String key : calendarEvent.getRecurrenceDowMaskList()) {
							// Moves to each masked weekday within the calendar week of the stepped
							// date, as Calendar defines that week for the default locale. Each one
							// inside the window is added.
							date.set(Calendar.DAY_OF_WEEK, dayMax.indexOf(key) + 1);
							// Both window bounds are inclusive, matching the check after the
							// switch.
							if(date.getTime().compareTo(startDate)>=0 && date.getTime().compareTo(endDate)<=0){
								dates.add(date.getTime());
							}
						}
					}
					break;
				default:
					break;
			}
			
			// After the switch, date is the last day computed, which for weekly rules is the last
			// masked weekday. The contains check keeps that day from being added twice.
			if(date.getTime().compareTo(startDate)>=0 && date.getTime().compareTo(endDate)<=0 && !dates.contains(date.getTime())){
				dates.add(date.getTime());
			}
			// Example: _month with period 3 advances the series date by three months on each pass.
			recurrenceDate.add(field, interval);
		}
		// Masked weekdays are added in mask order, so the list is sorted before it is returned.
		Collections.sort(dates);
		
		return dates;
	}
	/**
	 * Maps every row of the cursor to a customer with its custom fields through readCustomer. The
	 * cursor is left open for the caller to close, and an empty cursor gives an empty list.
	 */
	private List<Customer> readCustomers(Login login, Cursor cr) {
		List<Customer> list = new ArrayList<Customer>();
		if (cr.moveToFirst()) {
			
			do { 
				list.add(readCustomer(login, cr));
			} while (cr.moveToNext());
		}
		return list;
	}

	/**
	 * Returns one page of up to 25 rows from a customer-shaped table for this user and role, each
	 * with its custom fields. toSkip is a row offset, not a page number. Filter keys are resolved
	 * with the customers suffix whichever table is read. sortByName orders by UPPER(name);
	 * otherwise the row order is left to SQLite.
	 */
	private List<Customer> queryCustomers(Login login, String table,
			int toSkip, boolean sortByName, Map<String,List<String>> filterMap) {

		openDatabase(DbMode.readMode);

		// The customer tables store the user in a column named id; both values are bound rather
		// than written into the SQL.
		String where = "id= ? AND role_id= ?";
		String[] whereArgs = new String[] { login.getUserId().toString(), login.getUserRoleInternalId() };

		where = buildWhereClause(where, filterMap, "customers");
		
		// A null orderBy leaves the order to SQLite, so unsorted pages are not guaranteed to stay
		// stable between calls.
		String orderBy = null;
		if (sortByName) {
			// UPPER makes the name order ignore letter case, so smith and Smith sort together.
			orderBy = "UPPER(name)";
		}

		// SQLite reads "offset, count" here, so a page is at most 25 rows; toSkip 50 returns rows
		// 51 to 75.
		String limit = toSkip +", " + 25;
		Cursor cr = database.query(table, RecordMapper.customerColumns(),
				where, whereArgs, null, null, orderBy, limit);
		List<Customer> list = new ArrayList<Customer>();
		if (cr.moveToFirst()) {
			do {
				Customer customer = RecordMapper.customerFromCursor(cr);
				// Custom fields come from customer_custom_field keyed by customer_id whichever
				// table is read, so customers, leads and prospects share one custom-field table.
				List<CustomFieldData> list2 = loadCustomFields(customer.getInternalId(), login.getUserRoleInternalId(), login.getUserId().toString(), "customer_custom_field", "customer_id");
				customer.setCustomFields(list2);
				list.add(customer);
			} while (cr.moveToNext());
		}
		cr.close();
		commitTransaction();
		return list;
	}

	/**
	 * Returns every row of the table whose name contains query, for this user and role, sorted by
	 * name without regard to case, each with its custom fields. buildWhereClause adds only literal
	 * text, so the three bound arguments still line up with the three ? marks. SQLite's LIKE
	 * ignores case for ASCII letters, and any % or _ inside query act as wildcards.
	 */
	private List<Customer> searchCustomers(Login login, String query, String table, Map<String,List<String>> filterMap) {
		openDatabase(DbMode.readMode);
		
		String where = "id= ? AND role_id= ?";
		
		where = buildWhereClause(where, filterMap, "customers");
		
		where+=" AND name LIKE ?";
		
		// The query text is wrapped in % on both sides, so abc matches xabcx. An empty query
		// matches every name that is not null.
		Cursor cr = database.query(table, RecordMapper.customerColumns(), where, new String[] { login.getUserId().toString(), login.getUserRoleInternalId(), "%" + query + "%" },
				null, null, "UPPER(name)");
		List<Customer> list = new ArrayList<Customer>();
		if (cr.moveToFirst()) {
			do {
				Customer customer = RecordMapper.customerFromCursor(cr);
				List<CustomFieldData> list2 = loadCustomFields(customer.getInternalId(), login.getUserRoleInternalId(), login.getUserId().toString(), "customer_custom_field", "customer_id");
				customer.setCustomFields(list2);
				
				list.add(customer);
			} while (cr.moveToNext());
		}
		cr.close();
		commitTransaction();

		return list;
	}

	/**
	 * Opens, saves and commits one customer-shaped record in the given table through
	 * saveCustomerRecord with manage true.
	 */
	private void saveCustomer(Customer customer, String userRoleInternalId,
			String user_Id, String table) {
		saveCustomerRecord(customer, userRoleInternalId, user_Id, table, true);
	}

	/**
	 * Inserts or updates one record in a customer-shaped table, keyed by internal_id, role_id and
	 * id (the user). An update replaces its custom fields only when the record carries a non-null
	 * list, while an insert adds whatever custom fields it has. With manage false the caller owns
	 * opening and committing, as saveCustomers does for a whole list.
	 */
	private void saveCustomerRecord(Customer c, final String userRoleInternalId, final String user_Id, final String table, boolean manage) {
		// The key values are in the order the match clause expects: internal id, role id, then
		// user id.
		final String[] kk = new String[] { c.getInternalId(), userRoleInternalId, user_Id };
		if(manage) openDatabase(DbMode.writeMode);
		
		// rowExists opens and commits only when the held database is closed, so inside this write
		// it reads without ending the transaction.
		boolean exists = rowExists(table, "internal_id", "internal_id = ? AND role_id = ? AND id = ?", kk);
		if (exists) {
			final ContentValues cv = new ContentValues();
			if (c != null) {
				// The final true tells the mapper this is an update, and false below tells it this
				// is an insert. What the mapper changes between the two is decided inside
				// ContentValuesMapper.
				ContentValuesMapper.toCustomerValues(cv, c, userRoleInternalId, user_Id, true);
				database.update(table, cv, "internal_id = ? AND role_id = ? AND id = ?", kk);
				// Custom-field rows are deleted and re-inserted for this parent only when the list
				// is non-null, so a record synced without custom fields keeps its stored ones.
				replaceCustomFields(c.getCustomFields(), c.getInternalId(), userRoleInternalId, user_Id, "customer_custom_field", "customer_id");
			}
		} else {
			final ContentValues cv = new ContentValues();

			
			if (c != null) {
				ContentValuesMapper.toCustomerValues(cv, c, userRoleInternalId, user_Id, false);
				database.insert(table, null, cv);
				// The insert path does not delete first, so any custom-field rows left over for
				// the same parent id stay alongside the new ones.
				insertCustomFields("customer_custom_field", "customer_id", c.getCustomFields(), c.getInternalId(), userRoleInternalId, user_Id);
			}

		}
		// Commits only when this call opened the database.
		if(manage) commitTransaction();
	}

	/**
	 * Inserts an event row and one attendee row per attendee. It neither opens nor commits, so the
	 * caller must already have opened the database, and getAttendeeList must not be null.
	 */
	private void insertCalendarEvent(Login login, CalendarEvent calendarEvent) {
		ContentValues cv = new ContentValues();
		cv = ContentValuesMapper.toCalendarEventValues(calendarEvent, login, false);
		database.insert("calendar_events", null, cv);
		// Each attendee row is built from both the event and the attendee, so the mapper can copy
		// the event's id into the row.
		for (CalendarEventAttendee att : calendarEvent.getAttendeeList()) {
			cv = new ContentValues();
			cv = ContentValuesMapper.toCalendarEventAttendeeValues(calendarEvent, att, login);
			database.insert("calendar_event_attendee", null, cv);
		}
	}

	/**
	 * Same pattern as insertCalendarEvent for a phone call and its contacts. It uses the held
	 * database without opening or committing, and getContactList must not be null.
	 */
	private void insertPhoneCall(Login login, PhoneCall phoneCall) {

		ContentValues cv = new ContentValues();
		cv = ContentValuesMapper.toPhoneCallValues(phoneCall, login, false);
		database.insert("phone_call", null, cv);
		for (PhoneCallContact contact : phoneCall.getContactList()) {
			cv = new ContentValues();
			cv = ContentValuesMapper.toPhoneCallContactValues(contact, login);
			database.insert("phone_call_contact", null, cv);
		}

	}

	/**
	 * Same pattern as insertCalendarEvent for a task and its contacts. It uses the held database
	 * without opening or committing, and getContactList must not be null.
	 */
	private void insertTask(Login login, Task task) {
		ContentValues cv = new ContentValues();
		cv = ContentValuesMapper.toTaskValues(task, login, false);
		database.insert("task", null, cv);
		for (TaskContact contact : task.getContactList()) {
			cv = new ContentValues();
			cv = ContentValuesMapper.toTaskContactValues(contact, login);
			database.insert("task_contact", null, cv);
		}
	}

	/**
	 * Stores the manage flag as a meta value under the key given in table, for this login's user
	 * and role, through storeBooleanValue. Example: syncCases passes cases_sync and true, so
	 * meta_table gets the row cases_sync = true, which hasSynced-style readers later parse with
	 * Boolean.valueOf.
	 */
	private void clearUserData(Login login, String table, boolean manage) {
		storeBooleanValue(login.getUserId().toString(), login.getUserRoleInternalId().toString(), table, manage);
	}

	/**
	 * Inserts or updates one time-track row keyed by internalID and role_id. user_id is written
	 * with the row but is not part of the match. With manage false the caller owns the open and
	 * commit, as saveMyTimeTracks does.
	 */
	private void saveTimeTrack(MyTimeTrackBean myTimeTrackBean, String userRoleInternalId,
			String user_id, String table, boolean manage) {
		// The key holds only the internal id and role id, matching the two placeholders in the
		// rowExists and update clauses.
		final String[] kk = new String[] { myTimeTrackBean.getInternalID(), userRoleInternalId };
		if(manage) openDatabase(DbMode.writeMode);
		boolean exists = rowExists(table, "internalID", "internalID = ? AND role_id = ?", kk);
		if (exists) {
			final ContentValues cv = new ContentValues();
			// The same mapper fills the values for both update and insert, so an update rewrites
			// every column the mapper sets.
			if (myTimeTrackBean != null) {
				ContentValuesMapper.toMyTimeTrackValues(cv, myTimeTrackBean, userRoleInternalId, user_id);
				database.update(table, cv, "internalID = ? AND role_id = ?", kk);
			}
		} else {
			final ContentValues cv = new ContentValues();
			if (myTimeTrackBean != null) {
				ContentValuesMapper.toMyTimeTrackValues(cv, myTimeTrackBean, userRoleInternalId, user_id);
				database.insert(table, null, cv);
			}
		}
		if(manage) commitTransaction();
	}

	/**
	 * Deletes every row of tableName for this user and role after removing their custom fields.
	 * The custom-field delete matches role and user, plus customer_id values found among the
	 * internal ids in tableName. Fields whose parents are only in another customer table therefore
	 * stay. It runs in one open and commit.
	 */
	private void deleteCustomer(Integer user_Id, String userRoleInternalId,
			String tableName) {
		openDatabase(DbMode.writeMode);

		//Delete all Records of custom Fields of loggedIn user
		deleteCustomFields("customer_custom_field", userRoleInternalId, user_Id.toString(), tableName, "customer_id");

		// Delete all Records for current user
		int delete = database.delete(tableName, "id= ? AND role_id = ?",
				new String[] { user_Id.toString(), userRoleInternalId });
		AppLog.info(getClass().toString(), "Delete All Customers " + delete);
		commitTransaction();
	}
	
	/**
	 * Deletes one record by internal id from tableName for this user and role, together with its
	 * customer_custom_field rows, in one open and commit.
	 */
	private void deleteCustomerList(String listInternalId, Integer user_Id, String userRoleInternalId, String tableName) { 
		openDatabase(DbMode.writeMode);
		
		// Removes the record's custom fields by customer_id, role and user before the record
		// itself.
		deleteRoleRows("customer_custom_field", "customer_id", listInternalId, userRoleInternalId, user_Id.toString());

		int delete = database.delete(tableName, "id= ? AND role_id= ? AND internal_id= ?", new String[] { String.valueOf(user_Id), userRoleInternalId, listInternalId });
		AppLog.info(getClass().toString(), "Delete Customer List " + delete);
		commitTransaction();	
	}

	/**
	 * Stores an Integer as text. A null value is stored as a null meta_value, which getMetaValue
	 * returns as null and readers such as getListThreshold treat as missing.
	 */
	private void setMetaValue(String userId, String roleId, String metaKey, Integer value) {
		setMetaStringValue(userId, roleId, metaKey, value != null ? "" + value : null);
	}

	/**
	 * Upserts one meta_table row keyed by meta_key, user_id and role_id. It opens in write mode
	 * and always calls commitTransaction, so it also ends any transaction already active in this
	 * adapter.
	 */
	private void setMetaStringValue(String userId, String roleId, String metaKey, String value) {
		openDatabase(DbMode.writeMode);
		// This query only checks whether the key exists for the user and role; its value is not
		// read.
		Cursor cr = database.query("meta_table", new String[] { "meta_value" }, "meta_key = ? AND user_id = ? AND role_id = ?", new String[] { metaKey, userId, roleId }, null, null, null);
		ContentValues cv = new ContentValues();
		cv.put("meta_key", metaKey);
		cv.put("meta_value", value);
		cv.put("user_id", userId);
		cv.put("role_id", roleId);

		// An existing row is updated in place, so each key, user and role combination keeps a
		// single row.
		if (cr.moveToFirst()) {
			database.update("meta_table", cv, "meta_key = ? AND user_id= ? AND role_id= ?", new String[] { metaKey, userId, roleId });
		} else {
			cv.put("meta_key", metaKey);
			database.insert("meta_table", null, cv);
		}
		cr.close();
		commitTransaction();
	}
	
	/**
	 * Deletes custom-field rows of one role and user from table. With both parentTable and
	 * parentId given, only rows whose parentId column holds an internal_id present in parentTable
	 * are deleted. It uses the held database without opening or committing.
	 */
	private void deleteCustomFields(String table, String roleInternalId, String userId, String parentTable, String parentId) {
		String where = "role_id = ? AND user_id = ?";
		if(parentTable!=null && parentId!=null){
			where+=" AND "+parentId+" IN (SELECT internal_id FROM "+parentTable+")";
		}
		int rows = database.delete(table, where, new String[] { roleInternalId, userId });
		AppLog.info(this.getClass().toString(), "Deleted all custom fields : " + rows);
	}

	/**
	 * Inserts one row per custom field value, linking it to parentId through the column named in
	 * ciHeaderName. A null list inserts nothing. It neither opens nor commits, so the caller must
	 * have opened the database.
	 */
	private void insertCustomFields(String table, String ciHeaderName, List<CustomFieldData> customFields, String parentId, String roleInternalId, String userId) {
		if (customFields != null) {

			for (int i = 0; i < customFields.size(); i++) {
				CustomFieldData field = customFields.get(i);
				final ContentValues kk = new ContentValues();

				kk.put("role_id", roleInternalId);
				kk.put("user_id", userId);
				kk.put("field_value", field.getFieldValue());
				kk.put("field_data_type", field.getFieldDataType());
				// ciHeaderName is the link column, for example customer_id or case_id, so the same
				// method serves every parent type.
				kk.put(ciHeaderName, parentId);
				kk.put("field_internal_id", field.getFieldInternalId());

				database.insert(table, null, kk);
			}
		}
	}

	/**
	 * Inserts every state inside one open and commit; a null list does nothing. Rows are added
	 * without clearing old ones, and saveCountries clears the table before calling this.
	 */
	private void insertStates(ArrayList<CountriesData.NSState> states) {
		AppLog.debug("DBAdapter", "insertStateList");
		if (states != null) {
			openDatabase(DbMode.writeMode);
			for (CountriesData.NSState state : states) {
				final ContentValues kk = new ContentValues();

				kk.put("internal_id", state.getStateId());
				kk.put("display_name", state.getStateName());
				kk.put("country", state.getCountry());

				database.insert("states", null, kk);
			}
			commitTransaction();
		}
	}

	
	/**
	 * Replaces the stored custom-field values of one parent by deleting every row with that parent
	 * id, role and user and then inserting the new list. A null list leaves the stored fields
	 * untouched, while an empty list deletes them all and inserts nothing.
	 */
	private void replaceCustomFields(List<CustomFieldData> customFields, String parentId, String roleInternalId, String userId, String table, String parentIdHeader) {
		if (customFields != null) {
			deleteRoleRows(table, parentIdHeader, parentId, roleInternalId, userId);
			insertCustomFields(table, parentIdHeader, customFields, parentId, roleInternalId, userId);
		}
	}


	/**
	 * Returns whether any row of table matches where and matches. It opens, and later commits,
	 * only when a database object is held but closed. Inside a caller's open write it therefore
	 * reads on the same connection without ending that transaction.
	 */
	private boolean rowExists(String table, String header, String where, String[] matches) {
	
		boolean b = false;
		boolean wasClosed = database!=null && !database.isOpen();
		if(wasClosed) openDatabase(DbMode.readMode);
		// Only the header column is fetched; one row is enough to answer, and the row's values are
		// never read.
		Cursor cr = database.query(table, new String[] { header }, where, matches, null, null, null);
		if (cr.moveToFirst()) {
			b = true;
		}
		cr.close();
		if(wasClosed) commitTransaction();
		return b;
	}

	/**
	 * Reads the cursor's current row and attaches its custom fields from customer_custom_field for
	 * this login's role and user.
	 */
	private Customer readCustomer(Login login, Cursor cr) {
		Customer c = RecordMapper.customerFromCursor(cr);

		List<CustomFieldData> list2 = loadCustomFields(c.getInternalId(),
				login.getUserRoleInternalId(), login.getUserId().toString(),
				"customer_custom_field", "customer_id");
		c.setCustomFields(list2);
		return c;
	}

	/**
	 * Joins values as comma-separated SQL string literals with single quotes doubled. Example: a
	 * and o'b give 'a', 'o''b'. A null element is written as 'null', and an empty list gives an
	 * empty string, so a NOT IN ( ) built from it matches every row.
	 */
	private static String joinQuoted(List<?> values) {

		StringBuffer sb = new StringBuffer();
		for (Object o : values) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			// Escape single quotes so a value cannot break out of the SQL literal.
			sb.append("'" + String.valueOf(o).replace("'", "''") + "'");
		}
		return sb.toString();
	}

	/**
	 * Reads the attendees of one event for this login's user and role. It uses the held database
	 * without opening or committing, so the caller must have opened it. send_email becomes true
	 * only when it is stored as the text 1.
	 */
	private List<CalendarEventAttendee> findCalendarAttendees(Login login, CalendarEvent calendarEvent) {

		List<CalendarEventAttendee> attendees = new ArrayList<CalendarEventAttendee>();
		
		// The event is matched through event_id against the event's internal id; the user id is
		// turned into text by concatenation.
		Cursor cr = database.query("calendar_event_attendee", new String[] { "internal_id", "name", "response", "send_email", "attendance", "event_id", "email" }, "user_id = ? AND role_id = ? AND event_id = ? ", new String[] { "" + login.getUserId(), login.getUserRoleInternalId(), calendarEvent.getInternalId() }, null, null,
		null);
		
		if (cr.moveToFirst()) {
			do {
				CalendarEventAttendee att = new CalendarEventAttendee();
				att.setInternalId(cr.getString(0));
				att.setName(cr.getString(1));
				att.setResponse(cr.getString(2));
				att.setSendEmail("1".equals(cr.getString(3)));
				att.setAttendance(cr.getString(4));
				att.setEventInternalId(cr.getString(5));
				att.setEmail(cr.getString(6));
				attendees.add(att);
			} while (cr.moveToNext());
		}
		cr.close();
		
		return attendees;
	}

	/**
	 * Reads the contacts of one phone call for this login's user and role, on the held database
	 * without opening or committing. The call's internal id is passed as text, and company and
	 * contact ids are parsed back into Integer through TextHelper.parseInteger.
	 */
	private List<PhoneCallContact> findPhoneCallContacts(Login login, PhoneCall phoneCall) {
		
		List<PhoneCallContact> contacts = new ArrayList<PhoneCallContact>();
		Cursor cr = database.query("phone_call_contact", new String[] { "company", "company_internal_id", "contact", "contact_internal_id", "phone_call_internal_id", "email", "phone" }, "user_id = ? AND role_id = ? AND phone_call_internal_id = ? ", new String[] { "" + login.getUserId(), login.getUserRoleInternalId(), TextHelper.toStringOrNull(phoneCall.getInternalId()) }, null, null,
		null);
		
		if (cr.moveToFirst()) {
			do {
				PhoneCallContact con = new PhoneCallContact();
				con.setCompany(cr.getString(0));
				con.setCompanyInternalId(TextHelper.parseInteger(cr.getString(1)));
				con.setContact(cr.getString(2));
				con.setContactInternalId(TextHelper.parseInteger(cr.getString(3)));
				con.setPhoneCallInternalId(cr.getString(4));
				con.setEmail(cr.getString(5));
				con.setPhone(cr.getString(6));
				contacts.add(con);
			} while (cr.moveToNext());
		}
		cr.close();
		
		return contacts;
	}


	/**
	 * Reads the contacts of one task for this login's user and role, on the held database without
	 * opening or committing. Ids are stored as text and parsed into Integer through
	 * TextHelper.parseInteger.
	 */
	private List<TaskContact> loadTaskContacts(Login login, Task task) {
		List<TaskContact> array = new ArrayList<TaskContact>();

		String query= "user_id = ? AND role_id = ? AND task_internal_id = ? ";

		Cursor cursor = database.query(TASK_CONTACT_TABLE,
				new String[] {
						"company",
						"company_internal_id",
						"contact",
						"contact_internal_id",
						"task_internal_id"
				},
				query,
				new String[] {
						login.getUserId()+"",
						login.getUserRoleInternalId(),
						TextHelper.toStringOrNull(task.getInternalId())
				},
				null,
				null, null);



		if (cursor.moveToFirst()) {
			do {
				TaskContact taskContact = new TaskContact();
				taskContact.setCompany(cursor.getString(0));
				taskContact.setCompanyInternalId(TextHelper.parseInteger(cursor.getString(1)));
				taskContact.setContact(cursor.getString(2));
				taskContact.setContactInternalId(TextHelper.parseInteger(cursor.getString(3)));
				taskContact.setTaskInternalId(cursor.getString(4));

				array.add(taskContact);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return array;
	}


	/**
	 * Loads one page of up to 25 time-track rows, starting at the zero-based offset. Sorting uses
	 * UPPER(customer) so the order ignores case. If sorting is not requested, row order is left to
	 * SQLite.
	 */
	private List<MyTimeTrackBean> loadMyTimeTracks(Login login, String tableName, int offset, boolean isOrderByCustomerNameInAsc, Map<String, List<String>> filterMap) {
		// Opens for reading; if another method's write transaction is still active, the
		// commitTransaction at the end of this method ends it.
		openDatabase(DbMode.readMode);

		String whereClause = "user_id=? AND role_id=?";
		// The user id is turned into text by concatenation before binding.
		String[] whereArgs = new String[] {login.getUserId() + "", login.getUserRoleInternalId()};

		whereClause = buildWhereClause(whereClause, filterMap, DBAdapter.CUSTOMER_TABLE);

		// Clauses for selection of one page
		String orderBy;
		if(isOrderByCustomerNameInAsc)
			orderBy = "UPPER(customer)";
		else
			orderBy = null;

		// The limit has the form "offset, count". For example, offset 50 gives rows 51 to 75.
		String limit = offset + ", 25";

		// The column order here fixes the positions read below. Adding or moving a column means
		// shifting every index after it.
		Cursor cursor = database.query(tableName,
				new String[] {
						"casetaskevent",
						"casetaskeventInternalID",
						"createdDate",
						"customer",
						"customerInternalID",
						"employee",
						"employeeInternalID",
						"hoursUnit",
						"hoursTimeSpan",
						"internalID",
						"isBillable",
						"item",
						"itemInternalID",
						"lastModifiedDate",
						"memo",
						"paidExternally",
						"supervisorApproval",
						"tranDate",
						"department",
						"departmentInternalID",
						"class",
						"classInternalID",
						"location",
						"locationInternalID"
				},
				whereClause,
				whereArgs,
				null,null,orderBy,limit);

		List<MyTimeTrackBean> array = new ArrayList<MyTimeTrackBean>();

		if (cursor.moveToFirst()) {
			do {
				MyTimeTrackBean timeTrackObj = new MyTimeTrackBean();

				timeTrackObj.setCaseTaskEventName(cursor.getString(0));
				timeTrackObj.setCaseTaskEventInternalID(cursor.getString(1));
				timeTrackObj.setCreatedDate(cursor.getString(2));
				timeTrackObj.setCustomerName(cursor.getString(3));
				timeTrackObj.setCustomerInternalID(cursor.getString(4));
				timeTrackObj.setEmployeeName(cursor.getString(5));
				timeTrackObj.setEmployeeInternalID(cursor.getString(6));
				// Unit and time span are wrapped in a separate Hours object rather than set on the
				// bean directly.
				Hours hours = new Hours();
				hours.setUnit(cursor.getString(7));
				hours.setTimeSpan(cursor.getString(8));
				timeTrackObj.setHours(hours);
				timeTrackObj.setInternalID(cursor.getString(9));
				// Any stored value other than null or the exact text false counts as true, for
				// example true or 1. The same rule is used for every flag below.
				String isBillableStr = cursor.getString(10);
				if(isBillableStr!=null && !isBillableStr.equals("false")) {
					timeTrackObj.setBillable(true);
				}
				else {
					timeTrackObj.setBillable(false);
				}
				timeTrackObj.setItemName(cursor.getString(11));
				timeTrackObj.setItemInternalID(cursor.getString(12));
				timeTrackObj.setLastModifiedDate(cursor.getString(13));
				timeTrackObj.setMemo(cursor.getString(14));
				String paidExternallyStr = cursor.getString(15);
				if(paidExternallyStr!=null && !paidExternallyStr.equals("false")) {
					timeTrackObj.setPaidExternally(true);
				}
				else {
					timeTrackObj.setPaidExternally(false);
				}
				String supervisorApprovalStr = cursor.getString(16);
				if(supervisorApprovalStr!=null && !supervisorApprovalStr.equals("false")) {
					timeTrackObj.setSupervisorApproval(true);
				}
				else {
					timeTrackObj.setSupervisorApproval(false);
				}
				timeTrackObj.setTranDate(cursor.getString(17));
				timeTrackObj.setDepartmentName((cursor.getString(18)));
				timeTrackObj.setDepartmentInternalID((cursor.getString(19)));
				timeTrackObj.setClassitemName((cursor.getString(20)));
				timeTrackObj.setClassitemInternalID((cursor.getString(21)));
				timeTrackObj.setLocationName((cursor.getString(22)));
				timeTrackObj.setLocationInternalID((cursor.getString(23)));
				array.add(timeTrackObj);
			} while (cursor.moveToNext());
		}
		cursor.close();

		// Called in read mode as well; commitTransaction does nothing unless a transaction is
		// active.
		commitTransaction();

		return array;
	}

	/**
	 * Opens the helper's database only when none is held or the held one is closed; otherwise it
	 * does nothing, whatever the mode. Read mode opens without a transaction. Write mode opens a
	 * writable database and begins a transaction, which commitTransaction later ends. A failure to
	 * open is logged and swallowed, leaving the field as it was.
	 */
	private void openDatabase(int transactionMode){
		if (database == null || !database.isOpen())
			try {
				if (transactionMode == DbMode.readMode) {
					database = helper.getReadableDatabase();
				} else if (transactionMode == DbMode.writeMode){
					database = helper.getWritableDatabase();
					// The transaction begins only on the path that just opened the database, so a
					// later write-mode call on an already open database begins none.
					database.beginTransaction();
				}
			} catch (SQLiteException e) {
				AppLog.errorWithError("[DBEXception]", "Error opening database", e);
			}
	}

	/**
	 * Deletes rows whose column named roleLevel equals roleLevelInternalId for the given role and
	 * user. It uses the held database without opening or committing.
	 */
	private void deleteRoleRows(String table, String roleLevel, String roleLevelInternalId, String loggedInRoleId, String loggedInUserId) {


		// roleLevel is a column name and is written into the SQL; the three values are bound.
		database.delete(table, roleLevel+ " = ? AND role_id = ? AND user_id = ?", new String[]{roleLevelInternalId, loggedInRoleId, loggedInUserId});


	}




	/**
	 * Passes its first three arguments to setMetaStringValue as user id, role id and meta key, and
	 * the boolean as the text true or false. For example, setFirstLaunch passes the user id, an
	 * empty role and first_launch.
	 */
	private void storeBooleanValue(String tableName, String mode_key, String roleId, boolean value) {

		setMetaStringValue(tableName, mode_key, roleId, value+"");




	}

	/**
	 * Inserts or updates each role row keyed by user_id, accountId and internal_id; the accountId
	 * parameter is the value stored and matched as user_id. It opens write mode, commits after
	 * each role, and commits again at the end. A null list only opens and commits.
	 */
	private void saveUserRolesForAccount(List<UserRole> roles, String accountId){
				AppLog.debug("DBAdapter", "insertOrUpdateUserRolesForAccount");
		openDatabase(DbMode.writeMode);
		if (roles != null){

			String whereClause= "user_id= ? AND accountId = ? AND internal_id = ?";

			for (UserRole aRole: roles){
				// The argument order follows whereClause: the accountId parameter as user_id, then
				// the role's own account id, then the role's internal id.
				String[] whereArgs= new String[] {accountId, aRole.getAccountId(), aRole.getInternalId()};
				// Does nothing while the database is still open from the earlier call, so no new
				// transaction begins here.
				openDatabase(DbMode.writeMode);
				ContentValues values = new ContentValues();
				values.put("accountId", aRole.getAccountId());
				values.put("internal_id", aRole.getInternalId());
				values.put("role_name", aRole.getRoleName());
				values.put("user_id", accountId);

				// rowExists reads on the open connection without committing, so the update or
				// insert below runs in the same state.
				if (rowExists(ROLES_TABLE, "internal_id",whereClause,  whereArgs)) {
					database.update(ROLES_TABLE, values, whereClause, whereArgs);

				} else {
					database.insert(ROLES_TABLE, null, values);

				}

				// Committing per role means each role is settled before the next one is checked.
				commitTransaction();

			}
		}
		commitTransaction();

	}

		/**
		 * Wraps each condition with DatabaseUtils.sqlEscapeString, which encloses it in single
		 * quotes and doubles any inner quote, then joins the results with AND. With two values
		 * this forms the two bounds of a BETWEEN.
		 */
		private static String joinQuotedConditions(List<?> conditions) {
			StringBuffer result = new StringBuffer();

			for (Object object : conditions) {
				if (result.length() > 0) {
					result.append(" AND ");
				}
				String field = object+"";
				result.append(DatabaseUtils.sqlEscapeString(field));  // wrap a single condition with ' '
			}
			return result.toString();
		}



	/**
	 * Returns one page of up to 25 time entries still awaiting approval, those with
	 * supervisorApproval stored as false, for this user and role. Filters resolve with the
	 * customers suffix, and sorting by UPPER(employee) is optional. The offset counts rows, not
	 * pages.
	 */
	private List<ApproveTimeBean> loadApproveTimes(Login login, String tableName, int offset, boolean isOrderByEmployeeNameInAsc, Map<String, List<String>> filterMap) {
		openDatabase(DbMode.readMode);

		// The literal 'false' restricts this list to unapproved rows. An approved filter from
		// filterMap is ANDed on top of it.
		String whereClause = "user_id=? AND role_id=? AND supervisorApproval='false'";
		String[] whereArgs = new String[] {login.getUserId() + "", login.getUserRoleInternalId()};

		whereClause = buildWhereClause(whereClause, filterMap, DBAdapter.CUSTOMER_TABLE);

		// Clauses for selection of one page
		String orderBy;
		if(isOrderByEmployeeNameInAsc)
			orderBy = "UPPER(employee)";
		else
			orderBy = null;

		// Example: offset 25 gives rows 26 to 50.
		String limit = offset + ", 25";

		// The column positions here must match the indexes read below, from casetaskevent at 0 to
		// workplaceInternalID at 42.
		Cursor cursor = database.query(tableName,
				new String[] {
						"casetaskevent",
						"casetaskeventInternalID",
						"class",
						"classInternalID",
						"createdDate",
						"customForm",
						"customFormInternalID",
						"customer",
						"customerInternalID",
						"department",
						"departmentInternalID",
						"employee",
						"employeeInternalID",
						"externalID",
						"hoursUnit",
						"hoursTimeSpan",
						"internalID",
						"isBillable",
						"item",
						"itemInternalID",
						"lastModifiedDate",
						"location",
						"locationInternalID",
						"memo",
						"overrideRate",
						"paidExternally",
						"payrollItem",
						"payrollItemInternalID",
						"price",
						"priceInternalID",
						"rate",
						"status",
						"subsidiary",
						"subsidiaryInternalID",
						"supervisorApproval",
						"temporaryLocalJurisdiction",
						"temporaryLocalJurisdictionInternalID",
						"temporaryStateJurisdiction",
						"temporaryStateJurisdictionInternalID",
						"timeType",
						"tranDate",
						"workplace",
						"workplaceInternalID"
				},
				whereClause,
				whereArgs,
				null,null,orderBy,limit);

		List<ApproveTimeBean> array = new ArrayList<ApproveTimeBean>();

		if (cursor.moveToFirst()) {
			do {
				ApproveTimeBean approveTimeObj = new ApproveTimeBean();

				approveTimeObj.setCaseTaskEventName(cursor.getString(0));
				approveTimeObj.setCaseTaskEventInternalID(cursor.getString(1));
				approveTimeObj.setClassItemName(cursor.getString(2));
				approveTimeObj.setClassItemInternalID(cursor.getString(3));
				approveTimeObj.setCreatedDate(cursor.getString(4));
				approveTimeObj.setCustomFormName(cursor.getString(5));
				approveTimeObj.setCustomFormInternalID(cursor.getString(6));
				approveTimeObj.setCustomerName(cursor.getString(7));
				approveTimeObj.setCustomerInternalID(cursor.getString(8));
				approveTimeObj.setDepartmentName(cursor.getString(9));
				approveTimeObj.setDepartmentInternalID(cursor.getString(10));
				approveTimeObj.setEmployeeName(cursor.getString(11));
				approveTimeObj.setEmployeeInternalID(cursor.getString(12));
				approveTimeObj.setExternalID(cursor.getString(13));
				// Unit and time span are grouped into an Hours object, as in loadMyTimeTracks.
				Hours hours = new Hours();
				hours.setUnit(cursor.getString(14));
				hours.setTimeSpan(cursor.getString(15));
				approveTimeObj.setHours(hours);
				approveTimeObj.setInternalID(cursor.getString(16));
				String isBillableStr = cursor.getString(17);
				if(isBillableStr!=null && !isBillableStr.equals("false")) {
					approveTimeObj.setBillable(true);
				}
				else {
					approveTimeObj.setBillable(false);
				}
				approveTimeObj.setItemName(cursor.getString(18));
				approveTimeObj.setItemInternalID(cursor.getString(19));
				approveTimeObj.setLastModifiedDate(cursor.getString(20));
				approveTimeObj.setLocationName(cursor.getString(21));
				approveTimeObj.setLocationInternalID(cursor.getString(22));
				approveTimeObj.setMemo(cursor.getString(23));
				// As with the other flags, null or the text false means false, and any other text
				// means true.
				String overrideRateStr = cursor.getString(24);
				if(overrideRateStr!=null && !overrideRateStr.equals("false")) {
					approveTimeObj.setOverrideRate(true);
				}
				else {
					approveTimeObj.setOverrideRate(false);
				}
				String paidExternallyStr = cursor.getString(25);
				if(paidExternallyStr!=null && !paidExternallyStr.equals("false")) {
					approveTimeObj.setPaidExternally(true);
				}
				else {
					approveTimeObj.setPaidExternally(false);
				}
				approveTimeObj.setPayrollItemName((cursor.getString(26)));
				approveTimeObj.setPayrollItemInternalID((cursor.getString(27)));
				approveTimeObj.setPriceName((cursor.getString(28)));
				approveTimeObj.setPriceInternalID((cursor.getString(29)));
				approveTimeObj.setRate((cursor.getString(30)));
				approveTimeObj.setStatus((cursor.getString(31)));
				approveTimeObj.setSubsidiaryName((cursor.getString(32)));
				approveTimeObj.setSubsidiaryInternalID((cursor.getString(33)));
				// Given the fixed filter, rows read here hold false, so the approval flag is false
				// unless other text is stored.
				String supervisorApprovalStr = cursor.getString(34);
				if(supervisorApprovalStr!=null && !supervisorApprovalStr.equals("false")) {
					approveTimeObj.setSupervisorApproval(true);
				}
				else {
					approveTimeObj.setSupervisorApproval(false);
				}
				approveTimeObj.setTemporaryLocalJurisdictionName((cursor.getString(35)));
				approveTimeObj.setTemporaryLocalJurisdictionInternalID((cursor.getString(36)));
				approveTimeObj.setTemporaryStateJurisdictionName((cursor.getString(37)));
				approveTimeObj.setTemporaryStateJurisdictionInternalID((cursor.getString(38)));
				approveTimeObj.setTimeType((cursor.getString(39)));
				approveTimeObj.setTranDate((cursor.getString(40)));
				approveTimeObj.setWorkplaceName((cursor.getString(41)));
				approveTimeObj.setWorkplaceInternalID((cursor.getString(42)));

				array.add(approveTimeObj);
			} while (cursor.moveToNext());
		}
		cursor.close();

		commitTransaction();

		return array;
	}

	/**
	 * Returns calendar events for this user and role, each with its attendees. With both dates,
	 * only single events (frequency _none) whose time_start lies in the range are read, and
	 * recurring series are expanded by loadRecurringCalendarEvents and appended after them. With
	 * either date null, every event row is returned as stored and no series is expanded.
	 */
	private List<CalendarEventDBResult> loadCalendarEvents(Login login, Date startDate,
	                                                       Date endDate) {
		openDatabase(DbMode.readMode);
		List<CalendarEventDBResult> array = new ArrayList<CalendarEventDBResult>();

		StringBuffer query = new StringBuffer();
		// Numbered parameters let later placeholders refer to the date bounds by position. The
		// user id and role id take ?1 and ?2.
		query.append("user_id = ?1 AND role_id = ?2");

		String[] whereArgs;

		if(startDate != null && endDate != null) {
			query.append(" AND (");
			// Both sides go through datetime(..., 'unixepoch'), so time_start and the bound values
			// are compared as Unix seconds, inclusive at both ends.
			query.append("\t\t(datetime(time_start, 'unixepoch') BETWEEN datetime(?3, 'unixepoch') AND datetime(?4, 'unixepoch'))");
			query.append(" )");

			// Series rows are excluded here because loadRecurringCalendarEvents returns them as
			// expanded occurrences.
			query.append(" AND frequency = '_none'");

			String t_startDate = DateUtils.toEpochSeconds(startDate);
			String t_endDate = DateUtils.toEpochSeconds(endDate);

			whereArgs = new String[]{login.getUserId() + "", login.getUserRoleInternalId(),
					t_startDate, t_endDate};
		}
		else {
			// Without dates, only the two placeholders ?1 and ?2 remain in the clause, so only two
			// arguments are bound.
			whereArgs = new String[]{login.getUserId() + "", login.getUserRoleInternalId()};
		}

		Cursor cursor = database.query(CALENDAR_EVENT_TABLE, RecordMapper.calendarEventColumns(), query.toString(),
				whereArgs,
				null,
				null, null);

		if (cursor.moveToFirst()) {
			do {
				CalendarEvent calendarEventObj = RecordMapper.calendarEventFromCursor(cursor);
				// Attendees are read on the same open connection while the event cursor is still
				// open.
				calendarEventObj.setAttendeeList(findCalendarAttendees(login, calendarEventObj));
				array.add(new CalendarEventDBResult(calendarEventObj));


			} while (cursor.moveToNext());
		}
		cursor.close();

		// Committed before recurring events are loaded, because that method opens and commits on
		// its own.
		commitTransaction();

		if(startDate != null && endDate != null) {
			List<CalendarEventDBResult> recurrenceCalendarEvents =  loadRecurringCalendarEvents(login, startDate, endDate);

			array.addAll(recurrenceCalendarEvents);
		}

		return array;
	}

	/**
	 * Loads the custom-field values of one parent record for the role and user, matching
	 * fieldInternalId against the column named fieldName, for example customer_id. Each value gets
	 * its definition through queryCustomField with manage false, so it runs on the already open
	 * connection without committing. The database must be open when this is called.
	 */
	private List<CustomFieldData> loadCustomFields(String fieldInternalId, String roleId, String userId, String tableName, String fieldName) {
		List<CustomFieldData> array = new ArrayList<CustomFieldData>();


		Cursor cursor = database.query(tableName,
				new String[] {
						"field_internal_id",
						"field_value",
						"field_data_type"
				},
				fieldName + " = ? AND role_id = ? AND user_id = ?",
				new String[] {
						fieldInternalId,
						roleId,
						userId
				},
				null,
				null, null);



		if (cursor.moveToFirst()) {
			do {
				CustomFieldData customFieldDataObj = new CustomFieldData();
				customFieldDataObj.setFieldInternalId(cursor.getString(0));
				customFieldDataObj.setFieldValue(cursor.getString(1));
				customFieldDataObj.setFieldDataType(cursor.getString(2));
				String customFieldInternalId = customFieldDataObj.getFieldInternalId();
				// The definition lookup passes user id before role id, which is the parameter
				// order queryCustomField declares.
				customFieldDataObj.setParentField(queryCustomField(customFieldInternalId, userId, roleId, false));

				array.add(customFieldDataObj);
			} while (cursor.moveToNext());
		}

		cursor.close();
		return array;
	}

	/**
	 * Inserts one row per item linked to the opportunity. The ContentValues is reused, and every
	 * key is set again on each pass, so no value carries over between items. It neither opens nor
	 * commits, and items must not be null; saveOpportunity checks that before calling.
	 */
	private void saveOpportunityItems(List<OpportunityItem> items, String internalId, String roleId, String userId) {
		ContentValues values = new ContentValues();

		for (OpportunityItem item: items) {
			values.put("opportunity_id", internalId);
			values.put("item_name", item.getItemName());
			values.put("quantity", item.getQuantity());
			values.put("rate", item.getRate());
			values.put("amount", item.getAmount());
			values.put("description", item.getDescription());
			values.put("role_id", roleId);
			values.put("user_id", userId);
			values.put("internal_id", item.getInternalId());

			database.insert(OPPORTUNITY_ITEM_TABLE, null, values);
		}
	}

	/**
	 * Returns the meta value stored under the key given as the second argument, for this login's
	 * user and role, or null when none is stored. Several is...Enabled readers build on it.
	 */
	private String buildUserRoleFilter(Login login, String subsidiaryRestricted) {
		String userId= login.getUserId().toString();
		String roleId= login.getUserRoleInternalId().toString();

		String metaValue = getMetaValue(userId, roleId, subsidiaryRestricted);

		return metaValue;
	}

	/**
	 * Returns the quantity tiers of one item at one price level for the role and user. The
	 * currency condition is added only when currencyId is given. Each call opens and commits
	 * around its query.
	 */
	private ArrayList<InventoryQuantity> loadInventoryQuantities(String inventoryItemId,  String priceLevelId, String currencyId, String userId, String roleId) {
		openDatabase(DbMode.readMode);

		// values are bound as text; a missing value matches the literal 'null' as before
		String filter = "role_id=? AND user_id=? AND inventory_item_internal_id=? AND price_level_internal_id=? "+(currencyId!=null?" AND currency_internal_id=? ":"");
		String[] filterArgs = currencyId != null
				? new String[] {String.valueOf(roleId), String.valueOf(userId), String.valueOf(inventoryItemId), String.valueOf(priceLevelId), currencyId}
				: new String[] {String.valueOf(roleId), String.valueOf(userId), String.valueOf(inventoryItemId), String.valueOf(priceLevelId)};

		Cursor cursor = database.query(DBAdapter.INVENTORY_ITEM_PRICING_QUANTITY_TABLE,
				new String[] {
						"quantity",
						"value"
				},
				filter,
				filterArgs,
				null, null,null,null);

		// An empty result gives an empty list rather than null, so callers can set it on the
		// record directly.
		ArrayList<InventoryQuantity> array = new ArrayList<InventoryQuantity>();

		if (cursor.moveToFirst()) {
			do {
				InventoryQuantity inventoryQuantityObj = new InventoryQuantity();

				inventoryQuantityObj.setQuantity(cursor.getString(0));
				inventoryQuantityObj.setValue(cursor.getString(1));



				array.add(inventoryQuantityObj);
			} while (cursor.moveToNext());
		}
		cursor.close();

		commitTransaction();

		return array;
	}

	/**
	 * Returns one result for each occurrence of each recurring event, one whose frequency is not
	 * _none, that can touch the window. The four OR branches select a series that starts in the
	 * window, ends in it, is running at the window's start, or is running at its end.
	 * is_no_end_date stored as 1 treats the series end as open.
	 */
	private List<CalendarEventDBResult> loadRecurringCalendarEvents(Login login, Date startDate,
	                                                           Date endDate) {
		openDatabase(DbMode.readMode);

		List<CalendarEventDBResult> calendarEvents = new ArrayList<CalendarEventDBResult>();

		StringBuffer query = new StringBuffer();

		query.append("user_id = ?1 AND role_id = ?2");

		query.append(" AND (");

			query.append("\t\t(datetime(series_start_date, 'unixepoch') BETWEEN datetime(?3, 'unixepoch') AND datetime(?4, 'unixepoch'))");

			query.append(" OR \t(datetime(end_by_date, 'unixepoch') BETWEEN datetime(?3, 'unixepoch') AND datetime(?4, 'unixepoch'))");

			query.append(" OR \t(datetime(?3, 'unixepoch') >= datetime(series_start_date, 'unixepoch') AND (is_no_end_date = '1' OR datetime(?3, 'unixepoch') <= datetime(end_by_date, 'unixepoch')))");

			query.append(" OR \t(datetime(?4, 'unixepoch') >= datetime(series_start_date, 'unixepoch') AND (is_no_end_date = '1' OR datetime(?4, 'unixepoch') <= datetime(end_by_date, 'unixepoch')))");

		query.append(")");

		query.append(" AND frequency <> '_none'");

		String t_startDate = DateUtils.toEpochSeconds(startDate);
		String t_endDate = DateUtils.toEpochSeconds(endDate);

		// The four arguments bind ?1 to ?4; the numbered form lets ?3 and ?4 appear several times
		// in the clause.
		String[] whereArgs = new String[] {login.getUserId() + "", login.getUserRoleInternalId(), t_startDate, t_endDate};

		Cursor cursor = database.query(CALENDAR_EVENT_TABLE, RecordMapper.calendarEventColumns(), query.toString(),
				whereArgs,
				null,
				null, null);



        // These three Calendar objects are reused for every occurrence of every row.
        Calendar calendar = Calendar.getInstance();

        Calendar startDateCalendar = Calendar.getInstance();
        Calendar endDateCalendar = Calendar.getInstance();

		if (cursor.moveToFirst()) {
			do {
				CalendarEvent calendarEventObj = RecordMapper.calendarEventFromCursor(cursor);

				// Expansion is limited to the same window, so a long series yields only its
				// occurrences inside startDate to endDate.
				List<Date> recurrenceDates =
						computeRecurrenceDates(calendarEventObj, startDate, endDate);

                if(recurrenceDates.size() > 0) {
                    for (Date currentOccurrence : recurrenceDates) {
                        // A fresh event is read from the same cursor row for each occurrence, so
                        // the results do not share one object.
                        CalendarEvent occurrenceEvent = RecordMapper.calendarEventFromCursor(cursor);

                        // The stored start and end give the time of day and the duration applied
                        // to each occurrence.
                        startDateCalendar.setTime(occurrenceEvent.getStartDate());
                        endDateCalendar.setTime(occurrenceEvent.getEndDate());

                        calendar.setTime(currentOccurrence);
                        // Keeps the stored start's time of day on the occurrence's date.
                        calendar.set(Calendar.HOUR_OF_DAY, startDateCalendar.get(Calendar.HOUR_OF_DAY));
                        calendar.set(Calendar.MINUTE, startDateCalendar.get(Calendar.MINUTE));
                        calendar.set(Calendar.SECOND, startDateCalendar.get(Calendar.SECOND));

                        occurrenceEvent.setStartDate(calendar.getTime());

                        // The end is the occurrence start plus the stored start-to-end difference
                        // in days, hours, minutes and seconds. Example: stored 09:30 to 11:00 on
                        // one day adds 0 days, 2 hours and minus 30 minutes, so an occurrence
                        // starting at 09:30 ends at 11:00.
                        calendar.add(Calendar.DAY_OF_YEAR, (endDateCalendar.get(Calendar.DAY_OF_YEAR) - startDateCalendar.get(Calendar.DAY_OF_YEAR)));
                        calendar.add(Calendar.HOUR_OF_DAY, endDateCalendar.get(Calendar.HOUR_OF_DAY) - startDateCalendar.get(Calendar.HOUR_OF_DAY));
                        calendar.add(Calendar.MINUTE, endDateCalendar.get(Calendar.MINUTE) - startDateCalendar.get(Calendar.MINUTE));
                        calendar.add(Calendar.SECOND, endDateCalendar.get(Calendar.SECOND) - startDateCalendar.get(Calendar.SECOND));

                        occurrenceEvent.setEndDate(calendar.getTime());

                        // Attendees are looked up with the series row's id, so every occurrence
                        // gets the same attendee list.
                        occurrenceEvent.setAttendeeList(findCalendarAttendees(login, calendarEventObj));

                        CalendarEventDBResult calendarEventDBResult = new CalendarEventDBResult(occurrenceEvent);

                        calendarEvents.add(calendarEventDBResult);
                    }
                }

			} while (cursor.moveToNext());
		}
		cursor.close();

		commitTransaction();

		return calendarEvents;
	}

	/**
	 * Opens write mode once, saves each customer with manage false so none of them commits on its
	 * own, then commits once. The isVendor parameter is used as the table name, for example
	 * customers, leads or prospects.
	 */
	private void saveCustomers(List<Customer> customerList, String role_id, String user_id, String isVendor) {
		openDatabase(DbMode.writeMode);

		if (customerList != null) {
			for (Customer customer: customerList) {
				saveCustomerRecord(customer, role_id, user_id, isVendor, false);


			}

		}
		commitTransaction();
	}

	/**
	 * Returns tasks for this user and role, each with its contacts. With both dates, only tasks
	 * whose start_date lies in the inclusive range are returned, compared as Unix seconds; with
	 * either date null, all tasks are returned.
	 */
	private List<TaskDBResult> loadTasks(Login login, Date startDate, Date dueDate) {
		openDatabase(DbMode.readMode);
		List<TaskDBResult> array = new ArrayList<TaskDBResult>();

		StringBuffer query = new StringBuffer();
		query.append("user_id = ?1 AND role_id = ?2");

		String[] whereArgs;

		if(startDate != null && dueDate != null) {
			query.append(" AND (");
			// Only start_date is tested, so a task that starts before the range is left out even
			// if it is due inside it.
			query.append("\t\t(datetime(start_date, 'unixepoch') BETWEEN datetime(?3, 'unixepoch') AND datetime(?4, 'unixepoch'))");
			query.append(" )");

			String t_startDate = DateUtils.toEpochSeconds(startDate);
			String t_dueDate = DateUtils.toEpochSeconds(dueDate);

			whereArgs = new String[]{login.getUserId() + "", login.getUserRoleInternalId(),
					t_startDate, t_dueDate};
		}
		else {
			whereArgs = new String[]{login.getUserId() + "", login.getUserRoleInternalId()};
		}

		Cursor cursor = database.query(TASK_TABLE, RecordMapper.taskColumns(), query.toString(),
				whereArgs,
				null,
				null, null);

		if (cursor.moveToFirst()) {
			do {
				Task taskObj = RecordMapper.taskFromCursor(cursor);
				// Contacts are read on the same open connection while the task cursor is open.
				taskObj.setContactList(loadTaskContacts(login, taskObj));
				array.add(new TaskDBResult(taskObj));
			} while (cursor.moveToNext());
		}
		cursor.close();
		commitTransaction();



		return array;
	}

	/**
	 * Inserts each pricing record and then its quantity rows, copying the record's price level and
	 * currency into every quantity row so loadInventoryQuantities can find them. Null or empty
	 * lists insert nothing. It neither opens nor commits.
	 */
	private void saveInventoryPricingRecords(List<InventoryItemPricingRecord> pricingRecords, String internalId, String userId, String roleId) {

		if (pricingRecords != null && pricingRecords.size() > 0) {
			for(InventoryItemPricingRecord priceRecord: pricingRecords) {
				ContentValues values = new ContentValues();
				values.put("currency_internal_id", priceRecord.getCurrencyId());
				values.put("currency_name", priceRecord.getCurrencyName());
				values.put("price_level_internal_id", priceRecord.getPriceLevelId());
				values.put("price_level_name", priceRecord.getPriceLevelName());
				values.put("discount", priceRecord.getDiscount());
				values.put("inventory_item_internal_id", internalId);
				values.put("role_id", roleId);
				values.put("user_id", userId);

				database.insert(INVENTORY_ITEM_PRICING_RECORD_TABLE, null, values);


				List<InventoryQuantity> inventoryQuantityList = priceRecord.getQuantities();
				// A record without quantities still gets its pricing row; it just has no tier
				// rows.
				if (inventoryQuantityList != null && inventoryQuantityList.size() > 0) {


					for(InventoryQuantity quantity: inventoryQuantityList) {



						String priceLevelInternalId = priceRecord.getPriceLevelId();

						String currencyInternalId = priceRecord.getCurrencyId();

							ContentValues values2 = new ContentValues();
							values2.put("quantity", quantity.getQuantity());
							values2.put("value", quantity.getValue());
							values2.put("inventory_item_internal_id", internalId);
							values2.put("price_level_internal_id", priceLevelInternalId);
							values2.put("currency_internal_id", currencyInternalId);
							values2.put("role_id", roleId);
							values2.put("user_id", userId);

							database.insert(INVENTORY_ITEM_PRICING_QUANTITY_TABLE, null, values2);
					}
				}
			}
		}

	}

	
	/**
	 * Same selection as loadTasks, applied to phone calls: start_date within the inclusive range
	 * when both dates are given, all calls otherwise. Each call gets its contacts attached.
	 */
	private List<PhoneCallDBResult> loadPhoneCalls(Login user, Date activityDateFrom, Date activityDateTo) {
        openDatabase(DbMode.readMode);
		List<PhoneCallDBResult> results = new ArrayList<PhoneCallDBResult>();
		
		StringBuffer buffer = new StringBuffer();
		buffer.append(  "user_id = ?1" +
						" AND role_id = ?2");
		String[] whereArgs;
		if (activityDateFrom != null && activityDateTo != null) {
			buffer.append(" AND (");

			buffer.append(
					"\t\t(datetime(start_date, 'unixepoch') BETWEEN datetime(?3, 'unixepoch') AND datetime(?4, 'unixepoch'))");
			buffer.append(" )");
			String activityDateFromStr = DateUtils.toEpochSeconds(
					activityDateFrom);
			String activityDateToStr = DateUtils.toEpochSeconds(
					activityDateTo);
			whereArgs = new String[] { 
				"" + user.getUserId(), 
				user.getUserRoleInternalId(),
				activityDateFromStr,
				activityDateToStr,
			};
		} else {
			whereArgs = new String[] { 
				"" + user.getUserId(), 
				user.getUserRoleInternalId(),
			};
		}
		
		Cursor cursor = database.query("phone_call", 
				RecordMapper.phoneCallColumns(), 
				buffer.toString(), 
				whereArgs, 
				null, 
				null, 
				null);

		// Each call's contacts are queried while the phone_call cursor is still open on the same
		// connection.
		if (cursor.moveToFirst()) {
			do {
				PhoneCall call = RecordMapper.phoneCallFromCursor(
						cursor);
				call.setContactList(findPhoneCallContacts(user,
						call));
				PhoneCallDBResult result = new PhoneCallDBResult(call);
				results.add(result);
				
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		commitTransaction();
		return results;
	}
	
	/**
	 * Reads the roles stored for one user id and account id. user_id is fetched in the projection
	 * but not set on the resulting roles.
	 */
	private List<UserRole> loadUserRoles(String userId, String accountId) {
        openDatabase(DbMode.readMode);
		
		List<UserRole> roles = new ArrayList<UserRole>();
		
		String[] projection = {
				"internal_id",
				"role_name", 
				"accountId",  
				"user_id"
		};
		
		Cursor cursor = database.query("roles_table",
				projection,
				"user_id = ? AND accountId = ?", 
				new String[] { userId, accountId },
                null, null, null);

		if (cursor.moveToFirst()) {
			do {
				UserRole role = new UserRole();
				role.setInternalId(cursor.getString(0));
				role.setRoleName(cursor.getString(1));
				role.setAccountId(cursor.getString(2));
				roles.add(role);
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		commitTransaction();
		return roles;
	}
	
	
	
	/**
	 * Forwards to the five-argument deleteCustomFields with no parent filter. Its first argument
	 * is therefore used as the table name, the second as the role id and the third as the user id,
	 * and every custom-field row of that role and user in the table is deleted.
	 */
	private void deleteCustomFields(String userId, String roleId, String entityType) {
		deleteCustomFields(userId, roleId, entityType, null, null);
	}
	
	/**
	 * Returns the stored meta value for the key, user and role, or null when no row exists. It
	 * opens and commits around the query.
	 */
	private String getMetaValue(String userId, String roleId, String metaKey) {
        openDatabase(DbMode.readMode);
		
		Cursor cursor = database.query("meta_table", new String[] { "meta_value" }, "meta_key = ? AND user_id= ? AND role_id = ?",
				new String[] { metaKey, userId, roleId }, null, null, null);
		
		String value = null;
		if(cursor.moveToFirst()) {
			value = cursor.getString(0);
		}
		
		cursor.close();
		
		commitTransaction();
		return value;
	}
	
	
	
	/**
	 * Marks the current transaction successful and ends it, committing the work. When no
	 * transaction is active or the database is not open, it does nothing. The database stays open
	 * afterwards.
	 */
	private void commitTransaction() {
		if (database != null && database.isOpen() && database.inTransaction()) {
			database.setTransactionSuccessful();
			database.endTransaction();
		}
	}
	
	
	
	
	/**
	 * Returns the pricing records of one inventory item for the role and user, each with its
	 * quantity tiers loaded through loadInventoryQuantities. The nested loads reuse the open
	 * connection.
	 */
	private ArrayList<InventoryItemPricingRecord> loadPricingRecords(String internalId, String userId, String roleId) {
        openDatabase(DbMode.readMode);
		
		String selection = "role_id= ? AND user_id= ? AND inventory_item_internal_id= ? ";
		
		Cursor cursor = database.query("inventory_item_pricing_record",
				new String[] { "currency_internal_id",
						"currency_name", 
						"price_level_internal_id",
						"price_level_name", 
						"discount" }, 
						selection, 
						new String[] { roleId, userId, internalId }, 
						null, 
						null, 
						null, null);
		
		ArrayList<InventoryItemPricingRecord> pricingRecordList = new ArrayList<InventoryItemPricingRecord>();
		
		if (cursor.moveToFirst()) {			
			do {
				InventoryItemPricingRecord invPrcRecObj = new InventoryItemPricingRecord();
				invPrcRecObj.setCurrencyId(cursor.getString(0));
				invPrcRecObj.setCurrecnyName(cursor.getString(1));
				invPrcRecObj.setPriceLevelId(cursor.getString(2));
				invPrcRecObj.setPriceLevelName(cursor.getString(3));
				invPrcRecObj.setDiscount(cursor.getString(4));
				// The tiers are matched by the record's own price level and currency, the same
				// values saveInventoryPricingRecords copied into each tier row.
				invPrcRecObj.setQuantities(loadInventoryQuantities(
						internalId, 
						invPrcRecObj.getPriceLevelId(), 
						invPrcRecObj.getCurrencyId(),
						userId, 
						roleId));
				pricingRecordList.add(invPrcRecObj);
				
			} while (cursor.moveToNext());
		}
		cursor.close();
		commitTransaction();
		return pricingRecordList;
	}
	
	/**
	 * Deletes quantity tiers, then pricing records, of one item for the user and role. A null or
	 * empty internalId deletes those of every item the user and role hold. It neither opens nor
	 * commits, so the caller must have opened the database.
	 */
	private void deleteInventoryPricingRecords(String internalId, String userId, String roleId) {
		AppLog.debug("DBAdapter", "deleteAllInventoryItemsPricingRecords");
		AppLog.debug("DBAdapter", "deleteAllInventoryItemsPricingQuantityRecords");

        //first delete pricing quantity records
        if (internalId == null || internalId.equals("")) // now delete complete record set
        {
			database.delete("inventory_item_pricing_quantity",
					"user_id= ? AND role_id= ?",
					new String[] { userId, roleId });
		} else {
			database.delete(
					"inventory_item_pricing_quantity",
					"inventory_item_internal_id= ? AND user_id= ? AND role_id= ?",
					new String[] { internalId, userId, roleId });
		}

        //delete pricing record records
        if (internalId == null || internalId.equals("")) // now delete complete record set
        {
			database.delete("inventory_item_pricing_record",
					"user_id= ? AND role_id= ?",
					new String[] { userId, roleId });
		} else {
			database.delete(
					"inventory_item_pricing_record",
					"inventory_item_internal_id= ? AND user_id= ? AND role_id= ?",
					new String[] { internalId, userId, roleId });
		}
	}
	
	/**
	 * True only when the stored value is the text true in any letter case; a missing value gives
	 * false.
	 */
	public final boolean isCustomFieldSyncEnabled(Login login) {
		return Boolean.valueOf(buildUserRoleFilter(
				login, "custom_field_sync"));
	}
	
	/**
	 * A missing or empty value counts as enabled. Any other text is parsed with Boolean.valueOf,
	 * so only true in some letter case gives true.
	 */
	public final boolean isAutoStartSyncEnabled(Login login) {
		String isEnabledStr = buildUserRoleFilter(
				login, "auto_start_sync");

		if(isEnabledStr == null || isEnabledStr.length() == 0) {
			return true;
		} else {
			return Boolean.valueOf(isEnabledStr);
		}
	}
	
	/**
	 * Returns the stored list threshold, or 1000 when no value is stored or parsing gives null. An
	 * exception while reading is logged and also leads to 1000.
	 */
	public final Integer getListThreshold(Login login) {
		Integer countInt =  null;
		try {
			String countStr =buildUserRoleFilter(
					login, "list_threshold");
			countInt = TextHelper.parseInteger(countStr);
		} catch (Exception e) {
			AppLog.warning("DBAdapter", "exception in getListThreshold:" + e.getMessage());
		}

		if (countInt == null) {
			return 1000;
		}
		return countInt;
	}
	
	
	
	/**
	 * Clears keep_signed_in and last_remember_login on every stored user, then inserts the new
	 * user row. The same ContentValues carries those two false flags into the insert unless
	 * toLoginValues replaces them. Returns the new row id cast to int, or -1 if the insert failed.
	 */
	public final int insertUser(Login login) {
        openDatabase(DbMode.writeMode);
		
		long result;
		
		// clear the remembered-login flags of every stored user first
		ContentValues values = new ContentValues();
		values.put("keep_signed_in", false);
		values.put("last_remember_login", false);
		
		// A null where clause updates every row of users_table.
		database.update("users_table", values, null, null);
		ContentValuesMapper.toLoginValues(values, login);
		result = database.insert("users_table", null, values);
		
		commitTransaction();
		return (int) result;
	}
	
	/**
	 * Applies the same flag reset as insertUser to every user, then updates the row whose id is
	 * the login's user id with the login's values.
	 */
	public final void updateUser(Login login) {
		AppLog.debug("DBAdapter", "updateUser");
        openDatabase(DbMode.writeMode);
		
		// clear the remembered-login flags of every stored user first
		ContentValues values = new ContentValues();
		values.put("keep_signed_in", false);
		values.put("last_remember_login", false);
		
		database.update("users_table", values, null, null);
		
		ContentValuesMapper.toLoginValues(values, login);
		
		database.update("users_table",
				values, 
				"id= ?",
				new String[] { "" + login.getUserId() });
		
		commitTransaction();
		
	}
	
	
	
	
	
	
	/**
	 * Returns every calendar event, task and phone call of the user and role, unfiltered by date
	 * and without expanding recurring series.
	 */
	public final List<CalendarDBResult<?>> getCalendarResults(Login login) {
        openDatabase(DbMode.readMode);
		return getCalendarResults(login, (Date) null, (Date) null);
	}
	
	/**
	 * Returns the stored login whose username equals the given name in lower case and whose
	 * password equals the given one exactly, or null when none matches.
	 */
	public final Login authenticateUser(Login login) {
        openDatabase(DbMode.readMode);
		
		String password = login.getPassword();
		
		Login user = null;
		
		Cursor cursor = database.query("users_table", 
				RecordMapper.loginColumns(), 
				"username= ? AND password= ?", 
				new String[] { login.getUserName().toLowerCase(), password }, 
				null,
                null, null);
		
		// Only the first matching row becomes the returned login.
		if (cursor != null && cursor.moveToFirst()) {
			user = RecordMapper.loginFromCursor(cursor);
		}
		if (cursor != null) {
			cursor.close();
		}
		
		commitTransaction();
		return user;
	}
	
	
	/**
	 * Returns this user's and role's business cards whose notification_status is _pending, ordered
	 * by full_name.
	 */
	public final List<BusinessCard> getPendingBusinessCards(Login login) {
        openDatabase(DbMode.readMode);
		
		Cursor cursor = database.query("business_card", 
				RecordMapper.entityColumns(), 
				"user_id= ? AND role_id= ? AND notification_status= ?",
				new String[] { login.getUserId().toString(), login.getUserRoleInternalId(), "_pending" },
				null, 
				null, 
				"full_name");
		
		List<BusinessCard> cards = readBusinessCards(cursor);
		cursor.close();
		
		commitTransaction();
		return cards;
	}

	/**
	 * Reads the stored approve-time count for the user and role from record_count_meta, or 0 when
	 * no row exists. setApproveTimeItemCount writes it.
	 */
	public final int getApproveTimeItemCount(Login login) {
        openDatabase(DbMode.readMode);
		
		Cursor cursor = database.query("record_count_meta",
				new String[] { "approve_time_item_count" },
				"user_id= ? AND role_id= ?",
				new String[] { "" + login.getUserId(), login.getUserRoleInternalId() },
                null, null, null);
		
		int itemCount = 0;
		if(cursor.moveToFirst()) {
			itemCount = cursor.getInt(0);
		}
		
		cursor.close();
		
		commitTransaction();
		return itemCount;
	}
	
	/**
	 * Reads the stored my-time-track count, or 0 when no row exists; setMyTimeTrackItemCount
	 * writes it.
	 */
	public final int getMyTimeTrackItemCount(Login login) {
        openDatabase(DbMode.readMode);
		
		Cursor cursor = database.query("record_count_meta",
				new String[] { "my_time_track_item_count" },
				"user_id= ? AND role_id= ?",
				new String[] { "" + login.getUserId(), login.getUserRoleInternalId() },
                null, null, null);
		
		int itemCount = 0;
		if(cursor.moveToFirst()) {
			itemCount = cursor.getInt(0);
		}
		
		cursor.close();
		
		commitTransaction();
		return itemCount;
	}
	
	/**
	 * Reads the inventory count stored by setInventoryItemCount, not a count of rows.
	 * countInventoryItems counts the rows.
	 */
	public final int getInventoryItemCount(Login login) {
        openDatabase(DbMode.readMode);
		
		Cursor cursor = database.query("record_count_meta",
				new String[] { "inventory_item_count" },
				"user_id= ? AND role_id= ?",
				new String[] { "" + login.getUserId(), login.getUserRoleInternalId() },
                null, null, null);
		
		int itemCount = 0;
		if(cursor.moveToFirst()) {
			itemCount = cursor.getInt(0);
		}
		
		cursor.close();
		
		commitTransaction();
		return itemCount;
	}
	
	/**
	 * Counts the inventory_item rows of the role and user by fetching their ids and taking the
	 * cursor's row count.
	 */
	public final int countInventoryItems(Login login) {
        openDatabase(DbMode.readMode);
		
		Cursor cursor = database.query("inventory_item", 
				new String[] { "internal_id" }, 
				"role_id= ? AND " 
				+ "user_id= ?",
				new String[] { login.getUserRoleInternalId(), login.getUserId().toString() },
                null, null, null);
		
		int itemCount = cursor.getCount();
		cursor.close();
		
		commitTransaction();
		return itemCount;
	}
	
	/**
	 * Stores inventory_item_sync = true for the login's user and role through clearUserData.
	 */
	public final void syncInventoryItems(Login login) {
		clearUserData(login, "inventory_item_sync", true);
	}
	
	/**
	 * True only when country_list_sync holds true in any letter case; setCountryListSync writes
	 * it.
	 */
	public final boolean isCountryListSyncEnabled(Login login) {
		return Boolean.valueOf(buildUserRoleFilter(
				login, "country_list_sync"));
	}
	
	/**
	 * Counts active company rows, those with is_person and isInactive stored as false, for the
	 * user and role. It tries customers, then leads, then prospects, and returns the first
	 * non-zero count, or 0 when all three are empty.
	 */
	public final int countContactsById(String id, String userRoleId) {
        openDatabase(DbMode.readMode);
		
		Cursor cur = database.query("customers", 
				new String[] { "internal_id" }, 
				"id= ?"
						+ " AND role_id= ? "
						+ "AND is_person='false' "
						+ "AND isInactive='false'",
				new String[] { id, userRoleId },
                null, null, "name");
		
		int count = cur.getCount();
		cur.close();
		
		// Leads are only counted when customers gave 0, so the result comes from one table, never
		// a sum.
		if (count == 0) {
			cur = database.query("leads", 
					new String[] { "internal_id",
							"name" }, 
					"id= ?"
							+ " AND role_id= ? "
					+ "AND is_person='false' "
							+ "AND isInactive='false'",
					new String[] { id, userRoleId },
        			null, null, "name");
			
			count = cur.getCount();
			cur.close();
		}
		
		if (count == 0) {
			cur = database.query("prospects",
					new String[] { "internal_id",
							"name" },
					"id= ?"
							+ " AND role_id= ? "
									+ "AND is_person='false' "
									   + "AND isInactive='false'",
					new String[] { id, userRoleId },
            null, null, "name");

			count = cur.getCount();
			cur.close();
		}
		
		commitTransaction();
		return count;
	}
	
	/**
	 * Returns the event with this internal id, whatever its user or role, with attendees read for
	 * the application's current login, or null when no row matches.
	 */
	public final CalendarEvent getCalendarEvent(String eventId) {
        openDatabase(DbMode.readMode);
		CalendarEvent event = null;

		// load from calendar_events table
		String selection = "internal_id = ?";
		Cursor cursor = database.query("calendar_events", 
				RecordMapper.calendarEventColumns(),
				selection, new String[] { eventId }, null, null, null);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				event = RecordMapper.calendarEventFromCursor(
						cursor);
				event.setAttendeeList(findCalendarAttendees(
						ApplicationStateData.getInstance().getLogin(), 
						event));
			}
		}

		cursor.close();

		commitTransaction();
		return event;
	}

	
		
	/**
	 * Tries customers, then leads, then prospects, and returns the first match, or null. Each
	 * lookup opens and commits on its own.
	 */
	public final Customer getCustomer(Login user, String id) {
		Customer customer = findCustomer(user, id, 
				"customers");
		if(customer == null) {
			customer = findCustomer(user, id, 
					"leads");
		}
		if(customer == null) {
			customer = findCustomer(user, id, 
					"prospects");
		}
		return customer;
	}
	
	
	
	
	
	
	
	
	/**
	 * Returns all business cards of the user id, across every role, ordered by full_name.
	 */
	public final List<BusinessCard> getBusinessCards(Login user) {
        openDatabase(DbMode.readMode);
		
		Cursor cursor = database.query("business_card", 
				RecordMapper.entityColumns(), 
				"user_id= ?",
				new String[] { user.getUserId().toString() },
				null, 
				null, 
				"full_name");
		
		List<BusinessCard> cards = readBusinessCards(cursor);
		cursor.close();

        commitTransaction();
        return cards;
    }

	/**
	 * Returns the unsorted, unfiltered page of approve-time rows that starts at the given row
	 * offset.
	 */
	public final List<ApproveTimeBean> getApproveTimeBeans(Login user, int offset) {
		return loadApproveTimes(user, "approvetimetrack", offset, false, null);
	}
	
	/**
	 * pageNo starts at 1, so page 1 skips 0 rows and page 3 skips 50. Rows are not sorted.
	 */
	public final List<Customer> getCustomerPage(Login user, int pageNo, Map<String, List<String>> filterMap) {
		int offset = 25 * (pageNo - 1);
		return queryCustomers(user, "customers", offset, false, filterMap);		
	}
	
	/**
	 * Searches only the customers table; the leads and prospects readers use the same search on
	 * their own tables.
	 */
	public final List<Customer> searchCustomers(Login user, String query, Map<String, List<String>> filterMap) {
		return searchCustomers(user, query, "customers", filterMap);
	}
	
	/**
	 * Covers the whole local day of date, from 00:00:00 to 23:59:59, and returns events (with
	 * recurring ones expanded), tasks and phone calls in that order.
	 */
	public final List<CalendarDBResult<?>> getCalendarResults(Login user, Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		Date activityStart = cal.getTime();
		
		// The end bound keeps the same day and moves only the time, so the range never crosses
		// midnight.
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		Date activityEnd = cal.getTime();

		Date[] dates = new Date[] {activityStart, activityEnd};
		List<CalendarDBResult<?>> resultSet = new ArrayList<CalendarDBResult<?>>();
		resultSet.addAll(loadCalendarEvents(user, dates[0], dates[1]));
		resultSet.addAll(loadTasks(user, dates[0], dates[1]));
		resultSet.addAll(loadPhoneCalls(user, dates[0], dates[1]));
		
		return resultSet;
	}
	
	/**
	 * Concatenates events, tasks and phone calls for the range in that order. With either date
	 * null, each list is unfiltered by date.
	 */
	public final List<CalendarDBResult<?>> getCalendarResults(Login user, Date activityDateFrom, Date activityDateTo) {
		List<CalendarDBResult<?>> resultSet = new ArrayList<CalendarDBResult<?>>();
		resultSet.addAll(loadCalendarEvents(user, activityDateFrom, activityDateTo));
		resultSet.addAll(loadTasks(user, activityDateFrom, activityDateTo));
		resultSet.addAll(loadPhoneCalls(user, activityDateFrom, activityDateTo));
		
		return resultSet;
	}
	
	/**
	 * Returns customers whose address contains any of the locations, at most 50 in total, ordered
	 * by name within each location. A row matching several locations can appear more than once.
	 * With no locations it returns every customer of the user and role, with no limit.
	 */
	public final List<Customer> getCustomersByAddress(Login user, List<String> locations) {
        openDatabase(DbMode.readMode);
		Cursor cursor = null;
		List<Customer> customers;
		
		if (locations != null && locations.size() != 0) {
			customers = new ArrayList<Customer>();
			
			// at most 50 customers in total over all locations
			for (int i = 0; i < locations.size() && customers.size() < 50; i++) {
				String location = locations.get(i);
				
				String whereClause = "id= ? AND " 
							+ "role_id= ? AND " 
							+ "address LIKE ?";
				String[] selectionArgs = new String[] {
						user.getUserId().toString(),
						user.getUserRoleInternalId(),
						"%" + location + "%"
				};
				String orderBy = "name";
				// The limit shrinks with what is already collected. If the first location yields
				// 30 rows, the next query asks for at most 20.
				String limit = "" + (50 - customers.size());
				cursor = database.query(
						"customers", 
						RecordMapper.customerColumns(),
						whereClause,
						selectionArgs,
						null, 
						null, 
						orderBy, 
						limit);
				
				customers.addAll(readCustomers(user, cursor));
				cursor.close(); // always close!
			}
		} else {
			String whereClause = "id= ? AND " 
					+ "role_id= ?";
			String[] selectionArgs = new String[] {
				user.getUserId().toString(),
				user.getUserRoleInternalId()
			};
			String orderBy = "name";
			cursor = database.query(
					"customers", 
					RecordMapper.customerColumns(),
					whereClause,
					selectionArgs,
					null, 
					null, 
					orderBy);
			
			customers = readCustomers(user, cursor);
			cursor.close(); // always close!
		}
		commitTransaction();
		return customers;
	}
	
	
	/**
	 * Returns every role stored for the user id across all accounts. The id is written into the
	 * clause as text rather than bound.
	 */
	public final List<UserRole> getUserRoles(Integer userId) {
        openDatabase(DbMode.readMode);
		
		List<UserRole> userRoles = new ArrayList<UserRole>();
		
		String[] projection = {
				"internal_id",
				"role_name", 
				"accountId", 
		};
		
		Cursor cursor = database.query("roles_table",
				projection, 
				"user_id=" + userId, 
				null, 
				null, 
				null,
                null);

		if (cursor.moveToFirst()) {
			do {
				UserRole role = new UserRole();
				role.setInternalId(cursor.getString(0));
				role.setRoleName(cursor.getString(1));
				role.setAccountId(cursor.getString(2));
				userRoles.add(role);
			} while (cursor.moveToNext());
		}
		
		cursor.close();
		commitTransaction();
		return userRoles;
	}
	
	/**
	 * Returns one page of 25 inventory items for the role and user, with pageNo counting from 1.
	 * Items can be ordered by UPPER(item_id), and each comes with its pricing records and quantity
	 * tiers. Filter keys resolve with the inventoryItems suffix first.
	 */
	public final List<InventoryItem> getInventoryItems(String roleId, String userId, int pageNo, boolean filterByName, Map<String, List<String>> filterMap) {
		AppLog.debug("DBAdapter", "getPaginatedInventoryItemList");
        openDatabase(DbMode.readMode);
		
		String selection = "role_id= ? AND "
				+ "user_id= ? ";
		
        selection = buildWhereClause(selection, filterMap, "inventoryItems");
		
		AppLog.debug("DBAdapter", "where = " + selection);

		String orderBy = filterByName ? "UPPER(item_id)" : null;
        int offset = 25 * (pageNo - 1);
        // Example: page 2 gives limit 25, 25, which is rows 26 to 50.
        String limit = offset + ", " + 25;
		
				Cursor cursor = database.query("inventory_item",
						new String[] { "internal_id", 
								"item_id",
								"isInactive", 
								"upcCode",
								"display_name",
								"vendor_name", 
								"purchase_description",
								"preferred_vendor", 
								"sales_description", 
								"currency",
								"shipping_cost", 
								"handling_cost", 
								"weight", 
								"costing_method_display", 
								"is_dropship_item",
								"is_special_order_item", 
								"manufacturer",
								"purchase_price",
								"reorder_multiple", 
								"total_value", 
								"average_cost", 
								"reorder_point", 
								"preferred_stock_level", 
								"quantity_on_hand",
								"quantity_committed",
								"quantity_available",
								"quantity_back_ordered",
								"parent_internal_id", "parent_name",
								"weight_unit" }, selection, new String[] { roleId, userId }, null, null, orderBy, limit);
		
		List<InventoryItem> itemList = new ArrayList<InventoryItem>();
		
		if (cursor.moveToFirst()) {

			int column_index;
			do {
				// column_index restarts at 0 for each row and advances in the projection's order,
				// so inserting a column means updating the reads after it.
				column_index = 0;

				AppLog.debug("DBAdapter", "column isInactive index = "
						+ cursor.getColumnIndex("isInactive"));
				AppLog.debug("DBAdapter", "column isInactive value = " + cursor.getString(2));

				InventoryItem invItem = new InventoryItem();

				invItem.setInternalId(cursor.getString(column_index++));
				invItem.setItemId(cursor.getString(column_index++));

				// Boolean columns are applied only when non-empty, and Boolean.parseBoolean then
				// gives true only for true in any case. A null or empty value leaves the item's
				// default unchanged.
				if (cursor.getString(column_index) != null && !cursor.getString(column_index).equals("")) {
					invItem.setInactive(Boolean.parseBoolean(cursor.getString(column_index)));
				}
				column_index++;

				invItem.setUPCCode(cursor.getString(column_index++));
				invItem.setStoreDisplayName(cursor.getString(column_index++));
				invItem.setVendorName(cursor.getString(column_index++));
				invItem.setPurchaseDescription(cursor.getString(column_index++));
				invItem.setPreferredVendor(cursor.getString(column_index++));
				invItem.setSalesDescription(cursor.getString(column_index++));
				invItem.setCurrency(cursor.getString(column_index++));
				invItem.setShippingCost(cursor.getString(column_index++));
				invItem.setHandlingCost(cursor.getString(column_index++));
				invItem.setWeight(cursor.getString(column_index++));
				invItem.setCostingMethodDisplay(cursor.getString(column_index++));

				if (cursor.getString(column_index) != null && !cursor.getString(column_index).equals("")) {
					invItem.setDropShipItem(Boolean.parseBoolean(cursor.getString(column_index)));
				}
				column_index++;

				if (cursor.getString(column_index) != null && !cursor.getString(column_index).equals("")) {
					invItem.setSpecialOrderItem(Boolean.parseBoolean(cursor.getString(column_index)));
				}
				column_index++;

				invItem.setManufacturer(cursor.getString(column_index++));

				invItem.setPurchasePrice(cursor.getString(column_index++));
				invItem.setReorderMultiple(cursor.getString(column_index++));
				invItem.setTotalValue(cursor.getString(column_index++));
				invItem.setAverageCost(cursor.getString(column_index++));
				invItem.setReorderPoint(cursor.getString(column_index++));
				invItem.setPreferredStockLevel(cursor.getString(column_index++));
				invItem.setQuantityOnHand(cursor.getString(column_index++));
				invItem.setQuantityCommitted(cursor.getString(column_index++));
				invItem.setQuantityAvailable(cursor.getString(column_index++));
				invItem.setQuantityBackOrdered(cursor.getString(column_index++));
				invItem.setParentInternalId(cursor.getString(column_index++));
				invItem.setParentName(cursor.getString(column_index++));
				invItem.setWeightUnit(cursor.getString(column_index++));

				AppLog.debug("DBAdapter", "itemId = " + invItem.getItemId() + "; isInactive = " + invItem.isInactive());

				// The nested loads call openDatabase and commitTransaction again. With the
				// database already open, those calls only end a transaction if one is active.
				ArrayList<InventoryItemPricingRecord> pricingRecordList = loadPricingRecords(
						invItem.getInternalId(), userId, roleId); 
				invItem.setInventoryItemPricingList(pricingRecordList);

				itemList.add(invItem);

			} while (cursor.moveToNext());
		}

		cursor.close();
		commitTransaction();
		return itemList;
	}
	
	/**
	 * Returns the line items of one opportunity for the user and role, in the order SQLite returns
	 * them.
	 */
	public final List<OpportunityItem> getOpportunityItems(String roleId, String userId, String opportunityId) {
        openDatabase(DbMode.readMode);
		
		List<OpportunityItem> opportunityItemList = new ArrayList<OpportunityItem>();
		
		Cursor cursor = database.query(
				"opportunity_item",
				new String[] { 
						"internal_id",
						"item_name",
						"quantity",
						"rate",
						"amount",
						"description"
				}, 
				"user_id= ?" 
				+ " AND role_id= ? "
				+ "AND opportunity_id= ?", 
				new String[] { userId, roleId, opportunityId },
                null, 
                null, 
                null);
		
		if (cursor.moveToFirst()) {
			do {
				OpportunityItem opportunityItem = new OpportunityItem();
				opportunityItem.setInternalId(cursor.getString(0));
				opportunityItem.setItemName(cursor.getString(1));
				opportunityItem.setQuantity(cursor.getString(2));
				opportunityItem.setRate(cursor.getString(3));
				opportunityItem.setAmount(cursor.getString(4));
				opportunityItem.setDescription(cursor.getString(5));
				
				opportunityItemList.add(opportunityItem);
			} while (cursor.moveToNext());
		}
		cursor.close();
		commitTransaction();
		return opportunityItemList;
	}


    /**
     * Returns one page of 25 contacts, with page counting from 1, for the role and user and
     * optionally one company, each with its custom fields. Placeholders are collected in a list,
     * so the company argument comes first only when it is used.
     */
    public final List<Contact> getContacts(String companyInternalId, String roleId, String userId, int page, boolean sortByName, Map<String, List<String>> filters) {
        // pages of 25 rows, starting at page 1
        int start = (page - 1) * 25;
        openDatabase(DbMode.readMode.intValue());
        List<String> whereArgs = new ArrayList<>();
        String where = "";
        if (companyInternalId != null) {
            where = "company_internal_id= ? AND ";
            whereArgs.add(companyInternalId);
        }
        where += "role_id=? AND user_id=? ";
        whereArgs.add(String.valueOf(roleId));
        whereArgs.add(String.valueOf(userId));
        where = buildWhereClause(where, filters, "contacts");

        AppLog.debug("DBAdapter", "where = " + where);
        String orderBy = sortByName ? "UPPER(entity_id)" : null;

        // Example: page 2 reads with limit 25, 25, which is rows 26 to 50.
        Cursor cursor = this.database.query("contact", RecordMapper.contactColumns(), where, whereArgs.toArray(new String[0]), null, null, orderBy, start + ", 25");
        List<Contact> contacts = new ArrayList();
        if (cursor.moveToFirst()) {
            do {
                Contact contact = RecordMapper.contactFromCursor(cursor);
                contact.setCustomFields(loadCustomFields(contact.getInternalId(), roleId, userId, "contact_custom_field", "contact_id"));
                contacts.add(contact);
            } while (cursor.moveToNext());
        }
        cursor.close();
        commitTransaction();
        return contacts;
    }

    /**
     * Returns every matching opportunity, unpaged and ordered by company_name, with custom fields
     * but without line items.
     */
    public final List<Opportunity> getOpportunities(String companyInternalId, String roleId, String userId, Map<String, List<String>> filters) {
        openDatabase(DbMode.readMode.intValue());
        List<String> whereArgs = new ArrayList<>();
        String where = "";
        if (companyInternalId != null) {
            where = "company_internal_id= ? AND ";
            whereArgs.add(companyInternalId);
        }
        where += "role_id=? AND user_id=?";
        whereArgs.add(String.valueOf(roleId));
        whereArgs.add(String.valueOf(userId));
        where = buildWhereClause(where, filters, "opportunities");

        Cursor cursor = this.database.query("opportunity", RecordMapper.opportunityColumns(), where, whereArgs.toArray(new String[0]), null, null, "company_name");
        List<Opportunity> opportunities = new ArrayList();
        if (cursor.moveToFirst()) {
            do {
                Opportunity opportunity = RecordMapper.opportunityFromCursor(cursor);
                opportunity.setCustomFields(loadCustomFields(opportunity.getInternalId(), roleId, userId, "opportunity_custom_field", "opportunity_id"));
                opportunities.add(opportunity);
            } while (cursor.moveToNext());
        }
        cursor.close();
        commitTransaction();
        return opportunities;
    }

    /**
     * Returns internal id and name only, for active rows from customers, optionally leads, and
     * always prospects, for the user id and role. includePersons false limits the rows to
     * is_person false. The combined list is sorted with Customer's natural ordering, so the
     * per-table name order is replaced.
     */
    public final List<Customer> getCustomers(String id, String roleId, boolean includePersons, boolean includeLeads) {
        openDatabase(DbMode.readMode.intValue());
        List<Customer> customers = new ArrayList();
        String[] roleArgs = new String[]{String.valueOf(id), String.valueOf(roleId)};

        AppLog.verbose("Dbadapter", "Querying Customer table");
        // With includePersons true the middle part is a single space, leaving only the isInactive
        // condition besides id and role.
        Cursor cursor = this.database.query("customers", new String[]{"internal_id", "name"}, "id=? AND role_id=? AND " + (includePersons ? " " : "is_person='false' AND ") + "isInactive='false'", roleArgs, null, null, "name");

        if (cursor.moveToFirst()) {
            do {
                Customer customer = new Customer();
                customer.setInternalId(cursor.getString(0));
                customer.setName(cursor.getString(1));
                customers.add(customer);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // Leads are queried only on request; prospects below are always included.
        if (includeLeads) {
            AppLog.verbose("Dbadapter", "Querying lead table");
            cursor = this.database.query("leads", new String[]{"internal_id", "name"}, "id=? AND role_id=? AND " + (includePersons ? " " : "is_person='false' AND ") + "isInactive='false'", roleArgs, null, null, "name");
            if (cursor.moveToFirst()) {
                do {
                    Customer customer = new Customer();
                    customer.setInternalId(cursor.getString(0));
                    customer.setName(cursor.getString(1));
                    customers.add(customer);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        AppLog.verbose("Dbadapter", "Querying prospect table");
        cursor = this.database.query("prospects", new String[]{"internal_id", "name"}, "id=? AND role_id=? AND " + (includePersons ? " " : "is_person='false' AND ") + "isInactive='false'", roleArgs, null, null, "name");
        if (cursor.moveToFirst()) {
            do {
                Customer customer = new Customer();
                customer.setInternalId(cursor.getString(0));
                customer.setName(cursor.getString(1));
                customers.add(customer);
            } while (cursor.moveToNext());
        }
        cursor.close();

        Collections.sort(customers);

        commitTransaction();
        return customers;
    }

    /**
     * Returns, for each requested column, the values of SELECT DISTINCT over those columns where
     * every key of clause equals its value. Rows are spread column by column, so the lists stay
     * aligned by index. Table, column and key names go into the SQL as given, and only the values
     * are bound.
     */
    public final Map<String, List<String>> queryDistinctWhere(String table, Map<String, String> clause, String... columns) {
        openDatabase(DbMode.readMode.intValue());

        Map<String, List<String>> result = new HashMap();

        String col = columns[0];
        // Every requested column gets a list up front, so a column with no rows still maps to an
        // empty list.
        result.put(columns[0], new ArrayList());
        for (int i = 1; i < columns.length; i++) {
            col += "," + columns[i];
            result.put(columns[i], new ArrayList());
        }

        String where = "";
        List<String> whereArgs = new ArrayList<>();
        for (String key : clause.keySet()) {
            // Conditions are joined with AND, so every key must match.
            if (!where.equals("")) {
                where += " AND ";
            }

            where += key + "= ?";
            whereArgs.add(String.valueOf(clause.get(key)));
        }

        String query = "SELECT DISTINCT " + col + " from " + table + " where " + where;
        Cursor cursor = this.database.rawQuery(query, whereArgs.toArray(new String[0]));
        if (cursor != null && cursor.moveToFirst()) {
            do {
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Results are keyed by the cursor's column name, which for a plain column name
                    // equals the requested name.
                    result.get(cursor.getColumnName(i)).add(cursor.getString(i));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        commitTransaction();
        return result;
    }

    /**
     * Same as queryDistinctWhere without a condition, over the whole table.
     */
    public final Map<String, List<String>> queryDistinct(String table, String... columns) {
        openDatabase(DbMode.readMode.intValue());

        Map<String, List<String>> result = new HashMap();

        String col = columns[0];
        result.put(columns[0], new ArrayList());
        for (int i = 1; i < columns.length; i++) {
            col += "," + columns[i];
            result.put(columns[i], new ArrayList());
        }

        String query = "SELECT DISTINCT " + col + " from " + table;
        Cursor cursor = this.database.rawQuery(query, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    result.get(cursor.getColumnName(i)).add(cursor.getString(i));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        commitTransaction();
        return result;
    }

    /**
     * Clears keep_signed_in only on the user row with this id; last_remember_login is left as it
     * is.
     */
    public final void clearKeepSignedIn(int userId) {
        openDatabase(DbMode.writeMode.intValue());

        ContentValues values = new ContentValues();
        values.put("keep_signed_in", Boolean.valueOf(false));
        this.database.update("users_table", values, "id=?", new String[]{String.valueOf(userId)});

        commitTransaction();
    }

    /**
     * Inserts or updates one case keyed by internal_id, role_id and user_id in its own open and
     * commit. An update replaces custom fields only if the case carries a non-null list; an insert
     * adds them.
     */
    public final void saveCase(Case cas, String roleId, String userNetsuiteId) {
        String[] whereArgs = new String[]{cas.getInternalId(), roleId, userNetsuiteId};

        openDatabase(DbMode.writeMode.intValue());
        if (rowExists("cases_table", "internal_id", "internal_id = ? AND role_id = ? AND user_id = ?", whereArgs)) {
            ContentValues values = new ContentValues();
            ContentValuesMapper.toCaseValues(values, cas, roleId, userNetsuiteId, true);

            this.database.update("cases_table", values, "internal_id = ? AND role_id = ? AND user_id = ?", whereArgs);
            replaceCustomFields(cas.getCustomFields(), cas.getInternalId(), roleId, userNetsuiteId, "case_custom_field", "case_id");
        } else {
            ContentValues values = new ContentValues();
            ContentValuesMapper.toCaseValues(values, cas, roleId, userNetsuiteId, false);

            this.database.insert("cases_table", null, values);
            insertCustomFields("case_custom_field", "case_id", cas.getCustomFields(), cas.getInternalId(), roleId, userNetsuiteId);
        }
        commitTransaction();
    }

    /**
     * Same upsert as saveCase, applied to the contact table and contact_custom_field.
     */
    public final void saveContact(Contact contact, String roleId, String userNetsuiteId) {
        String[] whereArgs = new String[]{contact.getInternalId(), roleId, userNetsuiteId};

        openDatabase(DbMode.writeMode.intValue());
        if (rowExists("contact", "internal_id", "internal_id = ? AND role_id = ? AND user_id = ?", whereArgs)) {
            ContentValues values = new ContentValues();
            ContentValuesMapper.toContactValues(values, contact, roleId, "" + userNetsuiteId, true);
            this.database.update("contact", values, "internal_id = ? AND role_id = ? AND user_id = ?", whereArgs);
            replaceCustomFields(contact.getCustomFields(), contact.getInternalId(), roleId, userNetsuiteId, "contact_custom_field", "contact_id");
        } else {
            ContentValues cValues = new ContentValues();
            ContentValuesMapper.toContactValues(cValues, contact, roleId, userNetsuiteId, false);
            this.database.insert("contact", null, cValues);
            insertCustomFields("contact_custom_field", "contact_id", contact.getCustomFields(), contact.getInternalId(), roleId, userNetsuiteId);
        }

        commitTransaction();
    }

    /**
     * Replaces the country and state lists. Existing rows are deleted only when there are some,
     * then the new lists are inserted, each step in its own open and commit. A null argument
     * leaves everything as it is, while a null country or state list inside it leaves that table
     * cleared if it had rows.
     */
    public final void saveCountries(CountriesData countriesData) {
        if (countriesData != null) {
            // The current lists are read only to decide whether a delete is needed.
            ArrayList<CountriesData.NSCountry> countryList = getCountries();
            ArrayList<CountriesData.NSState> stateList = getStates();
            if (countryList != null && countryList.size() > 0) {
                AppLog.debug("DBAdapter", "deleteAllCountryList");
                openDatabase(DbMode.writeMode.intValue());
                // A null where clause deletes every country row.
                this.database.delete("countries", null, null);
                commitTransaction();
            }
            if (stateList != null && stateList.size() > 0) {
                AppLog.debug("DBAdapter", "deleteAllStateList");
                openDatabase(DbMode.writeMode.intValue());
                this.database.delete("states", null, null);
                commitTransaction();
            }

            if (countriesData.getCountryList() != null) {
                ArrayList<CountriesData.NSCountry> countryList1 = countriesData.getCountryList();
                AppLog.debug("DBAdapter", "insertCountryList");
                if (countryList1 != null) {
                    openDatabase(DbMode.writeMode.intValue());

                    for (CountriesData.NSCountry country : countryList1) {
                        ContentValues initialValues = new ContentValues();
                        initialValues.put("internal_id", country.getCountryId());
                        initialValues.put("display_name", country.getCountryName());
                        this.database.insert("countries", null, initialValues);
                    }

                    commitTransaction();
                }
            }

            if (countriesData.getStateList() != null) {
                insertStates(countriesData.getStateList());
            }
        }
    }

    /**
     * Upserts into the customers table with its custom fields.
     */
    public final void saveCustomer(Customer customer, String roleId, String userNetsuiteId) {
        saveCustomer(customer, roleId, userNetsuiteId, "customers");
    }

    /**
     * Upserts a business card keyed by internal id, role and user. The ids are turned into text
     * through TextHelper.toStringOrNull.
     */
    public final void saveBusinessCard(Login login, BusinessCard card) {
        String[] whereArgs = new String[]{TextHelper.toStringOrNull((Object) card.getInternalId()), login.getUserRoleInternalId(), TextHelper.toStringOrNull(login.getUserId())};

        openDatabase(DbMode.writeMode.intValue());
        if (rowExists("business_card", "internal_id", "internal_id = ? AND role_id = ? AND user_id = ?", whereArgs)) {
            ContentValues values = ContentValuesMapper.toBusinessCardValues(card, login, true);
            this.database.update("business_card", values, "internal_id = ? AND role_id = ? AND user_id = ?", whereArgs);
        } else {
            ContentValues values = ContentValuesMapper.toBusinessCardValues(card, login, false);
            this.database.insert("business_card", null, values);
        }

        commitTransaction();
    }

    /**
     * Inserts or updates an event. On update, attendees are replaced: every row with this
     * event_id, of any user, is deleted and the current list is inserted. When pushToGoogle is
     * false, the push flag column is dropped from the update, so its stored value stays.
     */
    public final void saveCalendarEvent(Login login, CalendarEvent event, boolean pushToGoogle) {
        String[] whereArgs = new String[]{event.getInternalId(), login.getUserRoleInternalId(), TextHelper.toStringOrNull(login.getUserId())};

        openDatabase(DbMode.writeMode.intValue());
        if (rowExists("calendar_events", "internal_id", "internal_id = ? AND role_id = ? AND user_id = ?", whereArgs)) {
            ContentValues values = ContentValuesMapper.toCalendarEventValues(event, login, true);
            if (!pushToGoogle) {
                values.remove("push_to_google");
            }

            this.database.update("calendar_events", values, "internal_id = ? AND role_id = ? AND user_id = ?", whereArgs);
            // Attendees are matched on event_id alone, without role or user.
            this.database.delete("calendar_event_attendee", "event_id = ?", new String[]{event.getInternalId()});

            for (CalendarEventAttendee calendarEventAttendee : event.getAttendeeList()) {
                ContentValues cValues = ContentValuesMapper.toCalendarEventAttendeeValues(event, calendarEventAttendee, login);
                this.database.insert("calendar_event_attendee", null, cValues);
            }
        } else {
            insertCalendarEvent(login, event);
        }

        commitTransaction();
    }

    /**
     * Dispatches by runtime type, always passing true for the push flag. Other CalendarObject
     * types are ignored.
     */
    public final void saveCalendarObject(Login login, CalendarObject calendarObject) {
        if (calendarObject instanceof CalendarEvent) {
            saveCalendarEvent(login, (CalendarEvent) calendarObject, true);
        } else if (calendarObject instanceof Task) {
            saveTask(login, (Task) calendarObject, true);
        } else if (calendarObject instanceof PhoneCall) {
            savePhoneCall(login, (PhoneCall) calendarObject, true);
        }
    }

    /**
     * Same as saveCalendarEvent, applied to phone calls and their contacts, with contacts matched
     * by phone_call_internal_id alone.
     */
    public final void savePhoneCall(Login login, PhoneCall phoneCall, boolean pushToGoogle) {
        String[] whereArgs = new String[]{TextHelper.toStringOrNull((Object) phoneCall.getInternalId()), login.getUserRoleInternalId(), TextHelper.toStringOrNull(login.getUserId())};

        openDatabase(DbMode.writeMode.intValue());
        if (rowExists("phone_call", "internal_id", "internal_id = ? AND role_id = ? AND user_id = ?", whereArgs)) {
            ContentValues values = ContentValuesMapper.toPhoneCallValues(phoneCall, login, true);
            if (!pushToGoogle) {
                values.remove("push_to_google");
            }

            this.database.update("phone_call", values, "internal_id = ? AND role_id = ? AND user_id = ?", whereArgs);
            this.database.delete("phone_call_contact", "phone_call_internal_id = ?", new String[]{TextHelper.toStringOrNull((Object) phoneCall.getInternalId())});

            for (PhoneCallContact phoneCallContact : phoneCall.getContactList()) {
                ContentValues cValues = ContentValuesMapper.toPhoneCallContactValues(phoneCallContact, login);
                database.insert("phone_call_contact", null, cValues);
            }
        } else {
            insertPhoneCall(login, phoneCall);
        }

        commitTransaction();
    }

    /**
     * Same as saveCalendarEvent, applied to tasks and their contacts, with contacts matched by
     * task_internal_id alone.
     */
    public final void saveTask(Login login, Task task, boolean pushToGoogle) {
        String[] whereArgs = new String[]{TextHelper.toStringOrNull((Object) task.getInternalId()), login.getUserRoleInternalId(), TextHelper.toStringOrNull(login.getUserId())};

        openDatabase(DbMode.writeMode.intValue());
        if (rowExists("task", "internal_id", "internal_id = ? AND role_id = ? AND user_id = ?", whereArgs)) {
            ContentValues values = ContentValuesMapper.toTaskValues(task, login, true);
            if (!pushToGoogle) {
                values.remove("push_to_google");
            }

            this.database.update("task", values, "internal_id = ? AND role_id = ? AND user_id = ?", whereArgs);
            this.database.delete("task_contact", "task_internal_id = ?", new String[]{TextHelper.toStringOrNull((Object) task.getInternalId())});

            for (TaskContact taskContact : task.getContactList()) {
                ContentValues cValues = ContentValuesMapper.toTaskContactValues(taskContact, login);
                this.database.insert("task_contact", null, cValues);
            }
        } else {
            insertTask(login, task);
        }

        commitTransaction();
    }

    /**
     * Stores auto_start_sync as the given flag; a null Boolean throws when it is unboxed.
     */
    public final void setAutoStartSync(Login login, Boolean autoStartSync) {
        clearUserData(login, "auto_start_sync", autoStartSync.booleanValue());
    }

    /**
     * A null threshold is stored as a null value, and getListThreshold then falls back to 1000.
     */
    public final void setListThreshold(Login login, Integer listThreshold) {
        setMetaValue(login.getUserId().toString(), login.getUserRoleInternalId().toString(), "list_threshold", listThreshold);
    }

    /**
     * Stores the index under tab_index_ plus the tab name; getTabIndex reads it back.
     */
    public final void setTabIndex(Login login, String tabName, int index) {
        setMetaValue(login.getUserId().toString(), login.getUserRoleInternalId(), "tab_index_" + tabName, Integer.valueOf(index));
    }

    public final void setCustomFieldSync(Login login, boolean customFieldSync) {
        clearUserData(login, "custom_field_sync", customFieldSync);
    }

    /**
     * Saves one entry to mytimetrack in its own open and commit.
     */
    public final void saveMyTimeTrack(MyTimeTrackBean mytimetrackBean, String roleId, String userId) {
        saveTimeTrack(mytimetrackBean, roleId, userId, "mytimetrack", true);
    }

    /**
     * Upserts an opportunity. Line items are inserted only with a new opportunity; an update
     * leaves stored items as they are. Custom fields follow the same rules as saveCase.
     */
    public final void saveOpportunity(Opportunity opportunity, String roleId, String userId) {
        String[] whereArgs = {opportunity.getInternalId(), roleId, userId};
        openDatabase(DbMode.writeMode.intValue());
        if (rowExists("opportunity", "internal_id", "internal_id = ? AND role_id = ? AND user_id = ?", whereArgs)) {
            ContentValues values = new ContentValues();
            ContentValuesMapper.toOpportunityValues(values, opportunity, roleId, "" + userId, true);

            this.database.update("opportunity", values, "internal_id = ? AND role_id = ? AND user_id = ?", whereArgs);
            replaceCustomFields(opportunity.getCustomFields(), opportunity.getInternalId(), roleId, userId, "opportunity_custom_field", "opportunity_id");
        } else {
            ContentValues values = ContentValuesMapper.toOpportunityValues(new ContentValues(), opportunity, roleId, userId, false);
            this.database.insert("opportunity", null, values);
            if (opportunity.getItems() != null) {
                saveOpportunityItems(opportunity.getItems(), opportunity.getInternalId(), roleId, userId);
            }
            insertCustomFields("opportunity_custom_field", "opportunity_id", opportunity.getCustomFields(), opportunity.getInternalId(), roleId, userId);
        }
        commitTransaction();
    }

    /**
     * Upserts a quote with its custom fields; quote items are not touched here.
     */
    public final void saveQuote(Quote quote, String roleId, String userId) {
        String[] whereArgs = new String[]{quote.getInternalId(), roleId, userId};

        openDatabase(DbMode.writeMode.intValue());
        if (rowExists("quote", "internal_id", "internal_id = ? AND role_id = ? AND user_id = ?", whereArgs)) {
            ContentValues initialValues = new ContentValues();
            ContentValuesMapper.toQuoteValues(initialValues, quote, roleId, "" + userId, true);

            this.database.update("quote", initialValues, "internal_id = ? AND role_id = ? AND user_id = ?", whereArgs);
            replaceCustomFields(quote.getCustomFields(), quote.getInternalId(), roleId, userId, "quote_custom_field", "quote_id");
        } else {
            ContentValues cValues = new ContentValues();
            ContentValuesMapper.toQuoteValues(cValues, quote, roleId, userId, false);
            this.database.insert("quote", null, cValues);

            insertCustomFields("quote_custom_field", "quote_id", quote.getCustomFields(), quote.getInternalId(), roleId, userId);
        }

        commitTransaction();
    }

    /**
     * Deletes every approve-time row of the user and role.
     */
    public final void deleteApproveTimeRecords(Integer userId, String roleId) {
        openDatabase(DbMode.writeMode.intValue());
        int cntDel = this.database.delete("approvetimetrack", "user_id= ? AND role_id = ?", new String[]{userId.toString(), roleId});
        AppLog.info(getClass().toString(), "Delete All Approve Time Records " + cntDel);
        commitTransaction();
    }

    /**
     * Stores the contact count in record_count_meta by updating the user's and role's row or
     * inserting it; getContactCountMeta reads it back.
     */
    public final void setRecordCount(String recordCount, Login login) {
        openDatabase(DbMode.writeMode.intValue());
        ContentValues values = new ContentValues();
        values.put("contact_count", recordCount);
        values.put("role_id", login.getUserRoleInternalId());
        values.put("user_id", login.getUserId());
        String[] whereArgs = new String[]{String.valueOf(login.getUserId()), String.valueOf(login.getUserRoleInternalId())};
        Cursor cursor = this.database.query("record_count_meta", new String[]{"contact_count"}, "user_id= ? AND role_id=?", whereArgs, null, null, null);
        if (cursor.moveToFirst()) {
            this.database.update("record_count_meta", values, "user_id= ? AND role_id=?", whereArgs);
        } else {
            this.database.insert("record_count_meta", null, values);
        }
        cursor.close();
        commitTransaction();
    }

    /**
     * Updates role_selected on the user row with this id only.
     */
    public final void setRoleSelected(String roleselected, Integer userAccountId) {
        openDatabase(DbMode.writeMode.intValue());
        ContentValues values = new ContentValues();
        values.put("role_selected", roleselected);
        this.database.update("users_table", values, "id=?", new String[]{String.valueOf(userAccountId)});

        commitTransaction();
    }

    /**
     * Deletes the customers row with this internal id for the user and role, together with its
     * custom fields.
     */
    public final void saveCustomerRecord(String customerRecord, Integer userNetsuiteId, String roleId) {
        deleteCustomerList(customerRecord, userNetsuiteId, roleId, "customers");
    }

    /**
     * Replaces the whole customer_status table, for every role, with this list; the list must not
     * be null. One ContentValues is reused, with all three keys set on each pass.
     */
    public final void saveCustomerStatuses(List<CustomerStatus> customerStatusList) {
        openDatabase(DbMode.writeMode.intValue());
        ContentValues initialValues = new ContentValues();
        this.database.delete("customer_status", null, null);
        for (int i = 0; i < customerStatusList.size(); i++) {
            CustomerStatus customerStatus = customerStatusList.get(i);
            initialValues.put("internal_id", customerStatus.getInternalId());
            initialValues.put("status_name", customerStatus.getName());
            initialValues.put("stage", customerStatus.getStage());
            this.database.insert("customer_status", null, initialValues);
        }
        commitTransaction();
    }

    /**
     * With a non-null list, deletes this role's and user's field definitions and inserts the new
     * ones; a null list changes nothing. The reused ContentValues has every key set again on each
     * pass.
     */
    public final void saveCustomFields(List<CustomField> customFieldList, Login login) {
        openDatabase(DbMode.writeMode.intValue());
        if (customFieldList != null) {
            this.database.delete("custom_field", "role_id = ? AND user_id = ?", new String[]{login.getUserRoleInternalId(), login.getUserId().toString()});
            ContentValues initialValues = new ContentValues();
            if (customFieldList != null && customFieldList.size() != 0) {
                int size = customFieldList.size();
                for (int i = 0; i < size; i++) {
                    CustomField customField = customFieldList.get(i);
                    String userRoleInternalId = login.getUserRoleInternalId();
                    String userId = "" + login.getUserId();
                    initialValues.put("role_id", userRoleInternalId);
                    initialValues.put("user_id", userId);
                    initialValues.put("field_label", customField.getFieldLabel());
                    initialValues.put("field_type", customField.getFieldType());
                    initialValues.put("applies_to_customer", Boolean.valueOf(customField.isAppliesToCustomer()));
                    initialValues.put("applies_to_contact", Boolean.valueOf(customField.isAppliesToContact()));
                    initialValues.put("applies_to_case", Boolean.valueOf(customField.isAppliesToCase()));
                    initialValues.put("applies_to_opportunity", Boolean.valueOf(customField.isAppliesToOpportunity()));
                    initialValues.put("applies_to_quote", Boolean.valueOf(customField.isAppliesToQuote()));
                    initialValues.put("is_mandatory", customField.isMandatory());
                    initialValues.put("field_display_type", customField.getFieldDisplayType());
                    initialValues.put("max_length", customField.getMaxLength());
                    initialValues.put("default_value", customField.getDefaultValue());
                    initialValues.put("min_value", customField.getMinValue());
                    initialValues.put("max_value", customField.getMaxValue());
                    initialValues.put("access_level", customField.getAccessLevel());
                    initialValues.put("field_internal_id", customField.getFieldInternalId());
                    this.database.insert("custom_field", null, initialValues);
                }
            }
        }
        commitTransaction();
    }

	/**
	 * Upserts each account keyed by accountId and user_id, then saves its roles, committing after
	 * each account and again at the end.
	 */
	public void insertOrUpdateUserAccounts(List<UserAccount> accounts, String userId) {
	    AppLog.debug("DBAdapter", "insertOrUpdateUserAccounts");
		openDatabase(DbMode.writeMode);
		if (accounts != null) {
			for (UserAccount account: accounts) {
			        String id = account.getAccountId();
			        String[] whereArgs = {id,userId};
				    openDatabase(DbMode.writeMode);
				    ContentValues cv = new ContentValues();
				    cv.put("accountId", account.getAccountId());
	                cv.put("accountName", account.getAccountName());
	                cv.put("user_id", userId);
	                cv.put("webservicesDomain",account.getWebservicesDomain());
					// rowExists runs on the connection that is already open, so the check sees
					// this method's earlier writes.
					if (rowExists("accounts_table", "accountId", "accountId = ? AND user_id = ?", whereArgs)) {
					    AppLog.debug("DBAdapter", "insertOrUpdateUserAccount: update");
						database.update("accounts_table", cv, "accountId = ? AND user_id = ?", whereArgs);
					} else {
					    AppLog.debug("DBAdapter", "insertOrUpdateUserAccount: insert");
						database.insert("accounts_table", null, cv);
					}
					saveUserRolesForAccount(account.getUserRoles(), userId);
				    commitTransaction();
			    }
		    }
		    commitTransaction();
	}

	/**
	 * Appends one row per reason without removing earlier ones; the list must not be null.
	 */
	public void insertWinLossReasons(List<WinLossReason> winlossReasons, String role_id, Integer user_id){
        openDatabase(DbMode.writeMode);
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
		// saveCase opens and commits on its own, so the transaction begun here, if any, ends with
		// the first saved case.
		openDatabase(DbMode.writeMode);
		if(case_list != null){
			for(Case caseObj: case_list){
	    		saveCase(caseObj, role_id, user_id);
	    	}
		}
	    commitTransaction();
	}

	/**
	 * Inserts one row per company linked to the contact id, user and role, storing the name twice,
	 * as name and company_name. The list must not be null.
	 */
	public void insertContactCompanies(List<ContactCompany> contactCompanies, String contact_id, String user_id, String role_id) {
		openDatabase(DbMode.writeMode);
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
			cv.put("company_name", contactCompany.getName());
			cv.put("email", contactCompany.getEmail());
			cv.put("role_id", role_id);
			cv.put("user_id", user_id);
			cv.put("internal_id", contactCompany.getInternalId());
			database.insert("contact_company", null, cv);
		}
		commitTransaction();
	}

	/**
	 * Stores the flag under empty user and role ids, so it is shared by every login.
	 */
	public void setAnalyticsPermitted(boolean value){
		storeBooleanValue("", "", "is_analytics_permitted", value);
	}

	/**
	 * A missing or empty value means permitted; otherwise the text is parsed as a Boolean.
	 */
	public boolean isAnalyticsPermitted(){
		String permitted=getMetaValue("", "", "is_analytics_permitted");
		return permitted != null && permitted.length() > 0 ? new Boolean(permitted) : true;
	}

	/**
	 * Returns default_value when nothing is stored. A non-numeric stored value makes new Integer
	 * throw NumberFormatException.
	 */
	public int getTabIndex(Login login, String tab_index, int default_value){
		String meta_value=getMetaValue(login.getUserId().toString(), login.getUserRoleInternalId(), "tab_index_"+tab_index);
		return meta_value != null && meta_value.length() > 0 ? new Integer(meta_value) : default_value;
	}

	/**
	 * Returns the phone call with this id, whatever its user or role, with contacts read for the
	 * current login, or null.
	 */
	public PhoneCall getPhoneCall(String phone_call_id) {
		PhoneCall phoneCall = null;
		openDatabase(DbMode.readMode);
		String where = "internal_id = ?";
		Cursor cursor = database.query("phone_call",
				RecordMapper.phoneCallColumns(), where, new String[] { phone_call_id }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				phoneCall = RecordMapper.phoneCallFromCursor(cursor);
				phoneCall.setContactList(findPhoneCallContacts(ApplicationStateData.getInstance().getLogin(), phoneCall));
			}
		}
		cursor.close();
		commitTransaction();
		return phoneCall;
	}

	/**
	 * Returns every stored status, whatever its stage, in SQLite's order.
	 */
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
	
	/**
	 * Returns a page of 25 customers sorted by UPPER(name), with pageNumber counting from 1.
	 */
	public List<Customer> getCustomers(Login login, int pageNumber, Map<String, List<String>> queryRestrictions) {	
		int offset = (pageNumber - 1) * 25;
        return queryCustomers(login, "customers", offset, true, queryRestrictions);
	}
	
	/**
	 * Returns prospects whose name contains status_name, using the same name search as
	 * searchCustomers.
	 */
	public List<Customer> getCustomersByStatus(Login login, String status_name, Map<String, List<String>> queryRestrictions) {
        return searchCustomers(login, status_name, "prospects", queryRestrictions);
	}

	/**
	 * Stores the flag under the user id with an empty role; isFirstNavigationLaunch reads it.
	 */
	public void setFirstNavigationLaunch(Login login, boolean value){
		storeBooleanValue(login.getUserId().toString(), "", "is_first_navigation_launch", value);
	}

	/**
	 * Deletes every customers row of the user and role, with their custom fields.
	 */
	public void insertCustomerRecord(Integer user_id, String role_id){
		deleteCustomer(user_id,role_id,"customers");
	}

	/**
	 * Upserts the opportunity count in record_count_meta for the user and role.
	 */
	public void setOpportunityCount(String count, Login login){
		openDatabase(DbMode.writeMode);
		ContentValues cv = new ContentValues();
		cv.put("opportunity_count",count);
		cv.put("role_id", login.getUserRoleInternalId());
		cv.put("user_id", login.getUserId());
		String[] whereArgs = new String[] { String.valueOf(login.getUserId()), login.getUserRoleInternalId() };
		Cursor cursor = database.query("record_count_meta", new String[] {
				"opportunity_count"
		}, "user_id= ? AND role_id= ?", whereArgs, null, null, null);
		if(cursor.moveToFirst()){
			database.update("record_count_meta",cv,"user_id= ? AND role_id= ?",whereArgs);
		}
		else{database.insert("record_count_meta",null,cv);}

		cursor.close();
		commitTransaction();
	}

	/**
	 * Returns all field definitions of the role and user in SQLite's order.
	 */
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

	/**
	 * Returns the items of one quote for the user and role.
	 */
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

	/**
	 * Returns a page of 25 cases, with pageNumber counting from 1, for the role and user and
	 * optionally one company, each with custom fields. After the page is read, it is sorted in
	 * memory with Case's natural ordering.
	 */
	public List<Case> getCases(String internal_id,String user_role_id,String user_id,int pageNumber,boolean pagination,Map<String, List<String>> queryRestrictions) {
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

		// The limit is "offset, 25"; page 2 starts at row 25. The final sort reorders the page in
		// memory after the SQL ordering.
		Cursor cursor = database.query("cases_table", RecordMapper.caseColumns(), where, whereArgs.toArray(new String[whereArgs.size()]), null, null, pagination?"UPPER(title)":null, offset + ", 25");
		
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
		// The in-memory sort reorders only the 25 rows of this page.
		Collections.sort(case_list);
		return case_list;
	}

	/**
	 * Returns every matching quote, unpaged and ordered by entity, with custom fields.
	 */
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

	/**
	 * Upserts into the prospects table with custom fields in customer_custom_field.
	 */
	public void insertProspect(Customer customer, String role_id, String user_id){
		saveCustomer(customer, role_id, user_id, "prospects");
	}

	/**
	 * Stores contact_sync = true through clearUserData.
	 */
	public void syncContacts(Login login){
		clearUserData(login, "contact_sync", true);
	}

	/**
	 * Returns statuses whose stage is _customer, from every role.
	 */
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

	/**
	 * Unsorted page of prospects; getSortedProspects returns the same page ordered by UPPER(name).
	 */
	public List<Customer> getProspects(Login login, int pageNumber, Map<String, List<String>> queryRestrictions) {
		int offset = (pageNumber - 1) * 25;
        return queryCustomers(login, "prospects", offset, false, queryRestrictions);
	}
		
	/**
	 * Returns leads whose name contains status_name.
	 */
	public List<Customer> getLeadsByStatus(Login login, String status_name, Map<String, List<String>> queryRestrictions) {
        return searchCustomers(login, status_name, "leads", queryRestrictions);
	}

	/**
	 * Upserts into the leads table.
	 */
	public void insertLead(Customer customer, String role_id, String user_id){
		saveCustomer(customer, role_id, user_id, "leads");
	}

	/**
	 * Stores first_launch = false under the user id with an empty role.
	 */
	public void setFirstLaunch(Login login){
		storeBooleanValue(login.getUserId().toString(),"","first_launch",false);
	}

	/**
	 * Returns this user's and role's case issues in SQLite's order.
	 */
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

	/**
	 * Stores has_synced_ plus the field name as true; hasSynced reads the same key.
	 */
	public void setHasSynced(Login login, String field) {
		clearUserData(login, "has_synced_"+field,true);
	}

	/**
	 * Returns a page of 25 opportunities with their line items and custom fields. Each item lookup
	 * opens and commits again on the same connection.
	 */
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

        // Same paging as cases: 25 rows a page, ordered case-insensitively by company name only
        // when pagination is on.
        Cursor cursor = database.query("opportunity", RecordMapper.opportunityColumns(), where, whereArgs.toArray(new String[whereArgs.size()]), null, null, pagination?"UPPER(company_name)":null, (offset)+ ", " + 25);
		
		List<Opportunity> opportunitylist = new ArrayList<Opportunity>();
		
		if (cursor.moveToFirst()) {
	    	do{
	    		Opportunity opportunityObj = RecordMapper.opportunityFromCursor(cursor);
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

	/**
	 * Returns every matching contact, unpaged and ordered by entity_id, with custom fields.
	 */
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
	 * Inserts the given quote items, each linked to the given quote id,
	 * role and user.
	 */
	public void insertQuoteItems(List<QuoteItem> quote_list,String quote_id,String role_id,String user_id){
		// Uses the held database without opening or committing, so a prior call must have opened
		// it; quote_list must not be null.
		ContentValues cv = new ContentValues();
		for(QuoteItem obj : quote_list){
			cv = new ContentValues();
    		cv.put("quote_id", quote_id);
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

	/**
	 * Stores country_list_sync as the given flag.
	 */
	public void setCountryListSync(Login login, boolean value) {
		clearUserData(login, "country_list_sync", value);
	}

	/**
	 * Deletes every prospect row of the user and role, with their custom fields.
	 */
	public void insertProspectRecord(Integer user_id, String role_id){
		deleteCustomer(user_id, role_id, "prospects");
	}

	/**
	 * Upserts the inventory count that getInventoryItemCount reads.
	 */
	public void setInventoryItemCount(String count, Login login){
		openDatabase(DbMode.writeMode);
		ContentValues cv = new ContentValues();
		cv.put("inventory_item_count",count);
		cv.put("role_id", login.getUserRoleInternalId());
		cv.put("user_id", login.getUserId());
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

	/**
	 * Updates webservicesDomain only on the user row with this id.
	 */
	public void setWebservicesDomain(String domain, Integer user_id){
		openDatabase(DbMode.writeMode);
		ContentValues cv = new ContentValues();
		cv.put("webservicesDomain", domain);
		database.update("users_table", cv, "id=?", new String[] { String.valueOf(user_id) });
		commitTransaction();
	}
	
	/**
	 * Updates accountId only on the user row with this id.
	 */
	public void setUserAccountId(String accountId, Integer user_id){
		openDatabase(DbMode.writeMode);
    	ContentValues cv = new ContentValues();
    	cv.put("accountId", accountId);
    	database.update("users_table", cv, "id=?", new String[] { String.valueOf(user_id) });
    	commitTransaction();
	}

	/**
	 * Deletes one prospect by internal id, with its custom fields.
	 */
	public void insertProspectRecordForCompany(String internal_id, Integer user_id,String role_id){
		deleteCustomerList(internal_id,user_id,role_id,"prospects");
	}

	/**
	 * Deletes one lead by internal id, with its custom fields.
	 */
	public void insertLeadRecordForCompany(String internal_id, Integer user_id,String role_id){
		deleteCustomerList(internal_id,user_id,role_id,"leads");
	}

	/**
	 * Deletes every company row linked to the contact for the user and role.
	 */
	public void deleteContactCompanies(String user_id, String role_id, String contact_id){
		openDatabase(DbMode.writeMode);
		database.delete("contact_company", "user_id=? AND role_id=? AND contact_id=?", new String[] { user_id, role_id, contact_id });
		commitTransaction();
	}

	/*
	 * Saves each of the given contacts for the user and role.
	 */
	public void insertContacts(List<Contact> contact_list, String role_id, String user_id){
    	// saveContact opens and commits on its own, so the transaction begun here, if any, ends
    	// with the first saved contact.
    	openDatabase(DbMode.writeMode);
    	if(contact_list!=null){
    		for(Contact contactObj: contact_list){
	    		saveContact(contactObj, role_id, user_id);
	    	}
    	}
	    commitTransaction();
	}

	/**
	 * True only when the has_synced_ key for this field holds true; setHasSynced writes it.
	 */
	public boolean hasSynced(Login login, String field) {
		return Boolean.valueOf(buildUserRoleFilter(login, "has_synced_"+field));
	}

	/**
	 * Deletes this role's and user's events whose internal id is not in eventIds and returns
	 * whether any row was deleted. An empty list builds NOT IN ( ), which SQLite accepts and which
	 * removes every event of the role and user. Attendee rows are not touched.
	 */
	public boolean deleteCalendarEventsNotIn(Login login, List<String> eventIds) {
		String where = "internal_id NOT IN ( " + joinQuoted(eventIds) + " ) AND role_id = ? AND user_id = ?";
		String[] args = new String[] { login.getUserRoleInternalId(), TextHelper.toStringOrNull(login.getUserId()) };
		int count;
		
		openDatabase(DbMode.writeMode);
		count = database.delete("calendar_events", where, args);
        commitTransaction();
        
        return count > 0;
	}

    /**
     * Counts events, tasks and phone calls per day of month. The first index is the day of month
     * minus one, and the second is the result type's ordinal. Days from different months in the
     * range fall into the same slot.
     */
    public int[][] getCalendarEventCounts(Login login, Date dateRangeStart, Date dateRangeEnd) {
        int[][] counts = new int[31][3];
        List<CalendarDBResult> list = new ArrayList<CalendarDBResult>();
        Calendar date = Calendar.getInstance();

        list.addAll(loadCalendarEvents(login, dateRangeStart, dateRangeEnd));
        list.addAll(loadTasks(login, dateRangeStart, dateRangeEnd));
        list.addAll(loadPhoneCalls(login, dateRangeStart, dateRangeEnd));

        for (CalendarDBResult row: list) {
        	date.setTime(row.getDate());
        	// Example: a task on the 5th increments counts[4] at the task type's ordinal.
        	counts[date.get(Calendar.DAY_OF_MONTH)-1][row.getType().ordinal()]++;
        }

        return counts;
    }

	/**
	 * Returns the task with this id, whatever its user or role, with contacts read for the current
	 * login, or null.
	 */
	public Task getTask(String task_id) {
		Task task = null;
		openDatabase(DbMode.readMode);
		String where = "internal_id = ?";
		Cursor cursor = database.query("task",
				RecordMapper.taskColumns(), where, new String[] { task_id }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				task = RecordMapper.taskFromCursor(cursor);
				task.setContactList(loadTaskContacts(ApplicationStateData.getInstance().getLogin(), task));
			}
		}
		cursor.close();
		commitTransaction();
		return task;
	}

    /**
     * Opens once, saves each entry with manage false, then commits once.
     */
    public final void saveMyTimeTracks(List<MyTimeTrackBean> myTimeTracks, String roleId, String userId) {
        openDatabase(DbMode.writeMode);

        if (myTimeTracks != null) {
            for (MyTimeTrackBean myTimeTrackBean : myTimeTracks) {
                saveTimeTrack(myTimeTrackBean, roleId, userId, "mytimetrack", false);
            }
        }

        commitTransaction();
    }

    /**
     * Same as deleteCalendarEventsNotIn, applied to tasks; task contacts are not touched, and an
     * empty list deletes every task of the role and user.
     */
    public final boolean deleteTasksExcept(Login login, List<String> taskIds) {
        boolean deletedTasks = false;
        String where = "internal_id NOT IN ( " + joinQuoted(taskIds) + " ) AND role_id = ? AND user_id = ?";
        String[] args = {login.getUserRoleInternalId(), TextHelper.toStringOrNull(login.getUserId())};

        openDatabase(DbMode.writeMode);
        int result = database.delete("task", where, args);
        if (result > 0) {
            deletedTasks = true;
        }
        commitTransaction();

        return deletedTasks;
    }

    /**
     * Returns every opportunity status with its probability read as a double.
     */
    public final List<OpportunityStatus> getOpportunityStatuses() {
        openDatabase(DbMode.readMode);
        List<OpportunityStatus> listStatuses = new ArrayList<>();

        String[] columns = {"internal_id", "status_name", "probability"};
        Cursor cursor = database.query("opportunity_status", columns, null,
                null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                OpportunityStatus status = new OpportunityStatus();
                status.setInternalId(cursor.getString(0));
                status.setName(cursor.getString(1));
                status.setProbability(cursor.getDouble(2));
                listStatuses.add(status);
            } while (cursor.moveToNext());
        }
        cursor.close();
        commitTransaction();
        return listStatuses;
    }

    /**
     * Returns a page of prospects sorted by UPPER(name), with the page counting from 1.
     */
    public final List<Customer> getSortedProspects(Login login, int currentPage, Map<String, List<String>> filters) {
        return queryCustomers(login, "prospects", (currentPage - 1) * 25, true, filters);
    }

    /**
     * Returns the user's accounts, each with its roles loaded through loadUserRoles using this
     * user id.
     */
    public final List<UserAccount> getUserAccounts(String userId) {
        AppLog.debug("DBAdapter", "getUserAccounts");
        openDatabase(DbMode.readMode);
        List<UserAccount> listUserAccounts = new ArrayList<>();
        String[] columns = {"accountId",
                "accountName", "user_id",
                "webservicesDomain"};

        Cursor cursor = this.database.query(
                "accounts_table", columns,
                "user_id= ?", new String[]{userId}, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                UserAccount userAccount = new UserAccount();
                userAccount.setAccountId(cursor.getString(0));
                userAccount.setAccountName(cursor.getString(1));
                userAccount.setUserId(cursor.getString(2));
                userAccount.setWebservicesDomain(cursor.getString(3));
                // Get User Roles of the User-Account
                userAccount.setUserRoles(loadUserRoles(userId, userAccount.getAccountId()));
                listUserAccounts.add(userAccount);
            } while (cursor.moveToNext());
        }
        cursor.close();

        commitTransaction();

        return listUserAccounts;
    }

    /**
     * Returns this user's and role's win/loss reasons in SQLite's order.
     */
    public final List<WinLossReason> getWinLossReasons(String roleId, Integer userID) {
        openDatabase(DbMode.readMode);

        List<WinLossReason> list = new ArrayList<>();
        Cursor cursor = database.query("win_loss_reason", new String[]{"reason_id", "reason"},
                "user_id=? AND role_id=?", new String[]{String.valueOf(userID), String.valueOf(roleId)},
                null, null, null);
        if (cursor.moveToFirst()) {
            do {
                WinLossReason obj = new WinLossReason();
                obj.setReasonId(cursor.getString(0));
                obj.setReason(cursor.getString(1));
                list.add(obj);
            } while (cursor.moveToNext());
        }
        cursor.close();

        commitTransaction();

        return list;
    }

    /**
     * Returns this user's and role's case priorities.
     */
    public final List<CasePriority> getCasePriorities(String userID, String roleId) {
        openDatabase(DbMode.readMode);

        List<CasePriority> list = new ArrayList<>();
        Cursor cursor = database.query("case_priority_look_up", new String[]{"internal_id", "priority_name"},
                "user_id=? AND role_id=?", new String[]{String.valueOf(userID), String.valueOf(roleId)},
                null, null, null);
        if (cursor.moveToFirst()) {
            do {
                CasePriority obj = new CasePriority();
                obj.setInternalId(cursor.getString(0));
                obj.setName(cursor.getString(1));
                list.add(obj);
            } while (cursor.moveToNext());
        }
        cursor.close();

        commitTransaction();

        return list;
    }

    /**
     * Returns the contact's companies ordered by name. The column list fixes the positions read
     * below, from 0 to 57.
     */
    public final List<ContactCompany> getContactCompanies(String userId, String roleId, String contactId) {
        openDatabase(DbMode.readMode);
        String where = "user_id=? AND role_id=? AND contact_id=?";
        String[] whereArgs = {String.valueOf(userId), String.valueOf(roleId), String.valueOf(contactId)};
        Cursor cursor = database.query("contact_company",
                new String[]{"access", "access_role", "address", "balance",
                        "category", "click_stream",
                        "credit_hold_overwrite", "date_created", "days_overdue", "deposit_balance", "email", "email_preference", "email_transactions", "entity_status",
                        "fax", "fax_transactions", "first_visit",
                        "global_subscription_status", "internal_id", "is_budget_approved", "keywords", "last_page_visited", "last_visit", "lead_source",
                        "name", "overdue_balance", "partner", "phone",
                        "print_transactions", "sales_rep", "ship_complete",
                        "taxable", "unbilled_orders", "url",
                        "visits", "web_lead", "territory", "title",
                        "print_on_check_as", "alternate_phone",
                        "home_phone", "mobile_phone",
                        "alternate_email", "language",
                        "comments", "terms", "price_level", "currency", "start_date", "shipping_item", "estimated_budget",
                        "sales_readiness", "buying_reason", "buying_time_frame", "is_person", "lastModifiedDate", "isInactive", "company_name"
                }, where, whereArgs, null, null, "name");

        List<ContactCompany> list = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                ContactCompany obj = new ContactCompany();
                obj.setAccess(cursor.getString(0));
                obj.setAccessRole(cursor.getString(1));
                obj.setAddress(cursor.getString(2));
                obj.setBalance(cursor.getString(3));
                obj.setCategory(cursor.getString(4));
                obj.setClickstream(cursor.getString(5));
                obj.setCreditHoldOverride(cursor.getString(6));
                obj.setDateCreated(cursor.getString(7));
                obj.setDaysOverdue(cursor.getString(8));
                obj.setDepositBalance(cursor.getString(9));
                obj.setEmail(cursor.getString(10));
                obj.setEmailPreference(cursor.getString(11));
                obj.setEmailTransactions(cursor.getString(12));
                obj.setEntityStatus(cursor.getString(13));
                obj.setFax(cursor.getString(14));
                obj.setFaxTransactions(cursor.getString(15));
                obj.setFirstVisit(cursor.getString(16));
                obj.setGlobalsubscriptionstatus(cursor.getString(17));
                obj.setInternalId(cursor.getString(18));
                obj.setIsBudgetApproved(cursor.getString(19));
                obj.setKeywords(cursor.getString(20));
                obj.setLastpagevisited(cursor.getString(21));
                obj.setLastVisit(cursor.getString(22));
                obj.setLeadSource(cursor.getString(23));
                obj.setName(cursor.getString(24));
                obj.setOverdueBalance(cursor.getString(25));
                obj.setPartner(cursor.getString(26));
                obj.setPhone(cursor.getString(27));
                obj.setPrintTransactions(cursor.getString(28));
                obj.setSalesRep(cursor.getString(29));
                obj.setShipComplete(cursor.getString(30));
                obj.setTaxable(cursor.getString(31));
                obj.setUnbilledOrders(cursor.getString(32));
                obj.setUrl(cursor.getString(33));
                obj.setVisits(cursor.getString(34));
                obj.setWebLead(cursor.getString(35));
                obj.setTerritory(cursor.getString(36));
                obj.setTitle(cursor.getString(37));
                obj.setPrintOnCheckAs(cursor.getString(38));
                obj.setAlternatePhone(cursor.getString(39));
                obj.setHomePhone(cursor.getString(40));
                obj.setMobilePhone(cursor.getString(41));
                obj.setAlternateEmail(cursor.getString(42));
                obj.setLanguage(cursor.getString(43));
                obj.setComments(cursor.getString(44));
                obj.setTerms(cursor.getString(45));
                obj.setPriceLevel(cursor.getString(46));
                obj.setCurrency(cursor.getString(47));
                obj.setStartDate(cursor.getString(48));
                obj.setShippingItems(cursor.getString(49));
                obj.setEstimatedBudget(cursor.getString(50));
                obj.setSalesReadiness(cursor.getString(51));
                obj.setBuyingReason(cursor.getString(52));
                obj.setBuyingTimeFrame(cursor.getString(53));
                obj.setIsPerson(cursor.getString(54));
                obj.setLastModifiedDate(cursor.getString(55));
                obj.setIsInactive(cursor.getString(56));
                obj.setCompanyName(cursor.getString(57));
                list.add(obj);


            } while (cursor.moveToNext());
        }
        cursor.close();
        commitTransaction();
        return list;
    }

    /**
     * Returns a page of 25 quotes with custom fields. entity_internal_id is added to the selection
     * only when given, and its argument is placed first to match.
     */
    public final List<Quote> getQuotes(String entityInternalID, String roleId, String userId, int currentPage, boolean isSortedByEntity, Map<String, List<String>> filters) {

        int offset = (currentPage - 1) * 25;
        openDatabase(DbMode.readMode);

        // Build up selection criteria. Add 'entity_internal_id' only if not null
        String select =
                (entityInternalID != null ? "entity_internal_id=? AND " : "")
                        + "role_id=? AND user_id=? ";
        String[] selectArgs = entityInternalID != null
                ? new String[]{entityInternalID, String.valueOf(roleId), String.valueOf(userId)}
                : new String[]{String.valueOf(roleId), String.valueOf(userId)};

        select = buildWhereClause(select, filters, "quote");

        String sort_by = null;

        if (isSortedByEntity) {
            sort_by = "UPPER(entity)";
        }

        // Rows skipped are offset = (page - 1) * 25, so page 1 starts at row 0 and page 3 at row
        // 50; each page returns at most 25 quotes.
        String limit = offset + ", 25";

        Cursor cursor = database.query("quote", RecordMapper.quoteColumns(), select, selectArgs, null, null, sort_by, limit);

        List<Quote> quoteList = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                Quote obj = RecordMapper.quoteFromCursor(cursor);
                obj.setCustomFields(loadCustomFields(obj.getInternalId(), roleId, userId, "quote_custom_field", "quote_id"));
                quoteList.add(obj);
            } while (cursor.moveToNext());
        }
        cursor.close();
        commitTransaction();

        return quoteList;
    }

    /**
     * Returns every matching case, unpaged and unsorted, with custom fields.
     */
    public final List<Case> getCases(String companyId, String roleId, String userId, Map<String, List<String>> filters) {
        openDatabase(DbMode.readMode);

        String select =
                (companyId != null ? "company_internal_id=? AND " : "")
                        + "role_id=? AND user_id=?";
        String[] selectArgs = companyId != null
                ? new String[]{companyId, String.valueOf(roleId), String.valueOf(userId)}
                : new String[]{String.valueOf(roleId), String.valueOf(userId)};

        select = buildWhereClause(select, filters, "cases");

        Cursor cursor = this.database.query("cases_table", RecordMapper.caseColumns(), select, selectArgs, null,
                null, null);

        List<Case> list = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                Case obj = RecordMapper.caseFromCursor(cursor);
                obj.setCustomFields(loadCustomFields(obj.getInternalId(), roleId, userId, "case_custom_field", "case_id"));
                list.add(obj);
            } while (cursor.moveToNext());
        }

        cursor.close();

        commitTransaction();
        return list;
    }

    /**
     * Deletes every lead of the user and role, with their custom fields.
     */
    public final void deleteLeads(Integer userId, String roleId) {
        this.deleteCustomer(userId, roleId, "leads");
    }

    /**
     * Upserts the approve-time count in record_count_meta.
     */
    public final void setApproveTimeItemCount(String itemCount, Login login) {
        openDatabase(DbMode.writeMode);
        ContentValues values = new ContentValues();
        values.put("approve_time_item_count", itemCount);
        values.put("role_id", login.getUserRoleInternalId());
        values.put("user_id", login.getUserId());
        String where = "user_id= ? AND role_id=?";
        String[] whereArgs = {String.valueOf(login.getUserId()), String.valueOf(login.getUserRoleInternalId())};
        Cursor cursor = database.query("record_count_meta",
                new String[]{"approve_time_item_count"}, where, whereArgs, null, null, null);

        if (cursor.moveToFirst()) {
            database.update("record_count_meta", values, where, whereArgs);
        } else {
            database.insert("record_count_meta", null, values);
        }
        cursor.close();
        commitTransaction();

    }

    /**
     * Upserts the my-time-track count in record_count_meta.
     */
    public final void setMyTimeTrackItemCount(String itemCount, Login login) {
        openDatabase(DbMode.writeMode);
        ContentValues values = new ContentValues();
        values.put("my_time_track_item_count", itemCount);
        values.put("role_id", login.getUserRoleInternalId());
        values.put("user_id", login.getUserId());
        String where = "user_id= ? AND role_id=?";
        String[] whereArgs = {String.valueOf(login.getUserId()), String.valueOf(login.getUserRoleInternalId())};
        Cursor cursor = database.query("record_count_meta",
                new String[]{"my_time_track_item_count"}, where, whereArgs, null, null, null);

        if (cursor.moveToFirst()) {
            database.update("record_count_meta", values, where, whereArgs);
        } else {
            database.insert("record_count_meta", null, values);
        }
        cursor.close();
        commitTransaction();
    }

    /**
     * Deletes a business card for the user and role, after removing customer_custom_field rows
     * whose customer_id equals the card id.
     */
    public final void deleteBusinessCard(String cardId, Integer userId, String roleId) {
        openDatabase(DbMode.writeMode);
        deleteRoleRows("customer_custom_field", "customer_id", cardId, roleId, userId.toString());
        int r = database.delete("business_card", "internal_id=? AND role_id=? AND user_id=?",
                new String[]{String.valueOf(cardId), String.valueOf(roleId), String.valueOf(userId)});
        AppLog.info(getClass().toString(), "Delete Business Card" + r);
        commitTransaction();
    }

    /**
     * Upserts each approve-time entry keyed by internalID and role_id, inside one open and commit.
     */
    public final void saveApproveTimes(List<ApproveTimeBean> activityBeans, String roleId, String userId) {

        openDatabase(DbMode.writeMode);

        if (activityBeans != null) {
            for (ApproveTimeBean obj : activityBeans) {
                String[] params = {obj.getInternalID(), roleId};
                boolean result = rowExists("approvetimetrack", "internalID", "internalID = ? AND role_id = ?", params);
                if (result) {
                    // A row with this id and role already exists: update it
                    ContentValues values = new ContentValues();
                    if (obj != null) {
                        ContentValuesMapper.toApproveTimeValues(values, obj, roleId, userId);
                        database.update("approvetimetrack", values, "internalID = ? AND role_id = ?", params);
                    }

                } else {
                    ContentValues values = new ContentValues();
                    if (obj != null) {
                        ContentValuesMapper.toApproveTimeValues(values, obj, roleId, userId);
                        database.insert("approvetimetrack", null, values);
                    }
                }
            }
        }

        commitTransaction();

    }

    /**
     * Reads first_launch stored under the user id and an empty role id. It stays true until
     * setFirstLaunch stores false.
     */
    public final boolean isFirstLaunch(Login login) {
        boolean outcome = true;
        String value = getMetaValue(login.getUserId().toString(), "", "first_launch");
        if (value != null && value.length() > 0) {
            outcome = new Boolean(value);
        }
        return outcome;
    }

    /**
     * Same as deleteCalendarEventsNotIn, applied to phone calls; contacts are not touched.
     */
    public final boolean deletePhoneCallsExcept(Login login, List<String> phoneCallIds) {

        boolean deletedPhoneCalls = false;
        String where = "internal_id NOT IN ( " + joinQuoted(phoneCallIds) + " ) AND role_id = ? AND user_id = ?";
        String[] args = {login.getUserRoleInternalId(), TextHelper.toStringOrNull(login.getUserId())};

        openDatabase(DbMode.writeMode);
        int result = database.delete("phone_call", where, args);
        if (result > 0) {
            deletedPhoneCalls = true;
        }
        commitTransaction();

        return deletedPhoneCalls;
    }

    /**
     * Reads one field definition, opening and committing around the query.
     */
    public final CustomField getCustomField(String id, String roleId, String userId) {
        return queryCustomField(id, userId, roleId, true);
    }

    /**
     * Reads opportunity_status rows flagged quote_status true and returns them as quote statuses.
     */
    public final List<QuoteStatus> getQuoteStatuses() {
        openDatabase(DbMode.readMode);
        List<QuoteStatus> listStatuses = new ArrayList<>();


        String[] columns = {"internal_id", "status_name", "probability"};
        Cursor cursor = database.query("opportunity_status", columns, "quote_status='true'",
                null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                QuoteStatus status = new QuoteStatus();
                status.setInternalId(cursor.getString(0));
                status.setName(cursor.getString(1));
                status.setProbability(cursor.getDouble(2));
                listStatuses.add(status);
            } while (cursor.moveToNext());
        }
        cursor.close();
        commitTransaction();
        return listStatuses;
    }

    /**
     * Unsorted page of leads; getSortedLeads returns the same page ordered by UPPER(name).
     */
    public final List<Customer> getLeads(Login login, int currentPage, Map<String, List<String>> filters) {
        return queryCustomers(login, "leads", (currentPage - 1) * 25, false, filters);
    }

    /**
     * Returns this user's and role's case statuses.
     */
    public final List<CaseStatus> getCaseStatuses(String userID, String roleId) {
        openDatabase(DbMode.readMode);

        List<CaseStatus> list = new ArrayList<>();
        Cursor cursor = database.query("case_status_look_up", new String[]{"internal_id", "status_name"},
                "user_id=? AND role_id=?", new String[]{String.valueOf(userID), String.valueOf(roleId)},
                null, null, null);

        if (cursor.moveToFirst()) {
            do {
                CaseStatus obj = new CaseStatus();
                obj.setInternalId(cursor.getString(0));
                obj.setName(cursor.getString(1));
                list.add(obj);
            } while (cursor.moveToNext());
        }
        cursor.close();
        commitTransaction();
        return list;
    }

    /**
     * Deletes every row of case_status_look_up, for all users and roles, then inserts this login's
     * list; the list must not be null.
     */
    public final void saveCaseStatuses(Login login, List<CaseStatus> listStatus) {
        openDatabase(DbMode.writeMode);
        ContentValues values = new ContentValues();

        database.delete("case_status_look_up", null, null);
        for (int i = 0; i < listStatus.size(); i++) {
            CaseStatus status = listStatus.get(i);
            values.put("internal_id", status.getInternalId());
            values.put("status_name", status.getName());
            values.put("role_id", login.getUserRoleInternalId());
            values.put("user_id", login.getUserId().toString());
            database.insert("case_status_look_up", null, values);
        }
        commitTransaction();

    }

    /**
     * Upserts the calendar event count in record_count_meta.
     */
    public final void setCalendarEventsCount(String itemCount, Login login) {
        openDatabase(DbMode.writeMode);
        ContentValues values = new ContentValues();
        values.put("calendar_events_count", itemCount);
        values.put("role_id", login.getUserRoleInternalId());
        values.put("user_id", login.getUserId());
        String where = "user_id= ? AND role_id=?";
        String[] whereArgs = {String.valueOf(login.getUserId()), String.valueOf(login.getUserRoleInternalId())};
        Cursor cursor = database.query("record_count_meta",
                new String[]{"calendar_events_count"}, where, whereArgs, null, null, null);

        if (cursor.moveToFirst()) {
            database.update("record_count_meta", values, where, whereArgs);
        } else {
            database.insert("record_count_meta", null, values);
        }
        cursor.close();
        commitTransaction();

    }

    public final void saveCustomers(List<Customer> customers, String rollId, String userId) {
        saveCustomers(customers, rollId, userId, "customers");
    }

    /**
     * Reads is_first_navigation_launch under the user id and an empty role; true until false is
     * stored.
     */
    public final boolean isFirstNavigationLaunch(Login login) {
        boolean outcome = true;
        String value = getMetaValue(login.getUserId().toString(), "", "is_first_navigation_launch");
        if (value != null && value.length() > 0) {
            outcome = new Boolean(value);
        }
        return outcome;
    }


    /**
     * Returns statuses whose stage is _prospect.
     */
    public final List<CustomerStatus> getProspectStatuses() {
        openDatabase(DbMode.readMode);
        List<CustomerStatus> listStatuses = new ArrayList<>();
        String[] columns = {"internal_id", "status_name", "stage"};
        Cursor cursor = database.query("customer_status", columns, "stage='_prospect'",
                null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                CustomerStatus status = new CustomerStatus();
                status.setInternalId(cursor.getString(0));
                status.setName(cursor.getString(1));
                status.setStage(cursor.getString(2));
                listStatuses.add(status);
            } while (cursor.moveToNext());
        }
        cursor.close();
        commitTransaction();
        return listStatuses;
    }


    public final List<Customer> getSortedLeads(Login login, int currentPage, Map<String, List<String>> filters) {
        return queryCustomers(login, "leads", (currentPage - 1) * 25, true, filters);
    }

    /**
     * Returns this user's and role's case types.
     */
    public final List<CaseType> getCaseTypes(String userID, String roleId) {
        openDatabase(DbMode.readMode);

        List<CaseType> list = new ArrayList<>();
        Cursor cursor = database.query("case_type_look_up", new String[]{"internal_id", "type_name"},
                "user_id=? AND role_id=?", new String[]{String.valueOf(userID), String.valueOf(roleId)},
                null, null, null);
        if (cursor.moveToFirst()) {
            do {
                CaseType obj = new CaseType();
                obj.setInternalId(cursor.getString(0));
                obj.setName(cursor.getString(1));
                list.add(obj);
            } while (cursor.moveToNext());
        }
        cursor.close();

        commitTransaction();

        return list;
    }

    public final void incrementRecordCount(Login login) {
        // Stores the current customer count plus one
        Integer recordCount = this.getCustomerCountMeta(login);
        // Example: a stored 12 becomes 13; with no row, 0 becomes 1.
        recordCount = recordCount + 1;
        setCustomerCount(String.valueOf(recordCount), login);
    }

    /**
     * Deletes every row of case_issue_look_up, for all users and roles, then inserts this login's
     * list; the list must not be null.
     */
    public final void saveCaseIssues(Login login, List<CaseIssue> listIssues) {

        openDatabase(DbMode.writeMode);
        ContentValues values = new ContentValues();

        database.delete("case_issue_look_up", null, null);
        for (int i = 0; i < listIssues.size(); i++) {
            CaseIssue issue = listIssues.get(i);
            values.put("internal_id", issue.getInternalId());
            values.put("issue_name", issue.getName());
            values.put("role_id", login.getUserRoleInternalId());
            values.put("user_id", login.getUserId().toString());
            database.insert("case_issue_look_up", null, values);
        }

        commitTransaction();

    }

    public final void setQuoteCount(String quoteCount, Login login) {
        openDatabase(DbMode.writeMode);
        ContentValues values = new ContentValues();
        values.put("quote_count", quoteCount);
        values.put("role_id", login.getUserRoleInternalId());
        values.put("user_id", login.getUserId());
        String where = "user_id= ? AND role_id=?";
        String[] whereArgs = {String.valueOf(login.getUserId()), String.valueOf(login.getUserRoleInternalId())};
        Cursor cursor = database.query("record_count_meta",
                new String[]{"quote_count"}, where, whereArgs, null, null, null);

        if (cursor.moveToFirst()) {
            database.update("record_count_meta", values, where, whereArgs);
        } else {
            database.insert("record_count_meta", null, values);
        }
        cursor.close();
        commitTransaction();

    }

    /**
     * Deletes all contact_custom_field rows of the role and user, even when companyId narrows the
     * contact delete, then deletes the contacts.
     */
    public final void deleteContact(String userId, String companyId, String roleId) {
        openDatabase(DbMode.writeMode);
        this.deleteCustomFields("contact_custom_field", roleId, userId);
        String where = "user_id=? AND "
                + (companyId != null ? "company_internal_id=? AND " : "")
                + "role_id=?";
        String[] whereArgs = companyId != null
                ? new String[]{String.valueOf(userId), companyId, String.valueOf(roleId)}
                : new String[]{String.valueOf(userId), String.valueOf(roleId)};
        database.delete("contact", where, whereArgs);
        commitTransaction();
    }

    public final void saveProspects(List<Customer> customers, String rollId, String userId) {
        saveCustomers(customers, rollId, userId, "prospects");
    }

    /**
     * Returns statuses whose stage is _lead.
     */
    public final List<CustomerStatus> getLeadStatuses() {
        openDatabase(DbMode.readMode);
        List<CustomerStatus> listStatuses = new ArrayList<>();


        String[] columns = {"internal_id", "status_name", "stage"};
        Cursor cursor = database.query("customer_status", columns, "stage='_lead'",
                null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                CustomerStatus status = new CustomerStatus();
                status.setInternalId(cursor.getString(0));
                status.setName(cursor.getString(1));
                status.setStage(cursor.getString(2));
                listStatuses.add(status);
            } while (cursor.moveToNext());
        }
        cursor.close();
        commitTransaction();
        return listStatuses;
    }


    /**
     * This method do not return all {@link MyTimeTrackBean} from DB table. Page will define which offset to process.
     * @param login
     *            logged in user.
     * @return List of MyTimeTrackBean
     */
	
	public List<MyTimeTrackBean> getMyTimeTracks(Login login, int page, Map<String, List<String>> fieldValuesMap){

		List<MyTimeTrackBean> myTimeTrackBeans;
		// Page 1 gives offset 0, and page 3 gives 50.
		int offsetCount=(page-1)*25;

		// The flag is passed as the sort option, so this page is ordered by UPPER(customer).
		final boolean loadAll = true;
		myTimeTrackBeans = loadMyTimeTracks(login, "mytimetrack", offsetCount, loadAll, fieldValuesMap);

		return myTimeTrackBeans;
	}

    public void decrementCustomerCount(Login login){
        int count = getCustomerCountMeta(login);
        // A stored 0 is written back as -1.
        setCustomerCount(String.valueOf(count-1),login);
    }
	
	/**
	 * This method saves case types.
	 */
	public void saveCaseTypes(Login login, List<CaseType> caseTypes) {
		
		// open the table for writing
		openDatabase(DbMode.writeMode);
		
		// array to hold row data
		ContentValues row = new ContentValues();
		
		// delete all existing data
		database.delete("case_type_look_up", null, null);
		
		// load table with all data
		for (int index = 0; index < caseTypes.size(); index++) {
			
			// The row values are reused, with all four keys set again on each pass.
			CaseType caseType = caseTypes.get(index);
			row.put("internal_id", caseType.getInternalId());
			row.put("type_name", caseType.getName());
			row.put("role_id", login.getUserRoleInternalId());
			row.put("user_id", login.getUserId().toString());
			
			database.insert("case_type_look_up", null, row);
		}
		
		// commit transaction - close writing
		commitTransaction();
	}
	
	/**
     * Set Cases Count.
     *
     */
    public void setCasesCount(String sCasesCount, Login login) {

        // open the table for writing
        openDatabase(DbMode.writeMode);

        // array to hold column data
        ContentValues column = new ContentValues();
        column.put("cases_count", sCasesCount);
        column.put("role_id", login.getUserRoleInternalId());
        column.put("user_id", login.getUserId());

        // Create SQL query to load table with all data
        String query = "user_id = ? AND role_id = ?";
        // userRoleArgs yields the user id and then the role id, matching the order in query.
        String[] args = userRoleArgs(login);

        // Execute the select query
        Cursor cursor = database.query("record_count_meta",
                new String[]{"cases_count"}, query,
                args, null, null, null);

        // Get the first row of the cursor, if a row exists then execute
        // update query.
        if (cursor.moveToFirst()) {
            database.update("record_count_meta", column, query, args);
        } else {
            database.insert("record_count_meta", null, column);
        }

        // close the cursor
        cursor.close();

        // commit transaction - close writing
        commitTransaction();

    }

	/**
    	 *
    	 * Delete all the inventory items
    	 *
    	 */
	public void deleteAllInventoryItems(String userId, String roleId) {

		AppLog.debug("DBAdapter", "deleteAllInventoryItems");

		// open the table for writing
		openDatabase(DbMode.writeMode);

		// A null internal id clears every pricing record and quantity tier of the user and role
		// before the items are deleted.
		deleteInventoryPricingRecords(null, userId, roleId);

		// Create SQL query to delete data of the inventory item table
		String whereClause = "user_id = ? AND role_id = ?";

		// delete all existing inventory items for the user
		database.delete("inventory_item", whereClause,
				new String[] { String.valueOf(userId), String.valueOf(roleId) });

		// commit transaction - close writing
		commitTransaction();
	}

	/**
	 * This method delete cases for user
	 */
	public void deleteCases(String userId, String customerID, String roleId) {

		// open the table for writing
		openDatabase(DbMode.writeMode);

		// delete custom fields records for user cases

		deleteCustomFields("case_custom_field", roleId, userId);

		// delete all records for user
		StringBuilder query = new StringBuilder("user_id");
		// Example: with a customer id the clause is user_id= ? AND company_internal_id= ? AND
		// role_id= ?, and args follow the same order.
		query.append("= ?");
		query.append(" AND ");
		List<String> args = new ArrayList<String>();
		args.add(String.valueOf(userId));
		if (customerID != null) {
			query.append("company_internal_id").append("= ?");
			query.append(" AND ");
			args.add(customerID);
		}
		query.append("role_id").append("= ?");
		args.add(String.valueOf(roleId));
		database.delete("cases_table", query.toString(), args.toArray(new String[args.size()]));

		// commit transaction - close writing
		commitTransaction();
	}


    public void saveLeads(List<Customer> leadlist, String roleId, String userId) {
        saveCustomers(leadlist, roleId, userId, "leads");
    }

	/**
	 * Reads contact_count for the user and role, or 0 when no row exists.
	 */
	public int getContactCountMeta(Login login) {

		// open the table for reading
		openDatabase(DbMode.readMode);

		int contactCount=0;

		// Create SQL to select ID from table
		String query = "user_id = ? AND role_id = ?";

		// Execute the query
		Cursor cursor = database.query("record_count_meta",
				new String[] { "contact_count" }, query,
				userRoleArgs(login), null, null, null);

		if (cursor.moveToFirst()) {
			contactCount = cursor.getInt(0);
		}

		// close the cursor
		cursor.close();

		// close transaction
		commitTransaction();

		return contactCount;
	}

	/**
	 * Retrieves the last remembered login credentials.
	 * 
	 * @return Login last remembered login.
	 */
	public Login getRememberedLogin() {
		Login login = null;

		// open the table for reading only
		openDatabase(DbMode.readMode);

		// set the query
		StringBuilder whereClause = new StringBuilder();
		// Matches rows where last_remember_login is stored as the text 1; the first such row is
		// returned.
		whereClause.append("last_remember_login").append("='");
		whereClause.append(1).append("'");

		// run the query
		Cursor cursor = database.query("users_table",
				RecordMapper.loginColumns(), whereClause.toString(), null, null, null,
				null);

		if (cursor.moveToFirst()) {
			login = RecordMapper.loginFromCursor(cursor);
		}

		// close the cursor and db
		cursor.close();
		commitTransaction();

		return login;
	}

    /**
     * Returns one page of {@link MyTimeTrackBean} records.
     */
    public List<MyTimeTrackBean> getMyTimeTracksPage(Login login, int pageNum, Map<String, List<String>> fieldValuesMap){

        List<MyTimeTrackBean> myTimesList;
        // Same offset as getMyTimeTracks, but unsorted.
        int indexPosition=(pageNum-1)*25;

        final boolean sortedByName = false;
        myTimesList = loadMyTimeTracks(login, "mytimetrack", indexPosition, sortedByName, fieldValuesMap);

        return myTimesList;
    }

	
	public void saveCasePriorities(Login login, List<CasePriority> casePriorities) {
		
		// open the table for writing
		openDatabase(DbMode.writeMode);
		
		// array to hold row data
		ContentValues row = new ContentValues();
		
		// delete all existing data
		database.delete("case_priority_look_up", null, null);
		
		// load table with all data
		for (int index = 0; index < casePriorities.size(); index++) {
			
			CasePriority casePriority = casePriorities.get(index);
			row.put("internal_id", casePriority.getInternalId());
			row.put("priority_name", casePriority.getName());
			row.put("role_id", login.getUserRoleInternalId());
			row.put("user_id", login.getUserId().toString());
			
			database.insert("case_priority_look_up", null, row);
		}
		
		// commit transaction - close writing
		commitTransaction();
	}

    public void setCustomerCount(String sCustomerCount, Login login) {

        // open the table for writing
        openDatabase(DbMode.writeMode);

        // array to hold column data
        ContentValues column = new ContentValues();
        column.put("customer_count", sCustomerCount);
        column.put("role_id", login.getUserRoleInternalId());
        column.put("user_id", login.getUserId());

        // Create SQL query to load table with all data
        String query = "user_id = ? AND role_id = ?";
        String[] args = userRoleArgs(login);

        // Execute the select query
        Cursor cursor = database.query("record_count_meta",
                new String[]{"customer_count"}, query,
                args, null, null, null);

        // Get the first row of the cursor, if a row exists then execute
        // update query.
        if (cursor.moveToFirst()) {
            database.update("record_count_meta", column, query, args);
        } else {
            database.insert("record_count_meta", null, column);
        }

        // close the cursor
        cursor.close();

        // commit transaction - close writing
        commitTransaction();

    }

	/**
	 * This method delete Opportunities for user
	 */
	public void deleteOpportunities(String userId, String customerID,
			String roleId) {

		// open the table for writing
		openDatabase(DbMode.writeMode);

		// delete opportunity Item records for user opportunities

		StringBuilder query = new StringBuilder("user_id");
		// Example: with a customer id, items are deleted when their opportunity_id is among that
		// company's opportunity ids. The subquery is not limited by user or role.
		query.append("= ?");
		query.append(" AND ");
		List<String> args = new ArrayList<String>();
		args.add(String.valueOf(userId));
		if (customerID != null) {
			query.append("opportunity_id")
					.append(" IN (SELECT ")
					.append("internal_id")
					.append(" FROM ")
					.append("opportunity")
					.append(" WHERE ")
					.append("company_internal_id")
					.append(" = ?) AND ");
			args.add(customerID);
		}
		query.append("role_id").append("= ?");
		args.add(String.valueOf(roleId));
		database.delete("opportunity_item", query.toString(), args.toArray(new String[args.size()]));

		// delete custom fields records for user opportunities

		deleteCustomFields("opportunity_custom_field", roleId,
				userId);

		// delete all records for user
		query = new StringBuilder("user_id");
		query.append("= ?");
		query.append(" AND ");
		args = new ArrayList<String>();
		args.add(String.valueOf(userId));
		if (customerID != null) {
			query.append("company_internal_id").append("= ?");
			query.append(" AND ");
			args.add(customerID);
		}
		query.append("role_id").append("= ?");
		args.add(String.valueOf(roleId));
		database.delete("opportunity", query.toString(), args.toArray(new String[args.size()]));

		// commit transaction - close writing
		commitTransaction();
	}

	/**
	 * This method saves Opportunities for the specified user
	 */
	public void saveOpportunities(List<Opportunity> opportunities,
			String roleId, String userId) {

		// open the table for writing
		openDatabase(DbMode.writeMode);

		if (opportunities != null) {

			// load table with all data
			for (Opportunity opportunity : opportunities) {

				saveOpportunity(opportunity, roleId, userId);
			}

		}

		// close transaction - close writing
		commitTransaction();
	}

	/**
	 * Counts the time-track rows of the login's user and role. The user id is written into the
	 * clause, while the role is bound.
	 */
	public int countMyTimeTracks(Login login){
	    int rowCount;
	    openDatabase(DbMode.readMode);

	    Cursor cursor = database.query("mytimetrack", new String[]{"internalID"}, "user_id="+ login.getUserId() +" AND " + "role_id" + "= ?",
                new String[]{String.valueOf(login.getUserRoleInternalId())}, null, null, null);

	    rowCount = cursor.getCount();

	    cursor.close();
	    commitTransaction();
	    return rowCount;
    }

	/**
	 * This method return count for Cases for the logged in user.
	 * 
	 * @param login
	 *            logged in user.
	 * 
	 * @return count Total Cases for user.
	 */
	public int countCases(String customerID, Login login) {

		int count;

		// open the table for reading only
		openDatabase(DbMode.readMode);

		// Create SQL to select ID from table
		StringBuilder query = new StringBuilder();

		List<String> args = new ArrayList<String>();

		// The company condition comes first when present, so args holds company, role and user in
		// that order.
		if (customerID != null) {
			query.append("company_internal_id").append("= ? ");
			query.append("AND ");
			args.add(customerID);
		}

		query.append("role_id").append("= ? AND ")
				.append("user_id").append("= ?");
		args.add(String.valueOf(login.getUserRoleInternalId()));
		args.add(login.getUserId().toString());

		// Execute the query
		Cursor cursor = database.query("cases_table",
				new String[] { "case_number" },
				query.toString(), args.toArray(new String[args.size()]), null, null, null);

		// read count
		count = cursor.getCount();

		// close the cursor
		cursor.close();

		// close transaction
		commitTransaction();

		return count;
	}

	public Login getKeepSignedInLogin() {
		Login login = null;

		// open the table for reading only
		openDatabase(DbMode.readMode);

		// set the query
		StringBuilder whereClause = new StringBuilder();
		// Same as getRememberedLogin, applied to keep_signed_in.
		whereClause.append("keep_signed_in").append("='");
		whereClause.append(1).append("'");

		// run the query
		Cursor cursor = database.query("users_table",
				RecordMapper.loginColumns(), whereClause.toString(), null, null, null,
				null);

		if (cursor.moveToFirst()) {
			login = RecordMapper.loginFromCursor(cursor);
		}

		// close the cursor and db
		cursor.close();
		commitTransaction();

		return login;
	}

	/**
	 * Returns a page of {@link ApproveTimeBean} records.
	 */

	public List<ApproveTimeBean> getApproveTimes(Login login, int page, Map<String, List<String>> fieldValuesMap){

		// Returns page 1 and onward sorted by employee name. getApproveTimesPage is the same call
		// unsorted.
		List<ApproveTimeBean> approveTimes;
		int startPosition=(page-1)*25;

		final boolean sortedByName = true;
		// Sorted by UPPER(employee).
		approveTimes = loadApproveTimes(login, "approvetimetrack", startPosition, sortedByName, fieldValuesMap);

		return approveTimes;
	}

	/**
	 * This method delete Quotes for user
	 */
	public void deleteQuotes(String userId, String customerID, String roleId) {

		// open the table for writing
		openDatabase(DbMode.writeMode);

		// delete quote Item records for user quotes

		StringBuilder query = new StringBuilder("user_id");
		query.append("= ?");
		query.append(" AND ");
		List<String> args = new ArrayList<String>();
		args.add(String.valueOf(userId));
		if (customerID != null) {
			// Example: with a customer id, items are deleted when their quote_id is among that
			// entity's quote ids.
			query.append("quote_id")
					.append(" IN (SELECT ").append("internal_id")
					.append(" FROM ").append("quote")
					.append(" WHERE ").append("entity_internal_id")
					.append(" = ?) AND ");
			args.add(customerID);
		}
		query.append("role_id").append("= ?");
		args.add(String.valueOf(roleId));
		database.delete("quote_item", query.toString(), args.toArray(new String[args.size()]));

		// delete custom fields records for user quotes

		deleteCustomFields("quote_custom_field", roleId, userId);

		// delete all records for user
		query = new StringBuilder("user_id");
		query.append("= ?");
		query.append(" AND ");
		args = new ArrayList<String>();
		args.add(String.valueOf(userId));
		if (customerID != null) {
			query.append("entity_internal_id").append("= ?");
			query.append(" AND ");
			args.add(customerID);
		}
		query.append("role_id").append("= ?");
		args.add(String.valueOf(roleId));
		database.delete("quote", query.toString(), args.toArray(new String[args.size()]));

		// commit transaction - close writing
		commitTransaction();
	}

	/**
	 * This method saves Quotes for the specified user
	 */
	public void saveQuotes(List<Quote> quotes, String roleId, String userId) {

		// open the table for writing
		openDatabase(DbMode.writeMode);

		if (quotes != null) {
			// load table with all data
			for (Quote quote : quotes) {

				saveQuote(quote, roleId, userId);
			}

		}

		// close transaction - close writing
		commitTransaction();
	}

	/**
	 * This method return count for approve time tracks for the logged in user.
	 * 
	 * @param login
	 *            logged in user.
	 * 
	 * @return count Total approve time tracks for user.
	 */
	public int countApproveTimeTracks(Login login) {
		int rowCount;
		openDatabase(DbMode.readMode);

		Cursor cursor = database.query("approvetimetrack", new String[]{"internalID"}, "user_id="+ login.getUserId() +" AND " + "role_id" + "= ?",
				new String[]{String.valueOf(login.getUserRoleInternalId())}, null, null, null);

		rowCount = cursor.getCount();

		cursor.close();
		commitTransaction();
		return rowCount;
	}

    /**
     *
     * This method return count for opportunities for the logged in user.
     *
     * @param login
     * 		logged in user.
     *
     * @return count
     * 		Total opportunities for user.
     */
    public int countOpportunities(String customerID, Login login) {

        int count;

        // open the table for reading only
        openDatabase(DbMode.readMode);

        // Create SQL query to select ID from table
        StringBuilder query = new StringBuilder();

        List<String> args = new ArrayList<String>();

        if (customerID != null) {
            query.append("company_internal_id").append("= ? ");
            query.append("AND ");
            args.add(customerID);
        }

        query.append("role_id").append("= ? AND ")
                .append("user_id").append("= ?");
        args.add(String.valueOf(login.getUserRoleInternalId()));
        args.add(login.getUserId().toString());

        // Execute the query
        Cursor cursor = database.query("opportunity",
                new String[]{"company_internal_id"},
                query.toString(), args.toArray(new String[args.size()]), null, null, null);

        // read count
        count = cursor.getCount();

        // close the cursor
        cursor.close();

        // close transaction
        commitTransaction();

        return count;
    }

	/**
	 * This method returns country list from DB.
	 */
	public ArrayList<NSCountry> getCountries() {

		// open the table for reading
		openDatabase(DbMode.readMode);

		// Create SQL query to select internal id and display name from countries table
        Cursor cursor = database.query("countries",
				new String[] { "internal_id", "display_name" },
                null, null, null, null, null, null);

        ArrayList<NSCountry> countriesList = new ArrayList<NSCountry>();

		if (cursor.moveToFirst()) {
			do {

                NSCountry nsCountry = new NSCountry();
                nsCountry.setCountryId(cursor.getString(0));
                nsCountry.setCountryName(cursor.getString(1));

                countriesList.add(nsCountry);

            } while (cursor.moveToNext());
        }

		// close the cursor
		cursor.close();

		// close transaction
		commitTransaction();

		return countriesList;
	}

	/**
	 * Same offset as getApproveTimes (page 1 gives 0), with sortedByName false.
	 */
	public List<ApproveTimeBean> getApproveTimesPage(Login login, int page, Map<String, List<String>> fieldValuesMap){

		List<ApproveTimeBean> approveTimes;
		int startPos=(page-1)*25;

		final boolean sortedByName = false;
		approveTimes = loadApproveTimes(login, "approvetimetrack", startPos, sortedByName, fieldValuesMap);

		return approveTimes;
	}


	/**
	 * This method delete a Quote's Quote Items
	 */
	public void deleteQuoteItems(String userId, String quoteId, String roleId) {

		// open the table for writing
		openDatabase(DbMode.writeMode);

		// Deletes the items of one quote for the user and role.
		String query = "user_id = ? AND quote_id = ? AND role_id = ?";
		database.delete("quote_item", query, new String[] {
				String.valueOf(userId), String.valueOf(quoteId), String.valueOf(roleId) });

		// commit transaction - close writing
		commitTransaction();
	}

    /**
     * This method saves inventory items for the specified user
     */
    public void saveInventoryItems(List<InventoryItem> inventoryItems,
                                          String roleId, String userId) {
        AppLog.debug("DBAdapter", "insertOrUpdateInventoryItems");

        // open the table for writing
        openDatabase(DbMode.writeMode);

        if (inventoryItems != null) {

            // load table with all data
            for (InventoryItem inventoryItem : inventoryItems) {
                // The argument order matches internal_id, role_id, user_id in the match below.
                String[] selectionArgs = new String[]{inventoryItem.getInternalId(), roleId, userId};

                if (rowExists("inventory_item", "internal_id",
                        "internal_id = ? AND role_id = ? AND user_id = ?", selectionArgs)) {
                    ContentValues updateValues = new ContentValues();
                    ContentValuesMapper.toInventoryItemValues(updateValues, inventoryItem, roleId, "" + userId);

                    database.update("inventory_item", updateValues, "internal_id = ? AND role_id = ? AND user_id = ?",
                            selectionArgs);

                    // On update, pricing is replaced only when the item carries a pricing list; a
                    // null list keeps the stored pricing.
                    if (inventoryItem.getInventoryItemPricingList() != null) {

                        ArrayList<InventoryItemPricingRecord> records = inventoryItem.getInventoryItemPricingList();

                        String internalId = inventoryItem.getInternalId();
                        deleteInventoryPricingRecords(internalId, userId, roleId);

                        saveInventoryPricingRecords(records, internalId, userId,
                                roleId);

                    }

                } else {
                    ContentValues item_value = new ContentValues();

                    item_value = ContentValuesMapper.toInventoryItemValues(item_value,
                            inventoryItem, roleId, userId);

                    database.insert("inventory_item", null, item_value);

                    if (inventoryItem.getInventoryItemPricingList() != null) {

                        saveInventoryPricingRecords(
                                inventoryItem.getInventoryItemPricingList(),
                                inventoryItem.getInternalId(), userId, roleId);
                    }
                }
            }

        }

        // close transaction - close writing
        commitTransaction();
    }
	
	/**
     *
     * This method return count for customer for the logged in user.
     *
     * @param login
     * 		logged in user.
     *
     * @return count
     * 		Total customers for user.
     */
    public int countCustomers(Login login) {

        int count;

        // open the table for reading only
        openDatabase(DbMode.readMode);

        // Create SQL query to select ID from table
        StringBuilder query = new StringBuilder();
        // Example: user id 42 gives id=42 AND role_id= ?, with the role bound.
        query.append("id")
                .append("=").append(login.getUserId()).append(" AND ")
                .append("role_id").append("= ?");

        // Execute the query
        Cursor cursor = database.query("customers",
                new String[]{"internal_id"},
                query.toString(), new String[]{String.valueOf(login.getUserRoleInternalId())}, null, null, null);

        // read count
        count = cursor.getCount();

        // close the cursor
        cursor.close();

        // close transaction
        commitTransaction();

        return count;
    }

	/**
	 * This method return count for Quotes for the logged in user.
	 *
	 * @param login
	 *            logged in user.
	 *
	 * @return count Total Quotes for user.
	 */
	public int countQuotes(String customerID, Login login) {
		int count;

		// open the table for reading only
		openDatabase(DbMode.readMode);

		// Create SQL to select ID from table
		StringBuilder query = new StringBuilder();

		List<String> args = new ArrayList<String>();

		if (customerID != null) {
			query.append("entity_internal_id").append("= ? ");
			query.append("AND ");
			args.add(customerID);
		}

		query.append("role_id").append("= ? AND ")
				.append("user_id").append("= ?");
		args.add(String.valueOf(login.getUserRoleInternalId()));
		args.add(login.getUserId().toString());

		// Execute the query
		Cursor cursor = database.query("quote",
				new String[] { "entity_internal_id" },
				query.toString(), args.toArray(new String[args.size()]), null, null, null);

		// read count
		count = cursor.getCount();

		// close the cursor
		cursor.close();

		// close transaction
		commitTransaction();

		return count;
	}

	/**
	 * This method returns states list from DB.
	 */
	public ArrayList<NSState> getStates() {

		// open the table for reading
		openDatabase(DbMode.readMode);

		// Create SQL query to select internal id, display name and country from states table
        Cursor cursor = database.query("states",
				new String[] { "internal_id", "display_name", "country"},
				null, null, null, null, null, null);

        ArrayList<NSState> stateList = new ArrayList<NSState>();

		if (cursor.moveToFirst()) {
			do {

                NSState nsState = new NSState();
				nsState.setStateId(cursor.getString(0));
				nsState.setStateName(cursor.getString(1));
                nsState.setCountry(cursor.getString(2));

                stateList.add(nsState);

            } while (cursor.moveToNext());
        }

		// close the cursor
		cursor.close();

		// close transaction
		commitTransaction();

		return stateList;
	}
    /**
     *
     * This method return count for prospect for the logged in user.
     *
     * @param login
     * 		logged in user.
     *
     * @return count
     * 		Total prospects for user.
     */
    public int countProspects(Login login) {

        int count;

        // open the table for reading only
        openDatabase(DbMode.readMode);

        // Create SQL query to select ID from table
        StringBuilder query = new StringBuilder();
        query.append("id")
                .append("=").append(login.getUserId()).append(" AND ")
                .append("role_id").append("= ?");

        // Execute the query
        Cursor cursor = database.query("prospects",
        		new String[]{"internal_id"},
                query.toString(), new String[]{String.valueOf(login.getUserRoleInternalId())}, null, null, null);

        // read count
        count = cursor.getCount();

        // close the cursor
        cursor.close();

        // close transaction
        commitTransaction();

        return count;
    }

    /**
     *
     * This method return count for Contacts for the logged in user.
     *
     * @param login
     * 		logged in user.
     *
     * @return count
     * 		Total Contacts for user.
     */
    public int countContacts(String customerID, Login login) {

        int count;

        // open the table for reading only
        openDatabase(DbMode.readMode);

        // Create SQL to select ID from table
        StringBuilder query = new StringBuilder();

        List<String> args = new ArrayList<String>();

        if (customerID != null) {
            query.append("company_internal_id").append("= ? ");
            query.append("AND ");
            args.add(customerID);
        }

        query.append("role_id").append("= ? AND ")
                .append("user_id").append("= ?");
        args.add(String.valueOf(login.getUserRoleInternalId()));
        args.add(login.getUserId().toString());

        // Execute the query
        Cursor cursor = database.query("contact",
                new String[]{"entity_id"},
                query.toString(), args.toArray(new String[args.size()]), null, null, null);

        // read count
        count = cursor.getCount();

        // close the cursor
        cursor.close();

        // close transaction
        commitTransaction();

        return count;
    }

    /**
     *
     * This method return count for Lead for the logged in user.
     *
     * @param login
     * 		logged in user.
     *
     * @return count
     * 		Total Lead for user.
     */
    public int countLeads(Login login) {

        int count;

        // open the table for reading only
        openDatabase(DbMode.readMode);

        // Create SQL query to select ID from table
        StringBuilder query = new StringBuilder();
        query.append("id")
                .append("=").append(login.getUserId()).append(" AND ")
                .append("role_id").append("= ?");

        // Execute the query
        Cursor cursor = database.query("leads",
                new String[]{"internal_id"},
                query.toString(), new String[]{String.valueOf(login.getUserRoleInternalId())}, null, null, null);

        // read count
        count = cursor.getCount();

        // close the cursor
        cursor.close();

        // close transaction
        commitTransaction();

        return count;
    }

    /**
     * Set Lead Count.
     *
     */
    public void setLeadCount(String sLeadCount, Login login) {

        // open the table for writing
        openDatabase(DbMode.writeMode);

        // array to hold column data
        ContentValues column = new ContentValues();
        column.put("lead_count", sLeadCount);
        column.put("role_id", login.getUserRoleInternalId());
        column.put("user_id", login.getUserId());

        // Create SQL query to load table with all data
        String query = "user_id = ? AND role_id = ?";
        String[] args = userRoleArgs(login);

        // Execute the select query
        Cursor cursor = database.query("record_count_meta",
                new String[]{"lead_count"}, query,
                args, null, null, null);

        // Get the first row of the cursor, if a row exists then execute
        // update query.
        if (cursor.moveToFirst()) {
            database.update("record_count_meta", column, query, args);
        } else {
            database.insert("record_count_meta", null, column);
        }

        // close the cursor
        cursor.close();

        // commit transaction - close writing
        commitTransaction();

    }

    public int getCasesCountMeta(Login login) {
        // open the table for reading
        openDatabase(DbMode.readMode);

        int casesCount = 0;

        // Create SQL to select ID from table
        String query = "user_id = ? AND role_id = ?";

        // Execute the query
        Cursor cursor = database.query("record_count_meta",
                new String[]{"cases_count"}, query,
                userRoleArgs(login), null, null, null);

        if (cursor.moveToFirst()) {
            casesCount = cursor.getInt(0);
        }

        // close the cursor
        cursor.close();

        // close transaction
        commitTransaction();

        return casesCount;
    }

    /**
     * Set Prospect Count.
     *
     */
    public void setProspectCount(String sProspectCount, Login login) {

        // open the table for writing
        openDatabase(DbMode.writeMode);

        // array to hold column data
        ContentValues column = new ContentValues();
        column.put("prospect_count", sProspectCount);
        column.put("role_id", login.getUserRoleInternalId());
        column.put("user_id", login.getUserId());

        // Create SQL query to load table with all data
        String query = "user_id = ? AND role_id = ?";
        String[] args = userRoleArgs(login);

        // Execute the select query
        Cursor cursor = database.query("record_count_meta",
                new String[]{"prospect_count"}, query,
                args, null, null, null);

        // Get the first row of the cursor, if a row exists then execute
        // update query.
        if (cursor.moveToFirst()) {
            database.update("record_count_meta", column, query, args);
        } else {
            database.insert("record_count_meta", null, column);
        }

        // close the cursor
        cursor.close();

        // commit transaction - close writing
        commitTransaction();

    }

    public int getCustomerCountMeta(Login login) {
        // open the table for reading
        openDatabase(DbMode.readMode);

        int customerCount = 0;

        // Create SQL to select ID from table
        String query = "user_id = ? AND role_id = ?";

        // Execute the query
        Cursor cursor = database.query("record_count_meta",
                new String[]{"customer_count"}, query,
                userRoleArgs(login), null, null, null);

        if (cursor.moveToFirst()) {
            customerCount = cursor.getInt(0);
        }

        // close the cursor
        cursor.close();

        // close transaction
        commitTransaction();

        return customerCount;
    }

    public int getOpportunityCountMeta(Login login) {
        // open the table for reading
        openDatabase(DbMode.readMode);

        int customerCount = 0;

        // Create SQL to select ID from table
        String query = "user_id = ? AND role_id = ?";

        // Execute the query
        Cursor cursor = database.query("record_count_meta",
                new String[]{"opportunity_count"}, query,
                userRoleArgs(login), null, null, null);

        if (cursor.moveToFirst()) {
            customerCount = cursor.getInt(0);
        }

        // close the cursor
        cursor.close();

        // close transaction
        commitTransaction();

        return customerCount;
    }

    public int getQuoteCountMeta(Login login) {
        // open the table for reading
        openDatabase(DbMode.readMode);

        int customerCount = 0;

        // Create SQL to select ID from table
        String query = "user_id = ? AND role_id = ?";

        // Execute the query
        Cursor cursor = database.query("record_count_meta",
                new String[]{"quote_count"}, query,
                userRoleArgs(login), null, null, null);

        if (cursor.moveToFirst()) {
            customerCount = cursor.getInt(0);
        }

        // close the cursor
        cursor.close();

        // close transaction
        commitTransaction();

        return customerCount;
    }

    /**
     * Increment record count by 1
     */
    public void incrementLeadCount(Login login){
        // Example: a stored lead count of 4 becomes 5; with no row, 0 becomes 1.
        int iLeadCount = getLeadCountMeta(login);
        setLeadCount(String.valueOf(iLeadCount+1),login);
    }

    /**
     * Decrement record count by 1
     */
    public void decrementLeadCount(Login login){
        // A stored 0 becomes -1.
        int iLeadCount = getLeadCountMeta(login);
        setLeadCount(String.valueOf(iLeadCount-1),login);
    }

    public int getLeadCountMeta(Login login) {
        // open the table for reading
        openDatabase(DbMode.readMode);

        int leadCount = 0;

        // Create SQL to select ID from table
        String query = "user_id = ? AND role_id = ?";

        // Execute the query
        Cursor cursor = database.query("record_count_meta",
                new String[]{"lead_count"}, query,
                userRoleArgs(login), null, null, null);

        if (cursor.moveToFirst()) {
            leadCount = cursor.getInt(0);
        }

        // close the cursor
        cursor.close();

        // close transaction
        commitTransaction();

        return leadCount;
    }

    /**
     * Increment record count by 1
     */
    public void incrementProspectCount(Login login){
        int iProspectCount = getProspectCountMeta(login);
        // Example: a stored 7 becomes 8.
        setProspectCount(String.valueOf(iProspectCount+1),login);
    }

    /**
     * Decrement record count by 1
     */
    public void decrementProspectCount(Login login){
        int iProspectCount = getProspectCountMeta(login);
        setProspectCount(String.valueOf(iProspectCount-1),login);
    }

    public int getProspectCountMeta(Login login) {
        // open the table for reading
        openDatabase(DbMode.readMode);

        int iProspectCount = 0;

        // Create SQL to select ID from table
        String query = "user_id = ? AND role_id = ?";

        // Execute the query
        Cursor cursor = database.query("record_count_meta",
                new String[]{"prospect_count"}, query,
                userRoleArgs(login), null, null, null);

        if (cursor.moveToFirst()) {
            iProspectCount = cursor.getInt(0);
        }

        // close the cursor
        cursor.close();

        // close transaction
        commitTransaction();

        return iProspectCount;
    }
	
	/**
	 * This method syncs cases for login user.
	 */

	public void syncCases(Login login) {

		// Stores cases_sync = true through clearUserData.
		clearUserData(login, "cases_sync", true);
	}

	/**
	 * This method syncs opportunities for login user.
	 */

	public void syncOpportunities(Login login) {

		clearUserData(login, "opportunity_sync", true);
	}

	/**
	 * This method syncs Quotes for login user.
	 */

	public void syncQuotes(Login login) {

		clearUserData(login, "quote_sync", true);
	}

	/**
	 * Returns the user id first and the role id second, matching every user_id = ? AND role_id = ?
	 * clause here. A null id becomes the text null.
	 */
	private static String[] userRoleArgs(Login login) {
		return new String[] { String.valueOf(login.getUserId()),
				String.valueOf(login.getUserRoleInternalId()) };
	}

}
