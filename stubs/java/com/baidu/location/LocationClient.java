// Stand-in for the Baidu Location SDK (no registry serves it). It reports the position that Java
// system properties give it: baidu.location.latitude / .longitude / .city / .addr, optionally
// .street (default: addr), .radius (default 0) and .type (default 161). Without a latitude it
// reports a failed fix (type 62, no position). Fixes reach the listeners through the main looper
// after start(); with a scan span of 1000 ms or more they repeat until stop().
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = currentLocation(option.isNeedAddress);
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(location);
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		if (option != null) {
			this.option = option;
		}
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(deliver);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(deliver);
	}

	/** 按系统属性生成一次定位结果 */
	static BDLocation currentLocation(boolean needAddress) {
		String lat = System.getProperty("baidu.location.latitude");
		String lng = System.getProperty("baidu.location.longitude");
		if (lat == null || lat.trim().length() == 0 || lng == null || lng.trim().length() == 0) {
			// 与SDK一致：失败时经纬度为 4.9E-324
			return new BDLocation(BDLocation.TypeCriteriaException, Double.MIN_VALUE,
					Double.MIN_VALUE, 0f, null, null, null);
		}
		int type = Integer.parseInt(System.getProperty("baidu.location.type",
				String.valueOf(BDLocation.TypeNetWorkLocation)).trim());
		float radius = Float.parseFloat(System.getProperty("baidu.location.radius", "0").trim());
		String city = null, street = null, addr = null;
		if (needAddress) {
			city = System.getProperty("baidu.location.city");
			addr = System.getProperty("baidu.location.addr");
			street = System.getProperty("baidu.location.street", addr);
		}
		return new BDLocation(type, Double.parseDouble(lat.trim()), Double.parseDouble(lng.trim()),
				radius, city, street, addr);
	}
}
