package com.galrilin.orchid.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.galrilin.orchid.beans.BusinessCard;
import com.galrilin.orchid.beans.CalendarEvent;
import com.galrilin.orchid.beans.CalendarEventAttendee;
import com.galrilin.orchid.beans.CountriesData;
import com.galrilin.orchid.beans.CustomField;
import com.galrilin.orchid.beans.CustomFieldData;
import com.galrilin.orchid.beans.Customer;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.beans.MyTimeTrackBean;
import com.galrilin.orchid.beans.PhoneCall;
import com.galrilin.orchid.beans.PhoneCallContact;
import com.galrilin.orchid.beans.Task;
import com.galrilin.orchid.beans.TaskContact;
import com.galrilin.orchid.constants.DbMode;
import com.galrilin.orchid.utilities.AppLog;
import com.galrilin.orchid.utilities.TextHelper;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DBAdapter {
	
	private static DBAdapter instance;
	
	private final Context context ;
	private NetsuiteDbHelper helper;
	private SQLiteDatabase database;
	
	private DBAdapter(Context context) {
		this.context = context;
		helper = new NetsuiteDbHelper(this.context);
	}
	/**
	 * Only the first context is kept; later calls return the same instance whatever context they
	 * pass.
	 */
	public static DBAdapter getInstance(Context context) { 
		
		synchronized (DBAdapter.class) { 

			if(instance == null ) { 
				instance = new DBAdapter(context);
			}
		}
		
		return instance;
	}

	
	private CustomField queryCustomField(String fieldInternalId, String userId, String roleId, boolean manage){ 
		// With manage false the caller must already hold the database open and commit it
		// afterwards.
		if(manage)openDatabase(DbMode.readMode);
		
		// The field id is compared in upper case.
		Cursor cr = database.query("custom_field", RecordMapper.customFieldColumns(), "field_internal_id = ? AND role_id = ? AND user_id = ?", new String[] { fieldInternalId.toUpperCase(), roleId, userId }, null,
				null, null);
		CustomField field = null;

		if (cr.moveToFirst()) {
			field = RecordMapper.customFieldFromCursor(cr);
		}
		cr.close();
		if(manage) commitTransaction();
		return field;

	}

	private Customer findCustomer(Login login, String entityInternalId,
			String customerTable) {
		openDatabase(DbMode.readMode);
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
		// readCustomer loads custom fields through the same open handle, so the commit comes only
		// after the row is read.
		commitTransaction();
		return result;
	}

	private static String buildWhereClause(String where, Map<String, List<String>> filterData, String settingsTable) {
		if(filterData!=null){
			StringBuffer sb = new StringBuffer();
			for (String key : filterData.keySet()) {
				// The module-suffixed key is tried first, e.g. "statuses" with "cases" gives
				// "status"; keys without any alias add no condition.
				String filterField = columnAliases.get(key+ settingsTable);
				
				if(filterField == null) {
					filterField = columnAliases.get(key);
				}
				if(filterField == "tranDate"){
					if(filterField!=null){
						List<String> values = filterData.get(key);
						if(values!=null && values.size()>0){
							if(sb.length()>0){
								sb.append(" AND ");
							}
							List<String> escaped = new ArrayList<String>();
							for (String value : values) {
								escaped.add(value != null ? value.replace("'", "''") : null);
							}
							// The date range goes through BETWEEN; quotes are doubled first
							// because the values are written into the SQL as literals.
							sb.append(filterField+" BETWEEN "+joinQuotedConditions(escaped));
						}
					}
				}else
					if(filterField!=null){
						List<String> values = filterData.get(key);
						if(values!=null && values.size()>0){
							if(sb.length()>0){
								sb.append(" AND ");
							}
							// Filter values become quoted literals, not bind arguments, so they
							// add no "?" and the caller's whereArgs still line up.
							sb.append(filterField+" IN ( "+joinQuoted(values)+" )");
						}
					}
			}
			
			// Filters are joined after the caller's condition with AND; when none applied, the
			// clause is returned unchanged.
			if(sb.length()>0){
				if(where!=null && where.length()>0){
					sb.insert(0, " AND ");
					sb.insert(0, where);
				}
				where = sb.toString();
			}
		}
		return where;
	}
	
	/*
	 * Maps filter keys to column names. A key may carry the module name as a suffix
	 * (e.g. "statusescases"); the plain key is used when no suffixed entry exists.
	 */
	static Map<String, String> columnAliases = new HashMap<String, String>() {
		{
		    put("inactive", "isInactive");
		    put("isIndividual", "is_person");
		    //customers
		    put("statusescustomers", "entity_status");
			put("salesRepcustomers", "sales_rep_id");
			//cases
			put("statusescases", "status");
			put("issuescases", "issue");
			put("prioritycases", "priority");
			put("salesRepcases", "assigned_id");
			//quote
			put("statusesquote", "entity_status");
			put("salesRepquote", "sales_rep_id");
			//opportunities
			put("statusesopportunities", "status");
			put("winLossReasonopportunities", "win_loss_reason");
			put("salesRepopportunities", "sales_rep_id");
			
			put("inactiveinventoryItems", "isInactive");
			
			put("employee","employee");
			
			put("approved", "supervisorApproval");
			
			put("tranDate", "tranDate");
		}
	};
	
	/**
	 * Columns are read by position 0 to 37, so the cursor's projection must keep exactly this
	 * order.
	 */
	private static List<BusinessCard> readBusinessCards(Cursor cr) {
		List<BusinessCard> businessCardList = new ArrayList<BusinessCard>();
		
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
	private List<Date> computeRecurrenceDates(CalendarEvent calendarEvent, Date startDate, Date endDate) { 
		List<Date> dates = new ArrayList<Date>();
		
		Calendar recurrenceDate = Calendar.getInstance();
		recurrenceDate.setTime(calendarEvent.getSeriesStartDate());
		// An empty or unparsable period counts as 1, so the series steps one unit at a time.
		Integer interval = TextHelper.parseInteger(calendarEvent.getPeriod());
		if(interval==null){
			interval = 1;
		}
		// Any frequency other than the four below falls back to stepping by days.
		int field = Calendar.DAY_OF_YEAR;
		
		if(calendarEvent.getFrequency().equalsIgnoreCase("_day")){
			field = Calendar.DAY_OF_YEAR;
		}else if(calendarEvent.getFrequency().equalsIgnoreCase("_week")){
			field = Calendar.WEEK_OF_YEAR;
		}else if(calendarEvent.getFrequency().equalsIgnoreCase("_month")){
			field = Calendar.MONTH;
		}else if(calendarEvent.getFrequency().equalsIgnoreCase("_year")){
			field = Calendar.YEAR;
		}
		
		final List<String> dayMax = new ArrayList<String>() {{
			add("_sunday");
			add("_monday");
			add("_tuesday");
			add("_wednesday");
			add("_thursday");
			add("_friday");
			add("_saturday");
		}};
		
		final List<String> weekIndices = new ArrayList<String>() {{
			add("_first");
			add("_second");
			add("_third");
			add("_fourth");
			add("_last");
		}};
	
		
		Calendar date = Calendar.getInstance();
		date.setTime(recurrenceDate.getTime());
		// Walks the series from its start until its end-by date, or with no bound when isNoEndDate
		// is set; the check below also stops once the last computed date passed the requested
		// endDate.
		while(calendarEvent.isNoEndDate() || recurrenceDate.getTime().compareTo(calendarEvent.getEndByDate())<=0){  
			if(date.getTime().compareTo(endDate)>0){
				break;
			}
			date.setTime(recurrenceDate.getTime());
			switch (field) {
				case Calendar.YEAR:
				case Calendar.MONTH:
					if(calendarEvent.getRecurrenceDow()!=null){
						// The +1 maps "_sunday" to 1 through "_saturday" to 7, matching
						// Calendar.SUNDAY to Calendar.SATURDAY.
						int index = dayMax.indexOf(calendarEvent.getRecurrenceDow()) + 1;
						// Adds 1 minus the day of month, e.g. the 17th moves by -16 to the 1st.
						date.add(Calendar.DAY_OF_MONTH, -(date.get(Calendar.DAY_OF_MONTH))+1);//Go to begining of month.
						while (date.get(Calendar.DAY_OF_WEEK) != index) {
							date.add(Calendar.DAY_OF_YEAR, 1);
						}
					
						if(calendarEvent.getRecurrenceDowim()!=null){
							int weekIndex = weekIndices.indexOf(calendarEvent.getRecurrenceDowim());
							// Indices 0 to 3 are "_first" to "_fourth" and add that many weeks to
							// the first matching weekday; index 4 is "_last".
							if(weekIndex<4){ 
								date.add(Calendar.WEEK_OF_MONTH, weekIndex);
								// Leaves the switch at once; the "_last" branch falls through to
								// the shared break.
								break;
							}else{
								// Last occurrence: walk back from the end of the month.
								date.set(Calendar.DAY_OF_MONTH, date.getActualMaximum(Calendar.DATE));
								while (date.get(Calendar.DAY_OF_WEEK) != index) {
									date.add(Calendar.DAY_OF_YEAR, -1);
								}
							}
						}
					}
					break;
				case Calendar.WEEK_OF_YEAR:
					if(calendarEvent.getRecurrenceDowMaskList()!=null && calendarEvent.getRecurrenceDowMaskList().size()>0){
						for (String key : calendarEvent.getRecurrenceDowMaskList()) {
							date.set(Calendar.DAY_OF_WEEK, dayMax.indexOf(key) + 1);
						}
					}
					break;
				default:
					break;
			}
			
			// Only occurrences inside startDate to endDate, both inclusive, are returned.
			if(date.getTime().compareTo(startDate)>=0 && date.getTime().compareTo(endDate)<=0){
				dates.add(date.getTime());
			}
			// Steps the series by interval units of the chosen field, e.g. period "2" with "_week"
			// moves two weeks.
			recurrenceDate.add(field, interval);
		}
		
		return dates;
	}
	private List<Customer> readCustomers(Login login, Cursor cr) {
		List<Customer> list = new ArrayList<Customer>();
		if (cr.moveToFirst()) {
			
			do { 
				list.add(readCustomer(login, cr));
			} while (cr.moveToNext());
		}
		return list;
	}

	private List<Customer> queryCustomers(Login login, String table,
			int toSkip, boolean sortByName, Map<String,List<String>> filterMap) {

		openDatabase(DbMode.readMode);

		String where = "id= ? AND role_id= ?";
		String[] whereArgs = new String[] { login.getUserId().toString(), login.getUserRoleInternalId() };

		where = buildWhereClause(where, filterMap, "customers");
		
		String orderBy = null;
		if (sortByName) {
			orderBy = "UPPER(name)";
		}

		// SQLite reads "offset, count" here, so a page is at most 24 rows; toSkip 48 returns rows
		// 49 to 72.
		String limit = toSkip +", " + 24;
		Cursor cr = database.query(table, RecordMapper.customerColumns(),
				where, whereArgs, null, null, orderBy, limit);
		List<Customer> list = new ArrayList<Customer>();
		if (cr.moveToFirst()) {
			do {
				Customer customer = RecordMapper.customerFromCursor(cr);
				// Custom fields are loaded per customer row while the cursor is still open.
				List<CustomFieldData> list2 = loadCustomFields(customer.getInternalId(), login.getUserRoleInternalId(), login.getUserId().toString(), "customer_custom_field", "customer_id");
				customer.setCustomFields(list2);
				list.add(customer);
			} while (cr.moveToNext());
		}
		cr.close();
		commitTransaction();
		return list;
	}

	private List<Customer> searchCustomers(Login login, String query, String table, Map<String,List<String>> filterMap) {
		openDatabase(DbMode.readMode);
		
		String where = "id= ? AND role_id= ?";
		
		where = buildWhereClause(where, filterMap, "customers");
		
		where+=" AND name LIKE ?";
		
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

	private void saveCustomer(Customer customer, String userRoleInternalId,
			String user_Id, String table) {
		saveCustomerRecord(customer, userRoleInternalId, user_Id, table, true);
	}

	/**
	 * Upserts by internal id, role and user; an update also replaces the custom fields, an insert
	 * only adds them.
	 */
	private void saveCustomerRecord(Customer c, final String userRoleInternalId, final String user_Id, final String table, boolean manage) {
		final String[] kk = new String[] { c.getInternalId(), userRoleInternalId, user_Id };
		if(manage) openDatabase(DbMode.writeMode);
		
		// Runs after openDatabase so rowExists reuses the open handle instead of managing its own.
		boolean exists = rowExists(table, "internal_id", "internal_id = ? AND role_id = ? AND id = ?", kk);
		if (exists) {
			final ContentValues cv = new ContentValues();
			if (c != null) {
				ContentValuesMapper.toCustomerValues(cv, c, userRoleInternalId, user_Id, true);
				database.update(table, cv, "internal_id = ? AND role_id = ? AND id = ?", kk);
				replaceCustomFields(c.getCustomFields(), c.getInternalId(), userRoleInternalId, user_Id, "customer_custom_field", "customer_id");
			}
		} else {
			final ContentValues cv = new ContentValues();

			
			if (c != null) {
				ContentValuesMapper.toCustomerValues(cv, c, userRoleInternalId, user_Id, false);
				database.insert(table, null, cv);
				insertCustomFields("customer_custom_field", "customer_id", c.getCustomFields(), c.getInternalId(), userRoleInternalId, user_Id);
			}

		}
		if(manage) commitTransaction();
	}

	/**
	 * Neither opens nor commits the database; the caller must have it open in write mode.
	 */
	private void insertCalendarEvent(Login login, CalendarEvent calendarEvent) {
		ContentValues cv = new ContentValues();
		cv = ContentValuesMapper.toCalendarEventValues(calendarEvent, login, false);
		database.insert("calendar_events", null, cv);
		for (CalendarEventAttendee att : calendarEvent.getAttendeeList()) {
			cv = new ContentValues();
			cv = ContentValuesMapper.toCalendarEventAttendeeValues(calendarEvent, att, login);
			database.insert("calendar_event_attendee", null, cv);
		}
	}

	/**
	 * Neither opens nor commits the database; the caller must have it open in write mode.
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
	 * Neither opens nor commits the database; the caller must have it open in write mode.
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

	private void clearUserData(Login login, String table, boolean manage) {
		storeBooleanValue(login.getUserId().toString(), login.getUserRoleInternalId().toString(), table, manage);
	}

	private void saveTimeTrack(MyTimeTrackBean myTimeTrackBean, String userRoleInternalId,
			String user_id, String table, boolean manage) {
		// Unlike customers, time entries are matched by internal id and role only, not by user.
		final String[] kk = new String[] { myTimeTrackBean.getInternalID(), userRoleInternalId };
		if(manage) openDatabase(DbMode.writeMode);
		boolean exists = rowExists(table, "internalID", "internalID = ? AND role_id = ?", kk);
		if (exists) {
			final ContentValues cv = new ContentValues();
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
	
	private void deleteCustomerList(String listInternalId, Integer user_Id, String userRoleInternalId, String tableName) { 
		openDatabase(DbMode.writeMode);
		
		// Runs before the customer row is deleted, inside the same transaction.
		deleteRoleRows("customer_custom_field", "customer_id", listInternalId, userRoleInternalId, user_Id.toString());

		int delete = database.delete(tableName, "id= ? AND role_id= ? AND internal_id= ?", new String[] { String.valueOf(user_Id), userRoleInternalId, listInternalId });
		AppLog.info(getClass().toString(), "Delete Customer List " + delete);
		commitTransaction();	
	}

	private void setMetaValue(String userId, String roleId, String metaKey, Integer value) {
		// A number is stored as its decimal text; null stays null.
		setMetaStringValue(userId, roleId, metaKey, value != null ? "" + value : null);
	}

	private void setMetaStringValue(String userId, String roleId, String metaKey, String value) {
		openDatabase(DbMode.writeMode);
		// Upserts one row per key, user and role; a null value is written as NULL.
		Cursor cr = database.query("meta_table", new String[] { "meta_value" }, "meta_key = ? AND user_id = ? AND role_id = ?", new String[] { metaKey, userId, roleId }, null, null, null);
		ContentValues cv = new ContentValues();
		cv.put("meta_key", metaKey);
		cv.put("meta_value", value);
		cv.put("user_id", userId);
		cv.put("role_id", roleId);

		if (cr.moveToFirst()) {
			database.update("meta_table", cv, "meta_key = ? AND user_id= ? AND role_id= ?", new String[] { metaKey, userId, roleId });
		} else {
			cv.put("meta_key", metaKey);
			database.insert("meta_table", null, cv);
		}
		cr.close();
		commitTransaction();
	}
	
	private void deleteCustomFields(String table, String roleInternalId, String userId, String parentTable, String parentId) {
		String where = "role_id = ? AND user_id = ?";
		if(parentTable!=null && parentId!=null){
			where+=" AND "+parentId+" IN (SELECT internal_id FROM "+parentTable+")";
		}
		int rows = database.delete(table, where, new String[] { roleInternalId, userId });
		AppLog.info(this.getClass().toString(), "Deleted all custom fields : " + rows);
	}

	private void insertCustomFields(String table, String ciHeaderName, List<CustomFieldData> customFields, String parentId, String roleInternalId, String userId) {
		if (customFields != null) {

			for (int i = 0; i < customFields.size(); i++) {
				CustomFieldData field = customFields.get(i);
				final ContentValues kk = new ContentValues();

				kk.put("role_id", roleInternalId);
				kk.put("user_id", userId);
				kk.put("field_value", field.getFieldValue());
				kk.put("field_data_type", field.getFieldDataType());
				kk.put(ciHeaderName, parentId);
				kk.put("field_internal_id", field.getFieldInternalId());

				database.insert(table, null, kk);
			}
		}
	}

	/**
	 * All states go in one write transaction; a null list does nothing and opens nothing.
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

	
	private void replaceCustomFields(List<CustomFieldData> customFields, String parentId, String roleInternalId, String userId, String table, String parentIdHeader) {
		if (customFields != null) {
			// Runs only for a non-null list; an empty list clears the parent's fields and inserts
			// nothing.
			deleteRoleRows(table, parentIdHeader, parentId, roleInternalId, userId);
			insertCustomFields(table, parentIdHeader, customFields, parentId, roleInternalId, userId);
		}
	}


	private boolean rowExists(String table, String header, String where, String[] matches) {
	
		boolean b = false;
		// Opens and commits only when a database object exists but is closed; if it is already
		// open, the query runs inside the caller's transaction and nothing is committed here.
		boolean wasClosed = database!=null && !database.isOpen();
		if(wasClosed) openDatabase(DbMode.readMode);
		Cursor cr = database.query(table, new String[] { header }, where, matches, null, null, null);
		if (cr.moveToFirst()) {
			b = true;
		}
		cr.close();
		if(wasClosed) commitTransaction();
		return b;
	}

	private Customer readCustomer(Login login, Cursor cr) {
		Customer c = RecordMapper.customerFromCursor(cr);

		List<CustomFieldData> list2 = loadCustomFields(c.getInternalId(),
				login.getUserRoleInternalId(), login.getUserId().toString(),
				"customer_custom_field", "customer_id");
		c.setCustomFields(list2);
		return c;
	}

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
	 * Uses the already open database and closes only its cursor.
	 */
	private List<CalendarEventAttendee> findCalendarAttendees(Login login, CalendarEvent calendarEvent) {

		List<CalendarEventAttendee> attendees = new ArrayList<CalendarEventAttendee>();
		
		Cursor cr = database.query("calendar_event_attendee", new String[] { "internal_id", "name", "response", "send_email", "attendance", "event_id", "email" }, "user_id = ? AND role_id = ? AND event_id = ? ", new String[] { "" + login.getUserId(), login.getUserRoleInternalId(), calendarEvent.getInternalId() }, null, null,
		null);
		
		if (cr.moveToFirst()) {
			do {
				CalendarEventAttendee att = new CalendarEventAttendee();
				att.setInternalId(cr.getString(0));
				att.setName(cr.getString(1));
				att.setResponse(cr.getString(2));
				// Only the stored text "1" counts as true; null or any other value is false.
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

}
