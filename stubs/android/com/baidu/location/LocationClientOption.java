// Stand-in for the Baidu Location SDK's LocationClientOption: keeps the settings that locating reads.
package com.baidu.location;

/**
 * Only the address, GPS and POI-list flags are kept. The other setters ignore their arguments,
 * while the real SDK applies them.
 */
public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	boolean isNeedAddress;
	boolean openGps;
	boolean isNeedLocationPoiList;

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setLocationNotify(boolean locationNotify) {
	}

	public void setIgnoreKillProcess(boolean ignoreKillProcess) {
	}

	public void setEnableSimulateGps(boolean enableSimulateGps) {
	}

	public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
	}

	public void setIsNeedLocationPoiList(boolean isNeedLocationPoiList) {
		this.isNeedLocationPoiList = isNeedLocationPoiList;
	}
}
