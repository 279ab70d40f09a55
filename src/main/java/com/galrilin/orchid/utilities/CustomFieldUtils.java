package com.galrilin.orchid.utilities;

import com.galrilin.orchid.activity.generic.MasterActivity;
import com.galrilin.orchid.beans.CustomField;
import com.galrilin.orchid.beans.CustomFieldData;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.dataholder.ApplicationStateData;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Static helpers for custom field lookup, range validation and request encoding; the shared state
 * is read once when the class loads.
 */
public final class CustomFieldUtils
{
    private static ApplicationStateData appState = ApplicationStateData.getInstance();

    /**
     * Matches on internal id ignoring case and returns the first match; null when the list is null
     * or nothing matches. Every item and the field must have a non-null internal id.
     */
    public static CustomFieldData findFieldData(CustomField field, List<CustomFieldData> fieldDataItems)
    {
        if (fieldDataItems == null)
        {
            return null;
        }

        for (CustomFieldData rawData : fieldDataItems)
        {
            if (rawData.getFieldInternalId().equalsIgnoreCase(field.getFieldInternalId()))
            {
                return rawData;
            }
        }

        return null;
    }

    /**
     * Range check with the limits themselves shown in the message.
     */
    private static String getRangeErrorMessage(String fieldName,
            Comparable value,
            Comparable minValue,
            Comparable maxValue)
    {
        return buildRangeErrorMessage(fieldName, value, minValue, maxValue, null);
    }

    /**
     * Returns an empty string when the value is in range, or when both limits are null. A null
     * limit means no bound on that side. A null value, one that failed to parse, is invalid when
     * any limit is set. maxValueDisplay, when given, replaces only the printed upper
     * limit, not the one used in the comparison.
     */
    private static String buildRangeErrorMessage(String fieldName,
            Comparable value,
            Comparable minValue,
            Comparable maxValue,
            String maxValueDisplay)
    {

        if (value == null)
        {
            return (minValue != null || maxValue != null) ? "Invalid value for " + fieldName : "";
        }

        boolean invalidRange = false;
        if (minValue != null)
        {
            // Both bounds are inclusive: a value equal to a limit passes.
            invalidRange = value.compareTo(minValue) < 0;
        }
        if (maxValue != null)
        {
            invalidRange = invalidRange || value.compareTo(maxValue) > 0;
        }

        if (invalidRange)
        {
            if (minValue != null && maxValue != null)
            {
                return "Invalid value for " + fieldName + " (must be between " + minValue + " and "
                        + (maxValueDisplay != null ? maxValueDisplay : maxValue) + ")";
            }
            else if (minValue != null)
            {
                return "Invalid value for " + fieldName + " (must be at least " + minValue + ")";
            }
            else if (maxValue != null)
            {
                return "Invalid value for " + fieldName + " (must be at most "
                        + (maxValueDisplay != null ? maxValueDisplay : maxValue) + ")";
            }
        }

        return "";
    }

