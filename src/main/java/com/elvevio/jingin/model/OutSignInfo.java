package com.elvevio.jingin.model;

import java.io.Serializable;

public class OutSignInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String address;
	private double latitude;
	private double longitude;
	private String customerName;
	private String visitExplain;
	private String personName;
	private String signHM;
	private String signWeek;
	private String signYmd;
	private String[] picPath;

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

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getVisitExplain() {
		return visitExplain;
	}

	public void setVisitExplain(String visitExplain) {
		this.visitExplain = visitExplain;
	}

	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}

	public String getSignHM() {
		return signHM;
	}

	public void setSignHM(String signHM) {
		this.signHM = signHM;
	}

	public void setSignWeek(String signWeek) {
		this.signWeek = signWeek;
	}

	public void setSignYmd(String signYmd) {
		this.signYmd = signYmd;
	}

	public String[] getPicPath() {
		return picPath;
	}

	public void setPicPath(String[] picPath) {
		this.picPath = picPath;
	}
}
