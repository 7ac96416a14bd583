/*
 * Shows one taxpayer's notices grouped by category. onCreate reads the taxpayer from the intent
 * and, if the network is up, posts the category request with the stored token and user id. A
 * successful reply builds one equal-width tab per item and selects the first. Each selection
 * recolours the tabs and swaps a fresh ItemFragment, given the category and taxpayer ids, into
 * flContent. A non-zero code or an empty items array only shows a tip dialog and leaves the tab
 * row empty.
 */
package com.rennolio.itaxer.activity;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.bean.MessageBean;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.fragment.ItemFragment;
import com.rennolio.itaxer.net.EtaxJsonRequest;
import com.rennolio.itaxer.net.RequestManager;
import com.rennolio.itaxer.net.URLs;
import com.rennolio.itaxer.util.SharedPreferencesUtils;
import com.rennolio.itaxer.util.StringUtil;
import com.rennolio.itaxer.util.UIHelper;
import com.rennolio.itaxer.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一个纳税人的通知，按分类查看：extra "messageBean"（纳税人）。
 * 先取分类（push/get_message_category：access_token、user_id、identifier=纳税人，
 * items[]{category_id, title}），每个分类一个标签，选中的分类由 ItemFragment 列出其通知。
 */
public class CompanySelectTypeActivity extends FragmentActivity {

	private LinearLayout llTabs;
	private FrameLayout flContent;// 选中分类的 ItemFragment 放在这里
	/**
	 * Kept in the same order as the items array, so a tab's index is also its position in this
	 * list for recolouring.
	 */
	private List<TextView> tabs = new ArrayList<TextView>();
	private String taxpayerId;
	private ProgressDialog pdDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_select_type);
		MessageBean messageBean = (MessageBean) getIntent().getSerializableExtra("messageBean");
		// Without the extra, the id is empty and the request is still sent with an empty
		// identifier.
		taxpayerId = messageBean == null ? "" : messageBean.getTaxpayer_id();

		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(messageBean == null ? "" : messageBean.getMessageBindingTaxPerson());
		llTabs = (LinearLayout) findViewById(R.id.company_type_tabs);
		flContent = (FrameLayout) findViewById(R.id.company_type_content);

		if (StringUtil.isConnect(getApplicationContext())) {
			// The progress dialog is created only on this branch; when offline, no request is made
			// and pdDialog stays null.
			pdDialog = UIHelper.showProgressDialog(this);
			loadCategories();
		} else {
			Util.toastDialog(this, "请检查网络", R.drawable.error, Toast.LENGTH_SHORT);
		}
	}

	private void loadCategories() {
		SharedPreferencesUtils spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext());
		Map<String, String> map = new HashMap<String, String>();
		map.put("access_token", spUtils.getString("userToken"));
		map.put("user_id", spUtils.getString("userServerId"));
		map.put("identifier", taxpayerId);
		EtaxApplication app = (EtaxApplication) getApplication();
		EtaxJsonRequest request = EtaxJsonRequest.postRequest(
				URLs.getURL(app.getDomain(), URLs.GET_GET_MESSAGE_CATEGORY_URL),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObj) {
						UIHelper.dissmissProgressDialog(pdDialog);
						// A missing code counts as -1, so a reply without one is treated as a
						// failure and its message is shown.
						if (jsonObj.optInt("code", -1) != 0) {
							Util.toastDialog(CompanySelectTypeActivity.this, jsonObj.optString("message"),
									R.drawable.error, Toast.LENGTH_SHORT);
							return;
						}
						JSONArray items = jsonObj.optJSONArray("items");
						if (items == null || items.length() == 0) {
							Util.toastDialog(CompanySelectTypeActivity.this, "没有可请求的数据",
									R.drawable.success, Toast.LENGTH_SHORT);
							return;
						}
						showTabs(items);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						UIHelper.dissmissProgressDialog(pdDialog);
						UIHelper.noNetworkTip(getApplicationContext(), error);
					}
				}, map);
		RequestManager.addRequest(request);
	}

	private void showTabs(JSONArray items) {
		llTabs.removeAllViews();
		tabs.clear();
		// Converts 10 dp to pixels; at density 2.0 this gives 20 px on each side.
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			final String categoryId = item.optString("category_id");
			// Copied into finals so that each click listener keeps its own tab's index and
			// category id.
			final int index = i;
			TextView tab = new TextView(this);
			tab.setText(item.optString("title"));
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tab.setPadding(padding, padding, padding, padding);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectCategory(index, categoryId);
				}
			});
			// Width 0 with weight 1 makes all tabs share the row width equally; for example, three
			// tabs each take a third.
			llTabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			tabs.add(tab);
		}
		// items is non-empty here, because onResponse returns before calling showTabs when it is
		// empty, so the first category is selected after every successful load.
		selectCategory(0, items.optJSONObject(0).optString("category_id"));
	}

	private void selectCategory(int index, String categoryId) {
		for (int i = 0; i < tabs.size(); i++) {
			// Only the chosen tab gets the blue highlight and all others are reset to dark grey,
			// so repeated clicks leave exactly one tab highlighted.
			tabs.get(i).setTextColor(i == index ? Color.rgb(0x1E, 0x88, 0xE5) : Color.DKGRAY);
		}
		// A new fragment is built on every selection, even for the tab already chosen, so its list
		// is rebuilt from its arguments.
		ItemFragment fragment = new ItemFragment();
		Bundle args = new Bundle();
		args.putString("category_id", categoryId);
		args.putString("taxpayer_id", taxpayerId);
		fragment.setArguments(args);
		// commitAllowingStateLoss lets the swap run from a network callback that arrives after the
		// activity has saved its state, where commit would throw.
		getSupportFragmentManager().beginTransaction()
				.replace(flContent.getId(), fragment).commitAllowingStateLoss();
	}
}
