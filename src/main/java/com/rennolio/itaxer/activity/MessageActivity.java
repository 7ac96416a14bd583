package com.rennolio.itaxer.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.adapter.MessageAdapter;
import com.rennolio.itaxer.bean.MessageBean;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.net.EtaxJsonRequest;
import com.rennolio.itaxer.net.RequestManager;
import com.rennolio.itaxer.net.URLs;
import com.rennolio.itaxer.util.Logger;
import com.rennolio.itaxer.util.MyListView;
import com.rennolio.itaxer.util.SharedPreferencesUtils;
import com.rennolio.itaxer.util.StringUtil;
import com.rennolio.itaxer.util.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息界面
 */
public class MessageActivity extends BaseActivity {

	private LinearLayout linearLayout;
	private RelativeLayout rl_mymessage;
	private TextView tv_mymessage_count;
	private ImageView ivBinding;

	/** 未读消息数的背景 */
	private ImageView iv_mymessage_count_bg;

	private String access_token;
	private String user_id;
	private SharedPreferencesUtils spUtils;

	private MyListView myListview;

	public MessageAdapter messageAdapter;
	private List<MessageBean> messageBeanList;

	public boolean messageFlag;
	private EtaxApplication app;
	public int count;

	private TextView tv_title;

	public static MessageActivity activity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_layout);
		initView();
	}

	private void initView() {
		activity = this;
		app = (EtaxApplication) getApplication();
		spUtils = SharedPreferencesUtils
				.getSharedPreferencesUtil(getApplicationContext());
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.main_title_message));
		linearLayout = (LinearLayout) findViewById(R.id.message_layout_linear_all);
		ivBinding = (ImageView) findViewById(R.id.message_layout_bound);
		rl_mymessage = (RelativeLayout) findViewById(R.id.rl_mymessage);
		iv_mymessage_count_bg = (ImageView) findViewById(R.id.message_item_remind_num_bg);
		tv_mymessage_count = (TextView) findViewById(R.id.message_item_count);
		rl_mymessage.setOnClickListener(new OnClick());
		ivBinding.setOnClickListener(new OnClick());

		spUtils = SharedPreferencesUtils
				.getSharedPreferencesUtil(getApplicationContext());
		access_token = spUtils.getString("userToken");
		user_id = spUtils.getString("userServerId");

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (StringUtil.isConnect(getApplicationContext())) {
			new Thread(new NetThread()).start();
		}
	}

	public void exitRefresh() {
		linearLayout.removeAllViews();
		View viewmymessage = LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.message_layout, null);
		rl_mymessage = (RelativeLayout) viewmymessage
				.findViewById(R.id.rl_mymessage);
		rl_mymessage.setOnClickListener(new OnClick());
		linearLayout.addView(viewmymessage);
		ivBinding = (ImageView) viewmymessage
				.findViewById(R.id.message_layout_bound);
		ivBinding.setOnClickListener(new OnClick());
	}

	public void refreshMessage() {
		spUtils = SharedPreferencesUtils
				.getSharedPreferencesUtil(getApplicationContext());
		access_token = spUtils.getString("userToken");
		user_id = spUtils.getString("userServerId");
		if (StringUtil.isConnect(getApplicationContext())) {
			new Thread(new NetThread()).start();
		}
	}

	private Response.Listener<JSONObject> requestSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				if (jsonObj.optInt("code", -1) == 0) {
					messageBeanList = new ArrayList<MessageBean>();
					JSONArray jsonArray = jsonObj.optJSONArray("items");
					if (jsonArray != null
							&& jsonArray.length() != 0) {
						count = 0;
						for (int i = 0; i < jsonArray.length(); i++) {
							MessageBean messageBean = new MessageBean();
							JSONObject jsonArrayObj = (JSONObject) jsonArray
									.opt(i);
							String taxpayer_id = jsonArrayObj
									.optString("taxpayer_id");
							String company_name = jsonArrayObj
									.optString("company_name");
							int unread_count = jsonArrayObj
									.optInt("unread_count");

							int push_count = jsonArrayObj
									.optInt("push_count");

							count += unread_count;
							messageBean.setMessageCount(count);
							messageBean.setTaxpayer_id(taxpayer_id);
							messageBean.setMessageBindingTaxPerson(company_name);
							messageBean.setUnread_count(unread_count);
							messageBean.setPush_count(push_count);
							messageBeanList.add(messageBean);
							if (unread_count != 0 || push_count != 0) {
								messageFlag = true;
							}
						}

						// 只要有一项的未读消息或推送数不为0，就标记有新消息
						for (int i = 0; i < messageBeanList.size(); i++) {
							if (messageBeanList.get(i).getUnread_count() != 0 || messageBeanList.get(i).getPush_count() != 0) {
								messageFlag = true;
								break;
							} else {
								messageFlag = false;
							}
						}
						// 如果服务器绑定的税号为一个，且公司名为空
						if (messageBeanList.size() == 1
								&& TextUtils.isEmpty(messageBeanList.get(0)
										.getMessageBindingTaxPerson())) {
							// 有统计消息总数，显示小红点
							if (messageBeanList.get(0).getMessageCount() != 0) {
								rl_mymessage.setOnClickListener(new OnClick());
								iv_mymessage_count_bg = (ImageView) findViewById(R.id.message_item_remind_num_bg);
								tv_mymessage_count = (TextView) findViewById(R.id.message_item_count);
								tv_mymessage_count.setVisibility(View.VISIBLE);
								iv_mymessage_count_bg
										.setVisibility(View.VISIBLE);
								tv_mymessage_count.setText(""
										+ messageBeanList.get(0)
												.getMessageCount());
								tv_mymessage_count.setText(String
										.valueOf(messageBeanList.get(0)
												.getMessageCount()));

							} else {
								linearLayout.removeAllViews();
								View viewmymessage = LayoutInflater.from(
										getApplicationContext()).inflate(
										R.layout.mymessage_layout, null);
								ivBinding = (ImageView) viewmymessage
										.findViewById(R.id.message_layout_bound);
								rl_mymessage = (RelativeLayout) viewmymessage
										.findViewById(R.id.rl_mymessage);
								iv_mymessage_count_bg = (ImageView) viewmymessage
										.findViewById(R.id.message_item_remind_num_bg);
								tv_mymessage_count = (TextView) viewmymessage
										.findViewById(R.id.message_item_count);
								linearLayout.addView(viewmymessage);
								rl_mymessage
										.setOnClickListener(new OnClick());
								ivBinding.setOnClickListener(new OnClick());
								tv_mymessage_count.setVisibility(View.GONE);
								iv_mymessage_count_bg
										.setVisibility(View.GONE);
							}
						} else {
							// 否则显示listview
							linearLayout.removeAllViews();
							View v = LayoutInflater.from(
									getApplicationContext()).inflate(
									R.layout.main_messagelv, null);
							linearLayout.addView(v);
							myListview = (MyListView) v
									.findViewById(R.id.lv_list);
							messageAdapter = new MessageAdapter(
									getApplicationContext(), messageBeanList);
							myListview.setAdapter(messageAdapter);
							myListview
									.setOnItemClickListener(new OnItemClick(
											messageBeanList));
						}
					}
				}
			}
		};
	}

	private Response.ErrorListener requestErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.d("ysyc map", "error");
				UIHelper.noNetworkTip(getApplicationContext(), error);
			}
		};
	}

	class OnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.rl_mymessage) {
				Intent intent = new Intent(getApplicationContext(),
						MessageCompanyListViewActivity.class);
				if (messageBeanList != null && messageBeanList.size() != 0) {
					MessageBean messageBean = messageBeanList.get(0);
					intent.putExtra("messageBean", messageBean);
				}
				startActivity(intent);
			} else {
				Intent intentBound = new Intent(getApplicationContext(),
						UserCenterBoundTaxerActivity.class);
				intentBound.putExtra("flag", "0");
				intentBound.putExtra("tag", "1");
				startActivity(intentBound);
			}

		}

	}

	/**
	 * listview的点击事件
	 *
	 */
	class OnItemClick implements AdapterView.OnItemClickListener {

		private List<MessageBean> messageBeanList;

		public OnItemClick(List<MessageBean> messageBeanList) {
			this.messageBeanList = messageBeanList;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
			MessageBean messageBean = messageBeanList.get(position);
			messageAdapter.notifyDataSetChanged();
			Intent intent = new Intent(getApplicationContext(),
					CompanySelectTypeActivity.class);
			intent.putExtra("messageBean", messageBean);
			startActivity(intent);
			intoActivity();
		}

	}

	class NetThread extends Thread {
		@Override
		public void run() {
			super.run();

			Map<String, String> map = new HashMap<String, String>();
			map.put("access_token", access_token);
			map.put("user_id", user_id);
			EtaxJsonRequest request = EtaxJsonRequest.postRequest(URLs.getURL(
					app.getDomain(), "/v2/Tax/get_bound_list"),
					requestSuccessListener(), requestErrorListener(), map);

			RequestManager.addRequest(request);
		}
	}

	private PopupWindow remain_mPopupWindow;

	private void BindingPopuptWindow() {
		View remind_dialog = LayoutInflater.from(MessageActivity.this).inflate(
				R.layout.remain_bound_telephone, null);
		remain_mPopupWindow = new PopupWindow(remind_dialog,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		remain_mPopupWindow.setOutsideTouchable(false);
		remain_mPopupWindow.setFocusable(true);
		remind_dialog.setFocusableInTouchMode(true);
		ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.half_transparent));
		remain_mPopupWindow.setBackgroundDrawable(dw);
		ImageView iv_sure = (ImageView) remind_dialog.findViewById(R.id.iv_sure);
		ImageView iv_cancel = (ImageView) remind_dialog
				.findViewById(R.id.iv_cancel);

		iv_sure.setOnClickListener(new Click());
		iv_cancel.setOnClickListener(new Click());

		remain_mPopupWindow.showAtLocation(remind_dialog, Gravity.CENTER, 0, 0);
	}

	class Click implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			remain_mPopupWindow.dismiss();
			remain_mPopupWindow = null;
			if (v.getId() == R.id.iv_sure) {
				Intent intentBound = new Intent(getApplicationContext(),
						UserCenterSetBoundActivity.class);
				intentBound.putExtra("flag", "1");
				startActivity(intentBound);
			}
		}
	}

}