    /**
     * Checks each custom field value against the minimum and maximum values of its field
     * 
     * @param customFields Custom field data to validate
     * @return The first validation error message, or an empty string if all values are valid
     */
    public static String validateCustomFields(List<CustomFieldData> customFields)
    {

        // Fields whose parent definition cannot be resolved are skipped, so they are never
        // validated.
        for (CustomFieldData customField : customFields)
        {
            if (!ensureParentField(customField))
            {
                continue;
            }

            CustomField parentField = customField.getParentField();

            String value = customField.getFieldValue();
            // An empty value is treated as not entered and skips range checks.
            if (value == null || value.length() <= 0)
            {
                continue;
            }

            String fieldType = parentField.getFieldType();
            // Missing limits become empty strings so the parsers below can treat them as absent.
            String minimumValue = (parentField.getMinValue() == null || parentField.getMinValue().length() == 0) ? ""
                    : parentField.getMinValue();
            String maximumValue = (parentField.getMaxValue() == null || parentField.getMaxValue().length() == 0) ? ""
                    : parentField.getMaxValue();
            String errorMessage = "";

            // Type names for date, time and datetime are matched ignoring case. The numeric types
            // further down are matched exactly.
            if (fieldType.equalsIgnoreCase("_date"))
            {
                // The value is normalised to the full ISO date-time format before parsing. The
                // limits are first converted from the server's date form, so all three compare as
                // Date instances.
                Date dateValue = DateUtils.parseIsoDateTime(DateUtils
                        .normalizeIsoDate(value));
                Date minDateValue = DateUtils.parseIsoDateTime(DateUtils
                        .normalizeIsoDate(DateUtils.toIsoDateString(minimumValue, true)));
                Date maxDateValue = DateUtils.parseIsoDateTime(DateUtils
                        .normalizeIsoDate(DateUtils.toIsoDateString(maximumValue, true)));
                // If the value fails to parse it is null, and with any limit present it is reported
                // as invalid.
                errorMessage = getRangeErrorMessage(parentField.getFieldLabel(), dateValue, minDateValue,
                        maxDateValue);
            }
            else if (fieldType.equalsIgnoreCase("_timeOfDay"))
            {
                // Only the time of day is parsed, so the comparison works on times sharing the
                // same default date.
                Date timeValue = DateUtils.parseIsoDateTime(DateUtils.convertTimeAmPmToIso(value));
                Date minTimeValue = DateUtils.parseIsoDateTime(DateUtils
                        .convertTimeAmPmToIso(DateUtils.formatServerTime(minimumValue, true)));
                Date maxTimeValue = DateUtils.parseIsoDateTime(DateUtils
                        .convertTimeAmPmToIso(DateUtils.formatServerTime(maximumValue, true)));
                errorMessage = getRangeErrorMessage(parentField.getFieldLabel(), timeValue, minTimeValue,
                        maxTimeValue);
            }
            else if (fieldType.equalsIgnoreCase("_datetime"))
            {
                Date dateTimeValue = DateUtils.parseIsoDateTime(DateUtils
                        .toIsoDateTimeString(value));
                Date minDateTimeValue = DateUtils.parseIsoDateTime(DateUtils
                        .toIsoDateTimeString(DateUtils.formatServerDateTime(minimumValue, true)));
                Date maxDateTimeValue = DateUtils.parseIsoDateTime(DateUtils
                        .toIsoDateTimeString(DateUtils.formatServerDateTime(maximumValue, true)));
                errorMessage = getRangeErrorMessage(parentField.getFieldLabel(), dateTimeValue, minDateTimeValue,
                        maxDateTimeValue);
            }
            else if (fieldType.equalsIgnoreCase("_currency"))
            {
                BigDecimal currencyValue = TextHelper.parseBigDecimal(value);
                BigDecimal minCurrencyValue = TextHelper.parseBigDecimal(minimumValue);
                BigDecimal maxCurrencyValue = TextHelper.parseBigDecimal(maximumValue);
                boolean hasLimit = (minCurrencyValue != null || maxCurrencyValue != null);
                String maxValueOverride = null;
                // Without configured limits, currency is still capped at 15 integer and 15
                // fractional digits. A readable grouped form is shown in the message instead of
                // the raw BigDecimal.
                if (!hasLimit)
                {
                    maxCurrencyValue = new BigDecimal("999999999999999.999999999999999");
                    maxValueOverride = "999,999,999,999,999.999999999999999";
                }
                errorMessage = buildRangeErrorMessage(parentField.getFieldLabel(), currencyValue, minCurrencyValue,
                        maxCurrencyValue, maxValueOverride);
            }
            else if (fieldType.equals("_decimalNumber") || fieldType.equals("_percent"))
            {
                BigDecimal value1 = TextHelper.parseBigDecimal(value);
                BigDecimal value1Min = TextHelper.parseBigDecimal(minimumValue);
                BigDecimal value1Max = TextHelper.parseBigDecimal(maximumValue);
                boolean hasLimit = (value1Min != null || value1Max != null);
                // Percent fields with no configured limits default to an inclusive 0..100 range.
                // Decimal fields with no limits are left unbounded.
                if (fieldType.equals("_percent") && !hasLimit)
                {
                    value1Min = new BigDecimal(0);
                    value1Max = new BigDecimal(100);
                }
                errorMessage = getRangeErrorMessage(parentField.getFieldLabel(), value1, value1Min, value1Max);
            }
            else if (fieldType.equals("_integerNumber"))
            {
                BigInteger value1 = TextHelper.parseBigInteger(value);
                BigInteger value1Min = TextHelper.parseBigInteger(minimumValue);
                BigInteger value1Max = TextHelper.parseBigInteger(maximumValue);
                errorMessage = getRangeErrorMessage(parentField.getFieldLabel(), value1, value1Min, value1Max);
            }

            // Validation stops at the first failing field, so only one message is reported at a
            // time.
            if (errorMessage.length() > 0)
            {
                return errorMessage;
            }
        }

        return "";
    }

