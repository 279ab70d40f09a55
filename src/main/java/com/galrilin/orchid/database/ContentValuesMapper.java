/*
 * Converts the app's bean objects into Android ContentValues whose keys are the database column
 * names, so callers can pass them straight to insert or update calls. There are two styles of
 * method. The first group fills a ContentValues supplied by the caller, takes the role and user
 * ids as strings, and returns that same instance. The later group allocates a fresh instance and
 * reads the user and role ids from a Login. Where an isForUpdate flag is taken, internal_id, and
 * for several tables the role and user ids, are written only when building values for a create.
 * Date fields of calendar events, phone calls and tasks pass through DateUtils.toEpochSeconds, and
 * several boolean flags are stored as the text "true" or "false".
 */
package com.galrilin.orchid.database;

import android.content.ContentValues;

import com.galrilin.orchid.beans.ApproveTimeBean;
import com.galrilin.orchid.beans.BusinessCard;
import com.galrilin.orchid.beans.CalendarEvent;
import com.galrilin.orchid.beans.CalendarEventAttendee;
import com.galrilin.orchid.beans.Case;
import com.galrilin.orchid.beans.Contact;
import com.galrilin.orchid.beans.Customer;
import com.galrilin.orchid.beans.InventoryItem;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.beans.MyTimeTrackBean;
import com.galrilin.orchid.beans.Opportunity;
import com.galrilin.orchid.beans.PhoneCall;
import com.galrilin.orchid.beans.PhoneCallContact;
import com.galrilin.orchid.beans.Quote;
import com.galrilin.orchid.beans.Task;
import com.galrilin.orchid.beans.TaskContact;
import com.galrilin.orchid.utilities.DateUtils;
import com.galrilin.orchid.utilities.TextHelper;

/**
 * Mapper used to map beans to ContentValues for write operations on the DB.
 */
public final class ContentValuesMapper {

    /**
     * Fills the caller's ContentValues with every time entry column and returns the same instance.
     * There is no isForUpdate flag, so internalID, role_id and user_id are written on every call,
     * including calls whose values are used for an update. Keys already present in cv that are not
     * among these stay untouched, so a reused instance keeps them.
     */
    public static ContentValues toApproveTimeValues(ContentValues cv, final ApproveTimeBean bean,
            final String roleId, final String userId) {
        // Bean values
        cv.put("casetaskevent", bean.getCaseTaskEventName());
        cv.put("casetaskeventInternalID", bean.getCaseTaskEventInternalID());
        cv.put("class", bean.getClassItemName());
        cv.put("classInternalID", bean.getClassItemInternalID());
        cv.put("createdDate", bean.getCreatedDate());
        cv.put("customForm", bean.getCustomFormName());
        cv.put("customFormInternalID", bean.getCustomFormInternalID());
        cv.put("customer", bean.getCustomerName());
        cv.put("customerInternalID", bean.getCustomerInternalID());
        cv.put("department", bean.getDepartmentName());
        cv.put("departmentInternalID", bean.getDepartmentInternalID());
        cv.put("employee", bean.getEmployeeName());
        cv.put("employeeInternalID", bean.getEmployeeInternalID());
        cv.put("externalID", bean.getExternalID());
        // The hours value is split into a unit column and a time span column. getHours() must
        // return a non-null object, or this line throws a NullPointerException before the
        // remaining columns are written.
        cv.put("hoursUnit", bean.getHours().getUnit());
        cv.put("hoursTimeSpan", bean.getHours().getTimeSpan());
        cv.put("internalID", bean.getInternalID());
        // Boolean flags in this method are stored as the text "true" or "false". Queries on
        // isBillable, overrideRate, paidExternally and supervisorApproval must therefore compare
        // against those strings, not against 1 or 0.
        cv.put("isBillable", bean.isBillable()?"true":"false");
        cv.put("item", bean.getItemName());
        cv.put("itemInternalID", bean.getItemInternalID());
        cv.put("lastModifiedDate", bean.getLastModifiedDate());
        cv.put("location", bean.getLocationName());
        cv.put("locationInternalID", bean.getLocationInternalID());
        cv.put("memo", bean.getMemo());
        cv.put("overrideRate", bean.isOverrideRate()?"true":"false");
        cv.put("paidExternally", bean.isPaidExternally()?"true":"false");
        cv.put("payrollItem", bean.getPayrollItemName());
        cv.put("payrollItemInternalID", bean.getPayrollItemInternalID());
        cv.put("price", bean.getPriceName());
        cv.put("priceInternalID", bean.getPriceInternalID());
        cv.put("rate", bean.getRate());
        cv.put("status", bean.getStatus());
        cv.put("subsidiary", bean.getSubsidiaryName());
        cv.put("subsidiaryInternalID", bean.getSubsidiaryInternalID());
        cv.put("supervisorApproval", bean.isSupervisorApproval()?"true":"false");
        cv.put("temporaryLocalJurisdiction", bean.getTemporaryLocalJurisdictionName());
        cv.put("temporaryLocalJurisdictionInternalID", bean.getTemporaryLocalJurisdictionInternalID());
        cv.put("temporaryStateJurisdiction", bean.getTemporaryStateJurisdictionName());
        cv.put("temporaryStateJurisdictionInternalID", bean.getTemporaryStateJurisdictionInternalID());
        cv.put("timeType", bean.getTimeType());
        cv.put("tranDate", bean.getTranDate());
        cv.put("workplace", bean.getWorkplaceName());
        cv.put("workplaceInternalID", bean.getWorkplaceInternalID());

        // Role and User IDs
        cv.put("role_id", roleId);
        // Tags the row with the role and user ids passed in by the caller; both are written
        // unconditionally in this mapper.
        cv.put("user_id", userId);

        // Result
        return cv;
    }

