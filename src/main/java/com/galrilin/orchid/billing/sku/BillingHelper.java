/*
 * Wraps the bound IInAppBillingService, so startSetup has to finish first: every other call goes
 * through the service field it fills. Listing owned items and consuming run on AsyncTask workers
 * and report back from onPostExecute. A purchase runs in two halves: launchPurchaseFlow stores the
 * listener in pendingPurchase, and handleActivityResult later takes it back. Every answer is
 * reduced to an IabResult whose code is either the service's own or one of the negative codes
 * below. Purchase data passes through signed before it can be reported as a success.
 */
package com.galrilin.orchid.billing.sku;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.galrilin.orchid.utilities.AppLog;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * The app's side of Play in-app billing (API 3), as the licence and card bundle screens use it:
 * connect to the billing service, list what the user owns, start a purchase, and consume a bought
 * item so it can be bought again. A purchase counts only when the service's signature over it
 * checks out against the app's public key. Listeners run on the main thread.
 */
public final class BillingHelper {

    /** Codes of the billing service. */
    static final int RESPONSE_OK = 0;
    /**
     * startSetup also gives this code when the service cannot be bound at all.
     */
    static final int RESPONSE_BILLING_UNAVAILABLE = 3;

    /** Codes this helper gives when the service could not answer; the screens test for CANCELLED. */
    static final int SERVICE_CALL_FAILED = -1001;
    /**
     * Used for missing lists, missing data, malformed JSON, an empty token, and a response code
     * that is not a number.
     */
    static final int ANSWER_UNREADABLE = -1002;
    /**
     * Marks an item or purchase whose signature check failed; bought still hands the parsed
     * purchase to the listener with this code.
     */
    static final int SIGNATURE_REJECTED = -1003;
    static final int CANCELLED = -1005;
    /**
     * Given for any activity result other than RESULT_OK and RESULT_CANCELED.
     */
    static final int OUTCOME_UNKNOWN = -1006;

    /** Request code of the purchase screen; handleActivityResult answers only to it. */
    static final int PURCHASE_REQUEST_CODE = 10001;

    /**
     * Billing API version sent with every call: isBillingSupported, getPurchases, getBuyIntent and
     * consumePurchase all take it.
     */
    private static final int API_VERSION = 3;
    private static final String IN_APP = "inapp";
    private static final String LOG_TAG = "BillingHelper";

    /**
     * Application context taken from the activity; it binds the service and supplies the package
     * name sent with every call.
     */
    private final Context context;
    private final String publicKey;
    /**
     * Set when the service connects and cleared when it disconnects; calls after startSetup read
     * it directly, so they need a connected service.
     */
    private IInAppBillingService service;
    /**
     * Listener of the one purchase screen in flight; a second launch replaces it, and
     * handleActivityResult clears it before answering.
     */
    private OnIabPurchaseFinishedListener pendingPurchase;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * @param base64PublicKey the app's key from the Play developer console, which signs every
     *                        purchase the service reports
     */
    public BillingHelper(Activity activity, String base64PublicKey) {
        this.context = activity.getApplicationContext();
        this.publicKey = base64PublicKey;
    }

