// Stand-in for the Baidu Map SDK demo's overlay helpers (shipped as source beside the SDK, which no
// registry serves): puts a route's markers on a BaiduMap and centres the map on them.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public abstract class OverlayManager implements OnMarkerClickListener {

	private final BaiduMap baiduMap;
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<LatLng> points = new ArrayList<LatLng>();

	public OverlayManager(BaiduMap baiduMap) {
		this.baiduMap = baiduMap;
	}

	/** 覆盖物的起点、终点等位置，无数据时为空 */
	protected abstract List<LatLng> getPoints();

	/** 第 i 个位置所用图标 */
	protected abstract MarkerOptions getMarkerOptions(int index, LatLng point);

	public final void addToMap() {
		if (baiduMap == null) {
			return;
		}
		markers.clear();
		points.clear();
		List<LatLng> list = getPoints();
		for (int i = 0; i < list.size(); i++) {
			markers.add(baiduMap.addOverlay(getMarkerOptions(i, list.get(i))));
			points.add(list.get(i));
		}
	}

	/** 以所有覆盖物的外接矩形中心为地图中心 */
	public void zoomToSpan() {
		if (baiduMap == null || points.isEmpty()) {
			return;
		}
		double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
		for (LatLng p : points) {
			minLat = Math.min(minLat, p.latitude);
			maxLat = Math.max(maxLat, p.latitude);
			minLng = Math.min(minLng, p.longitude);
			maxLng = Math.max(maxLng, p.longitude);
		}
		baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(
				new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2)));
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return markers.contains(marker);
	}
}