    /**
     * Writes the case content columns into cv and returns the same instance. The isForUpdate flag
     * decides whether the key and owner columns are added as well.
     */
    public static ContentValues toCaseValues(ContentValues cv, final Case caze,
            final String roleId, final String userId, final boolean isForUpdate) {
        cv.put("assigned", caze.getAssigned());
        cv.put("case_number", caze.getCaseNumber());
        cv.put("email", caze.getEmail());
        cv.put("item", caze.getItem());
        cv.put("origin", caze.getOrigin());
        cv.put("priority", caze.getPriority());
        cv.put("status", caze.getStatus());
        cv.put("title", caze.getTitle());
        cv.put("phone", caze.getPhone());
        cv.put("contact", caze.getContact());
        cv.put("issue", caze.getCaseIssue());
        cv.put("company", caze.getCompany());
        cv.put("start_date", caze.getStartDate());
        cv.put("created_date", caze.getCreatedDate());
        cv.put("lastModifiedDate", caze.getLastModifiedDate());
        cv.put("end_date", caze.getEndDate());
        cv.put("product", caze.getProduct());
        cv.put("module", caze.getModule());
        // isInactive is stored exactly as getInActive returns it, with no conversion to "true" or
        // "false".
        cv.put("isInactive", caze.getInActive());
        cv.put("last_reopened_date", caze.getLastReopenedDate());
        cv.put("case_type", caze.getCaseType());

        // The internal id columns for status, issue, priority, case type and company are stored
        // next to the display values written above, so the row keeps both the label and its
        // reference id.
        cv.put("status_internal_id", caze.getStatusInternalId());
        cv.put("issue_internal_id", caze.getIssueInternalId());
        cv.put("priority_internal_id", caze.getPriorityInternalId());
        cv.put("case_type_internal_id", caze.getCaseTypeInternalId());
        cv.put("company_internal_id", caze.getCompanyInternalId());

        cv.put("last_message_date", caze.getLastMessageDate());
        cv.put("assigned_id", caze.getAssignedId());

        // On update, internal_id, role_id and user_id are left out, so the statement changes only
        // content columns. A ContentValues reused from an earlier insert would still carry those
        // keys, because nothing in this method removes them.
        if(!isForUpdate) {
            cv.put("role_id", roleId);
            cv.put("user_id", userId);
            cv.put("internal_id", caze.getInternalId());
        }

        return cv;
    }

    /**
     * Follows the same pattern as the case mapper: content columns are always written, and
     * internal_id plus the role and user ids only when isForUpdate is false.
     */
    public static ContentValues toContactValues(ContentValues cv, final Contact ct,
            final String roleId, final String userId, final boolean isForUpdate) {
        cv.put("entity_id", ct.getEntityId());
        cv.put("phone", ct.getPhone());
        cv.put("email", ct.getEmail());
        cv.put("default_address", ct.getDefaultAddress());
        cv.put("title", ct.getTitle());
        cv.put("company", ct.getCompany());
        cv.put("company_internal_id", ct.getCompanyInternalId());
        cv.put("alternate_email", ct.getAlternateEmail());
        cv.put("office_phone", ct.getOfficePhone());
        cv.put("home_phone", ct.getHomePhone());
        cv.put("mobile_phone", ct.getMobilePhone());
        cv.put("comments", ct.getComments());
        cv.put("fax", ct.getFax());
        cv.put("date_created", ct.getDateCreated());
        cv.put("lastModifiedDate", ct.getLastModifiedDate());
        // Reduces the inactive flag to "true" or "false". "true".equals(...) is false for null, so
        // a null value is stored as "false", and only the exact lowercase text "true" gives
        // "true". For example, "TRUE" and "yes" both become "false".
        cv.put("isInactive", ""+"true".equals(ct.getIsInactive()));
        cv.put("supervisor", ct.getSupervisor());
        cv.put("assistant", ct.getAssistant());
        cv.put("supervisor_phone", ct.getSupervisorPhone());
        cv.put("assistant_phone", ct.getAssistantPhone());
        cv.put("full_name", ct.getFullName());
        cv.put("first_name", ct.getFirstName());
        cv.put("last_name", ct.getLastName());

        if(!isForUpdate) {
            cv.put("internal_id", ct.getInternalId());
            cv.put("role_id", roleId);
            cv.put("user_id", userId);
        }
        return cv;
    }

