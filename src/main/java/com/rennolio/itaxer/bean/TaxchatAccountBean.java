/*
 * Holds one tax-channel account with its latest article title and time, unread count, follow state
 * and location. setFirstLetter also derives type, the key the list groups by, so firstLetter and
 * type change together. Before setFirstLetter is called, type is "0" and firstLetter is null.
 */
package com.rennolio.itaxer.bean;

/**
 * 税信号（公众号）实体类
 */
public class TaxchatAccountBean {

	private String id;//税信号id
	private String name;//税信号名称
	private String icon;//头像地址
	private String title;//最新文章标题
	private String time;//最新发布时间
	private int unreadCount;//未读数
	private int isadded;//是否已关注（1已关注）
	private double latitude;//纬度
	private double longitude;//经度
	/**
	 * Stored as set; nothing here computes it from latitude and longitude, so it stays 0.0 until a
	 * caller sets it.
	 */
	private double distance;//与当前位置的距离（千米）
	private String firstLetter;//首字母（服务器返回的first_letter）
	private String type = "0";//分组类型，取自首字母，列表按它分组显示

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public int getIsadded() {
		return isadded;
	}

	public void setIsadded(int isadded) {
		this.isadded = isadded;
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

	/**
	 * 服务器返回的first_letter同时作为分组类型；为空时归入"0"组（税局号）
	 */
	public void setFirstLetter(String firstLetter) {
		this.firstLetter = firstLetter;
		// Null or empty gives "0", any other value is used as-is, e.g. "B" gives type "B" and ""
		// gives "0"; type has no setter, so this is the only way to change it.
		this.type = (firstLetter == null || firstLetter.length() == 0) ? "0" : firstLetter;
	}

	public String getType() {
		return type;
	}

}
