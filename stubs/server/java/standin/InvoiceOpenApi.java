/* Part of the backend stand-in: invoice issuing requests and invoice cards. */
package standin;

import static standin.Json.*;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * invoice/issue_invoice keeps each accepted request in s.store.list("issue_requests", uid) (the form as
 * sent, goods parsed, a request id and the state "待审核"). Cards live in s.store.list("cards", uid) as
 * {card_id, company_name, taxpayer_code, register_addr, phone_number, account_bank, bank_name}.
 */
class InvoiceOpenApi {

	/** Fields each invoice type needs besides the applicant's, in the names the app sends. */
	private static final String[][] PARTIES = {
			{},
			{ "fkfmc", "skfmc", "skfsbh" },
			{ "fkfmc", "skfmc", "skfsbh" },
			{ "ghfmc", "ghfsbh", "ghfdz", "ghfdh", "ghfyhzh", "xhfmc", "xhfsbh", "xhfdz", "xhfdh", "xhfyhzh", "hjse" },
			{ "cyrmc", "cyrsbh", "spfmc", "shrmc", "fhrmc", "dddxx", "hycz", "hychd", "hyccdw", "hjse" },
			{ "cyrmc", "cyrsbh", "cyrdz", "cyrdh", "cyryhzh", "spfmc", "spfsbh", "spfdz", "spfdh", "spfyhzh",
					"shrmc", "shrsbh", "fhrmc", "fhrsbh", "dddxx", "hycz", "hychd", "hyccdw", "hjse" } };

	/** Fields each goods row of a type needs. */
	private static final String[][] GOODS = {
			{},
			{ "spmc", "spdj", "spsl", "spdw", "spje" },
			{ "spmc", "spdj", "spsl", "spdw", "spje", "spgg" },
			{ "spmc", "spdj", "spsl", "spdw", "spje", "spgg", "spsli", "spse" },
			{ "spmc", "spdj", "spsl", "spdw", "spje", "spgg", "spsli", "spse", "jflc" },
			{ "spmc", "spdj", "spsl", "spdw", "spje", "spgg", "spsli", "spse", "jflc" } };

	private static final String[] CARD_EXTRA = { "register_addr", "phone_number", "account_bank", "bank_name" };

