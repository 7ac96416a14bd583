/* Part of the backend stand-in: taxpayer binding and types. */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Each user's bound taxpayers live in store.list("taxpayers", uid), one entry a binding, with the
 * fields get_taxpayer_bound hands out: bind_id, company_name, identifier, name (the legal person),
 * payer_typeid, payer_type, and taxpayer_id (the app sends a taxpayer_id where an identifier is
 * meant, so it is the identifier).
 */
class TaxpayerApi {

	/** 1304: the screens toast the message of this code. */
	static final int NOT_LOGGED_IN = 1304;

	static void register(final StandInServer s) {
		final JSONArray types = s.store.seed("taxpayer").optJSONArray("taxpayer_types");

		// access_token -> the taxpayer types (type_id, type_title)
		s.tax("get_taxpayer_type", r -> {
			if (!s.store.tokens.containsKey(r.get("access_token"))) {
				return StandInServer.code(NOT_LOGGED_IN, "用户身份失效，请重新登录");
			}
			return StandInServer.ok().put("items", types);
		});

		// access_token, user_id -> the user's bindings
		s.tax("get_taxpayer_bound", r -> {
			String uid = s.store.user(r);
			if (uid == null) {
				return StandInServer.code(NOT_LOGGED_IN, "用户身份失效，请重新登录");
			}
			JSONArray items = new JSONArray();
			List<JSONObject> bound = s.store.list("taxpayers", uid);
			synchronized (bound) {
				for (JSONObject t : bound) {
					items.put(t);
				}
			}
			return StandInServer.ok().put("items", items);
		});

		// access_token, user_id, company_name, identifier, artificial_person[, payer_typeid] -> bind_id
		s.tax("taxpayer_binding", r -> {
			String uid = s.store.user(r);
			if (uid == null) {
				return StandInServer.code(NOT_LOGGED_IN, "用户身份失效，请重新登录");
			}
			JSONObject refused = check(r, types);
			if (refused != null) {
				return refused;
			}
			List<JSONObject> bound = s.store.list("taxpayers", uid);
			synchronized (bound) {
				if (find(bound, "identifier", r.get("identifier").trim()) != null) {
					return StandInServer.code(10001, "该纳税人已绑定");
				}
				int id;
				synchronized (s.store) {
					s.store.add("bind_id", 1);
					id = s.store.count("bind_id");
				}
				JSONObject t = new JSONObject().put("bind_id", String.valueOf(id)).put("payer_typeid", "").put("payer_type", "");
				fill(t, r, types);
				bound.add(t);
				return StandInServer.ok().put("bind_id", t.getString("bind_id"));
			}
		});

		// access_token, bind_id, company_name, identifier, artificial_person[, payer_typeid]
		s.tax("update_taxpayer_binding", r -> {
			String uid = s.store.tokens.get(r.get("access_token"));
			if (uid == null) {
				return StandInServer.code(NOT_LOGGED_IN, "用户身份失效，请重新登录");
			}
			JSONObject refused = check(r, types);
			if (refused != null) {
				return refused;
			}
			List<JSONObject> bound = s.store.list("taxpayers", uid);
			synchronized (bound) {
				JSONObject t = find(bound, "bind_id", r.get("bind_id"));
				if (t == null) {
					return StandInServer.code(10002, "绑定信息不存在");
				}
				JSONObject same = find(bound, "identifier", r.get("identifier").trim());
				if (same != null && same != t) {
					return StandInServer.code(10001, "该纳税人已绑定");
				}
				fill(t, r, types);
				return StandInServer.ok().put("bind_id", t.getString("bind_id"));
			}
		});
	}

	/** The refusal for a binding request with missing or malformed fields, else null. */
	private static JSONObject check(StandInServer.Req r, JSONArray types) {
		if (r.get("company_name").trim().isEmpty()) {
			return StandInServer.code(10003, "请填写纳税人名称");
		}
		// 纳税人识别号: 15, 18 or 20 digits and capital letters
		if (!r.get("identifier").trim().matches("[0-9A-Z]{15}|[0-9A-Z]{18}|[0-9A-Z]{20}")) {
			return StandInServer.code(10004, "纳税人识别号格式不正确");
		}
		if (r.get("artificial_person").trim().isEmpty()) {
			return StandInServer.code(10005, "请填写法人姓名");
		}
		if (!r.get("payer_typeid").isEmpty() && typeTitle(types, r.get("payer_typeid")) == null) {
			return StandInServer.code(10006, "纳税人类型不存在");
		}
		return null;
	}

	private static void fill(JSONObject t, StandInServer.Req r, JSONArray types) throws Exception {
		String identifier = r.get("identifier").trim();
		t.put("company_name", r.get("company_name").trim()).put("identifier", identifier)
				.put("taxpayer_id", identifier).put("name", r.get("artificial_person").trim());
		if (!r.get("payer_typeid").isEmpty()) {
			t.put("payer_typeid", r.get("payer_typeid")).put("payer_type", typeTitle(types, r.get("payer_typeid")));
		}
	}

	private static String typeTitle(JSONArray types, String id) {
		for (int i = 0; i < types.length(); i++) {
			if (types.optJSONObject(i).optString("type_id").equals(id)) {
				return types.optJSONObject(i).optString("type_title");
			}
		}
		return null;
	}

	private static JSONObject find(List<JSONObject> bound, String key, String value) {
		for (JSONObject t : bound) {
			if (t.optString(key).equals(value)) {
				return t;
			}
		}
		return null;
	}
}
