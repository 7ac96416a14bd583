/*
 * Shows one tax office on a Baidu map and tracks the device location. The office arrives through
 * the intent either as a name or as a MapPoint. A name is forward geocoded to coordinates, then
 * reverse geocoded to fill in the address. A MapPoint's coordinates are reverse geocoded directly.
 * Each successful result re-centres the map on a single marker. A LocationClient reports fixes
 * into locData and shared preferences, and the map follows a fix only after the location button is
 * pressed. The guide button passes the office's name, address and coordinates to
 * RoutePlanActivity.
 */
package com.rennolio.itaxer.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.bean.MapPointList;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.util.SharedPreferencesUtils;
import com.rennolio.itaxer.util.UIHelper;

public class TaxMapActivity extends BaseActivity implements OnClickListener,
		OnGetGeoCoderResultListener {

	private EtaxApplication app;
	private ProgressDialog pdDialog;

	GeoCoder mSearch = null;
	BaiduMap mBaiduMap = null;
	MapView mMapView = null;

	/**
	 * Set only by a forward geocode, so the reverse result that follows writes the address; on the
	 * MapPoint path the address taken from the bean stays.
	 */
	private boolean needShowAddress = false;

	public EtaxLocationListenner locationListener = new EtaxLocationListenner();
	private LocationClient mLocClient;

	private ImageButton mBackBtn, mGetLocation, mRoutePlan;
	private TextView mTitle;
	private TextView taxName;
	private TextView taxAddress;
	MapPointList.MapPoint taxItemBean;
	/**
	 * Coordinates from the forward geocode, used for routing when no MapPoint was passed.
	 */
	private LatLng geoLocation = null;
	private String cityName;
	private SharedPreferencesUtils mSpUtil;

	BitmapDescriptor mCurrentMarker;
	/**
	 * Consumed by moveMap, so the map re-centres once per button press rather than on every
	 * periodic fix.
	 */
	boolean isNeedMapMove = false;
	/**
	 * Null until the first fix; the location button uses it to choose between moving now and
	 * waiting for a fix.
	 */
	private MyLocationData locData = null;

	/*
	 * 代替taxItemBean的Intent
	 */
 	private String orderRemainTaxName = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tax_map);
		
		app = (EtaxApplication) getApplication();
		
		mSpUtil = SharedPreferencesUtils
				.getSharedPreferencesUtil(getApplicationContext());
		
		cityName = mSpUtil.getString("city_name");

		// 获取传过来的数据
		Intent intent = getIntent();
		taxItemBean = (MapPointList.MapPoint) intent.getParcelableExtra("tax_item");
		orderRemainTaxName = intent.getStringExtra("orderRemainTaxName");
		
		initView();

		// 地图初始化
		mBaiduMap = mMapView.getMap();
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		
		// 创建地理坐标搜索实例
		mSearch = GeoCoder.newInstance();
		// 设置地理坐标检索监听者
		mSearch.setOnGetGeoCodeResultListener(this);

		// 地址描述
		if (!TextUtils.isEmpty(orderRemainTaxName)) {
			// The dialog is created only on this path, and onGetGeoCodeResult, which cancels it,
			// is reached only through this geocode call.
			pdDialog = UIHelper.showProgressDialog(this);
			mSearch.geocode(new GeoCodeOption().city("").address(orderRemainTaxName));
		} else if(taxItemBean != null) {
			/*
			 * 由地理坐标点 反向地理编码，即根据地理坐标搜索地址信息
			 */
			LatLng ptCenter = new LatLng(taxItemBean.getLatitude(),taxItemBean.getLongitude());
			// With no name given, the bean's coordinates go straight to reverse geocoding, and the
			// name is then taken from the bean so the route screen still receives one.
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
			orderRemainTaxName = taxItemBean.getTaxName();
		}

		// 定位初始化
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(locationListener);
		
		LocationClientOption option = new LocationClientOption();
		
		option.setLocationMode(LocationMode.Hight_Accuracy);
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setTimeOut(5000);
		
		// A scan span of 5000 ms makes the client report repeatedly, so onReceiveLocation keeps
		// running while the client is started.
		option.setScanSpan(5000);
		option.setIsNeedAddress(true);
        mLocClient.setLocOption(option);
        mLocClient.start();
		
	}

	private void initView() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBackBtn = (ImageButton) findViewById(R.id.btn_back);
		
		mTitle = (TextView) findViewById(R.id.tv_title);
		
		taxName = (TextView)findViewById(R.id.map_show_view_TaxName);
		taxAddress = (TextView)findViewById(R.id.map_show_view_address);
		
		mGetLocation = (ImageButton) findViewById(R.id.iv_map_my_location);
		mRoutePlan = (ImageButton)findViewById(R.id.map_show_view_guide);
		
		mTitle.setText("税局地图");
		
		// A MapPoint supplies both name and address up front; with only a name, the address label
		// waits for the geocode chain to fill it.
		if (taxItemBean != null) {
			taxName.setText(taxItemBean.getTaxName());
			taxAddress.setText(taxItemBean.getAddress());
		} else {
			taxName.setText(orderRemainTaxName);
		}
		mBackBtn.setOnClickListener(this);
		mGetLocation.setOnClickListener(this);
		mRoutePlan.setOnClickListener(this);
	}
	
	private void updateView() {}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		
		pdDialog.cancel();
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			UIHelper.ToastMessage(this, "抱歉，未能找到结果", Toast.LENGTH_SHORT);
			return;
		} else {
			// 标记并移动到检索到的位置
			mBaiduMap.clear();
			// Clearing first keeps a single marker, which the reverse result clears and redraws at
			// its own location.
			mBaiduMap.addOverlay(new MarkerOptions().position(
					result.getLocation()).icon(
					BitmapDescriptorFactory.fromResource(R.drawable.map_mark_icon)));
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result
					.getLocation()));
			
			// Tells the reverse result requested just below to write its address into the label.
			needShowAddress = true;
			geoLocation = result.getLocation();

			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(result
					.getLocation()));
		}
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			UIHelper.ToastMessage(this, "抱歉，未能找到结果", Toast.LENGTH_SHORT);
			return;
		}
		
		try {
			// A NullPointerException while redrawing is logged, and the address update below still
			// runs.
			mBaiduMap.clear();
			mBaiduMap.addOverlay(new MarkerOptions().position(
					result.getLocation()).icon(
					BitmapDescriptorFactory.fromResource(R.drawable.map_mark_icon)));
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result
					.getLocation()));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		if (needShowAddress) {
			needShowAddress = false;
			taxAddress.setText(result.getAddress());
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			TaxMapActivity.this.finish();
		} else if (v.getId() == R.id.iv_map_my_location) {
			isNeedMapMove = true;
			// With no fix yet, the client is started and the flag stays set, so the next
			// onReceiveLocation performs the move.
			if (locData == null) {
				mLocClient.start();
			} else {
				moveMap();
			}
		} else if (v.getId() == R.id.map_show_view_guide) {
			// A MapPoint's own coordinates take precedence; otherwise the forward geocode result
			// is used, which stays null until that search succeeds.
			LatLng taxLocation = taxItemBean != null
					? new LatLng(taxItemBean.getLatitude(), taxItemBean.getLongitude())
					: geoLocation;
			if (taxLocation == null) {
				UIHelper.ToastMessage(this, "抱歉，未能找到结果", Toast.LENGTH_SHORT);
				return;
			}
			Intent intent = new Intent(this, RoutePlanActivity.class);
			intent.putExtra("tax_name", orderRemainTaxName);
			intent.putExtra("city_name", cityName);
			// Sends whatever the address label shows at the moment of the tap.
			intent.putExtra("tax_address", taxAddress.getText());
			// The coordinates come from taxItemBean, or from the geocoded result when there is none.
			intent.putExtra("tax_latitude", taxLocation.latitude);
			intent.putExtra("tax_longitude", taxLocation.longitude);
			startActivity(intent);
			intoActivity();
		}
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		
		// The location client and geocoder are released before the map view they draw on is
		// destroyed.
		mLocClient.stop();
		
		mSearch.destroy();
		
		mBaiduMap.setMyLocationEnabled(false);
		
		mMapView.onDestroy();
		mMapView = null;
		
		isNeedMapMove = false;
		
		if (pdDialog != null) {
			pdDialog.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * Called from the button when a fix exists and from every location callback; the flag makes it
	 * do nothing unless a button press is pending.
	 */
	private void moveMap() {
		if (isNeedMapMove) {
			isNeedMapMove = false;
			mBaiduMap.setMyLocationData(locData);
			LatLng ll = new LatLng(locData.latitude, locData.longitude);
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			mBaiduMap.animateMapStatus(u);
		}
	}
	
	public class EtaxLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// The direction is fixed at 100 degrees rather than read from the fix.
				locData = new MyLocationData.Builder()
						.accuracy(location.getRadius())
						// 方向信息，顺时针0-360
						.direction(100)
						.latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();
				moveMap();

				// Every fix overwrites these four preference keys, whether or not the map moves.
				mSpUtil.setValue("address",
						location.getStreet());
				mSpUtil.setValue("location_cityname",
						location.getCity());
				mSpUtil.setValue("latitude", String.valueOf(location.getLatitude()));
				mSpUtil.setValue("longitude", String.valueOf(location.getLongitude()));
			}
		}
		
	}

}
