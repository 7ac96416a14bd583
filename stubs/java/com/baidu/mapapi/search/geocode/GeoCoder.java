// Stand-in for the Baidu Map search SDK (no registry serves it). It has no address database: a
// reverse lookup returns the point it is given, named by the system property baidu.location.addr
// when the point lies within 100 m of baidu.location.latitude/longitude (else an empty address);
// a forward lookup finds only that configured address. Results reach the listener through the
// main looper, and not after destroy().
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

public class GeoCoder {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean geocode(GeoCodeOption option) {
		if (option == null || option.address == null) {
			return false;
		}
		LatLng known = configuredPoint();
		String addr = System.getProperty("baidu.location.addr");
		final LatLng found = (known != null && addr != null
				&& addr.trim().equals(option.address.trim())) ? known : null;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetGeoCodeResult(new GeoCodeResult(found));
				}
			}
		});
		return true;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		if (option == null || option.location == null) {
			return false;
		}
		final LatLng point = option.location;
		LatLng known = configuredPoint();
		String addr = System.getProperty("baidu.location.addr");
		final String address = (known != null && addr != null
				&& DistanceUtil.getDistance(known, point) <= 100) ? addr : "";
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(point, address));
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}

	private static LatLng configuredPoint() {
		try {
			return new LatLng(Double.parseDouble(System.getProperty("baidu.location.latitude").trim()),
					Double.parseDouble(System.getProperty("baidu.location.longitude").trim()));
		} catch (RuntimeException e) {
			return null;
		}
	}
}
