/*
 * Replacement for the app's server (which can't be had), written from the client's calls.
 * Calendar events, tasks and phone calls (XStream shapes of EventsParsedBean, TasksParsedBean,
 * PhoneCallsParsedBean; saved from the JSON of the client's bean in "object"), and time entries
 * with their approvals and select lists (XStream shapes of the time-track beans, JSON lists).
 */
package crmserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import crmserver.Req.Fail;
import crmserver.Store.Page;
import crmserver.Store.Rec;

final class Activities {

	private Activities() {
	}

	/**
	 * One field of a calendar record: S text, B boolean (always written), N number, D date-time, R
	 * reference to a record of the tables in "extra"; for S, "extra" is the default value.
	 */
	private static final class F {
		final char type;
		final String name;
		final String extra;

		F(String spec) {
			type = spec.charAt(0);
			int eq = spec.indexOf('=');
			name = spec.substring(2, eq < 0 ? spec.length() : eq);
			extra = eq < 0 ? "" : spec.substring(eq + 1);
		}
	}

	/** A kind of calendar record: its table, element name, fields and list of people. */
	private static final class Kind {
		final String table;
		final String element;
		final List<F> fields = new ArrayList<F>();
		final String people;

		Kind(String table, String element, String people, String... specs) {
			this.table = table;
			this.element = element;
			this.people = people;
			for (String s : specs) {
				fields.add(new F(s));
			}
		}
	}

	private static final String[] COMMON = { "S:title", "S:message", "S:reminderType", "S:reminderMinutes",
			"B:timedEvent", "D:startDate", "D:endDate", "D:createdDate", "D:lastModifiedDate", "R:owner=employee" };

	private static final Kind EVENT = new Kind("event", "event", "attendeeList", concat(COMMON, "S:location",
			"S:description", "S:status=_confirmed", "S:accessLevel=_public", "S:frequency=_none", "S:period",
			"S:recurrence", "S:recurrenceDow", "S:recurrenceDowim", "B:noEndDate", "B:allDayEvent", "D:endByDate",
			"D:seriesStartDate", "R:organizer=employee"));
	private static final Kind TASK = new Kind("task", "task", "contactList", concat(COMMON, "S:status=_notStarted",
			"S:priority=_medium", "S:estimatedTime", "S:estimatedTimeOverride", "S:timeRemaining", "N:percentComplete",
			"N:percentTimeComplete", "B:accessLevel", "B:sendEmail", "D:dueDate", "D:completedDate",
			"R:assigned=employee", "R:company=customer", "R:contact=contact"));
	private static final Kind PHONE_CALL = new Kind("phoneCall", "phoneCall", "contactList", concat(COMMON,
			"S:phone", "S:status=_scheduled", "S:priority=_medium", "B:accessLevel", "B:sendEmail", "D:completedDate",
			"R:assigned=employee", "R:company=customer", "R:contact=contact", "R:transaction=opportunity|quote"));

	/** Fields only the server sets. */
	private static final List<String> SERVER_SET = Arrays.asList("owner", "organizer", "createdDate", "lastModifiedDate");

	private static final String[] TIME_REFS = { "customer=customer", "caseTaskEvent=case|task|event", "item=item",
			"department=selectValue", "location=selectValue", "class=selectValue" };

