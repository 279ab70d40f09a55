/*
 * Replacement for the app's server (which can't be had), written from the client's calls.
 * The two outside Google services the app calls, answered from this server's own records:
 *   - reverse geocoding: the customer whose stored lat,lng is nearest to the asked point gives
 *     the address components (AddressLookupTask reads status and results[0].address_components);
 *   - Calendar v3 events: list, insert, update (PUT) and delete, kept in memory with
 *     every JSON field the app sent (summary, start, end, attendees, extendedProperties ...).
 */
package crmserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import crmserver.Store.Rec;

final class Google {

	private Google() {
	}

	/** An HTTP status and JSON body (null body: none). */
	static final class Reply {
		final int code;
		final String body;

		Reply(int code, String body) {
			this.code = code;
			this.body = body;
		}
	}

	// ---- geocode ----

	static String geocode(Store store, Map<String, String> q) {
		double lat;
		double lng;
		try {
			String[] ll = q.get("latlng").split(",");
			lat = Double.parseDouble(ll[0].trim());
			lng = Double.parseDouble(ll[1].trim());
		} catch (RuntimeException e) {
			return Json.write(Json.obj("status", "INVALID_REQUEST", "results", new ArrayList<Object>()));
		}
		// Unlike Google's reverse geocoding, which can return several results for a point, this
		// stub answers with at most one result, built from the customer whose stored coordinates
		// are nearest, and it never reads or checks an API key.
		Rec best = null;
		double bestDistance = Double.MAX_VALUE;
		for (Rec c : store.table("customer").values()) {
			if (c.has("lat") && c.has("lng")) {
				double dLat = Sales.num(c.s("lat")) - lat;
				double dLng = (Sales.num(c.s("lng")) - lng) * Math.cos(Math.toRadians(lat));
				double d = dLat * dLat + dLng * dLng;
				if (d < bestDistance) {
					bestDistance = d;
					best = c;
				}
			}
		}
		if (best == null) {
			return Json.write(Json.obj("status", "ZERO_RESULTS", "results", new ArrayList<Object>()));
		}
		List<Object> components = new ArrayList<Object>();
		add(components, best.s("addr1"), best.s("addr1"), "route");
		add(components, best.s("city"), best.s("city"), "locality", "political");
		Rec state = store.get("state", best.s("state"));
		add(components, state == null ? best.s("state") : state.s("name"), best.s("state"), "administrative_area_level_1",
				"political");
		Rec country = store.get("country", best.s("country"));
		if (country != null) {
			add(components, country.s("name"), country.s("code"), "country", "political");
		}
		add(components, best.s("zip"), best.s("zip"), "postal_code");
		Map<String, Object> result = Json.obj("address_components", components, "formatted_address",
				Entities.address(store, best).replace("<br></br>", ", "), "geometry",
				Json.obj("location", Json.obj("lat", Double.valueOf(best.s("lat")), "lng", Double.valueOf(best.s("lng")))),
				"types", List.of("street_address"));
		return Json.write(Json.obj("results", List.of(result), "status", "OK"));
	}

	private static void add(List<Object> components, String longName, String shortName, String... types) {
		if (!longName.isEmpty()) {
			components.add(Json.obj("long_name", longName, "short_name", shortName, "types", List.of(types)));
		}
	}

	// ---- calendar v3 ----

	private static Reply error(int code, String message) {
		return new Reply(code, Json.write(Json.obj("error", Json.obj("code", code, "message", message))));
	}

	/** path: /calendar/v3/calendars/{calendarId}/events[/{eventId}] */
	static Reply calendar(Store store, String method, String path, Map<String, String> q, String body) {
		String[] parts = path.substring("/calendar/v3/calendars/".length()).split("/");
		if (parts.length < 2 || !parts[1].equals("events") || parts.length > 3) {
			return error(404, "Not Found");
		}
		Map<String, Map<String, Object>> events = store.calendars.computeIfAbsent(parts[0],
				k -> new LinkedHashMap<String, Map<String, Object>>());
		String eventId = parts.length == 3 ? parts[2] : null;
		Map<String, Object> event = eventId == null ? null : events.get(eventId);
		if (eventId != null && event == null) {
			return error(404, "Not Found");
		}
		Map<String, Object> sent = null;
		if (method.equals("POST") || method.equals("PUT")) {
			try {
				sent = Json.parseObject(body);
			} catch (RuntimeException e) {
				return error(400, "Parse Error");
			}
		}
		String now = Xml.now();
		switch (method + (eventId == null ? "" : " id")) {
		case "GET":
			return list(events, q);
		case "POST":
			if (sent.get("start") == null || sent.get("end") == null) {
				return error(400, "Missing start or end time.");
			}
			String id = "ev" + store.newId();
			Map<String, Object> created = Json.obj("kind", "calendar#event", "id", id, "status", "confirmed");
			created.putAll(sent);
			created.put("id", id);
			created.put("created", now);
			created.put("updated", now);
			created.put("etag", "\"" + System.nanoTime() + "\"");
			events.put(id, created);
			return new Reply(200, Json.write(created));
		case "PUT id":
			Object createdTime = event.get("created");
			event.clear();
			event.put("kind", "calendar#event");
			event.put("status", "confirmed");
			event.put("created", createdTime);
			event.putAll(sent);
			event.put("id", eventId);
			event.put("updated", now);
			event.put("etag", "\"" + System.nanoTime() + "\"");
			return new Reply(200, Json.write(event));
		case "DELETE id":
			events.remove(eventId);
			return new Reply(204, null);
		default:
			return error(405, "Method Not Allowed");
		}
	}

	/** Pages of 250 events; pageToken is the index of a page's first event. Cancelled events are left out. */
	private static Reply list(Map<String, Map<String, Object>> events, Map<String, String> q) {
		// Google's events.list takes a maxResults parameter and returns opaque page tokens; this
		// stub ignores maxResults, always pages by 250 and uses the plain index as its token.
		int max = 250;
		int from;
		try {
			from = q.get("pageToken") == null || q.get("pageToken").isEmpty() ? 0 : Integer.parseInt(q.get("pageToken"));
		} catch (NumberFormatException e) {
			return error(400, "Invalid Value");
		}
		List<Object> items = new ArrayList<Object>();
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>(events.values());
		for (int k = from; k < all.size() && items.size() < max; k++) {
			// Google includes cancelled events when showDeleted is true; this stub ignores
			// showDeleted and always leaves them out.
			if (!"cancelled".equals(all.get(k).get("status"))) {
				items.add(all.get(k));
			}
		}
		Map<String, Object> out = Json.obj("kind", "calendar#events", "summary", "", "updated", Xml.now(), "items", items);
		if (from + max < all.size()) {
			out.put("nextPageToken", String.valueOf(from + max));
		}
		return new Reply(200, Json.write(out));
	}
}
