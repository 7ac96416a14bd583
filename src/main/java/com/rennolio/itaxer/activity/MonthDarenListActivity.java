/*
 * Shows this month's ranking screen. init wires the views and sends one POST to the rank endpoint
 * with the stored token and user id. The success listener passes a code-0 reply to the handler,
 * which builds the list with the user's own entry first and the other ranked users after it. The
 * rank and query_times fields set there are later read by the button listener and by showShare, so
 * the share prompt only works after a successful load. Confirming that prompt writes the logo file
 * and then opens the share sheet, and the share SDK is stopped in onDestroy.
 */
package com.rennolio.itaxer.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.adapter.MonthDarenListAdapter;
import com.rennolio.itaxer.bean.DarenBean;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.net.EtaxJsonRequest;
import com.rennolio.itaxer.net.RequestManager;
import com.rennolio.itaxer.net.URLs;
import com.rennolio.itaxer.share.OneKeyShareCallback;
import com.rennolio.itaxer.share.OnekeyShare;
import com.rennolio.itaxer.share.ShareContentCustomizeDemo;
import com.rennolio.itaxer.util.Contant;
import com.rennolio.itaxer.util.FileUtil;
import com.rennolio.itaxer.util.Logger;
import com.rennolio.itaxer.util.MyListView;
import com.rennolio.itaxer.util.SharedPreferencesUtils;
import com.rennolio.itaxer.util.StringUtil;
import com.rennolio.itaxer.util.UIHelper;
import com.rennolio.itaxer.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description 本月达人榜
 */
public class MonthDarenListActivity extends BaseActivity {

