/*
 * Collects a license domain and a key split across four fields, checks both locally, and verifies
 * them on a background network task. LicenseKeyWatcher moves focus between the key fields as each
 * fills or empties. The OK button joins the four parts and starts LicenseActivationTask, which
 * sends the uppercased key's MD5 hash to LicenseBAL; on success onDelivered stores the license,
 * updates appState and finishes with RESULT_OK, and otherwise it shows the error. A registration
 * screen is started with request code 1000, and its result decides in onActivityResult whether to
 * show a message and whether to close.
 */
package com.talbemex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.MasterActivity;
import com.galrilin.orchid.beans.LocalLicense;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.business.LicenseBAL;
import com.galrilin.orchid.database.BillingDbAdapter;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.serialization.parsedBean.LicenseResponseBean;
import com.galrilin.orchid.task.NetworkTask;
import com.galrilin.orchid.task.TaskResult;
import com.galrilin.orchid.utilities.AppLog;
import com.galrilin.orchid.utilities.DialogHelper;
import com.galrilin.orchid.utilities.NavigationBar;
import com.galrilin.orchid.utilities.TextHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class LicenseActivationActivity extends MasterActivity implements View.OnFocusChangeListener {

    public LicenseActivationActivity() {
        super(false);
    }

    /**
     * Set in onSessionReady and handed to each LicenseActivationTask the OK button creates.
     */
    LicenseActivationActivity selfRef;

    /**
     * Holds the four key parts in entry order; both the watcher's focus moves and the key
     * concatenation rely on this order.
     */
    EditText keyFields[];
    EditText domainField;

    private Button okButton;
    private Button cancelButton;
    private Button registerButton;

    static final class LicenseActivationTask extends NetworkTask<LicenseActivationActivity> {

        public LicenseActivationTask(LicenseActivationActivity context) {
            super(context);
        }

        @Override
        protected final TaskResult runInBackground(Map<String, Object> parameters)
            throws ServiceException, ConnectionException {
            // getContext() is checked for null in both phases, so the work is skipped when no
            // activity is returned.
            LicenseActivationActivity activity = this.getContext();
            // When the activity is gone, this result is returned with no license value and no
            // message.
            TaskResult result = new TaskResult(true);
            if (null != activity) {
                LicenseBAL licenseBAL = new LicenseBAL();
                LicenseResponseBean licenseStatus = licenseBAL.getLicenseStatusForKey(
                        activity.appState.getLogin(),
                        (String)parameters.get("licenseDomain"),
                        TextHelper.md5Hex(((String)parameters.get("licenseKey")).toUpperCase()));
                if (licenseStatus.isSuccess()) {
                    // Stored under "localLicense", the key onDelivered reads back to tell success
                    // from failure.
                    result.putValue("localLicense", licenseStatus.getLocalLicense());
                } else {
                    result.setMessage(licenseStatus.getErrorDescription());
                }
            }
            return result;
        }

        @Override
        protected final void onDelivered(TaskResult taskResult) {
            LicenseActivationActivity activity = this.getContext();
            if (null != activity) {
                // Three outcomes follow: a license was returned, the server gave an error message,
                // or there was neither.
                LocalLicense license = (LocalLicense)taskResult.getValue("localLicense");
                if (null != license) {
                    Login login = activity.appState.getLogin();
                    BillingDbAdapter appSettings = activity.getAppSettings();
                    appSettings.saveLicense(license);
                    // A reminder interval of 1 is what LeadListActivitySearch checks to stop
                    // sending item taps to this screen.
                    activity.appState.setReminderInterval(1);
                    appSettings.addLicenseUser(license, login.getUserName());
                    appSettings.removeUserLicenses(login.getUserName());
                    // Debug mode is turned on only when the logged-in user name equals the
                    // license's admin name, and turned off otherwise.
                    boolean isDebug = login.getUserName().equals(license.getLicenseAdmin());
                    activity.appState.setDebugEnabled(isDebug);

                    Intent intent = new Intent();
                    intent.putExtra("licenseKeyValid", true);
                    // The caller receives RESULT_OK with licenseKeyValid set to true before this
                    // screen closes.
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                } else if (null != taskResult.getMessage()) {
                    // While the activity is in the foreground the message shows as an alert;
                    // otherwise it goes through notifyMessage with an "Error" title.
                    if (activity.isInForeground()) {
                        DialogHelper.showAlert(activity, taskResult.getMessage());
                    } else {
                        DialogHelper.notifyMessage(activity, "Error", taskResult.getMessage());
                    }
                } else {
                    // Used when no license and no message came back, for example when the activity
                    // was gone during the background step or the response carried neither.
                    String message = "An unexpected response was returned from the server, or the server is unavailable. "
                            + "Please try again later. "
                            + "Please try re-login if problem persists.";
                    if (activity.isInForeground()) {
                        DialogHelper.showAlert(activity, message);
                    } else {
                        DialogHelper.notifyMessage(activity, "Error", message);
                    }
                }
            }
        }

    }

    @Override
    public final void onSessionReady(Bundle savedInstanceState) {
        selfRef = this;
        setContentView(R.layout.license_activation);

        final TextView topBarText = (TextView)this.findViewById(R.id.topBarText);
        topBarText.setText("License Activation");

        appState.setLastResultCount(1000);

        NavigationBar.buildNavigation(this);

        domainField = (EditText)this.findViewById(R.id.licenseDomain);
        okButton = (Button)findViewById(R.id.licenseKeyOk);
        cancelButton = (Button)findViewById(R.id.licenseKeyCancel);
        registerButton = (Button)findViewById(R.id.licenseRegisterNowButton);
        keyFields = new EditText[] {
            (EditText)this.findViewById(R.id.licenseKeyFirst),
            (EditText)this.findViewById(R.id.licenseKeySecond),
            (EditText)this.findViewById(R.id.licenseKeyThird),
            (EditText)this.findViewById(R.id.licenseKeyFourth)
                };
        // Each field gets its own watcher bound to that field, so the watcher knows which position
        // in keyFields changed.
        for (EditText currentEditText : keyFields) {
            currentEditText.addTextChangedListener(new LicenseKeyWatcher(this, currentEditText));
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View arg0) {
                boolean validKey = false;
                String domainName = domainField.getText().toString();
                if (null != domainName && domainName.matches("^(www)?[a-zA-Z0-9]+([\\.\\-]?[a-zA-Z0-9]+)*\\.[a-zA-z]{2,3}$")) {
                    validKey = true;
                    for (EditText currentEditText : keyFields) {
                        String keyPart = currentEditText.getText().toString();
                        // Each part must be exactly four letters; the first failing part gets
                        // focus and the loop stops, so only one alert is shown.
                        if (!keyPart.matches("^[A-Za-z]{4}$")) {
                            DialogHelper.showAlert(LicenseActivationActivity.this, "Invalid license key specified.");
                            currentEditText.requestFocus();
                            validKey = false;
                            break;
                        }
                    }
                } else {
                    // A bad domain stops validation here, so the key parts are not checked and no
                    // alert about them appears.
                    DialogHelper.showAlert(LicenseActivationActivity.this, "Invalid domain name specified.");
                    domainField.requestFocus();
                }
                if (validKey) {
                    Map<String, Object> parameters = new HashMap<String, Object>();
                    parameters.put("licenseDomain", domainField.getText().toString());
                    // Parts are joined in field order with no separator, e.g. ABCD, EFGH, IJKL,
                    // MNOP become ABCDEFGHIJKLMNOP.
                    StringBuffer licenseKey = new StringBuffer();
                    for (EditText editText : keyFields) {
                        licenseKey.append(editText.getText().toString());
                    }
                    // The "licenseDomain" and "licenseKey" names must match the keys
                    // runInBackground reads.
                    parameters.put("licenseKey", licenseKey.toString());
                    LicenseActivationTask licenseActivationTask = new LicenseActivationTask(selfRef);
                    licenseActivationTask.startWithParams(parameters);
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                LicenseActivationActivity.this.finish();
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View arg0) {
                LicenseActivationActivity.this.openRegistration();
            }
        });
    }

    private static final class LicenseKeyWatcher implements TextWatcher {

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            LicenseActivationActivity activity = this.activityRef.get();
            EditText field = fieldRef.get();
            // Focus moves only when the cursor has no selection, so typing over a selected range
            // does not jump fields.
            int selectionLength = field.getSelectionEnd() - field.getSelectionStart();
            String text = field.getText().toString();
            AppLog.info(this.getClass().toString(), "After Text Changed");
            AppLog.info(this.getClass().toString(), "" + selectionLength);
            if (selectionLength == 0) {
                // Typing the fourth character moves focus to the next field with the cursor at its
                // end; the loop stops before the last field, which has no next.
                if (text.length() == 4) {
                    EditText[] fields = activity.keyFields;
                    for (int i = 0; i < fields.length - 1; i++) {
                        if (fields[i] == field) {
                            fields[i + 1].requestFocus();
                            EditText nextEditText = fields[i+1];
                            int textLength = nextEditText.getText().length();
                            nextEditText.setSelection(textLength, textLength);
                            break;
                        }
                    }
                } else if (text.length() == 0) {
                    EditText[] fields = activity.keyFields;
                    for (int i = fields.length - 1; i > 0; i--) {
                        if (fields[i] == field) {
                            fields[i - 1].requestFocus();
                            EditText priorEditText = fields[i-1];
                            int textLength = priorEditText.getText().length();
                            priorEditText.setSelection(textLength, textLength);
                            break;
                        }
                    }
                }
            }
        }

        @Override
        public final void afterTextChanged(Editable s) {

        }

        /**
         * Weak references let the watcher exist without keeping the activity or the field alive.
         */
        final WeakReference<LicenseActivationActivity> activityRef;
        final WeakReference<EditText> fieldRef;

        public LicenseKeyWatcher(LicenseActivationActivity activity, EditText field) {
            activityRef = new WeakReference<LicenseActivationActivity>(activity);
            fieldRef = new WeakReference<EditText>(field);
        }
    }

    @Override
    protected final void onPauseHook() {

    }

    @Override
    protected final void onNewIntentHook(Intent intent) {

    }

    public final void openRegistration() {
        Intent intent = new Intent(this, LicenseRegistrationActivity.class);
        // Request code 1000 is the only one onActivityResult acts on.
        startActivityForResult(intent, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode != 1000) {
            return;
        }

        String stateName, stateMessage;
        // These defaults apply when no data comes back: status "Failed" with showMessage false,
        // which makes the method return without doing anything.
        stateName = "Registration Failed"; stateMessage = "Failed"; Boolean stateFocused = true; Boolean stateShowMessage = false;

        if (data != null) {
            // stateName holds the text to display, while stateMessage holds the status compared
            // with "Successful".
            stateName = data.getStringExtra("message");
            stateMessage = data.getStringExtra("registrationStatus");
            stateFocused = data.getBooleanExtra("focused", stateFocused);
            stateShowMessage = data.getBooleanExtra("showMessage", stateShowMessage);
        }

        // Without showMessage, a "Successful" status closes this screen silently and any other
        // status is ignored.
        if (!stateShowMessage) {
            if (stateMessage.equalsIgnoreCase("Successful")) {
                finish();
            }
            return;
        }

        switch (resultCode)
        {
        case Activity.RESULT_CANCELED:
            // A notification is used only when the activity is not in the foreground and the
            // result is not marked focused; otherwise an alert is shown.
            if (!isInForeground() && !stateFocused) {
                DialogHelper.notifyMessage(LicenseActivationActivity.this, "Error", stateName);
            } else {
                DialogHelper.showAlert(LicenseActivationActivity.this, stateName);
            }
            break;
        case Activity.RESULT_OK:
            // RESULT_OK with a status other than "Successful" is still reported as an error.
            if (!stateMessage.equalsIgnoreCase("Successful")) {
                if (!isInForeground() && !stateFocused) {
                    DialogHelper.notifyMessage(LicenseActivationActivity.this, "Error", stateName);
                } else {
                    DialogHelper.showAlert(LicenseActivationActivity.this, stateName);
                }
            }
            else {
                // Success in the background notifies and closes this screen; in the foreground a
                // long toast is shown and the screen stays open. A result code other than OK or
                // CANCELED shows nothing.
                if (!isInForeground() && !stateFocused) {
                    DialogHelper.notifyMessage(LicenseActivationActivity.this, "Success", stateName);
                    finish();
                } else {
                    DialogHelper.showLongToast(LicenseActivationActivity.this, stateName);
                }
            }
            break;
        }
    }

    @Override
    public synchronized void onFocusChange(View arg0, boolean arg1) {
        if (arg1) {
            for (EditText editText : keyFields) {
                if (editText.getText().length() < 4) {
                    editText.requestFocus();
                    break;
                }
            }
        }
    }

    @Override
    public final void onSessionResumed() {

    }

}
