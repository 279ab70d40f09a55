package com.galrilin.orchid.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galrilin.orchid.beans.ApproveTimeBean;
import com.galrilin.orchid.beans.CasePriority;
import com.galrilin.orchid.beans.CaseType;
import com.galrilin.orchid.beans.CountriesData.NSCountry;
import com.galrilin.orchid.beans.CountriesData.NSState;
import com.galrilin.orchid.beans.Customer;
import com.galrilin.orchid.beans.InventoryItem;
import com.galrilin.orchid.beans.InventoryItemPricingRecord;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.beans.MyTimeTrackBean;
import com.galrilin.orchid.beans.Opportunity;
import com.galrilin.orchid.beans.Quote;
import com.galrilin.orchid.constants.DbMode;
import com.galrilin.orchid.utilities.AppLog;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Data-access class for the local SQLite store. Almost every public method brackets its work with
 * openDatabase(...) and commitTransaction(), so each call is its own unit; a failure between those
 * two calls leaves the commit unrun.
 */
public final class DBAdapter {
	private static DBAdapter instance;

	/** The database helper */
	private NetsuiteDbHelper helper;

	/** A link to the SQLiteDatabase */
	private SQLiteDatabase database;

    /**
     * This method do not return all {@link MyTimeTrackBean} from DB table. Page will define which offset to process.
     * @param login
     *            logged in user.
     * @return List of MyTimeTrackBean
     */
	
	public List<MyTimeTrackBean> getMyTimeTracks(Login login, int page, Map<String, List<String>> fieldValuesMap){

		// Returns the first page of time-track rows for this user and role, with loadAll set to
		// true. getMyTimeTracksPage is the same call with the flag set to false.
		List<MyTimeTrackBean> myTimeTrackBeans;
		// Pages are 1-based and 25 rows long: page 1 gives offset 0 and page 3 gives offset 50.
		// Page 0 or below gives a negative offset.
		int offsetCount=(page-1)*25;

		final boolean loadAll = true;
		myTimeTrackBeans = loadMyTimeTracks(login, "mytimetrack", offsetCount, loadAll, fieldValuesMap);

		return myTimeTrackBeans;
	}

