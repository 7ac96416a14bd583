/*
 * Shows the user's invoice cards in a swipe-to-delete list and reloads the list when the add
 * screen reports a change. Two POST requests, one for the list by user_id and one for a delete by
 * card_id, share one success listener. On code 0 that listener posts the JSON to handler, which
 * reads requestCode to tell which request was sent last. A list reply rebuilds the adapter, swipe
 * menu and click listeners, and a delete reply removes the row at item_position. The static
 * activity field exposes the live instance so the detail screen can trigger a reload.
 */
package com.rennolio.itaxer.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.adapter.CommonAdapter;
import com.rennolio.itaxer.adapter.ViewHolder;
import com.rennolio.itaxer.bean.CardBean;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.net.EtaxJsonRequest;
import com.rennolio.itaxer.net.RequestManager;
import com.rennolio.itaxer.net.URLs;
import com.rennolio.itaxer.util.Logger;
import com.rennolio.itaxer.util.SharedPreferencesUtils;
import com.rennolio.itaxer.util.UIHelper;
import com.rennolio.itaxer.util.Util;
import com.rennolio.itaxer.view.SwipeMenu;
import com.rennolio.itaxer.view.SwipeMenuCreator;
import com.rennolio.itaxer.view.SwipeMenuItem;
import com.rennolio.itaxer.view.SwipeMenuListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开票名片
 * 
 */

