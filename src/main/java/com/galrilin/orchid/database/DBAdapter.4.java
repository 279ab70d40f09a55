package com.galrilin.orchid.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.galrilin.orchid.beans.BusinessCard;
import com.galrilin.orchid.beans.CalendarEvent;
import com.galrilin.orchid.beans.CalendarEventAttendee;
import com.galrilin.orchid.beans.CalendarObject;
import com.galrilin.orchid.beans.Case;
import com.galrilin.orchid.beans.Contact;
import com.galrilin.orchid.beans.CountriesData;
import com.galrilin.orchid.beans.CustomField;
import com.galrilin.orchid.beans.Customer;
import com.galrilin.orchid.beans.CustomerStatus;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.beans.MyTimeTrackBean;
import com.galrilin.orchid.beans.Opportunity;
import com.galrilin.orchid.beans.PhoneCall;
import com.galrilin.orchid.beans.PhoneCallContact;
import com.galrilin.orchid.beans.Quote;
import com.galrilin.orchid.beans.Task;
import com.galrilin.orchid.beans.TaskContact;
import com.galrilin.orchid.constants.DbMode;
import com.galrilin.orchid.utilities.AppLog;
import com.galrilin.orchid.utilities.TextHelper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DBAdapter {

    private SQLiteDatabase database;
    private NetsuiteDbHelper helper;

    public final List<Contact> getContacts(String companyInternalId, String roleId, String userId, int page, boolean sortByName, Map<String, List<String>> filters) {
        // pages of 25 rows, starting at page 1
        int start = (page - 1) * 25;
        openDatabase(DbMode.readMode.intValue());
        List<String> whereArgs = new ArrayList<>();
        String where = "";
        // A null company id drops the company condition, so rows from every company for this role
        // and user are returned. The trailing " AND " is needed because the role clause is always
        // appended after it.
        if (companyInternalId != null) {
            where = "company_internal_id= ? AND ";
            whereArgs.add(companyInternalId);
        }
        where += "role_id=? AND user_id=? ";
        // String.valueOf turns a null id into the text "null", which is then bound as a literal
        // value rather than matching SQL NULL.
        whereArgs.add(String.valueOf(roleId));
        whereArgs.add(String.valueOf(userId));
        where = buildWhereClause(where, filters, "contacts");

        AppLog.debug("DBAdapter", "where = " + where);
        // UPPER gives a case-insensitive sort by name; a null orderBy leaves row order to SQLite.
        String orderBy = sortByName ? "UPPER(entity_id)" : null;

        // The limit string is "offset, count", so page 3 starts at row 50. Page must be 1 or more,
        // because page 0 gives a negative offset.
        Cursor cursor = this.database.query("contact", RecordMapper.contactColumns(), where, whereArgs.toArray(new String[0]), null, null, orderBy, start + ", 24");
        List<Contact> contacts = new ArrayList();
        if (cursor.moveToFirst()) {
            do {
                Contact contact = RecordMapper.contactFromCursor(cursor);
                // Custom fields are loaded with a separate query for each contact, so the cost
                // grows with page size.
                contact.setCustomFields(loadCustomFields(contact.getInternalId(), roleId, userId, "contact_custom_field", "contact_id"));
                contacts.add(contact);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // Pairs with the openDatabase call above; every public method here opens and commits once.
        commitTransaction();
        return contacts;
    }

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

        // Opportunities are not paged and are always ordered by company_name.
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
     * Builds one list from customers, optionally leads, and always prospects. The same id and role
     * arguments are bound to all three queries. Inactive rows are always excluded, and person rows
     * are excluded unless includePersons is true.
     */
    public final List<Customer> getCustomers(String id, String roleId, boolean includePersons, boolean includeLeads) {
        openDatabase(DbMode.readMode.intValue());
        List<Customer> customers = new ArrayList();
        String[] roleArgs = new String[]{String.valueOf(id), String.valueOf(roleId)};

        AppLog.verbose("Dbadapter", "Querying Customer table");
        // Booleans are stored as the text 'false', so the comparison is against a string literal.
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

        // Each query is sorted by name on its own, so the merged list is re-sorted with Customer's
        // natural ordering.
        Collections.sort(customers);

        commitTransaction();
        return customers;
    }

    /**
     * Returns one list per requested column; index i in every list comes from the same result row.
     * At least one column is required, because columns[0] is read unconditionally.
     */
    public final Map<String, List<String>> queryDistinctWhere(String table, Map<String, String> clause, String... columns) {
        openDatabase(DbMode.readMode.intValue());

        Map<String, List<String>> result = new HashMap();

        String col = columns[0];
        result.put(columns[0], new ArrayList());
        for (int i = 1; i < columns.length; i++) {
            col += "," + columns[i];
            result.put(columns[i], new ArrayList());
        }

        String where = "";
        List<String> whereArgs = new ArrayList<>();
        // Each clause entry becomes "key= ?" joined by AND. Keys and the table name go into the
        // SQL text as they are; only the values are bound.
        for (String key : clause.keySet()) {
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
                    // The map is keyed by the names the cursor reports. A column given as an
                    // expression or alias must match that name, or get returns null here.
                    result.get(cursor.getColumnName(i)).add(cursor.getString(i));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        commitTransaction();
        return result;
    }

    /**
     * Same as queryDistinctWhere without a filter, so it reads distinct values across the whole
     * table.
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

    public final void clearKeepSignedIn(int userId) {
        openDatabase(DbMode.writeMode.intValue());

        ContentValues values = new ContentValues();
        // Only the keep_signed_in flag of this users_table row changes.
        values.put("keep_signed_in", Boolean.valueOf(false));
        this.database.update("users_table", values, "id=?", new String[]{String.valueOf(userId)});

        commitTransaction();
    }

    public final void saveCase(Case cas, String roleId, String userNetsuiteId) {
        String[] whereArgs = new String[]{cas.getInternalId(), roleId, userNetsuiteId};

        openDatabase(DbMode.writeMode.intValue());
        // The save pattern keyed by internal id, role and user. An existing row is updated and its
        // custom fields replaced. A new row is inserted with its custom fields. The mapper's
        // boolean tells it which of the two it is building for.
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

    public final void saveContact(Contact contact, String roleId, String userNetsuiteId) {
        String[] whereArgs = new String[]{contact.getInternalId(), roleId, userNetsuiteId};

        openDatabase(DbMode.writeMode.intValue());
        if (rowExists("contact", "internal_id", "internal_id = ? AND role_id = ? AND user_id = ?", whereArgs)) {
            ContentValues values = new ContentValues();
            // The empty-string concatenation turns a null user id into "null" in the stored
            // values.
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
     * A null argument does nothing. Stored countries and states are deleted only when some already
     * exist. Each delete runs in its own open and commit, before the new rows are written.
     */
    public final void saveCountries(CountriesData countriesData) {
        if (countriesData != null) {
            ArrayList<CountriesData.NSCountry> countryList = getCountries();
            ArrayList<CountriesData.NSState> stateList = getStates();
            if (countryList != null && countryList.size() > 0) {
                AppLog.debug("DBAdapter", "deleteAllCountryList");
                openDatabase(DbMode.writeMode.intValue());
                // The whole countries table is cleared, not only rows for one user.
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

                    // Countries are inserted inside a single open and commit, so the batch is
                    // written together.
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
                // States are written by insertStates, after the country rows.
                insertStates(countriesData.getStateList());
            }
        }
    }

    public final void saveCustomer(Customer customer, String roleId, String userNetsuiteId) {
        saveCustomer(customer, roleId, userNetsuiteId, "customers");
    }

    public final void saveBusinessCard(Login login, BusinessCard card) {
        // The key uses the card id with the login's role and user id; the login also feeds the
        // stored values.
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

    public final void saveCalendarEvent(Login login, CalendarEvent event, boolean pushToGoogle) {
        String[] whereArgs = new String[]{event.getInternalId(), login.getUserRoleInternalId(), TextHelper.toStringOrNull(login.getUserId())};

        openDatabase(DbMode.writeMode.intValue());
        if (rowExists("calendar_events", "internal_id", "internal_id = ? AND role_id = ? AND user_id = ?", whereArgs)) {
            ContentValues values = ContentValuesMapper.toCalendarEventValues(event, login, true);
            // Dropping push_to_google on update keeps the flag already stored, so a local edit
            // does not change it.
            if (!pushToGoogle) {
                values.remove("push_to_google");
            }

            this.database.update("calendar_events", values, "internal_id = ? AND role_id = ? AND user_id = ?", whereArgs);
            // Attendees are matched on event id alone, then the current list is inserted again. An
            // empty attendee list leaves the event with none.
            this.database.delete("calendar_event_attendee", "event_id = ?", new String[]{event.getInternalId()});

            for (CalendarEventAttendee calendarEventAttendee : event.getAttendeeList()) {
                ContentValues cValues = ContentValuesMapper.toCalendarEventAttendeeValues(event, calendarEventAttendee, login);
                this.database.insert("calendar_event_attendee", null, cValues);
            }
        } else {
            // New events are written by insertCalendarEvent, which handles attendees on its own.
            insertCalendarEvent(login, event);
        }

        commitTransaction();
    }

    public final void saveCalendarObject(Login login, CalendarObject calendarObject) {
        // Only these three subclasses are saved; any other CalendarObject is silently ignored.
        // Each is saved with pushToGoogle set to true.
        if (calendarObject instanceof CalendarEvent) {
            saveCalendarEvent(login, (CalendarEvent) calendarObject, true);
        } else if (calendarObject instanceof Task) {
            saveTask(login, (Task) calendarObject, true);
        } else if (calendarObject instanceof PhoneCall) {
            savePhoneCall(login, (PhoneCall) calendarObject, true);
        }
    }

    public final void savePhoneCall(Login login, PhoneCall phoneCall, boolean pushToGoogle) {
        String[] whereArgs = new String[]{TextHelper.toStringOrNull((Object) phoneCall.getInternalId()), login.getUserRoleInternalId(), TextHelper.toStringOrNull(login.getUserId())};

        openDatabase(DbMode.writeMode.intValue());
        if (rowExists("phone_call", "internal_id", "internal_id = ? AND role_id = ? AND user_id = ?", whereArgs)) {
            ContentValues values = ContentValuesMapper.toPhoneCallValues(phoneCall, login, true);
            if (!pushToGoogle) {
                values.remove("push_to_google");
            }

            this.database.update("phone_call", values, "internal_id = ? AND role_id = ? AND user_id = ?", whereArgs);
            // Contacts for the call are cleared by call id alone and rewritten from the current
            // list.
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

    public final void saveTask(Login login, Task task, boolean pushToGoogle) {
        String[] whereArgs = new String[]{TextHelper.toStringOrNull((Object) task.getInternalId()), login.getUserRoleInternalId(), TextHelper.toStringOrNull(login.getUserId())};

        openDatabase(DbMode.writeMode.intValue());
        if (rowExists("task", "internal_id", "internal_id = ? AND role_id = ? AND user_id = ?", whereArgs)) {
            ContentValues values = ContentValuesMapper.toTaskValues(task, login, true);
            if (!pushToGoogle) {
                values.remove("push_to_google");
            }

            this.database.update("task", values, "internal_id = ? AND role_id = ? AND user_id = ?", whereArgs);
            // Task contacts are cleared by task id alone and rewritten from the current list.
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

    public final void setAutoStartSync(Login login, Boolean autoStartSync) {
        // Stores the flag through clearUserData under the auto_start_sync key; a null Boolean
        // throws when it is unboxed.
        clearUserData(login, "auto_start_sync", autoStartSync.booleanValue());
    }

    public final void setListThreshold(Login login, Integer listThreshold) {
        // toString on the user and role ids throws if either is null.
        setMetaValue(login.getUserId().toString(), login.getUserRoleInternalId().toString(), "list_threshold", listThreshold);
    }

    public final void setTabIndex(Login login, String tabName, int index) {
        // Each tab keeps its own key, for example "tab_index_contacts".
        setMetaValue(login.getUserId().toString(), login.getUserRoleInternalId(), "tab_index_" + tabName, Integer.valueOf(index));
    }

    public final void setCustomFieldSync(Login login, boolean customFieldSync) {
        clearUserData(login, "custom_field_sync", customFieldSync);
    }

    public final void saveMyTimeTrack(MyTimeTrackBean mytimetrackBean, String roleId, String userId) {
        saveTimeTrack(mytimetrackBean, roleId, userId, "mytimetrack", true);
    }

    public final void saveOpportunity(Opportunity opportunity, String roleId, String userId) {
        String[] whereArgs = {opportunity.getInternalId(), roleId, userId};
        openDatabase(DbMode.writeMode.intValue());
        if (rowExists("opportunity", "internal_id", "internal_id = ? AND role_id = ? AND user_id = ?", whereArgs)) {
            ContentValues values = new ContentValues();
            ContentValuesMapper.toOpportunityValues(values, opportunity, roleId, "" + userId, true);

            this.database.update("opportunity", values, "internal_id = ? AND role_id = ? AND user_id = ?", whereArgs);
            replaceCustomFields(opportunity.getCustomFields(), opportunity.getInternalId(), roleId, userId, "opportunity_custom_field", "opportunity_id");
        } else {
            // Line items are written only when the opportunity is first inserted; updates leave
            // the stored items as they are.
            ContentValues values = ContentValuesMapper.toOpportunityValues(new ContentValues(), opportunity, roleId, userId, false);
            this.database.insert("opportunity", null, values);
            if (opportunity.getItems() != null) {
                saveOpportunityItems(opportunity.getItems(), opportunity.getInternalId(), roleId, userId);
            }
            insertCustomFields("opportunity_custom_field", "opportunity_id", opportunity.getCustomFields(), opportunity.getInternalId(), roleId, userId);
        }
        commitTransaction();
    }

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

    public final void deleteApproveTimeRecords(Integer userId, String roleId) {
        openDatabase(DbMode.writeMode.intValue());
        // Removes every approve-time row for this user and role; the count is only logged.
        int cntDel = this.database.delete("approvetimetrack", "user_id= ? AND role_id = ?", new String[]{userId.toString(), roleId});
        AppLog.info(getClass().toString(), "Delete All Approve Time Records " + cntDel);
        commitTransaction();
    }

    public final void setRecordCount(String recordCount, Login login) {
        openDatabase(DbMode.writeMode.intValue());
        ContentValues values = new ContentValues();
        values.put("contact_count", recordCount);
        values.put("role_id", login.getUserRoleInternalId());
        values.put("user_id", login.getUserId());
        String[] whereArgs = new String[]{String.valueOf(login.getUserId()), String.valueOf(login.getUserRoleInternalId())};
        // An existence check on the user and role picks update or insert, so at most one meta row
        // is written per user and role.
        Cursor cursor = this.database.query("record_count_meta", new String[]{"contact_count"}, "user_id= ? AND role_id=?", whereArgs, null, null, null);
        if (cursor.moveToFirst()) {
            this.database.update("record_count_meta", values, "user_id= ? AND role_id=?", whereArgs);
        } else {
            this.database.insert("record_count_meta", null, values);
        }
        cursor.close();
        commitTransaction();
    }

    public final void setRoleSelected(String roleselected, Integer userAccountId) {
        openDatabase(DbMode.writeMode.intValue());
        ContentValues values = new ContentValues();
        values.put("role_selected", roleselected);
        this.database.update("users_table", values, "id=?", new String[]{String.valueOf(userAccountId)});

        commitTransaction();
    }

    public final void saveCustomerRecord(String customerRecord, Integer userNetsuiteId, String roleId) {
        // Routed through deleteCustomerList with the "customers" table.
        deleteCustomerList(customerRecord, userNetsuiteId, roleId, "customers");
    }

    public final void saveCustomerStatuses(List<CustomerStatus> customerStatusList) {
        openDatabase(DbMode.writeMode.intValue());
        // One ContentValues object is reused, but all three keys are overwritten on every pass, so
        // no value carries over between rows.
        ContentValues initialValues = new ContentValues();
        // The whole table is replaced. An empty list leaves no statuses, and a null list throws
        // after the delete.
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

    public final void saveCustomFields(List<CustomField> customFieldList, Login login) {
        openDatabase(DbMode.writeMode.intValue());
        if (customFieldList != null) {
            // Fields are cleared only for this role and user, and only when a list is given. An
            // empty list therefore removes all of this user's fields, while null leaves them
            // untouched.
            this.database.delete("custom_field", "role_id = ? AND user_id = ?", new String[]{login.getUserRoleInternalId(), login.getUserId().toString()});
            // Every key is set again on each pass, so reusing the object does not leak values from
            // the previous field.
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
}
