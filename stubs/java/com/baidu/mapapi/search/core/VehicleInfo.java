// Stand-in for the Baidu Map search SDK (no registry serves it): the bus or train of a transit step.
package com.baidu.mapapi.search.core;

public class VehicleInfo {

	private final String title;

	VehicleInfo(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
