/*
 * Replacement for the app's server (which can't be had), written from the client's calls.
 * Sign-in, employees, licences and card bundles, sharing, uploads, surveys and error reports.
 * Licence validation and activation are always refused; a registration (licence or card bundle)
 * stays pending, with nothing granted, until it is cancelled. Purchases are answered "unpaid"
 * unless the user holds a bundle, and a bundle only comes from Store.grantBundle.
 */
package crmserver;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import crmserver.Req.Fail;
import crmserver.Store.Rec;

final class Accounts {

	private Accounts() {
	}

	static void register(Map<String, CrmServer.Action> m) {
		m.put("login", Accounts::login);
		m.put("getEmployeeByEmail", Accounts::employeeByEmail);
		m.put("getLicenseOptions", Accounts::licenseOptions);
		m.put("getLicenseStatus", r -> refuseLicence("Licence validation is not available"));
		m.put("performRegistration", Accounts::registerLicence);
		m.put("confirmRegistrationWithCard", r -> refuseLicence("Payment not received: the licence was not activated"));
		m.put("cancelRegistration", r -> cancel(r, "licence"));
		m.put("getCardLicenseOptions", Accounts::bundleOptions);
		m.put("performRegistrationCard", Accounts::registerCardPurchase);
		m.put("addBundlePurchase", Accounts::addBundlePurchase);
		m.put("updateBundleBalance", Accounts::updateBundleBalance);
		m.put("cancelRegistrationCard", r -> cancel(r, "card bundle"));
		m.put("postBusinessCard", Accounts::postBusinessCard);
		m.put("submitSurveyForm", Accounts::survey);
		m.put("shareApp", Accounts::shareApp);
		m.put("getShareAppEmployeeList", Accounts::shareEmployees);
		m.put("reportError", Accounts::reportError);
	}

	/** Employee id and name, then one <account> per account x role of the user. */
	private static String login(Req r) {
		Xml x = new Xml().status(true).el("internalId", r.user.id()).el("displayName", r.user.s("name"));
		x.open("list");
		for (String entry : r.roleEntries(r.user)) {
			String[] ar = entry.split("/");
			if (r.p("account") != null && !ar[0].equals(r.account)) {
				continue;
			}
			Rec account = r.store.get("account", ar[0]);
			x.open("account").el("accountId", ar[0]).el("accountName", account == null ? "" : account.s("name"))
					.el("roleId", ar[1]).el("roleName", r.store.name("role", ar[1]))
					.el("webservicesDomain", account == null ? "" : account.s("domain")).close("account");
		}
		x.close("list");
		Rec bundle = r.store.bundle(r.user.s("email"));
		if (bundle != null) {
			bundleStatus(x, bundle);
		}
		return x.done();
	}

	private static String employeeByEmail(Req r) {
		Rec e = r.store.employeeByEmail(r.p("email"));
		return Json.write(Json.obj("status", Boolean.TRUE, "internalId", Long.valueOf(e.id()), "displayName", e.s("name"),
				"email", e.s("email")));
	}

	private static String licenseOptions(Req r) {
		Xml x = new Xml().status(true).open("list");
		for (Rec o : r.store.all("licenseOption", o -> o.in(r.account))) {
			x.open("option").el("id", o.id()).el("name", o.s("name")).el("maxUsers", o.s("maxUsers"))
					.el("price", o.s("price")).el("validityPeriod", o.s("validityPeriod"))
					.el("googleId", o.s("googleId")).el("complimentaryCards", o.s("complimentaryCards")).close("option");
		}
		return x.close("list").done();
	}

	private static String refuseLicence(String why) {
		throw new Fail(why);
	}

	/** A pending registration: its id only, with no key, nothing granted and not active. */
	private static String registerLicence(Req r) {
		return new Xml().status(true).open("license").el("registrationId", r.store.newId())
				.el("companyName", r.p("companyName")).el("companyDomain", r.p("domain"))
				.el("licenseType", r.p("licenseId")).el("status", "pending").close("license").done();
	}

	/** Nothing is ever granted, so a cancellation just succeeds and is logged. */
	private static String cancel(Req r, String what) {
		Map<String, String> e = new LinkedHashMap<String, String>();
		e.put("what", what);
		e.put("email", r.user.s("email"));
		e.put("registrationId", r.p("registrationId"));
		e.put("reason", r.p("reason"));
		r.store.log("cancellation", e);
		return new Xml().status(true).el("message", "The " + what + " registration was cancelled").done();
	}

	private static String bundleOptions(Req r) {
		Xml x = new Xml().status(true).open("list");
		for (Rec o : r.store.all("bundleOption", o -> o.in(r.account))) {
			x.open("option").el("id", o.id()).el("name", o.s("name")).el("cardCount", o.s("cardCount"))
					.el("price", o.s("price")).el("validityPeriod", o.s("validityPeriod"))
					.el("googleId", o.s("googleId")).close("option");
		}
		return x.close("list").done();
	}

	private static Rec requireBundle(Req r) {
		Rec b = r.store.bundle(r.user.s("email"));
		if (b == null) {
			throw new Fail("Payment not received: no business card bundle has been paid for");
		}
		return b;
	}

	/** A pending registration: its id, with an empty key (the app files it under its key) and no cards. */
	private static String registerCardPurchase(Req r) {
		Rec option = r.find("bundleOption", r.p("licenseId"), "Bundle option");
		return new Xml().status(true).open("cardReg").el("id", r.store.newId()).el("companyId", r.account)
				.el("cardLicenseId", option.id()).el("key", "").close("cardReg").done();
	}

