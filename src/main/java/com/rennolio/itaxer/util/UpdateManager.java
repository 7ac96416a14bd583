/*
 * Checks a server for a newer app version and offers it to the user. checkAppUpdate records the
 * context, reads the installed version name, optionally shows a progress dialog, and posts the
 * version with fixed type and province values through RequestManager. The success listener either
 * opens an update prompt or reports that the app is current, and both listeners close the progress
 * dialog. The context, progress dialog, prompt dialog and cached version name live in fields that
 * these callbacks read and clear, so checkAppUpdate must run first to set the context.
 */
package com.rennolio.itaxer.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rennolio.itaxer.activity.UserCenterSetActivity;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.net.CloundPlatformRequest;
import com.rennolio.itaxer.net.RequestManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 升级
 */
public class UpdateManager {
	private Context mContext;
	private static UpdateManager updateManager;
	public static Dialog mDialog;
	public static ProgressDialog pdDialog;
	/**
	 * Cached after the first successful lookup; an empty value makes getCurrentVersion query the
	 * package manager again.
	 */
	public static String curVersionName = "";

	// 获取单例对象
	public static UpdateManager getInstance() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	// 检测
	public void checkAppUpdate(Context context, boolean showDialog) {
		// Set before getCurrentVersion, which reads the package info through this context.
		this.mContext = context;
		getCurrentVersion();
		if (StringUtil.isConnect(mContext)) {
			if (showDialog) {
				pdDialog = new ProgressDialog(mContext);
				pdDialog.setMessage("正在检查更新  ");
				pdDialog.setCancelable(true);
				pdDialog.setIndeterminate(false);
				pdDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdDialog.show();
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("version", curVersionName);
			map.put("type", "2");
			map.put("province", "吉林省");
			CloundPlatformRequest request = CloundPlatformRequest.postRequest(
					"http://www.taxservice.example/etax_admin/?app=api&mod=Tax&act=?app=api&mod=Tax&act=check_version",
					requestSuccessListener(context), requestErrorListener(), map);
			RequestManager.addRequest(request);
		} else {
			Toast.makeText(mContext, "请检查网络", Toast.LENGTH_SHORT).show();
		}
	}

	private Response.Listener<JSONObject> requestSuccessListener(final Context context) {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				if (pdDialog != null) {
					pdDialog.dismiss();
					pdDialog = null;
				}
				// A missing code defaults to -1, so only an explicit 0 means an update is
				// available.
				int code = jsonObj.optInt("code", -1);
				if (code == 0) {
					String url = jsonObj.optString("url");
					if (!url.contains("http://") && !url.contains("https://")) {
						url = "http://" + url;
					}
					mContext = context;
					showNoticeDialog(url, jsonObj.optString("desc"));
				} else {
					// The already-latest notice appears only when the settings screen exists and
					// has its checkUpdate flag set; other callers get no message.
					if (UserCenterSetActivity.activity != null
							&& UserCenterSetActivity.activity.checkUpdate) {
						Util.toastDialog(UserCenterSetActivity.activity,
								"已是最新版本", R.drawable.success,
								Toast.LENGTH_SHORT);
					}
					mContext = null;
				}
			}
		};
	}

	private Response.ErrorListener requestErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (pdDialog != null) {
					pdDialog.dismiss();
					pdDialog = null;
				}
				mContext = null;
				Logger.d("ysyc map", "error");
			}
		};
	}

	// 获取当前版本
	public String getCurrentVersion() {
		if (TextUtils.isEmpty(curVersionName)) {
			try {
				PackageManager packageManager = mContext.getPackageManager();
				PackageInfo packInfo = packageManager.getPackageInfo(
						mContext.getPackageName(), 0);
				curVersionName = packInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace(System.err);
			}
		}
		return curVersionName;
	}

	// 发现新版本提示用户
	private void showNoticeDialog(final String url, String msg) {
		// Held in a local so the button handler keeps its own context even after the dismiss
		// listener or another check resets mContext.
		final Context context = mContext;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("软件版本更新").setMessage(msg)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						context.startActivity(intent);
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		mDialog = builder.create();
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Clearing both fields on dismiss drops the references to the dialog and to the
				// caller's context.
				mDialog = null;
				mContext = null;
			}
		});
		mDialog.show();
	}
}
