/*
 * Shows a city's map points in a list sorted by distance from the user, with live name filtering,
 * a tap to open the point on a map and a row button to call its phone number. The user's position
 * comes from latitude and longitude saved in preferences or, when either is empty, from a location
 * client whose listener stores each accepted fix back into those preferences. showTaxList, or a
 * city chosen in CityListActivity, posts the city name to the server. Both Volley callbacks send a
 * message to mHandler, which dismisses the progress dialog and rebuilds the list only for
 * UPDATE_VIEW.
 */
package com.rennolio.itaxer.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.rennolio.itaxer.AppException;
import com.rennolio.itaxer.FragmentActivityListener;
import com.rennolio.itaxer.IListItemButtonClick;
import com.rennolio.itaxer.activity.CityListActivity;
import com.rennolio.itaxer.activity.TaxMapActivity;
import com.rennolio.itaxer.adapter.TaxMapPointAdapter;
import com.rennolio.itaxer.bean.MapPointList;
import com.rennolio.itaxer.bean.parser.MapPointParser;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.net.CloundPlatformRequest;
import com.rennolio.itaxer.net.RequestManager;
import com.rennolio.itaxer.util.Logger;
import com.rennolio.itaxer.util.SharedPreferencesUtils;
import com.rennolio.itaxer.util.UIHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PositionFragment extends Fragment implements IListItemButtonClick {

	/**
	 * Stays null until stored coordinates or an accepted fix exist; while null, updateView skips
	 * the distance step and sorts on whatever distances the points already carry.
	 */
	private LatLng currentLatLng; // 当前位置
	private LocationClient mLocClient; // 百度定位
	public EtaxLocationListenner locationListener = new EtaxLocationListenner();
	/**
	 * Replaced as a whole by each successful response, and read by updateView, filterData and the
	 * call button through the adapter.
	 */
	private ArrayList<MapPointList.MapPoint> mapMarkPointList;// 地图定位点列表
	private SharedPreferencesUtils spUtils;
	private ListView mListView;
	private TaxMapPointAdapter mAdapter;
	private SearchEditText mEditText;
	private String cityName;
	private ProgressDialog pdDialog;
	private FragmentActivityListener fragmentListener;
	
	/**
	 * Refilters on every text change, so the list narrows as each character is typed.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			filterData(s.toString());
		}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		public void afterTextChanged(Editable s) {
			
		}
	};
	private static final int UPDATE_VIEW = 1; 
	/**
	 * Every message dismisses the dialog, including the what 0 messages sent on failure, so the
	 * spinner closes whether or not the request succeeded.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			UIHelper.dissmissProgressDialog(pdDialog);
			switch (msg.what) {
			case UPDATE_VIEW:
				updateView();
			break;
			}
		};
	};
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.position_layout, container, false);
		initView(view);
		return view;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// spUtils is first set here, so showTaxList and the location listener rely on this
		// callback having run.
		spUtils = SharedPreferencesUtils.getSharedPreferencesUtil(getActivity().getApplicationContext());
		String latitude = spUtils.getString("latitude");
		String longitude = spUtils.getString("longitude");
		// A position is reused only when both values are non-empty; otherwise a fresh fix is
		// requested.
		if(!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
			currentLatLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
		}else {
			mLocClient = new LocationClient(getActivity().getApplicationContext());
			mLocClient.registerLocationListener(locationListener);
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
			option.setOpenGps(true);
			// bd09ll gives latitude and longitude in degrees, which getDistance converts to
			// radians.
			option.setCoorType("bd09ll");// 返回经纬数据
			// The timeout is in milliseconds, so 5000 is five seconds.
			option.setTimeOut(5000);
			option.setIsNeedAddress(true);	// 返回地址信息
			mLocClient.setLocOption(option);
			mLocClient.start();
		}
		
		
	}
	

	public void onDestroy() {
		// The client exists only when no coordinates were saved, hence the null check before
		// stopping it.
		if(mLocClient != null) {
			mLocClient.unRegisterLocationListener(locationListener);
			mLocClient.stop();
		}
		super.onDestroy();
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must implement FragmentActivityListener, or this cast throws
		// ClassCastException.
		fragmentListener = (FragmentActivityListener) activity;
	}

	
	/**
	 * 初始化View
	 */
	private void initView(View view) {
		
		mListView = (ListView) view.findViewById(R.id.tax_map_list);
		mEditText = (SearchEditText) view.findViewById(R.id.filter_edit);
		mEditText.addTextChangedListener(mTextWatcher);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item is read through the adapter, so after filtering the tapped row still
				// maps to the shown point.
				MapPointList.MapPoint itemBean = (MapPointList.MapPoint)parent.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(),TaxMapActivity.class);
				intent.putExtra("tax_item", itemBean);
				startActivity(intent);
			}
		});
	}
	
	
	/**
	 * 详细更新界面
	 */
	private void updateView() {
		if(currentLatLng != null) {
			for (int i = 0;i < mapMarkPointList.size(); i++) {
				LatLng targetLatLng = new LatLng(mapMarkPointList.get(i).getLatitude(),
						mapMarkPointList.get(i).getLongitude());
				double distance = getDistance(currentLatLng, targetLatLng);
				mapMarkPointList.get(i).setDistance(distance);
			}
		}
		
		Collections.sort(mapMarkPointList, comparator);
		// A new adapter is built on each fetch, so any filtered view is replaced by the full
		// sorted list.
		mAdapter = new TaxMapPointAdapter(getActivity().getApplicationContext(),mapMarkPointList,this);
		mListView.setAdapter(mAdapter);
	}
	
	public void showTaxList() {
		cityName = spUtils.getString("city_name");
		pdDialog = UIHelper.showProgressDialog(getActivity());
		getMapMarkPoint();
	}
	
	
	public void showCityList() {
		Intent intent = new Intent(getActivity(),CityListActivity.class);
		intent.putExtra("need_return", "position");
		// Request code 2 is the one that onActivityResult handles.
		startActivityForResult(intent, 2);
		getActivity().overridePendingTransition(R.anim.in, R.anim.out);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker returns no data and leaves the current city and list unchanged.
		if(data != null) {
			switch (requestCode) {
			
			case 2:
				cityName = data.getStringExtra("city_name");
				fragmentListener.onTitleChanged(cityName);
				// Unlike showTaxList, no new progress dialog is shown before this fetch.
				getMapMarkPoint();
				break;
	
			default:
				break;
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void getMapMarkPoint() {
		Map<String,String> map = new HashMap<String, String>();
		map.put("city_name", cityName);
		CloundPlatformRequest request = CloundPlatformRequest.postRequest("http://api.taxservice.example/etax_admin/?app=api&mod=Tax&act=?app=api&mod=Tax&act=get_map_mark_point", requestSuccessListener(), 
				requestErrorListener(), map);
		RequestManager.addRequest(request);
	}
	
	private Response.Listener<JSONObject> requestSuccessListener() {
		return new Response.Listener<JSONObject>() {
			
			public void onResponse(JSONObject jsonObj) {
				Message msg = new Message();
				// optInt returns 0 when "code" is missing, so a response without a code counts as
				// success.
				if(jsonObj.optInt("code") == 0) {
					MapPointParser mapPointParser = new MapPointParser();
					try {
						JSONArray taxlistArray = jsonObj.optJSONArray("items");
						// Without an "items" array, msg.what stays 0 and the handler only
						// dismisses the dialog.
						if(taxlistArray != null) {
							mapMarkPointList = (ArrayList<MapPointList.MapPoint>) mapPointParser.listBuilder(taxlistArray);
							msg.what = UPDATE_VIEW;
						}
					} catch (AppException e) {
						e.printStackTrace();
					}
				}else if(jsonObj.optInt("code", -1) == 10000){//没有数据
					msg.what = 0;
					UIHelper.ToastMessage(getActivity().getApplicationContext(),getString(R.string.no_return_data),
							Toast.LENGTH_SHORT);
				}else {
					msg.what = 0;
				}
				
				mHandler.sendMessage(msg);
			}
		};
	}
	
	private Response.ErrorListener requestErrorListener() {
		return new Response.ErrorListener() {

			public void onErrorResponse(VolleyError arg0) {
				Logger.d("ysyc map", "error");
				Message msg = new Message();
				msg.what = 0;
				mHandler.sendMessage(msg);
				
			}
		};
	}
	

	public void onListBtnClick(View item, String tag, int position, int index) {
		// Looks up the row in the adapter's current, possibly filtered, list so the number matches
		// the button pressed.
		String telNo = ((MapPointList.MapPoint) mAdapter.getItem(position)).getTelPhone();// 按当前显示（可能已筛选）的行取号码
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+telNo));
		startActivity(intent);
	}
	
	/**
	 * 按距离从近到远排序
	 */
	Comparator<MapPointList.MapPoint> comparator = new Comparator<MapPointList.MapPoint>() {

		public int compare(MapPointList.MapPoint m1, MapPointList.MapPoint m2) {
			// Sorts by ascending distance, and equal distances keep their relative order because
			// Collections.sort is stable.
			return (m1.getDistance() > m2.getDistance()) ? 1 : (m1.getDistance() < m2.getDistance()) ? -1 : 0;
		}
	};
	
	
	/**
	 * 计算两点之间的距离
	 */
	private double getDistance(LatLng start, LatLng end)
	{
		// Spherical law of cosines: two points one degree of latitude apart on the same meridian
		// give acos(cos(1°)) = 0.017453 rad, times 6371 ≈ 111.2 km.
		double lat1 = (Math.PI/180)*start.latitude;
		double lat2 = (Math.PI/180)*end.latitude;

		double lon1 = (Math.PI/180)*start.longitude;
		double lon2 = (Math.PI/180)*end.longitude;

		//地球半径
		double R = 6371;

		//两点间距离 km，如果想要米的话，结果*1000
		double d =  Math.acos(Math.sin(lat1)*Math.sin(lat2)+Math.cos(lat1)*Math.cos(lat2)*Math.cos(lon2-lon1))*R;

		return d;
	}
	
	
	/**
	 * 根据输入的内容筛选listView信息
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		// An empty filter shows the whole list; otherwise each point whose name contains the text
		// is kept, with case-sensitive matching.
		ArrayList<MapPointList.MapPoint> filterDateList = new ArrayList<MapPointList.MapPoint>();
		
		if(mapMarkPointList != null) {
			if(TextUtils.isEmpty(filterStr)) {
				filterDateList  =  mapMarkPointList;
			}else {
				filterDateList.clear();
				for (MapPointList.MapPoint sortModel : mapMarkPointList) { 
					String name = sortModel.getTaxName(); 

					if (name.indexOf(filterStr.toString()) != -1) {
						filterDateList.add(sortModel); 
						}
					} 
			}
			
			// Typing before the first fetch has finished changes nothing, because there is no
			// adapter yet.
			if(mAdapter != null) {
				mAdapter.updateListView(filterDateList);
			}
		}
		
	}
	
	/**
	 * 定位监听
	 *
	 */
	public class EtaxLocationListenner implements BDLocationListener{

		
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			} else { // 混合定位
			// Only network, GPS and cached fixes are stored; the list is not redrawn here, but the
			// next updateView uses the new position.
			int code = location.getLocType();
			if (code == BDLocation.TypeNetWorkLocation
					|| code == BDLocation.TypeGpsLocation
					|| code == BDLocation.TypeCacheLocation) {
				currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
				spUtils.setValue("address", location.getStreet());
				spUtils.setValue("location_cityname", location.getCity());	//定位城市
				spUtils.setValue("latitude", String.valueOf(location.getLatitude()));
				spUtils.setValue("longitude", String.valueOf(location.getLongitude()));
			}

		  }		
		}
	}
}
