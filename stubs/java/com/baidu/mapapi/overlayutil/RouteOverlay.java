// Part of the stand-in for the Baidu Map SDK demo's overlay helpers (shipped as source beside the SDK, which
// no registry serves): what the driving, transit and walking route overlays share — the start and end markers.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;

import java.util.ArrayList;
import java.util.List;

abstract class RouteOverlay extends OverlayManager {

	protected RouteLine<?> routeLine;

	RouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	/** 起点图标，null 为默认图标 */
	public BitmapDescriptor getStartMarker() {
		return null;
	}

	/** 终点图标，null 为默认图标 */
	public BitmapDescriptor getTerminalMarker() {
		return null;
	}

	@Override
	protected List<LatLng> getPoints() {
		List<LatLng> list = new ArrayList<LatLng>();
		if (routeLine != null && routeLine.getStarting() != null && routeLine.getTerminal() != null) {
			list.add(routeLine.getStarting().getLocation());
			list.add(routeLine.getTerminal().getLocation());
		}
		return list;
	}

	@Override
	protected MarkerOptions getMarkerOptions(int index, LatLng point) {
		return new MarkerOptions().position(point)
				.icon(index == 0 ? getStartMarker() : getTerminalMarker());
	}
}
