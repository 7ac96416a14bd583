/* Part of the backend stand-in: the invoice wallet. */
package standin;

import static standin.Json.*;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The wallet reads the user's saved invoices, s.store.list("invoices", uid) (written by InvoiceApi after a
 * check): an entry is in the wallet while its "wallet" flag is on, belongs to the month "month" (yyyy-MM)
 * and to the wallet "wallet_id": one wallet per month and payer (pay_company; "待查验中" while the check
 * has not named one), numbered from the counter "wallet_seq" as InvoiceApi does.
 * This module also keeps on an invoice: "ispush" ("1" once pushed) and the push form it went with.
 */
class WalletApi {

	/** 待查验中: the payer text the app saves while the check has not given one. */
	static final String PENDING = "待查验中";

	static void register(final StandInServer s) {
		final JSONObject seed = s.store.seed("wallet");

		// access_token, user_id, year -> items[]{date, amount, total_amount, wallets[]{title, wallet_id}}, newest month first
		s.tax("invoice/wallet", r -> {
			String uid = s.store.user(r);
			if (uid == null) {
				return StandInServer.code(10119, "用户身份失效");
			}
			String year = r.get("year");
			Map<String, List<JSONObject>> byMonth = new LinkedHashMap<String, List<JSONObject>>();
			for (JSONObject inv : inWallet(s, uid)) {
				String month = inv.optString("month");
				if (month.length() >= 7 && month.startsWith(year + "-")) {
					List<JSONObject> l = byMonth.get(month);
					if (l == null) {
						l = new ArrayList<JSONObject>();
						byMonth.put(month, l);
					}
					l.add(inv);
				}
			}
			List<String> months = new ArrayList<String>(byMonth.keySet());
			months.sort((a, b) -> b.compareTo(a));
			JSONArray items = new JSONArray();
			for (String month : months) {
				BigDecimal amount = BigDecimal.ZERO;
				Map<String, String> walletTitles = new LinkedHashMap<String, String>();
				for (JSONObject inv : byMonth.get(month)) {
					amount = amount.add(money(inv.optString("price")));
					walletTitles.put(inv.optString("wallet_id"), title(inv));
				}
				JSONArray wallets = new JSONArray();
				for (Map.Entry<String, String> w : walletTitles.entrySet()) {
					wallets.put(new JSONObject().put("title", w.getValue()).put("wallet_id", w.getKey()));
				}
				items.put(new JSONObject().put("date", month)
						.put("amount", amount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString())
						.put("total_amount", String.valueOf(byMonth.get(month).size()))
						.put("wallets", wallets));
			}
			return StandInServer.ok().put("items", items);
		});

		// access_token, user_id, wallet_id, pagesize, pagenumber (from 1) -> pushed_count, unpush_count, items[] of that page
		s.tax("invoice/wallet_detail", r -> {
			String uid = s.store.user(r);
			if (uid == null) {
				return StandInServer.code(10119, "用户身份失效");
			}
			List<JSONObject> all = invoicesOf(s, uid, r.get("wallet_id"));
			if (all.isEmpty()) {
				return StandInServer.code(10004, "票夹中没有发票");
			}
			int size = positive(r.get("pagesize"), 10), page = positive(r.get("pagenumber"), 1);
			JSONArray items = new JSONArray();
			for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
				JSONObject inv = all.get(i);
				items.put(new JSONObject().put("invoice_id", inv.optString("invoice_id"))
						.put("invoice_code", inv.optString("invoice_code"))
						.put("invoice_number", inv.optString("invoice_number"))
						.put("pay_company", inv.optString("pay_company"))
						.put("invoice_company", inv.optString("invoice_company"))
						.put("invoice_date", inv.optString("invoice_date"))
						.put("company_number", inv.optString("company_number"))
						.put("category_id", inv.optString("category_id"))
						.put("category_icon", inv.optString("category_icon"))
						.put("price", inv.optString("price"))
						.put("ispush", pushed(inv) ? "1" : "0"));
			}
			return counts(StandInServer.ok(), all).put("items", items);
		});

		// access_token, user_id, wallet_id, invoice_id (comma list), invitation_code, real_name, department
		s.tax("invoice/push", r -> {
			String uid = s.store.user(r);
			if (uid == null) {
				return StandInServer.code(10119, "用户身份失效");
			}
			if (r.get("invitation_code").trim().isEmpty() || r.get("real_name").trim().isEmpty()
					|| r.get("department").trim().isEmpty()) {
				return StandInServer.code(10001, "邀请码、真实姓名、所在部门不能为空");
			}
			JSONObject codes = seed.optJSONObject("invitation_codes");
			if (codes == null || !codes.has(r.get("invitation_code").trim())) {
				return StandInServer.code(10002, "邀请码无效");
			}
			List<JSONObject> all = invoicesOf(s, uid, r.get("wallet_id"));
			if (all.isEmpty()) {
				return StandInServer.code(10004, "票夹中没有发票");
			}
			if (PENDING.equals(title(all.get(0)))) {
				return StandInServer.code(10005, "请查验成功后进行推送");
			}
			List<JSONObject> chosen = new ArrayList<JSONObject>();
			for (String id : r.get("invoice_id").split(",")) {
				JSONObject found = null;
				for (JSONObject inv : all) {
					if (inv.optString("invoice_id").equals(id.trim())) {
						found = inv;
					}
				}
				if (found == null) {
					return StandInServer.code(10006, "发票不在此票夹中: " + id);
				}
				if (pushed(found)) {
					return StandInServer.code(10007, "发票已推送: " + id);
				}
				chosen.add(found);
			}
			for (JSONObject inv : chosen) {
				inv.put("ispush", "1").put("push", new JSONObject()
						.put("invitation_code", r.get("invitation_code").trim())
						.put("company", codes.getString(r.get("invitation_code").trim()))
						.put("real_name", r.get("real_name")).put("department", r.get("department")));
			}
			return counts(StandInServer.code(0, "推送成功"), all);
		});

