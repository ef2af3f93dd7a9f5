// Stand-in for the Baidu Location SDK's LocationClient (a device): one fix per start() from Android's LocationManager and Geocoder.
package com.baidu.location;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Uses the last known GPS fix when openGps is set, or else the network one, and geocodes it only
 * if an address or POIs were asked for. Listeners get the result on the main thread unless stop()
 * came first.
 */
public class LocationClient {
	private static Geocoder geocoder;
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		started = true;
		final BDLocation location = locate();
		handler.post(new Runnable() {
			public void run() {
				if (!started) {
					return;
				}
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}

	/** The device's geocoder, one for all clients, so that tests can feed it. */
	public static Geocoder getGeocoder(Context context) {
		if (geocoder == null) {
			geocoder = new Geocoder(context.getApplicationContext());
		}
		return geocoder;
	}

	private BDLocation locate() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = option.openGps ? manager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
		if (fix == null) {
			fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		List<Poi> pois = new ArrayList<Poi>();
		if (fix == null) {
			return new BDLocation(BDLocation.TypeCriteriaException, Double.MIN_VALUE, Double.MIN_VALUE, null, pois);
		}
		String addrStr = null;
		Address address = option.isNeedAddress || option.isNeedLocationPoiList
				? geocode(fix.getLatitude(), fix.getLongitude()) : null;
		if (address != null) {
			if (option.isNeedAddress) {
				addrStr = address.getAddressLine(0);
			}
			if (option.isNeedLocationPoiList && address.getFeatureName() != null) {
				pois.add(new Poi(address.getFeatureName()));
			}
		}
		// Network fixes are also typed TypeGpsLocation here; the real SDK types them
		// TypeNetWorkLocation.
		return new BDLocation(BDLocation.TypeGpsLocation, fix.getLatitude(), fix.getLongitude(), addrStr, pois);
	}

	private Address geocode(double latitude, double longitude) {
		try {
			List<Address> found = getGeocoder(context).getFromLocation(latitude, longitude, 1);
			return found == null || found.isEmpty() ? null : found.get(0);
		} catch (IOException e) {
			return null;
		}
	}
}
