// Stand-in for ShareSDK's Sina Weibo platform (no registry serves it). The account it authorizes is
// named by Java system properties: sharesdk.sinaweibo.uid (default: a 10-digit id derived from the
// package name), .name (default "用户"+uid, as Weibo names new accounts), .gender (m/f/n, default n)
// and .avatar (default http://tp1.sinaimg.example/<uid>/180/0/1). showUser answers with the keys of
// Weibo's users/show API.
package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;

import java.util.HashMap;

public class SinaWeibo extends Platform {

	public static final String NAME = "SinaWeibo";

	public SinaWeibo(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	protected void authorize(PlatformDb db) {
		String uid = System.getProperty("sharesdk.sinaweibo.uid",
				String.valueOf(1000000000L + (context.getPackageName().hashCode() & 0x7fffffffL) % 9000000000L));
		db.put("userID", uid);
		db.put("nickname", System.getProperty("sharesdk.sinaweibo.name", "用户" + uid));
		db.put("gender", System.getProperty("sharesdk.sinaweibo.gender", "n"));
		db.put("icon", System.getProperty("sharesdk.sinaweibo.avatar",
				"http://tp1.sinaimg.example/" + uid + "/180/0/1"));
		db.put("token", "2.00" + Long.toHexString(uid.hashCode() & 0xffffffffL) + Long.toHexString(System.nanoTime()));
		db.put("expiresTime", String.valueOf(System.currentTimeMillis() + 157679999L * 1000));
	}

	@Override
	protected HashMap<String, Object> userInfo(PlatformDb db) {
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("id", Long.valueOf(db.getUserId()));
		res.put("idstr", db.getUserId());
		res.put("screen_name", db.get("nickname"));
		res.put("name", db.get("nickname"));
		res.put("gender", db.getUserGender());
		res.put("profile_image_url", db.getUserIcon());
		res.put("avatar_large", db.getUserIcon());
		return res;
	}
}
