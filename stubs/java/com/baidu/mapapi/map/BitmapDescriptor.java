// Stand-in for the Baidu Map SDK (no registry serves it): an icon for a marker, kept as its
// resource id.
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
