/*
 * Builds Android views for a list of custom fields, either as a read-only horizontal list or as an
 * editable vertical form, and fills them from stored field data. generateFieldViews clears the
 * target layout and inflates one row per shown field. It creates an input widget chosen by the
 * field type string and records each row in a FieldViewHolder keyed by its field. It then calls
 * bindFieldValues, which runs applyFieldValue on each row's value view and edit view to format
 * text and set visibility. A shared instance records when each prefix was last generated, so
 * needsRefresh can compare that time with lastUpdateTime set by markUpdated.
 */
package com.galrilin.orchid.utilities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.method.DialerKeyListener;
import android.text.method.DigitsKeyListener;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galrilin.orchid.beans.CustomField;
import com.galrilin.orchid.beans.CustomFieldData;
import com.talbemex.activity.R;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Its only constructor is private, so callers reach the refresh bookkeeping through getInstance.
 */
public final class CustomFieldUi implements Serializable {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static CustomFieldUi instance = new CustomFieldUi();
    /**
     * Starts at construction time, so a prefix generated later counts as fresh until markUpdated
     * moves this forward. For example, a generation at 1000 ms stores 1000, and a markUpdated at
     * 1500 ms makes needsRefresh return true.
     */
    private long lastUpdateTime = System.currentTimeMillis();
    /**
     * Maps keys built by buildKey to the time in milliseconds of the last generateFieldViews call
     * for that prefix and orientation.
     */
    private Map<String, Long> lastRefreshTimes = new HashMap<String, Long>();

    private CustomFieldUi() {
    }

    /**
     * The chosen EditText must be detached from the inflated template before editLayout.addView,
     * because Android refuses to add a view that already has a parent.
     */
    private static View removeChildView(ViewGroup parent, int id) {
        View child = parent.findViewById(id);
        parent.removeView(child);
        return child;
    }

    /**
     * For example, "orders" with horizontal true gives "orders_horizontal". A null prefix gives
     * "null_horizontal" by Java string concatenation.
     */
    private static String buildKey(String prefix, boolean horizontal) {
        String key = prefix;
        key += (horizontal ? "_horizontal" : "_vertical").intern();
        return key;
    }

    /**
     * Uses the same filter as generateFieldViews, so every field it visits has a holder in
     * fieldHolders. Horizontal mode shows only the formatted value view. Vertical mode hides the
     * value view and shows the edit widget and its layout.
     */
    private static void bindFieldValues(Activity context, List<CustomField> fields, List<CustomFieldData> data, Map<CustomField, FieldViewHolder> fieldHolders, boolean horizontal) {
        for (CustomField field : fields) {
            // Horizontal mode lists every viewable field, and vertical mode lists only fields that
            // are both viewable and editable.
            if (field.isViewable() && (horizontal || field.isEditable())) {
                CustomFieldData fieldData = CustomFieldUtils.findFieldData(field, data);
                FieldViewHolder holder = fieldHolders.get(field);
                holder.setData(fieldData);
                // applyEdit false produces the display form, such as masked passwords or a
                // trailing "%".
                applyFieldValue(holder.getValueView(), field, fieldData, false, horizontal);
                // Edit views are null for non-editable fields, but applyFieldValue returns before
                // touching the view in that case.
                applyFieldValue(holder.getEditView(), field, fieldData, true, horizontal);
                holder.getValueView().setVisibility(horizontal ? View.VISIBLE : View.GONE);
                if (holder.getEditView() != null) {
                    // The click and touch listeners read this tag back as the Activity that shows
                    // their dialogs.
                    holder.getEditView().setTag(context);
                }
                // Only editable fields have an edit view and edit layout, so these calls are
                // guarded. A horizontal editable field hides both.
                if (field.isEditable()) {
                    holder.getEditView().setVisibility(horizontal ? View.GONE : View.VISIBLE);
                    holder.getEditLayout().setVisibility(horizontal ? View.GONE : View.VISIBLE);
                }
                // The mandatory marker appears only in the vertical form and only for mandatory
                // fields.
                if (holder.getMandatoryView() != null) {
                    holder.getMandatoryView().setVisibility(horizontal || !field.isMandatory() ? View.GONE : View.VISIBLE);
                }
            }
        }
    }

