/*
 * Replacement for the app's server (which can't be had), written from the client's calls.
 * Customers, prospects and leads (one "customer" table; the stage of a record's status decides
 * which it is), companies, contacts, custom field definitions, statuses and countries.
 */
package crmserver;

import java.util.LinkedHashMap;
import java.util.Map;

import crmserver.Req.Fail;
import crmserver.Store.Page;
import crmserver.Store.Rec;

final class Entities {

	private Entities() {
	}

	private static final String[][] CUSTOMER_PARAMS = { { "customerAddr1", "addr1" }, { "customerCity", "city" },
			{ "customerZip", "zip" }, { "customerState", "state" }, { "customerFirstName", "firstName" },
			{ "customerLastName", "lastName" }, { "customerCompanyName", "companyName" }, { "customerPhone", "phone" },
			{ "customerAltPhone", "altPhone" }, { "customerEmail", "email" }, { "customerIsPerson", "isPerson" },
			{ "customerUrl", "url" }, { "customerTitle", "title" }, { "customerFax", "fax" },
			{ "customerStatus", "status" }, { "customerComments", "comments" }, { "customerHomePhone", "homePhone" },
			{ "customerMobilePhone", "mobilePhone" }, { "customerAltEmail", "altEmail" },
			{ "customerInactive", "isInactive" }, { "customerCountry", "country" } };

	private static final String[][] CONTACT_PARAMS = { { "contactId", "entityId" }, { "contactFirstName", "firstName" },
			{ "contactLastName", "lastName" }, { "contactEmail", "email" }, { "contactAltEmail", "altEmail" },
			{ "contactTitle", "title" }, { "contactPhone", "phone" }, { "contactOfficePhone", "officePhone" },
			{ "contactMobilePhone", "mobilePhone" }, { "contactHomePhone", "homePhone" }, { "contactFax", "fax" },
			{ "contactComments", "comments" }, { "contactAddr1", "addr1" }, { "contactCity", "city" },
			{ "contactState", "state" }, { "contactZip", "zip" }, { "contactCompany", "company" },
			{ "contactCountry", "country" } };

	/** Custom field definition elements, as the client's CustomFieldParser reads them. */
	private static final String[] FIELD_KEYS = { "label", "fieldType", "displayType", "appliesToCustomer",
			"appliesToContact", "appliesToCase", "bodyOpportunity", "bodySale", "isMandatory", "maxLength",
			"defaultValue", "accessLevel", "minValue", "maxValue" };

	static void register(Map<String, CrmServer.Action> m) {
		m.put("getCustomers", r -> customers(r, "customer"));
		m.put("getProspects", r -> customers(r, "prospect"));
		m.put("getLeads", r -> customers(r, "lead"));
		m.put("getCompanies", Entities::companies);
		m.put("getCustomerDetails", Entities::customerDetails);
		m.put("addCustomer", r -> saveCustomer(r, true));
		m.put("editCustomer", r -> saveCustomer(r, false));
		m.put("getCustomerStatusList", Entities::customerStatuses);
		m.put("getContactList", Entities::contacts);
		m.put("getContactDetails", Entities::contactDetails);
		m.put("addContact", r -> saveContact(r, true));
		m.put("editContact", r -> saveContact(r, false));
		m.put("getContactCompanies", Entities::contactCompanies);
		m.put("getCustomFields", Entities::customFields);
		m.put("getCountryList", Entities::countries);
	}

	// ---- customers ----

	/** customer, prospect or lead, from the stage of the record's status ("_customer" ...). */
	static String type(Store store, Rec c) {
		Rec status = store.get("customerStatus", c.s("status"));
		return status == null ? c.s("type") : status.s("stage").replace("_", "");
	}

	static String name(Rec c) {
		return c.flag("isPerson") ? (c.s("firstName") + " " + c.s("lastName")).trim() : c.s("companyName");
	}

