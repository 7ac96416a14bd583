// Stand-in for ShareSDK (no registry serves it): a platform's stored account (token and user
// fields), kept in the app's SharedPreferences as the SDK keeps it.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

public class PlatformDb {

	private final SharedPreferences sp;

	PlatformDb(Context context, String platformName) {
		sp = context.getSharedPreferences("cn_sharesdk_weibodb_" + platformName, Context.MODE_PRIVATE);
	}

	public String get(String key) {
		return sp.getString(key, null);
	}

	public void put(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public String getUserId() {
		return get("userID");
	}

	/** m 男，f 女，n 未知 */
	public String getUserGender() {
		return get("gender");
	}

	public String getUserIcon() {
		return get("icon");
	}

	public String getToken() {
		return get("token");
	}

	public boolean isValid() {
		String expires = get("expiresTime");
		return getToken() != null && expires != null
				&& Long.parseLong(expires) > System.currentTimeMillis();
	}

	public void removeAccount() {
		sp.edit().clear().commit();
	}
}
