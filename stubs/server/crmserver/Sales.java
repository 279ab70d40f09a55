/*
 * Replacement for the app's server (which can't be had), written from the client's calls.
 * Support cases and their drop-down lists, opportunities with their items, quotes with their
 * items, win/loss reasons, and inventory items with pricing and quantities (JSON).
 */
package crmserver;

import java.time.Duration;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import crmserver.Req.Fail;
import crmserver.Store.Page;
import crmserver.Store.Rec;

final class Sales {

	private Sales() {
	}

	private static final String[][] CASE_PARAMS = { { "caseTitle", "title" }, { "caseStartDate", "startDate" },
			{ "caseEmail", "email" }, { "casePhone", "phone" }, { "caseInactive", "isInactive" },
			{ "caseCompany", "company" }, { "casePriority", "priority" }, { "caseStatus", "status" },
			{ "caseIssue", "issue" }, { "caseType", "type" } };

	private static final String[][] OPP_PARAMS = { { "oppCompanyInternalId", "company" }, { "oppEntityStatus", "status" },
			{ "oppProbability", "probability" }, { "oppRangeLow", "rangeLow" }, { "oppRangeHigh", "rangeHigh" },
			{ "oppExpectedCloseDate", "expectedCloseDate" }, { "oppDetails", "memo" }, { "oppTitle", "title" },
			{ "oppProjectedTotal", "projectedTotal" }, { "oppWinLossReason", "winLossReason" } };

	private static final String[][] QUOTE_PARAMS = { { "quoteEntityId", "entity" },
			{ "quoteEntityStatusId", "status" }, { "quoteProbability", "probability" },
			{ "quoteExpectedClose", "expectedCloseDate" }, { "quoteMemo", "memo" }, { "quoteTranDate", "tranDate" },
			{ "quoteShippingCost", "shippingCost" } };

	/** Case lookup lists: table and element name. */
	private static final String[][] CASE_LISTS = { { "caseIssue", "supportCaseIssue" }, { "caseType", "supportCaseType" },
			{ "casePriority", "supportCasePriority" }, { "caseStatus", "supportCaseStatus" } };

	static void register(Map<String, CrmServer.Action> m) {
		m.put("getCaseList", Sales::cases);
		m.put("getCaseDetails", r -> writeCase(new Xml().status(true), r, findCase(r)).done());
		m.put("addCase", r -> saveCase(r, true));
		m.put("editCase", r -> saveCase(r, false));
		m.put("getCaseDropDowns", Sales::caseDropDowns);
		m.put("getOpportunities", Sales::opportunities);
		m.put("getOpportunityDetails", r -> writeOpportunity(new Xml().status(true), r,
				r.find("opportunity", r.need("oppInternalId", "Opportunity"), "Opportunity")).done());
		m.put("addOpportunity", r -> saveOpportunity(r, true));
		m.put("editOpportunity", r -> saveOpportunity(r, false));
		m.put("getWinLossReasonList", Sales::winLossReasons);
		m.put("getQuotes", Sales::quotes);
		m.put("getQuoteDetails", r -> writeQuote(new Xml().status(true), r, findQuote(r)).done());
		m.put("editQuote", Sales::editQuote);
		m.put("getQuoteItems", Sales::quoteItems);
		m.put("getInventoryItems", Sales::inventoryItems);
	}