    /**
     * This is a read then a separate write, each in its own open and commit, so two calls that
     * overlap can both read the same count and lose one decrement. The count is not clamped at
     * zero: a user with no meta row reads 0 and is stored as -1.
     */
    public void decrementCustomerCount(Login login){
        int count = getCustomerCountMeta(login);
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
			
			// The same ContentValues object is reused for every row. Each put overwrites the key
			// from the previous item, so every insert carries exactly these four columns.
			CaseType caseType = caseTypes.get(index);
			row.put("internal_id", caseType.getInternalId());
			row.put("type_name", caseType.getName());
			row.put("role_id", login.getUserRoleInternalId());
			// getUserId() is dereferenced here, so a Login with a null user id throws before any
			// row is inserted. By then the delete above has already cleared the table.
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
        // The count is stored as the given string, so callers pass a decimal string such as "12".
        // The getters read it back with getInt.
        column.put("cases_count", sCasesCount);
        column.put("role_id", login.getUserRoleInternalId());
        column.put("user_id", login.getUserId());

        // Create SQL query to load table with all data
        String query = "user_id = ? AND role_id = ?";
        // The argument order is user id then role id, which matches the "user_id = ? AND role_id =
        // ?" placeholders above. Swapping either side breaks the match.
        String[] args = userRoleArgs(login);

        // Execute the select query
        Cursor cursor = database.query("record_count_meta",
                new String[]{"cases_count"}, query,
                args, null, null, null);

        // Get the first row of the cursor, if a row exists then execute
        // update query.
        if (cursor.moveToFirst()) {
            // The update writes all three columns, but because the where clause already fixes
            // user_id and role_id only cases_count really changes. The other count columns in that
            // row are left as they are.
            database.update("record_count_meta", column, query, args);
        } else {
            // The first write for a user and role inserts a row holding only cases_count, so the
            // other count columns start as NULL. The getters read NULL as 0 through getInt.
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

		// This is a debug log only. It carries no IDs.
		AppLog.debug("DBAdapter", "deleteAllInventoryItems");

		// open the table for writing
		openDatabase(DbMode.writeMode);

		// Pricing records are deleted before their parent items, inside the same open and commit.
		// A null item id here stands for all items of this user and role.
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
		// The clause is built in a fixed order: user, then the optional company, then role. Each "
		// AND " follows the term before it, so the clause always ends on role_id and never has a
		// dangling AND.
		query.append("= ?");
		query.append(" AND ");
		// Placeholders and arguments are added in step, and the order of args must follow the
		// order of the "?" marks in the clause. For example, with a customer ID the clause has
		// three "?" marks matching [userId, customerID, roleId].
		List<String> args = new ArrayList<String>();
		args.add(String.valueOf(userId));
		if (customerID != null) {
			query.append("company_internal_id").append("= ?");
			query.append(" AND ");
			args.add(customerID);
		}
		query.append("role_id").append("= ?");
		args.add(String.valueOf(roleId));
		// When customerID is null, every case for the user and role is deleted. The custom fields
		// removed just above are cleared for the whole user and role even when a customer is
		// given.
		database.delete("cases_table", query.toString(), args.toArray(new String[args.size()]));

		// commit transaction - close writing
		commitTransaction();
	}


    /**
     * Leads are stored through the customer save path, using the "leads" table.
     */
    public void saveLeads(List<Customer> leadlist, String userId, String roleId) {
        saveCustomers(leadlist, userId, roleId, "leads");
    }

	public int getContactCountMeta(Login login) {

		// open the table for reading
		openDatabase(DbMode.readMode);

		// If there is no meta row for this user and role, the method returns 0.
		int contactCount=0;

		// Create SQL to select ID from table
		String query = "user_id = ? AND role_id = ?";

		// Execute the query
		Cursor cursor = database.query("record_count_meta",
				new String[] { "contact_count" }, query,
				userRoleArgs(login), null, null, null);

		// Only the first matching row is read. The set*Count methods update an existing row rather
		// than adding a second one, so there should be at most one row per user and role.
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
		// This stays null when no row is marked as remembered.
		Login login = null;

		// open the table for reading only
		openDatabase(DbMode.readMode);

		// set the query
		StringBuilder whereClause = new StringBuilder();
		// The clause compares the column to the string literal '1'. The value is fixed, so no
		// argument binding is needed here.
		whereClause.append("last_remember_login").append("='");
		whereClause.append(1).append("'");

		// run the query
		Cursor cursor = database.query("users_table",
				LoginTable.getRecordColumns(), whereClause.toString(), null, null, null,
				null);

		// If several rows carry the flag, only the first one the cursor returns is used.
		if (cursor.moveToFirst()) {
			login = LoginTable.getRecordFromCursor(cursor);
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

        // Returns one page of time tracks with the flag false. The offset works the same way as in
        // getMyTimeTracks.
        List<MyTimeTrackBean> myTimesList;
        // The page number is 1-based and each page holds 25 rows, so pageNum 2 gives index 25.
        int indexPosition=(pageNum-1)*25;

        final boolean COUNTER = false;
        myTimesList = loadMyTimeTracks(login, "mytimetrack", indexPosition, COUNTER, fieldValuesMap);

        return myTimesList;
    }

	
	/**
	 * Replaces the whole priority lookup table. Rows for every user and role are deleted, not only
	 * the given login, and then the given list is inserted tagged with this login.
	 */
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

    /**
     * Upserts customer_count for this user and role. The pattern is the same as setCasesCount.
     */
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
		// The clause is built in the order user, optional sub-select, role, and the args must
		// follow that same order. The customer filter reaches items through their parent
		// opportunity, since the items are matched by opportunity_id rather than by company.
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
			// This argument fills the "?" inside the sub-select, so it must sit between userId and
			// roleId.
			args.add(customerID);
		}
		query.append("role_id").append("= ?");
		args.add(String.valueOf(roleId));
		// Items are deleted first, while the parent opportunity rows still exist. The sub-select
		// needs those parents to find which items belong to the customer.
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
		// Parent rows are deleted last. Deleting them before the items would empty the sub-select
		// and leave orphan items behind.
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

		// A null list just opens and commits with nothing written. An empty list does the same.
		if (opportunities != null) {

			// load table with all data
			for (Opportunity opportunity : opportunities) {

				// Every opportunity is saved inside the single open and commit held by this
				// method.
				saveOpportunity(opportunity, roleId, userId);
			}

		}

		// close transaction - close writing
		commitTransaction();
	}

