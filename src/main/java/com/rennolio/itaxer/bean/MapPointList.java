/*
 * Holds MapPoint, the location record of one tax service hall; the outer MapPointList has no
 * members of its own. MapPoint stores names, contact details, coordinates and distance, and
 * implements Parcelable so it can be passed in an Intent. writeToParcel writes six strings then
 * three doubles, and the private Parcel constructor, reached through CREATOR, reads them back in
 * the same order. Because a Parcel is positional, both methods must list the same fields in the
 * same order and type.
 */
package com.rennolio.itaxer.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 地图定位点（税局办税服务厅）
 */
public class MapPointList {

	/**
	 * 一个办税服务厅的定位点，通过Intent的"tax_item"传递
	 */
	public static class MapPoint implements Parcelable {

		private String taxName;//税局名称
		private String address;//地址
		private String telPhone;//电话
		private String workTime;//办公时间
		private String weixin;//微信
		private String weibo;//微博
		private double latitude;//纬度
		private double longitude;//经度
		private double distance;//与当前位置的距离

		public MapPoint() {
		}

		public String getTaxName() {
			return taxName;
		}

		public void setTaxName(String taxName) {
			this.taxName = taxName;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public String getTelPhone() {
			return telPhone;
		}

		public void setTelPhone(String telPhone) {
			this.telPhone = telPhone;
		}

		public String getWorkTime() {
			return workTime;
		}

		public void setWorkTime(String workTime) {
			this.workTime = workTime;
		}

		public String getWeixin() {
			return weixin;
		}

		public void setWeixin(String weixin) {
			this.weixin = weixin;
		}

		public String getWeibo() {
			return weibo;
		}

		public void setWeibo(String weibo) {
			this.weibo = weibo;
		}

		public double getLatitude() {
			return latitude;
		}

		public void setLatitude(double latitude) {
			this.latitude = latitude;
		}

		public double getLongitude() {
			return longitude;
		}

		public void setLongitude(double longitude) {
			this.longitude = longitude;
		}

		public double getDistance() {
			return distance;
		}

		public void setDistance(double distance) {
			this.distance = distance;
		}

		@Override
		public int describeContents() {
			// 0 means no file descriptors are written into the parcel, which holds since only
			// strings and doubles are written.
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// This write order is the contract with MapPoint(Parcel): taxName through weibo as
			// strings, then latitude, longitude and distance as doubles; a new field must be added
			// at the same position in both.
			dest.writeString(taxName);
			dest.writeString(address);
			dest.writeString(telPhone);
			dest.writeString(workTime);
			dest.writeString(weixin);
			dest.writeString(weibo);
			dest.writeDouble(latitude);
			dest.writeDouble(longitude);
			dest.writeDouble(distance);
		}

		/**
		 * Reads strictly in write order; swapping two readString calls would silently swap values
		 * such as address and telPhone, and a readDouble placed among the strings would misread
		 * the data.
		 */
		private MapPoint(Parcel in) {
			taxName = in.readString();
			address = in.readString();
			telPhone = in.readString();
			workTime = in.readString();
			weixin = in.readString();
			weibo = in.readString();
			latitude = in.readDouble();
			longitude = in.readDouble();
			distance = in.readDouble();
		}

		/**
		 * Android looks up this public static CREATOR field by name when rebuilding a MapPoint
		 * from a parcel, so its name and type must stay exactly as they are.
		 */
		public static final Parcelable.Creator<MapPoint> CREATOR = new Parcelable.Creator<MapPoint>() {
			@Override
			public MapPoint createFromParcel(Parcel in) {
				return new MapPoint(in);
			}

			@Override
			public MapPoint[] newArray(int size) {
				return new MapPoint[size];
			}
		};
	}
}
