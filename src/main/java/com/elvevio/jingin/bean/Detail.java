/*
 * Holds one day's attendance record as plain properties: a date plus, for both the on and the off
 * sign, a time, address, remark and two double coordinates. Every field has a getter and setter
 * with no validation or conversion. The date and times stay strings in whatever format the filling
 * code supplies.
 */
package com.elvevio.jingin.bean;

public class Detail {

	private String date;
	private String onSignTime;
	private String onSignAddress;
	private String onRemark;
	private String offSignTime;
	private String offSignAddress;
	private String offRemark;
	/**
	 * Coordinates default to 0.0 when never set, which cannot be told apart from a real zero.
	 */
	private double onX;
	private double onY;
	private double offX;
	private double offY;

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

	public String getOnSignAddress() {
		return onSignAddress;
	}

	public void setOnSignAddress(String onSignAddress) {
		this.onSignAddress = onSignAddress;
	}

	public String getOnRemark() {
		return onRemark;
	}

	public void setOnRemark(String onRemark) {
		this.onRemark = onRemark;
	}

	public String getOffSignTime() {
		return offSignTime;
	}

	public void setOffSignTime(String offSignTime) {
		this.offSignTime = offSignTime;
	}

	public String getOffSignAddress() {
		return offSignAddress;
	}

	public void setOffSignAddress(String offSignAddress) {
		this.offSignAddress = offSignAddress;
	}

	public String getOffRemark() {
		return offRemark;
	}

	public void setOffRemark(String offRemark) {
		this.offRemark = offRemark;
	}

	public double getOnX() {
		return onX;
	}

	public void setOnX(double onX) {
		this.onX = onX;
	}

	public double getOnY() {
		return onY;
	}

	public void setOnY(double onY) {
		this.onY = onY;
	}

	public double getOffX() {
		return offX;
	}

	public void setOffX(double offX) {
		this.offX = offX;
	}

	public double getOffY() {
		return offY;
	}

	public void setOffY(double offY) {
		this.offY = offY;
	}
}
