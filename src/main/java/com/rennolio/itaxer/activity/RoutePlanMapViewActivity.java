/*
 * Draws one chosen route on a map and lists its steps in a sliding drawer. onCreate reads the
 * mode, distance and title extras and sets up the views, but drawing waits for onMapLoaded, which
 * calls initMapRoute. That method picks an overlay subclass by route type, casts the RouteLine
 * held by the application object to the matching line type, adds it to the map and zooms to it,
 * then feeds the line's steps to the list adapter. The activity's pause, resume and destroy calls
 * are forwarded to the MapView.
 */
package com.rennolio.itaxer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.rennolio.itaxer.EtaxApplication;
import com.rennolio.itaxer.adapter.RouteNodeAdapter;
import com.rennolio.itaxer.changchun.R;

/**
 * 
 * 路线地图
 */
public class RoutePlanMapViewActivity extends BaseActivity implements
		View.OnClickListener, BaiduMap.OnMapLoadedCallback {

	private ImageButton mBackBtn;
	private TextView mTitle;
	private TextView mRouteNode;
	private TextView mRouteDistance;
	private ListView mListView;
	/**
	 * These defaults match the fallbacks used in onCreate when an extra is absent.
	 */
	private int routeType = 1, distance = 0;
	private String routeNode;
	private String routeTitle;
	private RouteNodeAdapter mAdapter;
	private EtaxApplication app;
	MapView mMapView = null; // 地图View
	BaiduMap mBaidumap = null;
	private SlidingDrawer slidingDrawer;
	private ImageView arrowImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_plan_mapview);
		app = (EtaxApplication) getApplication();
		Intent intent = getIntent();
		// Must match the concrete type of the route stored by the previous screen, because
		// initMapRoute casts on it.
		routeType = intent.getIntExtra("route_type", 1);
		distance = intent.getIntExtra("distance", 0);
		routeNode = intent.getStringExtra("route_node");
		routeTitle = intent.getStringExtra("route_title");
		initView();
	}

	private void initView() {
		mBackBtn = (ImageButton) findViewById(R.id.btn_back);
		mTitle = (TextView) findViewById(R.id.tv_title);
		mRouteNode = (TextView) findViewById(R.id.route_node);
		mRouteDistance = (TextView) findViewById(R.id.route_distance);
		mListView = (ListView) findViewById(R.id.listview);
		slidingDrawer = (SlidingDrawer) findViewById(R.id.map_slidingDrawer);
		arrowImageView = (ImageView) findViewById(R.id.arrow_image);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaidumap = mMapView.getMap();
		mBaidumap.setOnMapLoadedCallback(this);

		mTitle.setText("查看路线");
		mRouteNode.setText(routeTitle);
		// Integer division truncates: 2750 metres shows "2公里", and anything under 1000 shows
		// "0公里".
		mRouteDistance
				.setText(String.valueOf(distance / 1000) + "公里");
		mBackBtn.setOnClickListener(this);

		// Both drawer listeners swap the arrow image and replay the same rotation animation.
		slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				arrowImageView.setImageResource(R.drawable.route_down_image);
				Animation animation = AnimationUtils.loadAnimation(
						RoutePlanMapViewActivity.this, R.anim.arrowrote);
				arrowImageView.setAnimation(animation);
			}
		});

		slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				arrowImageView.setImageResource(R.drawable.route_up_image);
				Animation animation = AnimationUtils.loadAnimation(
						RoutePlanMapViewActivity.this, R.anim.arrowrote);
				arrowImageView.setAnimation(animation);
			}
		});
	}

	/**
	 * Runs only from onMapLoaded, so the overlay is added and zoomed once the map is ready.
	 */
	private void initMapRoute() {
		if (routeType == 1) {
			TransitRouteOverlay overlay = new MyTransitRouteOverlay(mBaidumap);
			// Registering the overlay as marker click listener sends taps on its markers to it.
			mBaidumap.setOnMarkerClickListener(overlay);
			// The cast throws ClassCastException if the stored line is not a transit line.
			overlay.setData((TransitRouteLine) app.getRouteLine());
			overlay.addToMap();
			overlay.zoomToSpan();
		} else if (routeType == 2) {
			DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaidumap);
			mBaidumap.setOnMarkerClickListener(overlay);
			overlay.setData((DrivingRouteLine) app.getRouteLine());
			overlay.addToMap();
			overlay.zoomToSpan();
		} else if (routeType == 3) {
			WalkingRouteOverlay overlay = new MyWalkingRouteOverlay(mBaidumap);
			mBaidumap.setOnMarkerClickListener(overlay);
			overlay.setData((WalkingRouteLine) app.getRouteLine());
			overlay.addToMap();
			overlay.zoomToSpan();
		}
		// Steps come from the stored line itself; the adapter gets routeType so it can render
		// steps of that mode.
		mAdapter = new RouteNodeAdapter(getApplicationContext(), routeType, app
				.getRouteLine().getAllStep());
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		// The MapView needs the activity's lifecycle calls forwarded to pause, resume and release
		// its rendering.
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
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}

	@Override
	public void onMapLoaded() {
		initMapRoute();
	}

	/**
	 * Each overlay subclass replaces only the start and end marker icons; drawing and zooming come
	 * from the overlay base class.
	 */
	private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

		public MyDrivingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			return BitmapDescriptorFactory
					.fromResource(R.drawable.baidu_icon_st);
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			return BitmapDescriptorFactory
					.fromResource(R.drawable.baidu_icon_en);
		}
	}

	private class MyTransitRouteOverlay extends TransitRouteOverlay {

		public MyTransitRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			return BitmapDescriptorFactory
					.fromResource(R.drawable.baidu_icon_st);
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			return BitmapDescriptorFactory
					.fromResource(R.drawable.baidu_icon_en);
		}
	}

	private class MyWalkingRouteOverlay extends WalkingRouteOverlay {

		public MyWalkingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			return BitmapDescriptorFactory
					.fromResource(R.drawable.baidu_icon_st);
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			return BitmapDescriptorFactory
					.fromResource(R.drawable.baidu_icon_en);
		}
	}

}
