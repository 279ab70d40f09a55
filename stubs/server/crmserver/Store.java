/*
 * Replacement for the app's server (which can't be had), written from the client's calls.
 * The in-memory store: every table is a map of records (ordered string maps) loaded from the data
 * file, plus saved searches for paging, logs of what the app sent (mails, error reports, surveys,
 * business cards, analytics hits) and the business-card bundles granted by tests.
 */
package crmserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public final class Store {

	/** Records per page of every paged list. */
	static final int PAGE_SIZE = 25;

	/** Tables the data file may fill. Bundles are not among them: only grantBundle gives one. */
	static final Set<String> TABLES = new HashSet<String>(Arrays.asList("account", "role", "employee",
			"licenseOption", "bundleOption", "customerStatus", "oppStatus", "winLossReason", "caseStatus",
			"casePriority", "caseIssue", "caseType", "customField", "country", "state", "selectValue", "item",
			"price", "customer", "contact", "case", "opportunity", "oppItem", "quote", "quoteItem", "event",
			"task", "phoneCall", "timeBill"));

	/** One record: field name to text value. */
	static final class Rec extends LinkedHashMap<String, String> {
		private static final long serialVersionUID = 1L;

		String s(String key) {
			String v = get(key);
			return v == null ? "" : v;
		}

		boolean has(String key) {
			return !s(key).isEmpty();
		}

		String id() {
			return s("id");
		}

		boolean flag(String key) {
			return "true".equalsIgnoreCase(s(key));
		}

		/** Records without an account belong to every account. */
		boolean in(String account) {
			return !has("account") || s("account").equals(account);
		}
	}

	/** One page of a saved search. */
	static final class Page {
		final String searchId;
		final int pages;
		final int number;
		final List<Rec> rows;

		Page(String searchId, int pages, int number, List<Rec> rows) {
			this.searchId = searchId;
			this.pages = pages;
			this.number = number;
			this.rows = rows;
		}
	}

	private final Map<String, Map<String, Rec>> tables = new LinkedHashMap<String, Map<String, Rec>>();
	private final Map<String, List<Map<String, String>>> logs = new LinkedHashMap<String, List<Map<String, String>>>();
	private final Map<String, String[]> searches = new HashMap<String, String[]>();
	private final Map<String, Rec> bundles = new LinkedHashMap<String, Rec>();
	/** Google Calendar events: calendar id to event id to the event's JSON object. */
	final Map<String, Map<String, Map<String, Object>>> calendars = new LinkedHashMap<String, Map<String, Map<String, Object>>>();
	private int nextId = 1;
	private int nextSearch = 1;

	/**
	 * Reads the data file: one record a line, "table | key=value | key=value ...". Blank lines and
	 * lines starting with # are skipped. Lines without an id get one after all lines are read.
	 */
	static Store load(InputStream in) throws IOException {
		Store store = new Store();
		List<Rec> unnumbered = new ArrayList<Rec>();
		List<String> unnumberedTables = new ArrayList<String>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		String line;
		int lineNo = 0;
		while ((line = reader.readLine()) != null) {
			lineNo++;
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] parts = line.split("\\|");
			String table = parts[0].trim();
			if (!TABLES.contains(table)) {
				throw new IOException("Data file line " + lineNo + ": unknown table '" + table + "'");
			}
			Rec rec = new Rec();
			for (int k = 1; k < parts.length; k++) {
				int eq = parts[k].indexOf('=');
				if (eq <= 0) {
					throw new IOException("Data file line " + lineNo + ": key=value expected in '" + parts[k] + "'");
				}
				rec.put(parts[k].substring(0, eq).trim(), parts[k].substring(eq + 1).trim());
			}
			if (rec.has("id")) {
				store.table(table).put(rec.id(), rec);
				if (rec.id().matches("\\d{1,9}")) {
					store.nextId = Math.max(store.nextId, Integer.parseInt(rec.id()) + 1);
				}
			} else {
				unnumbered.add(rec);
				unnumberedTables.add(table);
			}
		}
		for (int k = 0; k < unnumbered.size(); k++) {
			store.insert(unnumberedTables.get(k), unnumbered.get(k));
		}
		return store;
	}

	Map<String, Rec> table(String name) {
		Map<String, Rec> t = tables.get(name);
		if (t == null) {
			t = new LinkedHashMap<String, Rec>();
			tables.put(name, t);
		}
		return t;
	}

	String newId() {
		return String.valueOf(nextId++);
	}

	Rec insert(String table, Rec rec) {
		if (!rec.has("id")) {
			rec.put("id", newId());
		}
		table(table).put(rec.id(), rec);
		return rec;
	}

	Rec get(String table, String id) {
		return id == null ? null : table(table).get(id);
	}

	/** Name of a referenced record, or "" when there is none. */
	String name(String table, String id) {
		Rec r = get(table, id);
		return r == null ? "" : r.s("name");
	}

	List<Rec> all(String table, Predicate<Rec> filter) {
		List<Rec> out = new ArrayList<Rec>();
		for (Rec r : table(table).values()) {
			if (filter.test(r)) {
				out.add(r);
			}
		}
		return out;
	}

	Rec employeeByEmail(String email) {
		for (Rec e : table("employee").values()) {
			if (e.s("email").equalsIgnoreCase(email == null ? "" : email.trim())) {
				return e;
			}
		}
		return null;
	}

	/**
	 * Runs a search, or for page 2 and later continues the saved search named by searchId (an
	 * unknown searchId re-runs the query), and returns the requested page.
	 */
	Page page(String table, Predicate<Rec> filter, String searchId, int page) {
		String[] ids = page > 1 && searchId != null ? searches.get(table + "/" + searchId) : null;
		if (ids == null) {
			List<Rec> found = all(table, filter);
			ids = new String[found.size()];
			for (int k = 0; k < ids.length; k++) {
				ids[k] = found.get(k).id();
			}
			searchId = "S" + nextSearch++;
			searches.put(table + "/" + searchId, ids);
		}
		int pages = (ids.length + PAGE_SIZE - 1) / PAGE_SIZE;
		List<Rec> rows = new ArrayList<Rec>();
		for (int k = (Math.max(page, 1) - 1) * PAGE_SIZE; k < ids.length && rows.size() < PAGE_SIZE; k++) {
			Rec r = get(table, ids[k]);
			if (r != null) {
				rows.add(r);
			}
		}
		return new Page(searchId, pages, ids.length, rows);
	}

	void log(String kind, Map<String, String> entry) {
		List<Map<String, String>> l = logs.get(kind);
		if (l == null) {
			l = new ArrayList<Map<String, String>>();
			logs.put(kind, l);
		}
		entry.put("time", Xml.now());
		l.add(entry);
	}

	/** The user's bundle while it still has balance and has not expired, else null. */
	Rec validBundle(String email) {
		Rec b = email == null ? null : bundles.get(email.toLowerCase());
		if (b == null || Integer.parseInt(b.s("remainingBalance")) <= 0
				|| !LocalDate.parse(b.s("expiryDate")).isAfter(LocalDate.now())) {
			return null;
		}
		return b;
	}

	Rec bundle(String email) {
		return email == null ? null : bundles.get(email.toLowerCase());
	}

	// ---- in-process API for tests; none of this is reachable over HTTP ----

	/**
	 * Gives the user a business-card bundle (the only way one comes to exist).
	 *
	 * @param expiryDate yyyy-MM-dd
	 * @return the bundle id
	 */
	public synchronized String grantBundle(String email, int balance, String expiryDate) {
		LocalDate.parse(expiryDate);
		Rec b = new Rec();
		b.put("id", newId());
		b.put("email", email);
		b.put("expiryDate", expiryDate);
		b.put("remainingBalance", String.valueOf(balance));
		bundles.put(email.toLowerCase(), b);
		return b.id();
	}

	/** The user's remaining card balance, or -1 without a bundle. */
	public synchronized int bundleBalance(String email) {
		Rec b = bundle(email);
		return b == null ? -1 : Integer.parseInt(b.s("remainingBalance"));
	}

	/** Copies of a table's records, e.g. records("customer"). */
	public synchronized List<Map<String, String>> records(String table) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Rec r : table(table).values()) {
			out.add(new LinkedHashMap<String, String>(r));
		}
		return out;
	}

	/** Removes a record, as someone else working in the account would; false when there was none. */
	public synchronized boolean remove(String table, String id) {
		return table(table).remove(id) != null;
	}

	/** Copies of a log: "mail", "errorReport", "survey", "businessCard", "cancellation", "analytics". */
	public synchronized List<Map<String, String>> log(String kind) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		List<Map<String, String>> l = logs.get(kind);
		if (l != null) {
			for (Map<String, String> e : l) {
				out.add(new LinkedHashMap<String, String>(e));
			}
		}
		return out;
	}
}