    /**
     * Maps a customer onto its columns and returns cv. isForUpdate works as in the other mappers,
     * but on create the user id goes to a differently named column.
     */
    public static ContentValues toCustomerValues(ContentValues cv, final Customer cs,
            final String roleId, final String userId, final boolean isForUpdate) {
        // Customer values
        cv.put("access", cs.getAccess());
        cv.put("access_role", cs.getAccessRole());
        cv.put("address", cs.getAddress());
        cv.put("balance", cs.getBalance());
        cv.put("category", cs.getCategory());
        cv.put("click_stream", cs.getClickstream());
        cv.put("credit_hold_overwrite", cs.getCreditHoldOverride());
        cv.put("date_created", cs.getDateCreated());
        cv.put("days_overdue", cs.getDaysOverdue());
        cv.put("deposit_balance", cs.getDepositBalance());
        cv.put("email", cs.getEmail());
        cv.put("email_preference", cs.getEmailPreference());
        cv.put("email_transactions", cs.getEmailTransactions());
        cv.put("entity_status", cs.getEntityStatus());
        cv.put("fax", cs.getFax());
        cv.put("fax_transactions", cs.getFaxTransactions());
        cv.put("first_visit", cs.getFirstVisit());
        cv.put("global_subscription_status", cs.getGlobalsubscriptionstatus());
        cv.put("is_budget_approved", cs.getIsBudgetApproved());
        cv.put("keywords", cs.getKeywords());
        cv.put("last_page_visited", cs.getLastpagevisited());
        cv.put("last_visit", cs.getLastVisit());
        cv.put("lead_source", cs.getLeadSource());
        cv.put("name", cs.getName());
        cv.put("overdue_balance", cs.getOverdueBalance());
        cv.put("partner", cs.getPartner());
        cv.put("phone", cs.getPhone());
        cv.put("print_transactions", cs.getPrintTransactions());
        cv.put("sales_rep", cs.getSalesRep());
        cv.put("ship_complete", cs.getShipComplete());
        cv.put("taxable", cs.getTaxable());
        cv.put("unbilled_orders", cs.getUnbilledOrders());
        cv.put("url", cs.getUrl());
        cv.put("visits", cs.getVisits());
        cv.put("web_lead", cs.getWebLead());
        cv.put("territory", cs.getTerritory());
        cv.put("title", cs.getTitle());
        cv.put("print_on_check_as", cs.getPrintOnCheckAs());
        cv.put("alternate_phone", cs.getAlternatePhone());
        cv.put("home_phone", cs.getHomePhone());
        cv.put("mobile_phone", cs.getMobilePhone());
        cv.put("alternate_email", cs.getAlternateEmail());
        cv.put("language", cs.getLanguage());
        cv.put("comments", cs.getComments());
        cv.put("terms", cs.getTerms());
        cv.put("price_level", cs.getPriceLevel());
        cv.put("currency", cs.getCurrency());
        cv.put("start_date", cs.getStartDate());
        cv.put("shipping_item", cs.getShippingItems());
        cv.put("estimated_budget", cs.getEstimatedBudget());
        cv.put("sales_readiness", cs.getSalesReadiness());
        cv.put("buying_reason", cs.getBuyingReason());
        cv.put("buying_time_frame", cs.getBuyingTimeFrame());
        cv.put("is_person", cs.getIsPerson());
        cv.put("lastModifiedDate", cs.getLastModifiedDate());
        // isInactive is copied as the bean returns it, so whatever text form the bean holds is
        // what reaches the column.
        cv.put("isInactive", cs.getIsInactive());
        cv.put("company", cs.getCompanyName());
        cv.put("full_name", cs.getFullName());
        cv.put("first_name", cs.getFirstName());
        cv.put("last_name", cs.getLastName());
        cv.put("entity_id", cs.getEntityId());
        cv.put("sales_rep_id", cs.getSalesRepId());

        // Role & User IDs
        if(!isForUpdate) {
            // On create, this table receives the internal id, the role id and the caller's user
            // id, the last under the column named id. None of the three is written when
            // isForUpdate is true.
            cv.put("internal_id", cs.getInternalId());
            cv.put("role_id", roleId);
            cv.put("id", userId);
        }

        return cv;
    }

