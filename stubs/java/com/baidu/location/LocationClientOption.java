// Stand-in for the Baidu location SDK's LocationClientOption: the settings the app gives its
// LocationClient. Written from this app's calls only.
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	LocationMode locationMode = LocationMode.Hight_Accuracy;
	boolean openGps;
	/** Recorded only: fixes keep the device's own coordinates. */
	String coorType;
	boolean disableCache;
	/** Interval between fixes in milliseconds. */
	int scanSpan;
	boolean needAddress;
	boolean needDeviceDirect;
	boolean needLocationDescribe;

	public void setLocationMode(LocationMode mode) {
		locationMode = mode;
	}

	/** With GPS off only the other enabled providers are asked. */
	public void setOpenGps(boolean open) {
		openGps = open;
	}

	public void setCoorType(String type) {
		coorType = type;
	}

	public void disableCache(boolean disable) {
		disableCache = disable;
	}

	public void setScanSpan(int span) {
		scanSpan = span;
	}

	/** With the address on, each fix is looked up with Android's Geocoder. */
	public void setIsNeedAddress(boolean need) {
		needAddress = need;
	}

	public void setNeedDeviceDirect(boolean need) {
		needDeviceDirect = need;
	}

	public void setIsNeedLocationDescribe(boolean need) {
		needLocationDescribe = need;
	}
}
