/*
 * Drives an add-or-edit screen whose form can carry custom fields. Each session resume starts a
 * loader task that waits while the shared "custom_fields" flag in appState is set, then builds one
 * view per custom field for the record type and either shows that block or hides it behind a
 * locked panel, depending on the reminder interval. The date and time picker callbacks write text
 * into those views by internal field id, and submit reads them back through
 * collectCustomFieldData, validates them and starts the save task a subclass supplies.
 * customFieldMap is the state these paths share, so picking and submitting both depend on the
 * loader having built it first.
 */
package com.galrilin.orchid.activity.generic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrilin.orchid.beans.CustomField;
import com.galrilin.orchid.beans.CustomFieldData;
import com.galrilin.orchid.task.BaseTask;
import com.galrilin.orchid.task.TaskResult;
import com.galrilin.orchid.utilities.ConnectivityChecker;
import com.galrilin.orchid.utilities.CustomFieldUi;
import com.galrilin.orchid.utilities.CustomFieldUtils;
import com.galrilin.orchid.utilities.DateUtils;
import com.galrilin.orchid.utilities.DialogHelper;
import com.galrilin.orchid.utilities.TextHelper;
import com.talbemex.activity.R;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base for activities that add or edit a record, including its custom fields.
 */
public abstract class MasterAddActivity extends MasterActivity implements Resumable {

    /**
     * Links each custom field to the holder of its views; it stays null until the loader's
     * onSuccess builds it, and submit, setFieldText and collectCustomFieldData all read it.
     */
    private Map<CustomField, CustomFieldUi.FieldViewHolder> customFieldMap;
    /**
     * Context passed to the connectivity check in submit; it is simply this activity.
     */
    private MasterActivity hostActivity = this;

    public MasterAddActivity() {
        super(false);
    }

    @Override
    public final void onSessionResumed() {
        // A new loader starts on every resume, so the custom field block is rechecked and, where
        // needed, rebuilt each time the session comes back.
        CustomFieldsLoader task = new CustomFieldsLoader(this);
        task.start();
    }

    @Override
    protected final void onDateTimeChosen(int year, int month, int day, int hour, int minute,
                                          Bundle bundle) {
        // The picker hands back the Bundle it was opened with, so the target field is found by the
        // "fieldId" key rather than by focus.
        String fieldId = bundle.getString("fieldId");
        // Month arrives zero-based and month and day are zero-padded, so month 2 and day 7 give
        // "03" and "07" in a yyyy-MM-dd prefix; hour and minute are joined unpadded, so 9 and 5
        // pass "9:5" to the 12-hour conversion.
        setFieldText(fieldId, year + "-" + (month + 1 < 10 ? "0" : "") + (month + 1) + "-" + (day < 10 ? "0" : "")
                + day + " " + DateUtils.convert24hTo12h(hour + ":" + minute));
    }

    @Override
    public final void onDateChosen(int year, int month, int day, Bundle bundle) {
        String fieldId = bundle.getString("fieldId");
        // Same date text as the date-time case without the time part; for example month 11 and day
        // 25 give "12-25" after the year.
        setFieldText(fieldId, year + "-" + (month + 1 < 10 ? "0" : "") + (month + 1) + "-" + (day < 10 ? "0" : "")
                + day);
    }

    @Override
    public final void onTimeChosen(int hour, int minute, Bundle bundle) {
        String fieldId = bundle.getString("fieldId");
        setFieldText(fieldId, DateUtils.convert24hTo12h(hour + ":" + minute));
    }

    /**
     * Saved state is restored before onFormReady runs, so a subclass hook already sees the
     * restored customFieldsInitialized value.
     */
    @Override
    public final void onSessionReady(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this.onRestoreInstanceState(savedInstanceState);
        }