    /**
     * Inventory items have no isForUpdate flag, so internal_id, role_id and user_id are included
     * on every call. Values built here for an update also rewrite those columns.
     */
    public static ContentValues toInventoryItemValues(ContentValues cv, final InventoryItem item,
            final String roleId, final String userId) {
        // Item values
        cv.put("internal_id", item.getInternalId());
        cv.put("item_id", item.getItemId());
        // Boolean.toString produces "true" or "false", the same text the time entry mappers write
        // with explicit ternaries, so all these flag columns can be read the same way.
        cv.put("isInactive", Boolean.toString(item.isInactive()));
        cv.put("upcCode", item.getUPCCode());
        cv.put("display_name", item.getStoreDisplayName());
        cv.put("vendor_name", item.getVendorName());
        cv.put("purchase_description", item.getPurchaseDescription());
        cv.put("preferred_vendor", item.getPreferredVendor());
        cv.put("sales_description", item.getSalesDescription());
        cv.put("currency", item.getCurrency());
        cv.put("shipping_cost", item.getShippingCost());
        cv.put("handling_cost", item.getHandlingCost());
        cv.put("weight", item.getWeight());
        cv.put("costing_method_display", item.getCostingMethodDisplay());
        cv.put("is_dropship_item", Boolean.toString(item.isDropShipItem()));
        cv.put("is_special_order_item", Boolean.toString(item.isSpecialOrderItem()));
        cv.put("manufacturer", item.getManufacturer());
        cv.put("purchase_price", item.getPurchasePrice());
        cv.put("reorder_multiple", item.getReorderMultiple());
        cv.put("total_value", item.getTotalValue());
        cv.put("average_cost", item.getAverageCost());
        cv.put("reorder_point", item.getReorderPoint());
        cv.put("preferred_stock_level", item.getPreferredStockLevel());
        cv.put("quantity_on_hand", item.getQuantityOnHand());
        cv.put("quantity_committed", item.getQuantityCommitted());
        cv.put("quantity_available", item.getQuantityAvailable());
        cv.put("quantity_back_ordered", item.getQuantityBackOrdered());
        cv.put("role_id", roleId);
        cv.put("user_id", userId);
        cv.put("parent_internal_id", item.getParentInternalId());
        cv.put("parent_name", item.getParentName());
        cv.put("weight_unit", item.getWeightUnit());

        return cv;
    }

    /**
     * Fills login columns into the caller's cv, with no update flag, so internal_id is always
     * written. getUserName() and getAccount() must be non-null, since the case conversions call
     * methods on them.
     */
    public static ContentValues toLoginValues(ContentValues cv, final Login l) {
        // Login values
        cv.put("username", l.getUserName().toLowerCase());
        cv.put("password", l.getPassword());
        // The account id is uppercased, for example "abc1" is stored as "ABC1", so lookups by
        // account must use upper case.
        cv.put("accountId", l.getAccount().toUpperCase());
        cv.put("last_remember_login", l.getRememberUser());
        cv.put("keep_signed_in", l.getKeepSignedIn());
        cv.put("user_domain", l.getUserDomain());
        cv.put("user_company", l.getUserCompany());
        cv.put("internal_id", l.getInternalId());
        cv.put("display_name", l.getDisplayName());
        cv.put("webservicesDomain", l.getWebservicesDomain());

        return cv;
    }

    /**
     * Writes a subset of the approve time columns into cv and returns it, leaving out custom form,
     * price, payroll, jurisdiction, subsidiary, workplace and similar fields. Like that mapper, it
     * always adds internalID, role_id and user_id, and it needs a non-null getHours().
     */
    public static ContentValues toMyTimeTrackValues(ContentValues cv, MyTimeTrackBean bean,
            final String roleId, final String userId) {
        cv.put("casetaskevent", bean.getCaseTaskEventName());
        cv.put("casetaskeventInternalID", bean.getCaseTaskEventInternalID());
        cv.put("createdDate", bean.getCreatedDate());
        cv.put("customer", bean.getCustomerName());
        cv.put("customerInternalID", bean.getCustomerInternalID());
        cv.put("employee", bean.getEmployeeName());
        cv.put("employeeInternalID", bean.getEmployeeInternalID());
        cv.put("hoursUnit", bean.getHours().getUnit());
        cv.put("hoursTimeSpan", bean.getHours().getTimeSpan());
        cv.put("internalID", bean.getInternalID());
        // Flags are stored as "true"/"false" text, the same representation toApproveTimeValues
        // uses for its matching columns.
        cv.put("isBillable", bean.isBillable() ? "true" : "false");
        cv.put("item", bean.getItemName());
        cv.put("itemInternalID", bean.getItemInternalID());
        cv.put("lastModifiedDate", bean.getLastModifiedDate());
        cv.put("memo", bean.getMemo());
        cv.put("paidExternally", bean.isPaidExternally() ? "true" : "false");
        cv.put("department", bean.getDepartmentName());
        cv.put("departmentInternalID", bean.getDepartmentInternalID());
        cv.put("item", bean.getItemName());
        cv.put("itemInternalID", bean.getItemInternalID());
        cv.put("location", bean.getLocationName());
        cv.put("locationInternalID", bean.getLocationInternalID());
        cv.put("class", bean.getClassitemName());
        cv.put("classInternalID", bean.getClassitemInternalID());
        cv.put("supervisorApproval", bean.isSupervisorApproval() ? "true" : "false");
        cv.put("tranDate", bean.getTranDate());

        // Role and User IDs
        cv.put("role_id", roleId);
        cv.put("user_id", userId);

        // Result
        return cv;
    }

