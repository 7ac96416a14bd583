/* Part of the backend stand-in: invoice saving, counts, prizes check, categories. */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * What the app sends after a check. A saved invoice is a JSON object in s.store.list("invoices", uid)
 * with the fields invoice/save sends (invoice_code, invoice_number, pay_company, invoice_company,
 * price, query_date, invoice_date, company_number) plus "invoice_id", "wallet_id" (one per month and
 * paying company), "wallet" (1 in the wallet, 0 taken out) and "month" (yyyy-MM of the invoice date,
 * else of the query date); invoice/update adds "category_id", "category_icon", "category_title".
 * Each save of a logged-in user's check is recorded in s.store.list("behaviors", uid) as
 * {"type":"check","time":millis,"mark":code+number}; invoice/counts counts the distinct marks of the
 * check and query records.
 */
class InvoiceApi {

	static final String[] SAVE_FIELDS = { "invoice_code", "invoice_number", "pay_company", "invoice_company",
			"price", "query_date", "invoice_date", "company_number" };

	static void register(final StandInServer s) {
		final JSONObject seed = s.store.seed("check");
		final JSONArray categories = seed.optJSONArray("categories") == null ? new JSONArray()
				: seed.optJSONArray("categories");
		final JSONArray winning = seed.optJSONArray("winning") == null ? new JSONArray() : seed.optJSONArray("winning");
		final int perDraw = Math.max(1, seed.optInt("checks_per_draw", 5));

		s.tax("invoice/counts", r -> {
			String uid = s.store.user(r);
			if (uid == null) {
				return expired();
			}
			// invoices checked: distinct code+number among the check records (saves) and query records (the app's own)
			Set<String> marks = new HashSet<String>();
			List<JSONObject> behaviors = s.store.list("behaviors", uid);
			synchronized (behaviors) {
				for (JSONObject b : behaviors) {
					if ("check".equals(b.optString("type")) || "query".equals(b.optString("type"))) {
						marks.add(b.optString("mark"));
					}
				}
			}
			int checks = marks.size();
			return StandInServer.ok().put("queryed", String.valueOf(checks))
					.put("remainder", String.valueOf(perDraw - checks % perDraw));
		});

		s.tax("invoice/save", r -> {
			String uid = s.store.user(r);
			if (uid == null) {
				return expired();
			}
			if (r.get("invoice_code").isEmpty() || r.get("invoice_number").isEmpty()) {
				return StandInServer.code(10002, "发票代码和号码不能为空");
			}
			s.store.list("behaviors", uid).add(new JSONObject().put("type", "check")
					.put("time", System.currentTimeMillis())
					.put("mark", r.get("invoice_code") + r.get("invoice_number")));
			List<JSONObject> invoices = s.store.list("invoices", uid);
			synchronized (invoices) {
				for (JSONObject inv : invoices) {
					if (inv.optString("invoice_code").equals(r.get("invoice_code"))
							&& inv.optString("invoice_number").equals(r.get("invoice_number"))) {
						inv.put("wallet", 1);
						return StandInServer.code(10000, "该发票已加入票夹").put("invoice_id", inv.optString("invoice_id"))
								.put("wallet_id", inv.optString("wallet_id"));
					}
				}
				JSONObject inv = new JSONObject();
				for (String f : SAVE_FIELDS) {
					inv.put(f, r.get(f));
				}
				String month = month(r.get("invoice_date"), r.get("query_date"));
				inv.put("invoice_id", next(s, "invoice_seq"));
				inv.put("month", month);
				inv.put("wallet_id", walletId(s, invoices, month, r.get("pay_company")));
				inv.put("wallet", 1);
				invoices.add(inv);
				return StandInServer.ok().put("invoice_id", inv.optString("invoice_id"))
						.put("wallet_id", inv.optString("wallet_id"));
			}
		});

		s.tax("invoice/add_wallet", r -> {
			String uid = s.store.user(r);
			if (uid == null) {
				return expired();
			}
			JSONObject inv = find(s, uid, r.get("invoice_id"));
			if (inv == null) {
				return StandInServer.code(10001, "发票不存在");
			}
			String flag = r.get("flag");
			if (!"1".equals(flag) && !"0".equals(flag)) {
				return StandInServer.code(10002, "参数错误");
			}
			inv.put("wallet", Integer.parseInt(flag));
			return StandInServer.ok().put("invoice_id", inv.optString("invoice_id"))
					.put("wallet_id", inv.optString("wallet_id"));
		});

		s.tax("invoice/check_winning", r -> {
			for (int i = 0; i < winning.length(); i++) {
				JSONObject w = winning.optJSONObject(i);
				if (w.optString("fpdm").equals(r.get("invoice_code"))
						&& w.optString("fphm").equals(r.get("invoice_number"))) {
					return StandInServer.ok().put("award_id", w.optString("award_id"))
							.put("award_name", w.optString("award_name"));
				}
			}
			return StandInServer.ok().put("award_id", "").put("award_name", "");
		});

		s.tax("invoice/category", r -> {
			if (!s.store.tokens.containsKey(r.get("access_token"))) {
				return expired();
			}
			return StandInServer.ok().put("items", categories);
		});

		s.tax("invoice/update", r -> {
			String uid = s.store.user(r);
			if (uid == null) {
				return expired();
			}
			JSONObject inv = find(s, uid, r.get("invoice_id"));
			if (inv == null) {
				return StandInServer.code(10001, "发票不存在");
			}
			for (int i = 0; i < categories.length(); i++) {
				JSONObject c = categories.optJSONObject(i);
				if (c.optString("category_id").equals(r.get("category_id"))) {
					inv.put("category_id", c.optString("category_id")).put("category_icon", c.optString("icon"))
							.put("category_title", c.optString("title"));
					return StandInServer.ok();
				}
			}
			return StandInServer.code(10002, "没有这个分类");
		});
	}

	private static JSONObject expired() {
		return StandInServer.code(10119, "用户身份失效");
	}

	static JSONObject find(StandInServer s, String uid, String invoiceId) {
		List<JSONObject> invoices = s.store.list("invoices", uid);
		synchronized (invoices) {
			for (JSONObject inv : invoices) {
				if (inv.optString("invoice_id").equals(invoiceId)) {
					return inv;
				}
			}
		}
		return null;
	}

	/** yyyy-MM of the invoice date, else of the query date, else this month. */
	private static String month(String invoiceDate, String queryDate) {
		for (String d : new String[] { invoiceDate, queryDate }) {
			String digits = d.replaceAll("\\D", "");
			if (digits.length() >= 6) {
				return digits.substring(0, 4) + "-" + digits.substring(4, 6);
			}
		}
		return new SimpleDateFormat("yyyy-MM").format(new Date());
	}

	/** The wallet (month + paying company) an invoice goes into: an existing one's id, else a new id. */
	private static String walletId(StandInServer s, List<JSONObject> invoices, String month, String payCompany) {
		for (JSONObject inv : invoices) {
			if (inv.optString("month").equals(month) && inv.optString("pay_company").equals(payCompany)) {
				return inv.optString("wallet_id");
			}
		}
		return next(s, "wallet_seq");
	}

	private static String next(StandInServer s, String counter) {
		synchronized (s.store) {
			s.store.add(counter, 1);
			return String.valueOf(s.store.count(counter));
		}
	}
}
