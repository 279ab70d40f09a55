package com.galrilin.orchid.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galrilin.orchid.beans.ApproveTimeBean;
import com.galrilin.orchid.beans.BusinessCard;
import com.galrilin.orchid.beans.CalendarDBResult;
import com.galrilin.orchid.beans.CalendarEvent;
import com.galrilin.orchid.beans.Customer;
import com.galrilin.orchid.beans.InventoryItem;
import com.galrilin.orchid.beans.InventoryItemPricingRecord;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.beans.OpportunityItem;
import com.galrilin.orchid.beans.PhoneCall;
import com.galrilin.orchid.beans.PhoneCallDBResult;
import com.galrilin.orchid.beans.UserRole;
import com.galrilin.orchid.constants.DbMode;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.utilities.AppLog;
import com.galrilin.orchid.utilities.DateUtils;
import com.galrilin.orchid.utilities.TextHelper;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public final class DBAdapter {
	private SQLiteDatabase database;
	private static DBAdapter instance;
	private NetsuiteDbHelper helper;
	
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
	
	
	
	private void deleteCustomFields(String userId, String roleId, String entityType) {
		deleteCustomFields(userId, roleId, entityType, null, null);
	}
	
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
	
	
	
	private void commitTransaction() {
		if (database != null && database.isOpen() && database.inTransaction()) {
			database.setTransactionSuccessful();
			database.endTransaction();
		}
	}
	
	
	
	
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
	
	public final boolean isCustomFieldSyncEnabled(Login login) {
		return Boolean.valueOf(buildUserRoleFilter(
				login, "custom_field_sync"));
	}
	
	public final boolean isAutoStartSyncEnabled(Login login) {
		String isEnabledStr = buildUserRoleFilter(
				login, "auto_start_sync");

		if(isEnabledStr == null || isEnabledStr.length() == 0) {
			return true;
		} else {
			return Boolean.valueOf(isEnabledStr);
		}
	}
	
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
	
	
	
	public final int insertUser(Login login) {
        openDatabase(DbMode.writeMode);
		
		long result;
		
		// clear the remembered-login flags of every stored user first
		ContentValues values = new ContentValues();
		values.put("keep_signed_in", false);
		values.put("last_remember_login", false);
		
		database.update("users_table", values, null, null);
		ContentValuesMapper.toLoginValues(values, login);
		result = database.insert("users_table", null, values);
		
		commitTransaction();
		return (int) result;
	}
	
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
	
	
	
	
	
	
	public final List<CalendarDBResult<?>> getCalendarResults(Login login) {
        openDatabase(DbMode.readMode);
		return getCalendarResults(login, (Date) null, (Date) null);
	}
	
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
		
		if (cursor != null && cursor.moveToFirst()) {
			user = RecordMapper.loginFromCursor(cursor);
		}
		if (cursor != null) {
			cursor.close();
		}
		
		commitTransaction();
		return user;
	}
	
	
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
	
	public final void syncInventoryItems(Login login) {
		clearUserData(login, "inventory_item_sync", true);
	}
	
	public final boolean isCountryListSyncEnabled(Login login) {
		return Boolean.valueOf(buildUserRoleFilter(
				login, "country_list_sync"));
	}
	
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

	public final List<ApproveTimeBean> getApproveTimeBeans(Login user, int page) {
		return loadApproveTimes(user, "approvetimetrack", page, false, null);
	}
	
	public final List<Customer> getCustomerPage(Login user, int pageNo, Map<String, List<String>> filterMap) {
		int offset = 25 * (pageNo - 1);
		return queryCustomers(user, "customers", offset, false, filterMap);		
	}
	
	public final List<Customer> searchCustomers(Login user, String query, Map<String, List<String>> filterMap) {
		return searchCustomers(user, query, "customers", filterMap);
	}
	
	public final List<CalendarDBResult<?>> getCalendarResults(Login user, Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		Date activityStart = cal.getTime();
		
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
	
	public final List<CalendarDBResult<?>> getCalendarResults(Login user, Date activityDateFrom, Date activityDateTo) {
		List<CalendarDBResult<?>> resultSet = new ArrayList<CalendarDBResult<?>>();
		resultSet.addAll(loadCalendarEvents(user, activityDateFrom, activityDateTo));
		resultSet.addAll(loadTasks(user, activityDateFrom, activityDateTo));
		resultSet.addAll(loadPhoneCalls(user, activityDateFrom, activityDateTo));
		
		return resultSet;
	}
	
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
	
	public final List<InventoryItem> getInventoryItems(String roleId, String userId, int pageNo, boolean filterByName, Map<String, List<String>> filterMap) {
		AppLog.debug("DBAdapter", "getPaginatedInventoryItemList");
        openDatabase(DbMode.readMode);
		
		String selection = "role_id= ? AND "
				+ "user_id= ? ";
		
        selection = buildWhereClause(selection, filterMap, "inventoryItems");
		
		AppLog.debug("DBAdapter", "where = " + selection);

		String orderBy = filterByName ? "UPPER(item_id)" : null;
        int offset = 25 * (pageNo - 1);
        String limit = offset + ", " + 24;
		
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
				column_index = 0;

				AppLog.debug("DBAdapter", "column isInactive index = "
						+ cursor.getColumnIndex("isInactive"));
				AppLog.debug("DBAdapter", "column isInactive value = " + cursor.getString(2));

				InventoryItem invItem = new InventoryItem();

				invItem.setInternalId(cursor.getString(column_index++));
				invItem.setItemId(cursor.getString(column_index++));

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

}
