/*
 * Holds one city entry for a city list: its id and name, a first-letter key, and two flags marking
 * the default and currently located city.
 */
package com.rennolio.itaxer.bean;

/**
 * 城市实体类
 */
public class CityBean {

	private String cityId;//城市id
	private String cityName;//城市名称
	private String firstLetter;//首字母（默认城市为#，当前城市为@）
	/**
	 * The two flags are set independently of each other and of firstLetter; nothing here keeps
	 * them in step with the '#' or '@' marker, so a caller setting one must set the matching
	 * marker itself.
	 */
	private boolean isDefaultCity;//是否默认城市
	private boolean isCurrentCity;//是否当前定位城市

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getFirstLetter() {
		return firstLetter;
	}

	public void setFirstLetter(String firstLetter) {
		this.firstLetter = firstLetter;
	}

	public boolean isDefaultCity() {
		return isDefaultCity;
	}

	public void setDefaultCity(boolean isDefaultCity) {
		this.isDefaultCity = isDefaultCity;
	}

	public boolean isCurrentCity() {
		return isCurrentCity;
	}

	public void setCurrentCity(boolean isCurrentCity) {
		this.isCurrentCity = isCurrentCity;
	}

}
