/* Part of the backend stand-in: the JSON and paging helpers the area modules share. */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {

	private Json() {
	}

	/** The objects of a JSON array (none for null). */
	static List<JSONObject> list(JSONArray a) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; a != null && i < a.length(); i++) {
			l.add(a.optJSONObject(i));
		}
		return l;
	}

	/** The objects of a JSON array by the value of one key. */
	static Map<String, JSONObject> index(JSONArray a, String key) {
		Map<String, JSONObject> m = new LinkedHashMap<String, JSONObject>();
		for (JSONObject o : list(a)) {
			m.put(o.optString(key), o);
		}
		return m;
	}

	/** A copy of a shared (synchronized) list to iterate over. */
	static List<JSONObject> snapshot(List<JSONObject> l) {
		synchronized (l) {
			return new ArrayList<JSONObject>(l);
		}
	}

	/** The page the request asks for (pagesize, pagenumber from 1; 10 and 1 when absent). */
	static <T> List<T> page(List<T> all, StandInServer.Req r) {
		int size = number(r.get("pagesize"), 10);
		int from = (number(r.get("pagenumber"), 1) - 1) * size;
		return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + size));
	}

	static int number(String v, int otherwise) {
		try {
			int n = Integer.parseInt(v.trim());
			return n > 0 ? n : otherwise;
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	/** Seconds since the epoch, as the app's ctime fields. */
	static long now() {
		return System.currentTimeMillis() / 1000;
	}
}