	private static String[] concat(String[] a, String... b) {
		String[] out = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, out, a.length, b.length);
		return out;
	}

	static void register(Map<String, CrmServer.Action> m) {
		m.put("getEventsList", r -> list(r, EVENT));
		m.put("getTasksList", r -> list(r, TASK));
		m.put("getPhoneCallsList", r -> list(r, PHONE_CALL));
		m.put("addCalendarEvent", r -> save(r, EVENT, true));
		m.put("editCalendarEvent", r -> save(r, EVENT, false));
		m.put("addTask", r -> save(r, TASK, true));
		m.put("editTask", r -> save(r, TASK, false));
		m.put("addPhoneCall", r -> save(r, PHONE_CALL, true));
		m.put("editPhoneCall", r -> save(r, PHONE_CALL, false));
		m.put("getSelectValue", Activities::selectValues);
		m.put("saveOrUpdateTimetrack", Activities::saveTimeBill);
		m.put("getMyTimetrack", r -> timeBills(r, false, b -> b.s("employee").equals(r.user.id())));
		m.put("getApprovals", r -> timeBills(r, true, b -> !b.flag("supervisorApproval") && supervises(r, b)));
		m.put("approveTimetracks", Activities::approve);
	}

	/** The JSON object the client sent in "object". */
	private static Map<String, Object> object(Req r) {
		try {
			return Json.parseObject(r.need("object", "object"));
		} catch (RuntimeException e) {
			if (e instanceof Fail) {
				throw e;
			}
			throw new Fail("Invalid object: " + e.getMessage());
		}
	}

	private static String str(Object v) {
		return v == null ? null : v.toString().trim();
	}

	/** Display name of a referenced record. */
	private static String refName(String table, Rec rec) {
		switch (table) {
		case "customer": return Entities.name(rec);
		case "contact": return (rec.s("firstName") + " " + rec.s("lastName")).trim();
		case "opportunity": return rec.s("title");
		case "quote": return rec.s("tranId");
		case "case": case "task": case "event": return rec.s("title");
		case "item": return rec.s("itemId");
		default: return rec.s("name");
		}
	}

	/** Finds the record an id names in one of the tables ("a|b"); null when there is none. */
	private static String[] resolve(Req r, String tables, String id) {
		for (String t : tables.split("\\|")) {
			Rec rec = r.store.get(t, id);
			if (rec != null && rec.in(r.account)) {
				return new String[] { t, rec.id(), refName(t, rec) };
			}
		}
		return null;
	}

	/** A reference given as {name}RecordRef.internalId, {name}InternalId, or {name} (id, e-mail or name). */
	private static String refId(Req r, Map<String, Object> o, String name, String tables) {
		Object ref = o.get(name + "RecordRef");
		String v = ref instanceof Map ? str(((Map<?, ?>) ref).get("internalId")) : null;
		if (v == null || v.isEmpty()) {
			v = str(o.get(name + "InternalId"));
		}
		if (v == null || v.isEmpty()) {
			v = str(o.get(name));
		}
		if (v == null || v.isEmpty()) {
			return null;
		}
		String id = lookup(r, v, tables);
		if (id == null) {
			throw new Fail("Unknown " + name + ": " + v);
		}
		return id;
	}

	/** The id of the record named by an id, e-mail address or name in one of the tables, or null. */
	private static String lookup(Req r, String v, String tables) {
		if (v == null || v.isEmpty()) {
			return null;
		}
		v = v.endsWith(".0") ? v.substring(0, v.length() - 2) : v;
		if (resolve(r, tables, v) != null) {
			return v;
		}
		for (String t : tables.split("\\|")) {
			for (Rec rec : r.store.table(t).values()) {
				if (rec.in(r.account) && (v.equalsIgnoreCase(rec.s("email")) || v.equalsIgnoreCase(refName(t, rec)))) {
					return rec.id();
				}
			}
		}
		return null;
	}

	private static boolean involves(Req r, Kind k, Rec rec) {
		String me = r.user.id();
		if (me.equals(rec.s("owner")) || me.equals(rec.s("organizer")) || me.equals(rec.s("assigned"))) {
			return true;
		}
		for (String a : rec.s("attendeeList").split(",")) {
			if (a.split("/")[0].equals(me)) {
				return true;
			}
		}
		return false;
	}

	private static String list(Req r, Kind k) {
		Page page = r.page(k.table, rec -> involves(r, k, rec));
		Xml x = new Xml().status(true).paging(page).open("list");
		for (Rec rec : page.rows) {
			write(x, r, k, rec);
		}
		return x.close("list").done();
	}

	private static void write(Xml x, Req r, Kind k, Rec rec) {
		x.open(k.element).el("internalId", rec.id());
		for (F f : k.fields) {
			String v = rec.s(f.name);
			if (f.type == 'B') {
				x.el(f.name, rec.flag(f.name) ? "true" : "false");
			} else if (f.type == 'R') {
				String[] ref = v.isEmpty() ? null : resolve(r, f.extra, v);
				if (ref != null) {
					x.ref(f.name, ref[1], ref[2]);
				}
			} else {
				x.opt(f.name, v.isEmpty() && f.type == 'S' ? f.extra : v);
			}
		}
		x.open(k.people);
		for (String p : rec.s(k.people).split(",")) {
			String[] part = p.split("/", -1);
			if (p.isEmpty()) {
				continue;
			}
			if (k == EVENT) {
				String[] who = resolve(r, "employee|contact", part[0]);
				Rec person = r.store.get(who == null ? "employee" : who[0], part[0]);
				x.open("attendee").el("email", person == null ? "" : person.s("email")).el("response", part[1])
						.el("attendance", part[2]).ref("attendee", part[0], who == null ? "" : who[2]).close("attendee");
			} else {
				String[] contact = resolve(r, "contact", part[0]);
				String[] company = part.length > 1 && !part[1].isEmpty() ? resolve(r, "customer", part[1]) : null;
				Rec c = r.store.get("contact", part[0]);
				x.open("contact");
				if (contact != null) {
					x.ref("contact", contact[1], contact[2]);
				}
				if (company != null) {
					x.ref("company", company[1], company[2]);
				}
				x.el("email", c == null ? "" : c.s("email")).el("phone", c == null ? "" : c.s("phone")).close("contact");
			}
		}
		x.close(k.people).open("customFieldList");
		for (Map.Entry<String, String> e : rec.entrySet()) {
			if (e.getKey().startsWith("cf.")) {
				Rec def = r.field(e.getKey().substring(3));
				x.open("customField").el("fieldInternalId", e.getKey().substring(3)).el("fieldValue", e.getValue())
						.el("fieldDataType", def == null ? "" : def.s("fieldType")).close("customField");
			}
		}
		x.close("customFieldList");
		if (k == EVENT) {
			x.open("recurrenceDowMaskList");
			for (String day : rec.s("recurrenceDowMaskList").split(",")) {
				x.opt("recurrenceDowMask", day);
			}
			x.close("recurrenceDowMaskList");
		}
		x.close(k.element);
	}

	private static String save(Req r, Kind k, boolean adding) {
		Map<String, Object> o = object(r);
		String id = str(o.get("internalId"));
		Rec rec;
		if (adding) {
			rec = new Rec();
		} else {
			if (id == null || id.isEmpty()) {
				throw new Fail("internalId is required");
			}
			rec = r.find(k.table, id, k.element);
			if (!involves(r, k, rec)) {
				throw new Fail("You cannot change this " + k.element);
			}
		}
		Rec edited = new Rec();
		edited.putAll(rec);
		for (F f : k.fields) {
			Object v = o.get(f.name);
			if (SERVER_SET.contains(f.name)) {
				continue;
			}
			if (f.type == 'R') {
				String ref = refId(r, o, f.name, f.extra);
				if (ref != null) {
					edited.put(f.name, ref);
				}
			} else if (v != null && !str(v).isEmpty()) {
				if (f.type == 'B') {
					edited.put(f.name, String.valueOf(Boolean.parseBoolean(str(v))));
				} else if (f.type == 'N') {
					edited.put(f.name, Req.number(str(v), f.name));
				} else if (f.type == 'D') {
					String iso = Xml.instant(v);
					if (iso == null) {
						throw new Fail("Invalid date for " + f.name + ": " + v);
					}
					edited.put(f.name, iso);
				} else {
					edited.put(f.name, str(v));
				}
			}
		}
		if (o.get(k.people) instanceof List && !((List<?>) o.get(k.people)).isEmpty()) {
			edited.put(k.people, people(r, k, (List<?>) o.get(k.people)));
		}
		if (o.get("customFieldList") instanceof List) {
			for (Object cf : (List<?>) o.get("customFieldList")) {
				if (cf instanceof Map) {
					Map<?, ?> m = (Map<?, ?>) cf;
					Rec def = r.field(str(m.get("fieldInternalId")));
					if (def == null) {
						throw new Fail("Unknown custom field " + m.get("fieldInternalId"));
					}
					String value = str(m.get("fieldValue"));
					if (value == null || value.isEmpty() || "true".equals(str(m.get("markedForDeletion")))) {
						edited.remove("cf." + def.id());
					} else {
						Req.checkValue(def, value);
						edited.put("cf." + def.id(), value);
					}
				}
			}
		}
		validate(k, edited, rec);
		String now = Xml.now();
		if (adding) {
			edited.put("account", r.account);
			edited.put("owner", r.user.id());
			edited.put("createdDate", now);
			if (k == EVENT) {
				edited.put("organizer", r.user.id());
				String list = edited.s("attendeeList");
				if (!("," + list).contains("," + r.user.id() + "/")) {
					edited.put("attendeeList", r.user.id() + "/_accepted/_required" + (list.isEmpty() ? "" : "," + list));
				}
			} else if (!edited.has("assigned")) {
				edited.put("assigned", r.user.id());
			}
		}
		r.save(k.table, rec, edited, now, adding);
		Xml x = new Xml().status(true);
		write(x, r, k, rec);
		return x.done();
	}

	/** Attendees as "id/response/attendance", or task and call contacts as "contact/company". */
	private static String people(Req r, Kind k, List<?> list) {
		List<String> out = new ArrayList<String>();
		for (Object item : list) {
			if (!(item instanceof Map)) {
				continue;
			}
			@SuppressWarnings("unchecked")
			Map<String, Object> p = (Map<String, Object>) item;
			if (k == EVENT) {
				String id = refId(r, p, "attendee", "employee|contact");
				if (id == null) {
					id = lookup(r, str(p.get("internalId")), "employee|contact");
				}
				if (id == null) {
					id = lookup(r, str(p.get("email")), "employee|contact");
				}
				if (id == null) {
					throw new Fail("Unknown attendee " + (p.get("email") != null ? p.get("email") : p.get("name")));
				}
				String response = str(p.get("response"));
				String attendance = str(p.get("attendance"));
				out.add(id + "/" + (response == null || response.isEmpty() ? "_noResponse" : response) + "/"
						+ (attendance == null || attendance.isEmpty() ? "_optional" : attendance));
			} else {
				String contact = refId(r, p, "contact", "contact");
				String company = refId(r, p, "company", "customer");
				if (contact != null) {
					out.add(contact + "/" + (company == null ? "" : company));
				}
			}
		}
		return String.join(",", out);
	}

	private static void validate(Kind k, Rec e, Rec before) {
		if (!e.has("title")) {
			throw new Fail("Title is required");
		}
		if (k == EVENT && !e.has("startDate")) {
			throw new Fail("Start date is required");
		}
		String done = k == TASK ? "_completed" : k == PHONE_CALL ? "_completed" : null;
		if (done != null && done.equals(e.s("status")) && !done.equals(before.s("status"))) {
			e.put("completedDate", Xml.now());
			if (k == TASK) {
				e.put("percentComplete", "100.0");
			}
		}
	}

	// ---- time tracking ----

	/** Whether the user is the supervisor of the time entry's employee. */
	private static boolean supervises(Req r, Rec bill) {
		Rec employee = r.store.get("employee", bill.s("employee"));
		return employee != null && employee.s("supervisor").equals(r.user.id());
	}

	private static String selectValues(Req r) {
		if (!"timeBill".equals(r.need("gsv_record", "gsv_record"))) {
			throw new Fail("Unknown record " + r.p("gsv_record"));
		}
		String field = r.need("gsv_field", "gsv_field");
		List<Object> list = new ArrayList<Object>();
		for (Rec v : r.store.all("selectValue", v -> v.in(r.account) && v.s("field").equals(field))) {
			list.add(Json.obj("internalId", Long.valueOf(v.id()), "name", v.s("name"), "type", field));
		}
		if (list.isEmpty() && !field.matches("location|department|class")) {
			throw new Fail("Unknown field " + field);
		}
		return Json.write(Json.obj("status", "true", "number", String.valueOf(list.size()), "pages", "1",
				"searchID", "", "list", list));
	}

	/**
	 * The approvals bean maps <timeInFloat> to the float and <timeSpan> to a text; the other time
	 * beans map <timeSpan> to the float (and would reject both).
	 */
	private static void writeTimeBill(Xml x, Req r, Rec b, boolean approval) {
		// The time-track screens read tranDate with a "z" zone pattern, which takes the offset
		// without a colon (+0000).
		String tranDate = Xml.dayTime(b.s("tranDate")).replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
		x.open("timeBill").el("internalId", b.id()).el("tranDate", tranDate)
				.ref("employee", b.s("employee"), r.store.name("employee", b.s("employee")));
		for (String spec : TIME_REFS) {
			String[] nt = spec.split("=");
			String[] ref = b.has(nt[0]) ? resolve(r, nt[1], b.s(nt[0])) : null;
			if (ref != null) {
				x.ref(nt[0], ref[1], ref[2]);
			}
		}
		// The lists show the hours as "<timeSpan> <unit>".
		x.open("hours").el("timeSpan", b.s("hours")).el("unit", "hours");
		if (approval) {
			x.el("timeInFloat", b.s("hours"));
		}
		x.close("hours")
				.el("isBillable", b.flag("isBillable") ? "true" : "false")
				.el("paidExternally", b.flag("paidExternally") ? "true" : "false")
				.el("supervisorApproval", b.flag("supervisorApproval") ? "true" : "false")
				.el("isApproved", b.flag("supervisorApproval") ? "true" : "false").opt("memo", b.s("memo"))
				.opt("createdDate", b.s("createdDate")).opt("lastModifiedDate", b.s("lastModifiedDate")).close("timeBill");
	}

	private static String timeBills(Req r, boolean approval, java.util.function.Predicate<Rec> filter) {
		Page page = r.page("timeBill", filter);
		Xml x = new Xml().status(true).paging(page).open("list");
		for (Rec b : page.rows) {
			writeTimeBill(x, r, b, approval);
		}
		return x.close("list").done();
	}

	private static String saveTimeBill(Req r) {
		Map<String, Object> o = object(r);
		String id = str(o.get("internalId"));
		boolean adding = id == null || id.isEmpty();
		Rec bill = adding ? new Rec() : r.find("timeBill", id, "Time entry");
		Rec employee = r.required("employee", str(o.get("employee")), "Employee");
		boolean supervisor = employee.s("supervisor").equals(r.user.id());
		if (!employee.id().equals(r.user.id()) && !supervisor) {
			throw new Fail("You cannot enter time for " + employee.s("name"));
		}
		if (!adding && bill.flag("supervisorApproval") && !supervises(r, bill)) {
			throw new Fail("Approved time entries cannot be changed");
		}
		Rec edited = new Rec();
		edited.putAll(bill);
		edited.put("employee", employee.id());
		String day = Xml.day(str(o.get("tranDate")));
		if (day == null) {
			throw new Fail("Date is required");
		}
		edited.put("tranDate", day);
		for (String spec : TIME_REFS) {
			String[] nt = spec.split("=");
			String v = str(o.get(nt[0]));
			if ("-999".equals(v)) {
				// -999 is the "None" entry the app puts at the top of its select lists.
				edited.remove(nt[0]);
			} else if (v != null && !v.isEmpty()) {
				String[] ref = resolve(r, nt[1], v);
				if (ref == null || ref[0].equals("selectValue") && !r.store.get("selectValue", v).s("field").equals(nt[0])) {
					throw new Fail("Unknown " + nt[0] + ": " + v);
				}
				edited.put(nt[0], v);
			}
		}
		String hours = str(o.get("hours"));
		if (hours != null && !hours.isEmpty()) {
			double h = Sales.num(Req.number(hours, "Hours"));
			if (h <= 0 || h > 24) {
				throw new Fail("Hours must be more than 0 and at most 24");
			}
			edited.put("hours", String.valueOf(h));
		}
		edited.put("isBillable", String.valueOf("true".equals(str(o.get("isBillable")))));
		edited.put("paidExternally", String.valueOf("true".equals(str(o.get("paidExternally")))));
		if (o.containsKey("memo")) {
			edited.put("memo", str(o.get("memo")) == null ? "" : str(o.get("memo")));
		}
		edited.put("supervisorApproval", String.valueOf(supervisor && "true".equals(str(o.get("supervisorApproval")))));
		String now = Xml.now();
		if (adding) {
			edited.put("account", r.account);
			edited.put("createdDate", now);
		}
		r.save("timeBill", bill, edited, now, adding);
		Xml x = new Xml().status(true);
		writeTimeBill(x, r, bill, false);
		return x.done();
	}

	/** object = {"timeBillId":"true"|"false", ...}: sets the supervisor approval of each entry. */
	private static String approve(Req r) {
		Map<String, Object> o = object(r);
		List<Rec> bills = new ArrayList<Rec>();
		for (String id : o.keySet()) {
			Rec b = r.find("timeBill", id, "Time entry");
			if (!supervises(r, b)) {
				throw new Fail("You do not approve time for " + r.store.name("employee", b.s("employee")));
			}
			bills.add(b);
		}
		String now = Xml.now();
		for (Rec b : bills) {
			b.put("supervisorApproval", String.valueOf("true".equals(str(o.get(b.id())))));
			b.put("lastModifiedDate", now);
		}
		return new Xml().status(true).el("message", bills.size() + " time entries updated").done();
	}
}