        onFormReady();
    }

    /**
     * Empty hook for subclasses, called once the session is ready and any saved state is applied.
     */
    public void onFormReady() {
    }

    /**
     * Weak references to panels inflated into the custom field container; each is inflated only
     * while its reference is null, so repeat calls reuse the same view rather than adding another.
     */
    private WeakReference<LinearLayout>   lockedLayout      = null;
    private WeakReference<RelativeLayout> loadingLayout     = null;
    /**
     * Set when the loader builds views for at least one field; the lock handling shows the
     * container only when this is true.
     */
    private boolean                       hasCustomFields   = false;

    /**
     * Hides the field list and heading and shows a loading panel in their place; it does nothing
     * when the layout has no customFieldContainer.
     */
    protected final void showCustomFieldsLoading() {
        LinearLayout customFieldContainer
                = (LinearLayout) this.findViewById(R.id.customFieldContainer);

        if (customFieldContainer != null) {
            customFieldContainer.setVisibility(View.VISIBLE);
            customFieldContainer.findViewById(R.id.customFieldLayout).setVisibility(View.GONE);
            customFieldContainer.findViewById(R.id.customFieldHeading).setVisibility(View.GONE);
            if (loadingLayout == null) {
                loadingLayout = new WeakReference<>(
                        (RelativeLayout) getLayoutInflater()
                                .inflate(R.layout.custom_field_loading_layout,
                                        customFieldContainer,
                                        false));
                customFieldContainer.addView(loadingLayout.get());
            }

            // The reference is checked again because its view may already have been cleared, in
            // which case no panel is shown.
            if (loadingLayout != null && loadingLayout.get() != null) {
                loadingLayout.get().setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Loader task that holds back building the custom field views until the shared "custom_fields"
     * flag clears, showing a loading panel in the meantime.
     */
    private static final class CustomFieldsLoader extends BaseTask<MasterAddActivity> {

        /**
         * Last value read from the flag; onBeforeExecute sets it first and doTask keeps it current
         * while polling.
         */
        boolean loading = false;

        public CustomFieldsLoader(MasterAddActivity ctx) {
            super(ctx, false, false, false);
        }

        @Override
        protected final TaskResult doTask(Map<String, Object> params) {
            // The context can be gone by the time the task runs; with no activity the wait is
            // skipped and an empty result is returned.
            MasterAddActivity activity = getContext();
            if (activity != null) {
                // wait until the custom fields are no longer being loaded
                do {
                    // Polls the flag every 100 ms and returns only after a read gives false; an
                    // interrupt during the sleep is caught and the loop goes on polling.
                    loading = activity.appState.getFlag("custom_fields");
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                } while (loading);
            }

            return new TaskResult();
        }

        @Override
        protected final void onBeforeExecute() {
            MasterAddActivity activity = getContext();

            if (activity != null) {
                // The loading panel is shown only when the flag is set at the start, so a fast
                // path with no pending load shows no spinner.
                loading = activity.appState.getFlag("custom_fields");
                if (loading) {
                    activity.showCustomFieldsLoading();
                }
            }
        }

        @Override
        protected final void onSuccess(TaskResult result) {
            final MasterAddActivity activity = getContext();
            if (activity != null) {
                // The loading panel is hidden first, whether or not the views are rebuilt below.
                if (activity.loadingLayout != null && activity.loadingLayout.get() != null) {
                    activity.loadingLayout.get().setVisibility(View.GONE);
                }

                // Views are built on the first pass, when this instance has no map yet, or when
                // CustomFieldUi reports that this record type needs a refresh. The flag is saved
                // with the instance state, but a restored activity still builds its own views.
                if (activity.isCustomFieldsEnabled() && (!activity.customFieldsInitialized
                        || activity.customFieldMap == null || CustomFieldUi
                        .getInstance().needsRefresh(activity.getRecordType()))) {
                    // Marks the fields as built before the views exist, which is what lets submit
                    // stop warning that fields are still loading.
                    activity.customFieldsInitialized = true;
                    if (activity.isCustomFieldsEnabled()) {
                        LinearLayout customFieldContainer
                                = (LinearLayout) activity.findViewById(R.id.customFieldContainer);

                        if (customFieldContainer != null) {
                            // Only the fields that apply to this record type are used; an empty
                            // list hides the container, heading and list together.
                            List<CustomField> customFields = CustomFieldUtils.filterCustomFields(activity,
                                    activity.getRecordType(), false);

                            customFieldContainer.setVisibility(customFields.size() > 0 ? View.VISIBLE : View.GONE);
                            customFieldContainer.findViewById(R.id.customFieldHeading)
                                    .setVisibility(customFields.size() > 0 ? View.VISIBLE : View.GONE);
                            customFieldContainer.findViewById(R.id.customFieldLayout)
                                    .setVisibility(customFields.size() > 0 ? View.VISIBLE : View.GONE);

                            // The returned map replaces any earlier one, so later picks and
                            // collection use the views made by this pass.
                            activity.customFieldMap = CustomFieldUi.getInstance().generateFieldViews(
                                    activity,
                                    (ViewGroup) customFieldContainer.findViewById(R.id.customFieldLayout),
                                    customFields,
                                    null,
                                    false,
                                    activity.getRecordType());
                            activity.hasCustomFields = customFields.size() > 0;
                        }
                    }

                    // After the new views are added, focus is cleared and then requested again on
                    // the first child of the window's decor view.
                    ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
                    rootView.getChildAt(0).clearFocus();
                    rootView.getChildAt(0).requestFocus();
                }

                // When the reminder interval is exactly 1, the field list and heading are shown
                // and any locked panel is kept hidden.
                if (activity.appState.getReminderInterval() == 1) {
                    boolean lockCustomFields = false;
                    LinearLayout customFieldContainer = (LinearLayout) activity
                            .findViewById(R.id.customFieldContainer);
                    if (customFieldContainer != null) {
                        if (activity.hasCustomFields) {
                            customFieldContainer.setVisibility(View.VISIBLE);
                            customFieldContainer.findViewById(R.id.customFieldLayout).setVisibility(
                                    lockCustomFields ? View.GONE : View.VISIBLE);
                            customFieldContainer.findViewById(R.id.customFieldHeading).setVisibility(
                                    lockCustomFields ? View.GONE : View.VISIBLE);
                            if (lockCustomFields && activity.lockedLayout == null) {
                                activity.lockedLayout = new WeakReference<>(
                                        (LinearLayout) activity.getLayoutInflater()
                                                .inflate(R.layout.custom_field_locked_layout,
                                                        customFieldContainer,
                                                        false));
                                activity.lockedLayout.get().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public final void onClick(View v) {
                                        activity.openLicenseActivation();
                                    }
                                });
                                customFieldContainer.addView(activity.lockedLayout.get());
                            }

                            if (activity.lockedLayout != null && activity.lockedLayout.get() != null) {
                                activity.lockedLayout.get().setVisibility(
                                        lockCustomFields ? View.VISIBLE : View.GONE);
                            }
                        }
                    }
                    // The reference is cleared at the end of this branch, so a later locked pass
                    // inflates a new panel.
                    activity.lockedLayout = null;
                } else {
                    // Any other interval hides the list and heading and shows a locked panel in
                    // their place, but only when fields were actually built.
                    if (activity.appState.getReminderInterval() != 1) {
                        boolean lockCustomFields = true;
                        LinearLayout customFieldContainer
                                = (LinearLayout) activity.findViewById(R.id.customFieldContainer);
                        if (customFieldContainer != null && activity.hasCustomFields) {
                            customFieldContainer.setVisibility(View.VISIBLE);
                            customFieldContainer.findViewById(R.id.customFieldLayout).setVisibility(
                                    lockCustomFields ? View.GONE : View.VISIBLE);
                            customFieldContainer.findViewById(R.id.customFieldHeading).setVisibility(
                                    lockCustomFields ? View.GONE : View.VISIBLE);
                            if (lockCustomFields && activity.lockedLayout == null) {
                                activity.lockedLayout = new WeakReference<>(
                                        (LinearLayout) activity.getLayoutInflater()
                                                .inflate(R.layout.custom_field_locked_layout,
                                                        customFieldContainer,
                                                        false));
                                // Tapping the locked panel opens license activation.
                                activity.lockedLayout.get().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public final void onClick(View v) {
                                        activity.openLicenseActivation();
                                    }
                                });
                                customFieldContainer.addView(activity.lockedLayout.get());
                            }

                            // The panel is made visible even when it was inflated on an earlier
                            // pass and is being reused.
                            if (activity.lockedLayout != null && activity.lockedLayout.get() != null) {
                                activity.lockedLayout.get().setVisibility(
                                        lockCustomFields ? View.VISIBLE : View.GONE);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the text into every holder whose field has the given internal id, on both its value
     * view and edit view where each is a TextView; a Button counts, as it is a TextView. It
     * expects customFieldMap to have been built by the loader.
     */
    private void setFieldText(String fieldId, String value) {
        for (CustomField field : customFieldMap.keySet()) {
            CustomFieldUi.FieldViewHolder holder = customFieldMap.get(field);
            if (holder.getField().getFieldInternalId().equals(fieldId)) {
                if (holder.getValueView() != null && holder.getValueView() instanceof TextView) {
                    ((TextView) holder.getValueView()).setText(value);
                }
                if (holder.getEditView() != null && holder.getEditView() instanceof TextView) {
                    ((TextView) holder.getEditView()).setText(value);
                }
            }
        }
    }

    /**
     * Subclass check on its own form fields; submit runs custom field validation and the save only
     * when this returns true.
     */
    public abstract boolean canSubmit();

    /**
     * Checks run in a fixed order: network first, then whether custom fields are built, then the
     * subclass check, then custom field validation, and only then the save task starts. Each
     * failing step shows an alert or returns without saving.
     */
    protected void submit() {
        if (ConnectivityChecker.getInstance().isNetworkAvailable(hostActivity)) {
            // Blocks submission until the loader has set customFieldsInitialized and built the
            // map, since collectCustomFieldData reads that map.
            if (isCustomFieldsEnabled() && (!customFieldsInitialized || customFieldMap == null)) {
                DialogHelper.showAlert(this, "Custom Fields are still loading. Pleast try later.");
                return;
            }

            if (canSubmit()) {
                if (isCustomFieldsEnabled()) {
                    List<CustomFieldData> customFields = this.collectCustomFieldData();
                    String validationError = CustomFieldUtils.validateCustomFields(customFields);
                    boolean validationSuccess = true;
                    // A null or empty validation message counts as success; any other text is
                    // shown to the user and the save is skipped.
                    if (validationError != null && validationError.length() > 0) {
                        validationSuccess = false;
                        DialogHelper.showAlert(this, validationError);
                    }

                    if (!validationSuccess) {
                        return;
                    }
                }

                BaseTask saveTask = createSaveTask();
                saveTask.start();
            }
        } else {
            DialogHelper.showAlert(this, "No Network Available. Please Try Later.");
        }

    }

    /**
     * Wraps the subclass's save task with a listener that, on success, sets RESULT_OK with an
     * "editMade" extra of true; on failure the activity result is left as it was.
     */
    public final BaseTask<MasterAddActivity> createSaveTask() {
        BaseTask saveTask = newSaveTask();
        saveTask.setListener(new BaseTask.TaskListener<MasterAddActivity>() {
            @Override
            public final void onTaskFinished(TaskResult result) {
                if (result.isSuccess()) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("editMade", true);
                    setResult(RESULT_OK, returnIntent);
                }
            }
        });

        return saveTask;
    }

    /**
     * Subclasses return the task that saves the record; createSaveTask adds the result listener to
     * it.
     */
    public abstract BaseTask<? extends MasterAddActivity> newSaveTask();

    /**
     * Builds one CustomFieldData per field that is both editable and viewable, turning each view's
     * text into a submit value by field type. Date and time fields still showing their placeholder
     * label count as unset, and any field left unset or empty is sent with an empty value and
     * marked for deletion.
     */
    public final List<CustomFieldData> collectCustomFieldData() {
        List<CustomFieldData> customFieldData = new ArrayList<>();

        for (CustomField field : customFieldMap.keySet()) {
            if (!field.isEditable() || !field.isViewable()) {
                continue;
            }

            CustomFieldUi.FieldViewHolder holder = customFieldMap.get(field);
            String value = null;
            String fieldType = field.getFieldType();
            // Date, time and date-time fields are read from the Button label the picker callbacks
            // fill in; the label is converted only when it is not the matching "Select ..."
            // placeholder.
            if (fieldType.equalsIgnoreCase("_date")) {
                String v = ((Button) holder.getEditView()).getText().toString();
                if (!v.equalsIgnoreCase("Select Date")) {
                    value = DateUtils.normalizeIsoDate(v);
                }
            } else {
                if (fieldType.equalsIgnoreCase("_timeOfDay")) {
                    String v = ((Button) holder.getEditView()).getText().toString();
                    if (!v.equalsIgnoreCase("Select Time")) {
                        value = DateUtils.convertTimeAmPmToIso(v);
                    }
                } else {
                    if (fieldType.equalsIgnoreCase("_datetime")) {
                        String v = ((Button) holder.getEditView()).getText().toString();
                        if (!v.equalsIgnoreCase("Select Date/Time")) {
                            value = DateUtils.toIsoDateTimeString(v);
                        }
                    } else {
                        // Currency text is only passed through locale number normalization, with
                        // no reformatting.
                        if (fieldType.equalsIgnoreCase("_currency")) {
                            String amount = ((EditText) holder.getEditView()).getText().toString();
                            if (amount != null && amount.length() > 0) {
                                amount = TextHelper.normalizeLocaleNumber(amount);
                                value = amount;
                            }
                        } else {
                            if (fieldType.equals("_decimalNumber") ||
                                    fieldType.equals("_percent") ||
                                    fieldType.equals("_integerNumber")) {

                                // A percent sign is removed before parsing, and if the text then
                                // parses it is reformatted with at most two decimals and no
                                // trailing zeros; for example "12.50%" becomes "12.5" if
                                // normalization leaves "12.50". If parsing fails, the text is kept
                                // as typed, percent sign included.
                                String amount = ((EditText) holder.getEditView()).getText().toString();
                                if (amount != null && amount.length() > 0) {
                                    try {
                                        String plainAmount = amount.replace("%", "");
                                        BigDecimal number = new BigDecimal(
                                                TextHelper.normalizeLocaleNumber(plainAmount));

                                        DecimalFormat decimalFormat;
                                        if (fieldType.equals("_currency")) {
                                            decimalFormat = new DecimalFormat("#,##0.##; -#,##0.##");
                                        } else {
                                            decimalFormat = new DecimalFormat("#0.##; -#0.##");
                                        }

                                        amount = decimalFormat.format(number.doubleValue());
                                    } catch (Exception e) {
                                        // keep the text as entered
                                    }
                                }
                                value = amount;
                            } else {
                                // Any remaining type is read by view class: a CheckBox gives
                                // "true" or "false", and otherwise the text of a Button or other
                                // TextView is used.
                                if (holder.getEditView() instanceof CheckBox) {
                                    value = (((CheckBox) holder.getEditView()).isChecked() ? "true"
                                            : "false");
                                } else {
                                    if (holder.getEditView() instanceof Button) {
                                        value = ((Button) holder.getEditView()).getText().toString();
                                    } else {
                                        if (holder.getEditView() instanceof TextView) {
                                            value = ((TextView) holder.getEditView()).getText()
                                                    .toString();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            CustomFieldData data = new CustomFieldData();
            data.setFieldInternalId(field.getFieldInternalId());
            data.setParentField(field);
            // An empty or null value is not left out; it is sent as "" with the deletion mark so
            // the saved value is cleared.
            if (value != null && value.length() > 0) {
                data.setFieldValue(value);
            } else {
                data.setFieldValue("");
                data.setMarkedForDeletion(true);
            }
            customFieldData.add(data);
        }
        return customFieldData;
    }

    /**
     * Subclasses turn the whole custom field flow on or off; when false, submit skips both the
     * loading check and custom field validation.
     */
    protected abstract boolean isCustomFieldsEnabled();

    /**
     * Set once the loader first builds the field views; it is saved and restored with the instance
     * state under "customFieldsInitialized".
     */
    private boolean customFieldsInitialized = false;

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Falls back to the current value when the bundle has no such key.
        customFieldsInitialized = savedInstanceState.getBoolean("customFieldsInitialized", customFieldsInitialized);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putBoolean("customFieldsInitialized", customFieldsInitialized);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Record type used to filter the custom fields and to ask CustomFieldUi whether the views need
     * a refresh.
     */
    protected abstract String getRecordType();
}
