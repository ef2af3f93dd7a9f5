// Stand-in for the Baidu Location SDK's BDLocation: one fix as LocationClient found it.
package com.baidu.location;

import java.util.List;

/**
 * Built by LocationClient.locate(); the getters return the stored values, and the POI list is not
 * copied.
 */
public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeCriteriaException = 62;
	public static final int TypeNetWorkLocation = 161;

	private final int locType;
	private final double latitude;
	private final double longitude;
	private final String addrStr;
	private final List<Poi> poiList;

	BDLocation(int locType, double latitude, double longitude, String addrStr, List<Poi> poiList) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
		this.poiList = poiList;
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

	public String getAddrStr() {
		return addrStr;
	}

	public List<Poi> getPoiList() {
		return poiList;
	}
}
