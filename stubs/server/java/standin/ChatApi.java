/* Part of the backend stand-in: online consultation: guided Q&A, offices, questions, replies. */
package standin;

import static standin.Json.*;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The guided Q&amp;A (小e) walks seed-chat.json's categories and topics step by step; a question it
 * cannot answer is handed to the city's office. Live consultations keep, per user, sessions in the
 * store list "chat_sessions" ({session_id, tax_id, tax_name, category 1 小e / 2 office chat, title,
 * content = latest reply, ctime, isreply, isread}) and messages in "chat_messages" ({message_id,
 * session_id, is_question, ctime, user_id, content_list[{content, type 1 text / 2 image / 3 voice,
 * voice_time}], read}). An office's reply counts in "chat_unread:&lt;uid&gt;" until the user sees it.
 */
public class ChatApi {

	static final String SESSIONS = "chat_sessions";
	static final String MESSAGES = "chat_messages";

	static void register(final StandInServer s) {
		final JSONObject seed = s.store.seed("chat");
		final JSONObject echat = seed.optJSONObject("echat");
		final List<JSONObject> offices = list(seed.optJSONArray("offices"));
		final String greeting = seed.optString("greeting");
		// 小e's pending question (and files sent with it) per user
		final Map<String, JSONObject> pending = new ConcurrentHashMap<String, JSONObject>();
		// uploaded files by path
		final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

		for (final JSONObject t : list(echat.optJSONArray("topics"))) {
			s.raw(topicUrl(t), r -> StandInServer.Reply.html("<html><head><meta charset=\"utf-8\"><title>"
					+ t.getString("title") + "</title></head><body><h3>" + t.getString("title") + "</h3><p>"
					+ t.getString("answer") + "</p></body></html>"));
		}
		for (final String ext : new String[] { "jpg", "wav", "mp3" }) {
			s.raw("_consult." + ext, r -> {
				byte[] b = files.get(r.path.substring(r.path.indexOf("/upload/consult/")));
				return b == null ? new StandInServer.Reply(404, "text/plain", new byte[0])
						: new StandInServer.Reply(200, "jpg".equals(ext) ? "image/jpeg" : "audio/" + ext, b);
			});
		}

		s.tax("echat_question", r -> {
			String uid = s.store.user(r);
			String key = uid == null ? "token:" + r.get("access_token") : uid;
			String step = r.get("step");
			JSONObject category = find(list(echat.optJSONArray("categories")), "category_id", r.get("category_id"));
			if ("1".equals(step) && category != null) {
				JSONArray items = new JSONArray();
				for (JSONObject t : list(echat.optJSONArray("topics"))) {
					if (t.getString("category_id").equals(category.getString("category_id"))) {
						items.put(topic(t));
					}
				}
				// a new question in this category starts; files sent before the text go with it
				pending.put(key, new JSONObject().put("category_id", category.getString("category_id"))
						.put("question", "").put("files", new JSONArray()));
				return reply("1", category, "以下是“" + category.getString("title")
						+ "”的常见问题，点击查看解答；也可以直接输入您的问题：", "", items);
			}
			if ("2".equals(step) && category != null) {
				String question = r.get("content").trim();
				JSONObject p = pending.get(key);
				if (p == null || !category.getString("category_id").equals(p.optString("category_id"))) {
					p = new JSONObject().put("category_id", category.getString("category_id")).put("files", new JSONArray());
					pending.put(key, p);
				}
				p.put("question", question);
				JSONArray items = new JSONArray();
				for (JSONObject t : list(echat.optJSONArray("topics"))) {
					if (t.getString("category_id").equals(category.getString("category_id")) && matches(t, question)) {
						items.put(topic(t));
					}
				}
				return reply("2", category, "为您找到以下相关问题：", "", items);
			}
			if ("3".equals(step)) {
				JSONObject p = pending.get(key);
				if (uid == null) {
					return reply("3", category, "请先登录，再把问题提交给税局。", "", null);
				}
				if (p == null || (p.optString("question").isEmpty() && p.getJSONArray("files").length() == 0)) {
					return reply("3", category, "没有待提交的问题，请先输入您的问题。", "", null);
				}
				JSONObject office = cityOffice(offices, r.get("city_id"));
				if (office == null) {
					return StandInServer.code(10000, "本市没有受理咨询的税局");
				}
				String question = p.getString("question");
				JSONArray contents = question.isEmpty() ? new JSONArray() : new JSONArray().put(text(question));
				JSONArray sent = p.getJSONArray("files");
				for (int i = 0; i < sent.length(); i++) {
					contents.put(sent.get(i));
				}
				JSONObject session = newSession(s, uid, office, "1", question.isEmpty() ? "[附件]" : question);
				addMessage(s, uid, session, "1", contents);
				pending.remove(key);
				return reply("3", category, "您的问题已提交给" + office.getString("tax_name")
						+ "，答复后可在“我的咨询”中查看。回复任意内容重新开始咨询。", "", null);
			}
			if ("4".equals(step)) {
				JSONObject t = find(list(echat.optJSONArray("topics")), "id", r.get("content"));
				pending.remove(key);
				return reply("4", category, "", t == null ? "感谢您的反馈，回复任意内容重新开始咨询。"
						: "很高兴“" + t.getString("title") + "”解决了您的问题，回复任意内容重新开始咨询。", null);
			}
			// step 0 (or a category that does not exist): the welcome and the categories to choose from
			JSONArray items = new JSONArray();
			for (JSONObject c : list(echat.optJSONArray("categories"))) {
				items.put(new JSONObject().put("type", 1).put("category_id", c.getString("category_id"))
						.put("content", c.getString("content")).put("value", c.getString("value")));
			}
			return reply("0", null, echat.getString("content_header"), echat.getString("welcome_content"), items);
		});

		// offices of the user's bound taxpayers (by the region in the taxpayer identifier) and the city's others
		s.tax("get_tax_list", r -> {
			String uid = s.store.user(r);
			if (uid == null) {
				return StandInServer.code(10119, "用户身份失效");
			}
			List<JSONObject> bound = new ArrayList<JSONObject>();
			for (JSONObject taxpayer : Json.snapshot(s.store.list("taxpayers", uid))) {
				JSONObject office = officeOf(offices, taxpayer.optString("identifier"));
				if (office != null && !bound.contains(office)) {
					bound.add(office);
				}
			}
			JSONArray boundItems = new JSONArray(), nearbyItems = new JSONArray();
			for (JSONObject o : bound) {
				boundItems.put(office(o));
			}
			for (JSONObject o : offices) {
				if (!bound.contains(o) && (o.getString("city_id").equals(r.get("city_id"))
						|| (!r.get("city_name").isEmpty() && o.getString("tax_name").startsWith(r.get("city_name"))))) {
					nearbyItems.put(office(o));
				}
			}
			if (boundItems.length() == 0 && nearbyItems.length() == 0) {
				return StandInServer.code(10000, "没有可咨询的税局");
			}
			return StandInServer.ok().put("bound_items", boundItems).put("nearby_items", nearbyItems);
		});

		// empty content opens the chat with the office's greeting; other text is a question in the open session
		s.tax("create_question", r -> {
			String uid = s.store.user(r);
			if (uid == null) {
				return StandInServer.code(10119, "用户身份失效");
			}
			JSONObject office = find(offices, "tax_id", r.get("tax_id"));
			if (office == null) {
				return StandInServer.code(10000, "没有该税局");
			}
			String content = r.get("content");
			JSONObject answer = StandInServer.ok().put("user_id", uid).put("tax_id", office.getString("tax_id"))
					.put("ctime", String.valueOf(Json.now()));
			if (content.isEmpty()) {
				return answer.put("question_id", "").put("content", String.format(greeting, office.getString("tax_name")));
			}
			if (content.trim().isEmpty()) {
				return StandInServer.code(10001, "咨询内容不能为空");
			}
			JSONObject session = openSession(s, uid, office, content.trim());
			JSONObject m = addMessage(s, uid, session, "1", new JSONArray().put(text(content.trim())));
			return answer.put("question_id", m.getString("message_id")).put("content", content.trim());
		});

		// a photo (file_type 1) or a voice message (2); tax_id 0 = for 小e's pending question
		s.upload("file_upload_for_consult.jsp", r -> {
			String uid = s.store.user(r);
			if (uid == null) {
				return StandInServer.code(10119, "用户身份失效");
			}
			byte[] data = r.files.get("file");
			String fileType = r.get("file_type");
			if (data == null || data.length == 0 || !("1".equals(fileType) || "2".equals(fileType))) {
				return StandInServer.code(10001, "没有上传的文件");
			}
			String ext = "1".equals(fileType) ? "jpg" : (data.length > 4 && "RIFF".equals(new String(data, 0, 4,
					StandardCharsets.ISO_8859_1)) ? "wav" : "mp3");
			String path = "/upload/consult/" + seq(s) + "_consult." + ext;
			JSONObject item = new JSONObject().put("content", path).put("type", "1".equals(fileType) ? "2" : "3")
					.put("voice_time", "2".equals(fileType) ? r.get("voice_time") : "");
			if ("0".equals(r.get("tax_id")) || r.get("tax_id").isEmpty()) {
				JSONObject p = pending.get(uid);
				if (p == null) {
					return StandInServer.code(10001, "请先输入您的问题");
				}
				p.getJSONArray("files").put(item);
			} else {
				JSONObject office = find(offices, "tax_id", r.get("tax_id"));
				if (office == null) {
					return StandInServer.code(10000, "没有该税局");
				}
				JSONObject session = openSession(s, uid, office, "1".equals(fileType) ? "[图片]" : "[语音]");
				addMessage(s, uid, session, "1", new JSONArray().put(item));
			}
			files.put(path, data);
			return StandInServer.ok().put("file_url", path);
		});

		// the open consultation with one office, oldest first; the replies it hands out are now read
		s.tax("get_message_list", r -> {
			String uid = s.store.user(r);
			if (uid == null) {
				return StandInServer.code(10119, "用户身份失效");
			}
			JSONObject session = findSession(s, uid, r.get("tax_id"), "2");
			List<JSONObject> msgs = session == null ? new ArrayList<JSONObject>() : messages(s, uid, session);
			return StandInServer.ok().put("items", items(s, uid, session, msgs));
		});

		s.tax("get_question_history_list", r -> {
			String uid = s.store.user(r);
			if (uid == null) {
				return StandInServer.code(10119, "用户身份失效");
			}
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject session : Json.snapshot(s.store.list(SESSIONS, uid))) {
				if (r.get("category").isEmpty() || session.getString("category").equals(r.get("category"))) {
					found.add(session);
				}
			}
			Collections.sort(found, (x, y) -> Long.compare(y.optLong("ctime"), x.optLong("ctime")));
			JSONArray items = new JSONArray();
			for (JSONObject session : Json.page(found, r)) {
				items.put(new JSONObject().put("session_id", session.getString("session_id"))
						.put("title", session.getString("title")).put("content", session.getString("content"))
						.put("ctime", session.getLong("ctime")).put("isreply", session.getString("isreply"))
						.put("isread", session.getString("isread")));
			}
			return StandInServer.ok().put("items", items);
		});

