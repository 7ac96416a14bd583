/* Part of the backend stand-in: taxchat accounts, articles, private messages. */
package standin;

import static standin.Json.*;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Accounts, article categories (a tree: "parent" 0 = top level), articles and recommendations come
 * from seed-taxchat.json. Each user's follows live in the store list "taxchat_follows" as
 * {taxchat_id, read_at}: an article of a followed account is unread while its ctime is after read_at,
 * and opening the account's articles reads them all. "taxchat_unread:&lt;uid&gt;" (the home badge) is the
 * sum over the user's follows. Private messages go to the list "taxchat_feedback".
 */
class TaxchatApi {

	static final String FOLLOWS = "taxchat_follows";

	static void register(final StandInServer s) {
		final JSONObject seed = s.store.seed("taxchat");
		final Map<String, JSONObject> accounts = index(seed.optJSONArray("accounts"), "taxchat_id");
		final Map<String, JSONObject> categories = index(seed.optJSONArray("categories"), "id");
		final Map<String, JSONObject> opinions = index(seed.optJSONArray("opinion_categories"), "id");
		final Map<String, JSONObject> articles = index(seed.optJSONArray("articles"), "article_id");
		final List<JSONObject> recommends = list(seed.optJSONArray("recommends"));

		// the seeded users' follows, and their unread counters
		JSONObject follows = seed.optJSONObject("follows");
		if (follows != null) {
			for (Iterator<String> it = follows.keys(); it.hasNext();) {
				String uid = it.next();
				s.store.list(FOLLOWS, uid).addAll(list(follows.optJSONArray(uid)));
				updateUnread(s, uid, articles);
			}
		}

		// each article's page: /taxchat/article/<id>.html
		for (final JSONObject a : articles.values()) {
			s.raw(articleUrl(a), r -> StandInServer.Reply.html("<html><head><meta charset=\"utf-8\"><title>"
					+ a.getString("title") + "</title></head><body><h3>" + a.getString("title") + "</h3><p>"
					+ a.getString("content") + "</p></body></html>"));
		}

		// followed accounts with their newest article and unread count
		s.tax("taxchat_account_added", r -> {
			String uid = s.store.user(r);
			if (uid == null) {
				return StandInServer.code(10119, "用户身份失效");
			}
			JSONArray items = new JSONArray();
			for (JSONObject f : snapshot(s.store.list(FOLLOWS, uid))) {
				JSONObject acc = accounts.get(f.getString("taxchat_id"));
				if (acc == null) {
					continue;
				}
				JSONObject item = account(acc, 1);
				JSONObject latest = null;
				for (JSONObject a : articles.values()) {
					if (a.getString("taxchat_id").equals(f.getString("taxchat_id"))
							&& (latest == null || a.getLong("ctime") > latest.getLong("ctime"))) {
						latest = a;
					}
				}
				item.put("title", latest == null ? "" : latest.getString("title"));
				item.put("publish_time", latest == null ? JSONObject.NULL : String.valueOf(latest.getLong("ctime")));
				item.put("unread_count", unread(f, articles));
				items.put(item);
			}
			return StandInServer.ok().put("items", items);
		});

		// every account, marked when the user follows it (the app sorts by distance)
		s.tax("taxchat_account_list", r -> {
			String uid = s.store.user(r);
			JSONArray items = new JSONArray();
			for (JSONObject acc : accounts.values()) {
				boolean added = uid != null && follow(s, uid, acc.getString("taxchat_id")) != null;
				items.put(account(acc, added ? 1 : 0));
			}
			return StandInServer.ok().put("items", items);
		});

		s.tax("add_taxchat_account", r -> {
			String uid = s.store.user(r);
			if (uid == null) {
				return StandInServer.code(10119, "用户身份失效");
			}
			String id = r.get("taxchat_id");
			if (!accounts.containsKey(id)) {
				return StandInServer.code(10000, "没有该税信号");
			}
			List<JSONObject> mine = s.store.list(FOLLOWS, uid);
			synchronized (mine) {
				if (follow(s, uid, id) != null) {
					return StandInServer.code(20395, "已关注该税信号");
				}
				// what was published before the follow counts as read
				mine.add(new JSONObject().put("taxchat_id", id).put("read_at", now()));
			}
			updateUnread(s, uid, articles);
			return StandInServer.ok();
		});

		s.tax("cancel_taxchat_account", r -> {
			String uid = s.store.user(r);
			if (uid == null) {
				return StandInServer.code(10119, "用户身份失效");
			}
			JSONObject f = follow(s, uid, r.get("taxchat_id"));
			if (f == null) {
				return StandInServer.code(10000, "未关注该税信号");
			}
			s.store.list(FOLLOWS, uid).remove(f);
			updateUnread(s, uid, articles);
			return StandInServer.ok();
		});

		// one account's articles in a category (and its sub-categories), newest first, paged;
		// category 0 also lists the top categories and the private-message categories
		s.tax("taxchat_article_list", r -> {
			String taxchatId = r.get("taxchat_id");
			if (!accounts.containsKey(taxchatId)) {
				return StandInServer.code(10000, "没有该税信号");
			}
			String categoryId = r.get("category_id").isEmpty() ? "0" : r.get("category_id");
			if (!"0".equals(categoryId) && !categories.containsKey(categoryId)) {
				return StandInServer.code(10000, "没有该分类");
			}
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject a : articles.values()) {
				if (a.getString("taxchat_id").equals(taxchatId) && within(a.getString("category_id"), categoryId, categories)) {
					found.add(a);
				}
			}
			Collections.sort(found, (x, y) -> Long.compare(y.optLong("ctime"), x.optLong("ctime")));
			JSONArray items = new JSONArray();
			for (JSONObject a : page(found, r)) {
				JSONObject cat = categories.get(a.getString("category_id"));
				items.put(new JSONObject().put("article_id", a.getString("article_id")).put("title", a.getString("title"))
						.put("content", a.getString("content")).put("ctime", a.getLong("ctime"))
						.put("praise_count", a.getString("praise_count")).put("url", articleUrl(a))
						.put("category_name", cat == null ? "" : cat.getString("title")).put("img_url", a.optString("img_url")));
			}
			JSONArray sub = new JSONArray();
			for (JSONObject c : categories.values()) {
				if (c.getString("parent").equals(categoryId)) {
					sub.put(new JSONObject().put("id", c.getString("id")).put("title", c.getString("title")));
				}
			}
			JSONObject reply = StandInServer.ok().put("category_id", Integer.parseInt(categoryId))
					.put("items", items).put("taxchat_category", sub);
			if ("0".equals(categoryId)) {
				JSONArray op = new JSONArray();
				for (JSONObject c : opinions.values()) {
					op.put(new JSONObject().put("id", c.getString("id")).put("title", c.getString("title")));
				}
				reply.put("opinion_category", op);
				// the follower has now seen this account's articles (the request names no user_id)
				String uid = s.store.tokens.get(r.get("access_token"));
				JSONObject f = uid == null ? null : follow(s, uid, taxchatId);
				if (f != null && "1".equals(r.get("pagenumber"))) {
					f.put("read_at", now());
					updateUnread(s, uid, articles);
				}
			}
			return reply;
		});

