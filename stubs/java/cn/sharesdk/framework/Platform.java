// Stand-in for ShareSDK (no registry serves it). A platform has no client or server here: it
// authorizes the account its subclass names (from Java system properties), stores it in its
// PlatformDb, and answers showUser with that account's user map and share with the posted status.
// Answers reach the PlatformActionListener through the main looper.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;

public abstract class Platform {

	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	protected final Context context;
	private final PlatformDb db;
	private PlatformActionListener listener;
	private boolean sso = true;

	protected Platform(Context context) {
		this.context = context;
		this.db = new PlatformDb(context, getName());
	}

	public abstract String getName();

	/** 授权：把平台账号写入 db（userID、nickname、icon、gender、token、expiresTime） */
	protected abstract void authorize(PlatformDb db);

	/** db 中账号的用户资料，键名同平台开放接口 */
	protected abstract HashMap<String, Object> userInfo(PlatformDb db);

	public PlatformDb getDb() {
		return db;
	}

	public boolean isValid() {
		return db.isValid();
	}

	public void removeAccount() {
		db.removeAccount();
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * This stub only stores the flag, and nothing reads it; in ShareSDK, passing true turns off
	 * single sign-on through the installed client.
	 */
	public void SSOSetting(boolean disable) {
		this.sso = !disable;
	}

	/**
	 * The account argument is ignored, and the stored account's map always comes back, unlike
	 * ShareSDK, which looks up the named user and treats null as the signed-in one.
	 */
	public void showUser(String account) {
		post(new Runnable() {
			public void run() {
				if (!db.isValid()) {
					authorize(db);
				}
				if (listener != null) {
					listener.onComplete(Platform.this, ACTION_USER_INFOR, userInfo(db));
				}
			}
		});
	}

	public void share(final ShareParams params) {
		post(new Runnable() {
			public void run() {
				if (!db.isValid()) {
					authorize(db);
				}
				if (params == null || (TextUtils.isEmpty(params.getText())
						&& TextUtils.isEmpty(params.getImagePath()))) {
					if (listener != null) {
						listener.onError(Platform.this, ACTION_SHARE,
								new IllegalArgumentException("text and image are both empty"));
					}
					return;
				}
				HashMap<String, Object> res = new HashMap<String, Object>();
				res.put("id", String.valueOf(System.currentTimeMillis()));
				res.put("text", params.getText());
				res.put("user", userInfo(db));
				if (listener != null) {
					listener.onComplete(Platform.this, ACTION_SHARE, res);
				}
			}
		});
	}

	private void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/** 分享参数 */
	public static class ShareParams {
		private String title;
		private String text;
		private String imagePath;
		private String url;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getImagePath() {
			return imagePath;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
}