		s.tax("get_question_history_detail", r -> {
			String uid = s.store.user(r);
			if (uid == null) {
				return StandInServer.code(10119, "用户身份失效");
			}
			JSONObject session = find(Json.snapshot(s.store.list(SESSIONS, uid)), "session_id", r.get("session_id"));
			if (session == null) {
				return StandInServer.code(10000, "没有该咨询");
			}
			return StandInServer.ok().put("items", items(s, uid, session, Json.page(messages(s, uid, session), r)));
		});
	}

	/**
	 * An office answers the user's latest consultation with it (what the office's staff do on their
	 * side): the reply waits, unread, until the app fetches it.
	 */
	public static void reply(StandInServer s, String uid, String taxId, String content) throws Exception {
		JSONObject session = null;
		for (JSONObject x : Json.snapshot(s.store.list(SESSIONS, uid))) {
			if (x.getString("tax_id").equals(taxId) && (session == null || x.getLong("ctime") >= session.getLong("ctime"))) {
				session = x;
			}
		}
		if (session == null) {
			throw new IllegalStateException("no consultation of " + uid + " with " + taxId);
		}
		addMessage(s, uid, session, "0", new JSONArray().put(text(content)));
		session.put("content", content).put("isreply", "1").put("isread", "0");
		s.store.add("chat_unread:" + uid, 1);
	}

	private static JSONArray items(StandInServer s, String uid, JSONObject session, List<JSONObject> msgs) throws Exception {
		JSONArray items = new JSONArray();
		for (JSONObject m : msgs) {
			items.put(new JSONObject().put("message_id", m.getString("message_id")).put("is_question", m.getString("is_question"))
					.put("ctime", m.getLong("ctime")).put("user_id", m.getString("user_id"))
					.put("content_list", m.getJSONArray("content_list")));
			if ("0".equals(m.getString("is_question")) && !m.optBoolean("read")) {
				m.put("read", true);
				s.store.add("chat_unread:" + uid, -1);
			}
		}
		if (session != null && !msgs.isEmpty()) {
			boolean unread = false;
			for (JSONObject m : messages(s, uid, session)) {
				unread |= "0".equals(m.getString("is_question")) && !m.optBoolean("read");
			}
			session.put("isread", unread ? "0" : "1");
		}
		return items;
	}

	private static JSONObject reply(String step, JSONObject category, String header, String welcome, JSONArray items)
			throws Exception {
		JSONObject o = StandInServer.ok().put("step", step)
				.put("category_id", category == null ? "0" : category.getString("category_id"))
				.put("welcome_content", welcome).put("content_header", header).put("content_footer", "");
		return items == null ? o : o.put("items", items);
	}

	private static JSONObject topic(JSONObject t) throws Exception {
		return new JSONObject().put("type", 4).put("category_id", t.getString("id"))
				.put("article_title", t.getString("title")).put("url", topicUrl(t));
	}

	private static boolean matches(JSONObject t, String question) {
		if (question.isEmpty()) {
			return false;
		}
		if (t.optString("title").contains(question)) {
			return true;
		}
		JSONArray words = t.optJSONArray("keywords");
		for (int i = 0; words != null && i < words.length(); i++) {
			if (question.contains(words.optString(i))) {
				return true;
			}
		}
		return false;
	}

	private static String topicUrl(JSONObject t) {
		return "/echat/answer/" + t.optString("id") + ".html";
	}

	private static JSONObject text(String content) throws Exception {
		return new JSONObject().put("content", content).put("type", "1").put("voice_time", "");
	}

	private static JSONObject office(JSONObject o) throws Exception {
		return new JSONObject().put("tax_id", o.getString("tax_id")).put("tax_name", o.getString("tax_name"))
				.put("is_online", o.getString("is_online"));
	}

	/** The office whose region is the longest prefix of the region code in a taxpayer identifier. */
	private static JSONObject officeOf(List<JSONObject> offices, String identifier) {
		String id = identifier.trim();
		// unified social credit code (18): region at 3-8; old taxpayer number (15, 20): region first
		String region = id.length() == 18 ? id.substring(2, 8) : id.length() >= 6 ? id.substring(0, 6) : "";
		JSONObject best = null;
		for (JSONObject o : offices) {
			String r = o.optString("region");
			if (!region.isEmpty() && region.startsWith(r) && (best == null || r.length() > best.optString("region").length())) {
				best = o;
			}
		}
		return best;
	}

	private static JSONObject cityOffice(List<JSONObject> offices, String cityId) {
		for (JSONObject o : offices) {
			if (o.optString("region").equals(cityId)) {
				return o;
			}
		}
		return null;
	}

	private static JSONObject findSession(StandInServer s, String uid, String taxId, String category) {
		for (JSONObject x : Json.snapshot(s.store.list(SESSIONS, uid))) {
			if (x.optString("tax_id").equals(taxId) && x.optString("category").equals(category)) {
				return x;
			}
		}
		return null;
	}

	private static JSONObject openSession(StandInServer s, String uid, JSONObject office, String title) throws Exception {
		synchronized (s.store.list(SESSIONS, uid)) {
			JSONObject x = findSession(s, uid, office.getString("tax_id"), "2");
			return x != null ? x : newSession(s, uid, office, "2", title);
		}
	}

	private static JSONObject newSession(StandInServer s, String uid, JSONObject office, String category, String title)
			throws Exception {
		JSONObject x = new JSONObject().put("session_id", String.valueOf(seq(s))).put("tax_id", office.getString("tax_id"))
				.put("tax_name", office.getString("tax_name")).put("category", category).put("title", title)
				.put("content", "").put("ctime", Json.now()).put("isreply", "0").put("isread", "1");
		s.store.list(SESSIONS, uid).add(x);
		return x;
	}

	private static JSONObject addMessage(StandInServer s, String uid, JSONObject session, String isQuestion, JSONArray contents)
			throws Exception {
		long now = Json.now();
		JSONObject m = new JSONObject().put("message_id", String.valueOf(seq(s))).put("session_id", session.getString("session_id"))
				.put("is_question", isQuestion).put("ctime", now).put("user_id", "1".equals(isQuestion) ? uid : session.getString("tax_id"))
				.put("content_list", contents).put("read", "1".equals(isQuestion));
		s.store.list(MESSAGES, uid).add(m);
		session.put("ctime", now);
		return m;
	}

	private static List<JSONObject> messages(StandInServer s, String uid, JSONObject session) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject m : Json.snapshot(s.store.list(MESSAGES, uid))) {
			if (m.optString("session_id").equals(session.optString("session_id"))) {
				l.add(m);
			}
		}
		return l;
	}

	private static int seq(StandInServer s) {
		synchronized (s.store) {
			s.store.add("chat_seq", 1);
			return 1000 + s.store.count("chat_seq");
		}
	}

	private static JSONObject find(List<JSONObject> l, String key, String value) {
		for (JSONObject o : l) {
			if (o.optString(key).equals(value)) {
				return o;
			}
		}
		return null;
	}
}
