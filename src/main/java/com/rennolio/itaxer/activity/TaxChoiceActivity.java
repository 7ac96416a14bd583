/*
 * Loads the user's bound and nearby tax offices from the server and lists them as tappable rows,
 * each opening ChatOnlineActivity with that office's id and name. onCreate reads the token, user
 * id and city from shared preferences, builds the views, shows a progress dialog and sends the
 * request. The Volley callbacks store the parsed lists in fields and post a Message to mHandler.
 * The handler dismisses the dialog on every message but rebuilds the rows only for UPDATE_VIEW, so
 * every callback path must send a message.
 */
package com.rennolio.itaxer.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.rennolio.itaxer.AppException;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.bean.TaxBean;
import com.rennolio.itaxer.bean.parser.TaxParser;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.net.EtaxJsonRequest;
import com.rennolio.itaxer.net.RequestManager;
import com.rennolio.itaxer.net.URLs;
import com.rennolio.itaxer.util.Logger;
import com.rennolio.itaxer.util.SharedPreferencesUtils;
import com.rennolio.itaxer.util.UIHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TaxChoiceActivity extends BaseActivity implements OnClickListener {

	private SharedPreferencesUtils spUtils;
	private String token;
	private String userId;
	private String cityId;
	private String cityName;
	private EtaxApplication app;
	private ProgressDialog pdDialog;

	private ImageButton mBackBtn;

	private TextView mTitle;

	private LinearLayout mBindTaxView;
	private LinearLayout mBindTaxNav;
	private LinearLayout mNearbyTaxView;
	private LinearLayout mNearbyTaxNav;

	private List<TaxBean> mBindTaxList;
	private List<TaxBean> mNearbyTaxList;

	/**
	 * Message code that triggers a rebuild; any other value, 0 in the callbacks here, only closes
	 * the dialog.
	 */
	private static final int UPDATE_VIEW = 1;

	/**
	 * Created without an explicit Looper, so it delivers messages on the thread that constructs
	 * the activity.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed before the check so that failure messages also clear the dialog.
			UIHelper.dissmissProgressDialog(pdDialog);
			if (msg.what == UPDATE_VIEW) {
				updateView();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tax_choice_list);
		spUtils = SharedPreferencesUtils
				.getSharedPreferencesUtil(getApplicationContext());
		token = spUtils.getString("userToken");
		userId = spUtils.getString("userServerId");
		cityId = spUtils.getString("city_id");
		cityName = spUtils.getString("city_name");
		app = (EtaxApplication) getApplication();
		initView();
		// Shown before the request is sent; mHandler dismisses it when either listener posts its
		// message.
		pdDialog = UIHelper.showProgressDialog(this);
		getTaxList();
	}

	private void initView() {
		mBackBtn = (ImageButton) findViewById(R.id.btn_back);
		mBindTaxView = (LinearLayout) findViewById(R.id.binding_tax_list);
		mNearbyTaxView = (LinearLayout) findViewById(R.id.nearby_tax_list);
		mBindTaxNav = (LinearLayout) findViewById(R.id.binding_tax_navigation);
		mNearbyTaxNav = (LinearLayout) findViewById(R.id.nearby_tax_navigation);
		mTitle = (TextView) findViewById(R.id.tv_title);
		// Both section headers start hidden, and updateView reveals only those whose list is
		// non-empty.
		mBindTaxNav.setVisibility(View.GONE);
		mNearbyTaxNav.setVisibility(View.GONE);
		mTitle.setText("税局列表");

		mBackBtn.setOnClickListener(this);
	}

	/**
	 * Appends one inflated row per office to each container; rows are never removed, so any
	 * further call would add to the rows already built.
	 */
	private void updateView() {
		if (mBindTaxList != null && mBindTaxList.size() > 0) {
			mBindTaxNav.setVisibility(View.VISIBLE);
			for (int i = 0; i < mBindTaxList.size(); i++) {
				LinearLayout bindTaxItemView = (LinearLayout) getLayoutInflater()
						.inflate(R.layout.tax_navigation_item, null);
				ImageView taxLine = (ImageView) bindTaxItemView
						.findViewById(R.id.tax_list_line);
				TextView taxList_name = (TextView) bindTaxItemView
						.findViewById(R.id.tax_list_name);
				taxList_name.setText(mBindTaxList.get(i).getName());
				ImageView taxList_status = (ImageView) bindTaxItemView
						.findViewById(R.id.tax_list_status);
				ImageView tax_list_icon = (ImageView) bindTaxItemView
						.findViewById(R.id.tax_list_icon);
				if (mBindTaxList.get(i).isOnline()) {
					taxList_status
							.setBackgroundResource(R.drawable.topic_taxbureat_list_online);
					tax_list_icon
							.setBackgroundResource(R.drawable.taxchat_avatar_default);
				} else {
					taxList_status
							.setBackgroundResource(R.drawable.topic_taxbureat_list_not_online);
					tax_list_icon
							.setBackgroundResource(R.drawable.topic_head_default_not_online);
				}
				// Hides the divider under the last row only: with three offices, indexes 0 and 1
				// keep theirs and index 2 hides it. INVISIBLE keeps the row's height unchanged.
				if (i == mBindTaxList.size() - 1) {
					taxLine.setVisibility(View.INVISIBLE);
				}
				mBindTaxView.addView(bindTaxItemView);
				// Copied into a final local so the click listener reads this row's own position
				// after the loop has moved on.
				final int index = i;
				bindTaxItemView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String consult_tax_id = mBindTaxList.get(index).getId();
						String consult_tax_name = mBindTaxList.get(index)
								.getName();
						Intent intent = new Intent(TaxChoiceActivity.this,
								ChatOnlineActivity.class);
						intent.putExtra("tax_id", consult_tax_id);
						intent.putExtra("tax_name", consult_tax_name);
						startActivity(intent);
					}
				});
			}
		} else {
			mBindTaxNav.setVisibility(View.GONE);
		}
		// Same row building as the bound section, driven by the nearby list and its own container.
		if (mNearbyTaxList != null && mNearbyTaxList.size() > 0) {
			mNearbyTaxNav.setVisibility(View.VISIBLE);
			for (int i = 0; i < mNearbyTaxList.size(); i++) {
				LinearLayout nearbyTaxItemView = (LinearLayout) getLayoutInflater()
						.inflate(R.layout.tax_navigation_item, null);
				ImageView taxLine = (ImageView) nearbyTaxItemView
						.findViewById(R.id.tax_list_line);
				TextView taxList_name = (TextView) nearbyTaxItemView
						.findViewById(R.id.tax_list_name);
				taxList_name.setText(mNearbyTaxList.get(i).getName());
				ImageView taxList_status = (ImageView) nearbyTaxItemView
						.findViewById(R.id.tax_list_status);
				ImageView tax_list_icon = (ImageView) nearbyTaxItemView
						.findViewById(R.id.tax_list_icon);
				if (mNearbyTaxList.get(i).isOnline()) {
					taxList_status
							.setBackgroundResource(R.drawable.topic_taxbureat_list_online);
					tax_list_icon
							.setBackgroundResource(R.drawable.taxchat_avatar_default);
				} else {
					taxList_status
							.setBackgroundResource(R.drawable.topic_taxbureat_list_not_online);
					tax_list_icon
							.setBackgroundResource(R.drawable.topic_head_default_not_online);
				}
				if (i == mNearbyTaxList.size() - 1) {
					taxLine.setVisibility(View.INVISIBLE);
				}
				mNearbyTaxView.addView(nearbyTaxItemView);
				final int index = i;
				nearbyTaxItemView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String consult_tax_id = mNearbyTaxList.get(index)
								.getId();
						String consult_tax_name = mNearbyTaxList.get(index)
								.getName();
						Intent intent = new Intent(TaxChoiceActivity.this,
								ChatOnlineActivity.class);
						intent.putExtra("tax_id", consult_tax_id);
						intent.putExtra("tax_name", consult_tax_name);
						startActivity(intent);
					}
				});
			}
		} else {
			mNearbyTaxNav.setVisibility(View.GONE);
		}
	}

	public void getTaxList() {
		// All four values were read from preferences in onCreate, which must run before this call.
		Map<String, String> params = new HashMap<String, String>();
		params.put("access_token", token);
		params.put("user_id", userId);
		params.put("city_id", cityId);
		params.put("city_name", cityName);

		EtaxJsonRequest request = EtaxJsonRequest.postRequest(
				URLs.getURL(app.getDomain(), "/v2/Tax/get_tax_list"),
				requestSuccessListener(), requestErrorListener(), params);
		RequestManager.addRequest(request);
	}

	private Listener<JSONObject> requestSuccessListener() {
		return new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Message msg = new Message();
				// The -1 default sends a response without a numeric code to the final else branch,
				// along with every other unknown code.
				if (response.optInt("code", -1) == 0) {
					TaxParser mParser = new TaxParser();
					try {
						// If the second parse throws, mBindTaxList already holds the new list, but
						// the rows are not rebuilt because msg.what becomes 0.
						mBindTaxList = mParser.listBuilder(response
								.optJSONArray("bound_items"));
						mNearbyTaxList = mParser.listBuilder(response
								.optJSONArray("nearby_items"));
						msg.what = UPDATE_VIEW;
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = 0;
					}
				} else if (response.optInt("code", -1) == 10000) {
					msg.what = 0;
					UIHelper.ToastMessage(getApplicationContext(),getString(R.string.no_return_data), Toast.LENGTH_SHORT);
				} else {
					msg.what = 0;
				}
				mHandler.sendMessage(msg);
			}
		};
	}

	private ErrorListener requestErrorListener() {
		return new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Message msg = new Message();
				msg.what = 0;
				// Posted before the tip so the progress dialog also closes on network errors.
				mHandler.sendMessage(msg);
				UIHelper.noNetworkTip(TaxChoiceActivity.this, error);
				Logger.d("ysyc", "error");
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finishActivity();
			break;
		}
	}

}