	/**
	 * Counts the time-track rows for this user and role by fetching the rows and taking the cursor
	 * count.
	 */
	public int countMyTimeTracks(Login login){
	    int rowCount;
	    openDatabase(DbMode.readMode);

	    // The user id is joined into the SQL text directly, while the role is bound. The
	    // "user_id=" term is matched against whatever getUserId() prints as.
	    Cursor cursor = database.query("mytimetrack", new String[]{"internalID"}, "user_id="+ login.getUserId() +" AND " + "role_id" + "= ?",
                new String[]{String.valueOf(login.getUserRoleInternalId())}, null, null, null);

	    // getCount walks the whole result, so the cost grows with the number of rows.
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

		// The clause is built in the order optional customer, then role, then user. The args
		// follow that same order, which is the reverse of userRoleArgs.
		int count;

		// open the table for reading only
		openDatabase(DbMode.readMode);

		// Create SQL to select ID from table
		StringBuilder query = new StringBuilder();

		List<String> args = new ArrayList<String>();

		// A null customerID counts every case for the user and role.
		if (customerID != null) {
			query.append("company_internal_id").append("= ? ");
			query.append("AND ");
			args.add(customerID);
		}

		query.append("role_id").append("= ? AND ")
				.append("user_id").append("= ?");
		// The role argument comes before the user argument here, matching "role_id= ? AND user_id=
		// ?". getUserId() must not be null.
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

	/**
	 * Returns the first users_table row whose keep_signed_in is '1', or null if there is none.
	 */
	public Login getKeepSignedInLogin() {
		Login login = null;

		// open the table for reading only
		openDatabase(DbMode.readMode);

		// set the query
		StringBuilder whereClause = new StringBuilder();
		// The flag is matched as the literal '1' in the SQL text.
		whereClause.append("keep_signed_in").append("='");
		whereClause.append(1).append("'");

		// run the query
		Cursor cursor = database.query("users_table",
				LoginTable.getRecordColumns(), whereClause.toString(), null, null, null,
				null);

		if (cursor.moveToFirst()) {
			login = LoginTable.getRecordFromCursor(cursor);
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

		// Returns page 1 and onward with COUNTER true. getApproveTimesPage is the same call with
		// it false.
		List<ApproveTimeBean> approveTimes;
		// The page is 1-based and holds 25 rows: page 2 gives offset 25.
		int startPosition=(page-1)*25;

		final boolean COUNTER = true;
		approveTimes = loadApproveTimes(login, "approvetimetrack", startPosition, COUNTER, fieldValuesMap);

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
		// This is the same build pattern as deleteOpportunities. Quote items are tied to a
		// customer through their parent quote's entity_internal_id.
		query.append("= ?");
		query.append(" AND ");
		List<String> args = new ArrayList<String>();
		args.add(String.valueOf(userId));
		if (customerID != null) {
			query.append("quote_id")
					.append(" IN (SELECT ").append("internal_id")
					.append(" FROM ").append("quote")
					.append(" WHERE ").append("entity_internal_id")
					.append(" = ?) AND ");
			// This argument fills the sub-select's "?" and must sit between userId and roleId.
			args.add(customerID);
		}
		query.append("role_id").append("= ?");
		args.add(String.valueOf(roleId));
		// Items are removed while the parent quotes still exist, so the sub-select can still
		// resolve which items belong to the customer.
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
		// Parent quotes are deleted last, after their items and custom fields.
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

		// A null list still opens and commits the database.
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
		// Counts approve-time rows for this user and role. The user id is joined into the SQL text
		// directly and only the role is bound.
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

        // Same shape as countCases. The args follow the order customer, role, user.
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

        // The list is empty, not null, when the table has no rows.
        ArrayList<NSCountry> countriesList = new ArrayList<NSCountry>();

		// The do/while runs only after moveToFirst succeeds, so the first row is not skipped.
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
	 * Same offset as getApproveTimes (page 1 gives 0), with COUNTER false.
	 */
	public List<ApproveTimeBean> getApproveTimesPage(Login login, int page, Map<String, List<String>> fieldValuesMap){

		List<ApproveTimeBean> approveTimes;
		int startPos=(page-1)*25;

		final boolean COUNTER = false;
		approveTimes = loadApproveTimes(login, "approvetimetrack", startPos, COUNTER, fieldValuesMap);

		return approveTimes;
	}


	/**
	 * This method delete a Quote's Quote Items
	 */
	public void deleteQuoteItems(String userId, String quoteId, String roleId) {

		// open the table for writing
		openDatabase(DbMode.writeMode);

		// Deletes only the items of one quote for this user and role. The quote row itself is
		// kept.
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
        // The log tag and message name differ from the method name. This is a debug log only.
        AppLog.debug("DBAdapter", "insertOrUpdateInventoryItems");

        // open the table for writing
        openDatabase(DbMode.writeMode);

        if (inventoryItems != null) {

            // load table with all data
            for (InventoryItem inventoryItem : inventoryItems) {
                // The key is internal id, role, user, in that order, matching the where clause
                // used for both the existence check and the update.
                String[] selectionArgs = new String[]{inventoryItem.getInternalId(), roleId, userId};

                if (rowExists("inventory_item", "internal_id",
                        "internal_id = ? AND role_id = ? AND user_id = ?", selectionArgs)) {
                    ContentValues updateValues = new ContentValues();
                    InventoryItemTable.toInventoryItemValues(updateValues, inventoryItem, roleId, "" + userId);

                    database.update("inventory_item", updateValues, "internal_id = ? AND role_id = ? AND user_id = ?",
                            selectionArgs);

                    if (inventoryItem.getInventoryItemPricingList() != null) {

                        ArrayList<InventoryItemPricingRecord> records = inventoryItem.getInventoryItemPricingList();

                        String internalId = inventoryItem.getInternalId();
                        // On update the pricing list is replaced as a whole: the old records are
                        // deleted, then the new ones saved. A null list leaves the existing
                        // records as they are.
                        deleteInventoryPricingRecords(internalId, userId, roleId);

                        saveInventoryPricingRecords(records, internalId, userId,
                                roleId);

                    }

                } else {
                    // The returned ContentValues is assigned back, so the insert uses whatever
                    // toInventoryItemValues returns.
                    ContentValues item_value = new ContentValues();

                    item_value = InventoryItemTable.toInventoryItemValues(item_value,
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

        // This filters on the "id" column rather than user_id. The user id is joined into the SQL
        // text and only the role is bound.
        int count;

        // open the table for reading only
        openDatabase(DbMode.readMode);

        // Create SQL query to select ID from table
        StringBuilder query = new StringBuilder();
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
		// Quotes are tied to a customer through entity_internal_id. The args follow the order
		// customer, role, user.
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

        // The list is empty when the table has no rows. Each state carries its country value as
        // stored.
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

        // Same query shape as countCustomers, run against the "prospects" table.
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

        // Contacts are filtered by company_internal_id when a customer is given. A null customer
        // counts all contacts for the user and role.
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

        // Same query shape as countCustomers, run against the "leads" table.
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
        // Upserts lead_count for this user and role. Only this column changes on update.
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

        // If there is no meta row, the result is 0.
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
        // Upserts prospect_count. It follows the same pattern as setCasesCount.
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

        // If there is no meta row or the column is NULL, the result is 0.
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

        // Reads opportunity_count despite the variable name. If there is no row, it returns 0.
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

        // Reads quote_count. If there is no row, it returns 0.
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
        // A read then a write in separate transactions, so the increment is not atomic. A missing
        // row starts from 0, giving 1.
        int iLeadCount = getLeadCountMeta(login);
        setLeadCount(String.valueOf(iLeadCount+1),login);
    }

    /**
     * Decrement record count by 1
     */
    public void decrementLeadCount(Login login){
        // Not clamped: a count of 0 becomes -1.
        int iLeadCount = getLeadCountMeta(login);
        setLeadCount(String.valueOf(iLeadCount-1),login);
    }

    public int getLeadCountMeta(Login login) {
        // open the table for reading
        openDatabase(DbMode.readMode);

        // If there is no meta row, the result is 0.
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
        // A read then a write in separate transactions. A missing row becomes 1.
        int iProspectCount = getProspectCountMeta(login);
        setProspectCount(String.valueOf(iProspectCount+1),login);
    }

    /**
     * Decrement record count by 1
     */
    public void decrementProspectCount(Login login){
        // Not clamped: a count of 0 becomes -1.
        int iProspectCount = getProspectCountMeta(login);
        setProspectCount(String.valueOf(iProspectCount-1),login);
    }

    public int getProspectCountMeta(Login login) {
        // open the table for reading
        openDatabase(DbMode.readMode);

        // If there is no meta row, the result is 0.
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

		// Delegates to clearUserData with the "cases_sync" key and a true flag. No rows are read
		// here.
		clearUserData(login, "cases_sync", true);
	}

	/**
	 * This method syncs opportunities for login user.
	 */

	public void syncOpportunities(Login login) {

		// Same as syncCases, using the "opportunity_sync" key.
		clearUserData(login, "opportunity_sync", true);
	}

	/**
	 * This method syncs Quotes for login user.
	 */

	public void syncQuotes(Login login) {

		// Same as syncCases, using the "quote_sync" key.
		clearUserData(login, "quote_sync", true);
	}

	/**
	 * Gives the bind arguments in the order user id then role id, for clauses written as "user_id
	 * = ? AND role_id = ?". Clauses that put role first must build their own args.
	 */
	private static String[] userRoleArgs(Login login) {
		// String.valueOf gives "null" for a null user id, so the query matches no rows instead of
		// throwing.
		return new String[] { String.valueOf(login.getUserId()),
				String.valueOf(login.getUserRoleInternalId()) };
	}

}
