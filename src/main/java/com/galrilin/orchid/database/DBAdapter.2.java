package com.galrilin.orchid.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.galrilin.orchid.beans.ApproveTimeBean;
import com.galrilin.orchid.beans.CalendarEvent;
import com.galrilin.orchid.beans.CalendarEventDBResult;
import com.galrilin.orchid.beans.CustomFieldData;
import com.galrilin.orchid.beans.Customer;
import com.galrilin.orchid.beans.Hours;
import com.galrilin.orchid.beans.InventoryItemPricingRecord;
import com.galrilin.orchid.beans.InventoryQuantity;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.beans.MyTimeTrackBean;
import com.galrilin.orchid.beans.OpportunityItem;
import com.galrilin.orchid.beans.Task;
import com.galrilin.orchid.beans.TaskContact;
import com.galrilin.orchid.beans.TaskDBResult;
import com.galrilin.orchid.beans.UserRole;
import com.galrilin.orchid.constants.DbMode;
import com.galrilin.orchid.utilities.AppLog;
import com.galrilin.orchid.utilities.DateUtils;
import com.galrilin.orchid.utilities.TextHelper;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public final class DBAdapter {

		private static final String TASK_CONTACT_TABLE = "task_contact";

		private static final String OPPORTUNITY_ITEM_TABLE = "opportunity_item";

		private static final String INVENTORY_ITEM_PRICING_RECORD_TABLE = "inventory_item_pricing_record";

		private static final String INVENTORY_ITEM_PRICING_QUANTITY_TABLE = "inventory_item_pricing_quantity";

		private static final String CUSTOMER_TABLE = "customers";

		private static final String ROLES_TABLE = "roles_table";

	private static final String CALENDAR_EVENT_TABLE = "calendar_events";
	private static final String TASK_TABLE = "task";


	private static DBAdapter instance = null;
	private NetsuiteDbHelper helper = null;
	private SQLiteDatabase database = null;

	/**
	 * Needs an open database. A null task id is bound as returned by TextHelper.toStringOrNull.
	 * Company and contact ids are parsed as integers from the stored text.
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
	 * Loads one page of up to 24 time-track rows, starting at the zero-based offset. Sorting uses
	 * UPPER(customer) so the order ignores case. If sorting is not requested, row order is left to
	 * SQLite.
	 */
	private List<MyTimeTrackBean> loadMyTimeTracks(Login login, String tableName, int offset, boolean isOrderByCustomerNameInAsc, Map<String, List<String>> filterMap) {
		openDatabase(DbMode.readMode);

		String whereClause = "user_id=? AND role_id=?";
		String[] whereArgs = new String[] {login.getUserId() + "", login.getUserRoleInternalId()};

		// Filters are appended to the clause as SQL text, so the user and role arguments must stay
		// the first two placeholders.
		whereClause = buildWhereClause(whereClause, filterMap, DBAdapter.CUSTOMER_TABLE);

		// Clauses for selection of one page
		String orderBy;
		if(isOrderByCustomerNameInAsc)
			orderBy = "UPPER(customer)";
		else
			orderBy = null;

		// The limit has the form "offset, count". For example, offset 48 gives rows 49 to 72.
		String limit = offset + ", 24";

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
				Hours hours = new Hours();
				hours.setUnit(cursor.getString(7));
				hours.setTimeSpan(cursor.getString(8));
				timeTrackObj.setHours(hours);
				timeTrackObj.setInternalID(cursor.getString(9));
				String isBillableStr = cursor.getString(10);
				// Flags are stored as text. Anything other than null or exactly "false" counts as
				// true, including "true", "1" and "False".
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

		commitTransaction();

		return array;
	}

	/**
	 * Does nothing while a connection is open, so a write request made while a read connection is
	 * open gets no transaction. Only write mode begins a transaction. If opening fails, the error
	 * is logged, and the field stays null or keeps its old closed value.
	 */
	private void openDatabase(int transactionMode){
		if (database == null || !database.isOpen())
			try {
				if (transactionMode == DbMode.readMode) {
					database = helper.getReadableDatabase();
				} else if (transactionMode == DbMode.writeMode){
					database = helper.getWritableDatabase();
					database.beginTransaction();
				}
			} catch (SQLiteException e) {
				AppLog.errorWithError("[DBEXception]", "Error opening database", e);
			}
	}

	/**
	 * roleLevel is a column name inserted into the SQL as written; the three values are bound as
	 * parameters.
	 */
	private void deleteRoleRows(String table, String roleLevel, String roleLevelInternalId, String loggedInRoleId, String loggedInUserId) {


		database.delete(table, roleLevel+ " = ? AND role_id = ? AND user_id = ?", new String[]{roleLevelInternalId, loggedInRoleId, loggedInUserId});


	}




	/**
	 * The boolean is stored as the text "true" or "false", which matches how the loaders read
	 * flags back.
	 */
	private void storeBooleanValue(String tableName, String mode_key, String roleId, boolean value) {

		storeValue(tableName, mode_key, roleId, value+"");




	}

	/**
	 * Inserts or updates one role row per entry, matching on user (accountId), the role's account
	 * and its internal id. A null list writes nothing but still commits.
	 */
	private void saveUserRolesForAccount(List<UserRole> roles, String accountId){
				AppLog.debug("DBAdapter", "insertOrUpdateUserRolesForAccount");
		openDatabase(DbMode.writeMode);
		if (roles != null){

			String whereClause= "user_id= ? AND accountId = ? AND internal_id = ?";

			for (UserRole aRole: roles){
				// The argument order follows the clause: user_id first, then the role's accountId,
				// then internal_id.
				String[] whereArgs= new String[] {accountId, aRole.getAccountId(), aRole.getInternalId()};
				// Opens the database again on each pass because commitTransaction at the end of
				// the previous pass may have closed it. Each role is then written in its own
				// transaction.
				openDatabase(DbMode.writeMode);
				ContentValues values = new ContentValues();
				values.put("accountId", aRole.getAccountId());
				values.put("internal_id", aRole.getInternalId());
				values.put("role_name", aRole.getRoleName());
				values.put("user_id", accountId);

				if (rowExists(ROLES_TABLE, "internal_id",whereClause,  whereArgs)) {
					database.update(ROLES_TABLE, values, whereClause, whereArgs);

				} else {
					database.insert(ROLES_TABLE, null, values);

				}

				commitTransaction();

			}
		}
		commitTransaction();

	}

		/**
		 * Each item is quoted and escaped as a SQL string literal and joined with AND. For
		 * example, [a, b's] gives 'a' AND 'b''s'. Null items become the literal 'null'. An empty
		 * list gives an empty string.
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
	 * Same paging as loadMyTimeTracks, but it only returns rows whose supervisorApproval is the
	 * text 'false', and sorting is by employee rather than customer.
	 */
	private List<ApproveTimeBean> loadApproveTimes(Login login, String tableName, int offset, boolean isOrderByCustomerNameInAsc, Map<String, List<String>> filterMap) {
		openDatabase(DbMode.readMode);

		String whereClause = "user_id=? AND role_id=? AND supervisorApproval='false'";
		String[] whereArgs = new String[] {login.getUserId() + "", login.getUserRoleInternalId()};

		whereClause = buildWhereClause(whereClause, filterMap, DBAdapter.CUSTOMER_TABLE);

		// Clauses for selection of one page
		String orderBy;
		if(isOrderByCustomerNameInAsc)
			orderBy = "UPPER(employee)";
		else
			orderBy = null;

		String limit = offset + ", 24";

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
	 * With both dates given, returns one-off events that start inside the window, followed by the
	 * expanded recurring events. If either date is null, every event row for the user and role is
	 * returned with no date or frequency filter, and recurring events are not expanded.
	 */
	private List<CalendarEventDBResult> loadCalendarEvents(Login login, Date startDate,
	                                                       Date endDate) {
		openDatabase(DbMode.readMode);
		List<CalendarEventDBResult> array = new ArrayList<CalendarEventDBResult>();

		StringBuffer query = new StringBuffer();
		// Numbered parameters (?1..?4) let the recurring query bind ?3 and ?4 more than once. The
		// order of whereArgs must stay user, role, start, end.
		query.append("user_id = ?1 AND role_id = ?2");

		String[] whereArgs;

		if(startDate != null && endDate != null) {
			query.append(" AND (");
			// Times are stored as epoch seconds. Comparing them through datetime() keeps the
			// comparison correct even when stored values and bound values differ as text.
			query.append("\t\t(datetime(time_start, 'unixepoch') BETWEEN datetime(?3, 'unixepoch') AND datetime(?4, 'unixepoch'))");
			query.append(" )");

			query.append(" AND frequency = '_none'");

			String t_startDate = DateUtils.toEpochSeconds(startDate);
			String t_endDate = DateUtils.toEpochSeconds(endDate);

			whereArgs = new String[]{login.getUserId() + "", login.getUserRoleInternalId(),
					t_startDate, t_endDate};
		}
		else {
			whereArgs = new String[]{login.getUserId() + "", login.getUserRoleInternalId()};
		}

		Cursor cursor = database.query(CALENDAR_EVENT_TABLE, RecordMapper.calendarEventColumns(), query.toString(),
				whereArgs,
				null,
				null, null);

		if (cursor.moveToFirst()) {
			do {
				CalendarEvent calendarEventObj = RecordMapper.calendarEventFromCursor(cursor);
				calendarEventObj.setAttendeeList(findCalendarAttendees(login, calendarEventObj));
				array.add(new CalendarEventDBResult(calendarEventObj));


			} while (cursor.moveToNext());
		}
		cursor.close();

		commitTransaction();

		// The recurring lookup runs after this cursor is closed and commitTransaction has been
		// called, because it opens its own read.
		if(startDate != null && endDate != null) {
			List<CalendarEventDBResult> recurrenceCalendarEvents =  loadRecurringCalendarEvents(login, startDate, endDate);

			array.addAll(recurrenceCalendarEvents);
		}

		return array;
	}

	/**
	 * For every matching value, the parent field definition is built from the field's internal id,
	 * so each row triggers a further lookup while this cursor is still open.
	 */
	private List<CustomFieldData> loadCustomFields(String fieldInternalId, String roleId, String userId, String tableName, String fieldName) {
		List<CustomFieldData> array = new ArrayList<CustomFieldData>();


		// fieldName and tableName are inserted into the SQL as written; only the three values are
		// bound as parameters.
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
				customFieldDataObj.setParentField(buildCustomField(customFieldInternalId, userId, roleId, false));

				array.add(customFieldDataObj);
			} while (cursor.moveToNext());
		}

		cursor.close();
		return array;
	}

	/**
	 * A single ContentValues is reused for every item. Each pass overwrites every key, so no field
	 * carries over from an earlier item. Rows are always inserted, never updated, so saving the
	 * same items twice duplicates them. The caller must already have the database open.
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
	 * Converts the ids with toString, so a null user id or role id throws before the lookup.
	 */
	private String buildUserRoleFilter(Login login, String subsidiaryRestricted) {
		String userId= login.getUserId().toString();
		String roleId= login.getUserRoleInternalId().toString();

		String metaValue = getMetaValue(userId, roleId, subsidiaryRestricted);

		return metaValue;
	}

	/**
	 * currencyId decides both the clause and the argument count. The two must change together, or
	 * the number of placeholders will not match the number of arguments.
	 */
	private ArrayList<InventoryQuantity> loadInventoryQuantities(String inventoryItemId,  String priceLevelId, String currencyId, String userId, String roleId) {
		openDatabase(DbMode.readMode);

		// values are bound as text; a missing value matches the literal 'null' as before
		String filter = "role_id=? AND user_id=? AND inventory_item_internal_id=? AND price_level_internal_id=? "+(currencyId!=null?" AND currency_internal_id=? ":"");
		// String.valueOf turns a null id into the text "null", so a missing value matches rows
		// that store the literal 'null'.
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
	 * Expands each recurring event into one result per occurrence date between startDate and
	 * endDate. Each occurrence keeps the series' time of day and duration. startDate and endDate
	 * must be non-null, because both are converted to epoch seconds for the query.
	 */
	private List<CalendarEventDBResult> loadRecurringCalendarEvents(Login login, Date startDate,
	                                                           Date endDate) {
		openDatabase(DbMode.readMode);

		List<CalendarEventDBResult> calendarEvents = new ArrayList<CalendarEventDBResult>();

		StringBuffer query = new StringBuffer();

		// A series is selected if its start or end falls inside the window, or if either window
		// edge falls inside the series. A series with is_no_end_date = '1' never ends, so only its
		// start is compared. Together this catches series that begin before the window and run
		// past it.
		query.append("user_id = ?1 AND role_id = ?2");

		query.append(" AND (");

			query.append("\t\t(datetime(series_start_date, 'unixepoch') BETWEEN datetime(?3, 'unixepoch') AND datetime(?4, 'unixepoch'))");

			query.append(" OR \t(datetime(end_by_date, 'unixepoch') BETWEEN datetime(?3, 'unixepoch') AND datetime(?4, 'unixepoch'))");

			query.append(" OR \t(datetime(?3, 'unixepoch') >= datetime(series_start_date, 'unixepoch') AND (is_no_end_date = '1' OR datetime(?3, 'unixepoch') <= datetime(end_by_date, 'unixepoch')))");

			query.append(" OR \t(datetime(?4, 'unixepoch') >= datetime(series_start_date, 'unixepoch') AND (is_no_end_date = '1' OR datetime(?4, 'unixepoch') <= datetime(end_by_date, 'unixepoch')))");

		query.append(")");

		// Only recurring rows are read here; one-off events ('_none') are loaded by
		// loadCalendarEvents. Keeping the two frequency filters opposite prevents an event from
		// appearing twice.
		query.append(" AND frequency <> '_none'");

		String t_startDate = DateUtils.toEpochSeconds(startDate);
		String t_endDate = DateUtils.toEpochSeconds(endDate);

		String[] whereArgs = new String[] {login.getUserId() + "", login.getUserRoleInternalId(), t_startDate, t_endDate};

		Cursor cursor = database.query(CALENDAR_EVENT_TABLE, RecordMapper.calendarEventColumns(), query.toString(),
				whereArgs,
				null,
				null, null);



        // These calendars are reused for every occurrence and overwritten each time, so nothing
        // carries over from one occurrence to the next.
        Calendar calendar = Calendar.getInstance();

        Calendar startDateCalendar = Calendar.getInstance();
        Calendar endDateCalendar = Calendar.getInstance();

		if (cursor.moveToFirst()) {
			do {
				CalendarEvent calendarEventObj = RecordMapper.calendarEventFromCursor(cursor);

				List<Date> recurrenceDates =
						computeRecurrenceDates(calendarEventObj, startDate, endDate);

                if(recurrenceDates.size() > 0) {
                    for (Date currentOccurrence : recurrenceDates) {
                        // A fresh event is mapped from the same cursor row for each occurrence, so
                        // setting its dates does not change calendarEventObj or earlier
                        // occurrences.
                        CalendarEvent occurrenceEvent = RecordMapper.calendarEventFromCursor(cursor);

                        startDateCalendar.setTime(occurrenceEvent.getStartDate());
                        endDateCalendar.setTime(occurrenceEvent.getEndDate());

                        calendar.setTime(currentOccurrence);
                        // The occurrence date supplies the day and the series start supplies the
                        // time. For example, an occurrence on the 12th with a series start at
                        // 09:30:00 gives 09:30:00 on the 12th.
                        calendar.set(Calendar.HOUR_OF_DAY, startDateCalendar.get(Calendar.HOUR_OF_DAY));
                        calendar.set(Calendar.MINUTE, startDateCalendar.get(Calendar.MINUTE));
                        calendar.set(Calendar.SECOND, startDateCalendar.get(Calendar.SECOND));

                        occurrenceEvent.setStartDate(calendar.getTime());

                        // The end is the new start plus the original difference in days, hours,
                        // minutes and seconds. For example, a start at day 100 23:00 and an end at
                        // day 101 01:00 gives +1 day and -22 hours, which is 2 hours later.
                        // DAY_OF_YEAR resets at a year boundary, so an event that spans New Year
                        // gets a negative day difference.
                        calendar.add(Calendar.DAY_OF_YEAR, (endDateCalendar.get(Calendar.DAY_OF_YEAR) - startDateCalendar.get(Calendar.DAY_OF_YEAR)));
                        calendar.add(Calendar.HOUR_OF_DAY, endDateCalendar.get(Calendar.HOUR_OF_DAY) - startDateCalendar.get(Calendar.HOUR_OF_DAY));
                        calendar.add(Calendar.MINUTE, endDateCalendar.get(Calendar.MINUTE) - startDateCalendar.get(Calendar.MINUTE));
                        calendar.add(Calendar.SECOND, endDateCalendar.get(Calendar.SECOND) - startDateCalendar.get(Calendar.SECOND));

                        occurrenceEvent.setEndDate(calendar.getTime());

                        // Attendees are looked up by the series event, so every occurrence shares
                        // the series attendee list.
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
	 * All customers are written in one write transaction that is committed once at the end. A null
	 * list still commits.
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
	 * With both dates given, returns only tasks whose start_date lies in the window, endpoints
	 * included. If either date is null, all tasks for the user and role are returned. The contacts
	 * of each task are loaded while the cursor is still open.
	 */
	private List<TaskDBResult> loadTasks(Login login, Date startDate, Date dueDate) {
		openDatabase(DbMode.readMode);
		List<TaskDBResult> array = new ArrayList<TaskDBResult>();

		StringBuffer query = new StringBuffer();
		query.append("user_id = ?1 AND role_id = ?2");

		String[] whereArgs;

		if(startDate != null && dueDate != null) {
			query.append(" AND (");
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
				taskObj.setContactList(loadTaskContacts(login, taskObj));
				array.add(new TaskDBResult(taskObj));
			} while (cursor.moveToNext());
		}
		cursor.close();
		commitTransaction();



		return array;
	}

	/**
	 * Writes one pricing row per record, then one quantity row per quantity. Each quantity row
	 * carries the record's price level and currency. Null or empty lists write nothing. Rows are
	 * inserted without removing old ones, and the caller must have opened the database.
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

}
