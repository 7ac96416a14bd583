/*
 * Finds transit, driving or walking routes from a start point to a destination whose coordinates
 * come in the launching Intent, and lists them. onCreate builds the end node, then either reads a
 * stored start point and runs a transit search at once, or starts a location client whose listener
 * stores the fix, sets the start node and replays the current mode through onClick. Mode buttons
 * clear the shared routeLineList, set routType and start an asynchronous search; the three result
 * callbacks cancel the progress dialog, fill routeLineList and push it to the adapter. Tapping a
 * row hands the chosen RouteLine to the application object and opens the map screen with the mode,
 * distance and title as extras.
 */
package com.rennolio.itaxer.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.adapter.RoutePlanAdapter;
import com.rennolio.itaxer.changchun.R;
import com.rennolio.itaxer.util.SharedPreferencesUtils;
import com.rennolio.itaxer.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 路线规划
 */
public class RoutePlanActivity extends BaseActivity implements View.OnClickListener,
		OnGetRoutePlanResultListener {

	private ImageButton mBackBtn;
	private TextView mTitle;
	private TextView tvTaxName;
	private ListView routeListView;
	private RoutePlanAdapter mAdapter;
	private ImageView mTransit, mDriving, mWalking;
	private String taxName, cityName;
	private String routeTitle;
	/**
	 * Also sent to the map screen as route_type, and read by the location listener to choose which
	 * button to replay.
	 */
	private int routType = 1; // 1--公交 2--驾车 3--步行
	DrivingRouteLine route;

	private EtaxApplication app;
	/**
	 * The list the adapter shows: each mode click clears it and the result callbacks append to it,
	 * so it holds only the latest search.
	 */
	private List<RouteLine> routeLineList = new ArrayList<RouteLine>();
	RouteLine routeLine = null;
	RoutePlanSearch mSearch = null;

	/**
	 * stNode stays null until a start point is known; every mode click refuses to search while
	 * either node is null.
	 */
	PlanNode stNode = null;
	PlanNode enNode = null;
	private LocationClient mLocClient;
	public EtaxLocationListenner locationListener = new EtaxLocationListenner();
	private SharedPreferencesUtils mSpUtil;// 配置文件工具
	private String address;// 当前地址；
	private String locationCityname;// 当前城市。
	private ProgressDialog pdDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_plan_layout);
		app = (EtaxApplication) getApplication();
		mSpUtil = SharedPreferencesUtils
				.getSharedPreferencesUtil(getApplicationContext());
		address = mSpUtil.getString("address");
		locationCityname = mSpUtil.getString("location_cityname");

		Intent intent = getIntent();
		taxName = intent.getStringExtra("tax_name");
		cityName = intent.getStringExtra("city_name");
		// The location listener rebuilds this title from the fresh address once a fix arrives.
		routeTitle = address + "-->" + taxName;
		initView();
		// Each result callback and the location listener cancel this dialog, whichever path runs
		// first.
		pdDialog = UIHelper.showProgressDialog(this);
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(this);
		// Missing extras default to 0, which places the end node at latitude 0, longitude 0.
		LatLng enLat = new LatLng(intent.getDoubleExtra("tax_latitude", 0),
				intent.getDoubleExtra("tax_longitude", 0));// 终点坐标
		enNode = PlanNode.withLocation(enLat);
		// A stored address is taken as the sign that stored latitude and longitude exist;
		// parseDouble throws if those entries are absent or not numeric.
		if (!TextUtils.isEmpty(address)) {
			LatLng stLat = new LatLng(Double.parseDouble(mSpUtil
					.getString("latitude")), Double.parseDouble(mSpUtil
					.getString("longitude")));// 起点坐标
			stNode = PlanNode.withLocation(stLat);
			// Only transit searches pass the city; driving and walking searches use just the two
			// nodes.
			mSearch.transitSearch((new TransitRoutePlanOption()).from(stNode)
					.to(enNode).city(cityName));
		} else {
			// 定位
			mLocClient = new LocationClient(getApplicationContext());
			mLocClient.registerLocationListener(locationListener);
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
			option.setOpenGps(true);// 打开gps
			option.setCoorType("bd09ll"); // 设置坐标类型
			// Timeout in milliseconds, here 5 seconds.
			option.setTimeOut(5000);
			option.setIsNeedAddress(true);
			mLocClient.setLocOption(option);
			mLocClient.start();
		}
	}

	private void initView() {
		mBackBtn = (ImageButton) findViewById(R.id.btn_back);
		mTitle = (TextView) findViewById(R.id.tv_title);
		tvTaxName = (TextView) findViewById(R.id.tax_name);
		routeListView = (ListView) findViewById(R.id.route_list);
		mAdapter = new RoutePlanAdapter(this, routeLineList, routeTitle);
		mTransit = (ImageView) findViewById(R.id.transit);
		mDriving = (ImageView) findViewById(R.id.driving);
		mWalking = (ImageView) findViewById(R.id.walking);

		routeListView.setAdapter(mAdapter);

		mTitle.setText("查看路线");
		tvTaxName.setText(taxName);
		mBackBtn.setOnClickListener(this);
		mTransit.setOnClickListener(this);
		mDriving.setOnClickListener(this);
		mWalking.setOnClickListener(this);

		routeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes routeLineList directly, so the list must hold exactly the items
				// the adapter was last given.
				routeLine = routeLineList.get(position);
				// The route object travels through the application object, not the Intent; the map
				// screen reads it back and casts it by route_type.
				app.setRouteLine(routeLine);
				Intent intent = new Intent(RoutePlanActivity.this,
						RoutePlanMapViewActivity.class);
				intent.putExtra("route_type", routType);
				intent.putExtra("distance", routeLine.getDistance());
				intent.putExtra("route_node", routeLine.getStarting()
						.getTitle());
				intent.putExtra("route_title", routeTitle);
				startActivity(intent);
				intoActivity();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The location listener also calls this with one of the mode icons, to rerun a search once
		// stNode is set.
		if (v.getId() == R.id.btn_back) {
			finish();
		} else if (v.getId() == R.id.transit) {
			// Each mode branch has the same shape: new dialog, highlight the chosen icon, clear
			// the list, set the mode, then search, or cancel and toast if a node is missing.
			pdDialog = UIHelper.showProgressDialog(this);
			mTransit.setBackgroundResource(R.drawable.common_topbar_route_bus_pressed);
			mDriving.setBackgroundResource(R.drawable.common_topbar_route_car_normal);
			mWalking.setBackgroundResource(R.drawable.common_topbar_route_foot_normal);
			// Cleared before the search so the callback appends to an empty list.
			routeLineList.clear();
			routType = 1;
			if ((enNode != null) && (stNode != null)) {
				mSearch.transitSearch((new TransitRoutePlanOption().from(stNode)
						.city(cityName).to(enNode)));
			} else {
				pdDialog.cancel();
				UIHelper.ToastMessage(this, "定位不成功，请检查网络", Toast.LENGTH_SHORT);
			}
		} else if (v.getId() == R.id.driving) {
			pdDialog = UIHelper.showProgressDialog(this);
			mTransit.setBackgroundResource(R.drawable.common_topbar_route_bus_normal);
			mDriving.setBackgroundResource(R.drawable.common_topbar_route_car_pressed);
			mWalking.setBackgroundResource(R.drawable.common_topbar_route_foot_normal);
			routeLineList.clear();
			routType = 2;
			if ((enNode != null) && (stNode != null)) {
				mSearch.drivingSearch((new DrivingRoutePlanOption().from(stNode)
						.to(enNode)));
			} else {
				pdDialog.cancel();
				UIHelper.ToastMessage(this, "定位不成功，请检查网络", Toast.LENGTH_SHORT);
			}
		} else if (v.getId() == R.id.walking) {
			pdDialog = UIHelper.showProgressDialog(this);
			mTransit.setBackgroundResource(R.drawable.common_topbar_route_bus_normal);
			mDriving.setBackgroundResource(R.drawable.common_topbar_route_car_normal);
			mWalking.setBackgroundResource(R.drawable.common_topbar_route_foot_pressed);
			routeLineList.clear();
			routType = 3;
			if ((enNode != null) && (stNode != null)) {
				mSearch.walkingSearch((new WalkingRoutePlanOption().from(stNode)
						.to(enNode)));
			} else {
				pdDialog.cancel();
				UIHelper.ToastMessage(this, "定位不成功，请检查网络", Toast.LENGTH_SHORT);
			}
		}
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		// The dialog is cancelled first, whatever the result.
		pdDialog.cancel();
		// Not-found still falls into the next block and refreshes with the emptied list; an
		// ambiguous address gets neither a toast nor a refresh; other errors refresh without
		// adding.
		if ((result == null)
				|| (result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND)) {
			UIHelper.ToastMessage(this, "抱歉，未找到结果", Toast.LENGTH_SHORT);
		}
		if (result != null && result.error != SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				int size = result.getRouteLines().size();
				// Routes are appended in the order the search returns them.
				for (int i = 0; i < size; i++) {
					routeLineList.add(result.getRouteLines().get(i));
					List<DrivingRouteLine.DrivingStep> steps = result
							.getRouteLines().get(i).getAllStep();
					String name = steps.get(0).getInstructions();
					String str = name;
				}
			}
			updateView();
		}
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
		// Same handling as the driving callback, with no per-route work.
		pdDialog.cancel();
		if ((result == null)
				|| (result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND)) {
			UIHelper.ToastMessage(this, "抱歉，未找到结果", Toast.LENGTH_SHORT);
		}
		if (result != null && result.error != SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				int size = result.getRouteLines().size();
				for (int i = 0; i < size; i++) {
					routeLineList.add(result.getRouteLines().get(i));
				}
			}
			updateView();
		}
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
		pdDialog.cancel();
		if ((result == null)
				|| (result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND)) {
			UIHelper.ToastMessage(this, "抱歉，未找到结果", Toast.LENGTH_SHORT);
		}
		if (result != null && result.error != SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				int size = result.getRouteLines().size();
				// Only the first route's distance is checked, in metres; e.g. 12500 exceeds 10000,
				// so the toast shows, nothing is added and updateView shows an empty list.
				int routeDistance = 0;
				if (size > 0)
					routeDistance = result.getRouteLines()
							.get(0).getDistance();
				if (routeDistance > 10000) {
					UIHelper.ToastMessage(this, "路程太远", Toast.LENGTH_SHORT);
				} else {
					for (int i = 0; i < size; i++) {
						routeLineList.add(result.getRouteLines().get(i));
					}
				}
			}
			updateView();
		}
	}

	/**
	 * Passes the current title too, since the location listener may have rebuilt it after the
	 * adapter was created.
	 */
	private void updateView() {
		mAdapter.updateListView(routeLineList, routeTitle);
	}

	/**
	 * Releases the route search object created in onCreate and stops the location client.
	 */
	@Override
	protected void onDestroy() {
		// A search or location request may still have its dialog showing when the screen closes.
		if (pdDialog != null)
			pdDialog.cancel();
		if (mLocClient != null) {
			mLocClient.unRegisterLocationListener(locationListener);
			mLocClient.stop();
		}
		// mSearch is always created in onCreate, so no null check is needed here.
		mSearch.destroy();
		super.onDestroy();
	}

	// 定位
	public class EtaxLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null location only cancels the dialog; stNode stays null and no search runs.
			pdDialog.cancel();
			if (location != null) {
				int type = location.getLocType();
				// Only these location types are accepted; any other type shows a failure toast and
				// leaves stNode null.
				if (type == BDLocation.TypeNetWorkLocation
						|| type == BDLocation.TypeGpsLocation || type == 65) {
					// Storing the fix lets the next launch take the stored-point path in onCreate
					// and skip locating.
					mSpUtil.setValue("address", location.getAddrStr());
					mSpUtil.setValue("latitude",
							String.valueOf(location.getLatitude()));
					mSpUtil.setValue("longitude",
							String.valueOf(location.getLongitude()));
					routeTitle = location.getAddrStr() + "-->" + taxName;
					stNode = PlanNode.withLocation(new LatLng(location
							.getLatitude(), location.getLongitude()));
					// Mode 2 replays driving, mode 3 walking, anything else transit; onClick shows
					// a new dialog and searches now that both nodes exist.
					onClick(routType == 2 ? mDriving : routType == 3 ? mWalking
							: mTransit);
				} else {
					UIHelper.ToastMessage(RoutePlanActivity.this, "定位失败",
							Toast.LENGTH_SHORT);
				}
			}
		}
	}

}