    /**
     * Maps an opportunity. Content columns are always written; internal_id and the role and user
     * ids are written only on create.
     */
    public static ContentValues toOpportunityValues(ContentValues cv, final Opportunity op,
            final String roleId, final String userId, final boolean isForUpdate) {
        cv.put("company_internal_id", op.getCompanyInternalId());
        cv.put("sales_rep", op.getSalesRepresentative());
        cv.put("probability", op.getProbability());
        cv.put("days_open", op.getDaysOpen());
        cv.put("currency_name", op.getCurrencyName());
        cv.put("exchange_rate", op.getExchangeRate());
        cv.put("projected_total", op.getProjectedTotal());
        cv.put("range_low", op.getRangeLow());
        cv.put("range_high", op.getRangeHigh());
        cv.put("weighted_total", op.getWeightedTotal());
        cv.put("is_budget_approved", op.getIsBudgetApproved());
        // Two status columns come from different getters: status takes the entity status, while
        // status_stage takes getStatus. Keep them apart when adding or renaming fields.
        cv.put("status", op.getEntityStatus());
        cv.put("company_name", op.getCompanyName());
        cv.put("lead_source", op.getLeadSource());
        cv.put("action_item", op.getActionItem());
        cv.put("details", op.getDetails());
        cv.put("opportunity_number", op.getOpportunityNumber());
        cv.put("created_date", op.getCreatedDate());
        cv.put("win_loss_reason", op.getWinLossReason());
        cv.put("win_loss_reason_id", op.getWinLossReasonId());
        cv.put("expected_close_date", op.getExpectedCloseDate());
        cv.put("status_id", op.getStatusId());
        cv.put("title", op.getTitle());
        cv.put("status_stage", op.getStatus());
        cv.put("sales_rep_id", op.getSalesRepId());

        // Role & User IDs
        if(!isForUpdate) {
            cv.put("internal_id", op.getInternalId());
            cv.put("role_id", roleId);
            cv.put("user_id", userId);
        }

        return cv;
    }

    /**
     * Maps a quote the same way as opportunities, adding the key and owner columns only when
     * isForUpdate is false.
     */
    public static ContentValues toQuoteValues(ContentValues cv, final Quote quote,
            final String roleId, final String userId, final boolean isForUpdate) {
        cv.put("transaction_id", quote.getTransactionId());
        cv.put("entity", quote.getEntity());
        cv.put("entity_internal_id", quote.getEntityInternalId());
        cv.put("entity_status", quote.getEntityStatus());
        cv.put("probability", quote.getProbability());
        cv.put("memo", quote.getMemo());
        cv.put("discount_total", quote.getDiscountTotal());
        cv.put("tax_total", quote.getTaxTotal());
        cv.put("total", quote.getTotal());
        cv.put("shipping_cost", quote.getShippingCost());
        cv.put("transaction_date", quote.getTransactionDate());
        cv.put("due_date", quote.getDueDate());
        cv.put("expected_close_date", quote.getExpectedCloseDate());
        cv.put("billing_schedule", quote.getBillingSchedule());
        cv.put("quote_class", quote.getQuoteClass());
        cv.put("department", quote.getDepartment());
        // As with opportunities, status_id comes from the entity status id and status_stage from
        // getStatus.
        cv.put("status_id", quote.getEntityStatusId());
        cv.put("status_stage", quote.getStatus());
        cv.put("sales_rep", quote.getSalesRep());
        cv.put("sales_rep_id", quote.getSalesRepId());

        // Role & User IDs
        if(!isForUpdate) {
            cv.put("internal_id", quote.getInternalId());
            cv.put("role_id", roleId);
            cv.put("user_id", userId);
        }

        return cv;
    }