    /**
     * Writes a formatted form of the stored value into fieldView. applyEdit selects the edit form
     * or the display form. In vertical mode, horizontal false also lets the field default replace
     * a missing stored value. Non-viewable fields, and edit requests for non-editable fields,
     * leave the view unchanged.
     */
    public static void applyFieldValue(View fieldView, CustomField field, CustomFieldData fieldData, boolean applyEdit, boolean horizontal) {
        if (applyEdit && !field.isEditable()) {
            return;
        }

        if (!field.isViewable()) {
            return;
        }

        // Missing data is treated the same as a missing stored value.
        String fieldValue = fieldData != null ? fieldData.getFieldValue() : null;

        // Based on the stored value only, before any default value is applied
        boolean dateToday = !horizontal && (fieldValue == null || fieldValue.length() == 0);

        // In the vertical edit form a non-empty stored value wins over the default. For example,
        // stored "" with default "5" gives "5", and stored "" with default "" gives null.
        if (applyEdit && !horizontal) {
            String defValue = field.getDefaultValue();
            if (fieldValue != null && fieldValue.length() > 0) {
                defValue = fieldValue;
            } else if (defValue == null || defValue.length() <= 0) {
                defValue = null;
            }
            fieldValue = defValue;
        }

        String fieldType = field.getFieldType();

        // Only phone, e-mail and hyperlink fields set a link type, and it is applied only to
        // display views.
        Integer autoLinkType = null;
        // The display form shows the text from TextHelper.toYesNo. The edit form instead sets the
        // checked state when that text equals "Yes", ignoring case.
        if (fieldType.equals("_checkBox")) {
            fieldValue = TextHelper.toYesNo(fieldValue);
            if (applyEdit) {
                ((CheckBox) fieldView).setChecked(fieldValue.equalsIgnoreCase("Yes"));
                // Null later becomes "", and CheckBox is a TextView, so the checkbox's own label
                // text is set to empty.
                fieldValue = null;
            }
        } else if (fieldType.equals("_phoneNumber")) {
            autoLinkType = Linkify.PHONE_NUMBERS;
        } else if (fieldType.equals("_eMailAddress")) {
            autoLinkType = Linkify.EMAIL_ADDRESSES;
        } else if (fieldType.equals("_hyperlink")) {
            autoLinkType = Linkify.WEB_URLS;
        } else if (fieldType.equals("_percent")) {
            // The edit form strips "%" and trims, so "12 %" becomes "12". The display form appends
            // it, so "12" becomes "12%".
            if (fieldValue != null && fieldValue.length() > 0) {
                if (applyEdit) {
                    fieldValue = fieldValue.replace("%", "").trim();
                } else {
                    fieldValue = fieldValue + "%";
                }
            }
        } else if (fieldType.equals("_password")) {
            // Only the display form is masked. (?s) lets "." match line breaks too, so every
            // character, newlines included, becomes "*", and "abc" becomes "***".
            if (fieldValue != null && fieldValue.length() > 0) {
                if (!applyEdit) {
                    fieldValue = fieldValue.replaceAll("(?s).", "*");
                }
            }
        } else if (fieldType.equals("_date")) {
            // dateToday is true here only in the vertical edit form when the stored value was
            // empty and the field default took its place, because it was computed before that
            // substitution.
            if (fieldValue != null && fieldValue.length() > 0) {
                if (applyEdit) {
                    fieldValue = DateUtils.toIsoDateString(fieldValue, dateToday);
                } else {
                    String dbDate = DateUtils.toIsoDateString(fieldValue, false);
                    fieldValue = DateUtils.toDisplayDate(dbDate);
                }
            } else if (applyEdit) {
                // This placeholder must match the text the date button's click listener compares
                // against, or the listener would try to parse it as a date.
                fieldValue = "Select Date";
            }
        } else if (fieldType.equals("_timeOfDay")) {
            // Unlike date fields, time values use the same formatting call for the edit and
            // display forms.
            if (fieldValue != null && fieldValue.length() > 0) {
                fieldValue = DateUtils.formatServerTime(fieldValue, dateToday);
            } else if (applyEdit) {
                fieldValue = "Select Time";
            }
        } else if (fieldType.equals("_datetime")) {
            if (fieldValue != null && fieldValue.length() > 0) {
                if (applyEdit) {
                    fieldValue = DateUtils.formatServerDateTime(fieldValue, dateToday);
                } else {
                    String dbDateTime = DateUtils.formatServerDateTime(fieldValue, false);
                    fieldValue = DateUtils.toSlashDateTimeAmPm(dbDateTime);
                }
            } else if (applyEdit) {
                // This placeholder must match the text the date/time button's listener compares
                // against.
                fieldValue = "Select Date/Time";
            }
        } else if (fieldType.equals("_currency")) {
            // The edit form normalizes the number for typing, and the display form uses
            // TextHelper.formatNumber.
            if (fieldValue != null && fieldValue.length() > 0) {
                if (applyEdit)
                    fieldValue = TextHelper.normalizeLocaleNumber(fieldValue);
                else
                    fieldValue = TextHelper.formatNumber(fieldValue);
            }
        } else if (fieldType.equals("_decimalNumber")) {
            // Integer fields are not listed here, so they show their stored text unchanged.
            if (fieldValue != null && fieldValue.length() > 0) {
                fieldValue = TextHelper.formatBigDecimal(fieldValue);
            }
        }

        // EditText, Button and CheckBox are all TextViews, so each widget this class creates takes
        // this path. Null becomes "" so an earlier value is cleared instead of kept.
        if (fieldView instanceof TextView) {
            if (fieldValue == null) {
                fieldValue = "";
            }
            if (fieldValue != null) {
                ((TextView) fieldView).setText(fieldValue);
            }
            // Links are added only to display views, so edit widgets stay plain text.
            if (!applyEdit && autoLinkType != null) {
                Linkify.addLinks((TextView) fieldView, autoLinkType);
            }
        }

    }

