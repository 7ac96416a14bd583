/* Part of the backend stand-in: tax helper, articles, knowledge base, praise, favourites, tips. */
package standin;

import static standin.Json.*;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper categories (a tree: "parent" 0 = top level), their articles, tips and the knowledge base come
 * from seed-helper.json. The helper's content is province-wide (the app names 吉林省), so city_id
 * selects nothing. An article is unread while its ctime (Unix seconds) is after the time the client
 * last read the unread list (the app keeps it as "helperTime"; before that, the seed's read_at).
 * Praises live in the store list "helper_praises" per article ({user_id}, one per user); favourites in
 * "favorites" per user ({aid, title, url, publisher, province, ctime}), on the cloud endpoints.
 */
class HelperApi {

	static final String PRAISES = "helper_praises";
	static final String FAVORITES = "favorites";
	/** The app's failure code for praise and favourites. */
	static final int FAILED = 10121;
	static final int ALREADY = 20395;

	static void register(final StandInServer s) {
		final JSONObject seed = s.store.seed("helper");
		final Map<String, JSONObject> categories = index(seed.optJSONArray("categories"), "category_id");
		final Map<String, JSONObject> articles = index(seed.optJSONArray("articles"), "article_id");
		final List<JSONObject> tips = list(seed.optJSONArray("tips"));
		final List<JSONObject> knowledge = list(seed.optJSONArray("knowledge"));
		final long readAt = seed.optLong("read_at");
		final byte[] png = Base64.getDecoder().decode(seed.optString("image_png"));

		JSONObject favorites = seed.optJSONObject("favorites");
		if (favorites != null) {
			for (Iterator<String> it = favorites.keys(); it.hasNext();) {
				String uid = it.next();
				s.store.list(FAVORITES, uid).addAll(list(favorites.optJSONArray(uid)));
			}
		}

		// pages: each article (with its picture), tip and knowledge article
		for (final JSONObject a : articles.values()) {
			s.raw(articleUrl(a), r -> page(a.getString("title"), a.getString("body")
					+ (a.has("image") ? "<p><img src=\"" + s.domain() + a.getString("image") + "\"/></p>" : "")));
			if (a.has("image")) {
				s.raw(a.optString("image"), r -> new StandInServer.Reply(200, "image/png", png));
			}
		}
		for (final JSONObject t : tips) {
			s.raw(tipUrl(t), r -> page(t.getString("title"), "<p>" + t.getString("body") + "</p>"));
		}
		for (final JSONObject k : knowledge) {
			s.raw(knowledgeUrl(k), r -> page(k.getString("title"), k.getString("body")));
		}

		// the sub-categories of category_id (0 = the top categories)
		s.tax("get_taxhelper_category", r -> {
			String parent = r.get("category_id").isEmpty() ? "0" : r.get("category_id");
			if (!"0".equals(parent) && !categories.containsKey(parent)) {
				return StandInServer.code(10000, "没有该分类");
			}
			JSONArray items = new JSONArray();
			for (JSONObject c : categories.values()) {
				if (c.getString("parent").equals(parent)) {
					items.put(new JSONObject().put("category_id", c.getString("category_id")).put("title", c.getString("title")));
				}
			}
			return StandInServer.ok().put("items", items);
		});

		// a category's articles (a top category: those of all its sub-categories), newest first, paged
		s.tax("get_article_list", r -> {
			String categoryId = r.get("category_id");
			if (!categories.containsKey(categoryId)) {
				return StandInServer.code(10000, "没有该分类");
			}
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject a : articles.values()) {
				String c = a.getString("category_id");
				if (c.equals(categoryId) || categories.get(c).getString("parent").equals(categoryId)) {
					found.add(a);
				}
			}
			return StandInServer.ok().put("items", items(s, Json.page(newestFirst(found), r), categories, articles));
		});

		// how many articles came out after the given time (empty: the last time the list was read)
		s.tax("get_taxhelper_unread_count", r -> {
			if (s.store.user(r) == null) {
				return StandInServer.code(UserApi.NOT_LOGGED_IN, "用户身份失效");
			}
			long since = since(r, readAt);
			int count = 0;
			for (JSONObject a : articles.values()) {
				if (a.getLong("ctime") > since) {
					count++;
				}
			}
			return StandInServer.ok().put("count", count).put("time", String.valueOf(since));
		});

		// the articles that came out after time, newest first, paged; "time" = now, to read from next time
		s.tax("get_taxhelper_unread_list", r -> {
			long since = since(r, readAt);
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject a : articles.values()) {
				if (a.getLong("ctime") > since) {
					found.add(a);
				}
			}
			return StandInServer.ok().put("items", items(s, Json.page(newestFirst(found), r), categories, articles))
					.put("time", String.valueOf(now()));
		});

		s.tax("get_praise_count", r -> {
			String id = r.get("article_id");
			if (id.isEmpty()) {
				return StandInServer.code(10000, "没有该文章");
			}
			return StandInServer.ok().put("count", praises(s, id, articles));
		});

		// one praise per user and article; the app sends only the token
		s.tax("do_praise", r -> {
			String uid = s.store.tokens.get(r.get("access_token"));
			String id = r.get("article_id");
			if (uid == null) {
				return StandInServer.code(FAILED, "请先登录");
			}
			if (id.isEmpty()) {
				return StandInServer.code(FAILED, "没有该文章");
			}
			List<JSONObject> praised = s.store.list(PRAISES, id);
			synchronized (praised) {
				for (JSONObject p : praised) {
					if (uid.equals(p.getString("user_id"))) {
						return StandInServer.code(FAILED, "您已经赞过了");
					}
				}
				praised.add(new JSONObject().put("user_id", uid));
			}
			return StandInServer.ok().put("doparise", praises(s, id, articles));
		});

		// tips of the article's category and of its top category
		s.tax("get_tips", r -> {
			JSONObject a = articles.get(r.get("article_id"));
			if (a == null) {
				return StandInServer.code(10000, "没有该文章");
			}
			String c = a.getString("category_id");
			String parent = categories.get(c).getString("parent");
			JSONArray items = new JSONArray();
			for (JSONObject t : tips) {
				if (t.getString("category_id").equals(c) || t.getString("category_id").equals(parent)) {
					items.put(new JSONObject().put("article_id", t.getString("tip_id")).put("title", t.getString("title"))
							.put("url", tipUrl(t)));
				}
			}
			return StandInServer.ok().put("items", items);
		});

		// the knowledge base of a 小e category (0: all), paged; an empty page is 10000
		s.tax("get_knowledge_list", r -> {
			String categoryId = r.get("category_id");
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject k : knowledge) {
				if (categoryId.isEmpty() || "0".equals(categoryId) || k.getString("category_id").equals(categoryId)) {
					found.add(k);
				}
			}
			JSONArray items = new JSONArray();
			for (JSONObject k : Json.page(found, r)) {
				items.put(new JSONObject().put("article_id", k.getString("article_id")).put("title", k.getString("title"))
						.put("content", k.getString("content")).put("url", knowledgeUrl(k)));
			}
			if (items.length() == 0) {
				return StandInServer.code(10000, "没有数据");
			}
			return StandInServer.ok().put("items", items);
		});

		// favourites on the cloud platform, per user and province
		s.cloud("do_favorite", r -> {
			String uid = s.store.user(r);
			if (uid == null || r.get("article_id").isEmpty()) {
				return StandInServer.code(FAILED, "收藏失败");
			}
			List<JSONObject> mine = s.store.list(FAVORITES, uid);
			synchronized (mine) {
				if (favorite(mine, r) != null) {
					return StandInServer.code(ALREADY, "已收藏过");
				}
				mine.add(new JSONObject().put("aid", r.get("article_id")).put("title", r.get("title"))
						.put("url", r.get("url")).put("publisher", r.get("publisher"))
						.put("province", r.get("province")).put("ctime", now()));
			}
			return StandInServer.ok();
		});

		s.cloud("checkfavorite", r -> {
			String uid = s.store.user(r);
			if (uid == null) {
				return StandInServer.code(FAILED, "用户身份失效");
			}
			return StandInServer.ok().put("favorite", favorite(s.store.list(FAVORITES, uid), r) == null ? 0 : 1);
		});

		s.cloud("get_favorite_list", r -> {
			String uid = s.store.user(r);
			if (uid == null) {
				return StandInServer.code(UserApi.NOT_LOGGED_IN, "用户身份失效");
			}
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject f : snapshot(s.store.list(FAVORITES, uid))) {
				if (f.getString("province").equals(r.get("province"))) {
					found.add(f);
				}
			}
			JSONArray items = new JSONArray();
			for (JSONObject f : Json.page(newestFirst(found), r)) {
				String url = f.getString("url");
				items.put(new JSONObject().put("aid", f.getString("aid")).put("title", f.getString("title"))
						.put("url", url.startsWith("http") ? url : s.domain() + url)
						.put("publisher", f.getString("publisher")).put("ctime", String.valueOf(f.getLong("ctime"))));
			}
			return StandInServer.ok().put("items", items);
		});

		s.cloud("undo_favorite", r -> {
			String uid = s.store.user(r);
			if (uid == null) {
				return StandInServer.code(UserApi.NOT_LOGGED_IN, "用户身份失效");
			}
			List<JSONObject> mine = s.store.list(FAVORITES, uid);
			synchronized (mine) {
				JSONObject f = favorite(mine, r);
				if (f == null) {
					return StandInServer.code(10000, "没有收藏这篇文章");
				}
				mine.remove(f);
			}
			return StandInServer.ok();
		});
	}

	private static long since(StandInServer.Req r, long readAt) {
		try {
			return r.get("time").isEmpty() ? readAt : Long.parseLong(r.get("time").trim());
		} catch (NumberFormatException e) {
			return readAt;
		}
	}

	private static int praises(StandInServer s, String articleId, Map<String, JSONObject> articles) {
		JSONObject a = articles.get(articleId);
		return (a == null ? 0 : a.optInt("praise_count")) + s.store.list(PRAISES, articleId).size();
	}

	private static JSONObject favorite(List<JSONObject> mine, StandInServer.Req r) throws Exception {
		for (JSONObject f : snapshot(mine)) {
			if (f.getString("aid").equals(r.get("article_id")) && f.getString("province").equals(r.get("province"))) {
				return f;
			}
		}
		return null;
	}

	private static JSONArray items(StandInServer s, List<JSONObject> found, Map<String, JSONObject> categories,
			Map<String, JSONObject> articles) throws Exception {
		JSONArray items = new JSONArray();
		for (JSONObject a : found) {
			String id = a.getString("article_id");
			items.put(new JSONObject().put("category_id", a.getString("category_id"))
					.put("category_title", categories.get(a.getString("category_id")).getString("title"))
					.put("article_id", id).put("title", a.getString("title")).put("content", a.getString("content"))
					.put("tax_name", a.getString("tax_name")).put("praise_count", String.valueOf(praises(s, id, articles)))
					.put("url", articleUrl(a)));
		}
		return items;
	}

	private static StandInServer.Reply page(String title, String body) {
		return StandInServer.Reply.html("<html><head><meta charset=\"utf-8\"><title>" + title
				+ "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>");
	}

	static String articleUrl(JSONObject a) {
		return "/helper/article/" + a.optString("article_id") + ".html";
	}

	private static String tipUrl(JSONObject t) {
		return "/helper/tips/" + t.optString("tip_id") + ".html";
	}

	private static String knowledgeUrl(JSONObject k) {
		return "/knowledge/" + k.optString("article_id") + ".html";
	}

	private static List<JSONObject> newestFirst(List<JSONObject> l) {
		Collections.sort(l, (x, y) -> Long.compare(y.optLong("ctime"), x.optLong("ctime")));
		return l;
	}
}
