// Stand-in for the Baidu Map search SDK (no registry serves it): the start or end of a route.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class RouteNode {

	private final String title;
	private final LatLng location;

	private RouteNode(String title, LatLng location) {
		this.title = title;
		this.location = location;
	}

	public static RouteNode location(LatLng location) {
		return new RouteNode(null, location);
	}

	public String getTitle() {
		return title;
	}

	public LatLng getLocation() {
		return location;
	}
}