	/** The purchase cannot be verified here, so it adds nothing; it reports the bundle already held. */
	private static String addBundlePurchase(Req r) {
		Rec b = requireBundle(r);
		return bundleStatus(new Xml().status(true).el("message", "Bundle status"), b).done();
	}

	/** Only decrements (incDec = -1): one card used. */
	private static String updateBundleBalance(Req r) {
		int step;
		try {
			step = Integer.parseInt(r.need("incDec", "incDec"));
		} catch (NumberFormatException e) {
			throw new Fail("Invalid incDec");
		}
		if (step >= 0) {
			throw new Fail("The card balance can only be decreased");
		}
		String email = r.p("customerEmail") != null ? r.p("customerEmail") : r.user.s("email");
		if (!email.equalsIgnoreCase(r.user.s("email"))) {
			throw new Fail("You can only use your own card bundle");
		}
		requireBundle(r);
		Rec b = r.store.validBundle(email);
		if (b == null || Integer.parseInt(b.s("remainingBalance")) + step < 0) {
			throw new Fail("No business card balance left");
		}
		b.put("remainingBalance", String.valueOf(Integer.parseInt(b.s("remainingBalance")) + step));
		return bundleStatus(new Xml().status(true).el("message", "Balance updated"), b).done();
	}

	private static Xml bundleStatus(Xml x, Rec b) {
		return x.open("bundleUserStatus").open("result").el("status", "true").el("number", "1").open("list")
				.open("option").el("id", b.id()).el("email", b.s("email")).el("expiryDate", b.s("expiryDate"))
				.el("remainingBalance", b.s("remainingBalance")).close("option").close("list").close("result")
				.close("bundleUserStatus");
	}

	/** Stores the card picture; needs a bundle with balance left (the balance call follows). */
	private static String postBusinessCard(Req r) {
		String picture = r.need("picture", "picture");
		if (r.store.validBundle(r.user.s("email")) == null) {
			throw new Fail("Please buy a business card bundle to use the card grab feature");
		}
		int bytes;
		try {
			bytes = Base64.getMimeDecoder().decode(picture).length;
		} catch (IllegalArgumentException e) {
			bytes = picture.length();
		}
		Map<String, String> e = new LinkedHashMap<String, String>();
		e.put("id", r.store.newId());
		e.put("email", r.user.s("email"));
		e.put("account", r.account);
		e.put("internalId", r.p("internal_id"));
		e.put("userId", r.p("user_id"));
		e.put("roleId", r.p("user_role_internal_id"));
		e.put("registrationKey", r.p("registration_key"));
		e.put("pictureBytes", String.valueOf(bytes));
		e.put("picture", picture);
		r.store.log("businessCard", e);
		return new Xml().status(true).el("message", "Business card received").el("cardId", e.get("id")).done();
	}

	private static String survey(Req r) {
		String result = r.p("result") == null ? "" : r.p("result");
		if (!result.matches("[0-9]*(,[0-9]+)*")) {
			throw new Fail("Invalid survey answer");
		}
		if (result.isEmpty() && r.p("other") == null) {
			throw new Fail("Please answer at least one question");
		}
		Map<String, String> e = new LinkedHashMap<String, String>();
		e.put("email", r.user.s("email"));
		e.put("result", result);
		e.put("other", r.p("other"));
		r.store.log("survey", e);
		return new Xml().status(true).el("message", "Thank you for your feedback").done();
	}

	private static String shareApp(Req r) {
		String to = r.need("to", "Recipient");
		List<String> recipients = new ArrayList<String>();
		for (String a : to.split("[,;\\s]+")) {
			if (a.isEmpty()) {
				continue;
			}
			if (!a.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				throw new Fail("Invalid e-mail address: " + a);
			}
			recipients.add(a);
		}
		if (recipients.isEmpty()) {
			throw new Fail("Recipient is required");
		}
		Map<String, String> e = new LinkedHashMap<String, String>();
		e.put("from", r.user.s("email"));
		e.put("displayName", r.p("displayName") != null ? r.p("displayName") : r.user.s("name"));
		e.put("to", String.join(",", recipients));
		e.put("title", r.p("title"));
		e.put("message", r.p("message"));
		r.store.log("mail", e);
		return new Xml().status(true).el("message", "Mail sent to " + recipients.size() + " recipient(s)").done();
	}

	/** Employees with an e-mail address who hold a role in the same account, except the user. */
	private static String shareEmployees(Req r) {
		Xml x = new Xml().status(true).open("items");
		for (Rec e : r.store.all("employee", e -> e.has("email") && !e.id().equals(r.user.id())
				&& r.roleEntries(e).stream().anyMatch(s -> s.startsWith(r.account + "/")))) {
			x.open("item").el("email", e.s("email")).el("name", e.s("name")).el("internalId", e.id()).close("item");
		}
		return x.close("items").done();
	}

	/** Sent without credentials; stored as received. */
	private static String reportError(Req r) {
		Map<String, String> e = new LinkedHashMap<String, String>();
		for (String k : new String[] { "role", "version", "device", "error", "exceptionName", "level", "tag", "stackTrace" }) {
			e.put(k, r.p(k));
		}
		e.put("reportedTime", r.p("time"));
		r.store.log("errorReport", e);
		return new Xml().status(true).el("message", "Error report received").done();
	}
}