	/** Address lines joined by the <br></br> marker the client turns into line breaks. */
	static String address(Store store, Rec c) {
		StringBuilder b = new StringBuilder(c.s("addr1"));
		String cityLine = (c.s("city") + " " + c.s("state") + " " + c.s("zip")).trim().replaceAll("\\s+", " ");
		for (String line : new String[] { cityLine, store.name("country", c.s("country")) }) {
			if (!line.isEmpty()) {
				b.append(b.length() > 0 ? "<br></br>" : "").append(line);
			}
		}
		return b.toString();
	}

	/** The list form of a customer, e.g. entityStatus "CUSTOMER-Closed Won"; its address text starts with the addressee. */
	static void writeCustomer(Xml x, Req r, Rec c) {
		Rec status = r.store.get("customerStatus", c.s("status"));
		String name = name(c);
		x.open("customer").el("internalId", c.id()).el("name", name).el("fullName", name)
				.el("firstName", c.s("firstName")).el("lastName", c.s("lastName")).el("entityId", c.s("entityId"))
				.el("companyName", c.s("companyName")).el("address", name + "<br></br>" + address(r.store, c)).el("url", c.s("url"))
				.el("phone", c.s("phone")).el("fax", c.s("fax")).el("email", c.s("email"))
				.el("entityStatus", status == null ? "" : status.s("stage").replace("_", "").toUpperCase() + "-" + status.s("name"))
				.el("accessRole", c.s("accessRole")).el("dateCreated", Xml.stamp(c.s("dateCreated")))
				.el("salesRep", r.store.name("employee", c.s("salesRep"))).el("salesRepInternalId", c.s("salesRep"))
				.el("partner", c.s("partner")).el("leadSource", c.s("leadSource")).el("title", c.s("title"))
				.el("altPhone", c.s("altPhone")).el("homePhone", c.s("homePhone")).el("mobilePhone", c.s("mobilePhone"))
				.el("altEmail", c.s("altEmail")).el("comments", c.s("comments"))
				.el("isPerson", c.flag("isPerson") ? "true" : "false").el("isInactive", c.flag("isInactive") ? "true" : "false")
				.el("lastModifiedDate", Xml.stamp(c.s("lastModifiedDate")));
		r.writeCustomFields(x, c);
		x.close("customer");
	}

	private static String customers(Req r, String type) {
		String name = r.p("customerName");
		String status = r.p("customerStatus");
		Page page = r.page("customer", c -> type.equals(type(r.store, c))
				&& (Req.contains(name(c), name) || Req.contains(c.s("entityId"), name))
				&& (status == null || status.equals(c.s("status"))));
		Xml x = new Xml().status(true).paging(page).open("list");
		for (Rec c : page.rows) {
			writeCustomer(x, r, c);
		}
		return x.close("list").done();
	}

	private static String companies(Req r) {
		boolean individuals = "true".equals(r.p("includeIndividuals"));
		boolean leads = "true".equals(r.p("includeLeads"));
		String name = r.p("companyName");
		Page page = r.page("customer", c -> (individuals || !c.flag("isPerson"))
				&& (leads || !"lead".equals(type(r.store, c))) && Req.contains(name(c), name));
		Xml x = new Xml().status(true).paging(page).open("list");
		for (Rec c : page.rows) {
			x.open("customer").el("internalId", c.id()).el("name", name(c)).close("customer");
		}
		return x.close("list").done();
	}