		// one account's recommendations, newest first, paged, each with its linked articles
		s.tax("get_recommend_list", r -> {
			String taxchatId = r.get("taxchat_id");
			if (!accounts.containsKey(taxchatId)) {
				return StandInServer.code(10000, "没有该税信号");
			}
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject rec : recommends) {
				if (rec.getString("taxchat_id").equals(taxchatId)) {
					found.add(rec);
				}
			}
			Collections.sort(found, (x, y) -> Long.compare(y.optLong("ctime"), x.optLong("ctime")));
			JSONArray items = new JSONArray();
			for (JSONObject rec : page(found, r)) {
				JSONArray linked = new JSONArray();
				JSONArray ids = rec.getJSONArray("articles");
				for (int i = 0; i < ids.length(); i++) {
					JSONObject a = articles.get(ids.getString(i));
					if (a != null) {
						linked.put(new JSONObject().put("article_id", a.getString("article_id"))
								.put("article_title", a.getString("title")).put("article_url", articleUrl(a)));
					}
				}
				items.put(new JSONObject().put("article_id", rec.getString("article_id")).put("img_url", rec.getString("img_url"))
						.put("title", rec.getString("title")).put("content", rec.getString("content"))
						.put("ctime", rec.getLong("ctime")).put("articles", linked));
			}
			return StandInServer.ok().put("items", items);
		});

		// a private message to an account under one of the message categories
		s.tax("feed_back", r -> {
			String uid = s.store.user(r);
			if (uid == null) {
				return StandInServer.code(10119, "用户身份失效");
			}
			JSONObject cat = opinions.get(r.get("category_id"));
			if (!accounts.containsKey(r.get("taxchat_id")) || cat == null) {
				return StandInServer.code(10000, "没有该税信号或分类");
			}
			String tag = "#" + cat.getString("title") + "#";
			String text = r.get("content").trim();
			if (text.startsWith(tag)) {
				text = text.substring(tag.length()).trim();
			}
			if (text.isEmpty()) {
				return StandInServer.code(10001, "私信内容不能为空");
			}
			s.store.list("taxchat_feedback", uid).add(new JSONObject().put("taxchat_id", r.get("taxchat_id"))
					.put("category_id", r.get("category_id")).put("content", text)
					.put("is_anonymous", r.get("is_anonymous")).put("ctime", now()));
			return StandInServer.ok();
		});
	}

	private static JSONObject account(JSONObject acc, int added) throws Exception {
		return new JSONObject().put("taxchat_id", acc.getString("taxchat_id")).put("taxchat_name", acc.getString("taxchat_name"))
				.put("icon", acc.getString("icon")).put("first_letter", acc.getString("first_letter"))
				.put("latitude", acc.getDouble("latitude")).put("longitude", acc.getDouble("longitude"))
				.put("isadded", added).put("title", "").put("unread_count", 0);
	}

	private static JSONObject follow(StandInServer s, String uid, String taxchatId) {
		for (JSONObject f : snapshot(s.store.list(FOLLOWS, uid))) {
			if (f.optString("taxchat_id").equals(taxchatId)) {
				return f;
			}
		}
		return null;
	}

	private static int unread(JSONObject follow, Map<String, JSONObject> articles) {
		int n = 0;
		for (JSONObject a : articles.values()) {
			if (a.optString("taxchat_id").equals(follow.optString("taxchat_id"))
					&& a.optLong("ctime") > follow.optLong("read_at")) {
				n++;
			}
		}
		return n;
	}

	private static void updateUnread(StandInServer s, String uid, Map<String, JSONObject> articles) {
		int total = 0;
		for (JSONObject f : snapshot(s.store.list(FOLLOWS, uid))) {
			total += unread(f, articles);
		}
		s.store.set("taxchat_unread:" + uid, total);
	}

	/** Whether category c is the wanted one or lies below it ("0" wants all). */
	private static boolean within(String c, String wanted, Map<String, JSONObject> categories) {
		if ("0".equals(wanted)) {
			return true;
		}
		for (int depth = 0; c != null && depth < 10; depth++) {
			if (c.equals(wanted)) {
				return true;
			}
			JSONObject cat = categories.get(c);
			c = cat == null ? null : cat.optString("parent");
		}
		return false;
	}

	private static String articleUrl(JSONObject a) {
		return "/taxchat/article/" + a.optString("article_id") + ".html";
	}
}
