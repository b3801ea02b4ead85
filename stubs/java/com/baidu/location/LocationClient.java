// Stand-in for the Baidu location SDK's LocationClient: hands on to Android's LocationManager, so a
// fix the device gets reaches the registered listeners as a BDLocation; with no fix, none arrives.
// Written from this app's calls only.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {

	private final Context context;
	private final LocationManager locationManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	/** Fixes from the providers, delivered on the main thread while started. */
	private final LocationListener updates = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		this.context = context;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/** Takes effect at the next start(). */
	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * Asks every enabled provider (GPS only when the option opens it) for fixes every scan span.
	 * Without location permission nothing is asked, and no fix arrives.
	 */
	public void start() {
		if (started || locationManager == null) {
			return;
		}
		started = true;
		for (String provider : providers()) {
			try {
				locationManager.requestLocationUpdates(provider, Math.max(option.scanSpan, 0), 0, updates,
						Looper.getMainLooper());
			} catch (SecurityException e) {
			}
		}
	}

	public void stop() {
		started = false;
		if (locationManager != null) {
			locationManager.removeUpdates(updates);
		}
	}

	/**
	 * Hands on the device's newest known fix, if it has one, on the main thread. Later fixes come
	 * through start().
	 */
	public void requestLocation() {
		if (!started) {
			return;
		}
		Location newest = null;
		for (String provider : providers()) {
			try {
				Location l = locationManager.getLastKnownLocation(provider);
				if (l != null && (newest == null || l.getTime() > newest.getTime())) {
					newest = l;
				}
			} catch (SecurityException e) {
			}
		}
		if (newest != null) {
			final Location fix = newest;
			handler.post(new Runnable() {
				@Override
				public void run() {
					deliver(fix);
				}
			});
		}
	}

	private List<String> providers() {
		List<String> result = new ArrayList<String>();
		for (String provider : locationManager.getProviders(true)) {
			if (LocationManager.PASSIVE_PROVIDER.equals(provider)
					|| (!option.openGps && LocationManager.GPS_PROVIDER.equals(provider))) {
				continue;
			}
			result.add(provider);
		}
		return result;
	}

	private void deliver(Location location) {
		if (!started) {
			return;
		}
		BDLocation bdLocation = new BDLocation(location, option.needAddress ? address(location) : null);
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(bdLocation);
		}
	}

	/** The Geocoder's first address for the fix, or null when there is none. */
	private Address address(Location location) {
		if (!Geocoder.isPresent()) {
			return null;
		}
		try {
			List<Address> found = new Geocoder(context, Locale.getDefault()).getFromLocation(
					location.getLatitude(), location.getLongitude(), 1);
			return found == null || found.isEmpty() ? null : found.get(0);
		} catch (IOException e) {
			return null;
		}
	}
}