    /**
     * Allocates a new ContentValues holding the card's own columns, followed by the contact
     * columns that the contact mapper also writes. The user and role ids are read from the Login
     * rather than passed as parameters.
     */
    public static ContentValues toBusinessCardValues(final BusinessCard bc, final Login login, final boolean isForUpdate) {

        // Allocate CV
        ContentValues cv = new ContentValues();

        // Business card values
        cv.put("internal_id", bc.getInternalId());
        cv.put("user_id", login.getUserId());
        // role_id is parsed to an int here, so a null or non-numeric role internal id throws
        // NumberFormatException and no ContentValues is returned.
        cv.put("role_id", Integer.parseInt(login.getUserRoleInternalId()));
        cv.put("status", bc.getStatus());
        cv.put("created_date", bc.getCreatedDate());
        cv.put("notification_status", bc.getNotificationStatus());
        cv.put("message", bc.getMessage());
        cv.put("error_message", bc.getErrorMessage());
        cv.put("web", bc.getWeb());
        cv.put("state", bc.getState());
        cv.put("city", bc.getCity());
        cv.put("zip", bc.getZip());
        cv.put("country", bc.getCountry());

        // Contact values
        cv.put("entity_id", bc.getEntityId());
        cv.put("phone", bc.getPhone());
        cv.put("email", bc.getEmail());
        cv.put("default_address", bc.getDefaultAddress());
        cv.put("title", bc.getTitle());
        cv.put("company", bc.getCompany());
        cv.put("company_internal_id", bc.getCompanyInternalId());
        cv.put("alternate_email", bc.getAlternateEmail());
        cv.put("office_phone", bc.getOfficePhone());
        cv.put("home_phone", bc.getHomePhone());
        cv.put("mobile_phone", bc.getMobilePhone());
        cv.put("comments", bc.getComments());
        cv.put("fax", bc.getFax());
        cv.put("date_created", bc.getDateCreated());
        cv.put("lastModifiedDate", bc.getLastModifiedDate());
        // Follows the same rule as for contacts: null, or anything other than exactly "true", is
        // stored as "false".
        cv.put("isInactive", ""+"true".equals(bc.getIsInactive()));
        cv.put("supervisor", bc.getSupervisor());
        cv.put("assistant", bc.getAssistant());
        cv.put("secondary_phone", bc.getSecondarPhone());
        cv.put("assistant_phone", bc.getAssistantPhone());
        cv.put("full_name", bc.getFullName());
        cv.put("first_name", bc.getFirstName());
        cv.put("last_name", bc.getLastName());
        cv.put("orientation", bc.getOrientation());

        // Fill PK & externals IDs (create only)
        if(!isForUpdate) {
            cv.put("internal_id", bc.getInternalId());
            cv.put("role_id", login.getUserRoleInternalId());
            // intValue() requires getUserId() to be non-null. The number is written as its decimal
            // text, so 42 becomes "42".
            cv.put("user_id", Integer.toString(login.getUserId().intValue()));
            // The picture is written only on create, so values built with isForUpdate true leave
            // the stored picture in place while the other columns change.
            cv.put("picture", bc.getPicture());
        }

        // Return CV
        return cv;
    }

    /**
     * Builds a new attendee row linked to its event through event_id, which holds the event's
     * internal id. The attendee's own internal id is always written, since there is no update
     * flag.
     */
    public static ContentValues toCalendarEventAttendeeValues(final CalendarEvent event,
            final CalendarEventAttendee attendee, final Login login) {
        // Allocate CV
        ContentValues cv = new ContentValues();

        // Generic values
        cv.put("internal_id", attendee.getInternalId());
        cv.put("name", attendee.getName());
        cv.put("response", attendee.getResponse());
        cv.put("send_email", attendee.isSendEmail());
        cv.put("attendance", attendee.getAttendance());
        cv.put("event_id", event.getInternalId());
        // Concatenation with "" turns the user id into text. A null id becomes the four-character
        // string "null" rather than a SQL NULL.
        cv.put("user_id", ""+login.getUserId());
        cv.put("role_id", login.getUserRoleInternalId());
        cv.put("email", attendee.getEmail());

        // Return CV
        return cv;
    }

