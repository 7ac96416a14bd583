/*
 * Lets the user pick a city and stores the choice in shared preferences for the home screen. If a
 * located city name and a server domain are already known, the city list is requested at once.
 * Otherwise the location client runs first, saves the location, fetches the province domain when
 * none is stored, and then requests the list. The list response gets a default entry marked "#"
 * and an optional current-city entry marked "@", and PinyinComparator sorts those to the top;
 * typing in the search box filters the list. Leaving by back saves the default city when no city
 * was chosen before.
 */
package com.rennolio.itaxer.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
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
import com.rennolio.itaxer.AppException;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.adapter.CityListAdapter;
import com.rennolio.itaxer.bean.CityBean;
import com.rennolio.itaxer.bean.parser.CityParser;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.net.CloundPlatformRequest;
import com.rennolio.itaxer.net.EtaxJsonRequest;
import com.rennolio.itaxer.net.RequestManager;
import com.rennolio.itaxer.net.URLs;
import com.rennolio.itaxer.ui.HomeFragment;
import com.rennolio.itaxer.ui.PositionFragment;
import com.rennolio.itaxer.ui.SearchEditText;
import com.rennolio.itaxer.util.Logger;
import com.rennolio.itaxer.util.SharedPreferencesUtils;
import com.rennolio.itaxer.util.UIHelper;
import com.rennolio.itaxer.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 城市列表
 */
public class CityListActivity extends BaseActivity implements View.OnClickListener {

	private static final int UPDATE_VIEW = 1;

	private ListView sortListView;

	private SearchEditText mEditText;

	private ImageButton mBackBtn;

	private TextView mTitle;

	private CityListAdapter mAdapter;

	private EtaxApplication app;

	private SharedPreferencesUtils mSpUtil;

	private ProgressDialog pdDialog;

	private PinyinComparator pinyinComparator;

	private LocationClient mLocClient;

	private CityBean defaultCity;

	private List<CityBean> mCityList;

	// 选择城市后是否需要返回结果
	private boolean isNeedReturn;

	private boolean isDoDetCity;

	private String locationCityName = "";

	@SuppressWarnings("unused")
	private String cityName = "";

	public EtaxLocationListenner locationListener = new EtaxLocationListenner();

	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Filters on every keystroke; until the list has loaded, filterData does nothing.
			filterData(s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			// Both outcomes dismiss the progress dialog, but only a successful list response
			// builds the view; failures leave the screen as it is.
			UIHelper.dissmissProgressDialog(pdDialog);
			switch (msg.what) {
			case UPDATE_VIEW:
				updateView();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_list);
		mSpUtil = SharedPreferencesUtils.getSharedPreferencesUtil(getApplicationContext());
		initView();

		// 判断是从哪里打开的城市列表
		if (!TextUtils.isEmpty(getIntent().getStringExtra("need_return")))
			isNeedReturn = true;
		// A saved city name lets the screen skip locating, but the domain must also be known
		// because the list URL is built on it.
		locationCityName = mSpUtil.getString("location_cityname", "");
		app = (EtaxApplication) getApplication();
		if (!TextUtils.isEmpty(locationCityName) && !TextUtils.isEmpty(app.getDomain()))
			getCityList();
		else {
			// 启动百度定位
			mLocClient = new LocationClient(getApplicationContext());
			mLocClient.registerLocationListener(locationListener);
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
			option.setOpenGps(true);// 打开gps
			option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
			// Results arrive in EtaxLocationListenner; address info is requested so that getCity
			// and getStreet return values.
			option.setTimeOut(5000);// 设置定位超时时间为5000ms
			option.setIsNeedAddress(true);// 返回的定位结果包含地址信息

			mLocClient.setLocOption(option);

			mLocClient.start();
		}
		pdDialog = UIHelper.showProgressDialog(this);
	}

	private void initView() {
		// 实例化按首字母排序的比较器
		pinyinComparator = new PinyinComparator();

		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		mBackBtn = (ImageButton) findViewById(R.id.btn_back);
		mEditText = (SearchEditText) findViewById(R.id.filter_edit);
		mTitle = (TextView) findViewById(R.id.tv_title);
		mTitle.setText("城市");

		mEditText.addTextChangedListener(mTextWatcher);
		mBackBtn.setOnClickListener(this);
	}

	private void getprovincesUrl() {
		Map<String, String> map = new HashMap<String, String>();
		// Asks for the domain of a fixed province, and the returned url becomes the base for later
		// requests.
		map.put("type", "0");
		map.put("province", "吉林省");
		CloundPlatformRequest jsonRequest = CloundPlatformRequest.postRequest(
				"http://www.platform.example/etax_admin/?app=api&mod=Tax&act=?app=api&mod=Tax&act=get_province_url",
				getUrlSuccessListener(), requestErrorListener(), map);
		RequestManager.addRequest(jsonRequest);
	}