	private static String customerDetails(Req r) {
		Rec c = r.find("customer", r.need("customerInternalId", "Customer"), "Customer");
		Xml x = new Xml().status(true).open("customer").el("internalId", c.id()).el("entityId", c.s("entityId"))
				.el("isPerson", c.flag("isPerson") ? "true" : "false").el("firstName", c.s("firstName"))
				.el("lastName", c.s("lastName")).el("companyName", c.s("companyName")).el("entityStatus", c.s("status"))
				.el("fax", c.s("fax")).el("phone", c.s("phone")).el("email", c.s("email")).el("comments", c.s("comments"))
				.el("altPhone", c.s("altPhone")).el("homePhone", c.s("homePhone")).el("mobilePhone", c.s("mobilePhone"))
				.el("altEmail", c.s("altEmail")).el("dateCreated", Xml.stamp(c.s("dateCreated")))
				.el("isInactive", c.flag("isInactive") ? "true" : "false").el("lastModifiedDate", Xml.stamp(c.s("lastModifiedDate")))
				.el("url", c.s("url")).el("title", c.s("title")).el("addr1", c.s("addr1")).el("city", c.s("city"))
				.el("state", c.s("state")).el("zip", c.s("zip")).el("country", c.s("country"));
		r.writeCustomFields(x, c);
		return x.close("customer").done();
	}

	private static String saveCustomer(Req r, boolean adding) {
		String type = r.need("customerType", "Customer type");
		if (!type.matches("customer|prospect|lead")) {
			throw new Fail("Unknown customer type " + type);
		}
		Rec c = adding ? new Rec() : r.find("customer", r.need("customerInternalId", "Customer"), "Customer");
		Rec edited = new Rec();
		edited.putAll(c);
		r.copy(edited, CUSTOMER_PARAMS);
		if (edited.has("status")) {
			r.find("customerStatus", edited.s("status"), "Customer status");
		} else {
			for (Rec s : r.store.all("customerStatus", s -> s.in(r.account) && s.s("stage").equals("_" + type))) {
				edited.put("status", s.id());
				break;
			}
		}
		if (!edited.has("isPerson")) {
			edited.put("isPerson", "false");
		}
		if (edited.flag("isPerson") && !(edited.has("firstName") && edited.has("lastName"))) {
			throw new Fail("First and last name are required for an individual");
		}
		if (!edited.flag("isPerson") && !edited.has("companyName")) {
			throw new Fail("Company name is required");
		}
		for (String key : new String[] { "email", "altEmail" }) {
			if (edited.has(key) && !edited.s(key).matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				throw new Fail("Invalid e-mail address: " + edited.s(key));
			}
		}
		if (edited.has("country")) {
			r.find("country", edited.s("country"), "Country");
		}
		r.customFields(edited, "appliesToCustomer", adding);
		String now = Xml.now();
		if (adding) {
			edited.put("account", r.account);
			edited.put("type", type);
			edited.put("entityId", name(edited));
			edited.put("salesRep", r.user.id());
			edited.put("dateCreated", now);
		}
		r.save("customer", c, edited, now, adding);
		Xml x = new Xml().status(true);
		writeCustomer(x, r, c);
		return x.done();
	}

	private static String customerStatuses(Req r) {
		Xml x = new Xml().status(true).open("list");
		for (Rec s : r.store.all("customerStatus", s -> s.in(r.account))) {
			x.open("status").el("internalId", s.id()).el("name", s.s("name")).el("stage", s.s("stage")).close("status");
		}
		return x.close("list").done();
	}

	// ---- contacts ----

	/** A contact's address goes out with line breaks: the client's contact parser keeps the text as is. */
	private static void writeContact(Xml x, Req r, Rec c) {
		Rec company = r.store.get("customer", c.s("company"));
		x.open("contact").el("internalId", c.id()).el("entityId", c.s("entityId"))
				.el("fullName", (c.s("firstName") + " " + c.s("lastName")).trim()).el("firstName", c.s("firstName"))
				.el("lastName", c.s("lastName")).el("email", c.s("email")).el("phone", c.s("phone"))
				.el("defaultAddress", address(r.store, c).replace("<br></br>", "\n")).el("title", c.s("title"))
				.el("company", company == null ? "" : name(company))
				.el("companyInternalId", c.s("company")).el("altEmail", c.s("altEmail")).el("officePhone", c.s("officePhone"))
				.el("homePhone", c.s("homePhone")).el("mobilePhone", c.s("mobilePhone")).el("comments", c.s("comments"))
				.el("fax", c.s("fax")).el("dateCreated", Xml.stamp(c.s("dateCreated"))).el("lastModifiedDate", Xml.stamp(c.s("lastModifiedDate")))
				.el("isInactive", c.flag("isInactive") ? "true" : "false").el("supervisor", c.s("supervisor"))
				.el("assistant", c.s("assistant")).el("supervisorPhone", c.s("supervisorPhone"))
				.el("assistantPhone", c.s("assistantPhone"));
		r.writeCustomFields(x, c);
		x.close("contact");
	}

