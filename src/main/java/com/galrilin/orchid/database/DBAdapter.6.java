package com.galrilin.orchid.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galrilin.orchid.beans.ApproveTimeBean;
import com.galrilin.orchid.beans.Case;
import com.galrilin.orchid.beans.CaseIssue;
import com.galrilin.orchid.beans.CasePriority;
import com.galrilin.orchid.beans.CaseStatus;
import com.galrilin.orchid.beans.CaseType;
import com.galrilin.orchid.beans.ContactCompany;
import com.galrilin.orchid.beans.CustomField;
import com.galrilin.orchid.beans.Customer;
import com.galrilin.orchid.beans.CustomerStatus;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.beans.MyTimeTrackBean;
import com.galrilin.orchid.beans.OpportunityStatus;
import com.galrilin.orchid.beans.Quote;
import com.galrilin.orchid.beans.QuoteStatus;
import com.galrilin.orchid.beans.UserAccount;
import com.galrilin.orchid.beans.WinLossReason;
import com.galrilin.orchid.constants.DbMode;
import com.galrilin.orchid.utilities.AppLog;
import com.galrilin.orchid.utilities.TextHelper;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class DBAdapter {

    private static DBAdapter instance;
    private SQLiteDatabase database;
    private NetsuiteDbHelper helper;

    public final void saveMyTimeTracks(List<MyTimeTrackBean> myTimeTracks, String roleId, String userId) {
        // The write session opened here is committed only after every bean is saved. A null list
        // still opens and commits an empty session.
        openDatabase(DbMode.WRITE_MODE);

        if (myTimeTracks != null) {
            for (MyTimeTrackBean myTimeTrackBean : myTimeTracks) {
                // The final false is passed on to saveTimeTrack unchanged for every bean in this
                // batch.
                saveTimeTrack(myTimeTrackBean, roleId, userId, "mytimetrack", false);
            }
        }

        commitTransaction();
    }

    public final boolean deleteTasksExcept(Login login, List<String> taskIds) {
        boolean deletedTasks = false;
        // The kept ids are joined straight into the SQL text rather than bound as arguments, so
        // the result of joinQuoted must already be valid quoted SQL. Role and user are still bound
        // as arguments, so only this user's rows in this role are deleted.
        String where = "internal_id NOT IN ( " + joinQuoted(taskIds) + " ) AND role_id = ? AND user_id = ?";
        String[] args = {login.getUserRoleInternalId(), TextHelper.toStringOrNull(login.getUserId())};

        openDatabase(DbMode.WRITE_MODE);
        int result = database.delete("task", where, args);
        if (result > 0) {
            deletedTasks = true;
        }
        commitTransaction();

        return deletedTasks;
    }

    public final List<OpportunityStatus> getOpportunityStatuses() {
        openDatabase(DbMode.READ_MODE);
        List<OpportunityStatus> listStatuses = new ArrayList<>();

        String[] columns = {"internal_id", "status_name", "probability"};
        // With no where clause, this returns the statuses of every user and role.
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
        // Even read-only calls end with commitTransaction, balancing openDatabase. A call that
        // returns early or throws before this point would leave the session open.
        commitTransaction();
        return listStatuses;
    }

    public final List<Customer> getSortedProspects(Login login, int currentPage, Map<String, List<String>> filters) {
        // Pages are 1-based, with 25 rows per page; for example, page 2 starts at row 25. The
        // final argument asks for sorted results, unlike getLeads.
        return queryCustomers(login, "prospects", (currentPage - 1) * 25, true, filters);
    }

    public final List<UserAccount> getUserAccounts(String userId) {
        AppLog.debug("DBAdapter", "getUserAccounts");
        openDatabase(DbMode.READ_MODE);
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

    public final List<WinLossReason> getWinLossReasons(String roleId, Integer userID) {
        openDatabase(DbMode.READ_MODE);

        List<WinLossReason> list = new ArrayList<>();
        // userID is turned into text with String.valueOf, so a null Integer binds as the text
        // "null" and matches no rows.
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

    public final List<CasePriority> getCasePriorities(String userID, String roleId) {
        openDatabase(DbMode.READ_MODE);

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

    public final List<ContactCompany> getContactCompanies(String userId, String roleId, String contactId) {
        openDatabase(DbMode.READ_MODE);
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

    public final List<Quote> getQuotes(String entityInternalID, String roleId, String userId, int currentPage, boolean isSortedByEntity, Map<String, List<String>> filters) {

        // currentPage is 1-based; a value of 0 or less gives a negative offset.
        int offset = (currentPage - 1) * 25;
        openDatabase(DbMode.READ_MODE);

        // Build up selection criteria. Add 'entity_internal_id' only if not null
        String select =
                (entityInternalID != null ? "entity_internal_id=? AND " : "")
                        + "role_id=? AND user_id=? ";
        String[] selectArgs = entityInternalID != null
                ? new String[]{entityInternalID, String.valueOf(roleId), String.valueOf(userId)}
                : new String[]{String.valueOf(roleId), String.valueOf(userId)};

        // Filters are appended to the selection text. Any values they add must not need extra
        // bound arguments, since selectArgs is fixed above.
        select = buildWhereClause(select, filters, "quote");

        String sort_by = null;

        if (isSortedByEntity) {
            // UPPER gives a case-insensitive sort by entity. When this flag is off, no ORDER BY is
            // applied and row order is whatever SQLite returns.
            sort_by = "UPPER(entity)";
        }

        // Rows skipped are offset = (page - 1) * 25, so page 1 starts at row 0 and page 3 at row
        // 50. The row count here is 24, not 25, so each page returns at most 24 quotes and the row
        // at position 24 of each 25-row block is never returned.
        String limit = offset + ", 24";

        Cursor cursor = database.query("quote", RecordMapper.quoteColumns(), select, selectArgs, null, null, sort_by, limit);

        List<Quote> quoteList = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                Quote obj = RecordMapper.quoteFromCursor(cursor);
                // This runs one custom-field query per quote row while the quote cursor is open.
                obj.setCustomFields(loadCustomFields(obj.getInternalId(), roleId, userId, "quote_custom_field", "quote_id"));
                quoteList.add(obj);
            } while (cursor.moveToNext());
        }
        cursor.close();
        commitTransaction();

        return quoteList;
    }

    public final List<Case> getCases(String companyId, String roleId, String userId, Map<String, List<String>> filters) {
        openDatabase(DbMode.READ_MODE);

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

    public final void deleteLeads(Integer userId, String roleId) {
        this.deleteCustomer(userId, roleId, "leads");
    }

    public final void setApproveTimeItemCount(String itemCount, Login login) {
        openDatabase(DbMode.WRITE_MODE);
        ContentValues values = new ContentValues();
        values.put("approve_time_item_count", itemCount);
        values.put("role_id", login.getUserRoleInternalId());
        values.put("user_id", login.getUserId());
        String where = "user_id= ? AND role_id=?";
        String[] whereArgs = {String.valueOf(login.getUserId()), String.valueOf(login.getUserRoleInternalId())};
        // This works as an upsert keyed on user and role. The query only checks whether a row
        // exists; when it does, only the columns in values are changed, so the other counts in
        // that row are kept.
        Cursor cursor = database.query("record_count_meta",
                new String[]{"approve_time_item_count"}, where, whereArgs, null, null, null);

        if (cursor.moveToFirst()) {
            // The where clause binds user first and role second, so whereArgs must keep that
            // order.
            database.update("record_count_meta", values, where, whereArgs);
        } else {
            database.insert("record_count_meta", null, values);
        }
        cursor.close();
        commitTransaction();

    }

    public final void deleteBusinessCard(String cardId, Integer userId, String roleId) {
        openDatabase(DbMode.WRITE_MODE);
        // Custom fields keyed by the card id are removed before the card row, inside the same open
        // write session.
        deleteRoleRows("customer_custom_field", "customer_id", cardId, roleId, userId.toString());
        int r = database.delete("business_card", "internal_id=? AND role_id=? AND user_id=?",
                new String[]{String.valueOf(cardId), String.valueOf(roleId), String.valueOf(userId)});
        AppLog.info(getClass().toString(), "Delete Business Card" + r);
        commitTransaction();
    }

    public final void saveApproveTimes(List<ApproveTimeBean> activityBeans, String roleId, String userId) {

        openDatabase(DbMode.WRITE_MODE);

        if (activityBeans != null) {
            for (ApproveTimeBean obj : activityBeans) {
                String[] params = {obj.getInternalID(), roleId};
                // Existence is checked on id and role only, not user. So a row saved earlier under
                // another user with the same role is updated in place, and that update also
                // rewrites its user_id.
                boolean result = rowExists("approvetimetrack", "internalID", "internalID = ? AND role_id = ?", params);
                if (result) {
                    // A row with this id and role already exists: update it
                    ContentValues values = new ContentValues();
                    // obj is already dereferenced at line 369, so a null element throws before
                    // this check is reached.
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

    public final boolean isFirstLaunch(Login login) {
        boolean outcome = true;
        // The meta lookup uses an empty role, so this flag is stored per user, not per role.
        String value = getMetaValue(login.getUserId().toString(), "", "first_launch");
        // A missing or empty value counts as a first launch. Otherwise Boolean parses the text, so
        // only "true" (case-insensitive) gives true and any other text gives false.
        if (value != null && value.length() > 0) {
            outcome = new Boolean(value);
        }
        return outcome;
    }

    public final boolean deletePhoneCallsExcept(Login login, List<String> phoneCallIds) {

        boolean deletedPhoneCalls = false;
        // Every phone_call row of this user and role whose internal_id is not in the list is
        // removed. Returns true only when at least one row was deleted.
        String where = "internal_id NOT IN ( " + joinQuoted(phoneCallIds) + " ) AND role_id = ? AND user_id = ?";
        String[] args = {login.getUserRoleInternalId(), TextHelper.toStringOrNull(login.getUserId())};

        openDatabase(DbMode.WRITE_MODE);
        int result = database.delete("phone_call", where, args);
        if (result > 0) {
            deletedPhoneCalls = true;
        }
        commitTransaction();

        return deletedPhoneCalls;
    }

    public final CustomField getCustomField(String id, String roleId, String userId) {
        return readCustomField(id, roleId, userId, true);
    }

    public final List<QuoteStatus> getQuoteStatuses() {
        openDatabase(DbMode.READ_MODE);
        List<QuoteStatus> listStatuses = new ArrayList<>();


        String[] columns = {"internal_id", "status_name", "probability"};
        // Quote statuses are read from the opportunity_status table, filtered to rows whose
        // quote_status column holds the text 'true'.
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

    public final List<Customer> getLeads(Login login, int currentPage, Map<String, List<String>> filters) {
        // This is the unsorted variant. getSortedLeads passes true for the same query.
        return queryCustomers(login, "leads", (currentPage - 1) * 25, false, filters);
    }

    public final List<CaseStatus> getCaseStatuses(String userID, String roleId) {
        openDatabase(DbMode.READ_MODE);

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

    public final void saveCaseStatuses(Login login, List<CaseStatus> listStatus) {
        openDatabase(DbMode.WRITE_MODE);
        // One ContentValues is reused for every row. Each pass overwrites the same four keys, so
        // no value carries over from the previous status.
        ContentValues values = new ContentValues();

        // With no where clause this clears the whole lookup table for every user and role, not
        // only the current login's rows, before the new list is inserted.
        database.delete("case_status_look_up", null, null);
        // A null listStatus throws here after the table has already been cleared.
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

    public final void setCalendarEventsCount(String itemCount, Login login) {
        openDatabase(DbMode.WRITE_MODE);
        ContentValues values = new ContentValues();
        values.put("calendar_events_count", itemCount);
        values.put("role_id", login.getUserRoleInternalId());
        values.put("user_id", login.getUserId());
        String where = "user_id= ? AND role_id=?";
        String[] whereArgs = {String.valueOf(login.getUserId()), String.valueOf(login.getUserRoleInternalId())};
        // This is the same read-then-update-or-insert pattern as the approve-time count. Only
        // calendar_events_count and the key columns are written.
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
        saveCustomersByType(customers, rollId, userId, "customers");
    }

    public final boolean isFirstNavigationLaunch(Login login) {
        boolean outcome = true;
        String value = getMetaValue(login.getUserId().toString(), "", "is_first_navigation_launch");
        // Same rule as isFirstLaunch: it defaults to true when no value is stored.
        if (value != null && value.length() > 0) {
            outcome = new Boolean(value);
        }
        return outcome;
    }


    public final List<CustomerStatus> getProspectStatuses() {
        openDatabase(DbMode.READ_MODE);
        List<CustomerStatus> listStatuses = new ArrayList<>();
        String[] columns = {"internal_id", "status_name", "stage"};
        // Stages are matched as literal text, '_prospect' here and '_lead' in getLeadStatuses.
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

    public final List<CaseType> getCaseTypes(String userID, String roleId) {
        openDatabase(DbMode.READ_MODE);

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
        recordCount = recordCount + 1;
        setCustomerCount(String.valueOf(recordCount), login);
    }

    public final void saveCaseIssues(Login login, List<CaseIssue> listIssues) {

        openDatabase(DbMode.WRITE_MODE);
        ContentValues values = new ContentValues();

        // As with case statuses, this wipes case_issue_look_up for all users and roles before
        // inserting the new list for this login.
        database.delete("case_issue_look_up", null, null);
        // A null listIssues throws here after the table has already been cleared.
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
        openDatabase(DbMode.WRITE_MODE);
        ContentValues values = new ContentValues();
        values.put("quote_count", quoteCount);
        values.put("role_id", login.getUserRoleInternalId());
        values.put("user_id", login.getUserId());
        String where = "user_id= ? AND role_id=?";
        String[] whereArgs = {String.valueOf(login.getUserId()), String.valueOf(login.getUserRoleInternalId())};
        // This is the same upsert on record_count_meta. Here quote_count is the column being set.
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

    public final void deleteContact(String userId, String companyId, String roleId) {
        openDatabase(DbMode.WRITE_MODE);
        // Custom fields are cleared for the whole user and role, not only for contacts of the
        // given company.
        this.deleteCustomFields("contact_custom_field", roleId, userId);
        // Binding order follows the where text: user, then company if given, then role. The arrays
        // below must match that order. A null companyId deletes all of this user's contacts in
        // this role.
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
        saveCustomersByType(customers, rollId, userId, "prospects");
    }

    public final List<CustomerStatus> getLeadStatuses() {
        openDatabase(DbMode.READ_MODE);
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

}
