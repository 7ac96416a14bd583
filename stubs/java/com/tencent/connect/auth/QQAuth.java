// Stand-in for the Tencent QQ connect SDK (no registry serves it). It keeps the session of each app
// id in this process, shared by every QQAuth and Tencent instance for that id; Tencent.login fills
// it and logout clears it.
package com.tencent.connect.auth;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class QQAuth {

	private static final Map<String, QQToken> SESSIONS = new HashMap<String, QQToken>();

	private final QQToken token;

	private QQAuth(QQToken token) {
		this.token = token;
	}

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth(session(appId));
	}

	/** 本进程内该 appId 的会话（Tencent 登录时写入） */
	public static synchronized QQToken session(String appId) {
		QQToken t = SESSIONS.get(appId);
		if (t == null) {
			t = new QQToken(appId);
			SESSIONS.put(appId, t);
		}
		return t;
	}

	/** 登录成功时由 Tencent 调用 */
	public static void setSession(String appId, String openId, String accessToken, long expiresIn) {
		session(appId).set(openId, accessToken, expiresIn);
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}

	public QQToken getQQToken() {
		return token;
	}

	public void logout(Context context) {
		token.clear();
	}
}
