// Stand-in for the Baidu Location SDK (no registry serves it): the options a LocationClient takes.
package com.baidu.location;

public class LocationClientOption {

	/** 定位模式（名称拼写同SDK） */
	public enum LocationMode {
		Hight_Accuracy, Battery_Saving, Device_Sensors
	}

	LocationMode mode = LocationMode.Hight_Accuracy;
	boolean openGps;
	String coorType = "gcj02";
	int timeOut = 12000;
	boolean isNeedAddress;
	/** 小于1000毫秒时只定位一次 */
	int scanSpan;

	public void setLocationMode(LocationMode mode) {
		this.mode = mode;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