	static void register(final StandInServer s) {

		// access_token, user_id, sqrmc, sqrsbh, type 1..5, sqly, hjje, goods (JSON array), the parties of the type, hjse (3..5)
		s.tax("invoice/issue_invoice", r -> {
			String uid = s.store.user(r);
			if (uid == null) {
				return StandInServer.code(10119, "用户身份失效");
			}
			int type;
			try {
				type = Integer.parseInt(r.get("type"));
			} catch (NumberFormatException e) {
				type = 0;
			}
			if (type < 1 || type > 5) {
				return StandInServer.code(10001, "发票类型不正确");
			}
			for (String f : new String[] { "sqrmc", "sqrsbh", "sqly", "hjje", "goods" }) {
				if (r.get(f).trim().isEmpty()) {
					return StandInServer.code(10001, "缺少 " + f);
				}
			}
			for (String f : PARTIES[type]) {
				if (r.get(f).trim().isEmpty()) {
					return StandInServer.code(10001, "缺少 " + f);
				}
			}
			JSONArray goods;
			try {
				goods = new JSONArray(r.get("goods"));
			} catch (Exception e) {
				return StandInServer.code(10002, "商品信息格式不正确");
			}
			if (goods.length() == 0) {
				return StandInServer.code(10002, "商品信息不能为空");
			}
			BigDecimal je = BigDecimal.ZERO, se = BigDecimal.ZERO;
			for (int i = 0; i < goods.length(); i++) {
				JSONObject g = goods.optJSONObject(i);
				if (g == null) {
					return StandInServer.code(10002, "商品信息格式不正确");
				}
				for (String f : GOODS[type]) {
					if (g.optString(f).trim().isEmpty()) {
						return StandInServer.code(10002, "第" + (i + 1) + "行商品缺少 " + f);
					}
				}
				BigDecimal price = number(g.optString("spdj")), qty = number(g.optString("spsl")), amount = number(g.optString("spje"));
				if (price == null || qty == null || amount == null) {
					return StandInServer.code(10002, "第" + (i + 1) + "行商品金额不是数字");
				}
				if (!same(price.multiply(qty), amount)) {
					return StandInServer.code(10003, "第" + (i + 1) + "行商品金额与单价、数量不符");
				}
				je = je.add(amount);
				if (type >= 3) {
					BigDecimal rate = number(g.optString("spsli")), tax = number(g.optString("spse"));
					if (rate == null || tax == null) {
						return StandInServer.code(10002, "第" + (i + 1) + "行商品税额不是数字");
					}
					if (!same(amount.multiply(rate).divide(new BigDecimal(100)), tax)) {
						return StandInServer.code(10003, "第" + (i + 1) + "行商品税额与税率不符");
					}
					se = se.add(tax);
				}
			}
			BigDecimal hjje = number(r.get("hjje"));
			if (hjje == null || !same(hjje, je)) {
				return StandInServer.code(10003, "合计金额与商品金额不符");
			}
			if (type >= 3) {
				BigDecimal hjse = number(r.get("hjse"));
				if (hjse == null || !same(hjse, se)) {
					return StandInServer.code(10003, "合计税额与商品税额不符");
				}
			}
			List<JSONObject> requests = s.store.list("issue_requests", uid);
			JSONObject req = new JSONObject();
			for (String k : r.p.keySet()) {
				if (!k.equals("access_token") && !k.equals("sig") && !k.equals("goods")) {
					req.put(k, r.get(k));
				}
			}
			String id;
			synchronized (requests) {
				id = String.valueOf(requests.size() + 1);
				req.put("request_id", id).put("goods", goods).put("state", "待审核")
						.put("hjje", je.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
				if (type >= 3) {
					req.put("hjse", se.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
				}
				requests.add(req);
			}
			return StandInServer.code(0, "代开申请已提交，请等待审核").put("request_id", id);
		});

		// access_token, user_id -> items[]{card_id, company_name}
		s.tax("card/card_list", r -> {
			String uid = s.store.user(r);
			if (uid == null) {
				return StandInServer.code(10119, "用户身份失效");
			}
			JSONArray items = new JSONArray();
			for (JSONObject c : snapshot(s.store.list("cards", uid))) {
				items.put(new JSONObject().put("card_id", c.optString("card_id")).put("company_name", c.optString("company_name")));
			}
			return StandInServer.ok().put("items", items);
		});

		// access_token, card_id -> the card's fields at top level
		s.tax("card/card_detail", r -> {
			String uid = s.store.tokens.get(r.get("access_token"));
			if (uid == null) {
				return StandInServer.code(10119, "用户身份失效");
			}
			JSONObject c = card(s, uid, r.get("card_id"));
			if (c == null) {
				return StandInServer.code(10004, "名片不存在");
			}
			JSONObject o = StandInServer.ok();
			for (String k : new String[] { "card_id", "company_name", "taxpayer_code", "register_addr", "phone_number",
					"account_bank", "bank_name" }) {
				o.put(k, c.optString(k));
			}
			return o;
		});

		// access_token, user_id, company_name, taxpayer_code, register_addr, phone_number, account_bank, bank_name
		s.tax("card/card_save", r -> {
			String uid = s.store.user(r);
			if (uid == null) {
				return StandInServer.code(10119, "用户身份失效");
			}
			JSONObject refused = checkCard(r);
			if (refused != null) {
				return refused;
			}
			List<JSONObject> cards = s.store.list("cards", uid);
			synchronized (cards) {
				int max = 0;
				for (JSONObject c : cards) {
					max = Math.max(max, Integer.parseInt(c.optString("card_id")));
				}
				JSONObject c = new JSONObject().put("card_id", String.valueOf(max + 1));
				fill(c, r);
				cards.add(c);
				return StandInServer.code(0, "名片保存成功").put("card_id", c.optString("card_id"));
			}
		});

		// the card_save fields + card_id
		s.tax("card/card_update", r -> {
			String uid = s.store.user(r);
			if (uid == null) {
				return StandInServer.code(10119, "用户身份失效");
			}
			JSONObject c = card(s, uid, r.get("card_id"));
			if (c == null) {
				return StandInServer.code(10004, "名片不存在");
			}
			JSONObject refused = checkCard(r);
			if (refused != null) {
				return refused;
			}
			fill(c, r);
			return StandInServer.code(0, "名片修改成功");
		});

		// access_token, card_id
		s.tax("card/card_delete", r -> {
			String uid = s.store.tokens.get(r.get("access_token"));
			if (uid == null) {
				return StandInServer.code(10119, "用户身份失效");
			}
			List<JSONObject> cards = s.store.list("cards", uid);
			JSONObject c = card(s, uid, r.get("card_id"));
			if (c == null) {
				return StandInServer.code(10004, "名片不存在");
			}
			cards.remove(c);
			return StandInServer.code(0, "名片已删除");
		});
	}

	/** Name required; address, phone, account and bank all given or all left out. */
	private static JSONObject checkCard(StandInServer.Req r) {
		if (r.get("company_name").trim().isEmpty()) {
			return StandInServer.code(10001, "公司名称不能为空");
		}
		int given = 0;
		for (String f : CARD_EXTRA) {
			if (!r.get(f).trim().isEmpty()) {
				given++;
			}
		}
		if (given != 0 && given != CARD_EXTRA.length) {
			return StandInServer.code(10001, "注册地址、电话、开户银行账号、开户行名称需一并填写");
		}
		if (given != 0 && r.get("taxpayer_code").trim().isEmpty()) {
			return StandInServer.code(10001, "纳税人识别号不能为空");
		}
		return null;
	}

	private static void fill(JSONObject c, StandInServer.Req r) throws Exception {
		c.put("company_name", r.get("company_name").trim()).put("taxpayer_code", r.get("taxpayer_code").trim());
		for (String f : CARD_EXTRA) {
			c.put(f, r.get(f).trim());
		}
	}

	private static JSONObject card(StandInServer s, String uid, String id) {
		for (JSONObject c : snapshot(s.store.list("cards", uid))) {
			if (c.optString("card_id").equals(id)) {
				return c;
			}
		}
		return null;
	}

	private static BigDecimal number(String s) {
		try {
			return new BigDecimal(s.trim());
		} catch (Exception e) {
			return null;
		}
	}

	/** Equal to the cent (the app sends doubles as text, e.g. "50.0" or "1.0E7"). */
	private static boolean same(BigDecimal a, BigDecimal b) {
		return a.subtract(b).abs().compareTo(new BigDecimal("0.005")) < 0;
	}
}