    /** Connects to the billing service and asks whether it sells in-app items here. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // The connection outlives this call; its callbacks run later, when the system connects or
        // drops the service.
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // After this, calls need the service to be connected again.
                service = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                try {
                    // Asks only about in-app items; a non-zero code, e.g. 3, reaches the listener
                    // as a failure carrying the service's own code.
                    int code = service.isBillingSupported(API_VERSION, context.getPackageName(), IN_APP);
                    listener.onIabSetupFinished(new IabResult(code, code == RESPONSE_OK
                            ? "Play billing is ready" : "Play billing sells no in-app items here"));
                } catch (RemoteException e) {
                    AppLog.errorWithError(LOG_TAG, "Support check failed", e);
                    listener.onIabSetupFinished(new IabResult(SERVICE_CALL_FAILED, "Play billing did not answer"));
                }
            }
        };
        // Explicit intent to the Play Store package's billing service; BIND_AUTO_CREATE starts the
        // service if needed.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // When bindService returns false no connection callback comes, so the listener is answered
        // here instead.
        if (!context.bindService(bind, connection, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(RESPONSE_BILLING_UNAVAILABLE, "This device has no Play billing"));
        }
    }

    /**
     * Lists the owned items in the background. An item whose signature is rejected is left out,
     * and the result then reports the rejection.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        new AsyncTask<Void, Void, IabResult>() {
            // Filled on the worker thread and read in onPostExecute; on a failure it still holds
            // whatever earlier pages added.
            private final Inventory inventory = new Inventory();

            @Override
            protected IabResult doInBackground(Void... params) {
                try {
                    // Runs off the main thread because each service call waits for the remote
                    // answer.
                    return listOwned(inventory);
                } catch (RemoteException e) {
                    AppLog.errorWithError(LOG_TAG, "Listing owned items failed", e);
                    return new IabResult(SERVICE_CALL_FAILED, "Play billing did not list the owned items");
                } catch (JSONException e) {
                    AppLog.errorWithError(LOG_TAG, "Owned item unreadable", e);
                    return new IabResult(ANSWER_UNREADABLE, "An owned item could not be read");
                }
            }

            @Override
            protected void onPostExecute(IabResult result) {
                // The listener always gets the inventory, even with a failed result, so it must
                // check the result first.
                listener.onQueryInventoryFinished(result, inventory);
            }
        }.execute();
    }

    /**
     * Walks the pages of getPurchases, sending each request with the continuation token of the
     * page before and starting with null. Valid items go into the inventory; an invalid one only
     * sets rejected, so the walk goes on. Example: two pages of 3 and 1 items where one signature
     * fails give an inventory of 3 and SIGNATURE_REJECTED.
     */
    private IabResult listOwned(Inventory inventory) throws RemoteException, JSONException {
        boolean rejected = false;
        String next = null;
        do {
            Bundle page = service.getPurchases(API_VERSION, context.getPackageName(), IN_APP, next);
            // A refused page ends the walk at once, and items from earlier pages stay in the
            // inventory.
            int code = code(page);
            if (code != RESPONSE_OK) {
                return new IabResult(code, "Play billing refused to list the owned items");
            }
            ArrayList<String> items = page.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = page.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // Both lists must be present, because items and signatures are paired by index.
            if (items == null || signatures == null) {
                return new IabResult(ANSWER_UNREADABLE, "The owned items came without their data");
            }
            for (int i = 0; i < items.size(); i++) {
                if (signed(items.get(i), signatures.get(i))) {
                    inventory.addPurchase(new Purchase(items.get(i)));
                } else {
                    rejected = true;
                }
            }
            // An absent or empty token ends the walk; any other token asks for the next page.
            next = page.getString("INAPP_CONTINUATION_TOKEN");
        } while (next != null && next.length() > 0);
        // A rejection outweighs the success of the rest, but the inventory keeps the items that
        // passed.
        return rejected ? new IabResult(SIGNATURE_REJECTED, "An owned item had a rejected signature")
                : new IabResult(RESPONSE_OK, "Owned items listed");
    }