	static String money(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	static double num(String v) {
		try {
			return v == null || v.isEmpty() ? 0 : Double.parseDouble(v);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Normalizes the named date fields to yyyy-MM-dd, failing on unreadable dates. */
	private static void days(Rec rec, String... keys) {
		for (String key : keys) {
			if (rec.has(key)) {
				String day = Xml.day(rec.s(key));
				if (day == null) {
					throw new Fail("Invalid date: " + rec.s(key));
				}
				rec.put(key, day);
			}
		}
	}

	// ---- cases ----

	private static Rec findCase(Req r) {
		return r.find("case", r.need("caseInternalId", "Case"), "Case");
	}

	private static Xml writeCase(Xml x, Req r, Rec c) {
		Rec contact = r.store.get("contact", c.s("contact"));
		Rec company = r.store.get("customer", c.s("company"));
		x.open("case").el("internalId", c.id()).el("caseNumber", c.s("caseNumber")).el("title", c.s("title"))
				.el("email", c.s("email")).el("phone", c.s("phone")).el("item", r.store.get("item", c.s("item")) == null ? ""
						: r.store.get("item", c.s("item")).s("itemId"))
				.el("status", r.store.name("caseStatus", c.s("status"))).el("statusInternalId", c.s("status"))
				.el("priority", r.store.name("casePriority", c.s("priority"))).el("priorityInternalId", c.s("priority"))
				.el("origin", c.s("origin")).el("assigned", r.store.name("employee", c.s("assigned")))
				.el("assignedInternalId", c.s("assigned"))
				.el("contact", contact == null ? "" : (contact.s("firstName") + " " + contact.s("lastName")).trim())
				.el("startDate", Xml.dayTime(c.s("startDate"))).el("createdDate", c.s("createdDate"))
				.el("lastModifiedDate", c.s("lastModifiedDate")).el("company", company == null ? "" : Entities.name(company))
				.el("companyInternalId", c.s("company")).el("endDate", c.s("endDate")).el("product", c.s("product"))
				.el("module", c.s("module")).el("isInactive", c.flag("isInactive") ? "true" : "false")
				.el("issue", r.store.name("caseIssue", c.s("issue"))).el("issueInternalId", c.s("issue"))
				.el("type", r.store.name("caseType", c.s("type"))).el("typeInternalId", c.s("type"))
				.el("lastReopenedDate", c.s("lastReopenedDate")).el("lastmessagedate", c.s("lastMessageDate"));
		r.writeCustomFields(x, c);
		return x.close("case");
	}

	private static String cases(Req r) {
		String company = r.p("customer");
		String title = r.p("caseTitle");
		String status = r.p("caseStatus");
		Page page = r.page("case", c -> (company == null || company.equals(c.s("company")))
				&& Req.contains(c.s("title"), title) && (status == null || status.equals(c.s("status"))));
		Xml x = new Xml().status(true).paging(page).open("list");
		for (Rec c : page.rows) {
			writeCase(x, r, c);
		}
		return x.close("list").done();
	}

	private static String saveCase(Req r, boolean adding) {
		Rec c = adding ? new Rec() : findCase(r);
		Rec edited = new Rec();
		edited.putAll(c);
		r.copy(edited, CASE_PARAMS);
		days(edited, "startDate");
		if (!edited.has("title")) {
			throw new Fail("Subject is required");
		}
		r.required("customer", edited.s("company"), "Company");
		for (String[] list : CASE_LISTS) {
			String key = list[0].substring(4).toLowerCase();
			if (!edited.has(key)) {
				for (Rec first : r.store.all(list[0], v -> v.in(r.account))) {
					edited.put(key, first.id());
					break;
				}
			}
			if (edited.has(key)) {
				r.find(list[0], edited.s(key), "Case " + key);
			}
		}
		r.customFields(edited, "appliesToCase", adding);
		String now = Xml.now();
		boolean wasClosed = !adding && closedStatus(r, c.s("status"));
		boolean closed = closedStatus(r, edited.s("status"));
		if (closed && !wasClosed) {
			edited.put("endDate", now);
		} else if (wasClosed && !closed) {
			edited.put("lastReopenedDate", now);
			edited.remove("endDate");
		}
		if (adding) {
			edited.put("account", r.account);
			edited.put("createdDate", now);
			edited.put("assigned", r.user.id());
			edited.put("origin", "Mobile");
			if (!edited.has("startDate")) {
				edited.put("startDate", Xml.today());
			}
		}
		r.save("case", c, edited, now, adding);
		if (adding) {
			c.put("caseNumber", c.id());
		}
		return writeCase(new Xml().status(true), r, c).done();
	}

	private static boolean closedStatus(Req r, String id) {
		Rec status = r.store.get("caseStatus", id);
		return status != null && status.flag("closed");
	}

	private static String caseDropDowns(Req r) {
		Xml x = new Xml().status(true);
		for (String[] list : CASE_LISTS) {
			x.open(list[1] + "List");
			for (Rec v : r.store.all(list[0], v -> v.in(r.account))) {
				x.open(list[1]).el("internalId", v.id()).el("name", v.s("name")).close(list[1]);
			}
			x.close(list[1] + "List");
		}
		return x.done();
	}

	// ---- opportunities ----

	private static List<Rec> lines(Req r, String table, String parentKey, String parentId) {
		return r.store.all(table, l -> l.s(parentKey).equals(parentId));
	}

	private static Xml writeLine(Xml x, Req r, Rec l) {
		Rec item = r.store.get("item", l.s("item"));
		return x.open("item").el("itemInternalId", l.s("item")).el("itemName", item == null ? "" : item.s("itemId"))
				.el("quantity", l.s("quantity")).el("rate", l.s("rate"))
				.el("amount", money(num(l.s("quantity")) * num(l.s("rate"))))
				.el("description", l.has("description") || item == null ? l.s("description") : item.s("salesDescription"))
				.close("item");
	}

	private static double linesTotal(List<Rec> lines) {
		double total = 0;
		for (Rec l : lines) {
			total += num(l.s("quantity")) * num(l.s("rate"));
		}
		return total;
	}

	/** In Progress, or Closed Won / Closed Lost for a status of probability 100 / 0. */
	private static String oppState(Rec status) {
		if (status == null || !status.has("probability")) {
			return "In Progress";
		}
		double p = num(status.s("probability"));
		return p >= 100 ? "Closed Won" : p <= 0 ? "Closed Lost" : "In Progress";
	}

	private static Xml writeOpportunity(Xml x, Req r, Rec o) {
		Rec status = r.store.get("oppStatus", o.s("status"));
		Rec company = r.store.get("customer", o.s("company"));
		List<Rec> items = lines(r, "oppItem", "opportunity", o.id());
		double projected = o.has("projectedTotal") ? num(o.s("projectedTotal")) : linesTotal(items);
		long daysOpen = o.has("createdDate")
				? Math.max(0, Duration.between(OffsetDateTime.parse(o.s("createdDate")), OffsetDateTime.now()).toDays()) : 0;
		x.open("opportunity").el("internalId", o.id()).el("title", o.s("title")).el("number", o.s("tranId"))
				.el("status", oppState(status)).el("entityStatus", status == null ? "" : status.s("name"))
				.el("entityStatusId", o.s("status")).el("probability", o.s("probability")).el("daysOpen", daysOpen)
				.el("currencyName", o.has("currencyName") ? o.s("currencyName") : "US Dollar")
				.el("exchangeRate", o.has("exchangeRate") ? o.s("exchangeRate") : "1.00").el("projectedTotal", money(projected))
				.el("rangeLow", o.s("rangeLow")).el("rangeHigh", o.s("rangeHigh"))
				.el("weightedTotal", money(projected * num(o.s("probability")) / 100))
				.el("isBudgetApproved", o.flag("isBudgetApproved") ? "true" : "false")
				.el("companyName", company == null ? "" : Entities.name(company)).el("companyInternalId", o.s("company"))
				.el("leadSource", o.s("leadSource")).el("actionItem", o.s("actionItem"))
				.el("winLossReason", r.store.name("winLossReason", o.s("winLossReason")))
				.el("winLossReasonId", o.s("winLossReason")).el("partner", o.s("partner")).el("memo", o.s("memo"))
				.el("createdDate", Xml.stamp(o.s("createdDate"))).el("expectedCloseDate", Xml.dayTime(o.s("expectedCloseDate")))
				.el("salesRep", r.store.name("employee", o.s("salesRep"))).el("salesRepInternalId", o.s("salesRep"));
		x.open("items");
		for (Rec l : items) {
			writeLine(x, r, l);
		}
		x.close("items");
		r.writeCustomFields(x, o);
		return x.close("opportunity");
	}

	private static String opportunities(Req r) {
		String company = r.p("customer");
		String companyName = r.p("companyName");
		String status = r.p("oppStatus");
		Page page = r.page("opportunity", o -> (company == null || company.equals(o.s("company")))
				&& (companyName == null || r.store.get("customer", o.s("company")) != null
						&& Req.contains(Entities.name(r.store.get("customer", o.s("company"))), companyName))
				&& (status == null || status.equals(o.s("status"))));
		Xml x = new Xml().status(true).paging(page).open("list");
		for (Rec o : page.rows) {
			writeOpportunity(x, r, o);
		}
		return x.close("list").done();
	}

	private static String saveOpportunity(Req r, boolean adding) {
		Rec o = adding ? new Rec() : r.find("opportunity", r.need("oppInternalId", "Opportunity"), "Opportunity");
		Rec edited = new Rec();
		edited.putAll(o);
		r.copy(edited, OPP_PARAMS);
		days(edited, "expectedCloseDate");
		if (!edited.has("title")) {
			throw new Fail("Title is required");
		}
		r.required("customer", edited.s("company"), "Company");
		Rec status = r.required("oppStatus", edited.s("status"), "Opportunity status");
		if (!edited.has("expectedCloseDate")) {
			throw new Fail("Expected close date is required");
		}
		for (String key : new String[] { "probability", "rangeLow", "rangeHigh", "projectedTotal" }) {
			edited.put(key, Req.number(edited.s(key), key));
		}
		if (!edited.has("probability")) {
			edited.put("probability", status.s("probability"));
		}
		if (num(edited.s("probability")) < 0 || num(edited.s("probability")) > 100) {
			throw new Fail("Probability must be between 0 and 100");
		}
		if (edited.has("winLossReason")) {
			r.find("winLossReason", edited.s("winLossReason"), "Win/loss reason");
		}
		r.customFields(edited, "bodyOpportunity", adding);
		String now = Xml.now();
		if (adding) {
			edited.put("account", r.account);
			edited.put("createdDate", now);
			edited.put("salesRep", r.user.id());
		}
		r.save("opportunity", o, edited, now, adding);
		if (adding) {
			o.put("tranId", "OPP" + o.id());
		}
		return writeOpportunity(new Xml().status(true), r, o).done();
	}

	private static String winLossReasons(Req r) {
		Xml x = new Xml().status(true).open("list");
		for (Rec w : r.store.all("winLossReason", w -> w.in(r.account))) {
			x.open("reason").el("id", w.id()).el("name", w.s("name")).close("reason");
		}
		return x.close("list").done();
	}

	// ---- quotes ----

	private static Rec findQuote(Req r) {
		return r.find("quote", r.need("quoteInternalId", "Quote"), "Quote");
	}

	private static Xml writeQuote(Xml x, Req r, Rec q) {
		Rec entity = r.store.get("customer", q.s("entity"));
		double subtotal = linesTotal(lines(r, "quoteItem", "quote", q.id()));
		double total = subtotal - num(q.s("discountTotal")) + num(q.s("taxTotal")) + num(q.s("shippingCost"));
		x.open("quote").el("internalId", q.id()).el("tranId", q.s("tranId"))
				.el("entity", entity == null ? "" : Entities.name(entity)).el("entityInternalId", q.s("entity"))
				.el("entityStatus", r.store.name("oppStatus", q.s("status"))).el("entityStatusId", q.s("status"))
				.el("probability", q.s("probability")).el("department", r.store.name("selectValue", q.s("department")))
				.el("class", r.store.name("selectValue", q.s("class"))).el("billingSchedule", q.s("billingSchedule"))
				.el("memo", q.s("memo")).el("discountTotal", money(num(q.s("discountTotal"))))
				.el("taxTotal", money(num(q.s("taxTotal")))).el("total", money(total))
				.el("shippingCost", money(num(q.s("shippingCost")))).el("tranDate", Xml.dayTime(q.s("tranDate")))
				.el("dueDate", Xml.dayTime(q.s("dueDate"))).el("expectedCloseDate", Xml.dayTime(q.s("expectedCloseDate")))
				.el("status", q.has("quoteStatus") ? q.s("quoteStatus") : "Open")
				.el("salesRep", r.store.name("employee", q.s("salesRep"))).el("salesRepInternalId", q.s("salesRep"));
		r.writeCustomFields(x, q);
		return x.close("quote");
	}

	private static String quotes(Req r) {
		String company = r.p("customer");
		String companyName = r.p("companyName");
		String status = r.p("quoteStatus");
		Page page = r.page("quote", q -> (company == null || company.equals(q.s("entity")))
				&& (companyName == null || r.store.get("customer", q.s("entity")) != null
						&& Req.contains(Entities.name(r.store.get("customer", q.s("entity"))), companyName))
				&& (status == null || status.equals(q.s("status"))));
		Xml x = new Xml().status(true).paging(page).open("list");
		for (Rec q : page.rows) {
			writeQuote(x, r, q);
		}
		return x.close("list").done();
	}

	private static String editQuote(Req r) {
		Rec q = findQuote(r);
		Rec edited = new Rec();
		edited.putAll(q);
		r.copy(edited, QUOTE_PARAMS);
		days(edited, "expectedCloseDate", "tranDate");
		r.required("customer", edited.s("entity"), "Customer");
		if (edited.has("status")) {
			Rec status = r.find("oppStatus", edited.s("status"), "Quote status");
			if (!status.flag("quote")) {
				throw new Fail("Status " + status.s("name") + " cannot be used on a quote");
			}
		}
		for (String key : new String[] { "probability", "shippingCost" }) {
			edited.put(key, Req.number(edited.s(key), key));
		}
		if (num(edited.s("probability")) < 0 || num(edited.s("probability")) > 100) {
			throw new Fail("Probability must be between 0 and 100");
		}
		r.customFields(edited, "bodySale", false);
		r.save("quote", q, edited, Xml.now(), false);
		return writeQuote(new Xml().status(true), r, q).done();
	}

	private static String quoteItems(Req r) {
		Rec q = findQuote(r);
		Xml x = new Xml().status(true).open("list");
		for (Rec l : lines(r, "quoteItem", "quote", q.id())) {
			writeLine(x, r, l);
		}
		return x.close("list").done();
	}

	// ---- inventory (JSON) ----

	private static String inventoryItems(Req r) {
		String itemId = r.p("itemId");
		Page page = r.page("item", i -> Req.contains(i.s("itemId"), itemId) || Req.contains(i.s("storeDisplayName"), itemId));
		List<Object> records = new ArrayList<Object>();
		for (Rec i : page.rows) {
			records.add(inventoryItem(r, i));
		}
		return Json.write(Json.obj("status", "true", "message", "", "searchId", page.searchId, "pages",
				String.valueOf(page.pages), "number", String.valueOf(page.number), "records", records));
	}

	private static Map<String, Object> inventoryItem(Req r, Rec i) {
		double onHand = num(i.s("quantityOnHand"));
		Map<String, Object> m = Json.obj("internalId", i.id(), "itemId", i.s("itemId"), "isInactive", i.flag("isInactive"),
				"UPCCode", i.s("UPCCode"), "storeDisplayName", i.s("storeDisplayName"), "vendorName", i.s("vendorName"),
				"purchaseDescription", i.s("purchaseDescription"), "salesDescription", i.s("salesDescription"),
				"currency", i.s("currency"), "shippingCost", i.s("shippingCost"), "handlingCost", i.s("handlingCost"),
				"weight", i.s("weight"), "weightUnit", i.s("weightUnit"), "costingMethodDisplay", i.s("costingMethodDisplay"),
				"isDropShipItem", i.flag("isDropShipItem"), "isSpecialOrderItem", i.flag("isSpecialOrderItem"),
				"manufacturer", i.s("manufacturer"), "cost", i.s("cost"), "reorderMultiple", i.s("reorderMultiple"),
				"quantityOnHand", i.s("quantityOnHand"), "totalValue", money(onHand * num(i.s("averageCost"))),
				"averageCost", i.s("averageCost"), "reorderPoint", i.s("reorderPoint"),
				"preferredStockLevel", i.s("preferredStockLevel"), "quantityOnOrder", i.s("quantityOnOrder"),
				"quantityCommitted", i.s("quantityCommitted"),
				"quantityAvailable", String.valueOf((long) (onHand - num(i.s("quantityCommitted")))),
				"quantityBackOrdered", i.s("quantityBackOrdered"));
		if (i.has("vendorId")) {
			m.put("vendor", Json.obj("internalId", Long.valueOf(i.s("vendorId")), "name", i.s("vendorName"), "type", "vendor"));
		}
		Rec parent = r.store.get("item", i.s("parent"));
		if (parent != null) {
			m.put("parent", Json.obj("internalId", Long.valueOf(parent.id()), "name", parent.s("itemId"), "type", "inventoryItem"));
		}
		List<Object> pricing = new ArrayList<Object>();
		for (Rec p : r.store.all("price", p -> p.s("item").equals(i.id()))) {
			List<Object> breaks = new ArrayList<Object>();
			for (String b : p.s("breaks").split(",")) {
				String[] qv = b.split(":");
				if (qv.length == 2) {
					breaks.add(Json.obj("quantity", qv[0].trim(), "value", qv[1].trim()));
				}
			}
			pricing.add(Json.obj("discount", p.s("discount"),
					"priceLevel", Json.obj("internalId", Long.valueOf(p.s("level")), "name", p.s("levelName")),
					"currency", Json.obj("internalId", Long.valueOf(p.s("currencyId")), "name", p.s("currencyName")),
					"priceList", Json.obj("price", Json.obj("records", breaks))));
		}
		if (!pricing.isEmpty()) {
			m.put("pricingMatrix", Json.obj("pricing", Json.obj("records", pricing)));
		}
		return m;
	}
}
