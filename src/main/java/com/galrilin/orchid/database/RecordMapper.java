/*
 * Turns rows read through Android database cursors into the app's bean objects for logins, custom
 * fields, calendar events, customers, cases, contacts, opportunities, quotes, phone calls and
 * tasks. Most record kinds have a columns method that builds the projection to query with and a
 * matching fromCursor method that reads the current row of a cursor built from that projection.
 * The mappers read by position, not by column name, so index i in each array is the value read by
 * getString(i) or getInt(i) in its mapper, and the two must change together. Flags stored as the
 * text "1" become booleans, and some text columns are converted into numbers or dates through
 * TextHelper and DateUtils.
 */
package com.galrilin.orchid.database;

import android.database.Cursor;

import com.galrilin.orchid.beans.CalendarEvent;
import com.galrilin.orchid.beans.Case;
import com.galrilin.orchid.beans.Contact;
import com.galrilin.orchid.beans.CustomField;
import com.galrilin.orchid.beans.Customer;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.beans.Opportunity;
import com.galrilin.orchid.beans.PhoneCall;
import com.galrilin.orchid.beans.Quote;
import com.galrilin.orchid.beans.Task;
import com.galrilin.orchid.utilities.DateUtils;
import com.galrilin.orchid.utilities.TextHelper;

import java.util.ArrayList;

/**
 * Has only static methods and keeps no state. None of the mappers moves the cursor, so callers
 * must position it on a row before each fromCursor call and advance it themselves between rows.
 */
public final class RecordMapper {
    // <editor-fold defaultstate="collapsed" desc="User Profile Columns & Mapper">
    public static String[] loginColumns() {
        // A new array is built on every call, so a caller can change the returned projection
        // without affecting later callers. loginFromCursor reads these in order, from id at index
        // 0 to webservicesDomain at index 9.
        return new String[]{
            "id",
            "username",
            "password",
            "accountId",
            "role_selected",
            "user_company",
            "user_domain",
            "internal_id",
            "display_name",
            "webservicesDomain"
        };
    }

    /**
     * Expects a cursor from a query made with loginColumns(), already on a row. The id at index 0
     * is read directly with getInt. The internal_id at index 7 is read as text and passed through
     * TextHelper.parseInteger, so the two ids reach the bean by different conversions.
     */
    public static Login loginFromCursor(final Cursor cursor) {
        Login record = new Login();
        record.setUserId(cursor.getInt(0));
        record.setUserName(cursor.getString(1));
        record.setPassword(cursor.getString(2));
        record.setAccount(cursor.getString(3));
        record.setUserRoleInternalId(cursor.getString(4));
        record.setUserCompany(cursor.getString(5));
        record.setUserDomain(cursor.getString(6));
        record.setInternalId(TextHelper.parseInteger(cursor.getString(7)));
        record.setDisplayName(cursor.getString(8));
        record.setWebservicesDomain(cursor.getString(9));
        return record;
    }
    //</editor-fold>


    //<editor-fold defaultstate="collapsed" desc="Custom Field Columns & Mapper">

    public static String[] customFieldColumns() {
        // There are fifteen names, read as indexes 0 to 14 by customFieldFromCursor. Adding a name
        // anywhere but the end moves every later field onto the wrong setter.
        return new String[]{
            "field_internal_id",
            "field_label",
            "field_type",
            "applies_to_case",
            "applies_to_contact",
            "applies_to_customer",
            "applies_to_opportunity",
            "applies_to_quote",
            "is_mandatory",
            "field_display_type",
            "max_length",
            "default_value",
            "min_value",
            "max_value",
            "access_level"
        };
    }

