/*
 * Runs a screen where the user picks a license option and enters a domain, then buys that option
 * through in-app billing and records the license on the server. Control is chained: billing setup
 * must finish first, then LicenseTypeLoader fetches the options, then an inventory query consumes
 * any leftover purchases, and only then is the form shown. On OK the license is registered on the
 * server before the purchase flow starts. The purchase callback then either confirms that
 * registration or cancels it, through the shared currentLicense field. Each asynchronous step
 * switches between the waiting and normal panels.
 */
package com.talbemex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.MasterActivity;
import com.galrilin.orchid.adapter.LicenseOptionAdapter;
import com.galrilin.orchid.beans.LicenseOption;
import com.galrilin.orchid.beans.LocalLicense;
import com.galrilin.orchid.billing.sku.BillingHelper;
import com.galrilin.orchid.billing.sku.IabResult;
import com.galrilin.orchid.billing.sku.Inventory;
import com.galrilin.orchid.billing.sku.Purchase;
import com.galrilin.orchid.business.LicenseBAL;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.serialization.parsedBean.LicenseResponseBean;
import com.galrilin.orchid.task.NetworkTask;
import com.galrilin.orchid.task.TaskResult;
import com.galrilin.orchid.utilities.AppLog;
import com.galrilin.orchid.utilities.DialogHelper;
import com.galrilin.orchid.utilities.NavigationBar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class LicenseRegistrationActivity extends MasterActivity {

    // Button that opens the license type list
    Button licenseTypeButton;
    // Domain the license is registered for
    EditText domainInput;
    // Selected license option
    LicenseOption selectedOption;

    private Button okButton, cancelButton;
    private TextView bottomMessage;
    private static List<String> testProductIds = new ArrayList<String>();
    private boolean isRegistering = false;

    static {
        testProductIds.add("android.test.purchased");
        testProductIds.add("android.test.canceled");
        testProductIds.add("android.test.refunded");
        testProductIds.add("android.test.item_unavailable");
    }

    private List<LicenseOption> licenseOptions;
    /**
     * Gates both the billing setup and the purchase path of the OK handler; when false, setup
     * never starts, the options are never loaded, and OK does nothing after validation.
     */
    boolean billingEnabled = true;
    // In-app billing helper
    BillingHelper billingHelper;

    private boolean isPurchasing = false;

    public LicenseRegistrationActivity() {
        super(false);
    }

    /**
     * Restored from the saved-instance bundle in onSessionReady and written back in
     * onSaveInstanceState under the key "pendingLicenses", so the set survives the activity being
     * recreated.
     */
    private HashSet<LocalLicense> pendingLicenses = new HashSet<LocalLicense>();
    /**
     * Set by the OK handler from the server's registration response just before the purchase flow
     * starts; the purchase callback reads it to confirm or cancel that same registration and to
     * save it locally.
     */
    LocalLicense currentLicense;

    /**
     * Loads the license options off the UI thread; the result is handed back through the
     * "licenseTypeList" key and then triggers the inventory query.
     */
    static final class LicenseTypeLoader extends NetworkTask<LicenseRegistrationActivity> {

        public LicenseTypeLoader(LicenseRegistrationActivity context) {
            super(context);
        }

        @Override
        protected final void onDelivered(TaskResult result) {
            LicenseRegistrationActivity context = getContext();
            if (context != null) {
                // licenseOptions must be filled before the inventory query starts, because
                // inventoryListener iterates it to find leftover purchases.
                context.licenseOptions = (List<LicenseOption>) result.getValue("licenseTypeList");
                context.billingHelper.queryInventoryAsync(context.inventoryListener);
            }
        }

        @Override
        protected final TaskResult runInBackground(Map<String, Object> parameters) throws ServiceException, ConnectionException {

            LicenseRegistrationActivity context = getContext();
            // The result starts as successful, so if the activity is already gone it is returned
            // with no list and no error message.
            TaskResult taskResult = new TaskResult(true);

            if (context != null) {

                LicenseResponseBean response;
                LicenseBAL licenseBal = new LicenseBAL();
                response = licenseBal.fetchLicenseOptions(context.appState.getLogin());
                // On a server error the result is marked failed and carries the server's error
                // description instead of a list.
                if (response.isSuccess()) {
                    taskResult.putValue("licenseTypeList", new ArrayList<LicenseOption>(response.getLicenseOptions()));
                } else {
                    taskResult.setSuccess(false);
                    taskResult.setMessage(response.getErrorDescription());
                }

            }

            return taskResult;


        }
    }


    @Override
    public final void onSessionReady(Bundle savedInstanceState) {
        setContentView(R.layout.license_registration);
        // The waiting panel stays up from here until the inventory query or a consume callback
        // calls showNormalPanel.
        showWaitingPanel();

        appState.setLastResultCount(1000);

        ((TextView) findViewById(R.id.topBarText)).setText("License Registration");
        // initialise the common application navigation bar
        NavigationBar.buildNavigation(this);

        // Gets handles of controls
        licenseTypeButton = (Button) findViewById(R.id.licenseTypeButton);
        domainInput = (EditText) findViewById(R.id.licenseDomain);
        okButton = (Button) findViewById(R.id.licenseKeyOk);
        cancelButton = (Button) findViewById(R.id.licenseKeyCancel);
        bottomMessage = (TextView) findViewById(R.id.licenseBottomMessage);

        // Handle license type popup dialog when the button on the layout is
        // clicked
        licenseTypeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showLicenseTypeDialog();
            }
        });

        // Handle the click on confirm button
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean valid = false;
                String domain = domainInput.getText().toString();
                // Check if the domain is valid and not empty, and also if
                // license type is selected
                if (domain == null || !domain.matches("^(www)?[a-zA-Z0-9]+([\\.\\-]?[a-zA-Z0-9]+)*\\.[a-zA-z]{2,3}$")) {

                    DialogHelper.showAlert(LicenseRegistrationActivity.this, "Invalid domain name specified.");

                    domainInput.requestFocus();
                } else if (selectedOption == null) {
                    DialogHelper.showAlert(LicenseRegistrationActivity.this, "Please select a license type.");

                    licenseTypeButton.requestFocus();
                } else {
                    // Successfully checked
                    valid = true;
                }

                if (valid) {

                    if (billingEnabled) {

                        // The result is set to successful before the purchase even starts, so a
                        // caller that gets control back after this screen finishes sees
                        // "Successful" with showMessage false, unless a later setResult overrides
                        // it.
                        Intent intent = new Intent();
                        intent.putExtra("registrationStatus", "Successful");
                        intent.putExtra("message", "Billing request sent.");
                        intent.putExtra("focused", isInForeground());
                        intent.putExtra("showMessage", false);
                        setResult(Activity.RESULT_OK, intent);

                        // Switch the waiting layout
                        showWaitingPanel();

                        // The license is registered on the server first, so that its id exists and
                        // can go into the purchase payload.
                        LicenseBAL licenseBal = new LicenseBAL();

                        try {
                            LicenseResponseBean response = licenseBal.performLicenseRegistration(appState.getLogin(), domainInput.getText().toString(), selectedOption.getGoogleId(), selectedOption.getComplimentaryCards());
                            currentLicense = response.getLocalLicense();
                            // The payload joins domain, license type and license id with
                            // underscores, e.g. domain example.com, type 2 and id 15 give
                            // "example.com_2_15", which ties the purchase to this registration.
                            String kindOfPayload = currentLicense.getDomain() + "_" + currentLicense.getLicenseType() + "_" + currentLicense.getId();
                            // Executes purchase flow
                            billingHelper.launchPurchaseFlow(LicenseRegistrationActivity.this, selectedOption.getGoogleId(), purchaseListener, kindOfPayload);


                        } catch (Exception exception) {
                            // Any failure during registration or launching the purchase shows the
                            // error, closes the screen through the dialog helper, and restores the
                            // form.
                            AppLog.errorWithError(this.getClass().toString(), "Error performing purchase registration", exception);
                            DialogHelper.showMessageWithFinish(LicenseRegistrationActivity.this, "Error", exception.getMessage(), false);
                            showNormalPanel();
                        }


                    }
                }
            }
        });

        // Cancel closes this screen
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LicenseRegistrationActivity.this.finish();
            }

        });

        // Make links clickable
        Linkify.addLinks(bottomMessage, Linkify.ALL);

        // A recreated activity gets back the pending licenses it saved; on a first start the set
        // stays as created empty.
        if (savedInstanceState != null) {
            pendingLicenses = (HashSet<LocalLicense>) savedInstanceState.getSerializable("pendingLicenses");
        }


        // base64EncodedPublicKey should be the application's public key
        // from the Google Play developer console.
        String base64EncodedPublicKey = "BASE64_ENCODED_PUBLIC_KEY_PLACEHOLDER";

        // Create the helper, passing it our context and the public key
        // to verify signatures with
        billingHelper = new BillingHelper(this, base64EncodedPublicKey);

        // Setup is asynchronous; everything after it, including loading the options, runs only
        // from the listener once setup reports back.
        if (billingEnabled) {
            // Start setup. This is asynchronous and the specified listener
            // will be called once setup completes.
            billingHelper.startSetup(new BillingHelper.OnIabSetupFinishedListener() {
                @Override
                public final void onIabSetupFinished(IabResult result) {
                    Log.d(logTag, "Setup finished.");

                    // If setup fails, the screen returns RESULT_CANCELED with "Not Supported" and
                    // a message the caller is asked to show, then finishes.
                    if (!result.isSuccess()) {
                        // Oh noes, there was a problem.
                        Log.e(logTag, "Problem setting up in-app billing: " + result);

                        Intent intent = new Intent();
                        intent.putExtra("registrationStatus", "Not Supported");
                        intent.putExtra("message", "In-App Purchase not supported by device");
                        intent.putExtra("focused", isInForeground());
                        intent.putExtra("showMessage", true);
                        setResult(Activity.RESULT_CANCELED, intent);

                        // Tell the user that billing is not supported
                        DialogHelper.showMessageWithFinish(LicenseRegistrationActivity.this, "Error", "In-App Purchase not supported by device", true);

                        LicenseRegistrationActivity.this.finish();

                        return;
                    }

                    // Have we been disposed of in the meantime? If so, quit.
                    if (billingHelper == null) {

                        Intent intent = new Intent();
                        intent.putExtra("registrationStatus", "Not Supported");
                        intent.putExtra("message", "In-App Purchase not supported by device");
                        intent.putExtra("focused", isInForeground());
                        intent.putExtra("showMessage", true);
                        setResult(Activity.RESULT_CANCELED, intent);
                        LicenseRegistrationActivity.this.finish();

                        return;
                    }

                    // Load the license types, then query the inventory.
                    Log.d(logTag, "Setup successful. Querying inventory.");

                    // The options are only requested once billing works, so the inventory query
                    // triggered when they arrive can run on a ready helper.
                    LicenseTypeLoader task = new LicenseTypeLoader(LicenseRegistrationActivity.this);
                    task.start();
                }
            });
        }
    }

    /**
     * Whenever the activity pauses, the form is shown again in place of the waiting panel.
     */
    @Override
    protected final void onPauseHook() {
        // Bring back the normal panel
        showNormalPanel();
    }

    @Override
    protected final void onNewIntentHook(Intent intent) {
    }

    /**
     * Returning false disables the search request on this screen.
     */
    @Override
    public boolean onSearchRequested() {
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Shows the wait screen and hides the normal panel.
     */
    public final void showWaitingPanel() {

        LinearLayout waitingPanel = (LinearLayout) findViewById(R.id.licenseRegistrationWaitingPanel);
        LinearLayout normalPanel = (LinearLayout) findViewById(R.id.licenseRegistrationNormalPanel);
        waitingPanel.setVisibility(View.VISIBLE);
        normalPanel.setVisibility(View.GONE);
    }

    /**
     * Restores the normal screen after waiting screen
     */
    public final void showNormalPanel() {
        LinearLayout waitingPanel = (LinearLayout) findViewById(R.id.licenseRegistrationWaitingPanel);
        LinearLayout normalPanel = (LinearLayout) findViewById(R.id.licenseRegistrationNormalPanel);
        waitingPanel.setVisibility(View.GONE);
        normalPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Display a list of license options available to the user
     */
    public final void showLicenseTypeDialog() {
        // Requires licenseOptions to be loaded; the waiting panel hides the type button until the
        // inventory query finishes.
        CharSequence[] items = new CharSequence[licenseOptions.size()];

        for (int i = 0; i < licenseOptions.size(); i++) {
            items[i] = licenseOptions.get(i).getDescription();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select a License Type");

        final LicenseOptionAdapter adapter = new LicenseOptionAdapter(LicenseRegistrationActivity.this, licenseOptions);

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

            @Override
            public final void onClick(DialogInterface dialog, int item) {

                // The clicked row is mapped through the adapter before indexing licenseOptions, so
                // row and list positions are not assumed to be the same.
                LicenseOption option = licenseOptions.get(adapter.toDataPosition(item));
                licenseTypeButton.setText(option.getDescription() + " - $ " + option.getPrice());

                selectedOption = option;
            }
        });
        AlertDialog dialog = builder.create();

        // The search key is swallowed while the dialog is shown
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public final boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Returning true consumes only the search key while the dialog is open; every
                // other key is passed on.
                return keyCode == KeyEvent.KEYCODE_SEARCH;
            }
        });

        dialog.show();
    }

    // Callback for when a purchase is finished
    BillingHelper.OnIabPurchaseFinishedListener purchaseListener = new BillingHelper.OnIabPurchaseFinishedListener() {
        @Override
        public final void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // On failure the server registration made on OK is cancelled with a message; on
            // success it is confirmed, the purchase is consumed and the license is saved locally.
            Log.d(logTag, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (billingHelper == null)
                return;

            if (result.isFailure()) {
                Log.e(logTag, "Error purchasing: " + result);
                showNormalPanel();

                String message;
                // The code treats response -1005 as the user backing out, which gives the
                // "cancelled" message; any other failure is reported as a failed billing request.
                if (result.getResponse() == -1005) {
                    AppLog.info(this.getClass().toString(), "User canceled Business card bundle purchase");
                    message = "Registration was cancelled";
                } else {
                    AppLog.info(this.getClass().toString(), "Business card bundle purchase failed");
                    message = "Billing request failed.";
                }

                LicenseBAL licenseBAL = new LicenseBAL();
                try {

                    // The error dialog, which also closes the screen, appears only if the server
                    // accepts the cancellation; if the call fails, the error is only logged and
                    // the screen stays open.
                    if (licenseBAL.cancelLicenseRegistration(appState.getLogin(), currentLicense, message).isSuccess()) {
                        showNormalPanel();
                        // Show the messages
                        DialogHelper.showMessageWithFinish(LicenseRegistrationActivity.this, "Error", message, false);
                    }
                } catch (Exception exception) {
                    AppLog.errorWithError(this.getClass().toString(), "Error occured while confirming purchase registration on server", exception);
                }


                return;
            } else {
                LicenseBAL licenseBAL = new LicenseBAL();
                LicenseResponseBean response;
                try {
                    // Confirmation happens only after billing reports success, so the server never
                    // confirms a license that was not paid for.
                    response = licenseBAL.confirmLicenseRegistration(appState.getLogin(), currentLicense);

                    if (response.isSuccess()) {
                        // The current user becomes admin if they are the
                        // license admin.
                        if (appState != null && appState.getLogin() != null) {
                            // The user gets debug mode only when their user name equals the
                            // license admin from the confirm response, and a reminder interval of
                            // 1 is then set as well.
                            boolean licenseAdmin = appState.getLogin().getUserName().equals(response.getLocalLicense().getLicenseAdmin());
                            appState.setDebugEnabled(licenseAdmin);
                            if (licenseAdmin) {
                                appState.setReminderInterval(1);
                            }
                        }

                        Log.d(logTag, "Purchase successful.");

                        // Consume the purchase
                        billingHelper.consumeAsync(purchase, consumeListener);

                        // The purchase is consumed so that the same option can be bought again
                        // later; the local save and the success notice do not wait for the consume
                        // to finish.
                        getAppSettings().saveLicense(currentLicense);
                        DialogHelper.notifyMainMessage(LicenseRegistrationActivity.this, "Success", "Your Card Bundle Purchase was successful!");
                    } else {
                        // If the server rejects the confirmation, the registration is cancelled
                        // with an empty message and the user is shown nothing.
                        licenseBAL.cancelLicenseRegistration(appState.getLogin(), currentLicense, "");
                    }
                } catch (Exception exception) {
                    AppLog.errorWithError(this.getClass().toString(), "Error occured while confirming purchase registration on server", exception);
                }
            }

        }
    };

    // Called when consumption is complete
    BillingHelper.OnConsumeFinishedListener consumeListener = new BillingHelper.OnConsumeFinishedListener() {
        @Override
        public final void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(logTag, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (billingHelper == null)
                return;


            if (result.isSuccess()) {
                Log.d(logTag, "consume successfully");
            } else {
                Log.e(logTag, "Error while consuming");
            }
            Log.d(logTag, "End consumption flow.");

            // The form comes back whether or not the consume succeeded, which ends the waiting
            // state begun on OK.
            showNormalPanel();
        }
    };

    /**
     * Consumes any license purchases still owned once the inventory is queried.
     */
    BillingHelper.QueryInventoryFinishedListener inventoryListener = new BillingHelper.QueryInventoryFinishedListener() {
        @Override
        public final void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(logTag, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (billingHelper == null)
                return;

            // Is it a failure?
            if (result.isFailure()) {
                Log.e(logTag, "Failed to query inventory: " + result);
                // On a failed query this returns before showNormalPanel, so the waiting panel
                // stays up.
                return;
            }

            Log.d(logTag, "Query inventory was successful.");

            // Consume items if there is any.
            for (LicenseOption option : licenseOptions) {
                // Any option still owned from an earlier purchase is consumed so the user can buy
                // it again.
                if (inventory.hasPurchase(option.getGoogleId())) {
                    billingHelper.consumeAsync(inventory.getPurchase(option.getGoogleId()), consumeListener);
                }
            }

            showNormalPanel();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(logTag, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // The billing helper gets the result first; it returns true when the result belongs to its
        // purchase flow.
        if (billingHelper != null) {
            if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
                // not handled, so handle it ourselves
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                Log.d(logTag, "onActivityResult handled by IABUtil.");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The pending set is written before the superclass saves its state, under the same key
        // read back in onSessionReady.
        outState.putSerializable("pendingLicenses", pendingLicenses);
        super.onSaveInstanceState(outState);
    }

}
