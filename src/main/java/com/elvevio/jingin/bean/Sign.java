/*
 * Holds one attendance record for a day: a time id, the date, on and off sign times and addresses,
 * remarks and coordinates. It also has flags for late, early and whether each sign happened. The
 * id, date and times are plain strings in whatever format the filling code supplies.
 */
package com.elvevio.jingin.bean;

public class Sign {

	private String timeId;
	private String date;
	private String onSignTime;
	private String offSignTime;
	private String onSignAddress;
	private String offSignAddress;
	/**
	 * All four flags start false, so an unfilled record reads as neither signed in nor out and
	 * neither late nor early.
	 */
	private boolean late;
	private boolean early;
	private boolean onSign;
	private boolean offSign;
	/**
	 * Remarks and coordinates have setters only, so holders can store them but cannot read them
	 * back through this class.
	 */
	private String onRemark;
	private String offRemark;
	private double onX;
	private double onY;
	private double offX;
	private double offY;

	public String getTimeId() {
		return timeId;
	}

	public void setTimeId(String timeId) {
		this.timeId = timeId;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getOnSignTime() {
		return onSignTime;
	}

	public void setOnSignTime(String onSignTime) {
		this.onSignTime = onSignTime;
	}

	public String getOffSignTime() {
		return offSignTime;
	}

	public void setOffSignTime(String offSignTime) {
		this.offSignTime = offSignTime;
	}

	public String getOnSignAddress() {
		return onSignAddress;
	}

	public void setOnSignAddress(String onSignAddress) {
		this.onSignAddress = onSignAddress;
	}

	public String getOffSignAddress() {
		return offSignAddress;
	}

	public void setOffSignAddress(String offSignAddress) {
		this.offSignAddress = offSignAddress;
	}

	public boolean isLate() {
		return late;
	}

	public void setLate(boolean late) {
		this.late = late;
	}

	public boolean isEarly() {
		return early;
	}

	public void setEarly(boolean early) {
		this.early = early;
	}

	public boolean isOnSign() {
		return onSign;
	}

	public void setOnSign(boolean onSign) {
		this.onSign = onSign;
	}

	public boolean isOffSign() {
		return offSign;
	}

	public void setOffSign(boolean offSign) {
		this.offSign = offSign;
	}

	public void setOnRemark(String onRemark) {
		this.onRemark = onRemark;
	}

	public void setOffRemark(String offRemark) {
		this.offRemark = offRemark;
	}

	public void setOnX(double onX) {
		this.onX = onX;
	}

	public void setOnY(double onY) {
		this.onY = onY;
	}

	public void setOffX(double offX) {
		this.offX = offX;
	}

	public void setOffY(double offY) {
		this.offY = offY;
	}
}