    /**
     * Builds a CustomField from the current row of a cursor queried with customFieldColumns(). The
     * five applies_to columns and is_mandatory are text flags. Only the exact string "1" turns one
     * on, so "0", "true" or a null column all give false.
     */
    public static CustomField customFieldFromCursor(final Cursor cursor) {
        CustomField record = new CustomField();
        record.setFieldInternalId(cursor.getString(0));
        record.setFieldLabel(cursor.getString(1));
        record.setFieldType(cursor.getString(2));
        // For a digit, equalsIgnoreCase gives the same result as equals. A null argument returns
        // false instead of throwing, so a missing flag just reads as off.
        record.setAppliesToCase("1".equalsIgnoreCase(cursor.getString(3)));
        record.setAppliesToContact("1".equalsIgnoreCase(cursor.getString(4)));
        record.setAppliesToCustomer("1".equalsIgnoreCase(cursor.getString(5)));
        record.setAppliesToOpportunity("1".equalsIgnoreCase(cursor.getString(6)));
        record.setAppliesToQuote("1".equalsIgnoreCase(cursor.getString(7)));
        record.setMandatory("1".equalsIgnoreCase(cursor.getString(8)));
        record.setFieldDisplayType(cursor.getString(9));
        // A null or empty max_length leaves the limit as null. Any other text goes to the Integer
        // constructor, so "255" becomes 255, while text that is not a plain whole number, such as
        // " 255" with a leading space, throws NumberFormatException out of this method.
        String maxLength = cursor.getString(10);
        record.setMaxLength(maxLength != null && maxLength.length() > 0
                ? new Integer(maxLength)
                : null);
        // The default, minimum and maximum values stay as raw text, so no numeric check is made on
        // them here.
        record.setDefaultValue(cursor.getString(11));
        record.setMinValue(cursor.getString(12));
        record.setMaxValue(cursor.getString(13));
        record.setAccessLevel(cursor.getString(14));
        return record;
    }

    //</editor-fold>



    // <editor-fold defaultstate="collapsed" desc="Calendar Columns & Mapper">

    public static String[] calendarEventColumns() {
        // There are thirty names, indexes 0 to 29. recurrence_dow_masks at index 28 holds a
        // comma-separated list that calendarEventFromCursor splits into a list, and push_to_google
        // is last at index 29.
        return new String[]{
            "internal_id",
            "name",
            "location",
            "time_start",
            "time_end",
            "description",
            "organizer",
            "role_id",
            "user_id",
            "owner",
            "frequency",
            "series_start_date",
            "end_by_date",
            "is_no_end_date",
            "is_all_day_event",
            "is_timed_event",
            "reminder_type",
            "reminder_minutes",
            "status",
            "organizer_internal_id",
            "created_date",
            "last_modified_date",
            "owner_internal_id",
            "access_level",
            "period",
            "recurrence",
            "recurrence_dow",
            "recurrence_dow_im",
            "recurrence_dow_masks",
            "push_to_google"
        };
    }

    /**
     * Builds a CalendarEvent from the current row of a cursor queried with calendarEventColumns().
     * Time columns 3, 4, 11, 12, 20 and 21 are read as text and passed to
     * DateUtils.parseEpochSeconds. role_id and user_id are read directly as ints. The three is_
     * columns and push_to_google are true only when their text is exactly "1".
     */
    public static CalendarEvent calendarEventFromCursor(final Cursor cursor) {
        CalendarEvent record = new CalendarEvent();
        record.setInternalId(cursor.getString(0));
        record.setTitle(cursor.getString(1));
        record.setLocation(cursor.getString(2));
        record.setStartDate(DateUtils.parseEpochSeconds(cursor.getString(3)));
        record.setEndDate(DateUtils.parseEpochSeconds(cursor.getString(4)));
        record.setDescription(cursor.getString(5));
        record.setOrganizer(cursor.getString(6));
        record.setRoleId(cursor.getInt(7));
        record.setUserId(cursor.getInt(8));
        record.setOwner(cursor.getString(9));

        // Recurrence
        record.setFrequency(cursor.getString(10));
        // The series start and end-by columns go through the same epoch-seconds conversion as the
        // event's own start and end times.
        record.setSeriesStartDate(DateUtils.parseEpochSeconds(cursor.getString(11)));
        record.setEndByDate(DateUtils.parseEpochSeconds(cursor.getString(12)));
        // This uses equals, so a null column or any text other than "1" gives false, just as
        // equalsIgnoreCase does in the custom field mapper.
        record.setNoEndDate("1".equals(cursor.getString(13)));
        record.setAllDayEvent("1".equals(cursor.getString(14)));
        record.setTimedEvent("1".equals(cursor.getString(15)));

        // Reminder and status
        record.setReminderType(cursor.getString(16));
        // Reminder minutes stay as text here, with no numeric parse.
        record.setReminderMinutes(cursor.getString(17));
        record.setStatus(cursor.getString(18));

        // Misc
        record.setOrganizerInternalId(cursor.getString(19));
        // The created and last-modified columns are converted like the other time columns, not
        // kept as text as they are for customers and cases.
        record.setCreatedDate(DateUtils.parseEpochSeconds(cursor.getString(20)));
        record.setLastModifiedDate(DateUtils.parseEpochSeconds(cursor.getString(21)));
        record.setOwnerInternalId(cursor.getString(22));
        record.setAccessLevel(cursor.getString(23));
        // The period, recurrence and day-of-week columns pass through unchanged. Only the mask
        // column below gets any parsing.
        record.setPeriod(cursor.getString(24));
        record.setRecurrence(cursor.getString(25));
        record.setRecurrenceDow(cursor.getString(26));
        record.setRecurrenceDowim(cursor.getString(27));

        // Mask, stored as a comma-separated list
        String recurrenceDowMask = cursor.getString(28);
        // When the mask column is null or empty, this block is skipped and
        // setRecurrenceDowMaskList is never called. The event does not receive an empty list in
        // that case.
        if (recurrenceDowMask != null && recurrenceDowMask.length() > 0) {
            ArrayList<String> maskList = new ArrayList<String>();
            // String.split drops trailing empty pieces, so "a, b," gives two entries. A gap inside
            // the list, as in "a,,b", still leaves an empty string in the middle.
            String[] maskStrings = recurrenceDowMask.split(",");
            for (String maskVal : maskStrings) {
                // Trimming removes the space that follows each comma, so "a, b" becomes the
                // entries "a" and "b" instead of "a" and " b".
                maskList.add(maskVal.trim());
            }

            record.setRecurrenceDowMaskList(maskList);
        }

        record.setPushToGoogle("1".equals(cursor.getString(29)));

        return record;
    }
    //</editor-fold>


