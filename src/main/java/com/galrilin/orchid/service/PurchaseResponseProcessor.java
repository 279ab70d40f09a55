/*
 * Settles in-app purchase state changes (purchased, canceled, refunded) against server-side
 * registrations on its own thread, then tells the user about the result. The context-only
 * constructor processes every response stored in the billing database, and the full constructor
 * wraps one fresh response. In both modes each response is saved as pending before it is handled
 * and is deleted only when handling returns true, so a failure leaves it for the next periodic
 * pass. Card-bundle purchases go to a bundle path and everything else goes through license
 * registration. User notices are serialized on BillingLock and go to the listener when one is set,
 * otherwise to a dialog.
 */
package com.galrilin.orchid.service;

import android.content.Context;

import com.galrilin.orchid.beans.BCBundleRegistration;
import com.galrilin.orchid.beans.LocalLicense;
import com.galrilin.orchid.beans.PendingPurchaseResponse;
import com.galrilin.orchid.billing.BillingListener;
import com.galrilin.orchid.billing.BillingLock;
import com.galrilin.orchid.business.BusinessCardBundleBal;
import com.galrilin.orchid.business.LicenseBAL;
import com.galrilin.orchid.database.BillingDbAdapter;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.inapp.billing.PurchaseState;
import com.galrilin.orchid.serialization.parsedBean.LicenseResponseBean;
import com.galrilin.orchid.utilities.AppLog;
import com.galrilin.orchid.utilities.BusinessCardBundleUtil;
import com.galrilin.orchid.utilities.DialogHelper;
import com.galrilin.orchid.utilities.NavigationBar;

import java.util.ArrayList;
import java.util.List;

public class PurchaseResponseProcessor extends Thread {

    /**
     * Holds the single response to process; it stays null in process-all mode.
     */
    private PendingPurchaseResponse response;
    private boolean processAll = false;
    private Context context;
    /**
     * Null in process-all mode, so results are shown as a dialog through the context instead.
     */
    private BillingListener listener;
    
    public PurchaseResponseProcessor(Context context) {
        this.context = context;
        processAll = true;
        listener = null;
    }
    
    public PurchaseResponseProcessor(Context context, 
                                    PurchaseState purchaseState, 
                                    String productId, 
                                    String orderId, 
                                    long purchaseTime, 
                                    String developerPayload, 
                                    BillingListener listener) {

        this.context = context;
        // The state is kept as its enum name so PurchaseState.valueOf can rebuild it, including
        // after a database round trip.
        response = new PendingPurchaseResponse(productId, 
                                            purchaseState.toString(), 
                                            orderId, 
                                            purchaseTime, 
                                            developerPayload);
        processAll = false;
        this.listener = listener;
    }
    
