// Stand-in for the Baidu Location SDK (no registry serves it): one fix, as LocationClient reports it.
package com.baidu.location;

public class BDLocation {

	public static final int TypeGpsLocation = 61;
	/** 定位失败：无法获取有效定位依据 */
	public static final int TypeCriteriaException = 62;
	/** 缓存定位结果 */
	public static final int TypeCacheLocation = 65;
	public static final int TypeNetWorkLocation = 161;

	private final int locType;
	private final double latitude;
	private final double longitude;
	private final float radius;
	private final String city;
	private final String street;
	private final String addrStr;

	/**
	 * Values are fixed here with no setters, unlike the SDK's BDLocation, which has a public
	 * constructor and setters.
	 */
	BDLocation(int locType, double latitude, double longitude, float radius, String city,
			String street, String addrStr) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.city = city;
		this.street = street;
		this.addrStr = addrStr;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public String getCity() {
		return city;
	}

	public String getStreet() {
		return street;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