    // <editor-fold defaultstate="collapsed" desc="Customer Columns & Mapper">
    public static String[] customerColumns() {
        // There are sixty-three names, several to a line, read as indexes 0 through 62 by
        // customerFromCursor. The line breaks mean nothing, but the order does: for example name
        // is index 24 and sales_rep_id is index 62.
        return new String[]{"access",
            "access_role", "address",
            "balance", "category",
            "click_stream", "credit_hold_overwrite",
            "date_created", "days_overdue",
            "deposit_balance", "email",
            "email_preference", "email_transactions",
            "entity_status", "fax",
            "fax_transactions", "first_visit",
            "global_subscription_status",
            "internal_id", "is_budget_approved",
            "keywords", "last_page_visited", "last_visit",
            "lead_source", "name",
            "overdue_balance", "partner", "phone",
            "print_transactions", "sales_rep",
            "ship_complete", "taxable",
            "unbilled_orders", "url", "visits",
            "web_lead", "territory", "title",
            "print_on_check_as", "alternate_phone",
            "home_phone", "mobile_phone",
            "alternate_email", "language",
            "comments", "terms", "price_level",
            "currency", "start_date",
            "shipping_item",
            "estimated_budget", "sales_readiness",
            "buying_reason", "buying_time_frame",
            "is_person", "lastModifiedDate",
            "isInactive", "company", "full_name",
            "first_name", "last_name", "entity_id",
            "sales_rep_id"};
    }

