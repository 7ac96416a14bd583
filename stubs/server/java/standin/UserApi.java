/* Part of the backend stand-in: user accounts: login, register, codes, profile, password, logout. */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * Accounts, seeded from seed-user.json, keyed by user_id: phone_number (the login phone; empty for
 * a QQ or Weibo account until a phone is bound), password (the MD5 the app sends), user_name, sex
 * (1 男, 2 女, 0 unknown), identity (1 tax staff, 0 taxpayer), telphone (the bound phone), pic (the
 * avatar's path under the domain, served by this stand-in), and for QQ/Weibo accounts flag and
 * account (the account_number the app sends for them).
 * SMS codes: get_verification_code issues a 6-digit code per phone and keeps it in the store's
 * counter "sms:&lt;phone&gt;" (0 = none; a test reads it there as the phone would receive it); the
 * app also expects it echoed in the answer, since some screens compare it themselves. register,
 * forget_password, bind_telphone and a phone change in update_userinfo use it up.
 * Sessions: login puts a new token into store.tokens and drops the user's older ones (the screens
 * answer 1304 with "logged in elsewhere").
 * Feedback sent from the settings screens goes to store.list("opinions", uid), one entry a message
 * with the fields the feedback list reads: opinion_id, category_name, title, opinion_content,
 * opinion_reply, ctime (seconds), is_unread; opinion_list pages them and opinion_detail gives one.
 */
class UserApi {

