// Stand-in for the Baidu Map SDK demo's WalkingRouteOverlay (shipped as source beside the SDK, which
// no registry serves): marks the start and end of a walking route.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.WalkingRouteLine;

import java.util.ArrayList;
import java.util.List;

public class WalkingRouteOverlay extends OverlayManager {

	private WalkingRouteLine routeLine;

	public WalkingRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(WalkingRouteLine line) {
		this.routeLine = line;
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
