/* Part of the backend stand-in: declaration status. */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * declare_status_list answers from the declarations seed-declare.json holds per taxpayer identifier,
 * for a taxpayer the asking user has bound (TaxpayerApi's "taxpayers" list), newest declaration first.
 * 应补（退）税额 ybtse = 应纳 ynse - 已缴 yjse - 减免 jmse; taxpaid tells whether nothing is left to pay.
 */
class DeclareApi {

	static void register(final StandInServer s) {
		final JSONObject declarations = s.store.seed("declare").optJSONObject("declarations");

		// taxernumber, access_token, user_id -> items[]
		s.tax("declare_status_list", r -> {
			String uid = s.store.user(r);
			if (uid == null) {
				return StandInServer.code(TaxpayerApi.NOT_LOGGED_IN, "用户身份失效，请重新登录");
			}
			String number = r.get("taxernumber").trim();
			if (number.isEmpty()) {
				return StandInServer.code(10003, "纳税人识别码不能为空");
			}
			if (!bound(s, uid, number)) {
				return StandInServer.code(10007, "请先绑定该纳税人");
			}
			JSONArray held = declarations.optJSONArray(number);
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (int i = 0; held != null && i < held.length(); i++) {
				JSONObject d = held.getJSONObject(i);
				BigDecimal ybtse = new BigDecimal(d.getString("ynse")).subtract(new BigDecimal(d.getString("yjse")))
						.subtract(new BigDecimal(d.getString("jmse")));
				items.add(new JSONObject(d.toString()).put("taxernumber", number).put("ybtse", ybtse.toPlainString())
						.put("taxpaid", ybtse.signum() <= 0 ? "1" : "0"));
			}
			items.sort((a, b) -> b.optString("declare_date").compareTo(a.optString("declare_date")));
			return StandInServer.ok().put("items", new JSONArray(items));
		});
	}

	private static boolean bound(StandInServer s, String uid, String identifier) {
		List<JSONObject> taxpayers = s.store.list("taxpayers", uid);
		synchronized (taxpayers) {
			for (JSONObject t : taxpayers) {
				if (identifier.equals(t.optString("identifier"))) {
					return true;
				}
			}
		}
		return false;
	}
}
