/*
 * Shows the expert accounts the signed-in user can follow, lets the user filter them by name, and
 * sends a follow request when a row's button is clicked. On creation it shows a spinner and then
 * either reads stored coordinates from shared preferences or starts the location client, whose
 * listener stores the position. Both paths then post the list request with the stored token and
 * user id. Network callbacks report back through mHandler, which closes the spinner and builds the
 * adapter. Filtering keeps a second list of beans taken from the full list, and follow clicks are
 * mapped from it back to the full list.
 */
package com.rennolio.itaxer.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.rennolio.itaxer.AppException;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.IListItemButtonClick;
import com.rennolio.itaxer.adapter.TaxchatAccountAdapter;
import com.rennolio.itaxer.bean.TaxchatAccountBean;
import com.rennolio.itaxer.bean.parser.TaxchatAccountParser;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.net.EtaxJsonRequest;
import com.rennolio.itaxer.net.RequestManager;
import com.rennolio.itaxer.net.URLs;
import com.rennolio.itaxer.ui.SearchEditText;
import com.rennolio.itaxer.util.Logger;
import com.rennolio.itaxer.util.SharedPreferencesUtils;
import com.rennolio.itaxer.util.UIHelper;
import com.rennolio.itaxer.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/*
 *	 专家账号列表
 */