	private Response.Listener<JSONObject> getUrlSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				UIHelper.dissmissProgressDialog(pdDialog);
				// optInt with no fallback gives 0 when "code" is missing, so such a response also
				// takes this branch; any other code only dismisses the dialog.
				if (jsonObj.optInt("code") == 0) {
					String domain = jsonObj.optString("url");
					// The domain is kept in preferences, which the location listener checks, and
					// on the application, which URL building reads.
					mSpUtil.setValue("domain", domain);
					app.setDomain(domain);
					getCityList();
				}
			}

		};
	}

	private Response.ErrorListener requestErrorListener() {

		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Shared by the domain and city-list requests; message 0 makes the handler only
				// dismiss the dialog.
				Message msg = new Message();
				msg.what = 0;
				mHandler.sendMessage(msg);
				UIHelper.noNetworkTip(CityListActivity.this.getApplicationContext(), error);
				Logger.d("ysyc map", "error");
			}
		};
	}

	/**
	 * 获取城市列表
	 */
	private void getCityList() {
		isDoDetCity = true;
		Map<String, String> map = new HashMap<String, String>();
		map.put("city_name", locationCityName);
		EtaxJsonRequest jsonRequest = EtaxJsonRequest.postRequest(URLs.getURL(app.getDomain(),
				"/v2/Tax/get_city_list"), getCityListSuccessListener(), requestErrorListener(), map);
		RequestManager.addRequest(jsonRequest);
	}

	private Response.Listener<JSONObject> getCityListSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				Message msg = new Message();
				if (jsonObj.optInt("code", -1) == 0) {
					CityParser parser = new CityParser();
					defaultCity = new CityBean();
					CityBean currentCity = new CityBean();
					List<CityBean> list = new ArrayList<CityBean>();
					try {
						defaultCity = parser.builder(jsonObj.optJSONObject("default"));
						defaultCity.setDefaultCity(true);
						// "#" and "@" are the markers PinyinComparator places ahead of letter
						// groups.
						defaultCity.setFirstLetter("#");
						list = parser.listBuilder(jsonObj.optJSONArray("items"));
						currentCity = parser.builder(jsonObj.optJSONObject("current"));
						// The current city is added only when the response gives it a non-empty
						// id.
						if (!TextUtils.isEmpty(currentCity.getCityId())) {
							currentCity.setCurrentCity(true);
							currentCity.setFirstLetter("@");
							list.add(currentCity);
						}
						list.add(defaultCity);
						// Sorting after appending puts "#" first, then "@", then the cities in
						// letter order.
						Collections.sort(list, pinyinComparator);// 排序
						mCityList = list;
						msg.what = UPDATE_VIEW;
					} catch (AppException e) {
						e.printStackTrace();
						// A parser failure shows the no-data toast and leaves mCityList as it was.
						msg.what = 0;
						UIHelper.ToastMessage(getApplicationContext(), getString(R.string.no_return_data),
								Toast.LENGTH_SHORT);
					}
				} else if (jsonObj.optInt("code", -1) == 10000) {
					msg.what = 0;
					UIHelper.ToastMessage(getApplicationContext(), getString(R.string.no_return_data),
							Toast.LENGTH_SHORT);
				} else
					msg.what = 0;
				mHandler.sendMessage(msg);
			}
		};
	}

	private void updateView() {
		// A fresh adapter is built on every successful response, and filterData later swaps the
		// list inside it.
		mAdapter = new CityListAdapter(getApplicationContext(), mCityList);
		sortListView.setAdapter(mAdapter);
		// 点击listview事件
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads from the adapter rather than mCityList, so a tap in a filtered list picks
				// the row actually shown.
				String cityId = ((CityBean) mAdapter.getItem(position)).getCityId();
				String cityName = ((CityBean) mAdapter.getItem(position)).getCityName();
				mSpUtil.setValue("city_id", cityId);
				mSpUtil.setValue("city_name", cityName);
				// Saving the located name lets the next opening skip locating.
				mSpUtil.setValue("location_cityname", locationCityName);
				// Set only when the screen was opened with a non-empty need_return extra; the
				// caller gets the chosen name before finish closes the screen.
				if (isNeedReturn) {
					Intent intent = new Intent(CityListActivity.this, PositionFragment.class);
					intent.putExtra("city_name", cityName);
					setResult(RESULT_OK, intent);
				}

				// HomeFragment.activity is a static reference; when it is set, the home screen
				// reloads for the new city.
				if (HomeFragment.activity != null)
					HomeFragment.activity.refresh();

				finish();
				overridePendingTransition(R.anim.in, R.anim.out);
			}
		});
	}

	/**
	 * 设置默认城市
	 */
	private void setDefaultCity() {
		// Falls back to the default city only when no city id was saved before and a list response
		// has filled defaultCity, which is null until then.
		if (TextUtils.isEmpty(mSpUtil.getString("city_id")) && defaultCity != null) {
			mSpUtil.setValue("city_id", defaultCity.getCityId());
			mSpUtil.setValue("city_name", defaultCity.getCityName());
		}
		// The screen closes here only when a home screen exists to refresh.
		if (HomeFragment.activity != null) {
			HomeFragment.activity.refresh();
			finish();
			overridePendingTransition(R.anim.in, R.anim.out);
		}
	}

	@Override
	protected void onDestroy() {
		// The location client exists only when onCreate had to locate, so it may be null.
		if (mLocClient != null) {
			mLocClient.stop();
		}
		UIHelper.dissmissProgressDialog(pdDialog);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_back:
			setDefaultCity();
			finishActivity();
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The back key and the back button both pass through setDefaultCity.
		setDefaultCity();
		super.onBackPressed();
	}

	/**
	 * 实现输入框过滤
	 */
	private void filterData(String filterStr) {
		if (mCityList != null) {
			List<CityBean> filterDateList = new ArrayList<CityBean>();
			if (TextUtils.isEmpty(filterStr)) {
				// An empty query restores the full list, which is then re-sorted in place.
				filterDateList = mCityList;
			} else {
				filterDateList.clear();
				for (CityBean sortModel : mCityList) {
					String name = sortModel.getCityName();
					// A plain substring match, so the query may hit anywhere in the name, not only
					// at its start.
					if (name.indexOf(filterStr.toString()) != -1) {
						filterDateList.add(sortModel);
					}
				}
			}
			// Even with no match, the empty list still goes to the adapter after the toast dialog,
			// clearing the rows.
			if (filterDateList.size() == 0) {
				Util.toastDialog(this, "没有搜索到相关内容", R.drawable.error, Toast.LENGTH_SHORT);
			}
			// 根据首字母进行排序
			Collections.sort(filterDateList, pinyinComparator);
			mAdapter.updateListView(filterDateList);
		}
	}

	private class PinyinComparator implements Comparator<CityBean> {

		public int compare(CityBean o1, CityBean o2) {
			// A "#" entry is always placed first.
			if (o1.getFirstLetter().equals("#")) {
				return -1;
			} else if (o1.getFirstLetter().equals("@")) {
				// Against "#", "@".compareTo("#") is 64 − 35 = 29, which is positive, so the
				// default stays above the current city; against any other letter, "@" goes first.
				if (o2.getFirstLetter().equals("#"))
					return o1.getFirstLetter().compareTo(o2.getFirstLetter());
				else
					return -1;
			} else {
				// Letters compare as strings, so "B" against "C" gives −1; a letter against "#"
				// gives a positive result, because '#' sorts below 'A'.
				return o1.getFirstLetter().compareTo(o2.getFirstLetter());
			}
		}
	}

	public class EtaxLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null location is ignored, and the progress dialog stays open.
			if (location != null) {
				switch (location.getLocType()) {
				// 定位成功的结果码
				case BDLocation.TypeNetWorkLocation:
				case BDLocation.TypeGpsLocation:
				// Network fixes, GPS fixes and result type 65 are all handled as a successful
				// location.
				case 65:
					locationCityName = location.getCity();
					mSpUtil.setValue("address", location.getStreet());
					mSpUtil.setValue("location_cityname", locationCityName);
					mSpUtil.setValue("latitude", String.valueOf(location.getLatitude()));
					mSpUtil.setValue("longitude", String.valueOf(location.getLongitude()));
					// Without a stored domain, the province domain is fetched first, and its
					// listener then requests the city list.
					if (TextUtils.isEmpty(mSpUtil.getString("domain")))
						getprovincesUrl();
					else
						getCityList();
					break;
				// Failure codes only dismiss the dialog; this criteria error also asks the user to
				// check their network.
				case BDLocation.TypeCriteriaException:// 定位失败
					UIHelper.dissmissProgressDialog(pdDialog);
					UIHelper
							.ToastMessage(
									getApplicationContext(),
									"无法获取有效定位依据，定位失败，请检查运营商网络或者wifi网络是否正常开启，尝试重新请求定位",
									Toast.LENGTH_SHORT);
					break;
				default:
					UIHelper.dissmissProgressDialog(pdDialog);
					break;
				}
			}
		}
	}
}