    /**
     * Builds a Customer from the current row of a cursor queried with customerColumns(). Every
     * column, including dates, balances and the is_ flags, is passed on as raw text, so no
     * conversion or null handling happens in this method.
     */
    public static Customer customerFromCursor(final Cursor cursor) {
        Customer customer = new Customer();
        customer.setAccess(cursor.getString(0));
        customer.setAccessRole(cursor.getString(1));
        customer.setAddress(cursor.getString(2));
        customer.setBalance(cursor.getString(3));
        customer.setCategory(cursor.getString(4));
        customer.setClickstream(cursor.getString(5));
        customer.setCreditHoldOverride(cursor.getString(6));
        customer.setDateCreated(cursor.getString(7));
        customer.setDaysOverdue(cursor.getString(8));
        customer.setDepositBalance(cursor.getString(9));
        customer.setEmail(cursor.getString(10));
        customer.setEmailPreference(cursor.getString(11));
        customer.setEmailTransactions(cursor.getString(12));
        customer.setEntityStatus(cursor.getString(13));
        customer.setFax(cursor.getString(14));
        customer.setFaxTransactions(cursor.getString(15));
        customer.setFirstVisit(cursor.getString(16));
        customer.setGlobalsubscriptionstatus(cursor.getString(17));
        customer.setInternalId(cursor.getString(18));
        customer.setIsBudgetApproved(cursor.getString(19));
        customer.setKeywords(cursor.getString(20));
        customer.setLastpagevisited(cursor.getString(21));
        customer.setLastVisit(cursor.getString(22));
        customer.setLeadSource(cursor.getString(23));
        // The name column at 24 is read separately from company, full_name, first_name and
        // last_name at indexes 57 to 60, and each goes to its own setter.
        customer.setName(cursor.getString(24));
        customer.setOverdueBalance(cursor.getString(25));
        customer.setPartner(cursor.getString(26));
        customer.setPhone(cursor.getString(27));
        customer.setPrintTransactions(cursor.getString(28));
        customer.setSalesRep(cursor.getString(29));
        customer.setShipComplete(cursor.getString(30));
        customer.setTaxable(cursor.getString(31));
        customer.setUnbilledOrders(cursor.getString(32));
        customer.setUrl(cursor.getString(33));
        customer.setVisits(cursor.getString(34));
        customer.setWebLead(cursor.getString(35));
        customer.setTerritory(cursor.getString(36));
        customer.setTitle(cursor.getString(37));
        customer.setPrintOnCheckAs(cursor.getString(38));
        customer.setAlternatePhone(cursor.getString(39));
        customer.setHomePhone(cursor.getString(40));
        customer.setMobilePhone(cursor.getString(41));
        customer.setAlternateEmail(cursor.getString(42));
        customer.setLanguage(cursor.getString(43));
        customer.setComments(cursor.getString(44));
        customer.setTerms(cursor.getString(45));
        customer.setPriceLevel(cursor.getString(46));
        customer.setCurrency(cursor.getString(47));
        customer.setStartDate(cursor.getString(48));
        customer.setShippingItems(cursor.getString(49));
        customer.setEstimatedBudget(cursor.getString(50));
        customer.setSalesReadiness(cursor.getString(51));
        customer.setBuyingReason(cursor.getString(52));
        customer.setBuyingTimeFrame(cursor.getString(53));
        customer.setIsPerson(cursor.getString(54));
        customer.setLastModifiedDate(cursor.getString(55));
        customer.setIsInactive(cursor.getString(56));
        // The column called company at index 57 fills the company name field.
        customer.setCompanyName(cursor.getString(57));
        customer.setFullName(cursor.getString(58));
        customer.setFirstName(cursor.getString(59));
        customer.setLastName(cursor.getString(60));
        customer.setEntityId(cursor.getString(61));
        customer.setSalesRepId(cursor.getString(62));

        return customer;
    }
// </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="Entity Columns">
    public static String[] entityColumns() {
        // Only the column list is defined here. Code that reads rows queried with it must index
        // them in this order, for example email at index 9 and orientation at the last index, 37.
        return new String[]{"internal_id",
            "created_date", "status",
            "notification_status", "user_id",
            "role_id", "picture",
            "entity_id", "phone",
            "email",
            "default_address", "title",
            "company", "company_internal_id",
            "alternate_email", "office_phone",
            "home_phone",
            "mobile_phone", "comments",
            "fax", "date_created",
            "lastModifiedDate",
            "isInactive", "supervisor",
            "assistant", "secondary_phone",
            "assistant_phone", "full_name",
            "first_name", "last_name",
            "message", "error_message",
            "web", "state",
            "city", "zip",
            "country", "orientation"};
    }
    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="Case Columns & Mapper">
    public static String[] caseColumns() {
        // There are thirty names, read as indexes 0 to 29. Display text and internal id are kept
        // as separate columns, as with status at 2 and status_internal_id at 23, and
        // caseFromCursor copies each to its own setter.
        return new String[]{"assigned",
            "case_number", "status",
            "item", "category",
            "origin", "priority",
            "title", "email",
            "phone", "contact",
            "issue", "company",
            "start_date", "created_date",
            "lastModifiedDate",
            "end_date", "product",
            "module", "isInactive",
            "last_reopened_date", "internal_id",
            "case_type", "status_internal_id",
            "issue_internal_id", "priority_internal_id",
            "case_type_internal_id", "company_internal_id",
            "last_message_date", "assigned_id"};
    }

