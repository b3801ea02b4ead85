// Stand-in for the Baidu location SDK's BDLocation: one fix, made from an Android Location (and the
// Geocoder's address for it, when there is one). Written from this app's calls only.
package com.baidu.location;

import android.location.Address;
import android.location.Location;
import android.location.LocationManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {

	/** Location types reported by getLocType(): a satellite fix, or one from another provider. */
	private static final int TYPE_GPS = 61;
	private static final int TYPE_NETWORK = 161;

	private double latitude;
	private double longitude;
	private float radius;
	private float direction;
	private int locType;
	private String time;
	private String addrStr;
	private String province;
	private String city;
	private String district;
	private String street;
	private String streetNumber;

	BDLocation(Location location, Address address) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		radius = location.getAccuracy();
		direction = location.getBearing();
		locType = LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? TYPE_GPS : TYPE_NETWORK;
		time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(location.getTime()));
		if (address != null) {
			addrStr = address.getAddressLine(0);
			province = address.getAdminArea();
			city = address.getLocality();
			district = address.getSubLocality();
			street = address.getThoroughfare();
			streetNumber = address.getSubThoroughfare();
		}
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Accuracy in metres. */
	public float getRadius() {
		return radius;
	}

	/** Bearing in degrees. */
	public float getDirection() {
		return direction;
	}

	public int getLocType() {
		return locType;
	}

	public String getTime() {
		return time;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	/** Android's Address has no city code, so this is always null. */
	public String getCityCode() {
		return null;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	public String getStreetNumber() {
		return streetNumber;
	}

	/** Indoor floors are not known here, so this is always null. */
	public String getFloor() {
		return null;
	}
}