    /**
     * Returns true when the response is settled and may be deleted, and false to keep it pending.
     * Test product ids go to the bundle path unless NavigationBar.navigationEnabled is set. Other
     * products go there when the payload starts with "BCBundleRegistration".
     */
    private boolean processPurchaseResponse(PendingPurchaseResponse response) {
        if (response.getProductId().startsWith("android.test")) {
            AppLog.debug("PurchaseResponseProcessorThread", "process response: productid = android.test");
            // With navigation enabled, a test product falls through to the license path below.
            if (!NavigationBar.navigationEnabled) {
                AppLog.debug("PurchaseResponseProcessorThread", "process response: bundle purchase");
                return processBundlePurchaseResponse(response);
            }
        } else {
            String dp = response.getDeveloperPayload();
            if (dp != null && dp.startsWith("BCBundleRegistration")) {
                return processBundlePurchaseResponse(response);
            }
        }
        
        PurchaseState purchaseState = PurchaseState.valueOf(response.getPurchaseState());
        String productId = response.getProductId();
        String orderId = response.getOrderId();
        Long purchaseTime = response.getPurchaseTime();
        String developerPayload = response.getDeveloperPayload();
     
        AppLog.info(getClass().toString(), "purchaseResponse() productId: " + productId + ", state: " + purchaseState + ",  purchaseTime: " + purchaseTime + ",  developerPayload: " + developerPayload);
        
        //Begin -- Handle registration
        LicenseBAL licenseBal = new LicenseBAL();
        BillingDbAdapter dbAdapter = ApplicationStateData.getInstance().getFeatureHelper();
        List<LocalLicense> licenses = null;
        // With a payload, the one license it names is loaded. Without one, all pending test
        // licenses for the product are tried.
        if (developerPayload != null) {
            // the license id is the third '_'-separated field of the payload
            String[] temp = developerPayload.split("_");
            // For example, a payload "A_B_123" gives the license id "123".
            String licenseId = temp[2];
            licenses = new ArrayList<LocalLicense>();
            licenses.add(dbAdapter.getLicenseById(licenseId));
        } else {
            licenses = dbAdapter.getPendingTestLicenses(productId);
        }
        
        if (licenses != null) {
            // Each case returns as soon as the server call succeeds. A failed call breaks out of
            // the switch, so the loop goes on to the next license.
            for (LocalLicense l : licenses) {
                switch (purchaseState) {
                case REFUNDED:
                    // A refund is settled at once with no server call, so the stored response gets
                    // deleted.
                    return true;
                case CANCELED:
                    try {
                        // Cancels the registration on the server and passes the failure message as
                        // the reason.
                        LicenseResponseBean lisenceResponse = licenseBal.cancelLicenseRegistration(ApplicationStateData.getInstance().getLogin(), l, "Billing request failed.");
                        if (lisenceResponse.isSuccess()) {
                            // BillingLock serializes notifications from concurrent processors.
                            synchronized (BillingLock.class) {
                                if (this.listener != null) {
                                    this.listener.onDelivered(purchaseState, productId, purchaseTime, developerPayload);
                                } else if (context != null) {
                                    DialogHelper.notifyMainMessage(context, "Error", "Billing request failed.");
                                }
                            }
                            
                            return true;
                        }
                    } catch (Exception e) {
                        AppLog.errorWithError(getClass().toString(), "Error occured while confirming registration on server", e);
                    }
                    break;
                case PURCHASED:
                    try {
                        LicenseResponseBean lisenceResponse = licenseBal.confirmLicenseRegistration(ApplicationStateData.getInstance().getLogin(), l);
                        if (lisenceResponse.isSuccess()) {
                            
                            // handle DEBUG key
                            ApplicationStateData s = ApplicationStateData.getInstance();
                            if (s.getLogin() != null) {
                                // Debug mode is turned on only when the logged-in user name
                                // matches the license admin of the confirmed license, and then the
                                // reminder interval is set to 1.
                                boolean isDebug = s.getLogin().getUserName().equals(lisenceResponse.getLocalLicense().getLicenseAdmin());
                                s.setDebugEnabled(isDebug);
                                if (isDebug) {
                                    s.setReminderInterval(1);
                                }
                            }
                            
                            // notify user
                            synchronized (BillingLock.class) {
                                if (this.listener != null) {
                                    this.listener.onDelivered(purchaseState, productId, purchaseTime, developerPayload);
                                } else if (context != null) {
                                    DialogHelper.notifyMainMessage(context, "Success", "Registration was successful! Your License Key has been sent to you by email.");
                                }
                            }
                            
                            return true;
                        }
                    } catch (Exception e) {
                        AppLog.errorWithError(getClass().toString(), "Error occured while confirming registration on server", e);
                    }
                    break;
                }
            }
        }
        //End -- Handle registration
        
        return false;
    }
    
