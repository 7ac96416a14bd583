// Stand-in for the Tencent QQ connect SDK (no registry serves it). getUserInfo answers, on the main
// looper, as the get_user_info API does. With a valid session: ret 0, nickname (system property
// tencent.qq.nickname, default "QQ用户"), gender (tencent.qq.gender, default "男") and the avatar
// URLs figureurl, figureurl_1, figureurl_2, figureurl_qq_1, figureurl_qq_2, built from
// tencent.qq.avatar (default http://qzapp.qlogo.example/qzapp/<appid>/<openid>) plus /30, /50,
// /100, /40, /100. Without one: ret 100016 (access token check failed).
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onComplete(answer());
				}
			}
		});
	}

	private JSONObject answer() {
		JSONObject json = new JSONObject();
		try {
			if (token == null || !token.isSessionValid()) {
				json.put("ret", 100016);
				json.put("msg", "access token check failed");
				return json;
			}
			String avatar = System.getProperty("tencent.qq.avatar",
					"http://qzapp.qlogo.example/qzapp/" + token.getAppId() + "/" + token.getOpenId());
			json.put("ret", 0);
			json.put("msg", "");
			json.put("nickname", System.getProperty("tencent.qq.nickname", "QQ用户"));
			json.put("gender", System.getProperty("tencent.qq.gender", "男"));
			json.put("figureurl", avatar + "/30");
			json.put("figureurl_1", avatar + "/50");
			json.put("figureurl_2", avatar + "/100");
			json.put("figureurl_qq_1", avatar + "/40");
			json.put("figureurl_qq_2", avatar + "/100");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json;
	}
}