    /**
     * Builds a Case from the current row of a cursor queried with caseColumns(). All thirty values
     * are read as text. isInactive at index 19 goes to setInActive unparsed, unlike the custom
     * field flags, which become booleans.
     */
    public static Case caseFromCursor(final Cursor cursor) {
        Case aCase = new Case();
        aCase.setAssigned(cursor.getString(0));
        aCase.setCaseNumber(cursor.getString(1));
        aCase.setStatus(cursor.getString(2));
        aCase.setItem(cursor.getString(3));
        aCase.setCategory(cursor.getString(4));
        aCase.setOrigin(cursor.getString(5));
        aCase.setPriority(cursor.getString(6));
        aCase.setTitle(cursor.getString(7));
        aCase.setEmail(cursor.getString(8));
        aCase.setPhone(cursor.getString(9));
        aCase.setContact(cursor.getString(10));
        aCase.setCaseIssue(cursor.getString(11));
        aCase.setCompany(cursor.getString(12));
        aCase.setStartDate(cursor.getString(13));
        aCase.setCreatedDate(cursor.getString(14));
        aCase.setLastModifiedDate(cursor.getString(15));
        aCase.setEndDate(cursor.getString(16));
        aCase.setProduct(cursor.getString(17));
        aCase.setModule(cursor.getString(18));
        aCase.setInActive(cursor.getString(19));
        aCase.setLastReopenedDate(cursor.getString(20));
        // internal_id sits at index 21 in this projection, not at the front as it does for
        // calendar events and quotes, so reading index 0 gives the assigned value.
        aCase.setInternalId(cursor.getString(21));
        aCase.setCaseType(cursor.getString(22));
        aCase.setStatusInternalId(cursor.getString(23));
        aCase.setIssueInternalId(cursor.getString(24));
        aCase.setPriorityInternalId(cursor.getString(25));
        aCase.setCaseTypeInternalId(cursor.getString(26));
        aCase.setCompanyInternalId(cursor.getString(27));
        aCase.setLastMessageDate(cursor.getString(28));
        aCase.setAssignedId(cursor.getString(29));
        return aCase;
    }
    //</editor-fold>


    // <editor-fold defaultstate="collapsed" desc="Contact Columns & Mapper">
    public static String[] contactColumns() {
        // There are twenty-two names, indexes 0 to 21, ending with full_name and
        // company_internal_id, which contactFromCursor reads last.
        return new String[]{"entity_id",
            "phone", "email",
            "default_address", "title",
            "company", "internal_id",
            "alternate_email", "office_phone",
            "home_phone",
            "mobile_phone", "comments",
            "fax", "date_created",
            "lastModifiedDate", "isInactive",
            "supervisor", "assistant",
            "supervisor_phone", "assistant_phone",
            "full_name", "company_internal_id"
        };
    }

    /**
     * Builds a Contact from the current row of a cursor queried with contactColumns(). Every value
     * is copied as raw text. The flag at index 15 and the dates at 13 and 14 are left for later
     * code to interpret.
     */
    public static Contact contactFromCursor(final Cursor cursor) {
        Contact contact = new Contact();

        contact.setEntityId(cursor.getString(0));
        contact.setPhone(cursor.getString(1));
        contact.setEmail(cursor.getString(2));
        contact.setDefaultAddress(cursor.getString(3));
        contact.setTitle(cursor.getString(4));
        contact.setCompany(cursor.getString(5));
        contact.setInternalId(cursor.getString(6));
        contact.setAlternateEmail(cursor.getString(7));
        contact.setOfficePhone(cursor.getString(8));
        contact.setHomePhone(cursor.getString(9));
        contact.setMobilePhone(cursor.getString(10));
        contact.setComments(cursor.getString(11));
        contact.setFax(cursor.getString(12));
        contact.setDateCreated(cursor.getString(13));
        contact.setLastModifiedDate(cursor.getString(14));
        contact.setIsInactive(cursor.getString(15));
        contact.setSupervisor(cursor.getString(16));
        contact.setAssistant(cursor.getString(17));
        contact.setSupervisorPhone(cursor.getString(18));
        contact.setAssistantPhone(cursor.getString(19));
        contact.setFullName(cursor.getString(20));
        contact.setCompanyInternalId(cursor.getString(21));

        return contact;
    }
    //</editor-fold>


