/*
 * Replacement for the app's server (which can't be had), written from the client's calls.
 * One backend request: its parameters, the authenticated user and the account it works in, and
 * the helpers every handler shares (custom fields, paging parameters, validation).
 */
package crmserver;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import crmserver.Store.Rec;

final class Req {

	/** A refusal or validation failure; its message is sent to the client. */
	static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;

		Fail(String message) {
			super(message);
		}
	}

	final Store store;
	final Map<String, String> params;
	/** The signed-in employee, set by authenticate(). */
	Rec user;
	/** The account the request works in. */
	String account;

	Req(Store store, Map<String, String> params) {
		this.store = store;
		this.params = params;
	}

	/** A parameter's value; null and "" are both absent (null). */
	String p(String key) {
		String v = params.get(key);
		return v == null || v.isEmpty() ? null : v;
	}

	String need(String key, String label) {
		String v = p(key);
		if (v == null) {
			throw new Fail(label + " is required");
		}
		return v;
	}

	int page() {
		try {
			return p("page") == null ? 1 : Integer.parseInt(p("page").trim());
		} catch (NumberFormatException e) {
			throw new Fail("Invalid page number");
		}
	}

	Store.Page page(String table, java.util.function.Predicate<Rec> filter) {
		return store.page(table, r -> r.in(account) && filter.test(r), p("searchId"), page());
	}

	/** Account ids of the user, from roles like "ACCT1/3,ACCT1/1014". */
	List<String> roleEntries(Rec employee) {
		return employee.has("roles") ? Arrays.asList(employee.s("roles").split(",")) : List.of();
	}

	/** Checks email and password, and that account and role (when sent) belong to the user. */
	void authenticate() {
		Rec e = store.employeeByEmail(p("email"));
		if (e == null || !e.has("password") || !e.s("password").equals(p("password"))) {
			throw new Fail("Invalid email address or password");
		}
		List<String> roles = roleEntries(e);
		if (roles.isEmpty()) {
			throw new Fail("You do not have access to any account");
		}
		String acct = p("account");
		if (acct == null) {
			acct = roles.get(0).split("/")[0];
		} else {
			String given = acct;
			acct = roles.stream().map(r -> r.split("/")[0]).filter(a -> a.equalsIgnoreCase(given)).findFirst()
					.orElseThrow(() -> new Fail("You do not have access to account " + given));
		}
		String role = p("role") != null ? p("role") : p("user_role_internal_id");
		if (role != null && !roles.contains(acct + "/" + role)) {
			throw new Fail("The role " + role + " is not assigned to you in account " + acct);
		}
		user = e;
		account = acct;
	}

	/** Replaces the record's fields by the edited ones, stamped now, and stores the record when it is new. */
	void save(String table, Rec rec, Rec edited, String now, boolean adding) {
		edited.put("lastModifiedDate", now);
		rec.clear();
		rec.putAll(edited);
		if (adding) {
			store.insert(table, rec);
		}
	}

	/** A record of this account, or a failure naming what was not found. */
	Rec find(String table, String id, String label) {
		Rec r = store.get(table, id);
		if (r == null || !r.in(account)) {
			throw new Fail(label + " " + (id == null ? "" : id) + " was not found");
		}
		return r;
	}

	/** A required reference to a record of this account. */
	Rec required(String table, String id, String label) {
		if (id == null || id.isEmpty()) {
			throw new Fail(label + " is required");
		}
		return find(table, id, label);
	}

	/** Copies the mapped parameters that are sent onto the record; one sent empty clears its field. */
	void copy(Rec rec, String[][] paramToField) {
		for (String[] m : paramToField) {
			String v = params.get(m[0]);
			if (v != null) {
				rec.put(m[1], v.trim());
			}
		}
	}

	static String number(String value, String label) {
		if (value == null || value.isEmpty()) {
			return value;
		}
		try {
			Double.parseDouble(value.replace(",", "").replace("%", ""));
			return value.replace(",", "").replace("%", "");
		} catch (NumberFormatException e) {
			throw new Fail(label + " must be a number");
		}
	}

	/**
	 * Applies custParamVal_N / custParamRemove_N with custParamId_N and custParamType_N
	 * (N = 1..custParamCount) to the record's "cf." fields; the ids must name custom fields that
	 * apply to the record type (the flag name, e.g. appliesToCustomer). On a new record every
	 * mandatory field must end up with a value.
	 */
	void customFields(Rec rec, String appliesTo, boolean adding) {
		int count = 0;
		try {
			count = p("custParamCount") == null ? 0 : Integer.parseInt(p("custParamCount"));
		} catch (NumberFormatException e) {
			throw new Fail("Invalid custParamCount");
		}
		for (int n = 1; n <= count; n++) {
			String id = p("custParamId_" + n);
			if (id == null) {
				continue;
			}
			Rec def = field(id);
			if (def == null || !def.flag(appliesTo)) {
				throw new Fail("Unknown custom field " + id);
			}
			String value = p("custParamVal_" + n);
			if (value != null) {
				if (def.has("maxLength") && value.length() > Integer.parseInt(def.s("maxLength"))) {
					throw new Fail(def.s("label") + " is longer than " + def.s("maxLength") + " characters");
				}
				checkValue(def, value);
				rec.put("cf." + def.id(), value);
			} else if ("true".equals(p("custParamRemove_" + n))) {
				rec.remove("cf." + def.id());
			}
		}
		if (adding) {
			for (Rec def : store.table("customField").values()) {
				if (def.in(account) && def.flag(appliesTo) && def.flag("isMandatory") && !rec.has("cf." + def.id())) {
					if (!def.has("defaultValue")) {
						throw new Fail(def.s("label") + " is required");
					}
					rec.put("cf." + def.id(), def.s("defaultValue"));
				}
			}
		}
	}

	/** Numeric custom field values must be numbers within the field's minimum and maximum. */
	static void checkValue(Rec def, String value) {
		if (!def.s("fieldType").matches("_integerNumber|_decimalNumber|_currency|_percent")) {
			return;
		}
		double v = Double.parseDouble(number(value, def.s("label")));
		if (def.s("fieldType").equals("_integerNumber") && v != Math.rint(v)) {
			throw new Fail(def.s("label") + " must be a whole number");
		}
		if (def.has("minValue") && v < Double.parseDouble(def.s("minValue"))
				|| def.has("maxValue") && v > Double.parseDouble(def.s("maxValue"))) {
			throw new Fail("Invalid value for " + def.s("label") + " (must be between "
					+ (def.has("minValue") ? def.s("minValue") : "-") + " and " + (def.has("maxValue") ? def.s("maxValue") : "-") + ")");
		}
	}

	/** A custom field definition by id, ignoring case (the client upper-cases ids it has read). */
	Rec field(String id) {
		for (Rec def : store.table("customField").values()) {
			if (def.id().equalsIgnoreCase(id) && def.in(account)) {
				return def;
			}
		}
		return null;
	}

	/** Writes <customFields> with one <field> per value held by the record. */
	void writeCustomFields(Xml x, Rec rec) {
		x.open("customFields");
		for (Map.Entry<String, String> e : rec.entrySet()) {
			if (e.getKey().startsWith("cf.")) {
				Rec def = field(e.getKey().substring(3));
				x.open("field").el("internalId", e.getKey().substring(3)).el("value", e.getValue())
						.el("type", def == null ? "" : def.s("fieldType")).close("field");
			}
		}
		x.close("customFields");
	}

	static boolean contains(String haystack, String needle) {
		return needle == null || haystack.toLowerCase().contains(needle.toLowerCase().trim());
	}
}
