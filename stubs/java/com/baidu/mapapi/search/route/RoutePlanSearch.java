// Stand-in for the Baidu Map search SDK (no registry serves it). It has no road or transit data:
// each search answers with one route of one step straight from the start point to the end point,
// its length the haversine distance between them (a transit route is that walk, with no vehicle).
// Without both points there is no route (RESULT_NOT_FOUND). Results reach the listener through the
// main looper, and not after destroy().
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RoutePlanSearch {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener listener;
	private boolean destroyed;

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public boolean transitSearch(TransitRoutePlanOption option) {
		final int d = distance(option.from, option.to);
		final List<TransitRouteLine> lines = new ArrayList<TransitRouteLine>();
		if (d >= 0) {
			lines.add(new TransitRouteLine(node(option.from), node(option.to),
					Collections.singletonList(new TransitRouteLine.TransitStep(
							"步行" + d + "米，到达终点", null)), d));
		}
		return post(new Runnable() {
			public void run() {
				listener.onGetTransitRouteResult(new TransitRouteResult(lines));
			}
		});
	}

	public boolean drivingSearch(DrivingRoutePlanOption option) {
		final int d = distance(option.from, option.to);
		final List<DrivingRouteLine> lines = new ArrayList<DrivingRouteLine>();
		if (d >= 0) {
			lines.add(new DrivingRouteLine(node(option.from), node(option.to),
					Collections.singletonList(new DrivingRouteLine.DrivingStep(
							"行驶" + d + "米，到达终点")), d));
		}
		return post(new Runnable() {
			public void run() {
				listener.onGetDrivingRouteResult(new DrivingRouteResult(lines));
			}
		});
	}

	public boolean walkingSearch(WalkingRoutePlanOption option) {
		final int d = distance(option.from, option.to);
		final List<WalkingRouteLine> lines = new ArrayList<WalkingRouteLine>();
		if (d >= 0) {
			lines.add(new WalkingRouteLine(node(option.from), node(option.to),
					Collections.singletonList(new WalkingRouteLine.WalkingStep(
							"步行" + d + "米，到达终点")), d));
		}
		return post(new Runnable() {
			public void run() {
				listener.onGetWalkingRouteResult(new WalkingRouteResult(lines));
			}
		});
	}

	public void destroy() {
		destroyed = true;
	}

	private boolean post(final Runnable deliver) {
		if (destroyed) {
			return false;
		}
		handler.post(new Runnable() {
			public void run() {
				if (!destroyed && listener != null) {
					deliver.run();
				}
			}
		});
		return true;
	}

	/** 两点间距离（米，四舍五入）；缺少起点或终点时为 -1 */
	private static int distance(PlanNode from, PlanNode to) {
		if (from == null || to == null || from.location == null || to.location == null) {
			return -1;
		}
		return (int) Math.round(DistanceUtil.getDistance(from.location, to.location));
	}

	private static RouteNode node(PlanNode p) {
		LatLng ll = p.location;
		return RouteNode.location(ll);
	}
}