    // <editor-fold defaultstate="collapsed" desc="Opportunity Columns & Mapper">
    public static String[] opportunityColumns() {
        // There are twenty-six names, indexes 0 to 25. Both status at 10 and status_stage at 22
        // appear, and opportunityFromCursor relies on their positions to tell them apart.
        return new String[]{
            "sales_rep",
            "probability", "days_open",
            "currency_name", "exchange_rate",
            "projected_total", "range_low",
            "range_high", "weighted_total",
            "is_budget_approved", "status",
            "company_name", "lead_source",
            "action_item", "internal_id",
            "details", "opportunity_number",
            "created_date", "win_loss_reason",
            "expected_close_date", "status_id",
            "title", "status_stage",
            "company_internal_id",
            "win_loss_reason_id",
            "sales_rep_id"};
    }

    /**
     * Builds an Opportunity from the current row of a cursor queried with opportunityColumns().
     * Values are copied as text by position. The column named status at index 10 goes to
     * setEntityStatus, and status_stage at 22 goes to setStatus, so moving either name in the
     * array swaps what those setters receive.
     */
    public static Opportunity opportunityFromCursor(final Cursor cursor) {
        Opportunity record = new Opportunity();
        record.setSalesRepresentative(cursor.getString(0));
        record.setProbability(cursor.getString(1));
        record.setDaysOpen(cursor.getString(2));
        record.setCurrencyName(cursor.getString(3));
        record.setExchangeRate(cursor.getString(4));
        record.setProjectedTotal(cursor.getString(5));
        record.setRangeLow(cursor.getString(6));
        record.setRangeHigh(cursor.getString(7));
        record.setWeightedTotal(cursor.getString(8));
        record.setIsBudgetApproved(cursor.getString(9));
        record.setEntityStatus(cursor.getString(10));
        record.setCompanyName(cursor.getString(11));
        record.setLeadSource(cursor.getString(12));
        record.setActionItem(cursor.getString(13));
        // internal_id is at index 14 in this projection, so it can't be read from a fixed front
        // slot as it can for quotes.
        record.setInternalId(cursor.getString(14));
        record.setDetails(cursor.getString(15));
        record.setOpportunityNumber(cursor.getString(16));
        record.setCreatedDate(cursor.getString(17));
        record.setWinLossReason(cursor.getString(18));
        record.setExpectedCloseDate(cursor.getString(19));
        record.setStatusId(cursor.getString(20));
        record.setTitle(cursor.getString(21));
        record.setStatus(cursor.getString(22));
        record.setCompanyInternalId(cursor.getString(23));
        record.setWinLossReasonId(cursor.getString(24));
        record.setSalesRepId(cursor.getString(25));
        return record;
    } // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="Quote Columns & Mapper">
    public static String[] quoteColumns() {
        // There are twenty-one names, indexes 0 to 20, starting with internal_id and ending with
        // the sales rep name and id.
        return new String[]{"internal_id", "transaction_id",
            "entity", "entity_internal_id",
            "entity_status", "probability",
            "memo", "discount_total", "tax_total", "total",
            "shipping_cost", "transaction_date", "due_date",
            "expected_close_date", "department", "quote_class",
            "billing_schedule", "status_id",
            "status_stage", "sales_rep", "sales_rep_id"};
    }

    /**
     * Builds a Quote from the current row of a cursor queried with quoteColumns(). Every value is
     * copied as text. status_id at 17 goes to setEntityStatusId and status_stage at 18 goes to
     * setStatus, again matched purely by position.
     */
    public static Quote quoteFromCursor(final Cursor cursor) {
        Quote record = new Quote();
        record.setInternalId(cursor.getString(0));
        record.setTransactionId(cursor.getString(1));
        record.setEntity(cursor.getString(2));
        record.setEntityInternalId(cursor.getString(3));
        record.setEntityStatus(cursor.getString(4));
        record.setProbability(cursor.getString(5));
        record.setMemo(cursor.getString(6));
        // Discount, tax, total and shipping amounts stay as strings, so no rounding or number
        // parsing happens here.
        record.setDiscountTotal(cursor.getString(7));
        record.setTaxTotal(cursor.getString(8));
        record.setTotal(cursor.getString(9));
        record.setShippingCost(cursor.getString(10));
        record.setTransactionDate(cursor.getString(11));
        record.setDueDate(cursor.getString(12));
        record.setExpectedCloseDate(cursor.getString(13));
        record.setDepartment(cursor.getString(14));
        record.setQuoteClass(cursor.getString(15));
        record.setBillingSchedule(cursor.getString(16));
        record.setEntityStatusId(cursor.getString(17));
        record.setStatus(cursor.getString(18));
        record.setSalesRep(cursor.getString(19));
        record.setSalesRepId(cursor.getString(20));
        return record;
    }
    // </editor-fold>



