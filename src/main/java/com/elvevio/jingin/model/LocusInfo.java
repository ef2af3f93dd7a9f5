package com.elvevio.jingin.model;

public class LocusInfo {

	private String address;
	private double latitude;
	private double longitude;
	private String signHourAndMinute;
	private String signWeek;
	private String type;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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

	public String getSignHourAndMinute() {
		return signHourAndMinute;
	}

	public void setSignHourAndMinute(String signHourAndMinute) {
		this.signHourAndMinute = signHourAndMinute;
	}

	public void setSignWeek(String signWeek) {
		this.signWeek = signWeek;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