    /**
     * Allocates values for an event row. Date-like fields go through DateUtils.toEpochSeconds
     * before storage, and internal_id is added only when creating.
     */
    public static ContentValues toCalendarEventValues(final CalendarEvent ev, final Login login, final boolean isForUpdate) {

        // Allocate CV
        ContentValues cv = new ContentValues();

        // Generic values
        cv.put("name", ev.getTitle());
        cv.put("location", ev.getLocation());
        // Start, end, end-by, created, modified and series start dates all pass through the same
        // DateUtils conversion, so queries must compare them in that converted form.
        cv.put("time_start", DateUtils.toEpochSeconds(ev.getStartDate()));
        cv.put("time_end", DateUtils.toEpochSeconds(ev.getEndDate()));
        cv.put("description", ev.getDescription());
        cv.put("organizer", ev.getOrganizer());
        cv.put("role_id", ev.getRoleId());
        cv.put("user_id", ev.getUserId());

        // Recurrence specific values
        cv.put("frequency", ev.getFrequency());
        cv.put("end_by_date", DateUtils.toEpochSeconds(ev.getEndByDate()));
        // These three recurrence flags are put as the bean returns them, not converted to
        // "true"/"false" text as the first mappers do.
        cv.put("is_no_end_date", ev.isNoEndDate());
        cv.put("is_all_day_event", ev.isAllDayEvent());
        cv.put("is_timed_event", ev.isTimedEvent());
        cv.put("recurrence", ev.getRecurrence());
        // Flattens the day-of-week mask list into one text column. toString on a list gives "[A,
        // B]", and removing the brackets leaves "A, B". A single element [A] becomes "A", and both
        // an empty list and a null list are stored as "". Any bracket inside an element's own text
        // is removed as well.
        cv.put("recurrence_dow_masks",
                ev.getRecurrenceDowMaskList() != null ? ev.getRecurrenceDowMaskList().toString().replace("[","").replace("]","") : "");
        cv.put("recurrence_dow", ev.getRecurrenceDow());
        cv.put("recurrence_dow_im", ev.getRecurrenceDowim());

        // Reminder values
        cv.put("reminder_type", ev.getReminderType());
        cv.put("reminder_minutes", ev.getReminderMinutes());

        // Extra values
        cv.put("access_level", ev.getAccessLevel());
        cv.put("created_date", DateUtils.toEpochSeconds(ev.getCreatedDate()));
        cv.put("last_modified_date", DateUtils.toEpochSeconds(ev.getLastModifiedDate()));
        cv.put("organizer", ev.getOrganizer());
        cv.put("organizer_internal_id", ev.getOrganizerInternalId());
        cv.put("owner", ev.getOwner());
        cv.put("owner_internal_id", ev.getOwnerInternalId());
        cv.put("series_start_date", DateUtils.toEpochSeconds(ev.getSeriesStartDate()));
        cv.put("period", ev.getPeriod());
        cv.put("status", ev.getStatus());

        // Mobile values
        cv.put("user_id", login.getUserId());
        cv.put("role_id", login.getUserRoleInternalId());
        cv.put("push_to_google", ev.isPushToGoogle());

        // Fill PK for create only
        if(!isForUpdate) {
            // The key is written only when creating, so values built with isForUpdate true never
            // change the stored internal_id.
            cv.put("internal_id", ev.getInternalId());
        }

        // Return CV
        return cv;
    }

    /**
     * Has the same structure as the task mapper: content columns, then the Login's user and role
     * ids and the push flag, then internal_id for create only. Every date field passes through
     * DateUtils.toEpochSeconds.
     */
    public static ContentValues toPhoneCallValues(final PhoneCall phone, final Login login, final boolean isForUpdate) {
        // Allocate CV
        ContentValues cv = new ContentValues();

        // Generic values
        cv.put("access_level", phone.isAccessLevel());
        cv.put("assigned", phone.getAssigned());
        cv.put("assigned_internal_id", phone.getAssignedInternalId());
        cv.put("company", phone.getCompany());
        cv.put("company_internal_id", phone.getCompanyInternalId());
        cv.put("completed_date", DateUtils.toEpochSeconds(phone.getCompletedDate()));
        cv.put("contact", phone.getContact());
        cv.put("contact_internal_id", phone.getContactInternalId());
        cv.put("created_date", DateUtils.toEpochSeconds(phone.getCreatedDate()));
        cv.put("custom_form_internal_id", phone.getCustomFormInternalId());
        cv.put("end_date", DateUtils.toEpochSeconds(phone.getEndDate()));
        cv.put("last_modified_date", DateUtils.toEpochSeconds(phone.getLastModifiedDate()));
        cv.put("message", phone.getMessage());
        cv.put("milestone", phone.getMilestone());
        cv.put("milestone_internal_id", phone.getMilestoneInternalId());
        cv.put("owner", phone.getOwner());
        cv.put("owner_internal_id", phone.getOwnerInternalId());
        cv.put("priority", phone.getPriority());
        cv.put("reminder_minutes", phone.getReminderMinutes());
        cv.put("reminder_type", phone.getReminderType());
        cv.put("send_email", phone.isSendEmail());
        cv.put("start_date", DateUtils.toEpochSeconds(phone.getStartDate()));
        cv.put("status", phone.getStatus());
        cv.put("support_case_internal_id", phone.getSupportCaseInternalId());
        cv.put("timed_event", phone.isTimedEvent());
        cv.put("title", phone.getTitle());
        cv.put("transaction_name", phone.getTransaction());
        cv.put("transaction_internal_id", phone.getTransactionInternalId());
        cv.put("phone", phone.getPhone());

        // Mobile values
        cv.put("user_id", TextHelper.toStringOrNull(login.getUserId()));
        cv.put("role_id", login.getUserRoleInternalId());
        cv.put("push_to_google", phone.isPushToGoogle());

        // Fill PK for create only
        if(!isForUpdate) {
            // internal_id is added only on create, as in the event and task mappers.
            cv.put("internal_id", phone.getInternalId());
        }

        // Return CV
        return cv;
    }