public class InvoiceCardActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_title;
	private ImageView ivPlusCard;// 加号
	private SharedPreferencesUtils spUtils;
	/**
	 * Set in init and cleared in onDestroy only while it still points at this instance, so a newer
	 * instance's reference survives an older instance being destroyed.
	 */
	public static InvoiceCardActivity activity = null;
	
	private EtaxApplication app;
	private String user_id;
	private String access_token;
	
	private SwipeMenuListView listView;
	private CommonAdapter<CardBean> adapter;
	private List<CardBean> listCardBeans = new ArrayList<CardBean>();
	private ProgressDialog pdDialog;
	/**
	 * 0 means the card list was requested and 1 means a delete was. It is set just before each
	 * request is queued, and handler reads it when the reply arrives.
	 */
	private int requestCode;
	/**
	 * Row of the card being deleted; handler removes this index from listCardBeans once the server
	 * confirms with code 0.
	 */
	private int item_position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invoice_card);
		init();
	}

	private void init() {
		activity = this;
		app = (EtaxApplication) getApplication();
		spUtils = SharedPreferencesUtils
				.getSharedPreferencesUtil(getApplicationContext());
		// The token goes with every request, and the user id goes only with the list request.
		access_token = spUtils.getString("userToken");
		user_id = spUtils.getString("userServerId");
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		ivPlusCard = (ImageView) findViewById(R.id.iv_plus_image);
		listView = (SwipeMenuListView) findViewById(R.id.listView1);

		tv_title.setText("开票名片");
		ivPlusCard.setOnClickListener(this);
		getCardListData();
		
	}

	/**
	 * Created during construction on the UI thread, so handleMessage runs there. Only replies
	 * whose code is 0 reach it.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			JSONObject jsonObj = (JSONObject) msg.obj;
			if (requestCode == 0) {
				JSONArray jsonArray = jsonObj.optJSONArray("items");
				// A missing or empty items array clears the rows already shown and returns.
				if (jsonArray == null || jsonArray.length() == 0) {
					 listCardBeans.clear();
					 if (adapter != null) {
						 adapter.notifyDataSetChanged();
					 }
					 return;
				}
				 // Cleared before loading, so a reload replaces the rows instead of appending to them.
				 listCardBeans.clear();
				for (int i = 0; i < jsonArray.length(); i++) {
					CardBean cardBean = new CardBean();
					try {
					JSONObject json = (JSONObject) jsonArray.get(i);
					cardBean.setCompany_name(json.optString("company_name"));
					cardBean.setCard_id(json.optString("card_id"));
					listCardBeans.add(cardBean);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				// A new adapter is built on every list reply. It wraps listCardBeans itself, so
				// later clear or remove calls followed by notifyDataSetChanged change what is
				// shown.
				adapter = new CommonAdapter<CardBean>(getApplicationContext(), listCardBeans, R.layout.invoice_card_item) {
					
					@Override
					public void convert(ViewHolder helper, CardBean item) {
						helper.setText(R.id.tv, item.getCompany_name());
					}
				};
				listView.setAdapter(adapter);
			
				SwipeMenuCreator creator = new SwipeMenuCreator() {

					@Override
					public void create(SwipeMenu menu) {
						SwipeMenuItem deleteItem = new SwipeMenuItem(
								getApplicationContext());
						deleteItem.setBackground(new ColorDrawable(Color.rgb(249,
								63, 37)));
						// 90 dp converted to pixels; at density 3.0 this is 270 px.
						deleteItem.setWidth(dp2px(90));
						deleteItem.setIcon(R.drawable.ic_delete);
						menu.addMenuItem(deleteItem);
					
					}
				};

				listView.setMenuCreator(creator);
				listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						switch (index) {
						case 0:
							// Index 0 is the only menu item, the delete button. item_position is
							// stored before the reply can arrive, because the reply comes back
							// through a later queued message.
							deleteCard(listCardBeans.get(position).getCard_id());
							item_position = position;
							break;
						}
						return false;
					}
				});

				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(getApplicationContext(),InvoiceCardDetailActivity.class);
						intent.putExtra("position", position);
						// Sends the whole list as an Object[] together with the tapped index. The
						// detail screen casts each element back to CardBean, so this order defines
						// its pages.
						intent.putExtra("listCardBeans", (Serializable) listCardBeans.toArray());
						startActivity(intent);
						intoActivity();
					}
				});
				
			} else if(requestCode == 1) {
				listCardBeans.remove(item_position);
				// adapter exists here because a delete can only start from the swipe menu, and
				// that menu is installed by a list reply.
				adapter.notifyDataSetChanged();
				Util.toastDialog(InvoiceCardActivity.this, jsonObj.optString("message"), R.drawable.success, Toast.LENGTH_SHORT);
			}
		}
	};

	@Override
	protected void onDestroy() {
		if (activity == this) {
			activity = null;
		}
		super.onDestroy();
	}

	private int dp2px(int dp) {
		// Truncates toward zero, so 90 dp at density 1.5 gives 135.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
	
	private void deleteCard(String card_id) {
		pdDialog = UIHelper.showProgressDialog(this);
		requestCode = 1;
		Map<String, String> map = new HashMap<String, String>();
		map.put("access_token", access_token);
		map.put("card_id", card_id);
		EtaxJsonRequest request = EtaxJsonRequest.postRequest(
				URLs.getURL(app.getDomain(), "/v2/Tax/card/card_delete"), requestSuccessListener(),
				requestErrorListener(), map);
		RequestManager.addRequest(request);
	}
	
	public void getCardListData() {
		pdDialog = UIHelper.showProgressDialog(this);
		requestCode = 0;
		Map<String, String> map = new HashMap<String, String>();
		map.put("access_token", access_token);
		map.put("user_id", user_id);
		EtaxJsonRequest request = EtaxJsonRequest.postRequest(
				URLs.getURL(app.getDomain(), "/v2/Tax/card/card_list"), requestSuccessListener(),
				requestErrorListener(), map);
		RequestManager.addRequest(request);
	}
	
	private Response.Listener<JSONObject> requestSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				UIHelper.dissmissProgressDialog(pdDialog);
				// A missing code becomes -1 and is treated as a failure, so the server message is
				// shown as an error toast and handler is not called.
				int errorCode = jsonObj.optInt("code", -1);

				if (errorCode == 0) {
					Message msg = new Message();
					msg.obj = jsonObj;
					handler.sendMessage(msg);
				} else {
					Util.toastDialog(InvoiceCardActivity.this, jsonObj.optString("message"), R.drawable.error, Toast.LENGTH_SHORT);
				}

			}
		};
	}
	
	private Response.ErrorListener requestErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.d("ysyc map", "error");
				// On a transport error only the spinner and a network tip are handled; the list
				// stays as it was.
				UIHelper.dissmissProgressDialog(pdDialog);
				UIHelper.noNetworkTip(getApplicationContext(), error);
			}
		};
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 comes from onClick. Only result code 1 from the manager screen reloads
		// the list.
		if(requestCode == 1 && resultCode == 1) {
			getCardListData();
		}
	}

	@Override
	public void onClick(View arg0) {
		Intent intent = new Intent(getApplicationContext(), InvoiceCardManagerActivity.class);
		// Opens the manager with flag 1 and no card, while the detail screen sends flag 2 together
		// with the card to edit.
		intent.putExtra("flag", 1);
		startActivityForResult(intent, 1);
		intoActivity();
	}

}
