/* Part of the backend stand-in: messages, notices and pages. */
package standin;

import static standin.Json.*;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Notices of the tax office per taxpayer (store list "notices", key = taxpayer_id; "0" holds the
 * notices for every user, shown to a user with no bound taxpayer), each in a category and read or
 * unread per user; messages to a user (store list "messages", key = user id, "*" = every user);
 * the deals page of the message tab. Seeded from seed-message.json; a test adds more through
 * postNotice / postMessage.
 */
public class MessageApi {

	/** The screens of this area toast "用户身份失效" on this code. */
	static final int INVALID_USER = 10119;
	static final int NOT_BOUND = 10120;

	static void register(final StandInServer s) {
		try {
			routes(s);
		} catch (Exception e) {
			throw new RuntimeException("seed message", e);
		}
	}

	private static void routes(final StandInServer s) throws Exception {
		final JSONObject seed = s.store.seed("message");
		final JSONArray categories = seed.has("categories") ? seed.getJSONArray("categories") : new JSONArray();
		JSONArray notices = seed.optJSONArray("notices");
		for (int i = 0; notices != null && i < notices.length(); i++) {
			JSONObject n = notices.getJSONObject(i);
			addNotice(s, n.getString("taxpayer_id"), n.getString("category_id"), n.getString("title"),
					n.getString("content"), n.optBoolean("push"), n.getLong("ctime"));
		}
		JSONArray messages = seed.optJSONArray("messages");
		for (int i = 0; messages != null && i < messages.length(); i++) {
			JSONObject m = messages.getJSONObject(i);
			addMessage(s, "*", m.getString("title"), m.getString("content"), m.getLong("date"));
		}

		// the user's bound taxpayers with their unread notices; with none, the notices for everyone
		s.tax("get_bound_list", r -> {
			String uid = s.store.user(r);
			if (uid == null) {
				return StandInServer.code(INVALID_USER, "用户身份失效");
			}
			JSONArray items = new JSONArray();
			List<JSONObject> bound = snapshot(s.store.list("taxpayers", uid));
			if (bound.isEmpty()) {
				items.put(new JSONObject().put("taxpayer_id", "0").put("company_name", "")
						.put("unread_count", unread(s, uid, "0", null)).put("push_count", 0));
			}
			for (JSONObject t : bound) {
				String id = taxpayerId(t);
				items.put(new JSONObject().put("taxpayer_id", id).put("company_name", t.optString("company_name"))
						.put("unread_count", unread(s, uid, id, false)).put("push_count", unread(s, uid, id, true)));
			}
			return StandInServer.ok().put("items", items);
		});

		// one taxpayer's notices, newest first, a page at a time
		s.tax("get_notify_list", r -> {
			String uid = s.store.user(r);
			JSONObject refused = refuse(s, uid, r.get("taxpayer_id"));
			if (refused != null) {
				return refused;
			}
			return page(s, uid, notices(s, r.get("taxpayer_id"), null), r, categories, "notify_id");
		});

		// one notice; reading it marks it read for this user
		s.tax("get_notify_detail", r -> detail(s, s.store.user(r), r.get("taxpayer_id"), r.get("notify_id"), categories));

		// the notice categories, each with this user's unread count for the taxpayer
		s.tax("push/get_message_category", r -> {
			String uid = s.store.user(r);
			JSONObject refused = refuse(s, uid, r.get("identifier"));
			if (refused != null) {
				return refused;
			}
			JSONArray items = new JSONArray();
			for (int i = 0; i < categories.length(); i++) {
				JSONObject c = categories.getJSONObject(i);
				int unread = 0;
				for (JSONObject n : notices(s, r.get("identifier"), c.getString("category_id"))) {
					unread += isRead(s, uid, n) ? 0 : 1;
				}
				items.put(new JSONObject().put("category_id", c.getString("category_id"))
						.put("title", c.getString("title")).put("unread_count", unread));
			}
			return StandInServer.ok().put("items", items);
		});

		// one category of a taxpayer's notices, newest first, a page at a time
		s.tax("push/get_message_list", r -> {
			String uid = s.store.user(r);
			JSONObject refused = refuse(s, uid, r.get("identifier"));
			if (refused != null) {
				return refused;
			}
			return page(s, uid, notices(s, r.get("identifier"), r.get("category_id")), r, categories, "message_id");
		});

		s.tax("push/get_message_detail", r -> detail(s, s.store.user(r), r.get("identifier"), r.get("message_id"), categories));

		// the user's messages (own and to everyone), newest first, a page at a time
		s.tax("message", r -> {
			String uid = s.store.user(r);
			if (uid == null) {
				return StandInServer.code(INVALID_USER, "用户身份失效");
			}
			List<JSONObject> all = messages(s, uid);
			int size = positive(r.get("pagesize"), 10), number = positive(r.get("pagenumber"), 1);
			JSONArray items = new JSONArray();
			for (int i = (number - 1) * size; i < Math.min(all.size(), number * size); i++) {
				JSONObject m = all.get(i);
				items.put(new JSONObject().put("notify_id", m.getString("id")).put("title", m.getString("title"))
						.put("content", m.getString("content")).put("date", String.valueOf(m.getLong("date"))));
			}
			return StandInServer.ok().put("items", items).put("total", all.size());
		});

		// one message of the user whose token this is (the app sends no user_id here)
		s.tax("user/message_detail", r -> {
			String uid = s.store.tokens.get(r.get("access_token"));
			if (uid == null) {
				return StandInServer.code(INVALID_USER, "用户身份失效");
			}
			for (JSONObject m : messages(s, uid)) {
				if (m.getString("id").equals(r.get("message_id"))) {
					return StandInServer.ok().put("title", m.getString("title")).put("content", m.getString("content"))
							.put("date", String.valueOf(m.getLong("date")));
				}
			}
			return StandInServer.code(10000, "消息不存在");
		});

		// the message tab's page: the deals, each image reporting a click through the app's bridge
		final JSONArray deals = seed.has("deals") ? seed.getJSONArray("deals") : new JSONArray();
		s.raw("/yhsc.jsp", r -> {
			StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
					+ "<meta name=\"viewport\" content=\"width=device-width\"><title>deals</title></head><body>");
			for (int i = 0; i < deals.length(); i++) {
				JSONObject d = deals.getJSONObject(i);
				html.append("<div class=\"deal\"><h3>").append(escape(d.getString("title"))).append("</h3><img src=\"")
						.append(escape(d.getString("image"))).append("\"/><p>").append(escape(d.getString("text")))
						.append("</p></div>");
			}
			html.append("<script>var imgs=document.getElementsByTagName('img');for(var i=0;i<imgs.length;i++){"
					+ "imgs[i].onclick=function(){window.webViewImageListener.onImageClick(this.src);};}</script>"
					+ "</body></html>");
			return StandInServer.Reply.html(html.toString());
		});
		for (int i = 0; i < deals.length(); i++) {
			String image = deals.getJSONObject(i).getString("image");
			s.raw(image, r -> new StandInServer.Reply(200, "image/png", PNG));
		}
	}

	/** Adds a notice of the tax office for a taxpayer ("0": for every user); returns its id. */
	public static String postNotice(StandInServer s, String taxpayerId, String categoryId, String title,
			String content, boolean push) {
		return addNotice(s, taxpayerId, categoryId, title, content, push, System.currentTimeMillis() / 1000);
	}

	/** Adds a message to a user ("*": to every user); returns its id. */
	public static String postMessage(StandInServer s, String uid, String title, String content) {
		return addMessage(s, uid, title, content, System.currentTimeMillis() / 1000);
	}

	private static String addNotice(StandInServer s, String taxpayerId, String categoryId, String title,
			String content, boolean push, long ctime) {
		String id = nextId(s);
		try {
			s.store.list("notices", taxpayerId).add(new JSONObject().put("id", id).put("taxpayer_id", taxpayerId)
					.put("category_id", categoryId).put("title", title).put("content", content)
					.put("push", push).put("ctime", ctime));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return id;
	}

	private static String addMessage(StandInServer s, String uid, String title, String content, long date) {
		String id = nextId(s);
		try {
			s.store.list("messages", uid).add(new JSONObject().put("id", id).put("title", title)
					.put("content", content).put("date", date));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return id;
	}

	private static String nextId(StandInServer s) {
		synchronized (s.store) {
			s.store.add("message_seq", 1);
			return String.valueOf(s.store.count("message_seq"));
		}
	}

	private static String taxpayerId(JSONObject t) {
		return t.optString("taxpayer_id", t.optString("identifier"));
	}

	/** Null when the user may read this taxpayer's notices: a live session and "0" or a bound taxpayer. */
	private static JSONObject refuse(StandInServer s, String uid, String taxpayerId) {
		if (uid == null) {
			return StandInServer.code(INVALID_USER, "用户身份失效");
		}
		if ("0".equals(taxpayerId)) {
			return null;
		}
		for (JSONObject t : snapshot(s.store.list("taxpayers", uid))) {
			if (taxpayerId(t).equals(taxpayerId)) {
				return null;
			}
		}
		return StandInServer.code(NOT_BOUND, "未绑定该纳税人");
	}

	/** A taxpayer's notices (of one category, or all when null), newest first. */
	private static List<JSONObject> notices(StandInServer s, String taxpayerId, String categoryId) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject n : snapshot(s.store.list("notices", taxpayerId))) {
			if (categoryId == null || categoryId.equals(n.optString("category_id"))) {
				out.add(n);
			}
		}
		Collections.reverse(out);
		Collections.sort(out, (a, b) -> Long.compare(b.optLong("ctime"), a.optLong("ctime")));
		return out;
	}

	private static List<JSONObject> messages(StandInServer s, String uid) {
		List<JSONObject> out = new ArrayList<JSONObject>(snapshot(s.store.list("messages", uid)));
		out.addAll(snapshot(s.store.list("messages", "*")));
		Collections.sort(out, (a, b) -> Long.compare(b.optLong("date"), a.optLong("date")));
		return out;
	}

	private static boolean isRead(StandInServer s, String uid, JSONObject n) {
		return s.store.count("notice_read:" + uid + ":" + n.optString("id")) > 0;
	}

	/** Unread notices of a taxpayer for the user: pushed ones, the others, or all (push null). */
	private static int unread(StandInServer s, String uid, String taxpayerId, Boolean push) {
		int count = 0;
		for (JSONObject n : notices(s, taxpayerId, null)) {
			if ((push == null || push == n.optBoolean("push")) && !isRead(s, uid, n)) {
				count++;
			}
		}
		return count;
	}

	private static JSONObject page(StandInServer s, String uid, List<JSONObject> all, StandInServer.Req r,
			JSONArray categories, String idKey) throws Exception {
		int size = positive(r.get("pagesize"), 10), number = positive(r.get("pagenumber"), 1);
		int end = Math.min(all.size(), number * size);
		JSONArray items = new JSONArray();
		for (int i = (number - 1) * size; i < end; i++) {
			JSONObject n = all.get(i);
			// is_unread: 0 unread, 1 read, as the lists draw it
			items.put(new JSONObject().put(idKey, n.getString("id")).put("title", n.getString("title"))
					.put("category_title", categoryTitle(categories, n.optString("category_id")))
					.put("content", summary(n.getString("content"))).put("is_unread", isRead(s, uid, n) ? 1 : 0)
					.put("isend", end >= all.size() ? 1 : 0).put("ctime", String.valueOf(n.getLong("ctime"))));
		}
		return StandInServer.ok().put("items", items).put("total", all.size());
	}

	private static JSONObject detail(StandInServer s, String uid, String taxpayerId, String id, JSONArray categories)
			throws Exception {
		if (taxpayerId.isEmpty()) {
			taxpayerId = "0";
		}
		JSONObject refused = refuse(s, uid, taxpayerId);
		if (refused != null) {
			return refused;
		}
		for (JSONObject n : notices(s, taxpayerId, null)) {
			if (n.getString("id").equals(id)) {
				s.store.set("notice_read:" + uid + ":" + id, 1);
				return StandInServer.ok().put("notify_id", id).put("title", n.getString("title"))
						.put("category_title", categoryTitle(categories, n.optString("category_id")))
						.put("ctime", String.valueOf(n.getLong("ctime"))).put("content", n.getString("content"));
			}
		}
		return StandInServer.code(10000, "通知不存在");
	}

	private static String categoryTitle(JSONArray categories, String id) {
		for (int i = 0; i < categories.length(); i++) {
			JSONObject c = categories.optJSONObject(i);
			if (c != null && id.equals(c.optString("category_id"))) {
				return c.optString("title");
			}
		}
		return "";
	}

	/** The text of an HTML notice, for the list rows. */
	private static String summary(String html) {
		String text = html.replaceAll("<[^>]*>", "").replaceAll("\\s+", " ").trim();
		return text.length() > 60 ? text.substring(0, 60) + "…" : text;
	}

	private static int positive(String v, int fallback) {
		try {
			int n = Integer.parseInt(v.trim());
			return n > 0 ? n : fallback;
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A 1x1 PNG for the deal pictures. */
	private static final byte[] PNG = java.util.Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");
}