    // <editor-fold defaultstate="collapsed" desc="Phone Call Columns & Mapper">

    public static String[] phoneCallColumns() {
        // There are thirty-one names, indexes 0 to 30. The list shares its opening with
        // taskColumns, but tasks insert due_date at 10 and several more columns, so the two index
        // sets can't be swapped from end_date onward.
        return new String[]{
            "access_level",
            "assigned",
            "assigned_internal_id",
            "company",
            "company_internal_id",
            "completed_date",
            "contact",
            "contact_internal_id",
            "created_date",
            "custom_form_internal_id",
            "end_date",
            "internal_id",
            "last_modified_date",
            "message",
            "milestone",
            "milestone_internal_id",
            "owner",
            "owner_internal_id",
            "priority",
            "reminder_minutes",
            "reminder_type",
            "send_email",
            "start_date",
            "status",
            "support_case_internal_id",
            "timed_event",
            "title",
            "transaction_name",
            "transaction_internal_id",
            "phone",
            "push_to_google"
        };
    }

    /**
     * Builds a PhoneCall from the current row of a cursor queried with phoneCallColumns().
     * access_level is a boolean here, true for "1", while calendar events and custom fields keep
     * it as text. Columns whose names end in internal_id go through TextHelper.parseInteger,
     * except the call's own internal_id at 11, which stays text. Date columns go through
     * DateUtils.parseEpochSeconds.
     */
    public static PhoneCall phoneCallFromCursor(final Cursor cursor) {
        PhoneCall record = new PhoneCall();
        record.setAccessLevel("1".equals(cursor.getString(0)));
        record.setAssigned(cursor.getString(1));
        record.setAssignedInternalId(TextHelper.parseInteger(cursor.getString(2)));
        record.setCompany(cursor.getString(3));
        record.setCompanyInternalId(TextHelper.parseInteger(cursor.getString(4)));
        record.setCompletedDate(DateUtils.parseEpochSeconds(cursor.getString(5)));
        record.setContact(cursor.getString(6));
        record.setContactInternalId(TextHelper.parseInteger(cursor.getString(7)));
        record.setCreatedDate(DateUtils.parseEpochSeconds(cursor.getString(8)));
        record.setCustomFormInternalId(TextHelper.parseInteger(cursor.getString(9)));
        record.setEndDate(DateUtils.parseEpochSeconds(cursor.getString(10)));
        record.setInternalId(cursor.getString(11));
        record.setLastModifiedDate(DateUtils.parseEpochSeconds(cursor.getString(12)));
        record.setMessage(cursor.getString(13));
        record.setMilestone(cursor.getString(14));
        record.setMilestoneInternalId(TextHelper.parseInteger(cursor.getString(15)));
        record.setOwner(cursor.getString(16));
        record.setOwnerInternalId(TextHelper.parseInteger(cursor.getString(17)));
        record.setPriority(cursor.getString(18));
        record.setReminderMinutes(cursor.getString(19));
        record.setReminderType(cursor.getString(20));
        // send_email and timed_event use the same "1" test, so an empty or null column reads as
        // false.
        record.setSendEmail("1".equals(cursor.getString(21)));
        record.setStartDate(DateUtils.parseEpochSeconds(cursor.getString(22)));
        record.setStatus(cursor.getString(23));
        record.setSupportCaseInternalId(TextHelper.parseInteger(cursor.getString(24)));
        record.setTimedEvent("1".equals(cursor.getString(25)));
        record.setTitle(cursor.getString(26));
        record.setTransaction(cursor.getString(27));
        record.setTransactionInternalId(TextHelper.parseInteger(cursor.getString(28)));
        record.setPhone(cursor.getString(29));
        // push_to_google is the last column, index 30, matching the end of phoneCallColumns.
        record.setPushToGoogle("1".equals(cursor.getString(30)));
        return record;
    }

    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="Task Columns & Mapper">
    public static String[] taskColumns() {
        // There are thirty-seven names, indexes 0 to 36. Compared with phoneCallColumns, this list
        // adds due_date, the estimated-time, parent and percent columns, and time_remaining, and
        // it has no phone column.
        return new String[]{
            "access_level",
            "assigned",
            "assigned_internal_id",
            "company",
            "company_internal_id",
            "completed_date",
            "contact",
            "contact_internal_id",
            "created_date",
            "custom_form_internal_id",
            "due_date",
            "end_date",
            "estimated_time",
            "estimated_time_override",
            "internal_id",
            "last_modified_date",
            "message",
            "milestone",
            "milestone_internal_id",
            "owner",
            "owner_internal_id",
            "parent_internal_id",
            "percent_complete",
            "percent_time_complete",
            "priority",
            "reminder_minutes",
            "reminder_type",
            "send_email",
            "start_date",
            "status",
            "support_case_internal_id",
            "timed_event",
            "time_remaining",
            "title",
            "transaction_name",
            "transaction_internal_id",
            "push_to_google"
        };
    }