	static final int BAD_PHONE = 1300;
	/** UserCenterSetBoundActivity toasts "无效的验证码" for it. */
	static final int BAD_CODE = 1301;
	static final int PHONE_TAKEN = 1302;
	static final int BAD_LOGIN = 1303;
	/** the screens toast "您已在其他终端登录" or the message for it. */
	static final int NOT_LOGGED_IN = 1304;
	static final int BAD_OLD_PASSWORD = 1305;
	static final int NO_ACCOUNT = 1306;
	static final int MISSING = 1307;

	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final String AVATAR_SUFFIX = "_avatar.jpg";
	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(final StandInServer s) {
		final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
		final Map<String, byte[]> avatars = new ConcurrentHashMap<String, byte[]>();
		try {
			JSONArray seed = s.store.seed("user").optJSONArray("users");
			for (int i = 0; seed != null && i < seed.length(); i++) {
				JSONObject u = new JSONObject(seed.getJSONObject(i).toString());
				String png = (String) u.remove("avatar_png");
				if (png != null) {
					avatars.put(u.getString("user_id"), Base64.getDecoder().decode(png));
					u.put("pic", avatarPath(u.getString("user_id")));
				}
				users.put(u.getString("user_id"), u);
			}
		} catch (JSONException e) {
			throw new IllegalStateException("seed-user.json", e);
		}

		// phone_number, type (1 register, 2 reset password, 3 bind or change phone) -> a new code
		s.tax("get_verification_code", r -> {
			String phone = r.get("phone_number").trim();
			if (!MOBILE.matcher(phone).matches()) {
				return StandInServer.code(BAD_PHONE, "手机号格式不正确");
			}
			synchronized (users) {
				JSONObject owner = byPhone(users, phone);
				if ("2".equals(r.get("type"))) {
					if (owner == null) {
						return StandInServer.code(NO_ACCOUNT, "该手机号尚未注册");
					}
				} else if (owner != null || boundTo(users, phone) != null) {
					return StandInServer.code(PHONE_TAKEN, "1".equals(r.get("type")) ? "该手机号已注册" : "该手机号已被使用");
				}
			}
			int code = 100000 + RANDOM.nextInt(900000);
			s.store.set("sms:" + phone, code);
			return StandInServer.ok().put("phone_number", phone).put("verification_code", String.valueOf(code));
		});

		// phone_number, user_name, virification_code, sex, password (MD5), city_id, identity -> user_id
		s.tax("register", r -> {
			String phone = r.get("phone_number").trim();
			if (!MOBILE.matcher(phone).matches()) {
				return StandInServer.code(BAD_PHONE, "手机号格式不正确");
			}
			if (r.get("user_name").trim().isEmpty() || r.get("password").isEmpty()) {
				return StandInServer.code(MISSING, "请填写姓名和密码");
			}
			synchronized (users) {
				if (byPhone(users, phone) != null) {
					return StandInServer.code(PHONE_TAKEN, "该手机号已注册");
				}
				if (!useCode(s, phone, r.get("virification_code"))) {
					return StandInServer.code(BAD_CODE, "验证码错误");
				}
				JSONObject u = new JSONObject().put("user_id", nextId(users)).put("phone_number", phone)
						.put("password", r.get("password").toLowerCase()).put("user_name", r.get("user_name").trim())
						.put("sex", r.get("sex")).put("identity", "0".equals(r.get("identity")) ? "0" : "1")
						.put("telphone", phone).put("city_id", r.get("city_id"));
				users.put(u.getString("user_id"), u);
				return StandInServer.ok().put("user_id", u.getString("user_id"));
			}
		});

		// user_name, sex, account_number (the QQ token or Weibo id), flag (2 QQ, 4 Weibo), city_id:
		// makes or updates the account that user_login with the same account_number and flag opens
		s.tax("user_login_qq", r -> {
			String flag = r.get("flag");
			String account = r.get("account_number");
			if (account.isEmpty() || !("2".equals(flag) || "4".equals(flag))) {
				return StandInServer.code(MISSING, "授权信息不完整");
			}
			synchronized (users) {
				JSONObject u = byAccount(users, flag, account);
				if (u == null) {
					u = new JSONObject().put("user_id", nextId(users)).put("phone_number", "").put("password", "")
							.put("identity", "0").put("telphone", "").put("flag", flag).put("account", account);
					users.put(u.getString("user_id"), u);
				}
				u.put("user_name", r.get("user_name")).put("sex", r.get("sex")).put("city_id", r.get("city_id"));
				return StandInServer.ok().put("user_id", u.getString("user_id"));
			}
		});

		// account_number, password (MD5; flag 1) or the QQ/Weibo account (flag 2/4), device_token,
		// push_id, client_type, city_id -> a new session and the profile
		s.tax("user_login", r -> {
			String flag = r.get("flag").isEmpty() ? "1" : r.get("flag");
			String account = r.get("account_number").trim();
			JSONObject u;
			synchronized (users) {
				if ("1".equals(flag)) {
					if (!MOBILE.matcher(account).matches()) {
						return StandInServer.code(BAD_PHONE, "手机号格式不正确");
					}
					u = byPhone(users, account);
					if (u == null || !u.getString("password").equalsIgnoreCase(r.get("password"))) {
						return StandInServer.code(BAD_LOGIN, "手机号或密码错误");
					}
				} else {
					u = byAccount(users, flag, account);
					if (u == null) {
						return StandInServer.code(BAD_LOGIN, "请先授权登录");
					}
				}
				u.put("device_token", r.get("device_token")).put("push_id", r.get("push_id"));
				if (!r.get("city_id").isEmpty()) {
					u.put("city_id", r.get("city_id"));
				}
			}
			String uid = u.getString("user_id");
			s.store.tokens.values().removeIf(uid::equals);
			String token = UUID.randomUUID().toString().replace("-", "");
			s.store.tokens.put(token, uid);
			String sex = u.optString("sex");
			return StandInServer.ok().put("user_id", uid).put("access_token", token).put("expires_in", "2592000")
					.put("user_name", u.optString("user_name")).put("pic", u.optString("pic"))
					.put("sex", "1".equals(sex) ? "男" : "2".equals(sex) ? "女" : "")
					.put("identity", u.optString("identity")).put("phone_number", u.optString("phone_number"));
		});

		// phone_number, virification_code, password (MD5) -> the new password
		s.tax("forget_password", r -> {
			String phone = r.get("phone_number").trim();
			if (r.get("password").isEmpty()) {
				return StandInServer.code(MISSING, "请填写新密码");
			}
			synchronized (users) {
				JSONObject u = byPhone(users, phone);
				if (u == null) {
					return StandInServer.code(NO_ACCOUNT, "该手机号尚未注册");
				}
				if (!useCode(s, phone, r.get("virification_code"))) {
					return StandInServer.code(BAD_CODE, "验证码错误");
				}
				u.put("password", r.get("password").toLowerCase());
			}
			return StandInServer.ok();
		});

		// user_id, access_token, old_password, new_password (MD5)
		s.tax("update_password", r -> {
			JSONObject me = account(s, users, r);
			if (me == null) {
				return StandInServer.code(NOT_LOGGED_IN, "用户身份失效，请重新登录");
			}
			synchronized (users) {
				if (!me.getString("password").equalsIgnoreCase(r.get("old_password"))) {
					return StandInServer.code(BAD_OLD_PASSWORD, "原密码错误");
				}
				if (r.get("new_password").isEmpty()) {
					return StandInServer.code(MISSING, "请填写新密码");
				}
				me.put("password", r.get("new_password").toLowerCase());
			}
			return StandInServer.ok();
		});

		// access_token, user_id, user_name
		s.tax("update_username", r -> {
			JSONObject me = account(s, users, r);
			if (me == null) {
				return StandInServer.code(NOT_LOGGED_IN, "用户身份失效，请重新登录");
			}
			String name = r.get("user_name").trim();
			if (name.isEmpty()) {
				return StandInServer.code(MISSING, "请填写姓名");
			}
			synchronized (users) {
				me.put("user_name", name);
			}
			return StandInServer.ok().put("user_name", name);
		});

		// multipart: access_token, user_id, user_name, phone_number, virification_code (needed
		// when the phone changes), file (the avatar, optional)
		s.tax("update_userinfo", r -> {
			JSONObject me = account(s, users, r);
			if (me == null) {
				return StandInServer.code(NOT_LOGGED_IN, "用户身份失效，请重新登录");
			}
			String name = r.get("user_name").trim();
			String phone = r.get("phone_number").trim();
			if (name.isEmpty()) {
				return StandInServer.code(MISSING, "请输入昵称");
			}
			if (!MOBILE.matcher(phone).matches()) {
				return StandInServer.code(BAD_PHONE, "手机号格式不正确");
			}
			String uid = me.getString("user_id");
			synchronized (users) {
				if (!phone.equals(me.optString("phone_number"))) {
					JSONObject other = byPhone(users, phone);
					if (other == null) {
						other = boundTo(users, phone);
					}
					if (other != null && other != me) {
						return StandInServer.code(PHONE_TAKEN, "该手机号已被使用");
					}
					if (!useCode(s, phone, r.get("virification_code"))) {
						return StandInServer.code(BAD_CODE, "验证码错误");
					}
					me.put("phone_number", phone).put("telphone", phone);
				}
				me.put("user_name", name);
				byte[] file = r.files.get("file");
				if (file != null && file.length > 0) {
					avatars.put(uid, file);
					me.put("pic", avatarPath(uid));
				}
			}
			return StandInServer.ok().put("message", "保存成功").put("user_name", name).put("phone_number", phone)
					.put("avatar_url", me.optString("pic").isEmpty() ? "" : s.domain() + me.optString("pic"));
		});

		// user_id, access_token, phone_number, virification_code -> the bound phone
		s.tax("bind_telphone", r -> {
			JSONObject me = account(s, users, r);
			if (me == null) {
				return StandInServer.code(NOT_LOGGED_IN, "您已在其他终端登录");
			}
			String phone = r.get("phone_number").trim();
			if (!MOBILE.matcher(phone).matches()) {
				return StandInServer.code(BAD_PHONE, "手机号格式不正确");
			}
			synchronized (users) {
					JSONObject other = byPhone(users, phone);
				if (other == null) {
					other = boundTo(users, phone);
				}
				if (other != null && other != me) {
					return StandInServer.code(PHONE_TAKEN, "该手机号已被使用");
				}
				if (!useCode(s, phone, r.get("virification_code"))) {
					return StandInServer.code(BAD_CODE, "无效的验证码");
				}
				me.put("telphone", phone);
				if (me.optString("phone_number").isEmpty()) {
					me.put("phone_number", phone);
				}
			}
			return StandInServer.ok().put("phone_number", phone);
		});

		// access_token, user_id, device_token: ends the session
		s.tax("logout", r -> {
			if (s.store.user(r) == null) {
				return StandInServer.code(NOT_LOGGED_IN, "用户身份失效");
			}
			s.store.tokens.remove(r.get("access_token"));
			JSONObject me = account(s, users, r);
			if (me != null) {
				me.put("device_token", "");
			}
			return StandInServer.ok();
		});

		// multipart: user_id, file -> the user's new avatar
		s.upload("file_upload_for_app.jsp", r -> {
			byte[] file = r.files.get("file");
			String uid = r.get("user_id");
			synchronized (users) {
				if (!users.containsKey(uid)) {
					return StandInServer.code(NO_ACCOUNT, "用户不存在");
				}
				if (file == null || file.length == 0) {
					return StandInServer.code(MISSING, "没有上传的文件");
				}
				avatars.put(uid, file);
				users.get(uid).put("pic", avatarPath(uid));
			}
			return StandInServer.ok().put("url", s.domain() + avatarPath(uid));
		});

		// the avatars, at <domain>/upload/avatar/<uid>_avatar.jpg
		s.raw(AVATAR_SUFFIX, r -> {
			String name = r.path.substring(r.path.lastIndexOf('/') + 1);
			byte[] img = avatars.get(name.substring(0, name.length() - AVATAR_SUFFIX.length()));
			if (img == null) {
				return new StandInServer.Reply(404, "text/plain", new byte[0]);
			}
			return new StandInServer.Reply(200, img.length > 3 && img[1] == 'P' ? "image/png" : "image/jpeg", img);
		});

		// feedback: from UserCenterSetSuggestFeedbackActivity (cloud, with province and app_name)
		// and from SuggestFeekbackActivity (tax service)
		StandInServer.Json feedback = r -> {
			String uid = s.store.user(r);
			if (uid == null) {
				return StandInServer.code(NOT_LOGGED_IN, "用户身份失效，请重新登录");
			}
			String content = r.get("content").trim();
			if (content.isEmpty()) {
				return StandInServer.code(MISSING, "请填写反馈内容");
			}
			List<JSONObject> opinions = s.store.list("opinions", uid);
			synchronized (opinions) {
				opinions.add(0, new JSONObject().put("opinion_id", uid + "-" + (opinions.size() + 1))
						.put("category_name", "意见反馈")
						.put("title", content.length() > 20 ? content.substring(0, 20) : content)
						.put("opinion_content", content).put("opinion_reply", "")
						.put("ctime", (int) (System.currentTimeMillis() / 1000)).put("is_unread", 1)
						.put("app_name", r.get("app_name")));
			}
			return StandInServer.ok().put("message", "感谢您的反馈");
		};
		s.cloud("feed_back", feedback);
		s.tax("app/feed_back", feedback);

		// access_token, user_id, pagesize, pagenumber -> items[]: a page of the user's feedback, newest first
		s.tax("opinion_list", r -> {
			String uid = s.store.user(r);
			if (uid == null) {
				return StandInServer.code(NOT_LOGGED_IN, "用户身份失效，请重新登录");
			}
			List<JSONObject> page = Json.page(Json.snapshot(s.store.list("opinions", uid)), r);
			return StandInServer.ok().put("items", new JSONArray(page));
		});

		// access_token, opinion_id -> that feedback of the session's user at the top level; 10000 when none
		s.tax("opinion_detail", r -> {
			String uid = s.store.tokens.get(r.get("access_token"));
			if (uid == null) {
				return StandInServer.code(NOT_LOGGED_IN, "用户身份失效，请重新登录");
			}
			for (JSONObject o : Json.snapshot(s.store.list("opinions", uid))) {
				if (o.optString("opinion_id").equals(r.get("opinion_id"))) {
					return new JSONObject(o.toString()).put("code", 0).put("message", "ok");
				}
			}
			return StandInServer.code(10000, "没有该反馈");
		});
	}