    /**
     * Builds the bundle registration either from stored rows (test products) or from the payload
     * fields, then registers or cancels it on the server. It returns true under the same rule as
     * processPurchaseResponse.
     */
    private boolean processBundlePurchaseResponse(PendingPurchaseResponse response) {
        AppLog.info(getClass().toString(), "processBCBundlePurchaseResponse()");
        
        PurchaseState purchaseState = PurchaseState.valueOf(response.getPurchaseState());
        String productId = response.getProductId();
        String orderId = response.getOrderId();
        Long purchaseTime = response.getPurchaseTime();
        String developerPayload = response.getDeveloperPayload();
     
        AppLog.info(getClass().toString(), "purchaseResponse() productId: " + productId + ", state: " + purchaseState + ",  purchaseTime: " + purchaseTime + ",  developerPayload: " + developerPayload);
        
        BCBundleRegistration reg = null;
        if (productId.startsWith("android.test")) {
            BillingDbAdapter db = ApplicationStateData.getInstance().getFeatureHelper();
            List regs = db.getBcBundleRegistrations(productId, ApplicationStateData.getInstance().getLogin());
            // Uses the first registration stored for this product and login.
            reg = (BCBundleRegistration) regs.get(0);
        } else {
            // the payload holds the registration fields separated by '|'
            String[] temp = developerPayload.split("\\|");
            // Field 0 is the "BCBundleRegistration" prefix that routed the response here; for
            // example, "BCBundleRegistration|i|k|l|c|u" gives the internal id "i" and the user
            // name "u".
            String internalId = temp[1];
            String licenseKey = temp[2];
            String licenseId = temp[3];
            String companyId = temp[4];
            String userName = temp[5];
            
            reg = new BCBundleRegistration();
            reg.setInternalId(internalId);
            reg.setLicenseKey(licenseKey);
            reg.setLicenseId(licenseId);
            reg.setCompanyId(companyId);
            reg.setProductId(productId);
            reg.setOrderId(orderId);
            reg.setPurchaseTime(purchaseTime + "");
            reg.setDeveloperPayload(developerPayload);
            // Stores the ordinal, so the saved value depends on the declaration order of
            // PurchaseState.
            reg.setPurchaseState(purchaseState.ordinal());
            reg.setUserName(userName);
            
            BillingDbAdapter db = ApplicationStateData.getInstance().getFeatureHelper();
            // Saved locally before the server call, so the registration is kept even if the
            // registration below fails.
            db.saveBcBundleRegistration(reg);
        }

        switch (purchaseState) {
        case PURCHASED:
            try {
                // Only a true status from registerBundle counts as delivered; a false status or an
                // exception leaves the response pending.
                if (BusinessCardBundleUtil.registerBundle(reg).getStatus()) {
                    synchronized (BillingLock.class) {
                        if (this.listener != null) {
                            this.listener.onDelivered(purchaseState, productId, purchaseTime, developerPayload);
                        } else if (context != null) {
                            DialogHelper.notifyMainMessage(context, "Success", "Your Card Bundle Purchase was successful!");
                        }
                    }
                    
                    return true;
                }
            } catch (Exception e) {
                AppLog.errorWithError(getClass().toString(), "Error occured while confirming registration on server", e);
            }
            break;
        case CANCELED:
            try {
                BusinessCardBundleBal bal = new BusinessCardBundleBal();
            
                if (bal.cancelRegistration(ApplicationStateData.getInstance().getLogin(), reg, "Billing request failed.").isSuccess()) {
                    synchronized (BillingLock.class) {
                        if (this.listener != null) {
                            this.listener.onDelivered(purchaseState, productId, purchaseTime, developerPayload);
                        } else if (context != null) {
                            DialogHelper.notifyMainMessage(context, "Error", "Billing request failed.");
                        }
                    }
                    
                    return true;
                }
            } catch (Exception e) {
                AppLog.errorWithError(getClass().toString(), "Error occured while confirming registration on server", e);
            }
            break;
        case REFUNDED:
            // Refunds are settled without contacting the server.
            return true;
        }
        
        // Reached for other states, or when a server call failed or threw.
        return false;
    }
    
    @Override
    public void run() {
        // The class-wide lock keeps periodic and single-response processors from handling
        // responses at the same time.
        synchronized (PurchaseResponseProcessor.class) {
            BillingDbAdapter dbAdapter = ApplicationStateData.getInstance().getFeatureHelper();
            if (processAll) {
                List<PendingPurchaseResponse> responses = dbAdapter.getPendingPurchaseResponses();
            
                AppLog.info(getClass().toString(), "Processing (" + responses.size() + ") pending puchase state changed responses");
                
                for (PendingPurchaseResponse response : responses) {
                    AppLog.info(getClass().toString(), "Processing response with timestamp: " + response.getPurchaseTime() + ", state: " + response.getPurchaseState());
                    // Each loaded response goes through the same save-then-process sequence as the
                    // single-response mode.
                    dbAdapter.savePendingPurchaseResponse(response);
                    
                    if (processPurchaseResponse(response)) {
                        dbAdapter.deletePendingPurchaseResponse(response);
                    } 
                }
            } else {
                // Saving first means that if processing fails, or the thread dies, the response
                // stays in the database for the periodic pass to retry.
                dbAdapter.savePendingPurchaseResponse(response);
                    
                // Deleted only when processing reports it settled; otherwise it is retried on the
                // next run.
                if (processPurchaseResponse(response)) {
                    dbAdapter.deletePendingPurchaseResponse(response);
                } 
            }
        }
    }
}