    /**
     * Builds a Task from the current row of a cursor queried with taskColumns(). The conversions
     * follow the phone call mapper: "1" flags become booleans, internal_id columns other than the
     * task's own at 14 are parsed as integers, and dates are parsed from epoch-seconds text.
     * Because of the extra columns, the same field sits at a different index, for example status
     * is 29 here but 23 for phone calls.
     */
    public static Task taskFromCursor(final Cursor cursor) {
        Task record = new Task();
        record.setAccessLevel("1".equals(cursor.getString(0)));
        record.setAssigned(cursor.getString(1));
        record.setAssignedInternalId(TextHelper.parseInteger(cursor.getString(2)));
        record.setCompany(cursor.getString(3));
        record.setCompanyInternalId(TextHelper.parseInteger(cursor.getString(4)));
        record.setCompletedDate(DateUtils.parseEpochSeconds(cursor.getString(5)));
        record.setContact(cursor.getString(6));
        record.setContactInternalId(TextHelper.parseInteger(cursor.getString(7)));
        record.setCreatedDate(DateUtils.parseEpochSeconds(cursor.getString(8)));
        record.setCustomFormInternalId(TextHelper.parseInteger(cursor.getString(9)));
        record.setDueDate(DateUtils.parseEpochSeconds(cursor.getString(10)));
        record.setEndDate(DateUtils.parseEpochSeconds(cursor.getString(11)));
        // Estimated time, its override and time_remaining at 32 stay as text, while the two
        // percent columns below are parsed as numbers.
        record.setEstimatedTime(cursor.getString(12));
        record.setEstimatedTimeOverride(cursor.getString(13));
        record.setInternalId(cursor.getString(14));
        record.setLastModifiedDate(DateUtils.parseEpochSeconds(cursor.getString(15)));
        record.setMessage(cursor.getString(16));
        record.setMilestone(cursor.getString(17));
        record.setMilestoneInternalId(TextHelper.parseInteger(cursor.getString(18)));
        record.setOwner(cursor.getString(19));
        record.setOwnerInternalId(TextHelper.parseInteger(cursor.getString(20)));
        // parent_internal_id at 21 is the only internal-id column in tasks with no counterpart in
        // phone calls, and it takes the same integer parse.
        record.setParentInternalId(TextHelper.parseInteger(cursor.getString(21)));
        // percent_complete and percent_time_complete at 22 and 23 go through
        // TextHelper.parseDouble, so they reach the bean as doubles, not the integers used for
        // ids.
        record.setPercentComplete(TextHelper.parseDouble(cursor.getString(22)));
        record.setPercentTimeComplete(TextHelper.parseDouble(cursor.getString(23)));
        record.setPriority(cursor.getString(24));
        record.setReminderMinutes(cursor.getString(25));
        record.setReminderType(cursor.getString(26));
        record.setSendEmail("1".equals(cursor.getString(27)));
        record.setStartDate(DateUtils.parseEpochSeconds(cursor.getString(28)));
        record.setStatus(cursor.getString(29));
        record.setSupportCaseInternalId(TextHelper.parseInteger(cursor.getString(30)));
        record.setTimedEvent("1".equals(cursor.getString(31)));
        record.setTimeRemaining(cursor.getString(32));
        record.setTitle(cursor.getString(33));
        record.setTransaction(cursor.getString(34));
        record.setTransactionInternalId(TextHelper.parseInteger(cursor.getString(35)));
        // push_to_google is the last column, index 36, matching the final name in taskColumns.
        record.setPushToGoogle("1".equals(cursor.getString(36)));
        return record;
    }

    // </editor-fold>
}
