/* Part of the backend stand-in: province domain, city list, version check and the home tab's unread counts. */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

class StartApi {

	static void register(final StandInServer s) {
		final JSONObject seed = s.store.seed("start");

		// type=0, province -> the domain of that province's tax service: this stand-in itself
		s.cloud("get_province_url", r -> {
			JSONArray ps = seed.getJSONArray("provinces");
			for (int i = 0; i < ps.length(); i++) {
				if (ps.getString(i).equals(r.get("province"))) {
					return StandInServer.ok().put("url", s.domain());
				}
			}
			return StandInServer.code(10000, "no service for " + r.get("province"));
		});

		// city_name (where the phone is) -> default, current and all cities
		s.tax("get_city_list", r -> {
			JSONArray cities = seed.getJSONArray("cities");
			JSONObject def = null, current = null;
			JSONArray items = new JSONArray();
			for (int i = 0; i < cities.length(); i++) {
				JSONObject c = cities.getJSONObject(i);
				JSONObject item = new JSONObject().put("city_id", c.getString("city_id"))
						.put("name", c.getString("name")).put("first_letter", c.getString("first_letter"));
				items.put(item);
				if (c.optBoolean("default")) {
					def = item;
				}
				String located = r.get("city_name");
				if (!located.isEmpty() && (located.startsWith(c.getString("name")) || c.getString("name").startsWith(located))) {
					current = item;
				}
			}
			if (items.length() == 0) {
				return StandInServer.code(10000, "no cities");
			}
			return StandInServer.ok().put("default", def).put("items", items)
					.put("current", current == null ? def : current);
		});

		// version, type, province -> code 0 with desc and url when a newer version is published
		s.cloud("check_version", r -> {
			JSONObject latest = seed.getJSONObject("latest_version");
			if (compare(latest.getString("version"), r.get("version")) > 0) {
				return StandInServer.ok().put("desc", latest.getString("desc"))
						.put("url", s.base() + latest.getString("path"));
			}
			return StandInServer.code(1, "latest");
		});

		// unread replies in the user's consultations and unread articles of followed taxchat accounts
		s.tax("chat_unread_count", r -> unread(s, r, "chat_unread:"));
		s.tax("check_taxchat_unread", r -> unread(s, r, "taxchat_unread:"));
	}

	private static JSONObject unread(StandInServer s, StandInServer.Req r, String key) throws Exception {
		String uid = s.store.user(r);
		if (uid == null) {
			return StandInServer.code(1304, "not logged in");
		}
		return StandInServer.ok().put("count", s.store.count(key + uid));
	}

	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}

	private static int parse(String s) {
		try {
			return Integer.parseInt(s.replaceAll("\\D", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