    public static CustomFieldUi getInstance() {
        return instance;
    }

    /**
     * Returns the holders keyed by field for the rows it adds to fieldLayout after clearing it.
     * The caller's fields list sets row order. The time is then recorded under the prefix and
     * orientation key for needsRefresh.
     */
    public final Map<CustomField, FieldViewHolder> generateFieldViews(final Activity context, ViewGroup fieldLayout, final List<CustomField> fields,
                                                                      final List<CustomFieldData> fieldData, boolean horizontal, String prefix) {
        long ts = System.currentTimeMillis();
        LayoutInflater inflater = context.getLayoutInflater();

        final Map<CustomField, FieldViewHolder> fieldHolders = new HashMap<CustomField, FieldViewHolder>();
        // A separator goes before every row except the first, so three horizontal rows give row,
        // separator, row, separator, row.
        boolean firstField = true;
        fieldLayout.removeAllViews();

        for (final CustomField field : fields) {
            // This filter must stay the same as the one in bindFieldValues, which looks up a
            // holder for each field it passes.
            if (field.isViewable() && (horizontal || field.isEditable())) {
                if (!firstField && horizontal) {
                    View separator = inflater.inflate(R.layout.custom_field_separator_layout, null);
                    fieldLayout.addView(separator);
                }
                View view = inflater.inflate(horizontal ? R.layout.custom_field_horizontal_layout : R.layout.custom_field_vertical_layout, null);

                TextView fieldLabel = (TextView) view.findViewById(R.id.customFieldTitle);
                TextView fieldValueView = (TextView) view.findViewById(R.id.customFieldValueView);
                TextView mandatoryView = (TextView) view.findViewById(R.id.customFieldMandatory);

                // In horizontal mode " :" is appended unless the trimmed label already ends with
                // ":". So "Name" becomes "Name :" and "Name:" stays as it is.
                String labelText = field.getFieldLabel();
                if (horizontal) {
                    labelText += labelText.trim().endsWith(":") ? "" : " :";
                }
                fieldLabel.setText(labelText);

                final ViewGroup editLayout = (ViewGroup) view.findViewById(R.id.customFieldEditLayout);
                View fieldEditView = null;
                // This lookup stores the initial data in the holder, and bindFieldValues later
                // sets the same lookup again.
                final CustomFieldData data = CustomFieldUtils.findFieldData(field, fieldData);
                if (field.isEditable()) {
                    final String fieldType = field.getFieldType();
                    // The template holds one EditText per input kind. Only the one taken out with
                    // removeChildView is used, and the rest are dropped with the template.
                    ViewGroup fieldLayoutEdit = (ViewGroup) inflater.inflate(R.layout.custom_field_edittext_layout, null);

                    // Each picker bundle carries this id so the Activity can tell which field the
                    // dialog belongs to.
                    final String fieldId = field.getFieldInternalId();

                    if (fieldType.equals("_checkBox")) {
                        fieldEditView = new CheckBox(context.getApplication());
                    } else if (fieldType.equals("_date") || fieldType.equals("_timeOfDay")
                            || fieldType.equals("_datetime")) {
                        // Date and time fields use a Button whose text shows the value and opens a
                        // picker when clicked.
                        Button viewValButton = new Button(context.getApplication());
                        fieldEditView = viewValButton;
                        viewValButton.setTag(context);
                        if (fieldType.equals("_date")) {
                            // Splits the button text on "-" and reads year, month and day in that
                            // order. The month is stored zero-based, so a month part of 3 is put
                            // as 2.
                            viewValButton.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    Bundle b = new Bundle();
                                    // The placeholder is skipped, and text with fewer than three
                                    // parts sends only the fieldId, which leaves the dialog to
                                    // choose its start date.
                                    String val = ((Button) v).getText().toString().trim().toLowerCase();
                                    if (!val.equalsIgnoreCase("Select Date")) {
                                        String[] dateParts = val.split("-");
                                        if (dateParts.length > 2) {
                                            b.putInt("year", Integer.parseInt(dateParts[0]));
                                            b.putInt("month", Integer.parseInt(dateParts[1]) - 1);
                                            b.putInt("day", Integer.parseInt(dateParts[2]));
                                        }
                                    }
                                    b.putString("fieldId", fieldId);
                                    Activity activity = (Activity) v.getTag();
                                    // Each picker type uses its own dialog id: 102 for date, 101
                                    // for time and 103 for date/time.
                                    activity.showDialog(102, b);
                                }
                            });
                        } else if (fieldType.equals("_timeOfDay")) {
                            viewValButton.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    Bundle b = new Bundle();
                                    String val = ((Button) v).getText().toString().trim().toLowerCase();
                                    if (!val.equalsIgnoreCase("Select Time")) {
                                        // The text was lowercased first, so "PM" also matches, and
                                        // such times are converted to 24-hour form before
                                        // splitting on ":".
                                        if (val.endsWith("am") || val.endsWith("pm")) {
                                            val = DateUtils.convert12hTo24h(val);
                                        }
                                        String[] timeParts = val.split(":");
                                        if (timeParts.length > 1) {
                                            b.putInt("hour", Integer.parseInt(timeParts[0]));
                                            b.putInt("minute", Integer.parseInt(timeParts[1]));
                                        }
                                    }
                                    b.putString("fieldId", fieldId);
                                    Activity activity = (Activity) v.getTag();
                                    activity.showDialog(101, b);
                                }
                            });
                        } else if (fieldType.equals("_datetime")) {
                            // Expects text with at least three space-separated pieces: a date with
                            // "-" separators, a time, and an am/pm marker. The last two are joined
                            // and converted to 24-hour form.
                            viewValButton.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    Bundle b = new Bundle();
                                    String val = ((Button) v).getText().toString().trim().toLowerCase();
                                    if (!val.equalsIgnoreCase("Select Date/Time")) {
                                        String[] pieces = val.split(" ");
                                        String date = pieces[0];
                                        String time = pieces[1] + " " + pieces[2];
                                        if (time.toLowerCase().endsWith("am") || time.toLowerCase().endsWith("pm")) {
                                            time = DateUtils.convert12hTo24h(time);
                                        }
                                        String[] dateParts = date.split("-");
                                        if (dateParts.length > 2) {
                                            b.putInt("year", Integer.parseInt(dateParts[0]));
                                            b.putInt("month", Integer.parseInt(dateParts[1]) - 1);
                                            b.putInt("day", Integer.parseInt(dateParts[2]));
                                        }
                                        String[] timeParts = time.split(":");
                                        if (timeParts.length > 1) {
                                            b.putInt("hour", Integer.parseInt(timeParts[0]));
                                            b.putInt("minute", Integer.parseInt(timeParts[1]));
                                        }
                                    }
                                    b.putString("fieldId", fieldId);
                                    Activity activity = (Activity) v.getTag();
                                    activity.showDialog(103, b);
                                }
                            });
                        }
                        // The picker button fills the row's width.
                        viewValButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    } else if (fieldType.equalsIgnoreCase("_currency") || fieldType.equals("_decimalNumber")
                            || fieldType.equals("_percent") || fieldType.equals("_integerNumber")) {
                        // All numeric types share the decimal EditText from the template.
                        final EditText editText = (EditText) removeChildView(fieldLayoutEdit, R.id.customFieldEditDecimal);
                        fieldEditView = editText;
                        if (!horizontal) {
                            editText.setBackgroundResource(R.drawable.textbox);
                        }
                        // A sign is always allowed, and a decimal point is allowed for every
                        // numeric type except integers.
                        editText.setKeyListener(DigitsKeyListener.getInstance(true, !fieldType.equals("_integerNumber")));
                        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            public void onFocusChange(View v, boolean hasFocus) {
                                // Reformats only when focus leaves a non-empty box. Text that
                                // fails to parse as BigDecimal is left as typed.
                                if (!hasFocus && editText.getText().length() > 0) {
                                    if (fieldType.equals("_decimalNumber")
                                            || fieldType.equals("_percent") || fieldType.equals("_integerNumber")) {
                                        BigDecimal val = null;
                                        try {
                                            val = new BigDecimal(
                                                    TextHelper.normalizeLocaleNumber(editText.getText().toString().replace("%", "")));
                                        } catch (Exception pe) {
                                        }

                                        if (val != null) {
                                            // "#0.##" keeps at most two decimals with no grouping,
                                            // so "3.456" becomes "3.46". For percent fields the
                                            // "%" is dropped, so "12%" becomes "12".
                                            DecimalFormat df = new DecimalFormat(
                                                    fieldType.equals("_currency") ? "#,##0.##; -#,##0.##" : "#0.##; -#0.##");
                                            editText.setText(df.format(val.doubleValue()));
                                        }
                                    } else if (fieldType.equals("_currency")) {
                                        BigDecimal val = null;
                                        try {
                                            val = new BigDecimal(
                                                    TextHelper.normalizeLocaleNumber(editText.getText().toString().replace("%", "")));
                                        } catch (Exception pe) {
                                        }
                                        if (val != null) {
                                            // Adds grouping for currency, so "1234.5" becomes
                                            // "1,234.5".
                                            DecimalFormat df = new DecimalFormat("#,##0.##; -#,##0.##");
                                            editText.setText(df.format(val));
                                        }
                                    }
                                }
                            }
                        });
                    } else if (fieldType.equalsIgnoreCase("_eMailAddress")) {
                        EditText editText = (EditText) removeChildView(fieldLayoutEdit, R.id.customFieldEditEmail);
                        if (!horizontal) {
                            editText.setBackgroundResource(R.drawable.textbox);
                        }
                        fieldEditView = editText;
                    } else if (fieldType.equalsIgnoreCase("_password")) {
                        EditText editText = (EditText) removeChildView(fieldLayoutEdit, R.id.customFieldEditPassword);
                        if (!horizontal) {
                            editText.setBackgroundResource(R.drawable.textbox);
                        }
                        fieldEditView = editText;
                    } else if (fieldType.equalsIgnoreCase("_phoneNumber")) {
                        EditText editText = (EditText) removeChildView(fieldLayoutEdit, R.id.customFieldEditPhone);
                        fieldEditView = editText;
                        if (!horizontal) {
                            editText.setBackgroundResource(R.drawable.textbox);
                        }
                        // Limits typed keys to characters a phone dialer accepts.
                        editText.setKeyListener(DialerKeyListener.getInstance());
                    } else if (fieldType.equalsIgnoreCase("_hyperlink")) {
                        EditText editText = (EditText) removeChildView(fieldLayoutEdit, R.id.customFieldEditUrl);
                        if (!horizontal) {
                            editText.setBackgroundResource(R.drawable.textbox);
                        }
                        fieldEditView = editText;
                    } else if (fieldType.equals("_freeFormText") || fieldType.equals("_textArea")
                            || fieldType.equals("_richText") || fieldType.equals("_longText")) {
                        // Long text is edited in a dialog instead of in place. The Activity for
                        // that dialog comes from the tag that bindFieldValues sets.
                        final EditText editText = (EditText) removeChildView(fieldLayoutEdit, R.id.customFieldEditTextArea);
                        fieldEditView = editText;
                        if (!horizontal) {
                            editText.setBackgroundResource(R.drawable.textbox);
                        }
                        // Returning true consumes every touch event, so the EditText's own touch
                        // handling does not run and only the finger lift opens the dialog.
                        editText.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                if (MotionEvent.ACTION_UP == event.getAction()) {
                                    Activity activity = (Activity) v.getTag();
                                    showFieldInputDialog(activity, field, editText, field.getMaxLength());
                                }
                                return true;
                            }
                        });
                        editText.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Activity activity = (Activity) v.getTag();
                                showFieldInputDialog(activity, field, editText, field.getMaxLength());
                            }
                        });
                    } else {
                        // Default to text type for all other field types
                        EditText editText = (EditText) removeChildView(fieldLayoutEdit, R.id.customFieldEditText);
                        fieldEditView = editText;
                        if (!horizontal) {
                            editText.setBackgroundResource(R.drawable.textbox);
                        }
                    }

                    // Replaces any filters the EditText already had with a single length limit.
                    if (fieldEditView instanceof EditText && field.getMaxLength() != null) {
                        ((EditText) fieldEditView).setFilters(new InputFilter[] { new InputFilter.LengthFilter(field.getMaxLength()) });
                    }

                    // Prefills the default text, but bindFieldValues later writes the formatted
                    // value over it through applyFieldValue.
                    if (!horizontal && fieldEditView instanceof TextView && field.getDefaultValue() != null && field.getDefaultValue().length() > 0) {
                        ((TextView) fieldEditView).setText(field.getDefaultValue());
                    }

                    // Only editable fields get an edit widget, so holders for other fields keep a
                    // null edit view.
                    editLayout.addView(fieldEditView);
                }
                fieldHolders.put(field, new FieldViewHolder(view, fieldLabel, fieldValueView, fieldEditView, editLayout, mandatoryView, field, data));
                fieldLayout.addView(view);
                firstField = false;
            }
        }

        // Binding runs after the loop so that a holder exists for every shown field.
        bindFieldValues(context, fields, fieldData, fieldHolders, horizontal);
        String key = buildKey(prefix, horizontal);
        // The vertical key is recorded as well, though needsRefresh checks only the horizontal
        // one.
        lastRefreshTimes.put(key, System.currentTimeMillis());
        AppLog.debug(CustomFieldUtils.class.toString(), "Overall custom field UI generation took " + (System.currentTimeMillis() - ts) + " ms");
        return fieldHolders;
    }

    /**
     * After this call, needsRefresh returns true for any prefix generated earlier than now.
     */
    public final void markUpdated() {
        lastUpdateTime = System.currentTimeMillis();
    }

    /**
     * Opens an input dialog that starts with the box's current text. Confirm replaces the text,
     * and both confirm and cancel return focus to the box.
     */
    protected final void showFieldInputDialog(Context context, CustomField field, final EditText fieldEditView, Integer maxLength) {
        String data = fieldEditView.getText().toString();
        DialogHelper.InputDialog.InputCallback inputCallback = new DialogHelper.InputDialog.InputCallback() {
            @Override
            public void onConfirm(String result) {
                fieldEditView.setText(result);
                fieldEditView.requestFocus();
            }

            @Override
            public void onCancel() {
                fieldEditView.requestFocus();
            }
        };
        DialogHelper.showInputDialog(context, field.getFieldLabel(), data, inputCallback, maxLength);
    }

    /**
     * Checks only the horizontal key, so a prefix generated only in vertical mode still returns
     * true. A prefix never generated also returns true.
     */
    public final boolean needsRefresh(String prefix) {
        String key = buildKey(prefix, true);
        if (lastRefreshTimes.containsKey(key)) {
            // For example, a generation stored 1000 and a markUpdated at 1500 give true, and an
            // equal or earlier lastUpdateTime gives false.
            long lastRefreshTime = lastRefreshTimes.get(key);
            return lastUpdateTime > lastRefreshTime;
        }
        return true;
    }

    /**
     * Holds the views and data for one field row. Its edit view, edit layout content and mandatory
     * view may be null depending on the field and the inflated layout.
     */
    public static final class FieldViewHolder {
        private View rootView;
        private View titleView;
        private View valueView;
        private View editView;
        private CustomFieldData data;
        private View editLayout;
        private View mandatoryView;
        private CustomField field;

        /**
         * Leaves every view and the data null.
         */
        public FieldViewHolder() {
        }

        public FieldViewHolder(View rootView, View titleView, View valueView, View editView, View editLayout, View mandatoryView, CustomField field,
                               CustomFieldData data) {
            this.rootView = rootView;
            this.titleView = titleView;
            this.valueView = valueView;
            this.editView = editView;
            this.data = data;
            this.editLayout = editLayout;
            this.mandatoryView = mandatoryView;
            this.field = field;
        }

        public View getValueView() {
            return valueView;
        }

        /**
         * bindFieldValues uses this to replace the data found when the row was built.
         */
        public void setData(CustomFieldData data) {
            this.data = data;
        }

        public View getEditView() {
            return editView;
        }

        public View getEditLayout() {
            return editLayout;
        }

        public View getMandatoryView() {
            return mandatoryView;
        }

        public CustomField getField() {
            return field;
        }

        public CustomFieldData getData() {
            return data;
        }
    }
}