	private ImageView iv_daren_btn, iv_right;
	private TextView tv_title, tv_bottom;
	private MyListView listView;
	/**
	 * Filled only by the handler, with the user's own entry at index 0 and each items entry after
	 * it; it is never cleared, so every successful reply appends to it.
	 */
	private List<DarenBean> darenBeanList = new ArrayList<DarenBean>();
	private SharedPreferencesUtils sp;
	private ProgressDialog pdDialog;
	private EtaxApplication app;
	/**
	 * logo holds the PNG path set by initLogo; rank and query_times stay null until the handler
	 * parses a reply, and keep the user's own values because the items loop writes only locals.
	 */
	private String logo,rank,query_times;
	private Dialog mDialog;
	public OnekeyShare oks = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.month_daren_list);
		init();

	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				JSONObject mObject = (JSONObject) msg.obj;
				DarenBean darenBean = new DarenBean();
				String total_amount = mObject.optString("total_amount");
				// Kept in fields rather than locals so the share dialog and the share text can
				// reuse the user's own rank and query count.
				rank = mObject.optString("rank");
				query_times = mObject.optString("query_times");
				String name = mObject.optString("name");
				String icon = mObject.optString("icon");

				darenBean.setTotal_amount(total_amount);
				darenBean.setRank(rank);
				darenBean.setQuery_times(query_times);
				darenBean.setName(name);
				// Icon paths arrive relative, so each gets the app domain and a slash in front,
				// e.g. icon a.png becomes the domain followed by /a.png.
				darenBean.setIcon(app.getDomain() + "/" + icon);
				darenBeanList.add(darenBean);

				// Expects an items array in every code-0 reply; each element becomes a bean
				// without a total amount, since only the user's own entry carries one.
				JSONArray mArray = mObject.optJSONArray("items");
				for (int i = 0; i < mArray.length(); i++) {
					JSONObject mitemsObject = (JSONObject) mArray.opt(i);
					DarenBean darenBeans = new DarenBean();
					String other_rank = mitemsObject.optString("rank");
					String other_query_times = mitemsObject
							.optString("query_times");
					String other_name = mitemsObject.optString("name");
					String other_icon = mitemsObject.optString("icon");

					darenBeans.setRank(other_rank);
					darenBeans.setQuery_times(other_query_times);
					darenBeans.setName(other_name);
					darenBeans.setIcon(app.getDomain() + "/" + other_icon);
					darenBeanList.add(darenBeans);

				}
				// The beaten count is total_amount minus rank, e.g. 100 ranked users and rank 7
				// give 93; both values must be integer strings, because Integer.parseInt throws on
				// anything else.
				tv_bottom.setVisibility(View.VISIBLE);
				tv_bottom.setText("您已经打败"
						+ (Integer.parseInt(total_amount) - Integer
								.parseInt(rank)) + "人，他们在赶超你的路上...");
				// A fresh adapter is built over the shared list on each reply instead of notifying
				// an existing one.
				MonthDarenListAdapter mMonthDarenListAdapter = new MonthDarenListAdapter(
						getApplicationContext(), darenBeanList);
				listView.setAdapter(mMonthDarenListAdapter);
				break;

			default:
				break;
			}
		}
	};

	private void init() {
		app = (EtaxApplication) getApplication();
		sp = SharedPreferencesUtils
				.getSharedPreferencesUtil(getApplicationContext());

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_bottom = (TextView) findViewById(R.id.tv_bottom);
		iv_right = (ImageView) findViewById(R.id.iv_register);
		iv_daren_btn = (ImageView) findViewById(R.id.iv_daren_btn);
		listView = (MyListView) findViewById(R.id.listView1);

		tv_title.setText("本月达人榜");
		listView.setFocusable(false);
		iv_daren_btn.setOnClickListener(new Click());
		iv_right.setOnClickListener(new Click());

		// Starts the only load this screen performs, showing a progress dialog with the loading
		// text.
		netData(1, "正在加载");

	}

	private void netData(int types, String meMessage) {
		// Without a connection only a toast appears, so the list stays empty and the share button
		// keeps doing nothing.
		if (StringUtil.isConnect(getApplicationContext())) {
			pdDialog = UIHelper.showProgressMessageDialog(this, meMessage);
			// The token and server user id are read from shared preferences under these keys and
			// posted as form parameters.
			String access_token = sp.getString("userToken");
			String user_id = sp.getString("userServerId");

			Map<String, String> params = new HashMap<String, String>();
			params.put("access_token", access_token);
			params.put("user_id", user_id);

			EtaxJsonRequest json = EtaxJsonRequest.postRequest(
					URLs.getURL(app.getDomain(), "/v2/Tax/rank"),
					requestSuccessListener(), requestErrorListener(), params);

			RequestManager.addRequest(json);
		} else {
			Util.toastDialog(MonthDarenListActivity.this, "请检查网络",
					R.drawable.error, Toast.LENGTH_SHORT);
		}
	}

	private Response.Listener<JSONObject> requestSuccessListener() {

		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Message msg = new Message();
				// The dialog is closed before the code is checked, so it closes for every parsed
				// reply.
				UIHelper.dissmissProgressDialog(pdDialog);
				// A missing code reads as -1 and falls to the last branch, which toasts the
				// server's message; code 10119 gets the fixed expired-identity toast instead.
				if (response.optInt("code", -1) == 0) {
					msg.obj = response;
					msg.what = 0;
					handler.sendMessage(msg);
				} else if (response.optInt("code", -1) == 10119) {
					Util.toastDialog(MonthDarenListActivity.this, "用户身份失效",
							R.drawable.error, Toast.LENGTH_SHORT);
				} else {
					Util.toastDialog(MonthDarenListActivity.this,
							response.optString("message"), R.drawable.error, Toast.LENGTH_SHORT);
				}

			}
		};
	}

	private Response.ErrorListener requestErrorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.d("ysyc map", "error");
				// Transport failures log, close the progress dialog and let UIHelper show the
				// network hint; the list stays as it was.
				UIHelper.dissmissProgressDialog(pdDialog);
				UIHelper.noNetworkTip(getApplicationContext(), error);
			}
		};
	}

	class Click implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The right-hand image opens the earlier ranking screen; every other view using this
			// listener acts as the share button.
			if (v.getId() == R.id.iv_register) {
				Intent intent = new Intent(getApplicationContext(),
						BeforeDarenListActivity.class);
				startActivity(intent);
			} else {
				// rank stays empty until the handler has run, so taps before a successful load do
				// nothing.
				if (!TextUtils.isEmpty(rank)) {
					// Only ranks under 21 open the share prompt, e.g. rank 5 does while rank 25
					// shows nothing.
					if (Integer.parseInt(rank) < 21) {
						showNoticeDialog("提示",
								"我已经查了" + query_times + "张发票，荣登第" + rank
										+ "名，积分奖品拿不断，羡慕我你也来呀！");

					} else if (Integer.parseInt(rank) < 11) {
						showNoticeDialog("提示",
								"我已经查了" + query_times + "张发票，荣登第" + rank
										+ "名，积分奖品拿不断，羡慕我你也来呀！");
					} else if (Integer.parseInt(rank) < 4) {
						showNoticeDialog("提示",
								"我已经查了" + query_times + "张发票，荣登第" + rank
										+ "名，积分奖品拿不断，羡慕我你也来呀！");
					}
				}

			}

		}
	}

	// 分享功能
	public void initLogo() {
		// Writes the bundled app icon as a full-quality PNG into the invoice directory only when
		// the file is missing, so later shares reuse it; logo points at that path either way, and
		// a failed write is only printed.
		String pathFile = Contant.INVOICE_PATH;

		FileUtil.createSaveDir(pathFile);
		logo = pathFile + "/invoice.png";
		File file = new File(logo);
		if (!file.exists()) {
			try {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(),
						R.drawable.app_icon);
				FileOutputStream fos = new FileOutputStream(file);
				pic.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * @param msg
	 *            提示消息
	 */
	public void showNoticeDialog(String tiStr, String msg) {
		// 构造对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The confirm button must run initLogo before showShare, because showShare passes logo as
		// the image path.
		builder.setTitle(tiStr).setMessage(msg)
				.setPositiveButton("分享", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						initLogo();
						showShare(false, null);
					}
				});
		// 取消按钮
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		mDialog = builder.create();
		mDialog.show();
	}

	private void showShare(boolean silent, String platform) {
		// Closes any progress dialog still open from the load before the share sheet appears.
		UIHelper.dissmissProgressDialog(pdDialog);

		// The SDK is started here on each share and stopped once, in onDestroy.
		ShareSDK.initSDK(this);
		oks = new OnekeyShare();

		oks.setTitle("e税通,邀请您");

		oks.setImagePath(logo);

		// The share text repeats the dialog message, built from the same rank and query_times
		// fields.
		oks.setText("我已经查了" + query_times + "张发票，荣登第"+ rank + "名，积分奖品拿不断，羡慕我你也来呀！");

		oks.setUrl("http://download.example/app/jilin/changchun/download.html");

		oks.setSilent(silent);
		// Share results go to OneKeyShareCallback, and the content callback can still edit the
		// default content for each platform.
		oks.setCallback(new OneKeyShareCallback(this));
		// 对默认分享内容进行编辑
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());

		oks.show(getApplicationContext());

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShareSDK.stopSDK(getApplicationContext());
	}
	
}
