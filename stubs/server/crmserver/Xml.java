/*
 * Replacement for the app's server (which can't be had), written from the client's calls.
 * Builds the compact <result> documents the client's DOM parsers and XStream beans read (no
 * whitespace between elements), and holds the date formats the client parses.
 */
package crmserver;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Xml {

	/** ISO date-time with milliseconds and a numeric offset, e.g. 2012-05-01T10:00:00.000-07:00. */
	static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSxxx");
	private static final Pattern DAY = Pattern.compile("^(\\d{4})-(\\d{1,2})-(\\d{1,2})");

	private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result>");

	Xml open(String tag) {
		sb.append('<').append(tag).append('>');
		return this;
	}

	Xml close(String tag) {
		sb.append("</").append(tag).append('>');
		return this;
	}

	/** Always writes the element; null or "" gives an empty element. */
	Xml el(String tag, Object value) {
		String v = value == null ? "" : value.toString();
		if (v.isEmpty()) {
			sb.append('<').append(tag).append("/>");
		} else {
			open(tag);
			escape(v);
			close(tag);
		}
		return this;
	}

	/** Writes the element only when it has a value (XStream cannot convert empty dates or numbers). */
	Xml opt(String tag, String value) {
		return value == null || value.isEmpty() ? this : el(tag, value);
	}

	/** A record reference: <tag><internalId>id</internalId><name>name</name></tag>. */
	Xml ref(String tag, String id, String name) {
		if (id == null || id.isEmpty()) {
			return this;
		}
		return open(tag).el("internalId", id).el("name", name).close(tag);
	}

	Xml status(boolean ok) {
		return el("status", ok ? "true" : "false");
	}

	Xml paging(Store.Page page) {
		return el("searchId", page.searchId).el("pages", page.pages).el("number", page.number);
	}

	String done() {
		return sb.append("</result>").toString();
	}

	private void escape(String v) {
		for (int k = 0; k < v.length(); k++) {
			char c = v.charAt(k);
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			default:
				if (c >= 0x20 || c == '\n' || c == '\r' || c == '\t') {
					sb.append(c);
				}
			}
		}
	}

	/** The failure shape every parser copes with: the message is the node right after status. */
	static String fail(String message) {
		return new Xml().status(false).el("message", message).el("errorDescription", message).done();
	}

	/** A stored date-time with its offset written without a colon (+0000), as the app's detail screens parse it. */
	static String stamp(String iso) {
		return iso.replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
	}

	static String now() {
		return OffsetDateTime.now(ZoneId.systemDefault()).format(ISO);
	}

	static String today() {
		return LocalDate.now(ZoneId.systemDefault()).toString();
	}

	/** The calendar day at the start of a text such as "2012-5-1T00:00:00.000-00:00", as yyyy-MM-dd. */
	static String day(String text) {
		if (text == null) {
			return null;
		}
		Matcher m = DAY.matcher(text.trim());
		if (!m.find()) {
			return null;
		}
		try {
			return LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)),
					Integer.parseInt(m.group(3))).toString();
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** A stored yyyy-MM-dd day as midnight of that day in the server's zone, in ISO form. */
	static String dayTime(String day) {
		if (day == null || day.isEmpty()) {
			return "";
		}
		return LocalDate.parse(day).atStartOfDay(ZoneId.systemDefault()).format(ISO);
	}

	/**
	 * A point in time sent by the client (ISO with or without offset or milliseconds, a plain day,
	 * epoch milliseconds, or Gson's default date text) normalized to ISO; null when unreadable.
	 */
	static String instant(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Number) {
			return Instant.ofEpochMilli(((Number) value).longValue()).atZone(ZoneId.systemDefault()).format(ISO);
		}
		String t = value.toString().trim();
		if (t.isEmpty()) {
			return null;
		}
		t = t.replaceFirst("([+-]\\d\\d)(\\d\\d)$", "$1:$2");
		try {
			return OffsetDateTime.parse(t).atZoneSameInstant(ZoneId.systemDefault()).format(ISO);
		} catch (RuntimeException e) {
			// try the next form
		}
		try {
			return LocalDateTime.parse(t).atZone(ZoneId.systemDefault()).format(ISO);
		} catch (RuntimeException e) {
			// try the next form
		}
		if (t.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
			return dayTime(day(t));
		}
		try {
			SimpleDateFormat gson = new SimpleDateFormat("MMM d, yyyy h:mm:ss a", Locale.US);
			return gson.parse(t).toInstant().atZone(ZoneId.systemDefault()).format(ISO);
		} catch (Exception e) {
			return null;
		}
	}
}
