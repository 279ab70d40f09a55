/*
 * Read-only screen that shows one time entry passed in through the intent's "data" extra.
 * afterInitialize fills each label from the ApproveTimeBean, and the overrides turn off editing,
 * saving and custom fields.
 */
package com.talbemex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.MasterDetailActivity;
import com.galrilin.orchid.beans.ApproveTimeBean;
import com.galrilin.orchid.beans.CustomFieldData;
import com.galrilin.orchid.task.BaseTask;
import com.galrilin.orchid.utilities.DateUtils;
import com.galrilin.orchid.utilities.NavigationBar;
import com.galrilin.orchid.utilities.tracking.AnalyticsTracker;

import java.util.List;

public class TimeTrackApproveDetailActivity extends MasterDetailActivity {

    private TextView editTopBox;
    private TextView employeeText;
    private TextView dateText;
    private TextView projectText;
    private TextView caseTaskEventText;
    private TextView billableText;
    private TextView payrollText;
    private TextView serviceText;
    private TextView departmentText;
    private TextView classText;
    private TextView locationText;
    private TextView durationText;
    private TextView memoText;
    private TextView supervisorText;
    private TextView typeText;

    private ApproveTimeBean timeBean;

    @Override
    public void afterInitialize(Bundle bundle) {
        setContentView(R.layout.approvetime_detail_view);

        AnalyticsTracker.getInstance().trackEvent(
                this,
                showsNavigation,
                "Time Track Details Viewing",
                1);

        // The bean must be present under "data", because every label below reads from it.
        timeBean = (ApproveTimeBean) getIntent().getSerializableExtra("data");

        NavigationBar.buildNavigation(this);
        ((TextView) findViewById(R.id.topBarText)).setText("Approve Time Detail");
        editTopBox = (TextView) findViewById(R.id.editTopBox);
        // The edit box is hidden because canEdit returns false.
        editTopBox.setVisibility(View.GONE);
        employeeText = (TextView) findViewById(R.id.employeeTxt);
        employeeText.setText(timeBean.getEmployeeName());
        dateText = (TextView) findViewById(R.id.dateText);
        // The ISO transaction date is shown as month, day and year.
        dateText.setText(DateUtils.formatIsoDateAsMonthDayYear(timeBean.getTranDate()));
        projectText = (TextView) findViewById(R.id.projectTxt);
        projectText.setText(timeBean.getCustomerName());
        caseTaskEventText = (TextView) findViewById(R.id.casTskEvntTxt);
        caseTaskEventText.setText(timeBean.getCaseTaskEventName());
        billableText = (TextView) findViewById(R.id.billableTxt);
        // The billable and supervisor-approval flags are shown as Yes or No.
        billableText.setText(timeBean.isBillable() ? "Yes" : "No");

        payrollText = (TextView) findViewById(R.id.payrollTxt);
        payrollText.setText(timeBean.getPayrollItemName());
        serviceText = (TextView) findViewById(R.id.serviceTxt);
        departmentText = (TextView) findViewById(R.id.departmentTxt);
        departmentText.setText(timeBean.getDepartmentName());
        classText = (TextView) findViewById(R.id.classTxt);
        classText.setText(timeBean.getClassItemName());
        locationText = (TextView) findViewById(R.id.locationTxt);
        locationText.setText(timeBean.getLocationName());
        durationText = (TextView) findViewById(R.id.durationTxt);

        // The duration shows the "HH:mm" span only when hours are present. Otherwise the label
        // keeps its layout text.
        if (timeBean.getHours() != null) {
            durationText.setText(timeBean.getHours().getTimeSpan());
        }

        memoText = (TextView) findViewById(R.id.memoTxt);
        memoText.setText(timeBean.getMemo());
        supervisorText = (TextView) findViewById(R.id.supervisorTxt);
        supervisorText.setText(timeBean.isSupervisorApproval() ? "Yes" : "No");
        typeText = (TextView) findViewById(R.id.typeTxt);

    }

    @Override
    protected void setSectionTitle(String title) {

    }

    @Override
    public boolean validateFields() {
        // Always reports the fields as invalid, which fits the screen having no save task.
        return false;
    }

    @Override
    protected boolean hasCustomFields() {
        return false;
    }

    @Override
    public BaseTask<? extends MasterDetailActivity> createSaveTask() {
        // No save task is supplied, because the screen has nothing to save.
        return null;
    }

    @Override
    protected String getRecordId() {
        return null;
    }

    @Override
    protected List<CustomFieldData> getCustomFieldData() {
        return null;
    }

    @Override
    public boolean canEdit() {
        // Editing is never allowed, so the edit-mode hooks below are left empty.
        return false;
    }

    @Override
    protected void onEditModeEntered() {

    }

    @Override
    protected void onEditModeExited() {

    }

}
