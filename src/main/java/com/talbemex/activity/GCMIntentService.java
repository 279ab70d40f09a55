/*
 * Turns each incoming GCM message into a business card. It reads the user and id fields from the
 * extras, then either the error message or the full contact attributes, depending on the success
 * flag. When the card's user matches the logged-in user it raises a notification and marks the
 * card completed; otherwise it keeps the card pending under a login built from the card's own ids.
 * In both cases the card is saved through the shared db adapter, where DashboardActivity later
 * reads pending cards, while the remaining callbacks only log or defer to the base class.
 */
package com.talbemex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.galrilin.orchid.beans.BusinessCard;
import com.galrilin.orchid.beans.Login;
import com.galrilin.orchid.dataholder.ApplicationStateData;
import com.galrilin.orchid.utilities.AppLog;
import com.galrilin.orchid.utilities.DialogHelper;
import com.galrilin.orchid.utilities.tracking.AnalyticsTracker;
import com.google.android.gcm.GCMBaseIntentService;

/**
 * Receives GCM messages carrying business card data.
 */

public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	/**
	 * Each of the single-letter overrides here only writes its argument to the debug log under the
	 * "GCM" tag.
	 */
	@Override
	protected void a(final String errorId) {
		AppLog.debug("GCM", "errorId: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(final Context context, final String errorId) {
		return super.onRecoverableError(context, errorId);
	}

	@Override
	protected void b(final String registrationId) {
		AppLog.debug("GCM", "onRegistered: " + registrationId);
	}

	@Override
	protected void c(final String registrationId) {
		AppLog.debug("GCM", "onUnregistered: " + registrationId);
	}

	@Override
	protected void onMessage(final Context context, final Intent intent) {
		AppLog.debug("GCM", "Message Came in");
		final Bundle extras = intent.getExtras();

		AnalyticsTracker.getInstance().trackEvent(
				"Card Grab",
				"Notification",
				"Card Grab Notification came in", 1);

		BusinessCard card = new BusinessCard();
		// extract bundle from incoming object.
		// check for status of transfer.
		var success = (String) extras.get("success");
		// Integer.parseInt throws NumberFormatException when "user_id" is absent or not a decimal
		// integer, which ends handling before anything is saved.
		var userid = Integer.parseInt((String) extras.get("user_id"));
		var userRoleInternalId = (String) extras.get("user_role_internal_id");
		var interalId = (String) extras.get("internal_id");

		card.setUser_id(userid);
		card.setUserRoleInternalId(userRoleInternalId);
		card.setInternalId(interalId);

		// Only the exact string "false" selects the failure branch; a missing or any other success
		// value is read as a successful transfer.
		if ("false".equals(success)) {
			// FAILED
			// pick error message.
			var errorMessage = (String) extras.get("error_message");
			card.setErrorMessage(errorMessage);
		} else {
			// SUCCESSFUL
			// extract all attributes of the card.
			var msg = (String) extras.get("msg");
			var entityId = (String) extras.get("entityId");
			var phone = (String) extras.get("phone");
			var email = (String) extras.get("email");
			var defaultaddress = (String) extras.get("defaultAddress");
			var title = (String) extras.get("title");
			var company = (String) extras.get("company");
			var companyInternalId = (String) extras.get("companyInternalId");
			var alternateEmail = (String) extras.get("alternateEmail");
			var officePhone = (String) extras.get("officePhone");
			var homePhone = (String) extras.get("homePhone");
			var mobilePhone = (String) extras.get("mobilePhone");
			var comments = (String) extras.get("comments");
			var fax = (String) extras.get("fax");
			var dateCreated = (String) extras.get("dateCreated");
			var lastModifiedDate = (String) extras.get("lastModifiedDate");
			var isInactive = (String) extras.get("isInactive");
			var supervisor = (String) extras.get("supervisor");
			var assistant = (String) extras.get("assistant");
			var secondaryPhone = (String) extras.get("secondaryPhone");
			var assistantPhone = (String) extras.get("assistantPhone");

			var fullName = (String) extras.get("fullName");
			var firstName = (String) extras.get("firstName");
			var lastName = (String) extras.get("lastName");
			var web = (String) extras.get("web");

			var state = (String) extras.get("state");
			var city = (String) extras.get("city");
			var country = (String) extras.get("country");
			var zip = (String) extras.get("zip");

			// Set all into card object.

			card.setMessage(msg);
			card.setEntityId(entityId);
			card.setPhone(phone);
			card.setEmail(email);
			card.setDefaultAddress(defaultaddress);
			card.setTitle(title);
			card.setCompany(company);
			card.setCompanyInternalId(companyInternalId);
			card.setInternalId(interalId);
			card.setAlternateEmail(alternateEmail);
			card.setOfficePhone(officePhone);
			card.setHomePhone(homePhone);
			card.setMobilePhone(mobilePhone);
			card.setComments(comments);
			card.setFax(fax);
			card.setDateCreated(dateCreated);
			card.setLastModifiedDate(lastModifiedDate);
			card.setIsInactive(isInactive);
			card.setSupervisor(supervisor);
			card.setSecondaryPhone(secondaryPhone);
			card.setAssistant(assistant);
			card.setAssistantPhone(assistantPhone);
			card.setFullName(fullName);
			card.setFirstName(firstName);
			card.setLastName(lastName);
			card.setWeb(web);
			card.setState(state);
			card.setCity(city);
			card.setCountry(country);
			card.setZip(zip);
		}

		// debug info
		Log.d("GCM", card.toString());

		// A notification is shown now only if someone is logged in and the user ids match. For
		// example, "user_id" "42" with user 42 logged in notifies at once, while the same card
		// with user 7 logged in stays pending.
		Login login = ApplicationStateData.getInstance().getLogin();
		if (login != null
				&& login.getUserId().intValue() == card.getUser_id()) {
			// Show a notification to the logged-in user.
			var intent_ = new Intent().setClass(context,
					BusinessCardsActivity.class);

			String message;
			// The outcome is decided by a non-empty error message, not by the success extra. A
			// failure message with text yields "_failed" and becomes the notification body;
			// otherwise the card's message is shown and the status is "_successful".
			if (card.getErrorMessage() != null && card.getErrorMessage().length() > 0) {
				message = card.getErrorMessage();
				card.setStatus("_failed");
			} else {
				message = card.getMessage();
				card.setStatus("_successful");
			}

			DialogHelper.showNotification(context, "NSDroid", message, true,
					intent_);
			card.setNotificationStatus("_completed");
		} else {
			if (card.getErrorMessage() != null && card.getErrorMessage().length() > 0) {
				card.setStatus("_failed");
			} else {
				card.setStatus("_successful");
			}
			// The card is saved under a Login built from its own user and role ids, so it is
			// stored for the user it was sent to rather than the current one.
			login = new Login();
			login.setUserId(card.getUser_id());
			login.setUserRoleInternalId(card.getUserRoleInternalId());
			card.setNotificationStatus("_pending");
		}
		// Both branches save; the notification status, "_completed" or "_pending", is what
		// separates delivered cards from ones still to be announced.
		ApplicationStateData.getInstance().getDbAdapter()
				.saveBusinessCard(login, card);

	}

}
