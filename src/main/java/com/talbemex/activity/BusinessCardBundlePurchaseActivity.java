/*
 * Lets a signed-in user choose a business card bundle, enter a domain and buy the bundle through
 * in-app billing. onSessionReady builds the screen, shows the waiting panel and starts
 * BillingHelper setup. Once setup succeeds, BundleOptionsTask loads the bundle options from the
 * server, then starts an inventory query whose listener re-consumes any owned purchases and
 * reveals the normal panel. The OK button validates the input, registers the purchase on the
 * server, builds a developer payload from that registration and launches the purchase flow.
 * onActivityResult hands results to the helper, which calls purchaseListener. Every billing
 * callback stops early once billingHelper is null.
 */
package com.talbemex.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galrilin.orchid.activity.generic.MasterActivity;
import com.galrilin.orchid.beans.BCBundleRegistration;
import com.galrilin.orchid.beans.BusinessCardBundleOption;
import com.galrilin.orchid.billing.sku.BillingHelper;
import com.galrilin.orchid.billing.sku.IabResult;
import com.galrilin.orchid.billing.sku.Inventory;
import com.galrilin.orchid.billing.sku.Purchase;
import com.galrilin.orchid.business.BusinessCardBundleBal;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.errors.ServiceException;
import com.galrilin.orchid.serialization.parsedBean.BCardBundleResponseBean;
import com.galrilin.orchid.task.NetworkTask;
import com.galrilin.orchid.task.TaskResult;
import com.galrilin.orchid.utilities.AppLog;
import com.galrilin.orchid.utilities.BusinessCardBundleUtil;
import com.galrilin.orchid.utilities.DialogHelper;
import com.galrilin.orchid.utilities.NavigationBar;
import com.galrilin.orchid.utilities.tracking.AnalyticsTracker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class BusinessCardBundlePurchaseActivity extends MasterActivity
{
	public BusinessCardBundlePurchaseActivity() {
		super(false);
	}

	/**
	 * Assigned only in BundleOptionsTask.onDelivered, just before the inventory query starts, so
	 * the inventory listener and the selection dialog read it after it is set.
	 */
	ArrayList<BusinessCardBundleOption> bundleOptions;
	/**
	 * Null until the user picks an entry in the selection dialog; validateDomainAndBundle rejects
	 * null, which guards the getOptionId and getGoogleId calls in the OK handler.
	 */
	BusinessCardBundleOption selectedBundle;

	Button bundleTypeButton;
	EditText domainField;

	private Button okButton;
	private Button cancelButton;

	/**
	 * Set in onSessionReady and read by the anonymous listeners and the adapter; purchaseListener
	 * checks it for null before it shows the success message.
	 */
	private BusinessCardBundlePurchaseActivity selfActivity;

	private static List<String> testProductIds = new ArrayList<String>();

	private final boolean billingEnabled = true;

	/**
	 * Created in onSessionReady; each billing callback treats a null value as disposed and returns
	 * without touching the UI.
	 */
	BillingHelper billingHelper;

	/**
	 * Written to the outgoing state bundle in onSaveInstanceState and read back in onSessionReady
	 * when a saved bundle is present.
	 */
	private HashSet<BCBundleRegistration> pendingRegistrations = new HashSet<BCBundleRegistration>();

	/**
	 * Starts as an empty bean and is replaced by the server's result in the OK handler;
	 * purchaseListener passes it to cancelRegistration or registerBundle, so it must match the
	 * payload of the flow in progress.
	 */
	BCBundleRegistration registration = new BCBundleRegistration();

	static {
		testProductIds.add("android.test.purchased");
		testProductIds.add("android.test.canceled");
		testProductIds.add("android.test.refunded");
		testProductIds.add("android.test.item_unavailable");
	}

	/**
	 * Loads the bundle options off the UI thread and passes them to the activity in onDelivered;
	 * getContext() can return null, so both phases check the activity first.
	 */
	static final class BundleOptionsTask extends NetworkTask<BusinessCardBundlePurchaseActivity> {

		/**
		 * Standard Constructor
		 * 
		 * @param context the parent Activity
		 */
		public BundleOptionsTask(BusinessCardBundlePurchaseActivity context) {
			super(context);
		}

		@Override
		protected TaskResult runInBackground(Map<String, Object> arg0) throws ServiceException, ConnectionException {
			BusinessCardBundlePurchaseActivity activity = getContext();
			TaskResult result = new TaskResult(true);
			if (activity != null) {
				// get available bundle options from the server
				BusinessCardBundleBal bcardBal = new BusinessCardBundleBal();
				BCardBundleResponseBean response = bcardBal.getBundleOptions(activity.appState.getLogin());

				if (response.isSuccess()) {
					result.putValue("bundleOptionsList", new ArrayList<BusinessCardBundleOption>(response
							.getBusinessCardBundleOptions()));
				}
				else {
					result.setSuccess(false);
					result.setMessage(response.getErrorDescription());
				}
			}
			return result;
		}

		@Override
		protected void onDelivered(TaskResult result) {
			BusinessCardBundlePurchaseActivity activity = getContext();
			if (activity != null) {
				activity.bundleOptions =
						(ArrayList<BusinessCardBundleOption>) result.getValue("bundleOptionsList");
				activity.billingHelper.queryInventoryAsync(activity.inventoryListener);
			}
		}
	}

	BillingHelper.QueryInventoryFinishedListener inventoryListener =
			new BillingHelper.QueryInventoryFinishedListener() {

				// Runs after BundleOptionsTask has stored bundleOptions. Any option whose Google
				// id is still owned was bought but never consumed, so it goes back through
				// consumeListener. The normal panel is shown only on a successful query; on
				// failure the method returns before showNormalPanel.
				@Override
				public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

					// This inventory is only queried to find out if there are any
					// unconsumed purchases.
					Log.d(logTag, "Query inventory finished.");
					// Have we been disposed of in the meantime? If so, quit.
					if (billingHelper == null)
						return;
					// Is it a failure?
					if (result.isFailure()) {
						Log.e(logTag, "Failed to query inventory: " + result);
						return;
					}
					Log.d(logTag, "Query inventory was successful.");
					// Check for sku purchase.
					for(BusinessCardBundleOption option: bundleOptions){
						if (inventory.hasPurchase(option.getGoogleId())) {
							// The product is owned but was not consumed,
							// probably because something went wrong after the
							// purchase. We try consuming it again.
							billingHelper.consumeAsync(inventory.getPurchase(option.getGoogleId()),
									consumeListener);
						}
					}
					showNormalPanel();
				}
			};

	/**
	 * Callback for when a purchase is finished
	 */
	BillingHelper.OnIabPurchaseFinishedListener purchaseListener =
			new BillingHelper.OnIabPurchaseFinishedListener() {

				// On failure the error text is chosen from the response code: -1005 keeps
				// "Registration was cancelled", any other code becomes "Billing request failed.".
				// The server is then asked to cancel the registration with that text. If that call
				// throws, the exception is logged and the finishing dialog is not shown.
				@Override
				public void onIabPurchaseFinished(IabResult result, Purchase purchase) {	
					Log.d(logTag, "Purchase finished: " + result + ", purchase: " + purchase);
					if (billingHelper == null)
						return;
					if (result.isFailure()) {
						Log.e(logTag, "Error purchasing: " + result);
						showNormalPanel();
						String error = "Registration was cancelled";
						if (result.getResponse() == -1005) {
							// user canceled purchase
							AppLog.info(this.getClass().toString(),"User canceled Business card bundle purchase");
						}
						else {
							// another error occured
							AppLog.info(this.getClass().toString(), "Business card bundle purchase failed");
							error = "Billing request failed.";
						}
						BusinessCardBundleBal bundleBal = new BusinessCardBundleBal();
						try {
							bundleBal.cancelRegistration(appState.getLogin(),registration, error);
							DialogHelper.showMessageWithFinish(BusinessCardBundlePurchaseActivity.this,
								"Error", error, false);
							showNormalPanel();
						} catch (Exception e) {
							AppLog.errorWithError(this.getClass().toString(),
									"Error occured while confirming purchase registration on server",
									e);
						}						
						return;
					}
					// Only purchases whose payload has the prefix the OK handler writes get
					// consumed and registered here; any other purchase just returns to the normal
					// panel.
					if (!isRegistrationPurchase(purchase)) {
						Log.e(logTag, "Error purchasing. Authenticity verification failed.");
						showNormalPanel();
						return;
					}
					Log.d(logTag, "Purchase successful.");
					// purchase was successful
					// consume the purchase item
					billingHelper.consumeAsync(purchase, consumeListener);
					// make this licence key active in application
					if (BusinessCardBundleUtil.registerBundle(registration).getStatus()) {
						// The local bundle registration runs right after consumption is requested,
						// without waiting for consumeListener; the success dialog appears only
						// when its status is true.
						if (selfActivity != null) {
							DialogHelper.notifyMainMessage(selfActivity, "Success",
									"Your Card Bundle Purchase was successful!");
						}
					}
				}
			};

	BillingHelper.OnConsumeFinishedListener consumeListener =
			new BillingHelper.OnConsumeFinishedListener() {

				// Shared by the inventory recovery and by fresh purchases. The outcome is only
				// logged, and both cases end by showing the normal panel.
				@Override
				public void onConsumeFinished(Purchase purchase, IabResult result) {
					Log.d(logTag, "Consumption finished. Purchase: " + purchase + ", result: " + result);
					// Have we been disposed of in the meantime? If so, quit.
					if (billingHelper == null)
						return;
					if (result.isSuccess()) {
						Log.d(logTag,"consume successfully");
					}
					else {
						Log.e(logTag, "Error while consuming");
					}

					Log.d(logTag, "End consumption flow.");
					showNormalPanel();

				}
			};

	/** Verifies the developer payload of a purchase. */
	static boolean isRegistrationPurchase(Purchase purchase) {
		// Returns true only for a non-null payload that starts with "BCBundleRegistration". A
		// payload such as "BCBundleRegistration|12|K|3|5|u1" from the OK handler passes; null or
		// any other prefix gives false. Only the prefix is checked, not the fields after it.
		String sku = purchase.getDeveloperPayload();
		if (sku == null) {
			return false;
		}
		if (sku.startsWith("BCBundleRegistration")) {
			return true;
		}
		return false;
	}

	/**
	 * Draws each bundle option as a two-field row with the description and price; the price is
	 * prefixed with "$ ", so 9.99 shows as "$ 9.99".
	 */
	private final class BundleOptionAdapter extends ArrayAdapter<BusinessCardBundleOption> {

		public BundleOptionAdapter(Context context, List<BusinessCardBundleOption> items) {

			super(context, R.layout.license_type_list_item, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View row = convertView;
			// Reuses the recycled row when the list supplies one, and inflates a new row through
			// selfActivity only when it does not.
			if (row == null) {

				row = selfActivity.getLayoutInflater().inflate(R.layout.two_field_list_item, null);

			}
			TextView txtFirst = (TextView) row.findViewById(R.id.txtFeildFirst);
			TextView txtSecond = (TextView) row.findViewById(R.id.txtFieldSecond);

			BusinessCardBundleOption bundleOption = getItem(position);
			txtFirst.setText(bundleOption.getDescription());
			txtSecond.setText("$ " + bundleOption.getPrice());

			return row;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The set is a HashSet, which is Serializable, so it can be stored in the state bundle and
		// survive re-creation.
		outState.putSerializable("pendingLicenses", pendingRegistrations);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onSessionReady(Bundle savedInstanceState) {

		// The layout must be set before any findViewById call. The waiting panel stays up until
		// the inventory or consume listener calls showNormalPanel.
		setContentView(R.layout.business_card_bundle_purchase);
		showWaitingPanel();
		selfActivity = this;
		AnalyticsTracker.getInstance().trackEvent(this, showsNavigation,"Business Card Bundle Purchase Activity Started",1);

		appState.setLastResultCount(1000);

		((TextView) findViewById(R.id.topBarText)).setText("Business Card Bundle Purchase");

		NavigationBar.buildNavigation(selfActivity);

		bundleTypeButton = (Button) findViewById(R.id.btnBundleType);
		domainField = (EditText) findViewById(R.id.editDomain);

		okButton = (Button) findViewById(R.id.btnOK);
		cancelButton = (Button) findViewById(R.id.btnCancel);

		bundleTypeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showBundleSelectionDialog(selfActivity);
				AnalyticsTracker.getInstance().trackEvent(selfActivity, showsNavigation,"Select Business Card Bundle",1);
			}

		});

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Validation guarantees selectedBundle is non-null before it is dereferenced.
				// finishWithResult only records the result intent; the activity keeps running. If
				// registration or the launch throws, the exception is logged and no purchase flow
				// starts.
				if (validateDomainAndBundle(selfActivity)) {
					finishWithResult(selfActivity, RESULT_OK, "Billing request sent.", "Successful", false);
					showWaitingPanel();
					String extraData = "businessCardBundlePurchase";
					BusinessCardBundleBal bcardBal = new BusinessCardBundleBal();
					try {
						registration = bcardBal.performRegistration(appState.getLogin(),extraData,selectedBundle.getOptionId(),appState.getLogin().getUserName(),
								selectedBundle.getGoogleId());
						// Joins the server registration's fields with "|" after the prefix that
						// isRegistrationPurchase checks. For example, internalId 12, key K,
						// licenseId 3, companyId 5 and user u1 give
						// "BCBundleRegistration|12|K|3|5|u1".
						String developerPayload =
								"BCBundleRegistration|" + registration.getInternalId() + "|"
										+ registration.getLicenseKey() + "|" + registration.getLicenseId()
										+ "|" + registration.getCompanyId() + "|" + registration.getUserName();
						// The purchase result comes back through onActivityResult, which forwards
						// it to billingHelper, which in turn calls purchaseListener.
						billingHelper.launchPurchaseFlow(BusinessCardBundlePurchaseActivity.this,
								selectedBundle.getGoogleId(), purchaseListener, developerPayload);
					} catch (Exception e) {
						AppLog.errorWithError(this.getClass().toString(),
								"Error performing purchase registration", e);
					}
				}
			}

		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AnalyticsTracker.getInstance().trackEvent(selfActivity, showsNavigation,"Cancel",1);
				finish();
			}

		});
		// The cast is unchecked; the restored value replaces the empty set created at field
		// initialisation.
		if (savedInstanceState != null) {
			pendingRegistrations =
					(HashSet<BCBundleRegistration>) savedInstanceState.getSerializable("pendingCardRegistrations");
		}
		// Create the helper, passing it our context and the public key to
		// verify signatures with
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		// The helper must exist before startSetup, and the listener callbacks above read it; setup
		// completes asynchronously through the listener below.
		billingHelper = new BillingHelper(this, base64EncodedPublicKey);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		billingHelper.startSetup(new BillingHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				Log.d(logTag, "Setup finished.");

				// Failed setup records a cancelled result with showMessage true and then finishes;
				// finishWithResult itself never closes the activity.
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					Log.e(logTag, "Problem setting up in-app billing: " + result);
					finishWithResult(BusinessCardBundlePurchaseActivity.this,RESULT_CANCELED, "In-App Purchase not supported by device",
							"Not Supported", true);
					finish();
					return;
				}
				// Have we been disposed of in the meantime? If so, quit.
				if (billingHelper == null) {
					finishWithResult(BusinessCardBundlePurchaseActivity.this,RESULT_CANCELED, "In-App Purchase not supported by device",
							"Not Supported", true);
					return;
				}
				// IAB is fully set up. Now load the bundle options, then query the inventory.
				Log.d(logTag, "Setup successful. Querying inventory.");
				// The options load starts only after setup succeeds, so the inventory query in
				// onDelivered always runs on a helper that is set up.
				BundleOptionsTask task = new BundleOptionsTask(selfActivity);
				task.start();
			}
		});

	}

	/**
	 * Only sets the result intent, with status, message, whether the activity is in the
	 * foreground, and the showMessage flag. The caller decides whether to call finish().
	 */
	static void finishWithResult(BusinessCardBundlePurchaseActivity activity, int result,String message, String status, boolean showMessage) {
		Intent paymentIntent = new Intent();
		paymentIntent.putExtra("registrationStatus", status);
		paymentIntent.putExtra("message", message);
		paymentIntent.putExtra("focused", activity.isInForeground());
		paymentIntent.putExtra("showMessage", showMessage);
		activity.setResult(result, paymentIntent);
	}

	/**
	 * The adapter is built over activity.bundleOptions, so the clicked index `which` maps to the
	 * same entry in that list. The button then shows, for example, "Gold - $ 20".
	 */
	static void showBundleSelectionDialog(final BusinessCardBundlePurchaseActivity activity) {
		BundleOptionAdapter adapter = activity.new BundleOptionAdapter(activity, activity.bundleOptions);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Select Business Card Bundle");
		builder.setAdapter(adapter,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			BusinessCardBundleOption selected = activity.bundleOptions.get(which);
			activity.bundleTypeButton.setText(selected.getDescription() + " - $ " + selected.getPrice());
			activity.selectedBundle = selected;
			}
		});
		AlertDialog alert = builder.create();
		alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Consuming the search key keeps it from acting while the dialog is open.
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true; // Pretend we processed it
				}
				return false; // Any other keys are still processed as normal

			}
		});
		alert.show();
	}

	static boolean validateDomainAndBundle(BusinessCardBundlePurchaseActivity activity) {
		String domainName = activity.domainField.getText().toString();
		if (domainName == null
				|| domainName.matches("^(www)?[a-zA-Z0-9]+([\\.\\-]?[a-zA-Z0-9]+)*\\.[a-zA-z]{2,3}$") == false)
		{
			DialogHelper.showAlert(activity, "Invalid domain name specified.");
			activity.domainField.requestFocus();
			return false;
		}
		
		if (activity.selectedBundle == null) {
			DialogHelper.showAlert(activity, "Please select a bundle type.");
			activity.bundleTypeButton.requestFocus();
			return false;
		}
		return true;
	}

	

	/**
	 * Exactly one of the two panels is visible after each call; showNormalPanel is the reverse.
	 */
	public void showWaitingPanel() {
		View waitingPanel = findViewById(R.id.licenseRegistrationWaitingPanel);
		View normalPanel = findViewById(R.id.licenseRegistrationNormalPanel);
		waitingPanel.setVisibility(View.VISIBLE);
		normalPanel.setVisibility(View.GONE);
	}

	public void showNormalPanel() {
		View waitingPanel = findViewById(R.id.licenseRegistrationWaitingPanel);
		View normalPanel = findViewById(R.id.licenseRegistrationNormalPanel);
		waitingPanel.setVisibility(View.GONE);
		normalPanel.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(logTag, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		if (billingHelper == null)
			return;

		if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);
		}
		else {
			Log.d(logTag, "onActivityResult handled by IABUtil.");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