    /**
     * Starts Play's purchase screen for sku, with extraData as the developer payload; its outcome
     * comes back through handleActivityResult. When Play refuses at once, the listener hears so now.
     */
    public void launchPurchaseFlow(Activity activity, String sku, OnIabPurchaseFinishedListener listener, String extraData) {
        try {
            // extraData is sent as the developer payload, which Purchase reads back as
            // developerPayload.
            Bundle answer = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, IN_APP, extraData);
            int code = code(answer);
            if (code != RESPONSE_OK) {
                // A refusal is reported at once, with no screen opened and no listener left
                // waiting.
                listener.onIabPurchaseFinished(new IabResult(code, "Play billing would not sell " + sku), null);
                return;
            }
            PendingIntent screen = answer.getParcelable("BUY_INTENT");
            // Stored before the screen starts, since handleActivityResult takes the listener from
            // here.
            pendingPurchase = listener;
            // PURCHASE_REQUEST_CODE ties the result to this helper; the empty Intent and zero
            // flags leave the sender's intent unchanged.
            activity.startIntentSenderForResult(screen.getIntentSender(), PURCHASE_REQUEST_CODE, new Intent(), 0, 0, 0);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            AppLog.errorWithError(LOG_TAG, "Purchase screen not started", e);
            // Cleared so that a failed start leaves no listener for a later result to find.
            pendingPurchase = null;
            listener.onIabPurchaseFinished(new IabResult(SERVICE_CALL_FAILED, "The purchase screen could not be opened"), null);
        }
    }

    /** Gives the purchase screen's outcome to the waiting listener; false for any other request. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Lets the activity pass every result through and handle the others itself.
        if (requestCode != PURCHASE_REQUEST_CODE) {
            return false;
        }
        // Taken and cleared first, so each listener hears at most one outcome.
        OnIabPurchaseFinishedListener listener = pendingPurchase;
        pendingPurchase = null;
        if (listener == null) {
            // Still true, because the request code is this helper's even though no purchase waits.
            return true;
        }
        // Without data the code counts as OK, so the checks below fall through to the data == null
        // case; e.g. RESULT_OK with no Intent gives ANSWER_UNREADABLE.
        int code = data == null ? RESPONSE_OK : code(data.getExtras());
        // The result code is checked before the response code: a cancelled screen gives CANCELLED
        // whatever the extras say.
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(CANCELLED, "The purchase was cancelled"), null);
        } else if (resultCode != Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(OUTCOME_UNKNOWN, "The purchase ended in an unknown way"), null);
        } else if (code != RESPONSE_OK) {
            // E.g. RESULT_OK with RESPONSE_CODE 7 in the extras reaches the listener as a failure
            // with code 7.
            listener.onIabPurchaseFinished(new IabResult(code, "Play billing did not complete the purchase"), null);
        } else if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(ANSWER_UNREADABLE, "The purchase came without its data"), null);
        } else {
            bought(listener, data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
        }
        return true;
    }

    /**
     * Parses the purchase before checking its signature, so the listener gets the Purchase with
     * either result and must test isSuccess before granting anything.
     */
    private void bought(OnIabPurchaseFinishedListener listener, String item, String signature) {
        // A missing INAPP_PURCHASE_DATA extra is reported the same way as missing data.
        if (item == null) {
            listener.onIabPurchaseFinished(new IabResult(ANSWER_UNREADABLE, "The purchase came without its data"), null);
            return;
        }
        try {
            Purchase purchase = new Purchase(item);
            listener.onIabPurchaseFinished(signed(item, signature) ? new IabResult(RESPONSE_OK, "Bought " + purchase.getSku())
                    : new IabResult(SIGNATURE_REJECTED, "Rejected signature on " + purchase.getSku()), purchase);
        } catch (JSONException e) {
            AppLog.errorWithError(LOG_TAG, "Purchase unreadable", e);
            listener.onIabPurchaseFinished(new IabResult(ANSWER_UNREADABLE, "The purchase could not be read"), null);
        }
    }

    /** Consumes the bought item in the background, so that it can be bought again. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        new AsyncTask<Void, Void, IabResult>() {
            @Override
            protected IabResult doInBackground(Void... params) {
                // Purchase turns a missing purchaseToken into an empty string, so both cases end
                // here without a service call.
                if (purchase.getToken() == null || purchase.getToken().length() == 0) {
                    return new IabResult(ANSWER_UNREADABLE, "No token to consume " + purchase.getSku() + " by");
                }
                try {
                    // The service's code goes to the listener unchanged; only 0 counts as
                    // consumed.
                    int code = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
                    return new IabResult(code, (code == RESPONSE_OK ? "Consumed " : "Could not consume ") + purchase.getSku());
                } catch (RemoteException e) {
                    AppLog.errorWithError(LOG_TAG, "Consume failed", e);
                    return new IabResult(SERVICE_CALL_FAILED, "Play billing did not consume " + purchase.getSku());
                }
            }

            @Override
            protected void onPostExecute(IabResult result) {
                // The listener gets back the same purchase object that was passed in.
                listener.onConsumeFinished(purchase, result);
            }
        }.execute();
    }

    /** The service's code in an answer; it leaves the code out when all went well. */
    private static int code(Bundle answer) {
        // A null answer is treated like one with no code.
        Object code = answer == null ? null : answer.get("RESPONSE_CODE");
        // Any Number is accepted, e.g. an Integer 7 or a Long 7 both give 7; a missing key gives
        // RESPONSE_OK, and a value of any other type gives ANSWER_UNREADABLE.
        return code instanceof Number ? ((Number) code).intValue() : code == null ? RESPONSE_OK : ANSWER_UNREADABLE;
    }

    /** Whether signature is the service's SHA1withRSA signature of item under the app's public key. */
    private boolean signed(String item, String signature) {
        // Without a key or a signature nothing can be verified, so the item counts as unsigned.
        if (publicKey == null || signature == null || signature.length() == 0) {
            return false;
        }
        try {
            Signature check = Signature.getInstance("SHA1withRSA");
            // The key is rebuilt from its Base64 X.509 encoding on every call.
            check.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            // Verification runs over the UTF-8 bytes of the exact item string, so the JSON must
            // not be reformatted before this check.
            check.update(item.getBytes("UTF-8"));
            return check.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            AppLog.warningWithError(LOG_TAG, "Signature not checked", e);
            return false;
        }
    }
}