    /**
     * Builds a row linking a phone call to a contact and company. It carries no internal_id of its
     * own and has no update flag; the row points at its call through phone_call_internal_id.
     */
    public static ContentValues toPhoneCallContactValues(final PhoneCallContact pcc, final Login login) {
        // Allocate CV
        ContentValues cv = new ContentValues();

        // Generic values
        cv.put("phone_call_internal_id", pcc.getPhoneCallInternalId());
        cv.put("company_internal_id", pcc.getCompanyInternalId());
        cv.put("contact_internal_id", pcc.getContactInternalId());
        cv.put("company", pcc.getCompany());
        cv.put("contact", pcc.getContact());
        cv.put("email", pcc.getEmail());
        cv.put("phone", pcc.getPhone());

        // Mobile values
        cv.put("user_id", TextHelper.toStringOrNull(login.getUserId()));
        cv.put("role_id", login.getUserRoleInternalId());

        // Return CV
        return cv;
    }

    /**
     * Maps a task into a new ContentValues. It writes content columns, then the Login's user and
     * role ids and the push flag, and writes internal_id only when isForUpdate is false.
     */
    public static ContentValues toTaskValues(final Task task, final Login login, final boolean isForUpdate) {
        // Allocate CV
        ContentValues cv = new ContentValues();

        // Generic values
        cv.put("access_level", task.isAccessLevel());
        cv.put("assigned", task.getAssigned());
        cv.put("assigned_internal_id", task.getAssignedInternalId());
        cv.put("company", task.getCompany());
        cv.put("company_internal_id", task.getCompanyInternalId());
        cv.put("completed_date", DateUtils.toEpochSeconds(task.getCompletedDate()));
        cv.put("contact", task.getContact());
        cv.put("contact_internal_id", task.getContactInternalId());
        cv.put("created_date", DateUtils.toEpochSeconds(task.getCreatedDate()));
        cv.put("custom_form_internal_id", task.getCustomFormInternalId());
        // Due, end, start, created, completed and last modified dates go through
        // DateUtils.toEpochSeconds. estimated_time and time_remaining are copied as the bean holds
        // them.
        cv.put("due_date", DateUtils.toEpochSeconds(task.getDueDate()));
        cv.put("end_date", DateUtils.toEpochSeconds(task.getEndDate()));
        cv.put("estimated_time", task.getEstimatedTime());
        cv.put("estimated_time_override", task.getEstimatedTimeOverride());
        cv.put("last_modified_date", DateUtils.toEpochSeconds(task.getLastModifiedDate()));
        cv.put("message", task.getMessage());
        cv.put("milestone", task.getMilestone());
        cv.put("milestone_internal_id", task.getMilestoneInternalId());
        cv.put("owner", task.getOwner());
        cv.put("owner_internal_id", task.getOwnerInternalId());
        cv.put("parent_internal_id", task.getParentInternalId());
        cv.put("percent_complete", task.getPercentComplete());
        cv.put("percent_time_complete", task.getPercentTimeComplete());
        cv.put("priority", task.getPriority());
        cv.put("reminder_minutes", task.getReminderMinutes());
        cv.put("reminder_type", task.getReminderType());
        cv.put("send_email", task.isSendEmail());
        cv.put("start_date", DateUtils.toEpochSeconds(task.getStartDate()));
        cv.put("status", task.getStatus());
        cv.put("support_case_internal_id", task.getSupportCaseInternalId());
        cv.put("timed_event", task.isTimedEvent());
        cv.put("time_remaining", task.getTimeRemaining());
        cv.put("title", task.getTitle());
        cv.put("transaction_name", task.getTransaction());
        cv.put("transaction_internal_id", task.getTransactionInternalId());

        // Mobile values
        cv.put("user_id", TextHelper.toStringOrNull(login.getUserId()));
        cv.put("role_id", login.getUserRoleInternalId());
        cv.put("push_to_google", task.isPushToGoogle());

        // Fill PK for create only
        if(!isForUpdate) {
            // The key is written only on create, so an update built from these values leaves the
            // stored internal_id unchanged.
            cv.put("internal_id", task.getInternalId());
        }

        // Return CV
        return cv;
    }

    /**
     * Builds a row linking a task to a contact and company through task_internal_id. Unlike the
     * phone call link, it stores no email or phone, and it is always built for insert since there
     * is no update flag.
     */
    public static ContentValues toTaskContactValues(final TaskContact tc, final Login login) {
        // Allocate CV
        ContentValues cv = new ContentValues();

        // Generic values
        cv.put("task_internal_id", tc.getTaskInternalId());
        cv.put("company_internal_id", tc.getCompanyInternalId());
        cv.put("contact_internal_id", tc.getContactInternalId());
        cv.put("company", tc.getCompany());
        cv.put("contact", tc.getContact());
        cv.put("user_id", TextHelper.toStringOrNull(login.getUserId()));
        cv.put("role_id", login.getUserRoleInternalId());

        // Return CV
        return cv;
    }

}