	private static String contacts(Req r) {
		String company = r.p("customer");
		String name = r.p("contactName");
		Page page = r.page("contact", c -> (company == null || company.equals(c.s("company")))
				&& (Req.contains(c.s("firstName") + " " + c.s("lastName"), name) || Req.contains(c.s("entityId"), name)));
		Xml x = new Xml().status(true).paging(page).open("list");
		for (Rec c : page.rows) {
			writeContact(x, r, c);
		}
		return x.close("list").done();
	}

	private static String contactDetails(Req r) {
		Xml x = new Xml().status(true);
		writeContact(x, r, r.find("contact", r.need("contactInternalId", "Contact"), "Contact"));
		return x.done();
	}

	private static String saveContact(Req r, boolean adding) {
		Rec c = adding ? new Rec() : r.find("contact", r.need("contactInternalId", "Contact"), "Contact");
		Rec edited = new Rec();
		edited.putAll(c);
		r.copy(edited, CONTACT_PARAMS);
		if (edited.has("company")) {
			r.find("customer", edited.s("company"), "Company");
		}
		if (edited.has("email") && !edited.s("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			throw new Fail("Invalid e-mail address: " + edited.s("email"));
		}
		if (edited.has("country")) {
			r.find("country", edited.s("country"), "Country");
		}
		r.customFields(edited, "appliesToContact", adding);
		if (!edited.has("entityId")) {
			edited.put("entityId", (edited.s("firstName") + " " + edited.s("lastName")).trim());
		}
		String now = Xml.now();
		if (adding) {
			edited.put("account", r.account);
			edited.put("dateCreated", now);
		}
		r.save("contact", c, edited, now, adding);
		Xml x = new Xml().status(true);
		writeContact(x, r, c);
		return x.done();
	}

	/** The companies a contact works for. */
	private static String contactCompanies(Req r) {
		Rec contact = r.find("contact", r.need("contactInternalId", "Contact"), "Contact");
		Page page = r.page("customer", c -> c.id().equals(contact.s("company")));
		Xml x = new Xml().status(true).paging(page).open("list");
		for (Rec c : page.rows) {
			writeCustomer(x, r, c);
		}
		return x.close("list").done();
	}

	// ---- reference data ----

	private static String customFields(Req r) {
		Xml x = new Xml().status(true).open("list");
		for (Rec f : r.store.all("customField", f -> f.in(r.account))) {
			x.open("field").el("internalId", f.id());
			for (String key : FIELD_KEYS) {
				x.el(key, key.startsWith("applies") || key.startsWith("body") || key.equals("isMandatory")
						? (f.flag(key) ? "true" : "false") : f.s(key));
			}
			x.close("field");
		}
		return x.close("list").done();
	}

	private static String countries(Req r) {
		Map<String, Object> countries = new LinkedHashMap<String, Object>();
		Map<String, Object> provinces = new LinkedHashMap<String, Object>();
		for (Rec c : r.store.table("country").values()) {
			countries.put(c.id(), c.s("name"));
		}
		for (Rec s : r.store.table("state").values()) {
			@SuppressWarnings("unchecked")
			Map<String, Object> states = (Map<String, Object>) provinces.computeIfAbsent(s.s("country"),
					k -> new LinkedHashMap<String, Object>());
			states.put(s.id(), s.s("name"));
		}
		return Json.write(Json.obj("country_list", countries, "province_list", provinces));
	}
}