    /**
     * Filter the custom fields of the logged in user with the provided criteria
     * 
     * @param activity Activity used to look up the custom fields of the user
     * @param appliesToType Primary applies to type criteria to apply to the
     *            filter
     * @param allowReadOnly Whether or not to include read only custom fields in
     *            the filtered result set
     * @return List of filtered custom fields
     */

    public static List<CustomField> filterCustomFields(MasterActivity activity,
            String appliesToType,
            boolean allowReadOnly)
    {

        // Start time is kept only for the debug timing log below.
        long startTime = System.currentTimeMillis();

        // Custom field definitions are scoped to the logged-in user's role and user id; a login
        // must exist here.
        List<CustomField> customFields = activity.getDbAdapter().getCustomFields(appState.getLogin()
                .getUserRoleInternalId(), appState.getLogin().getUserId().toString());
        AppLog.verbose(CustomFieldUtils.class.toString(), "Filtering custom fields from " + customFields
                + " for : " + appliesToType);
        List<CustomField> filteredCustomFields = new ArrayList<CustomField>();

        for (CustomField customField : customFields)
        {
            if (customField.isViewable())
            {

                // Read-only means viewable but not editable. Such fields are dropped unless the
                // caller allows them.
                if (!allowReadOnly && !customField.isEditable())
                {
                    continue;
                }

                // Only return custom fields that apply to the requested type
                if ((customField.isAppliesToCase() && appliesToType.equalsIgnoreCase("case"))
                        || (customField.isAppliesToContact() && appliesToType
                                .equalsIgnoreCase("contact"))
                        || (customField.isAppliesToCustomer() && appliesToType
                                .equalsIgnoreCase("customer"))
                        || (customField.isAppliesToOpportunity() && appliesToType
                                .equalsIgnoreCase("opportunity"))
                        || (customField.isAppliesToQuote() && appliesToType
                                .equalsIgnoreCase("quote")))
                {

                    filteredCustomFields.add(customField);
                }
            }

        }

        AppLog.verbose(CustomFieldUtils.class.toString(), "Filter result : " + filteredCustomFields);
        AppLog.debug(CustomFieldUtils.class.toString(), "Filtering custom fields took "
                + (System.currentTimeMillis() - startTime) + " ms");

        return filteredCustomFields;

    }

    /**
     * Add custom field data to the existing request parameters, for passing to the server
     * 
     * @param customFields List of custom object to iterate over
     * @param params Reference to the actual request parameter object
     */
    public static void addCustomFieldParams(List<CustomFieldData> customFields,
            List<NameValuePair> params)
    {

        // count numbers only the fields actually sent, so indexes are 1-based and contiguous
        // across the four parameter names.
        int count = 0;
        for (CustomFieldData customField : customFields)
        {
            boolean includeCustomField = false;

            // A non-empty value wins over a deletion mark. A field with neither is not sent.
            if (customField.getFieldValue() != null && customField.getFieldValue().length() > 0)
            {
                includeCustomField = true;
                params.add(new BasicNameValuePair("custParamVal_" + (count + 1), customField
                        .getFieldValue()));
            }
            else if (customField.isMarkedForDeletion())
            {
                includeCustomField = true;
                params.add(new BasicNameValuePair("custParamRemove_" + (count + 1), "true"));
            }

            if (!includeCustomField)
            {
                continue;
            }

            // The value or remove parameter is already added before this check. If the parent
            // field is missing, that parameter is taken back out and count is not advanced, so
            // the next included field uses the same index.
            if (!ensureParentField(customField))
            {
                params.remove(params.size() - 1);
                continue;
            }

            params.add(new BasicNameValuePair("custParamType_" + (count + 1), customField.getParentField()
                    .getFieldType()));
            params.add(new BasicNameValuePair("custParamId_" + (count + 1), customField.getFieldInternalId()));
            count++;
        }

        // Always appended, even as "0", so the server knows how many indexed groups to read.
        params.add(new BasicNameValuePair("custParamCount", "" + count));
    }

    /**
     * Tries to make sure there's a valid parent field defined on the custom field object
     * 
     * @param customField CustomFieldData to verify existence of parent field
     * @return true if parent field is valid, false if no valid parent field exists
     */
    private static boolean ensureParentField(CustomFieldData customField)
    {
        if (customField.getParentField() == null)
        {
            Login loginDetails = ApplicationStateData.getInstance().getLogin();

            CustomField parentField = (loginDetails == null ? null
                    : appState.getDbAdapter().getCustomField(customField.getFieldInternalId(),
                            loginDetails.getUserRoleInternalId(), loginDetails.getUserId().toString()));

            customField.setParentField(parentField);
        }

        return (customField.getParentField() != null);
    }
}