	/** The account a request acts for: null when its session is not live or has no account here. */
	private static JSONObject account(StandInServer s, Map<String, JSONObject> users, StandInServer.Req r) {
		String uid = s.store.user(r);
		synchronized (users) {
			return uid == null ? null : users.get(uid);
		}
	}

	/** The path, under the domain, that an avatar is served at. */
	static String avatarPath(String uid) {
		return "/upload/avatar/" + uid + AVATAR_SUFFIX;
	}

	/** true (and the code used up) when code is the one last issued for phone. */
	private static boolean useCode(StandInServer s, String phone, String code) {
		int issued = s.store.count("sms:" + phone);
		if (issued == 0 || !String.valueOf(issued).equals(code.trim())) {
			return false;
		}
		s.store.set("sms:" + phone, 0);
		return true;
	}

	private static JSONObject byPhone(Map<String, JSONObject> users, String phone) {
		for (JSONObject u : users.values()) {
			if (!phone.isEmpty() && phone.equals(u.optString("phone_number"))) {
				return u;
			}
		}
		return null;
	}

	private static JSONObject boundTo(Map<String, JSONObject> users, String phone) {
		for (JSONObject u : users.values()) {
			if (!phone.isEmpty() && phone.equals(u.optString("telphone"))) {
				return u;
			}
		}
		return null;
	}

	private static JSONObject byAccount(Map<String, JSONObject> users, String flag, String account) {
		for (JSONObject u : users.values()) {
			if (flag.equals(u.optString("flag")) && account.equals(u.optString("account"))) {
				return u;
			}
		}
		return null;
	}

	private static String nextId(Map<String, JSONObject> users) {
		int max = 1000;
		for (String id : users.keySet()) {
			try {
				max = Math.max(max, Integer.parseInt(id));
			} catch (NumberFormatException ignore) {
			}
		}
		return String.valueOf(max + 1);
	}
}
