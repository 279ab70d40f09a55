/*
 * Validates the logged-in user's license against the local billing records and the server, and
 * sets shared state from the outcome. doTask loads the local licenses and asks LicenseBAL for the
 * status. On success it saves the license and registers the user, then either marks a trial or
 * removes other users' licenses. If the result is a failure and a context exists,
 * findActiveLicense checks for a locally valid license, and the failure is overturned when one
 * exists while no network is available. Success paths set a reminder interval of 1 and failure
 * paths set 3; debug mode follows whether the user is the license admin.
 */
package com.galrilin.orchid.googlecalendar;

import android.content.Context;

import com.galrilin.orchid.beans.LocalLicense;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.business.LicenseBAL;
import com.galrilin.orchid.database.BillingDbAdapter;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.errors.ConnectionException;
import com.galrilin.orchid.serialization.parsedBean.LicenseResponseBean;
import com.galrilin.orchid.task.BaseTask;
import com.galrilin.orchid.task.TaskResult;
import com.galrilin.orchid.utilities.AppLog;
import com.galrilin.orchid.utilities.ConnectivityChecker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class LicenseValidationTask<T extends Context> extends BaseTask<T> {

	/**
	 * The only constructor sets this to true, so getLicenseStatus always receives true for its
	 * last argument.
	 */
	private boolean serverCheck = false;
	
	public LicenseValidationTask(T context, boolean showProgressDialog, boolean cancelable) {
		super(context, showProgressDialog, cancelable);
		serverCheck = true;
	}
	
	/**
	 * Returns a two-element array: [0] is whether a license is active now and listed for this
	 * user, and [1] is whether that user is its admin, compared case-insensitively. The first
	 * matching license wins, and a null or empty list gives {false, false}.
	 */
	private boolean[] findActiveLicense(BillingDbAdapter featureHelper, List<LocalLicense> localLicenses, Login login) {
		String userName = login.getUserName();
		
		if (localLicenses != null && localLicenses.size() > 0) {
			for (LocalLicense localLicense : localLicenses) {
				Date start, end;
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				try {
					start = format.parse(localLicense.getValidityStart());				
					// End parses to midnight at the start of its date, so any moment later on that
					// date compares after clEnd and the license counts as inactive.
					end = format.parse(localLicense.getValidityEnd());	
					Calendar clStart = Calendar.getInstance();
					Calendar cl = Calendar.getInstance();
					Calendar clEnd = Calendar.getInstance();
					clStart.setTime(start);
					clEnd.setTime(end);
					
					// A license that is pending registration is never active, whatever its dates.
					boolean isActive = !localLicense.isRegistrationPending() && cl.compareTo(clStart) >= 0 && cl.compareTo(clEnd) <= 0;
					
					if (isActive) {					
						boolean canUseLicense = featureHelper.hasLicenseUser(localLicense, userName);
						
						if (canUseLicense) {							
							return new boolean[] {true, localLicense.getLicenseAdmin().equalsIgnoreCase(userName)};
						}
					}
				} catch (ParseException e) {
					AppLog.errorWithError(this.getClass().toString(), "Error parsing date format", e);
				}								
			}
		}
		return new boolean[] {false, false};
	}

	@Override
	protected TaskResult doTask(Map<String, Object> args) {
		T context = getContext();
		// The result starts successful, so a null login returns success with no "licenses" value
		// and no change to the shared state.
		TaskResult result = new TaskResult(true);
		BillingDbAdapter featureHelper = ApplicationStateData.getInstance().getFeatureHelper();		
		LicenseBAL licenseBal = new LicenseBAL();		
		Login login = ApplicationStateData.getInstance().getLogin();
		
		if (login != null) {				
			try {
				List<LocalLicense> localLicenses = featureHelper.getLicensesForLogin(login);							
				try {
					for (LocalLicense license : localLicenses) {
					  AppLog.debug(this.getClass().toString(), "License ID: " + license.getId() + ", Domain: " + license.getDomain() + ", Status: " + license.getStatus() + ", Pending: " + license.isRegistrationPending());
					}					
					LicenseResponseBean licenseReponse = licenseBal.getLicenseStatus(login, localLicenses, false, serverCheck);
					if (licenseReponse.isSuccess()) {		
						LocalLicense localLicense = licenseReponse.getLocalLicense();
						
						featureHelper.saveLicense(localLicense); // Updates the licenses
						featureHelper.addLicenseUser(localLicense, login.getUserName()); // Adds license user
	  					
	  					if (localLicense.isTrial()) {
	  					  // if in trial then just returns the result but does not remove other users license from local machine
	  					  result.putValue("trial", localLicense);
	  					} else {
	  					  featureHelper.removeUserLicenses(login.getUserName()); // Removes other users licenses from local machine				  					  
	  					}
						
						// The admin check here is case-sensitive, unlike the equalsIgnoreCase
						// comparison in findActiveLicense.
						boolean newAdmin = login.getUserName().equals(localLicense.getLicenseAdmin());
			  			ApplicationStateData.getInstance().setReminderInterval(1);
			  			ApplicationStateData.getInstance().setDebugEnabled(newAdmin);
			  			
					} else {
					  AppLog.info(this.getClass().toString(), "License validation failed, " + licenseReponse.getErrorDescription());
					  result.setSuccess(false);
					  result.setMessage(licenseReponse.getErrorDescription());
					  ApplicationStateData.getInstance().setReminderInterval(3);
					  ApplicationStateData.getInstance().setDebugEnabled(false);					  
					}					
				} catch (ConnectionException e) {
				  AppLog.errorWithError(this.getClass().toString(), "Error performing license validation", e);
				  result.setSuccess(false);
				  result.setMessage(e.getMessage());
				  ApplicationStateData.getInstance().setReminderInterval(3);
		  		  ApplicationStateData.getInstance().setDebugEnabled(false);
				}
				
				if (!result.isSuccess() && context != null) {
				  // Check if some other local user license is valid, then ignore server side errors if WIFI is off on device.
				  boolean[] status = findActiveLicense(featureHelper, localLicenses, login);
				  // The fallback needs both an active local license and no network; if either is
				  // missing, the failure stands.
				  if (status[0] && !ConnectivityChecker.getInstance().isNetworkAvailable(context)) {
					AppLog.info(this.getClass().toString(), "Ignoring server side license validation error : \"" + result.getMessage() + "\" since WIFI is off");
					// Only the success flag is reset; the error message set earlier stays on the
					// result.
					result.setSuccess(true); // Success reset
					ApplicationStateData.getInstance().setReminderInterval(1);
					ApplicationStateData.getInstance().setDebugEnabled(status[1]);
				  }				    
				}
				
				// The local licenses are copied into an ArrayList before being attached, on every
				// path that reaches this line.
				result.putValue("licenses", new ArrayList<LocalLicense>(localLicenses));				
			} catch (Exception e) {
				AppLog.errorWithError(this.getClass().toString(), "Error performing license validation", e);
				result.setSuccess(false);
				result.setMessage(e.getMessage());
				ApplicationStateData.getInstance().setReminderInterval(3);
		  		ApplicationStateData.getInstance().setDebugEnabled(false);
			}
		}
		
		return result;
	}

}