		// the invoice/save fields + invoice_id: a later check's result for a saved invoice
		s.tax("invoice/update_invoice", r -> {
			String uid = s.store.user(r);
			if (uid == null) {
				return StandInServer.code(10119, "用户身份失效");
			}
			JSONObject inv = null;
			for (JSONObject i : snapshot(s, uid)) {
				if (i.optString("invoice_id").equals(r.get("invoice_id"))) {
					inv = i;
				}
			}
			if (inv == null) {
				return StandInServer.code(10003, "发票不存在");
			}
			if (!inv.optString("invoice_code").equals(r.get("invoice_code"))
					|| !inv.optString("invoice_number").equals(r.get("invoice_number"))) {
				return StandInServer.code(10008, "发票代码、号码与原发票不符");
			}
			List<JSONObject> invoices = s.store.list("invoices", uid);
			synchronized (invoices) {
				for (String f : new String[] { "pay_company", "invoice_company", "price", "invoice_date", "company_number" }) {
					if (!r.get(f).isEmpty()) {
						inv.put(f, r.get(f));
					}
				}
				// a payer named by the check moves the invoice into that payer's wallet of the month
				inv.remove("wallet_id");
				inv.put("wallet_id", walletId(s, invoices, inv));
			}
			return StandInServer.code(0, "更新成功").put("invoice_id", inv.optString("invoice_id"))
					.put("wallet_id", inv.optString("wallet_id"));
		});
	}

	/** The wallet title of an invoice: its payer, or the pending text when it has none. */
	static String title(JSONObject inv) {
		String t = inv.optString("pay_company").trim();
		return t.isEmpty() ? PENDING : t;
	}

	/**
	 * The wallet of an invoice: the id another invoice of the same month and payer has, else the next of
	 * the counter "wallet_seq". Call while holding the invoices list.
	 */
	static String walletId(StandInServer s, List<JSONObject> invoices, JSONObject inv) {
		for (JSONObject o : invoices) {
			if (o != inv && !o.optString("wallet_id").isEmpty() && o.optString("month").equals(inv.optString("month"))
					&& title(o).equals(title(inv))) {
				return o.optString("wallet_id");
			}
		}
		synchronized (s.store) {
			s.store.add("wallet_seq", 1);
			return String.valueOf(s.store.count("wallet_seq"));
		}
	}

	/** The invoices in one wallet, newest saved first. */
	private static List<JSONObject> invoicesOf(StandInServer s, String uid, String walletId) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject inv : inWallet(s, uid)) {
			if (inv.optString("wallet_id").equals(walletId)) {
				l.add(inv);
			}
		}
		return l;
	}

	/** The user's invoices whose wallet flag is on, newest saved first. */
	private static List<JSONObject> inWallet(StandInServer s, String uid) throws Exception {
		List<JSONObject> invoices = s.store.list("invoices", uid);
		synchronized (invoices) {
			for (JSONObject inv : invoices) {
				if (inv.optString("wallet_id").isEmpty()) {
					inv.put("wallet_id", walletId(s, invoices, inv));
				}
			}
		}
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject inv : snapshot(s, uid)) {
			String w = inv.optString("wallet");
			if ("1".equals(w) || "true".equals(w)) {
				l.add(0, inv);
			}
		}
		return l;
	}

	private static List<JSONObject> snapshot(StandInServer s, String uid) {
		return Json.snapshot(s.store.list("invoices", uid));
	}

	private static boolean pushed(JSONObject inv) {
		return "1".equals(inv.optString("ispush"));
	}

	private static JSONObject counts(JSONObject o, List<JSONObject> all) throws Exception {
		int pushed = 0;
		for (JSONObject inv : all) {
			if (pushed(inv)) {
				pushed++;
			}
		}
		return o.put("pushed_count", String.valueOf(pushed)).put("unpush_count", String.valueOf(all.size() - pushed));
	}

	private static BigDecimal money(String s) {
		try {
			return new BigDecimal(s.trim());
		} catch (Exception e) {
			return BigDecimal.ZERO;
		}
	}

	private static int positive(String s, int def) {
		try {
			int v = Integer.parseInt(s.trim());
			return v > 0 ? v : def;
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
