/*
 * Shows one category of tax-helper entries, with a drop-down for switching between top-level
 * categories. Data comes from one POST endpoint: category_id "0" returns the top-level titles, and
 * any other id returns that category's entries. NetThread sends the request and records which kind
 * it was in netFlag. The shared success listener reads netFlag when the reply arrives to decide
 * whether to fill the title list or the entry list. A title reply with items chains straight into
 * an entry request for its first title.
 */
package com.rennolio.itaxer.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.adapter.HelperTypeAdapter;
import com.rennolio.itaxer.adapter.TaxHelperTitleAdapter;
import com.rennolio.itaxer.bean.HelperBean;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.net.EtaxJsonRequest;
import com.rennolio.itaxer.net.RequestManager;
import com.rennolio.itaxer.net.URLs;
import com.rennolio.itaxer.util.Logger;
import com.rennolio.itaxer.util.MyListView;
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

public class HelperTypeActivity extends BaseActivity
{

	/**
	 * Used only for its getDomain(), which gives the host that request URLs are built on.
	 */
	private EtaxApplication app;
	private TextView tv_Title;
	private ImageView iv_Icon;
	private Intent intent;
	private SharedPreferencesUtils spUtils;
	private HelperBean helperBean;
	/**
	 * Sent as category_id by every entry request. It is updated by the incoming bean, the first
	 * title of a title reply, or a pick in the drop-down.
	 */
	private String categoryId = "";
	private String title;
	private ProgressDialog pdDialog;
	private MyListView mylistview;
	private List<HelperBean> helperBeanList;
	private PopupWindow popupWindow;
	private RelativeLayout mRelateHeaderTitle;
	private RelativeLayout relateTitle;
	private String city_id = "";
	private List<HelperBean> helperBeanTitleList;
	/**
	 * Kind of the most recently started request: 3 for titles, 1 for entries. It is read by the
	 * success listener, so a reply is handled as the kind last started, not the kind that was
	 * sent.
	 */
	private int netFlag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helper_type);
		init();
	}

	public void init()
	{
		app = (EtaxApplication) getApplication();
		tv_Title = (TextView) findViewById(R.id.tv_title);
		iv_Icon = (ImageView) findViewById(R.id.iv_icon);
		mRelateHeaderTitle = (RelativeLayout) findViewById(R.id.rl_header_title);
		spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext());
		// Sent with every request so the server can scope categories by city.
		city_id = spUtils.getString("city_id");
		intent = getIntent();
		helperBean = (HelperBean) intent.getSerializableExtra("helperBean");
		// A bean in the intent gives the starting category and its title, and starts the entry
		// request at once.
		if (helperBean != null)
		{
			categoryId = helperBean.getCategory_id();
			title = helperBean.getTitle();
			
			if (StringUtil.isConnect(getApplicationContext()))
			{
				pdDialog = UIHelper.showProgressDialog(HelperTypeActivity.this);

				new Thread(new NetThread(1)).start();
			} else
			{
				Util.toastDialog(HelperTypeActivity.this, "请检查网络", R.drawable.error, Toast.LENGTH_SHORT);
			}

		}
		// The title list can come pre-built from the caller as an Object array. It is unpacked in
		// order; otherwise it is fetched with request 3.
		Object[] objs = (Object[]) intent.getSerializableExtra("helperBeanTitleList");
		if (objs != null)
		{
			helperBeanTitleList = new ArrayList<HelperBean>();
			for (int i = 0; i < objs.length; i++)
			{
				HelperBean helperBean = (HelperBean) objs[i];
				helperBeanTitleList.add(helperBean);
			}
		} else
		{
			if (StringUtil.isConnect(getApplicationContext()))
			{
				pdDialog = new ProgressDialog(HelperTypeActivity.this);
				pdDialog.setMessage("正在加载...");
				pdDialog.setCancelable(false);
				pdDialog.setIndeterminate(false);
				pdDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdDialog.show();

				new Thread(new NetThread(3)).start();
			} else
			{
				Util.toastDialog(HelperTypeActivity.this, "请检查网络", R.drawable.error, Toast.LENGTH_SHORT);
			}

		}
		// Stays null unless a bean was passed. In that case the header text is filled in later
		// from the first title of the title reply.
		tv_Title.setText(title);
		iv_Icon.setVisibility(View.VISIBLE);
		// Tapping the header opens the category drop-down built by Onclick.
		mRelateHeaderTitle.setOnClickListener(new Onclick());
	}

	/**
	 * 请求成功监听
	 */
	private Response.Listener<JSONObject> requestSuccessListener()
	{
		return new Response.Listener<JSONObject>()
		{

			@Override
			public void onResponse(JSONObject jsonObj)
			{
				// A code of 0 means success; a missing code is treated as -1 and falls to the
				// error branch. The branch is chosen by netFlag, not by anything in the reply.
				if (jsonObj.optInt("code", -1) == 0 && netFlag == 3)
				{
					JSONArray jsonArray = jsonObj.optJSONArray("items");
					// An empty title list stops the chain here: the spinner is closed and no entry
					// request is sent.
					if (jsonArray == null || jsonArray.length() == 0)
					{
						UIHelper.dissmissProgressDialog(pdDialog);
						Util.toastDialog(HelperTypeActivity.this, "没有可请求的数据", R.drawable.success, Toast.LENGTH_SHORT);
						return;
					} else
					{
						helperBeanTitleList = new ArrayList<HelperBean>();
						for (int i = 0; i < jsonArray.length(); i++)
						{
							HelperBean helperBean = new HelperBean();
							JSONObject jsonArrayObj = (JSONObject) jsonArray.opt(i);
							String categoryId = jsonArrayObj.optString("category_id");
							String title = jsonArrayObj.optString("title");
							helperBean.setCategory_id(categoryId);
							helperBean.setTitle(title);
							helperBeanTitleList.add(helperBean);
						}
						// The first title becomes the current category. For example, items [A, B,
						// C] give a three-entry title list, header text A, and an entry request
						// for A's category_id.
						tv_Title.setText(helperBeanTitleList.get(0).getTitle());
						categoryId = helperBeanTitleList.get(0).getCategory_id();
						new Thread(new NetThread(1)).start();
					}
				} else if (jsonObj.optInt("code", -1) == 0 && netFlag == 1)
				{
					mylistview = (MyListView) findViewById(R.id.mylistview);
					helperBeanList = new ArrayList<HelperBean>();
					JSONArray jsonArray = jsonObj.optJSONArray("items");
					// The list view still gets an adapter on an empty list, so rows from an
					// earlier category are cleared rather than left on screen.
					if (jsonArray == null || jsonArray.length() == 0)
					{
						HelperTypeAdapter helperTypeAdapter = new HelperTypeAdapter(getApplicationContext(), helperBeanList);
						mylistview.setAdapter(helperTypeAdapter);
						helperTypeAdapter.notifyDataSetChanged();
						Util.toastDialog(HelperTypeActivity.this, "没有可请求的数据", R.drawable.success, Toast.LENGTH_SHORT);
					} else
					{
						for (int i = 0; i < jsonArray.length(); i++)
						{
							HelperBean helperBean = new HelperBean();
							JSONObject jsonArrayObj = (JSONObject) jsonArray.opt(i);
							String categoryId = jsonArrayObj.optString("category_id");
							String title = jsonArrayObj.optString("title");
							helperBean.setCategory_id(categoryId);
							helperBean.setTitle(title);
							helperBeanList.add(helperBean);
						}

						HelperTypeAdapter helperTypeAdapter = new HelperTypeAdapter(getApplicationContext(), helperBeanList);
						mylistview.setAdapter(helperTypeAdapter);

						// Tag 2 makes a tapped row open the content screen for that entry.
						mylistview.setOnItemClickListener(new OnItemClick(2, helperBeanList));
					}
					// The spinner closes here in both the empty and the filled case, ending both
					// the direct entry request and the chain that starts from titles.
					UIHelper.dissmissProgressDialog(pdDialog);
				} else
				{
					UIHelper.dissmissProgressDialog(pdDialog);
					// For any other code, the server's message text is shown instead.
					Util.toastDialog(HelperTypeActivity.this, jsonObj.optString("message"), R.drawable.error, Toast.LENGTH_SHORT);
				}

			}
		};
	};

	/**
	 * 请求失败监听
	 */
	private Response.ErrorListener requestErrorListener()
	{
		return new Response.ErrorListener()
		{

			@Override
			public void onErrorResponse(VolleyError error)
			{
				// A failed request also closes the spinner, so the screen does not stay blocked
				// behind the non-cancelable dialog.
				Logger.d("ysyc map", "error");
				UIHelper.dissmissProgressDialog(pdDialog);
				UIHelper.noNetworkTip(getApplicationContext(), error);
			}
		};
	};

	/**
	 * Runs only as the Runnable of a new Thread. Its run() just queues a Volley request, and the
	 * reply arrives through the listeners above. Tags other than 1 and 3 send nothing.
	 */
	class NetThread extends Thread
	{
		private int tag = 0;

		public NetThread(int tag)
		{
			this.tag = tag;
		}

		@Override
		public void run()
		{
			super.run();
			if (tag == 3)
			{
				// netFlag is set before the request is queued, so it is already set when the reply
				// is handled.
				netFlag = 3;
				Map<String, String> map = new HashMap<String, String>();
				// Category "0" asks the endpoint for the top-level titles instead of the entries
				// of one category.
				map.put("category_id", "0");
				map.put("city_id", city_id);
				EtaxJsonRequest request = EtaxJsonRequest.postRequest(URLs.getURL(app.getDomain(), "/v2/Tax/get_taxhelper_category"), requestSuccessListener(), requestErrorListener(), map);
				RequestManager.addRequest(request);
			}
			if (tag == 1)
			{
				netFlag = 1;
				Map<String, String> map = new HashMap<String, String>();
				map.put("category_id", categoryId);
				map.put("city_id", city_id);
				EtaxJsonRequest request = EtaxJsonRequest.postRequest(URLs.getURL(app.getDomain(), "/v2/Tax/get_taxhelper_category"), requestSuccessListener(), requestErrorListener(), map);
				RequestManager.addRequest(request);
			}
		}

	}

	/**
	 * Tag 1 handles picks in the title drop-down; tag 2 handles taps on entry rows. The list is
	 * kept so a position maps to the same beans the adapter shows.
	 */
	class OnItemClick implements AdapterView.OnItemClickListener
	{
		private int tag = 0;
		private List<HelperBean> helperBeanList;

		public OnItemClick(int tag, List<HelperBean> helperBeanList)
		{
			this.tag = tag;
			this.helperBeanList = helperBeanList;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			if (tag == 1)
			{
				// popupWindow is set in Onclick before this listener is attached, so it is present
				// when tag 1 fires.
				if (popupWindow.isShowing())
				{
					popupWindow.dismiss();
				}
				// The header shows the new title even when offline, though the entries are then
				// not reloaded.
				tv_Title.setText(helperBeanList.get(position).getTitle());
				if (StringUtil.isConnect(getApplicationContext()))
				{
					categoryId = helperBeanList.get(position).getCategory_id();
					pdDialog = new ProgressDialog(HelperTypeActivity.this);
					pdDialog.setMessage("正在加载...");
					pdDialog.setCancelable(false);
					pdDialog.setIndeterminate(false);
					pdDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pdDialog.show();

					new Thread(new NetThread(1)).start();
				} else
				{
					Util.toastDialog(HelperTypeActivity.this, "请检查网络", R.drawable.error, Toast.LENGTH_SHORT);
				}

			} else if (tag == 2)
			{
				Intent intent = new Intent(getApplicationContext(), HelperTypeContentActivity.class);
				intent.putExtra("helperBean", helperBeanList.get(position));
				startActivity(intent);
				// intoActivity() is called after startActivity(); it comes from BaseActivity.
				intoActivity();
			}

		}
	}

	@Override
	public void back(View view)
	{
		finishActivity();
	}

	/**
	 * Every header tap builds a new PopupWindow and anchors it below helper_relate_title. The
	 * popup lists helperBeanTitleList, and its item listener is tag 1.
	 */
	class Onclick implements View.OnClickListener
	{

		@Override
		public void onClick(View view)
		{
			relateTitle = (RelativeLayout) findViewById(R.id.helper_relate_title);
			View viewPop = View.inflate(getApplicationContext(), R.layout.taxhelper_title_pop, null);
			popupWindow = new PopupWindow(viewPop, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			popupWindow.setOutsideTouchable(false);
			popupWindow.setFocusable(true);
			viewPop.setFocusableInTouchMode(true);
			// 设置背景后，点击屏幕其他部分及Back键时PopupWindow会消失
			popupWindow.setBackgroundDrawable(new PaintDrawable());

			// 设置动画风格
			popupWindow.setAnimationStyle(R.style.titlestyle);

			// 刷新状态
			popupWindow.update();

			// The popup is shown first and filled afterwards; rows appear once the adapter is set
			// just below.
			popupWindow.showAsDropDown(relateTitle, 0, 0);

			MyListView myListView = (MyListView) viewPop.findViewById(R.id.mylistview);
			TaxHelperTitleAdapter taxHelperTitleAdapter = new TaxHelperTitleAdapter(getApplicationContext(), helperBeanTitleList, tv_Title);
			myListView.setAdapter(taxHelperTitleAdapter);
			myListView.setOnItemClickListener(new OnItemClick(1, helperBeanTitleList));
		}

	}

}