public class TaxchatAccountListActivity extends BaseActivity implements View.OnClickListener,
		IListItemButtonClick {

	/**
	 * Only the screen itself assigns this field; each onCreate overwrites it with the newest
	 * instance, and onDestroy clears it while it still holds that instance.
	 */
	public static TaxchatAccountListActivity activity = null;
	private ListView sortListView;
	private ProgressDialog pdDialog;
	private TaxchatAccountAdapter mAdapter;
	/**
	 * Full list parsed from the server's items array. Each successful list response replaces it,
	 * and mCurrentPosition indexes into it.
	 */
	private List<TaxchatAccountBean> mAccountList;
	private ImageButton mBackBtn;
	private TextView mTitle;
	private String token;
	private String userId;
	private SharedPreferencesUtils spUtils;
	private SearchEditText mEditText;
	/**
	 * Beans from mAccountList whose name contains the filter text. When it is null or empty no
	 * filter is active, and onListBtnClick and the follow callback use that to choose which list
	 * to read and update.
	 */
	private List<TaxchatAccountBean> filterDateList;
	public LatLng currentLatLng;
	private LocationClient mLocClient;
	private EtaxApplication app;
	/**
	 * Index in mAccountList of the clicked account; filterPosition holds the clicked row's index
	 * in filterDateList.
	 */
	private int mCurrentPosition;
	private int filterPosition;

	public EtaxLocationListenner locationListener = new EtaxLocationListenner();

	private static final int UPDATE_VIEW = 1;

	/**
	 * Receives the results of both requests. Every message closes the current spinner, and only
	 * UPDATE_VIEW (a parsed list) rebuilds the adapter.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			UIHelper.dissmissProgressDialog(pdDialog);
			pdDialog = null;
			if (msg.what == UPDATE_VIEW) {
				updateView();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taxchat_account_list);

		spUtils = SharedPreferencesUtils
				.getSharedPreferencesUtil(getApplicationContext());
		token = spUtils.getString("userToken");
		userId = spUtils.getString("userServerId");

		app = (EtaxApplication) getApplication();

		// The spinner stays up until the list request answers, so it also covers the location
		// lookup when one is needed.
		pdDialog = UIHelper.showProgressDialog(this);
		initView();

		String latitude = spUtils.getString("latitude");
		String longitude = spUtils
				.getString("longitude");
		// If either stored coordinate is missing, a location lookup starts and the listener sends
		// the list request instead of this method.
		if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {

			mLocClient = new LocationClient(getApplicationContext());
			mLocClient.registerLocationListener(locationListener);
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			option.setOpenGps(true);
			option.setCoorType("bd09ll");
			option.setTimeOut(5000);
			option.setIsNeedAddress(true);
			mLocClient.setLocOption(option);
			mLocClient.start();
		} else {
			// The listener stores these coordinates with String.valueOf, which parseDouble reads
			// back.
			currentLatLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
			getTaxchatList();
		}
	}

	@Override
	protected void onDestroy() {
		if (mLocClient != null) {
			mLocClient.unRegisterLocationListener(locationListener);
			mLocClient.stop();
		}
		if (activity == this) {
			activity = null;
		}
		super.onDestroy();
	}

	private void initView() {
		activity = this;
		sortListView = (ListView) findViewById(R.id.taxchat_lvcountry);
		mBackBtn = (ImageButton) findViewById(R.id.btn_back);
		mEditText = (SearchEditText) findViewById(R.id.taxchat_filter_edit);
		mTitle = (TextView) findViewById(R.id.tv_title);
		mTitle.setText("+关注");

		mBackBtn.setOnClickListener(this);
		mEditText.addTextChangedListener(mTextWatcher);
	}

	private void updateView() {

		mAdapter = new TaxchatAccountAdapter(getApplicationContext(),
				mAccountList, this);
		sortListView.setAdapter(mAdapter);
	}

	private void getTaxchatList(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("access_token", token);
		map.put("user_id", userId);

		// Posts access_token and user_id; the response goes to requestSuccessListener and failures
		// go to the shared requestErrorListener.
		EtaxJsonRequest request = EtaxJsonRequest.postRequest(
				URLs.getURL(app.getDomain(), "/v2/Tax/taxchat_account_list"),
				requestSuccessListener(), requestErrorListener(), map);
		RequestManager.addRequest(request);
	}
	
	private Response.Listener<JSONObject> requestSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				Message msg = new Message();
				// A missing code defaults to -1 and counts as failure; only code 0 with a parsable
				// items array yields UPDATE_VIEW.
				if (jsonObj.optInt("code", -1) == 0) {
					TaxchatAccountParser parser = new TaxchatAccountParser();
					try {
						mAccountList = parser.listBuilder(jsonObj
								.optJSONArray("items"));
						msg.what = UPDATE_VIEW;
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = 0;
					}
				} else {
					msg.what = 0;
				}
				mHandler.sendMessage(msg);
			}
		};
	}

	private Response.ErrorListener requestErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Message msg = new Message();
				// The follow request uses this listener too, so a failed follow also closes its
				// spinner through mHandler, besides the network tip shown below.
				msg.what = 0;
				mHandler.sendMessage(msg);
				UIHelper.noNetworkTip(getApplicationContext(), error);
				Logger.d("ysyc", "error");
			}
		};
	}

	/**
	 * 引用百度位置服务提供的监听器
	 */
	public class EtaxLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				int code = location.getLocType();
				// Only network, GPS and cached fixes update currentLatLng and the stored address,
				// city and coordinates. Any other non-null result still falls through to the list
				// request.
				if (code == BDLocation.TypeNetWorkLocation || code == BDLocation.TypeGpsLocation || code == BDLocation.TypeCacheLocation) {
					currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
					spUtils.setValue("address", location.getStreet());
					spUtils.setValue("location_cityname",location.getCity());
					spUtils.setValue("latitude", String.valueOf(location.getLatitude()));
					spUtils.setValue("longitude", String.valueOf(location.getLongitude()));
				}
				getTaxchatList();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finishActivity();
		}
	}

	@Override
	public void onListBtnClick(View item, String taxAccountId, int position,
			int index) {
		pdDialog = UIHelper.showProgressMessageDialog(
				TaxchatAccountListActivity.this, "正在添加关注");
		// With no active filter, the row position already indexes mAccountList. Otherwise the
		// clicked name is looked up there and the first equal name wins; e.g. names [张三, 李四]
		// filtered by 李 show only row 0, so mCurrentPosition becomes 1.
		if(filterDateList == null || filterDateList.size() == 0){
			mCurrentPosition = position;
		}else{
			String account = filterDateList.get(position).getName();
			for(int i = 0; i < mAccountList.size(); i++){
				if(mAccountList.get(i).getName().equals(account)){
					mCurrentPosition = i;
					break;
				}
			}
		}
		// Kept for the follow callback, which marks this row in filterDateList when a filter is
		// active.
		filterPosition = position; 
		addTacChatAccount(taxAccountId);
	}
	
	private void addTacChatAccount(String taxAccountId){
		Map<String, String> map = new HashMap<String, String>();
		map.put("access_token", token);
		map.put("user_id", userId);
		map.put("taxchat_id", taxAccountId);

		EtaxJsonRequest request = EtaxJsonRequest.postRequest(
				URLs.getURL(app.getDomain(), "/v2/Tax/add_taxchat_account"),
				addTaxchatRequestSuccessListener(), requestErrorListener(), map);
		RequestManager.addRequest(request);
	}
	private Response.Listener<JSONObject> addTaxchatRequestSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				// A missing code reads as 0 here and counts as success, unlike the list request's
				// -1 default.
				if(jsonObj.optInt("code") == 0){
					if(filterDateList != null && filterDateList.size()>0){
						// filterDateList holds the same bean objects as mAccountList, so this also
						// marks the account in the full list that an empty filter restores.
						filterDateList.get(filterPosition).setIsadded(1);
						mAdapter.updateListView(filterDateList);
					}else{
						mAccountList.get(mCurrentPosition).setIsadded(1);
						mAdapter.updateListView(mAccountList);
					}
					// A refused follow (e.g. already followed) closes the spinner below and shows the
					// server's message. A failed request goes through requestErrorListener instead.
					UIHelper.dissmissProgressDialog(pdDialog);
					Util.toastDialog(TaxchatAccountListActivity.this, "关注成功",
							R.drawable.success, Toast.LENGTH_SHORT);
				} else {
					UIHelper.dissmissProgressDialog(pdDialog);
					Util.toastDialog(TaxchatAccountListActivity.this, jsonObj.optString("message"), R.drawable.error, Toast.LENGTH_SHORT);
				}
			}
		};
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {

		if (mAccountList != null) {

			// Rebuilt on every text change, so results never carry over from an earlier filter.
			filterDateList = new ArrayList<TaxchatAccountBean>();

			// Clearing the search text leaves filterDateList empty, so clicks index mAccountList
			// directly again.
			if (TextUtils.isEmpty(filterStr)) {
				filterDateList.clear();
				mAdapter.updateListView(mAccountList);
			} else {
				filterDateList.clear();
				for (TaxchatAccountBean sortModel : mAccountList) {
					String name = sortModel.getName();
					// Plain, case-sensitive substring match against each name.
					if (name.indexOf(filterStr.toString()) != -1) {
						filterDateList.add(sortModel);
					}
				}
				mAdapter.updateListView(filterDateList);
			}
		}
	}

	/**
	 * Only onTextChanged acts, filtering on every edit of the search box.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			filterData(s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
}
