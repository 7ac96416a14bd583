/*
 * Changes the account password. changeBtn first checks locally that all three fields are filled,
 * that the MD5 of the typed old password equals the stored "userPassword" hash, and that the new
 * and confirmation passwords match. It then starts NetCommitThread, which posts both passwords as
 * MD5 hashes with the stored user id and token. On server code 0 the success listener saves the
 * new hash as "userPassword" and closes the screen. Any other code, or a request error, shows a
 * failure message.
 */
package com.rennolio.itaxer.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.net.EtaxJsonRequest;
import com.rennolio.itaxer.net.RequestManager;
import com.rennolio.itaxer.net.URLs;
import com.rennolio.itaxer.util.Logger;
import com.rennolio.itaxer.util.Md5Util;
import com.rennolio.itaxer.util.SharedPreferencesUtils;
import com.rennolio.itaxer.util.StringUtil;
import com.rennolio.itaxer.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserCenterSetChangePasswordActivity extends BaseActivity {

	private EditText et_OldPassword;
	private EditText et_NewPassword;
	private EditText et_OkNewPassword;
	private SharedPreferencesUtils spUtils;
	private String userServerId = null;
	private String userToken = null;
	private ProgressDialog pdDialog;
	private TextView tv_Title;
	private EtaxApplication app;
	/**
	 * MD5 hash of the current password, loaded once in init; the old-password check compares
	 * against it.
	 */
	private String password = null;
	private String oldPassword = null;
	private String newPassword = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_center_set_change_password);

		// 初始化控件
		init();

	}

	/**
	 * 初始化控件
	 */
	public void init() {
		app = (EtaxApplication) getApplication();
		tv_Title = (TextView) findViewById(R.id.tv_title);
		tv_Title.setText(getString(R.string.user_center_set_change_password_title));
		et_OldPassword = (EditText) findViewById(R.id.et_old_password);
		et_NewPassword = (EditText) findViewById(R.id.et_new_password);
		et_OkNewPassword = (EditText) findViewById(R.id.et_oknew_password);
		spUtils = SharedPreferencesUtils
				.getSharedPreferencesUtil(getApplicationContext());
		// User id, token and password hash are read once when the screen opens and reused by every
		// submission.
		userServerId = spUtils.getString("userServerId");
		userToken = spUtils.getString("userToken");
		password = spUtils.getString("userPassword");
	}

	public void changeBtn(View view) {
		// Kept in fields because NetCommitThread and the success listener read them after this
		// method returns.
		oldPassword = et_OldPassword.getText().toString();
		newPassword = et_NewPassword.getText().toString();
		if (TextUtils.isEmpty(et_OldPassword.getText().toString())) {
			Util.toastDialog(UserCenterSetChangePasswordActivity.this, "请填写原密码",
					R.drawable.error, Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(et_NewPassword.getText().toString())) {
			Util.toastDialog(UserCenterSetChangePasswordActivity.this, "请填写新密码",
					R.drawable.error, Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(et_OkNewPassword.getText().toString())) {
			Util.toastDialog(UserCenterSetChangePasswordActivity.this, "请填写确认密码",
					R.drawable.error, Toast.LENGTH_SHORT);
		} else if (!password.equals(Md5Util.getMD5Str(oldPassword))) {
			Util.toastDialog(UserCenterSetChangePasswordActivity.this, "原密码输入错误",
					R.drawable.error, Toast.LENGTH_SHORT);
		} else if (!et_NewPassword.getText().toString()
				.equals(et_OkNewPassword.getText().toString())) {
			Util.toastDialog(UserCenterSetChangePasswordActivity.this,
					"新密码与确认密码不一致", R.drawable.error, Toast.LENGTH_SHORT);
		} else if (StringUtil.isConnect(getApplicationContext())) {
			// The dialog is created once and reused. While it is showing, another tap sends
			// nothing, which prevents duplicate submissions. Because it is cancelable, the user
			// can dismiss it, and the next tap submits again.
			if (pdDialog == null) {
				// 提交修改密码所需信息
				pdDialog = new ProgressDialog(this);
				pdDialog.setMessage("正在提交...");
				pdDialog.setCancelable(true);
				pdDialog.setIndeterminate(false);
				pdDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdDialog.show();
				NetCommitThread thread = new NetCommitThread();
				new Thread(thread).start();
			} else if (!pdDialog.isShowing()) {
				pdDialog.show();
				NetCommitThread thread = new NetCommitThread();
				new Thread(thread).start();
			}
		} else {
			Util.toastDialog(UserCenterSetChangePasswordActivity.this, "请检查网络",
					R.drawable.error, Toast.LENGTH_SHORT);
		}
	}

	private Response.Listener<JSONObject> requestSuccessListener() {
		return new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject jsonObj) {

				if (pdDialog != null) {
					pdDialog.dismiss();
				}

				// Storing the new hash here makes the next change check the old password against
				// the password just set.
				if (jsonObj.optInt("code", -1) == 0) {
					String md5password = Md5Util
							.getMD5Str(newPassword);
					spUtils.setValue("userPassword", md5password);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_right_in);
					finish();
					Util.toastDialog(UserCenterSetChangePasswordActivity.this,
							"修改成功", R.drawable.success, Toast.LENGTH_SHORT);
				} else {
					Util.toastDialog(UserCenterSetChangePasswordActivity.this,
							"修改失败", R.drawable.error, Toast.LENGTH_SHORT);
				}

			}
		};
	}

	/**
	 * Request failures show the same message as a rejected change.
	 */
	private Response.ErrorListener requestErrorListener() {
		return new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				Logger.d("ysyc map", "error");
				if (pdDialog != null) {
					pdDialog.dismiss();
				}
				Util.toastDialog(UserCenterSetChangePasswordActivity.this,
						"修改失败", R.drawable.error, Toast.LENGTH_SHORT);
			}
		};

	}

	@SuppressWarnings("deprecation")
	@Override
	public void back(View view) {
		finishActivity();
	}

	/**
	 * Builds the update request with hashed passwords and hands it to RequestManager; run only
	 * queues it, and the listeners handle the reply.
	 */
	class NetCommitThread extends Thread {

		@Override
		public void run() {
			super.run();
			Map<String, String> map = new HashMap<String, String>();
			map.put("user_id", userServerId);
			map.put("old_password",
					Md5Util.getMD5Str(oldPassword));
			map.put("new_password",
					Md5Util.getMD5Str(newPassword));
			map.put("access_token", userToken);
			EtaxJsonRequest request = EtaxJsonRequest.postRequest(
					URLs.getURL(app.getDomain(),
							"/v2/Tax/update_password"),
					requestSuccessListener(), requestErrorListener(), map);
			RequestManager.addRequest(request);
		}

	}

}
