/* Part of the backend stand-in: prizes, rewards, rankings, sign-in, points, behaviour records. */
package standin;

import static standin.Json.*;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Everything here is computed from the users' behaviour records (s.store.list("behaviors", uid)):
 * {"type":"query"|"check"|"sign"|"lottery"|"advert"|"regist", "time":millis, "mark":...}.
 * Points: each distinct invoice checked (query/check entries, one per invoice) earns points.query,
 * every other entry its type's points, a draw costs points.lottery and a credit prize adds its credit.
 * Rankings count the distinct invoices checked in a calendar month. Award notices are the user's
 * checked or saved invoices whose number is among a draw's winning numbers. Rewards are the draws
 * that won a reward prize; claiming one marks that draw record used.
 * The players listed in seed-award.json get their past checks as behaviour records at start.
 */
class AwardApi {

	private static final ZoneId ZONE = ZoneId.systemDefault();

	static void register(final StandInServer s) {
		final JSONObject seed = s.store.seed("award");
		final Set<String> players = Collections.synchronizedSet(new LinkedHashSet<String>());
		try {
			seedPlayers(s, seed, players);
		} catch (Exception e) {
			throw new RuntimeException("seed-award players", e);
		}

		// cityId -> the city's tax offices
		s.tax("get_taxStation_list", r -> {
			JSONArray stations = seed.getJSONObject("tax_stations").optJSONArray(r.get("cityId"));
			if (stations == null || stations.length() == 0) {
				return StandInServer.code(10007, "该城市暂无税务所信息");
			}
			return StandInServer.ok().put("items", stations);
		});

		// tax_code -> that office's draws, oldest first, each {date, item[]{jxmc, fphm (comma list)}}
		s.tax("invoice/award", r -> {
			String code = r.get("tax_code");
			if (station(seed, code) == null) {
				return StandInServer.code(10008, "没有该税务所");
			}
			List<JSONObject> draws = new ArrayList<JSONObject>();
			JSONArray all = seed.getJSONArray("draws");
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).getString("tax_code").equals(code)) {
					draws.add(all.getJSONObject(i));
				}
			}
			draws.sort((a, b) -> (a.optString("year") + pad(a.optString("stage")))
					.compareTo(b.optString("year") + pad(b.optString("stage"))));
			JSONArray items = new JSONArray();
			for (JSONObject d : draws) {
				JSONArray item = new JSONArray();
				JSONArray prizes = d.getJSONArray("items");
				for (int k = 0; k < prizes.length(); k++) {
					JSONObject p = prizes.getJSONObject(k);
					if (!p.optString("fphm").isEmpty()) {
						item.put(new JSONObject().put("jxmc", p.getString("jxmc")).put("fphm", p.getString("fphm")));
					}
				}
				if (item.length() > 0) {
					items.put(new JSONObject().put("date", d.getString("date")).put("item", item));
				}
			}
			JSONObject ok = StandInServer.ok().put("items", items);
			return items.length() == 0 ? ok.put("message", "该税务所暂无中奖发票") : ok;
		});

		// the user's award notices, newest draw first, paged
		s.tax("award_list", r -> {
			String uid = s.store.user(r);
			if (uid == null) {
				return StandInServer.code(10119, "用户身份失效");
			}
			List<JSONObject> notices = notices(s, seed, uid);
			JSONArray items = new JSONArray();
			for (JSONObject n : page(notices, r)) {
				items.put(new JSONObject().put("award_id", n.getString("award_id")).put("title", n.getString("title"))
						.put("content", n.getString("content")).put("is_read", n.getString("is_read")));
			}
			return StandInServer.ok().put("items", items).put("total", notices.size());
		});

		// award_id -> one notice of the user's, which is then read
		s.tax("award_detail", r -> {
			String uid = s.store.user(r);
			if (uid == null) {
				return StandInServer.code(10119, "用户身份失效");
			}
			for (JSONObject n : notices(s, seed, uid)) {
				if (n.getString("award_id").equals(r.get("award_id"))) {
					s.store.set("award_read:" + uid + ":" + n.getString("award_id"), 1);
					JSONObject ok = StandInServer.ok();
					for (String k : new String[] { "title", "invoice_code", "invoice_number", "year", "stage", "ctime", "tax_name" }) {
						ok.put(k, n.getString(k));
					}
					return ok;
				}
			}
			return StandInServer.code(10002, "没有找到该中奖信息");
		});

		// the user's reward prizes from the lucky wheel, newest first, paged
		s.tax("reward", r -> {
			String uid = s.store.user(r);
			if (uid == null) {
				return StandInServer.code(10119, "用户身份失效");
			}
			List<JSONObject> rewards = rewards(s, seed, uid);
			JSONArray items = new JSONArray();
			for (JSONObject e : page(rewards, r)) {
				items.put(new JSONObject().put("reward_id", e.getString("reward_id")).put("title", e.getString("title"))
						.put("date", e.getString("date")).put("isused", e.getString("isused")));
			}
			return StandInServer.ok().put("items", items);
		});

		// reward_id, type (carrier 1 mobile, 2 unicom, 3 telecom) -> the reward is claimed once
		s.tax("get_reward", r -> {
			String uid = s.store.user(r);
			if (uid == null) {
				return StandInServer.code(10119, "用户身份失效");
			}
			String[] carriers = { "移动", "联通", "电信" };
			int type = "1".equals(r.get("type")) ? 1 : "2".equals(r.get("type")) ? 2 : "3".equals(r.get("type")) ? 3 : 0;
			if (type == 0) {
				return StandInServer.code(10011, "请选择运营商");
			}
			List<JSONObject> list = s.store.list("behaviors", uid);
			synchronized (list) {
				for (JSONObject e : rewards(s, seed, uid)) {
					if (e.getString("reward_id").equals(r.get("reward_id"))) {
						JSONObject record = list.get(e.getInt("index"));
						if ("1".equals(record.optString("used"))) {
							return StandInServer.code(10010, "该奖励已经领取过了");
						}
						record.put("used", "1").put("carrier", String.valueOf(type)).put("used_time", System.currentTimeMillis());
						return StandInServer.ok().put("message",
								"领取成功，" + e.getString("title") + "将充值到您的" + carriers[type - 1] + "手机号");
					}
				}
			}
			return StandInServer.code(10009, "没有此奖励");
		});

		// after a claim: a notice to the device (deviceToken = its push channel) is queued
		s.tax("mess_send_local", r -> {
			String device = r.get("deviceToken");
			if (device.isEmpty()) {
				return StandInServer.ok().put("sent", 0).put("message", "设备未绑定推送，未发送通知");
			}
			s.store.list("local_messages", device).add(new JSONObject().put("messType", r.get("messType"))
					.put("deviceType", r.get("deviceType")).put("time", System.currentTimeMillis()));
			return StandInServer.ok().put("sent", 1);
		});

		// what a user did: type query/check/sign/lottery/advert/regist, mark; answers the level change
		s.tax("behavior", r -> {
			String uid = s.store.user(r);
			if (uid == null) {
				return StandInServer.code(10119, "用户身份失效");
			}
			String type = r.get("type");
			JSONObject points = seed.getJSONObject("points");
			if (!points.has(type)) {
				return StandInServer.code(10006, "未知的行为类型");
			}
			players.add(uid);
			long now = System.currentTimeMillis();
			JSONObject e = new JSONObject().put("type", type).put("time", now).put("mark", r.get("mark"));
			List<JSONObject> list = s.store.list("behaviors", uid);
			int before;
			synchronized (list) {
				before = credit(seed, list);
				if ("sign".equals(type) && signedOn(list, LocalDate.now(ZONE))) {
					return StandInServer.code(10005, "今天已经签到过了");
				}
				if ("regist".equals(type) && count(list, "regist") > 0) {
					return StandInServer.code(10005, "注册奖励已经领取过了");
				}
				if ("lottery".equals(type)) {
					JSONObject prize = prize(seed, r.get("mark"));
					if (prize == null || "none".equals(prize.getString("kind"))) {
						return StandInServer.code(10004, "无效的抽奖结果");
					}
					if (before + points.getInt("lottery") < 0) {
						return StandInServer.code(10003, "积分不足，不能抽奖");
					}
					e.put("prize", prize.getString("title"));
				}
				list.add(e);
			}
			int after = credit(seed, list);
			int lb = level(seed, before), la = level(seed, after);
			JSONObject grade = seed.getJSONArray("levels").getJSONObject(la);
			return StandInServer.ok().put("credit", after).put("is_levelup", la > lb ? "1" : "0")
					.put("grade_name", grade.getString("name"));
		});

		s.tax("is_signin", r -> {
			String uid = s.store.user(r);
			if (uid == null) {
				return StandInServer.code(10119, "用户身份失效");
			}
			List<JSONObject> list = s.store.list("behaviors", uid);
			synchronized (list) {
				return StandInServer.ok().put("is_signin", signedOn(list, LocalDate.now(ZONE)) ? "1" : "0");
			}
		});

		// the user's points and the bounds of the level they are in
		s.tax("credit", r -> {
			String uid = s.store.user(r);
			if (uid == null) {
				return StandInServer.code(10119, "用户身份失效");
			}
			int credit;
			List<JSONObject> list = s.store.list("behaviors", uid);
			synchronized (list) {
				credit = credit(seed, list);
			}
			JSONArray levels = seed.getJSONArray("levels");
			int l = level(seed, credit);
			JSONObject grade = levels.getJSONObject(l);
			boolean top = l == levels.length() - 1;
			String next = top ? grade.getString("name") : levels.getJSONObject(l + 1).getString("name");
			String desc = top ? grade.getString("desc")
					: "再得" + (grade.getInt("max") - credit) + "积分升级为" + next + "。" + grade.getString("desc");
			return StandInServer.ok().put("credit", String.valueOf(credit)).put("min_credit", String.valueOf(grade.getInt("min")))
					.put("max_credit", String.valueOf(grade.getInt("max"))).put("grade_name", grade.getString("name"))
					.put("next_grade_name", next).put("desc", desc);
		});

		// this month's ranking by invoices checked: the user's own place on top, the leaders in items
		s.tax("rank", r -> {
			String uid = s.store.user(r);
			if (uid == null) {
				return StandInServer.code(10119, "用户身份失效");
			}
			players.add(uid);
			LocalDate first = LocalDate.now(ZONE).withDayOfMonth(1);
			List<JSONObject> board = board(s, seed, players, first, true);
			JSONObject me = null;
			JSONArray items = new JSONArray();
			for (JSONObject row : board) {
				if (row.getString("uid").equals(uid)) {
					me = row;
				}
				if (items.length() < 20) {
					items.put(row(row));
				}
			}
			return StandInServer.ok().put("total_amount", String.valueOf(board.size())).put("rank", me.getString("rank"))
					.put("query_times", me.getString("query_times")).put("name", me.getString("name"))
					.put("icon", me.getString("icon")).put("items", items);
		});

		// last month's leaders (only players who checked invoices then)
		s.tax("prev_rank", r -> {
			if (s.store.tokens.get(r.get("access_token")) == null) {
				return StandInServer.code(10119, "用户身份失效");
			}
			LocalDate first = LocalDate.now(ZONE).withDayOfMonth(1).minusMonths(1);
			JSONArray items = new JSONArray();
			for (JSONObject row : board(s, seed, players, first, false)) {
				if (items.length() < 20) {
					items.put(row(row));
				}
			}
			JSONObject ok = StandInServer.ok().put("items", items);
			return items.length() == 0 ? ok.put("message", "上月暂无达人") : ok;
		});

		// the lucky wheel page: the user's points, the prizes, and a button that draws one and hands it to the app
		s.raw("/lottery.jsp", r -> {
			String uid = r.get("user_id");
			int credit;
			List<JSONObject> list = s.store.list("behaviors", uid);
			synchronized (list) {
				credit = credit(seed, list);
			}
			int cost = -seed.getJSONObject("points").getInt("lottery");
			JSONArray prizes = seed.getJSONArray("prizes");
			StringBuilder li = new StringBuilder();
			JSONArray js = new JSONArray();
			for (int i = 0; i < prizes.length(); i++) {
				JSONObject p = prizes.getJSONObject(i);
				li.append("<li>").append(p.getString("title")).append("</li>");
				js.put(new JSONObject().put("id", p.getString("lottery_id")).put("title", p.getString("title"))
						.put("weight", p.getInt("weight")));
			}
			boolean can = credit >= cost;
			return StandInServer.Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>幸运转盘</title></head><body>"
					+ "<h3>幸运转盘</h3><p>我的积分：<span id=\"credit\">" + credit + "</span>，每次抽奖消耗" + cost + "积分</p>"
					+ "<ul>" + li + "</ul>"
					+ "<button id=\"draw\" onclick=\"draw()\"" + (can ? "" : " disabled") + ">"
					+ (can ? "开始抽奖" : "积分不足") + "</button><p id=\"result\"></p>"
					+ "<script>var prizes=" + js + ";"
					+ "function draw(){var sum=0,i;for(i=0;i<prizes.length;i++){sum+=prizes[i].weight;}"
					+ "var n=Math.random()*sum,p=prizes[prizes.length-1];"
					+ "for(i=0;i<prizes.length;i++){n-=prizes[i].weight;if(n<0){p=prizes[i];break;}}"
					+ "document.getElementById('result').innerHTML=p.title;"
					+ "document.getElementById('draw').disabled=true;"
					+ "if(window.Android){window.Android.behavior(p.id,p.title);}}"
					+ "</script></body></html>");
		});
	}

	/** The seeded players' past checks, this month and last month, as behaviour records. */
	private static void seedPlayers(StandInServer s, JSONObject seed, Set<String> players) throws Exception {
		long thisMonth = LocalDate.now(ZONE).withDayOfMonth(1).atStartOfDay(ZONE).toInstant().toEpochMilli();
		long lastMonth = LocalDate.now(ZONE).withDayOfMonth(1).minusMonths(1).atStartOfDay(ZONE).toInstant().toEpochMilli();
		JSONArray ps = seed.getJSONArray("players");
		for (int i = 0; i < ps.length(); i++) {
			JSONObject p = ps.getJSONObject(i);
			String uid = p.getString("uid");
			players.add(uid);
			List<JSONObject> list = s.store.list("behaviors", uid);
			for (int k = 0; k < p.getInt("checks_last_month"); k++) {
				list.add(new JSONObject().put("type", "query").put("time", lastMonth + 1000L * (k + 1))
						.put("mark", "seed-" + uid + "-p" + k));
			}
			for (int k = 0; k < p.getInt("checks_this_month"); k++) {
				list.add(new JSONObject().put("type", "query").put("time", thisMonth + 1000L * (k + 1))
						.put("mark", "seed-" + uid + "-" + k));
			}
		}
	}

	/** The players ranked by distinct invoices checked in the month starting at first. */
	private static List<JSONObject> board(StandInServer s, JSONObject seed, Set<String> players, LocalDate first,
			boolean everyone) throws Exception {
		long from = first.atStartOfDay(ZONE).toInstant().toEpochMilli();
		long to = first.plusMonths(1).atStartOfDay(ZONE).toInstant().toEpochMilli();
		Set<String> uids = new LinkedHashSet<String>();
		synchronized (players) {
			uids.addAll(players);
		}
		uids.addAll(s.store.tokens.values());
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (String uid : uids) {
			int times;
			List<JSONObject> list = s.store.list("behaviors", uid);
			synchronized (list) {
				times = checked(list, from, to).size();
			}
			if (everyone || times > 0) {
				JSONObject p = player(seed, uid);
				rows.add(new JSONObject().put("uid", uid).put("times", times)
						.put("name", p == null ? "e税通用户" : p.getString("name"))
						.put("icon", p == null ? "" : p.getString("icon")));
			}
		}
		rows.sort((a, b) -> a.optInt("times") != b.optInt("times") ? b.optInt("times") - a.optInt("times")
				: a.optString("uid").compareTo(b.optString("uid")));
		for (int i = 0; i < rows.size(); i++) {
			rows.get(i).put("rank", String.valueOf(i + 1)).put("query_times", String.valueOf(rows.get(i).getInt("times")));
		}
		return rows;
	}

	private static JSONObject row(JSONObject row) throws Exception {
		return new JSONObject().put("rank", row.getString("rank")).put("query_times", row.getString("query_times"))
				.put("name", row.getString("name")).put("icon", row.getString("icon"));
	}

	/**
	 * The distinct invoices among the check records (types query and check) with from <= time < to; one
	 * invoice is keyed by its mark (code + number) or its invoice_code/invoice_number fields.
	 */
	private static Set<String> checked(List<JSONObject> list, long from, long to) throws Exception {
		Set<String> keys = new HashSet<String>();
		for (int i = 0; i < list.size(); i++) {
			JSONObject e = list.get(i);
			String type = e.optString("type");
			long t = e.optLong("time");
			if (("query".equals(type) || "check".equals(type)) && t >= from && t < to) {
				String key = e.optString("mark");
				if (key.isEmpty()) {
					key = e.optString("invoice_code", e.optString("fpdm")) + e.optString("invoice_number", e.optString("fphm"));
				}
				keys.add(key.isEmpty() ? "#" + i : key);
			}
		}
		return keys;
	}

	/** Points from the behaviour records (the caller holds the list's lock). */
	private static int credit(JSONObject seed, List<JSONObject> list) throws Exception {
		JSONObject points = seed.getJSONObject("points");
		int credit = checked(list, Long.MIN_VALUE, Long.MAX_VALUE).size() * points.getInt("query");
		for (JSONObject e : list) {
			String type = e.optString("type");
			if (!"query".equals(type) && !"check".equals(type)) {
				credit += points.optInt(type);
			}
			if ("lottery".equals(type)) {
				JSONObject prize = prize(seed, e.optString("mark"));
				if (prize != null && "credit".equals(prize.getString("kind"))) {
					credit += prize.getInt("credit");
				}
			}
		}
		return credit;
	}

	/** Index of the level whose bounds hold the credit (min inclusive, max exclusive). */
	private static int level(JSONObject seed, int credit) throws Exception {
		JSONArray levels = seed.getJSONArray("levels");
		for (int i = levels.length() - 1; i > 0; i--) {
			if (credit >= levels.getJSONObject(i).getInt("min")) {
				return i;
			}
		}
		return 0;
	}

	private static boolean signedOn(List<JSONObject> list, LocalDate day) throws Exception {
		for (JSONObject e : list) {
			if ("sign".equals(e.optString("type"))
					&& java.time.Instant.ofEpochMilli(e.optLong("time")).atZone(ZONE).toLocalDate().equals(day)) {
				return true;
			}
		}
		return false;
	}

	private static int count(List<JSONObject> list, String type) throws Exception {
		int n = 0;
		for (JSONObject e : list) {
			if (type.equals(e.optString("type"))) {
				n++;
			}
		}
		return n;
	}

	/**
	 * The user's award notices: each invoice the user saved ("invoices") or checked (behaviour marks of
	 * code + number) whose number is among a draw's winning numbers. Newest draw first.
	 */
	private static List<JSONObject> notices(StandInServer s, JSONObject seed, String uid) throws Exception {
		java.util.Map<String, String> numbers = new java.util.LinkedHashMap<String, String>(); // number -> code
		List<JSONObject> invoices = s.store.list("invoices", uid);
		synchronized (invoices) {
			for (JSONObject e : invoices) {
				String number = e.optString("invoice_number", e.optString("fphm"));
				if (!number.isEmpty()) {
					numbers.put(number, e.optString("invoice_code", e.optString("fpdm")));
				}
			}
		}
		List<JSONObject> list = s.store.list("behaviors", uid);
		synchronized (list) {
			for (JSONObject e : list) {
				String type = e.optString("type");
				String mark = e.optString("mark");
				if (("query".equals(type) || "check".equals(type))) {
					if (mark.length() == 20) {
						numbers.put(mark.substring(12), mark.substring(0, 12));
					} else if (!e.optString("invoice_number").isEmpty()) {
						numbers.put(e.getString("invoice_number"), e.optString("invoice_code"));
					}
				}
			}
		}
		List<JSONObject> draws = new ArrayList<JSONObject>();
		JSONArray all = seed.getJSONArray("draws");
		for (int i = 0; i < all.length(); i++) {
			draws.add(all.getJSONObject(i));
		}
		draws.sort((a, b) -> b.optString("ctime").compareTo(a.optString("ctime")));
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject d : draws) {
			JSONObject station = station(seed, d.getString("tax_code"));
			String taxName = station == null ? "" : station.getString("tax_name");
			JSONArray prizes = d.getJSONArray("items");
			for (int k = 0; k < prizes.length(); k++) {
				JSONObject p = prizes.getJSONObject(k);
				for (String number : p.getString("fphm").split(",")) {
					if (!number.isEmpty() && numbers.containsKey(number)) {
						String id = d.getString("draw_id") + "-" + number;
						out.add(new JSONObject().put("award_id", id).put("title", "恭喜您的发票中了" + p.getString("jxmc"))
								.put("content", taxName + d.getString("date") + "开奖，发票号码" + number + "中" + p.getString("jxmc"))
								.put("is_read", s.store.count("award_read:" + uid + ":" + id) > 0 ? "1" : "0")
								.put("invoice_code", numbers.get(number)).put("invoice_number", number)
								.put("year", d.getString("year")).put("stage", d.getString("stage"))
								.put("ctime", d.getString("ctime")).put("tax_name", taxName));
					}
				}
			}
		}
		return out;
	}

	/** The draws of the user that won a reward prize, newest first; reward_id = uid-index of the record. */
	private static List<JSONObject> rewards(StandInServer s, JSONObject seed, String uid) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		List<JSONObject> list = s.store.list("behaviors", uid);
		synchronized (list) {
			for (int i = 0; i < list.size(); i++) {
				JSONObject e = list.get(i);
				JSONObject prize = "lottery".equals(e.optString("type")) ? prize(seed, e.optString("mark")) : null;
				if (prize != null && "reward".equals(prize.getString("kind"))) {
					out.add(0, new JSONObject().put("reward_id", uid + "-" + i).put("index", i)
							.put("title", prize.getString("title")).put("date", String.valueOf(e.optLong("time") / 1000))
							.put("isused", "1".equals(e.optString("used")) ? "1" : "0"));
				}
			}
		}
		return out;
	}

	private static String pad(String stage) {
		return stage.length() < 3 ? "000".substring(stage.length()) + stage : stage;
	}

	private static JSONObject station(JSONObject seed, String taxCode) throws Exception {
		JSONObject cities = seed.getJSONObject("tax_stations");
		for (java.util.Iterator<String> it = cities.keys(); it.hasNext();) {
			JSONArray st = cities.getJSONArray(it.next());
			for (int i = 0; i < st.length(); i++) {
				if (st.getJSONObject(i).getString("tax_code").equals(taxCode)) {
					return st.getJSONObject(i);
				}
			}
		}
		return null;
	}

	private static JSONObject prize(JSONObject seed, String lotteryId) throws Exception {
		JSONArray prizes = seed.getJSONArray("prizes");
		for (int i = 0; i < prizes.length(); i++) {
			if (prizes.getJSONObject(i).getString("lottery_id").equals(lotteryId)) {
				return prizes.getJSONObject(i);
			}
		}
		return null;
	}

	private static JSONObject player(JSONObject seed, String uid) throws Exception {
		JSONArray ps = seed.getJSONArray("players");
		for (int i = 0; i < ps.length(); i++) {
			if (ps.getJSONObject(i).getString("uid").equals(uid)) {
				return ps.getJSONObject(i);
			}
		}
		return null;
	}
}
